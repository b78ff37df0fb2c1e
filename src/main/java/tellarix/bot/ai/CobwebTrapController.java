package tellarix.bot.ai;

import java.util.Random;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.compat.McCompat;
import tellarix.util.BotCommands;
import tellarix.util.EquipmentSync;
import tellarix.util.InventoryUtils;

/**
 * Two modes share one cooldown. With hitWeb enabled the bot strikes the target and then webs the
 * cell where the target is predicted to land. Otherwise it drops a trap web at the target's
 * predicted position, but only when low on health or going for a crit. Only one placed web is
 * tracked at a time.
 */
public final class CobwebTrapController {
    private static final int PREDICT_TICKS = 4;
    private static final double TRAP_RANGE = 4.5;
    /**
     * Cooldown bounds are in ticks. A roll of 600..900 is then scaled by play style in
     * webCooldownScale().
     */
    private static final int COOLDOWN_MIN = 600;
    private static final int COOLDOWN_MAX = 900;
    private static final float LOW_HP = 12.0f;
    private static final int COMBAT_START_DELAY = 300;
    private static final int WEB_BLOCKS_PEARL_TICKS = 20;

    private static final Random RNG = new Random();

    // ── Hit-web ──
    private static final int HIT_WAIT_TICKS = 2;
    /**
     * Counted in PLACE-phase ticks only, because hitTicks is reset when WAIT hands over to PLACE.
     */
    private static final int HIT_PLACE_TIMEOUT = 26;
    private static final int HIT_WEB_CD_MIN = 140;
    private static final int HIT_WEB_CD_MAX = 220;
    /**
     * Read fresh on every call, so a settings change applies on the next check.
     */
    private double hitWebRange() { return new EffectiveSettings(bot.method_5820()).attackRange(); }

    private enum HitWebPhase { NONE, WAIT, PLACE }

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private HitWebPhase hitPhase = HitWebPhase.NONE;
    private int hitTicks = 0;
    private class_1309 hitTarget = null;
    private class_2338 hitLanding = null;
    private int hitWebSlot = -1;
    private int hitPrevSlot = -1;

    private int cooldown = 0;
    /** Location of a web the bot placed; no further web is dropped while it is tracked. */
    private class_2338 placedPos = null;
    private long placedAtTick = 0L;
    /** How long a placed web is remembered. */
    private static final int PLACED_WEB_TRACK_TICKS = 80;
    /** Grace window at the start of combat before webs are allowed. */
    private int combatDelay = COMBAT_START_DELAY;
    /** Ticks remaining where a placed web blocks ender pearl usage. */
    private int webBlockPearl = 0;

    // ── Actual in-world look-then-place ──
    /** Ticks between facing the block and right-clicking it. */
    private static final int PLACE_WINDUP_TICKS = 3;
    /** Short retry cooldown after a failed place, so the bot does not spin on it. */
    private static final int FAIL_RETRY_COOLDOWN = 60;
    /** Ticks left until the pending web is placed (0 = not placing). */
    private int placeWindup = 0;
    /** Block the windup is aiming at. */
    private class_2338 pendingTrapPos = null;
    /** Hotbar slot the windup will place from. */
    private int pendingSlot = -1;
    /** Slot to restore once the windup place lands. */
    private int prevSlot = -1;

    /** True while a web is being positioned/placed in the world. */
    public boolean isPlacing() {
        // Also true for the whole hit-web sequence, not just the trap windup.
        return placeWindup > 0 || hitPhase != HitWebPhase.NONE;
    }

    public CobwebTrapController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    /** Host suppressions: {@code pearlSuppressesWeb} (a pearl is wanted/awaited — don't cobweb). */
    public boolean tick(class_1309 target, boolean wantCrit, boolean pearlSuppressesWeb) {
        // Non-interruptable: once a hit-web is in progress it must be finished before anything else.
        if (hitPhase != HitWebPhase.NONE) {
            // This runs even if useCobwebs was switched off mid-sequence. tickHitWeb decrements
            // the cooldowns itself, because this return skips the countdown below.
            return tickHitWeb();
        }
        // While cobwebs are disabled, cooldown, webBlockPearl and combatDelay do not count down.
        if (!EffectiveSettings.of(botName).useCobwebs()) return false;
        class_1937 level = bot.method_51469();
        if (cooldown > 0) cooldown--;
        if (webBlockPearl > 0) webBlockPearl--;

        // Finish an in-progress windup: hold the pending web facing the block, then place.
        if (placeWindup > 0) {
            // Re-checked every windup tick. The pending slot must still be a hotbar web and the
            // target cell must still be air. Otherwise the windup is aborted with a 60-tick retry
            // cooldown.
            if (pendingSlot >= 0 && pendingSlot < 9
                    && bot.method_31548().method_5438(pendingSlot).method_31574(class_1802.field_8786)
                    && pendingTrapPos != null && level.method_8320(pendingTrapPos).method_26215()) {
                InventoryUtils.select(bot.method_31548(), pendingSlot);
                lookAt(pendingTrapPos);
                placeWindup--;
                // With PLACE_WINDUP_TICKS = 3, the bot faces the cell for two further ticks and
                // places on the third tick after the windup began.
                if (placeWindup == 0) placeCobwebNow(level);
                return true;
            }
            abortPending();
            return false;
        }

        // Host says a pearl owns this moment — do not cobweb.
        if (pearlSuppressesWeb) return false;

        // Must run before the placedPos gate below, or a broken web would block new ones until
        // reset.
        expirePlacedWeb(level); // forget a web that broke or aged out

        if (target == null) return false;

        // In hit-web mode the trap path is never reached. The combat grace delay, shouldTrap and
        // the placedPos gate do not apply here.
        if (EffectiveSettings.of(botName).hitWeb()) {
            if (cooldown == 0
                    && bot.method_5739(target) <= hitWebRange()
                    && bot.method_6057(target)) {
            int webSlot = findCobweb();
            // The hotbar slot returned by moveCobwebToHotbar is the one to use; the original index
            // may no longer hold the web. beginHitWeb always returns true.
            if (webSlot >= 0) return beginHitWeb(target, moveCobwebToHotbar(webSlot));
            }
            return false;
        }

        // The grace delay only counts down on trap-mode ticks that have a target. reset() re-arms
        // it to 300.
        if (combatDelay > 0) { combatDelay--; return false; }
        if (bot.method_5739(target) > TRAP_RANGE) return false;
        if (!bot.method_6057(target)) return false; // require clear LOS to the target
        if (!shouldTrap(wantCrit)) return false;
        // Never drop a second web while a placed one is still tracked.
        if (cooldown > 0 || placedPos != null) return false;
        int slot = findCobweb();
        if (slot < 0) return false;
        class_2338 trapPos = predictPosition(target);
        if (trapPos == null) return false;
        if (!level.method_8320(trapPos).method_26215()) return false;
        // The predicted cell's centre must itself be within TRAP_RANGE, not just the target.
        if (bot.method_73189().method_1022(class_243.method_24953(trapPos)) > TRAP_RANGE) return false;

        slot = moveCobwebToHotbar(slot);
        // Start the in-world windup instead of placing instantly.
        prevSlot = InventoryUtils.selected(bot.method_31548());
        pendingSlot = slot;
        pendingTrapPos = trapPos;
        InventoryUtils.select(bot.method_31548(), slot);
        lookAt(trapPos);
        placeWindup = PLACE_WINDUP_TICKS;
        return true;
    }

    /** Performs the actual server-side web placement once the bot is facing the block. */
    private void placeCobwebNow(class_1937 level) {
        class_1661 inv = bot.method_31548();
        boolean placed = false;
        if (pendingTrapPos != null && pendingSlot >= 0) {
            class_1799 cobwebStack = inv.method_5438(pendingSlot);
            if (cobwebStack.method_31574(class_1802.field_8786)
                    && level.method_8320(pendingTrapPos).method_26215()) {
                lookAt(pendingTrapPos);
                // The click targets the block below the cell at its top-surface centre, so the web
                // is placed into the cell itself.
                class_243 hitVec = new class_243(pendingTrapPos.method_10263() + 0.5,
                        pendingTrapPos.method_10264(),
                        pendingTrapPos.method_10260() + 0.5);
                class_3965 hit = new class_3965(hitVec, class_2350.field_11036,
                        pendingTrapPos.method_10074(), false);
                bot.field_13974.method_14262(bot, level, cobwebStack,
                        class_1268.field_5808, hit);
                McCompat.swing(bot, class_1268.field_5808);
                // Verify the web is actually in the world.
                placed = level.method_8320(pendingTrapPos).method_27852(class_2246.field_10343);
            }
        }
        if (placed) {
            placedPos = pendingTrapPos;
            // Expiry in expirePlacedWeb compares against this same world clock.
            placedAtTick = level.method_75260();
            cooldown = rollWebCooldown();
            webBlockPearl = WEB_BLOCKS_PEARL_TICKS;
        } else {
            // A failed place still costs a 60-tick wait.
            cooldown = FAIL_RETRY_COOLDOWN; // don't retry every tick on a failed place
        }
        // The previous slot is restored whether or not the place succeeded.
        if (prevSlot >= 0) InventoryUtils.select(inv, prevSlot);
        pendingTrapPos = null;
        pendingSlot = -1;
        prevSlot = -1;
    }

    /**
     * Play style scales how often the bot drops a web. Aggressive bots web less often (higher
     * cooldown); defensive/safe/balanced bots web more often (lower cooldown). Base 30–45s.
     */
    private float webCooldownScale() {
        return switch (EffectiveSettings.of(botName).playStyle()) {
            case AGGRESSIVE -> 1.6f;
            case DEFENSIVE -> 0.55f;
            case SAFE -> 0.7f;
            case BALANCED -> 0.85f;
            // Any other play style keeps the base 600..900 ticks.
            default -> 1.0f;
        };
    }

    private int rollWebCooldown() {
        // nextInt(301) gives 600..900 inclusive. For example, a base of 800 becomes 1280 ticks
        // when AGGRESSIVE and 440 when DEFENSIVE.
        int base = COOLDOWN_MIN + RNG.nextInt(COOLDOWN_MAX - COOLDOWN_MIN + 1);
        // The 40-tick floor only matters for scales below about 0.07; the scales above never go
        // below 330.
        return Math.max(40, Math.round(base * webCooldownScale()));
    }

    /** Once the placed web is gone (broken, or past the tracking window) stop remembering it. */
    private void expirePlacedWeb(class_1937 level) {
        if (placedPos == null) {
            return;
        }
        // The web is forgotten when its cell no longer holds a web or after 80 ticks, whichever
        // comes first. New webs are then still gated by cooldown.
        if (!level.method_8320(placedPos).method_27852(class_2246.field_10343)
                || level.method_75260() - placedAtTick >= PLACED_WEB_TRACK_TICKS) {
            placedPos = null;
        }
    }

    /** Cancels an in-progress windup (target lost / blocks invalidated) and re-arms a short retry. */
    private void abortPending() {
        // This overwrites any larger cooldown with 60.
        cooldown = FAIL_RETRY_COOLDOWN;
        if (prevSlot >= 0) InventoryUtils.select(bot.method_31548(), prevSlot);
        placeWindup = 0;
        pendingTrapPos = null;
        pendingSlot = -1;
        prevSlot = -1;
    }

    private void lookAt(class_2338 pos) {
        if (pos == null) return;
        double dx = pos.method_10263() + 0.5 - bot.method_33571().field_1352;
        double dy = pos.method_10264() + 0.5 - bot.method_33571().field_1351;
        double dz = pos.method_10260() + 0.5 - bot.method_33571().field_1350;
        // Yaw is atan2(-dx, dz) in degrees, so a cell straight along +x gives -90. Pitch is the
        // negated elevation angle, so a cell above gives a negative pitch.
        double horiz = Math.sqrt(dx * dx + dz * dz);
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, horiz)));
        bot.field_6241 = bot.method_36454();
    }

    /**
     * Emergency web, placed instantly and ignoring the combat grace delay and the trap condition.
     * Still requires an opponent in range (the predicted cell must be within reach).
     */
    public boolean tryEmergencyWeb(class_1309 target) {
        if (target == null) return false;
        if (!EffectiveSettings.of(botName).useCobwebs()) return false;
        class_1937 level = bot.method_51469();
        expirePlacedWeb(level); // forget a web that broke or aged out
        // Never drop a second web while a placed one is still tracked.
        if (cooldown > 0 || placedPos != null || hitPhase != HitWebPhase.NONE) return false;
        if (bot.method_5739(target) > TRAP_RANGE) return false;
        if (!bot.method_6057(target)) return false; // require clear LOS to the target
        int slot = findCobweb();
        if (slot < 0) return false;
        class_2338 trapPos = predictPosition(target);
        if (trapPos == null || !level.method_8320(trapPos).method_26215()) return false;
        if (bot.method_73189().method_1022(class_243.method_24953(trapPos)) > TRAP_RANGE) return false;
        // Unlike tick(), this path skips the grace delay, shouldTrap and pearl suppression, and
        // places in the same call with no windup.
        slot = moveCobwebToHotbar(slot);
        int prev = InventoryUtils.selected(bot.method_31548());
        // placeCobwebAt reads its slot from hitWebSlot, so it is set just for this call and
        // cleared right after.
        hitWebSlot = slot;
        boolean placed = placeCobwebAt(level, trapPos);
        hitWebSlot = -1;
        InventoryUtils.select(bot.method_31548(), prev);
        if (placed) {
            placedPos = trapPos;
            placedAtTick = level.method_75260();
            webBlockPearl = WEB_BLOCKS_PEARL_TICKS;
            cooldown = rollWebCooldown();
        } else {
            cooldown = FAIL_RETRY_COOLDOWN;
        }
        return placed;
    }

    /** True briefly after the bot placed a web block itself. */
    public boolean placedWebRecently() {
        return webBlockPearl > 0;
    }

    /**
     * placedPos, placedAtTick and webBlockPearl are kept, so a tracked web still blocks new ones
     * after a reset.
     */
    public void reset() {
        cooldown = 0;
        combatDelay = COMBAT_START_DELAY;
        // Release any in-progress place state.
        placeWindup = 0;
        pendingTrapPos = null;
        pendingSlot = -1;
        prevSlot = -1;
        hitPhase = HitWebPhase.NONE;
        hitTicks = 0;
        hitTarget = null;
        hitLanding = null;
        hitWebSlot = -1;
        hitPrevSlot = -1;
    }

    // ═══════════════════════════════════════
    // ── Hit-web ──
    // Hit the target, then web the grounded cell where it is predicted to land.
    // ═══════════════════════════════════════

    private boolean beginHitWeb(class_1309 target, int webSlot) {
        // The attack lands on the starting tick. Landing is predicted later, once knockback has
        // changed the target's velocity.
        hitTarget = target;
        hitWebSlot = webSlot;
        hitPrevSlot = InventoryUtils.selected(bot.method_31548());
        // Face the enemy.
        lookAtEntity(target);
        // Sprint charge in.
        bot.method_5728(true);
        BotCommands.setSprinting(server, botName, true);
        // Sync equipment and attack the target.
        EquipmentSync.syncNow(bot);
        bot.method_7324(target);
        McCompat.swing(bot, class_1268.field_5808);
        hitPhase = HitWebPhase.WAIT;
        hitTicks = 0;
        return true;
    }

    private boolean tickHitWeb() {
        if (cooldown > 0) cooldown--;
        if (webBlockPearl > 0) webBlockPearl--;
        hitTicks++;
        // A dead or missing target ends the sequence with the short retry cooldown.
        if (hitTarget == null || !hitTarget.method_5805()) {
            endHitWeb(FAIL_RETRY_COOLDOWN); // failed — short retry window
            return false;
        }
        switch (hitPhase) {
            case WAIT -> {
                // Stop briefly, then predict where the knocked-back target lands.
                BotCommands.stopMoving(server, botName);
                bot.method_5728(false);
                // After HIT_WAIT_TICKS = 2 ticks in WAIT, the landing cell is fixed once and not
                // re-predicted.
                if (hitTicks >= HIT_WAIT_TICKS) {
                    class_2338 landing = predictLanding(hitTarget);
                    if (landing == null) {
                        endHitWeb(FAIL_RETRY_COOLDOWN);
                        return false;
                    }
                    hitLanding = landing;
                    hitPhase = HitWebPhase.PLACE;
                    hitTicks = 0;
                }
                return true;
            }
            case PLACE -> {
                return tickHitWebPlace();
            }
            // Unreachable while tick() only calls this with a phase other than NONE. It cleans up
            // as a failure anyway.
            default -> {
                endHitWeb(FAIL_RETRY_COOLDOWN);
                return false;
            }
        }
    }

    private boolean tickHitWebPlace() {
        class_1937 level = bot.method_51469();
        // If the landing cell has filled since prediction, the sequence is abandoned.
        if (hitLanding == null || !level.method_8320(hitLanding).method_26215()) {
            endHitWeb(FAIL_RETRY_COOLDOWN);
            return false;
        }
        class_1661 inv = bot.method_31548();
        // Ensure we still hold the web; re-find one if the slot no longer has it.
        if (hitWebSlot < 0 || hitWebSlot >= 9
                || !inv.method_5438(hitWebSlot).method_31574(class_1802.field_8786)) {
            int s = findCobweb();
            if (s < 0) { endHitWeb(FAIL_RETRY_COOLDOWN); return false; }
            hitWebSlot = moveCobwebToHotbar(s);
        }
        InventoryUtils.select(inv, hitWebSlot);
        lookAt(hitLanding);
        double reach = bot.method_73189().method_1022(class_243.method_24953(hitLanding));
        // While out of reach the bot sprints toward the cell. It gives up after 26 PLACE ticks.
        if (reach > TRAP_RANGE) {
            // Landing cell out of reach — move toward it.
            moveTowardLanding();
            if (hitTicks >= HIT_PLACE_TIMEOUT) {
                endHitWeb(FAIL_RETRY_COOLDOWN);
                return false;
            }
            return true;
        }
        BotCommands.stopMoving(server, botName);
        if (placeCobwebAt(level, hitLanding)) {
            webBlockPearl = WEB_BLOCKS_PEARL_TICKS;
            // A successful hit-web sets a 140..220 tick cooldown. endHitWeb keeps any larger
            // cooldown already running.
            endHitWeb(HIT_WEB_CD_MIN + RNG.nextInt(HIT_WEB_CD_MAX - HIT_WEB_CD_MIN + 1));
        } else {
            endHitWeb(FAIL_RETRY_COOLDOWN);
        }
        // This returns true even when the place failed, since the tick was still spent acting.
        return true;
    }

    private void moveTowardLanding() {
        double dx = hitLanding.method_10263() + 0.5 - bot.method_23317();
        double dz = hitLanding.method_10260() + 0.5 - bot.method_23321();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        bot.method_36456(yaw);
        bot.field_6241 = yaw;
        BotCommands.setSprinting(server, botName, true);
        BotCommands.moveForward(server, botName);
    }

    /**
     * Forward-sims the target's arc with gravity and drag for up to 40 ticks and returns the
     * first falling air cell with solid ground directly beneath — i.e. where a cobweb webs them.
     */
    private class_2338 predictLanding(class_1309 target) {
        class_1937 level = bot.method_51469();
        double px = target.method_23317();
        double py = target.method_23318();
        double pz = target.method_23321();
        class_243 v = target.method_18798();
        double vx = v.field_1352, vy = v.field_1351, vz = v.field_1350;
        for (int t = 0; t < 40; t++) {
            // Gravity is applied before drag, so vy = 0 becomes -0.0784 after one tick. Horizontal
            // speed keeps 91% per tick, and the new vy moves y in the same step.
            vy = (vy - 0.08) * 0.98;        // gravity + drag
            px += vx;
            py += vy;
            pz += vz;
            vx *= 0.91;
            vz *= 0.91;
            // Only falling positions count, so a cell passed on the way up is never chosen.
            if (vy >= 0) continue;          // still rising
            class_2338 foot = class_2338.method_49637(px, py, pz);
            class_2338 below = foot.method_10074();
            // Ground means the block below has a non-empty collision shape.
            boolean groundBelow = !level.method_8320(below).method_26220(level, below).method_1110();
            if (groundBelow && level.method_8320(foot).method_26215() && !overlapsBot(foot)) {
                return foot;
            }
        }
        return null;
    }

    private boolean placeCobwebAt(class_1937 level, class_2338 pos) {
        class_1661 inv = bot.method_31548();
        // The web slot comes from hitWebSlot, so every caller must set it to a hotbar index first.
        if (hitWebSlot < 0 || hitWebSlot >= 9) return false;
        class_1799 web = inv.method_5438(hitWebSlot);
        if (!web.method_31574(class_1802.field_8786)) return false;
        if (!level.method_8320(pos).method_26215()) return false;
        // Face the cell before placing.
        lookAt(pos);
        class_243 hitVec = new class_243(pos.method_10263() + 0.5,
                pos.method_10264(),
                pos.method_10260() + 0.5);
        class_3965 hit = new class_3965(hitVec, class_2350.field_11036, pos.method_10074(), false);
        bot.field_13974.method_14262(bot, level, web, class_1268.field_5808, hit);
        McCompat.swing(bot, class_1268.field_5808);
        return level.method_8320(pos).method_27852(class_2246.field_10343);
    }

    private void lookAtEntity(class_1309 target) {
        double dx = target.method_23317() - bot.method_23317();
        // Aims at the target's y plus method_5751(), rather than its feet.
        double dy = (target.method_23318() + target.method_5751()) - bot.method_23320();
        double dz = target.method_23321() - bot.method_23321();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, horiz)));
        bot.field_6241 = bot.method_36454();
    }

    private void endHitWeb(int cooldownTicks) {
        BotCommands.stopMoving(server, botName);
        BotCommands.setSprinting(server, botName, false);
        bot.method_5728(false);
        // Only a valid hotbar slot is restored; -1 leaves the selection as it is.
        if (hitPrevSlot >= 0 && hitPrevSlot < 9) InventoryUtils.select(bot.method_31548(), hitPrevSlot);
        hitPhase = HitWebPhase.NONE;
        hitTicks = 0;
        hitTarget = null;
        hitLanding = null;
        hitWebSlot = -1;
        hitPrevSlot = -1;
        // The cooldown is taken as a max, so ending a sequence never shortens a cooldown already
        // running.
        cooldown = Math.max(cooldown, cooldownTicks);
    }

    private int moveCobwebToHotbar(int slot) {
        return InventoryUtils.moveToHotbarSafe(bot.method_31548(), slot);
    }

    private boolean shouldTrap(boolean wantCrit) {
        return bot.method_6032() <= LOW_HP || wantCrit;
    }

    /** Predicts where the target will be PREDICT_TICKS ticks ahead and returns the first free cell with solid ground below. */
    private class_2338 predictPosition(class_1309 target) {
        // Horizontal linear extrapolation only. For example, an x-velocity of 0.2 puts the cell
        // 0.8 blocks ahead. Height starts at the target's current y.
        class_243 vel = target.method_60478();
        double fx = target.method_23317() + vel.field_1352 * PREDICT_TICKS;
        double fz = target.method_23321() + vel.field_1350 * PREDICT_TICKS;
        class_1937 level = bot.method_51469();
        class_2338 start = class_2338.method_49637(fx, target.method_23318(), fz);
        // Cells more than one block above the bot's y are skipped.
        int maxY = bot.method_31478() + 1; // never land above the bot's feet level + 1 (keeps web plane within reach)
        // The scan covers five cells, from the start cell down to four below it.
        for (int dy = 0; dy <= 4; dy++) {
            class_2338 candidate = start.method_10087(dy);
            if (candidate.method_10264() > maxY) continue; // out of vertical reach
            class_2338 below = candidate.method_10074();
            boolean groundBelow = !level.method_8320(below).method_26220(level, below).method_1110();
            // The first grounded cell decides the result. If the bot overlaps it, the method
            // returns null rather than trying lower.
            if (groundBelow) return overlapsBot(candidate) ? null : candidate;
        }
        return null;
    }

    /** True when the bot's own AABB (grown by 0.3) overlaps the block cell, preventing self-trap. */
    private boolean overlapsBot(class_2338 pos) {
        // The bot's box is grown by 0.3 on every side before the overlap test.
        return new class_238(pos).method_994(bot.method_5829().method_1014(0.3));
    }

    private int findCobweb() {
        // Hotbar slots 0..8 are searched first, then main slots 9..35. The returned index may be
        // outside the hotbar, so callers move it before use.
        for (int i = 0; i < 9; i++) {
            if (bot.method_31548().method_5438(i).method_31574(class_1802.field_8786)) return i;
        }
        for (int i = 9; i < 36; i++) {
            if (bot.method_31548().method_5438(i).method_31574(class_1802.field_8786)) return i;
        }
        return -1;
    }
}
