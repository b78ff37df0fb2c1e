package tellarix.bot.ai;

import java.util.Random;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3486;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;
import tellarix.util.BotMath;
import tellarix.util.LedgeGuard;

/**
 * Idle wandering. When the bot has nothing to do, it picks a nearby walkable
 * spot within {@link #WANDER_RADIUS} blocks of its spawn point, walks to it,
 * pauses, then picks another.
 *
 * <p>Each tick {@link #tick()} returns whether this controller took control of
 * movement.
 */
public final class WanderController {

    /**
     * Wander targets are drawn from a square of ±10 blocks around the anchor, so corners can be up
     * to about 14.1 blocks away.
     */
    private static final int WANDER_RADIUS = 10;
    /**
     * Arrival is measured horizontally only, so a target one block above or below still counts as
     * reached.
     */
    private static final double ARRIVE_DIST = 1.5;
    private static final int SAFE_DROP = 4;
    /** Distance from the spawn anchor beyond which the anchor is moved to the bot. */
    private static final double RECENTRE_DIST = 36.0;
    private static final Random RNG = new Random();

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private class_243 spawnPos;
    private class_1937 spawnLevel;

    private class_243 wanderTarget = null;
    private int pauseTicksLeft = 0;

    // Idle look-around: while resting, drift yaw/pitch to random targets so the
    // bot looks alive instead of frozen in one direction.
    private float idleYawTarget = 0f;
    private float lookPitch = 0f;
    private float lookPitchTarget = 0f;
    private int driftReroll = 0;
    // Jump cooldown so the bot doesn't re-hop every tick against a wall.
    private int jumpCd = 0;

    public WanderController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
        this.spawnPos = bot.method_73189();
        this.spawnLevel = bot.method_51469();
    }

    /**
     * @return {@code true} if we drove the bot this tick (caller should return),
     *         {@code false} when wandering is disabled and the caller is free to
     *         do something else.
     */
    public boolean tick() {
        class_3222 entBot = this.bot;
        MinecraftServer server = this.server;
        String botName = this.botName;

        // Per-bot master switch.
        if (!EffectiveSettings.of(botName).wanderWhenIdle()) {
            // Clearing the target and pause means that re-enabling starts with a fresh pick
            // instead of resuming an old walk.
            wanderTarget = null;
            pauseTicksLeft = 0;
            return false;
        }

        if (jumpCd > 0) jumpCd--;

        // Re-anchor wandering when the bot is in a different world/dimension
        // or has drifted more than 36 blocks from the anchor.
        if (entBot.method_51469() != spawnLevel
                || entBot.method_73189().method_1025(spawnPos) > RECENTRE_DIST * RECENTRE_DIST) {
            spawnPos = entBot.method_73189();
            spawnLevel = entBot.method_51469();
            wanderTarget = null;
        }

        if (pauseTicksLeft > 0) {
            pauseTicksLeft--;
            BotCommands.stopMoving(server, botName);
            entBot.method_5728(false);
            idleLookDrift();
            return true;  // hold position; don't fall through to other idle logic
        }

        if (wanderTarget != null) {
            // Steer from the feet position; only the horizontal distance matters.
            double dx = wanderTarget.field_1352 - entBot.method_23317();
            double dz = wanderTarget.field_1350 - entBot.method_23321();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist < ARRIVE_DIST) {
                BotCommands.stopMoving(server, botName);
                entBot.method_5728(false);
                wanderTarget = null;
                // The pause on arrival is 40 to 100 ticks, since nextInt(61) gives 0 to 60.
                pauseTicksLeft = 40 + RNG.nextInt(61);
                return true;
            }

            // Shared walk-edge guard: never step off a ledge we can't safely cross.
            if (LedgeGuard.wouldFallDangerously(entBot, dx, dz, SAFE_DROP)) {
                BotCommands.stopMoving(server, botName);
                entBot.method_5728(false);
                wanderTarget = null;
                // The ledge stop pauses 20 to 39 ticks before a new target is picked.
                pauseTicksLeft = 20 + RNG.nextInt(20);
                return true;
            }

            // Probe just ahead at foot and head height: if both are solid the
            // target can't be reached on this heading, so drop it and re-roll.
            // A wall at foot height with air above is taken as a 1-block hop.
            double nlen = dist > 1e-6 ? dist : 1.0;
            double fx = dx / nlen, fz = dz / nlen;
            class_2338 feetAhead = class_2338.method_49637(
                    entBot.method_23317() + fx * 0.6, entBot.method_23318(), entBot.method_23321() + fz * 0.6);
            boolean blockFeet = solidAt(feetAhead);
            boolean blockHead = solidAt(feetAhead.method_10084());
            // Don't walk into lava at the next step or just below it.
            class_3218 frv = entBot.method_51469();
            boolean lavaAhead =
                    frv.method_8316(feetAhead).method_15767(class_3486.field_15518)
                 || frv.method_8316(feetAhead.method_10074()).method_15767(class_3486.field_15518);
            if ((blockFeet && blockHead) || lavaAhead) {
                BotCommands.stopMoving(server, botName);
                entBot.method_5728(false);
                wanderTarget = null;
                // The blocked or lava stop pauses 10 to 29 ticks.
                pauseTicksLeft = 10 + RNG.nextInt(20);
                return true;
            }
            // 1-block hop: foot wall with room above. The cooldown stops repeated
            // hops against the same wall.
            if (blockFeet && !solidAt(feetAhead.method_10086(2))
                    && entBot.method_24828() && jumpCd <= 0) {
                BotCommands.jumpOnce(server, botName);
                jumpCd = 10;
            }

            // Yaw 0 faces +z and 90 faces -x. Example: dx = -5 and dz = 0 give a bearing of 90.
            float bearing = (float) Math.toDegrees(Math.atan2(-dx, dz));
            // Smooth the turn instead of snapping, and drift the pitch slightly.
            float yaw = BotMath.smoothYawToward(entBot.method_36454(), bearing, 9.0f);
            advancePitchDrift(6.0);
            entBot.method_36456(yaw); entBot.field_6241 = yaw;
            entBot.method_36457(lookPitch);
            // Slow down to as little as 40% speed near the target.
            float fwd = (float) Math.max(0.4, Math.min(1.0, dist / 3.0));
            BotCommands.setMovement(server, botName, fwd, 0f);
            entBot.method_5728(false);
            return true;
        }

        // Picking uses up this tick, and walking starts on the next one.
        wanderTarget = pickWanderTarget();
        if (wanderTarget == null) {
            // Couldn't find a spot this tick — back off briefly and try again later.
            pauseTicksLeft = 20;
        }
        return true;  // we made a decision (or attempted one) this tick
    }

    /** Forget the current target and look drift state. */
    public void reset() {
        wanderTarget = null;
        pauseTicksLeft = 0;
        driftReroll = 0;
        jumpCd = 0;
        lookPitch = 0f;
        lookPitchTarget = 0f;
    }

    /** While paused, drift the head to gently scan around like a real player. */
    private void idleLookDrift() {
        if (driftReroll <= 0) {
            driftReroll = 30 + RNG.nextInt(40);
            // ±35° horizontal scan, up to ±8° pitch.
            idleYawTarget = bot.method_36454() + (float) ((RNG.nextDouble() * 2.0 - 1.0) * 35.0);
            lookPitchTarget = (float) ((RNG.nextDouble() * 2.0 - 1.0) * 8.0);
        }
        driftReroll--;
        float yaw = BotMath.smoothYawToward(bot.method_36454(), idleYawTarget, 3.0f);
        // Pitch closes 5% of the remaining gap per tick. Example: an 8° gap becomes 7.6° after one
        // tick and about half after 14 ticks.
        lookPitch += (lookPitchTarget - lookPitch) * 0.05f;
        bot.method_36456(yaw); bot.field_6241 = yaw; bot.method_36457(lookPitch);
    }

    /** Re-roll the subtle pitch drift used while walking (keeps naturalness vs fixed 0). */
    private void advancePitchDrift(double band) {
        // Shares driftReroll with idleLookDrift, so the countdown carries over between walking and
        // pausing. A walking reroll leaves idleYawTarget untouched.
        if (driftReroll <= 0) {
            driftReroll = 30 + RNG.nextInt(40);
            lookPitchTarget = (float) ((RNG.nextDouble() * 2.0 - 1.0) * band);
        }
        driftReroll--;
        lookPitch += (lookPitchTarget - lookPitch) * 0.05f;
    }

    private boolean solidAt(class_2338 pos) {
        class_3218 level = bot.method_51469();
        return !level.method_8320(pos).method_26220(level, pos).method_1110();
    }

    // -- target selection -------------------------------------------------------

    /**
     * Pick a random walkable spot near the bot's spawn point. Falls back to
     * {@code null} if it can't find a valid spot in a few tries.
     */
    private class_243 pickWanderTarget() {
        class_3218 level = bot.method_51469();
        // At most 20 columns times 13 heights gives 260 block checks per call.
        for (int attempt = 0; attempt < 20; attempt++) {
            double dx = (RNG.nextDouble() * 2 - 1) * WANDER_RADIUS;
            double dz = (RNG.nextDouble() * 2 - 1) * WANDER_RADIUS;
            int bx = (int) Math.floor(spawnPos.field_1352 + dx);
            int bz = (int) Math.floor(spawnPos.field_1350 + dz);
            // Walk down from the spawn Y looking for a 2-tall air column above a non-air block.
            int startY = (int) spawnPos.field_1351;
            // Scanning runs top-down, so the highest standable block in the 13-block band wins.
            for (int y = startY + 4; y >= startY - 8; y--) {
                class_2338 feet = new class_2338(bx, y, bz);
                class_2338 head = feet.method_10084();
                if (!level.method_8320(feet).method_26215()
                        && level.method_8320(head).method_26215()
                        && level.method_8320(head.method_10084()).method_26215()
                        && !level.method_8316(feet).method_15767(class_3486.field_15518)
                        && !level.method_8316(head).method_15767(class_3486.field_15518)) {
                    // Sub-block jitter so the bot doesn't always line up on block centre.
                    double ox = (RNG.nextDouble() - 0.5) * 0.7;
                    double oz = (RNG.nextDouble() - 0.5) * 0.7;
                    // y + 1 puts the target on top of the found block. Jitter of ±0.35 keeps the
                    // target inside that column.
                    return new class_243(bx + 0.5 + ox, y + 1.0, bz + 0.5 + oz);
                }
            }
        }
        return null;
    }

}
