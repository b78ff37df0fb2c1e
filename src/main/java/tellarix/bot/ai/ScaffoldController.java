package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2346;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;
import tellarix.compat.McCompat;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * Two-mode pillar controller. Target well above and close → TOWER: look
 * straight down, jump and place a block under ourselves. Target at about our
 * height but across a gap → BRIDGE: walk toward it and place the block ahead
 * of our feet so the bridge grows along the line of travel.
 */
public final class ScaffoldController {
    private static final double TOWER_MIN_DY = 4.0;
    /**
     * Upward velocity per tick above which a target that isn't gliding counts as launched.
     */
    private static final double LAUNCH_VY = 0.7;
    /**
     * Range for starting either mode. A running controller gives up only beyond START_MAX_HORIZ +
     * 6, so at 14 blocks.
     */
    private static final double START_MAX_HORIZ = 8.0;
    private static final double DONE_DY = 0.5;
    /**
     * Within 3 blocks horizontally, a bridge ends, a finished tower releases instead of bridging,
     * and no bridge starts.
     */
    private static final double BRIDGE_DONE_HORIZ = 3.0;
    private static final float GOD_PITCH = 73.0f;
    private static final float MOONWALK_PITCH = 70.0f;
    private static final float MOONWALK_YAW_OFF = 50.0f;
    // Distance to the support edge at which non-crouching bridges place.
    private static final double EARLY_PLACE_FRAC = 0.55;
    // GOD bridging hops in place after this many placed blocks.
    private static final int GOD_RESET_EVERY = 8;
    // MOONWALK bridging hops in place after this many placed blocks.
    private static final int MOONWALK_RESET_EVERY = 10;

    /**
     * Read from the per-bot settings on every call, so a changed height takes effect on the next
     * tick.
     */
    private double towerMinDy() {
        return EffectiveSettings.of(bot.method_5820()).buildUpMinHeight();
    }

    /**
     * Survives reset(). Only abort() and the hop clear it, so the hop count carries across
     * ordinary releases.
     */
    private int blocksSincePlaceReset = 0;
    private static final double EDGE_PLACE_FRAC = 0.45; // NINJA: place close to the edge
    // If altitude/distance doesn't improve for this long, the pillar is
    // blocked — release.
    private static final int STUCK_TICKS = 80;   // 4s
    /**
     * Set only by abort(), so a plain reset() can restart on the very next tick.
     */
    private static final int ABORT_COOLDOWN = 100; // 5s

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private enum Mode { TOWER, BRIDGE }
    private boolean active = false;
    private Mode mode = Mode.TOWER;
    // Set while the target rises fast (and isn't gliding); keeps a tower from
    // starting until the target is back below tower height.
    private boolean targetLaunched = false;
    /**
     * Block under the feet at the last tower jump. Null means no mid-air placement is pending.
     */
    private class_2338 supportPos = null;
    private double bestY = Double.NEGATIVE_INFINITY;
    private double bestHoriz = Double.POSITIVE_INFINITY;
    private int ticksWithoutProgress = 0;
    private int placeCooldown = 0;
    private int cooldown = 0;

    public ScaffoldController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    public boolean isActive() { return active; }

    /** Releases the controller's control over the bot — sneak and movement must not stay latched. */
    public void reset() {
        // Only undoes input while active, so an idle controller never cancels movement set by
        // something else.
        if (active) {
            bot.method_5660(false);
            BotCommands.stopMoving(server, botName);
        }
        active = false;
        supportPos = null;
        bestY = Double.NEGATIVE_INFINITY;
        bestHoriz = Double.POSITIVE_INFINITY;
        ticksWithoutProgress = 0;
        placeCooldown = 0;
        targetLaunched = false;
    }

    /** Returns true to take control this tick. */
    public boolean tick(class_1309 target) {
        // Counted down before any early return, so cooldowns also expire while there is no target.
        if (cooldown > 0) cooldown--;
        if (placeCooldown > 0) placeCooldown--;

        // A missing or dead target releases without the abort cooldown.
        if (target == null || !target.method_5805()) { reset(); return false; }
        double dy = target.method_23318() - bot.method_23318();
        double horiz = Math.hypot(target.method_23317() - bot.method_23317(),
            target.method_23321() - bot.method_23321());

        if (target.method_18798().field_1351 > LAUNCH_VY && !target.method_6128()) {
            targetLaunched = true;
        }
        // Example: with a minimum height of 4, a target knocked 6 blocks up cannot start a tower
        // until it has fallen back under 4.
        if (dy < towerMinDy()) targetLaunched = false;

        if (!active) {
            // Never takes control without a usable block in the inventory.
            if (cooldown > 0 || findBlock() == null) return false;
            // Example with a minimum height of 4: dy 5 at 6 blocks starts a tower. dy 5 at 10
            // blocks starts nothing. dy 1 at 6 blocks across a gap starts a bridge.
            if (dy >= towerMinDy() && horiz <= START_MAX_HORIZ && !targetLaunched) {
                mode = Mode.TOWER;
            } else if (dy >= -1.5 && dy < towerMinDy() && horiz > BRIDGE_DONE_HORIZ
                    && horiz <= START_MAX_HORIZ && bot.method_24828() && gapTowards(target)) {
                mode = Mode.BRIDGE;
            } else return false;
            active = true;
            supportPos = null;
            // Progress baselines start from the current position, so the stuck timer measures from
            // activation.
            bestY = bot.method_23318();
            bestHoriz = horiz;
            ticksWithoutProgress = 0;
        }

        // Checked again every tick because placing consumes blocks. Running out counts as an
        // abort, with its cooldown.
        if (findBlock() == null) {
            abort();
            return false;
        }

        if (horiz > START_MAX_HORIZ + 6.0) {
            // Target too far away — give up.
            abort();
            return false;
        }

        // Mode is re-evaluated live: a bridge switches to a tower when the
        // target gets high enough above us.
        if (mode == Mode.BRIDGE && dy >= towerMinDy()) {
            // Clearing supportPos forces a fresh jump before the first tower placement.
            mode = Mode.TOWER; supportPos = null; bestY = bot.method_23318();
            ticksWithoutProgress = 0;
        } else if (mode == Mode.TOWER && dy <= DONE_DY && bot.method_24828()) {
            // Vertical job done. Near the target → release; otherwise bridge
            // out toward it.
            if (horiz <= BRIDGE_DONE_HORIZ) { reset(); return false; }
            // Progress for the bridge is measured from here, and any crouch left over from tower
            // mode is released.
            mode = Mode.BRIDGE; bot.method_5660(false); bestHoriz = horiz;
            ticksWithoutProgress = 0;
        }

        return mode == Mode.TOWER ? tickTower() : tickBridge(target, horiz);
    }

    private boolean tickTower() {
        BlockSlot blocks = findBlock();
        double bodyY = bot.method_23318();
        // Progress needs a gain of more than 0.5 over the best height. A jump that lands back at
        // the same level doesn't count, so 80 ticks without a placed block aborts.
        if (bodyY > bestY + 0.5) { bestY = bodyY; ticksWithoutProgress = 0; }
        else if (++ticksWithoutProgress > STUCK_TICKS) { abort(); return false; }

        BotCommands.stopMoving(server, botName);
        BotCommands.setSprinting(server, botName, false);
        bot.method_36457(90f);
        bot.field_6241 = bot.method_36454();
        holdBlock(blocks);

        // Damp horizontal drift so the jump stays above the support.
        class_243 vel = bot.method_18798();
        // Example: horizontal speed 0.2 becomes 0.08 this tick. Vertical speed is untouched, so
        // the jump is not weakened.
        bot.method_18800(vel.field_1352 * 0.40, vel.field_1351, vel.field_1350 * 0.40);

        // The grounded branch returns before placing, so placement happens only while airborne
        // after a recorded jump.
        if (bot.method_24828()) {
            supportPos = bot.method_24515().method_10074();
            BotCommands.jumpOnce(server, botName);
            return true;
        }

        // Place mid-air once we've risen a full block above the support top and
        // the space above the support is still open.
        if (supportPos != null
                && bot.method_23318() >= supportPos.method_10264() + 2.0) {
            class_2338 placePos = supportPos.method_10084();
            class_3218 level = bot.method_51469();
            if (level.method_8320(placePos).method_45474()
                    && !level.method_8320(supportPos).method_26215()) {
                class_243 hitVec = class_243.method_24953(supportPos).method_1031(0, 0.5, 0);
                class_3965 hit = new class_3965(hitVec, class_2350.field_11036, supportPos, false);
                bot.field_13974.method_14262(bot, level,
                    blocks.stack(bot), blocks.hand, hit);
                McCompat.swing(bot, blocks.hand);
                // One placement per jump. The next landing records a new support.
                supportPos = null;
            }
        }

        return true;
    }

    private boolean tickBridge(class_1309 target, double horiz) {
        if (horiz <= BRIDGE_DONE_HORIZ) { reset(); return false; }
        BlockSlot blocks = findBlock();
        // Progress requires closing in by more than 0.25 below the best distance.
        if (horiz < bestHoriz - 0.25) { bestHoriz = horiz; ticksWithoutProgress = 0; }
        else if (++ticksWithoutProgress > STUCK_TICKS) { abort(); return false; }

        double tx = target.method_23317() - bot.method_23317();
        double tz = target.method_23321() - bot.method_23321();
        BotSettings.BridgeMode mode = EffectiveSettings.of(botName).bridgeMode();
        // Example: target straight along +x (tx=1, tz=0) gives awayYaw 90 and towardYaw 270.
        float awayYaw = (float) Math.toDegrees(Math.atan2(tx, -tz));
        float towardYaw = awayYaw + 180f;

        holdBlock(blocks);

        switch (mode) {
            case GOD -> {
                bot.method_36456(towardYaw);
                bot.field_6241 = towardYaw;
                bot.method_36457(GOD_PITCH);
                BotCommands.setSprinting(server, botName, true);
                BotCommands.setMovement(server, botName, 0.9f, 0f);
            }
            case MOONWALK -> {
                // Diagonal gait: yaw offset from the travel line plus a
                // sideways push, sprint off.
                float sideYaw = towardYaw + MOONWALK_YAW_OFF;
                bot.method_36456(sideYaw);
                bot.field_6241 = sideYaw;
                bot.method_36457(MOONWALK_PITCH);
                BotCommands.setSprinting(server, botName, false);
                BotCommands.setMovement(server, botName, 0.55f, 0.75f);
            }
            // NINJA and any other mode face away from the target and back toward it.
            default -> {
                bot.method_36456(awayYaw);
                bot.field_6241 = awayYaw;
                bot.method_36457(76f);
                BotCommands.setSprinting(server, botName, false);
                BotCommands.setMovement(server, botName, -0.8f, 0f);
            }
        }

        // On the support: put the next block on the side most aligned with the
        // direction to the target, so the bridge grows along the line of travel.
        if (bot.method_24828()) {
            class_2338 support = bot.method_23312();
            class_3218 level = bot.method_51469();
            if (level.method_8320(support).method_26215()) return true;
            // The larger axis wins, and ties go to x. This must match gapTowards so the gap tested
            // at start is the one bridged.
            class_2350 step = Math.abs(tx) >= Math.abs(tz)
                ? (tx > 0 ? class_2350.field_11034 : class_2350.field_11039)
                : (tz > 0 ? class_2350.field_11035 : class_2350.field_11043);
            class_2338 next = support.method_10093(step);
            if (level.method_8320(next).method_45474()) {
                // NINJA bridging crouches so it can't walk off the edge, and
                // places closer to the edge.
                boolean crouchBridge = mode == BotSettings.BridgeMode.NINJA;
                bot.method_5660(crouchBridge);
                // Distance from the bot to the support's far face along step. Example: support
                // x=10, step +x, bot at x=10.6 gives 0.4. That places under the 0.55 rule but not
                // yet under NINJA's 0.45.
                double toEdge = switch (step) {
                    case field_11034 -> support.method_10263() + 1 - bot.method_23317();
                    case field_11039 -> bot.method_23317() - support.method_10263();
                    case field_11035 -> support.method_10260() + 1 - bot.method_23321();
                    default -> bot.method_23321() - support.method_10260();
                };
                double placeFrac = crouchBridge ? EDGE_PLACE_FRAC : EARLY_PLACE_FRAC;
                if (toEdge <= placeFrac && placeCooldown == 0) {
                    class_243 hitVec = class_243.method_24953(support)
                        .method_1031(step.method_10148() * 0.5, 0, step.method_10165() * 0.5);
                    class_3965 hit = new class_3965(hitVec, step, support, false);
                    bot.field_13974.method_14262(bot, level,
                        blocks.stack(bot), blocks.hand, hit);
                    McCompat.swing(bot, blocks.hand);
                    // Counted down at the top of tick(), so NINJA places at most every 3 ticks and
                    // the others every 2.
                    placeCooldown = crouchBridge ? 3 : 2;
                    // GOD and MOONWALK bridging hop in place every few placed
                    // blocks; NINJA never does.
                    int resetEvery = mode == BotSettings.BridgeMode.GOD ? GOD_RESET_EVERY
                        : mode == BotSettings.BridgeMode.MOONWALK ? MOONWALK_RESET_EVERY : 0;
                    // NINJA gets 0 here and never increments the counter.
                    if (resetEvery > 0 && ++blocksSincePlaceReset >= resetEvery) {
                        blocksSincePlaceReset = 0;
                        if (bot.method_24828()) BotCommands.jumpOnce(server, botName);
                    }
                }
            } else {
                // The block ahead already exists, so the crouch is released and the bot can walk
                // onto it.
                bot.method_5660(false);
            }
        }
        return true;
    }

    /** True when the block beside our support toward the target, and the one below it, are both open. */
    private boolean gapTowards(class_1309 target) {
        double tx = target.method_23317() - bot.method_23317();
        double tz = target.method_23321() - bot.method_23321();
        class_2350 step = Math.abs(tx) >= Math.abs(tz)
            ? (tx > 0 ? class_2350.field_11034 : class_2350.field_11039)
            : (tz > 0 ? class_2350.field_11035 : class_2350.field_11043);
        class_2338 next = bot.method_23312().method_10093(step);
        class_3218 level = bot.method_51469();
        // A gap counts only when both the block ahead and the one below it are open.
        return level.method_8320(next).method_45474()
            && level.method_8320(next.method_10074()).method_45474();
    }

    private void abort() {
        blocksSincePlaceReset = 0;
        reset();
        // Set after reset(), because reset() leaves cooldown untouched.
        cooldown = ABORT_COOLDOWN;
    }

    private record BlockSlot(int slot, class_1268 hand) {
        class_1799 stack(class_3222 bot) {
            // Resolved from the hand at placement time, because holdBlock may have moved the item.
            // The stored slot is not the one in use.
            return hand == class_1268.field_5810 ? bot.method_6079() : bot.method_6047();
        }
    }

    private BlockSlot findBlock() {
        class_1661 inv = bot.method_31548();
        // Main inventory slots 0–35 are searched first. The offhand is used only when none of them
        // qualifies.
        for (int i = 0; i < 36; i++) {
            if (isPillarBlock(inv.method_5438(i))) return new BlockSlot(i, class_1268.field_5808);
        }
        if (isPillarBlock(bot.method_6079())) return new BlockSlot(40, class_1268.field_5810);
        return null;
    }

    /** A placeable block that blocks motion and isn't one of the excluded kinds. */
    static boolean isPillarBlock(class_1799 stack) {
        if (stack.method_7960() || !(stack.method_7909() instanceof class_1747 bi)) return false;
        class_2248 block = bi.method_7711();
        if (block instanceof class_2343) return false;
        if (block instanceof class_2346) return false;
        if (block == class_2246.field_10029) return false;
        if (block == class_2246.field_10092) return false;
        if (block == class_2246.field_10375) return false;
        if (block == class_2246.field_10030) return false;
        if (block == class_2246.field_21211) return false;
        return McCompat.blocksMotion(block.method_9564());
    }

    private void holdBlock(BlockSlot blocks) {
        // An offhand block is already held, so nothing is moved.
        if (blocks.hand == class_1268.field_5810) return;
        class_1661 inv = bot.method_31548();
        int slot = InventoryUtils.moveToHotbarSafe(inv, blocks.slot);
        InventoryUtils.select(inv, slot);
    }
}
