package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.compat.McCompat;
import tellarix.util.BotCommands;
import tellarix.util.EquipmentSync;
import tellarix.util.InventoryUtils;
import tellarix.util.WebPlacer;

/**
 * Head-web combat move.
 *
 * <p>When a target stands in melee range with a wall behind them, the bot lands a sprint
 * hit, stands still for a moment, then places a cobweb where the target's head is
 * predicted to be against the wall.</p>
 *
 * <p>The move is gated to range 3, a grounded bot, line of sight, a wall behind the target,
 * cobwebs enabled and in the inventory, and a fully charged swing.</p>
 */
public final class HeadWebController {

    /** How far behind the target to search for a wall. */
    private static final double WALL_MAX_DIST = 2.5;
    /** Wall blocks needed stacked from the target's eye level. */
    private static final int WALL_MIN_HEIGHT = 2;
    /** Gate the move to melee range. */
    private static final double HIT_RANGE = 3.0;
    /** Ticks to wait after the hit before predicting the head spot. */
    private static final int SETTLE_TICKS = 2;

    /** Blocks above the target's eye block to try first. */
    private static final int HEAD_RISE = 1;
    /** Ticks of aiming before the web is placed. */
    private static final int WINDUP_TICKS = 2;

    /** Max distance from the bot to the web spot. */
    private static final double PLACE_REACH = 4.5;

    private static final int COOLDOWN_OK = 100;
    private static final int COOLDOWN_FAIL = 40;
    private static final int MAX_PHASE_TICKS = 20;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private enum Phase { NONE, WAIT, PLACE }

    private Phase phase = Phase.NONE;
    private int phaseTick = 0;
    private int cooldown = 0;
    private int windup = 0;

    private class_1309 victim = null;
    private class_2338 headSpot = null;
    private int prevSlot = -1;

    public HeadWebController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    public boolean isExecuting() {
        return phase != Phase.NONE;
    }

    public void reset() {
        // The saved slot is restored only if a move was in progress. Reset never shortens a longer
        // cooldown that is already running.
        if (phase != Phase.NONE && prevSlot >= 0 && prevSlot < 9) {
            InventoryUtils.select(bot.method_31548(), prevSlot);
        }
        phase = Phase.NONE;
        phaseTick = 0;
        windup = 0;
        victim = null;
        headSpot = null;
        prevSlot = -1;
        cooldown = Math.max(cooldown, COOLDOWN_FAIL);
    }

    /**
     * Drive one tick. Returns true while the move is in progress, which lets the caller hold
     * the rest of the action system.
     */
    public boolean tick(class_1309 target) {
        // The cooldown counts down every tick, including ticks spent in the middle of a move.
        if (cooldown > 0) cooldown--;

        // Once a move is running, the target passed in is ignored and the stored victim drives it.
        if (phase != Phase.NONE) return drive();

        if (target == null || !target.method_5805()) return false;
        if (cooldown > 0) return false;
        if (!bot.method_24828()) return false;
        if (bot.method_5739(target) > HIT_RANGE) return false;
        if (!bot.method_6057(target)) return false;

        EffectiveSettings eff = EffectiveSettings.of(botName);
        if (!eff.useCobwebs()) return false;
        if (!WebPlacer.hasWeb(bot)) return false;
        if (wallBehind(target) == null) return false;
        // Only start on a fully charged swing.
        if (bot.method_7261(0.0F) < 0.9F) return false;

        // The move is committed from here, and tick returns true on this opening tick.
        lookAtEntity(target);
        // Sprint hit to open the move.
        bot.method_5728(true);
        // Sprint is set on the entity and through the bot command channel, and equipment is synced
        // before the attack.
        BotCommands.setSprinting(server, botName, true);
        EquipmentSync.syncNow(bot);
        bot.method_7324(target);
        McCompat.swing(bot, class_1268.field_5808);

        victim = target;
        phase = Phase.WAIT;
        phaseTick = 0;
        return true;
    }

    private boolean drive() {
        // phaseTick is zeroed on each phase change, so the 20-tick limit applies to each phase
        // separately.
        phaseTick++;
        if (victim == null || !victim.method_5805()) { fail(); return false; }
        if (phaseTick > MAX_PHASE_TICKS) { fail(); return false; }

        switch (phase) {
            case WAIT -> {
                // Stand still while the hit lands.
                BotCommands.stopMoving(server, botName);
                bot.method_5728(false);

                // phaseTick is already 1 on the first pass, so the head spot is predicted on the
                // second tick after the hit.
                if (phaseTick < SETTLE_TICKS) return true;

                headSpot = predictHeadAgainstWall(victim);
                if (headSpot == null) { fail(); return false; }
                // Distance is measured from the bot's position to the centre of the web block.
                if (bot.method_73189().method_1022(class_243.method_24953(headSpot)) > PLACE_REACH) {
                    fail();
                    return false;
                }

                int slot = WebPlacer.equipWeb(bot);
                if (slot < 0) { fail(); return false; }
                // The slot in hand is saved before switching so it can be put back; only values 0
                // to 8 are ever restored.
                prevSlot = InventoryUtils.selected(bot.method_31548());
                InventoryUtils.select(bot.method_31548(), slot);
                windup = WINDUP_TICKS;
                phase = Phase.PLACE;
                phaseTick = 0;
                return true;
            }

            case PLACE -> {
                BotCommands.stopMoving(server, botName);

                // The web slot is selected again every tick in case the held slot changed in
                // between.
                int webSlot = WebPlacer.equipWeb(bot);
                if (webSlot >= 0) InventoryUtils.select(bot.method_31548(), webSlot);
                WebPlacer.lookAt(bot, headSpot);
                // With a windup of 2, two ticks are spent aiming and the web is placed on the
                // third tick of this phase.
                if (windup > 0) { windup--; return true; }

                boolean placed = WebPlacer.placeAt(bot, headSpot);
                if (prevSlot >= 0 && prevSlot < 9) {
                    InventoryUtils.select(bot.method_31548(), prevSlot);
                }
                // A successful placement sets the 100-tick cooldown; a failed one sets the 40-tick
                // cooldown.
                cooldown = placed ? COOLDOWN_OK : COOLDOWN_FAIL;
                phase = Phase.NONE;
                victim = null;
                headSpot = null;
                prevSlot = -1;
                return placed;
            }

            default -> { fail(); return false; }
        }
    }

    private void fail() {
        if (prevSlot >= 0 && prevSlot < 9) {
            InventoryUtils.select(bot.method_31548(), prevSlot);
        }
        phase = Phase.NONE;
        windup = 0;
        victim = null;
        headSpot = null;
        prevSlot = -1;
        cooldown = COOLDOWN_FAIL;
    }

    /**
     * The nearest run of wall directly behind the target, or null.
     *
     * <p>Behind is defined as "further from me than they are", along the flat line between
     * us, so a wall off to the side is ignored.</p>
     */
    private class_2338 wallBehind(class_1309 target) {
        class_1937 level = bot.method_51469();
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        double len = Math.hypot(dx, dz);
        // Bot and target in the same column give no direction, so there is no "behind".
        if (len < 0.001) return null;
        dx /= len;
        dz /= len;

        // Samples are taken beyond the target at 0.6, 1.1, 1.6 and 2.1 blocks, at eye height. The
        // first sample with WALL_MIN_HEIGHT wall blocks from there upward is returned.
        for (double d = 0.6; d <= WALL_MAX_DIST; d += 0.5) {
            class_2338 at = class_2338.method_49637(
                target.method_23317() + dx * d,
                target.method_23320(),
                target.method_23321() + dz * d);
            if (!isWall(level, at)) continue;
            // Need the whole column, not a single block.
            boolean tall = true;
            for (int h = 0; h < WALL_MIN_HEIGHT; h++) {
                if (!isWall(level, at.method_10086(h))) { tall = false; break; }
            }
            if (tall) return at;
        }
        return null;
    }

    private boolean isWall(class_1937 level, class_2338 pos) {
        return level.method_8320(pos).method_26206(level, pos, class_2350.field_11036);
    }

    /**
     * Predict the block for the web in front of the wall behind the target, or null.
     *
     * <p>Two candidates in the column just in front of the wall, tried in order:</p>
     * <ol>
     *   <li>One block above the target's eye level.</li>
     *   <li>The block at the target's eye level.</li>
     * </ol>
     * <p>The first one that is air is used.</p>
     */
    private class_2338 predictHeadAgainstWall(class_1309 target) {
        class_1937 level = bot.method_51469();

        class_2338 wall = wallBehind(target);
        if (wall == null) return null;

        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        double len = Math.hypot(dx, dz);
        if (len < 0.001) return null;
        dx /= len;
        dz /= len;

        // The column the target is pressed into: the wall column pulled back toward the bot.
        class_2338 against = class_2338.method_49637(
            wall.method_10263() + 0.5 - dx,
            target.method_23320(),
            wall.method_10260() + 0.5 - dz);

        // The cell is the wall column's centre stepped one block back toward the bot, at eye
        // height; the block above it is preferred when it is air.
        class_2338 high = against.method_10086(HEAD_RISE);
        if (level.method_8320(high).method_26215()) return high;
        if (level.method_8320(against).method_26215()) return against;
        // Both occupied: nowhere to place the web.
        return null;
    }

    /** Turn the bot's head and body toward the target's eyes. */
    private void lookAtEntity(class_1309 target) {
        double dx = target.method_23317() - bot.method_23317();
        double dy = target.method_23320() - bot.method_23320();
        double dz = target.method_23321() - bot.method_23321();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // atan2(-dx, dz) makes yaw 0 face +z. Pitch is negated, so a target above the bot gives a
        // negative pitch.
        float yaw = (float)(Math.toDegrees(Math.atan2(-dx, dz)));
        bot.method_36456(yaw);
        bot.method_36457((float)(-Math.toDegrees(Math.atan2(dy, horiz))));
        bot.field_6241 = yaw;
    }
}
