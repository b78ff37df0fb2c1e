/*
 * Drives one bot's bow and crossbow fire, one call per server tick. tick aims at the target every
 * call and then runs the branch for the held weapon type. The bow branch holds a draw for at least
 * 20 ticks and releases once the yaw is within 15 degrees of the target. The crossbow branch loads
 * for 30 ticks, fires when charged and facing, then waits out a cooldown. tickPreload shares
 * isDrawing and loadTicks with the crossbow branch, and stopUsing clears every counter.
 */
package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Shooting controller: bow, and crossbow (loading + shooting).
 *
 * Draws to full power, aims with gravity compensation, and fires when facing the target.
 * Gives up beyond MAX_RANGE.
 */
public final class RangedController {

    /**
     * The count starts at 1 on the first draw tick, so the earliest release comes on the 20th
     * tickBow call.
     */
    private static final int FULL_DRAW_TICKS = 20;
    private static final int CROSSBOW_LOAD_TICKS = 30;
    /**
     * This is compared against a wrapped yaw difference. With a yaw of 355 and a required yaw of
     * 5, the difference wraps to -10, which counts as facing.
     */
    private static final float SHOOT_FACING_TOL = 15.0F;
    public static final double MAX_RANGE = 35.0;

    private final class_3222 bot;

    private int drawTicks = 0;
    private boolean isDrawing = false;
    /**
     * Shared by tickPreload and tickCrossbow, so a load begun outside combat carries its progress
     * into the fight.
     */
    private int loadTicks = 0;
    private int crossbowCooldown = 0;

    public RangedController(class_3222 bot) {
        this.bot = bot;
    }

    /**
     * Run one tick of ranged combat. Returns true if drawing/loading (don't move).
     */
    public boolean tick(class_1309 target, WeaponSelector.WeaponType type) {
        double dist = bot.method_5739(target);
        if (dist > MAX_RANGE) {
            // Past range, any bow or crossbow draw is dropped and the crossbow cooldown is zeroed,
            // so a return into range starts fresh.
            stopUsing();
            return false;
        }

        // Aim at target (for arrow direction)
        aimAtTarget(target);

        // For other weapon types the rotation set above still stands, but false tells the caller
        // it may move.
        return switch (type) {
            case BOW -> tickBow(target);
            case CROSSBOW -> tickCrossbow(target);
            default -> false;
        };
    }

    public void reset() {
        stopUsing();
    }

    /**
     * Keeps a crossbow held in the main hand charged outside of a fight.
     * Does nothing unless a crossbow is held.
     */
    public void tickPreload() {
        class_1799 held = bot.method_6047();
        if (!held.method_31574(class_1802.field_8399)) return; // not holding a crossbow

        if (class_1764.method_7781(held)) {
            // Already charged: stop any ongoing crossbow draw.
            if (isDrawing && bot.method_6115() && bot.method_6030().method_31574(class_1802.field_8399)) {
                bot.method_6021();
            }
            isDrawing = false;
            loadTicks = 0;
            return;
        }

        // Not charged: draw until loaded.
        if (isDrawing && !bot.method_6115()) {
            isDrawing = false;
            loadTicks = 0;
        }
        if (!isDrawing) {
            bot.method_6019(class_1268.field_5808);
            isDrawing = true;
            loadTicks = 0;
        }
        loadTicks++;
        if (loadTicks >= CROSSBOW_LOAD_TICKS) {
            // Fully loaded: release so the crossbow stays charged.
            bot.method_6075();
            isDrawing = false;
            loadTicks = 0;
        }
    }

    private boolean tickBow(class_1309 target) {
        // An interrupted draw, or a switch to another item, restarts the count so a partial draw
        // never passes as a full one.
        if (isDrawing && (!bot.method_6115() || !bot.method_6030()
                .method_31574(class_1802.field_8102))) {
            isDrawing = false;
            drawTicks = 0;
        }

        if (!isDrawing) {
            bot.method_6019(class_1268.field_5808);
            isDrawing = true;
            drawTicks = 0;
        }
        drawTicks++;

        // When not facing after a full draw, the bow keeps being held and drawTicks keeps growing.
        // The method returns true either way, so the caller holds still.
        if (drawTicks >= FULL_DRAW_TICKS && isFacingTarget(target, SHOOT_FACING_TOL)) {
            bot.method_6075();
            isDrawing = false;
            drawTicks = 0;
        }
        return true;
    }

    private boolean tickCrossbow(class_1309 target) {
        // Counts down one per call while keeping the bot in place after a shot.
        if (crossbowCooldown > 0) {
            crossbowCooldown--;
            return true;
        }

        class_1799 held = CrossbowHelper.selectedStack(bot);
        if (!class_1764.method_7781(held)) {
            if (isDrawing && !bot.method_6115()) {
                isDrawing = false;
                loadTicks = 0;
            }
            if (!isDrawing) {
                bot.method_6019(class_1268.field_5808);
                isDrawing = true;
                loadTicks = 0;
            }
            loadTicks++;
            if (loadTicks >= CROSSBOW_LOAD_TICKS) {
                bot.method_6075(); // release so the crossbow stays charged
                isDrawing = false;
                loadTicks = 0;
            }
        } else {
            isDrawing = false;
            loadTicks = 0;
            if (isFacingTarget(target, SHOOT_FACING_TOL)) {
                if (CrossbowHelper.fireIfCharged(bot)) {
                    crossbowCooldown = CrossbowHelper.POST_FIRE_COOLDOWN_TICKS;
                } else {
                    CrossbowHelper.clearCharge(bot);
                }
            }
        }
        return true;
    }

    // ========================================================================
    // Aim
    // ========================================================================

    private void aimAtTarget(class_1309 target) {
        double eyeX = bot.method_33571().field_1352;
        double eyeY = bot.method_33571().field_1351;
        double eyeZ = bot.method_33571().field_1350;
        double dx = target.method_23317() - eyeX;
        double dz = target.method_23321() - eyeZ;
        double horizDist = Math.sqrt(dx * dx + dz * dz);

        // With atan2(-dx, dz), a target straight along +z gives a yaw of 0. A target along -x (dx
        // = -1, dz = 0) gives 90.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));

        // Compensate gravity for arrow trajectory
        double flightTime = horizDist / 3.0;
        double gravComp = 0.025 * flightTime * flightTime;
        double adjustedDy = (target.method_23320() - eyeY) + gravComp;
        // Negated so that aiming above the eye line gives a negative, upward pitch.
        float pitch = (float) -Math.toDegrees(Math.atan2(adjustedDy, horizDist));
        pitch = class_3532.method_15363(pitch, -90.0F, 90.0F);

        bot.method_36456(yaw);
        bot.method_36457(pitch);
        bot.field_6241 = yaw; // head yaw
    }

    private boolean isFacingTarget(class_1309 target, float toleranceDeg) {
        // Measured horizontally from the bot's feet position, not the eye point that aimAtTarget
        // uses.
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        float requiredYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        return Math.abs(class_3532.method_15393(bot.method_36454() - requiredYaw)) < toleranceDeg;
    }

    private void stopUsing() {
        // Only a bow or crossbow draw is dropped; an eat or a drink goes on.
        if (bot.method_6030().method_31574(class_1802.field_8102) || bot.method_6030().method_31574(class_1802.field_8399)) {
            bot.method_6021();
        }
        isDrawing = false;
        drawTicks = 0;
        loadTicks = 0;
        crossbowCooldown = 0;
    }
}
