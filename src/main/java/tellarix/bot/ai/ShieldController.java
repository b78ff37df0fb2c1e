package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

/**
 * Decides each tick whether the offhand shield is raised, from distance, both attack charges and
 * target motion, with blockhit, bait and sacrifice overrides.
 */
public final class ShieldController {

    // If the target looks likely to hit us within this many ticks, pre-block.
    private static final int PREDICT_LEAD_TICKS = 5;
    /**
     * After a predicted hit or a sustained approach, the shield stays up for up to 10 further
     * decisions inside shield range.
     */
    private static final int PREDICT_HOLD_TICKS = 10;

    private static final float MIN_BLOCK_CHARGE = 0.5f;
    // Longest continuous block (~2s) before the shield is lowered.
    private static final int MAX_BLOCK_TICKS = 40;
    // Ticks to wait after a capped block before raising again.
    private static final int REBLOCK_COOLDOWN = 2;

    // Beyond this distance the shield is only raised for an approach.
    private static final double SHIELD_RANGE = 4.5;
    // A sprinting player target within this range triggers a block.
    private static final double RUSH_RANGE = 3.8;
    // Thresholds for classifying target motion as an approach toward us.
    private static final double APPROACH_DOT = 0.80;
    private static final double APPROACH_MIN_SPEED = 0.12;
    private static final double APPROACH_RAISE_RANGE = 6.0;
    // Consecutive approach ticks needed before raising.
    private static final int APPROACH_SUSTAIN = 2;

    // Movement-speed attribute modifier applied while shield-blocking.
    private static final class_2960 SPEED_ID = class_2960.method_60656("tellarix_shield_slow");
    /**
     * Removed by id before each add, so repeated applies never stack a second modifier.
     */
    private static final double SPEED_REDUCTION = -0.7;

    private final class_3222 bot;

    private boolean isBlocking = false;
    private int blockTicks = 0;
    private int cooldown = 0;
    private float prevTargCharge = 0f;
    private int predictHoldTicks = 0;

    // One-shot override: blockhit window keeps the shield raised regardless of distance/opportunity-end
    private int blockhitTicksLeft = 0;
    // Length of the current blockhit request, to measure how long it has been held.
    private int blockhitRequested = 0;
    // Set when the target's charge drops sharply during the blockhit window.
    private boolean blockhitPunishPending = false;
    // Ticks a blockhit must be held before a full bot charge ends it early.
    private static final int BLOCKHIT_MIN_HOLD = 14;

    private int approachTicks = 0; // consecutive ticks classified as a genuine approach

    private int baitTicksLeft = 0;
    private boolean sacrifice = false;
    /**
     * Sacrifice raises the continuous-block cap from 40 to 100 ticks.
     */
    private static final int SACRIFICE_MAX_TICKS = 100;

    public ShieldController(class_3222 bot) {
        this.bot = bot;
    }

    public void tick(class_1309 target, boolean shieldInOffhand) {
        // These early exits drop the windows but keep the sacrifice flag.
        if (!shieldInOffhand || target == null) {
            if (isBlocking) stopBlocking();
            clearTransientWindows();
            return;
        }

        // Shield on cooldown — stop blocking and drop any pending windows.
        if (bot.method_7357().method_7904(bot.method_6079())) {
            if (isBlocking) stopBlocking();
            clearTransientWindows();
            return;
        }

        // Returns before shouldBlock, so the charge history and approach count freeze here. The
        // first chargeVel afterward spans the whole wait.
        if (cooldown > 0) {
            cooldown--;
            if (isBlocking) stopBlocking();
            return;
        }

        double dist = bot.method_5739(target);
        float botCharge = bot.method_7261(0.0f);
        float targCharge = (target instanceof class_1657 p) ? p.method_7261(0.0f) : 1.0f;

        // Evaluated even when bait or sacrifice overrides the result, so the charge history and
        // approach count stay current.
        boolean wantBlock = shouldBlock(dist, botCharge, targCharge, target);
        // Bait forces the shield up for N ticks. Sacrifice holds it raised up
        // to SACRIFICE_MAX_TICKS.
        if (baitTicksLeft > 0) {
            baitTicksLeft--;
            wantBlock = true;
        }
        if (sacrifice) {
            wantBlock = true;
        }

        if (wantBlock) {
            if (!isBlocking) startBlocking();
            else if (!bot.method_6115()) {
                // If item use was interrupted, reassert
                bot.method_6019(class_1268.field_5810);
                applySpeedPenalty();
            }
        } else {
            if (isBlocking) stopBlocking();
        }

        if (isBlocking) {
            blockTicks++;
            // At the cap the shield drops for REBLOCK_COOLDOWN ticks and may then rise again.
            int cap = sacrifice ? SACRIFICE_MAX_TICKS : MAX_BLOCK_TICKS;
            if (blockTicks >= cap) {
                stopBlocking();
                cooldown = REBLOCK_COOLDOWN;
            }
        }
    }

    public void reset() {
        if (isBlocking) stopBlocking();
        cooldown = 0;
        blockhitTicksLeft = 0;
        blockhitPunishPending = false;
        predictHoldTicks = 0;
        approachTicks = 0;
        baitTicksLeft = 0;
        sacrifice = false;
    }

    /** Drops pending blockhit, bait, predict-hold and approach state. */
    private void clearTransientWindows() {
        blockhitTicksLeft = 0;
        blockhitPunishPending = false;
        baitTicksLeft = 0;
        predictHoldTicks = 0;
        approachTicks = 0;
    }

    public boolean isBlocking() { return isBlocking; }

    /** Target's attack charge as sampled on the last block decision. */
    public float getPrevTargetCharge() { return prevTargCharge; }

    public void requestBlockhit(int ticks) {
        this.blockhitTicksLeft = ticks;
        this.blockhitRequested = ticks;
    }
    public void requestBait(int ticks) {
        // Ignored during the reblock cooldown.
        if (cooldown == 0) this.baitTicksLeft = ticks;
    }
    public void setSacrifice(boolean on) {
        this.sacrifice = on;
    }

    private boolean shouldBlock(double dist, float botCharge, float targCharge, class_1309 target) {
        // Change in the target's charge since the last decision. A sharp negative value follows
        // the target's swing.
        float chargeVel = targCharge - prevTargCharge;
        prevTargCharge = targCharge;

        // Only horizontal motion aimed at us counts as an approach. Sampled
        // before any early return so approachTicks can accumulate.
        class_243 tv = target.method_60478();
        double hs = Math.sqrt(tv.field_1352 * tv.field_1352 + tv.field_1350 * tv.field_1350);
        double tx = bot.method_23317() - target.method_23317();
        double tz = bot.method_23321() - target.method_23321();
        double td = Math.sqrt(tx * tx + tz * tz);
        // A dot of 0.80 means moving within about 37° of the line toward us, at 0.12 or more per
        // tick. td > 1e-3 avoids dividing by zero when positions coincide.
        boolean towardUs = hs >= APPROACH_MIN_SPEED && td > 1.0e-3
                && (tv.field_1352 * tx + tv.field_1350 * tz) / (hs * td) >= APPROACH_DOT;
        approachTicks = towardUs ? approachTicks + 1 : 0;

        // Blockhit window: keep the shield up until it runs out or the bot
        // is charged and should strike.
        if (blockhitTicksLeft > 0) {
            // A drop of at least 0.4 within 3.5 blocks marks a swing to punish.
            if (chargeVel <= -0.4f && dist <= 3.5) blockhitPunishPending = true;

            if (blockhitPunishPending && botCharge >= 0.95f) {
                blockhitTicksLeft = 0;
                blockhitPunishPending = false;
                return false; // target just swung: lower and strike
            }
            // Example: a 20-tick request with 5 ticks left has been held 15 ticks, enough to end
            // early at full charge.
            int held = blockhitRequested - blockhitTicksLeft;
            if (held >= BLOCKHIT_MIN_HOLD && botCharge >= 0.95f) {
                blockhitTicksLeft = 0;
                blockhitPunishPending = false;
                return false; // charged mid-hold: strike now
            }
            blockhitTicksLeft--;
            return true;
        }
        blockhitPunishPending = false;

        // At full charge the shield drops so the bot can attack.
        if (botCharge >= 0.95f) return false;

        // Sustained approach raises the shield before the target is in reach.
        if (dist <= APPROACH_RAISE_RANGE) {
            if (approachTicks >= APPROACH_SUSTAIN) {
                predictHoldTicks = PREDICT_HOLD_TICKS;
                return true;
            }
            // Between 4.5 and 6 blocks only a sustained approach raises the shield.
            if (dist > SHIELD_RANGE) return false;
        }

        // Latched predict-block. Applies only inside shield range.
        if (dist <= SHIELD_RANGE && predictHoldTicks > 0) {
            predictHoldTicks--;
            return true;
        }

        if (dist > SHIELD_RANGE) return false;

        // Target using a shield — block preemptively
        if (target.method_6039()) return true;

        // Predict: target charge ramping + near full → swing imminent
        if (targCharge >= MIN_BLOCK_CHARGE && chargeVel > 0.001f) {
            // Example: charge 0.8 rising 0.05 per tick gives 4 ticks left, within the 5-tick lead,
            // so block.
            float remaining = (1.0f - targCharge) / chargeVel;
            if (remaining <= PREDICT_LEAD_TICKS) {
                predictHoldTicks = PREDICT_HOLD_TICKS;
                return true;
            }
        }

        // Player target sprinting inside the rush range — preemptive.
        if (dist <= RUSH_RANGE && target instanceof class_1657 p && p.method_5624()) return true;

        return targCharge >= 0.85f;
    }

    private void startBlocking() {
        // While method_6115 holds, nothing starts and isBlocking stays false, so it is retried
        // next tick.
        if (bot.method_6115()) return;
        isBlocking = true;
        blockTicks = 0;
        bot.method_6019(class_1268.field_5810);
        applySpeedPenalty();
    }

    private void stopBlocking() {
        isBlocking = false;
        blockTicks = 0;
        // Only ends item use when it is the offhand's, so a main-hand use is not cancelled.
        if (bot.method_6115() && bot.method_6058() == class_1268.field_5810) {
            bot.method_6021();
        }
        removeSpeedPenalty();
    }

    private void applySpeedPenalty() {
        class_1324 attr = bot.method_5996(class_5134.field_23719);
        if (attr == null) return;
        attr.method_6200(SPEED_ID);
        attr.method_55696(new class_1322(SPEED_ID, SPEED_REDUCTION, class_1322.class_1323.field_6331));
    }

    private void removeSpeedPenalty() {
        class_1324 attr = bot.method_5996(class_5134.field_23719);
        if (attr != null) attr.method_6200(SPEED_ID);
    }
}
