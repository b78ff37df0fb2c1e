/*
 * Runs the trident-mace combo for one bot as a small state machine. tick starts from IDLE when the
 * target is within range and sight and a riptide trident can be held. It holds use for
 * CHARGE_TICKS while pitched up, then releases into AIR. In AIR it holds the mace, walks forward
 * and swings once the smash window, the smash gate and the charge allow. reset stops a charge in
 * progress and returns to IDLE. The caller uses canAttempt to check the kit beforehand and
 * isExecuting to see a combo in progress.
 */
package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;
import tellarix.util.EnchantmentUtils;

/**
 * The trident-mace combo: a Riptide trident, charged and let go while aimed up over the target,
 * flings the bot high; the mace then comes down on the target for the smash. Riptide needs water
 * or rain, unless {@code riptideAnywhere} is on.
 */
final class TridentMaceController {
    /** The launch is thrown from this band of distances. */
    static final double MIN_DIST = 2.0;
    static final double MAX_DIST = 12.0;
    /** Ticks the trident must be drawn before a release throws the bot. */
    static final int CHARGE_TICKS = 10;
    /** A combo ends after this many ticks in any case. */
    private static final int MAX_TICKS = 90;
    /** Ticks between combos. */
    private static final int COOLDOWN = 60;

    private enum Phase { IDLE, CHARGE, AIR }

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private Phase phase = Phase.IDLE;
    private int ticks = 0;
    /**
     * Counts down on every tick, even during a combo. It is set when a combo starts, so combos
     * begin at least COOLDOWN ticks apart.
     */
    private int cooldown = 0;

    TridentMaceController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    /** The kit is there and riptide would work here and now. */
    static boolean canAttempt(class_3222 bot) {
        // Fails while method_6128 holds. Otherwise it needs riptideAnywhere or method_5721, plus a
        // riptide trident and a mace somewhere GearUse.find can reach.
        return !bot.method_6128()
                && (EffectiveSettings.of(bot.method_5820()).riptideAnywhere() || bot.method_5721())
                && GearUse.find(bot, TridentMaceController::isRiptideTrident) >= 0
                && GearUse.find(bot, ItemEvaluator::isMace) >= 0;
    }

    boolean isExecuting() {
        return phase != Phase.IDLE;
    }

    boolean tick(class_1309 target, double dist) {
        if (cooldown > 0) cooldown--;
        // Losing the target ends the combo at once. While charging, reset also lets go of the
        // trident.
        if (target == null || !target.method_5805()) {
            reset();
            return false;
        }
        if (phase == Phase.IDLE) {
            if (cooldown > 0 || dist < MIN_DIST || dist > MAX_DIST || !bot.method_6057(target)) return false;
            if (!GearUse.hold(bot, TridentMaceController::isRiptideTrident)) return false;
            BotCommands.startUsingItem(server, botName);
            phase = Phase.CHARGE;
            ticks = 0;
            cooldown = COOLDOWN;
        }
        // ticks is 1 on the starting tick, so MAX_TICKS caps the whole combo. The CHARGE_TICKS + 4
        // bound keeps method_24828 from ending AIR during its first four ticks after release.
        if (++ticks > MAX_TICKS || (phase == Phase.AIR && ticks > CHARGE_TICKS + 4 && bot.method_24828())) {
            reset();
            return false;
        }
        if (phase == Phase.CHARGE) {
            GearUse.look(bot, target.method_33571());
            // The pitch is set after GearUse.look, overriding its vertical aim with the launch
            // angle.
            bot.method_36457(launchPitch(dist));
            // The check passes on the tenth tick, so the trident has been drawn across ticks 1 to
            // 10 when it is released.
            if (ticks >= CHARGE_TICKS) {
                // Letting go of a drawn Riptide trident is the throw.
                BotCommands.stopUsingItem(server, botName);
                phase = Phase.AIR;
            }
            return true;
        }
        GearUse.hold(bot, ItemEvaluator::isMace);
        GearUse.look(bot, target.method_33571());
        BotCommands.moveForward(server, botName);
        if (MaceController.smashWindow(bot.method_18798().field_1351, bot.field_6017, dist)
                && MaceSmashGates.botMayUseSmashFallBonus(bot)
                && bot.method_7261(0.0F) >= 0.9F) {
            GearUse.hit(bot, target);
            reset();
        }
        return true;
    }

    void reset() {
        // Only CHARGE holds item use. In AIR or IDLE nothing is released.
        if (phase == Phase.CHARGE) {
            BotCommands.stopUsingItem(server, botName);
            if (bot.method_6115()) bot.method_6021();
        }
        phase = Phase.IDLE;
        ticks = 0;
    }

    /** Steep near the target, flatter further off, so the arc tops out over it. */
    static float launchPitch(double dist) {
        // Clamps distance into 0..1 over MIN_DIST..MAX_DIST. At 2 the pitch is -80, at 7 it is
        // -62.5, at 12 or beyond it is -45. The minus makes it aim upward.
        double t = Math.max(0.0, Math.min(1.0, (dist - MIN_DIST) / (MAX_DIST - MIN_DIST)));
        return (float) -(80.0 - 35.0 * t);
    }

    static boolean isRiptideTrident(class_1799 stack) {
        // Both must hold: the item is class_1802.field_8547 and it has a riptide level above 0.
        return stack.method_31574(class_1802.field_8547) && EnchantmentUtils.getEnchantLevel(stack, "riptide") > 0;
    }
}
