package tellarix.bot.ai;

import java.util.Random;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

import tellarix.EffectiveSettings;

/**
 * Axe-vs-shield decision logic.
 *
 * <p>Two independent mechanisms live here:
 * <ul>
 *   <li>A reaction delay, rolled from the bot's difficulty settings each time
 *       the target starts blocking — the bot only "sees" the shield once this
 *       countdown reaches zero.</li>
 *   <li>A punish window started after a disable swing, ticked down once per
 *       call to {@link #tickWindows()}.</li>
 * </ul>
 */
public final class AxeController {
    /**
     * How long the punish window lasts (1.5 s) after a shield-disable swing.
     */
    private static final int SHIELD_PUNISH_TICKS = 30;

    /**
     * One generator is shared by every instance.
     */
    private static final Random RNG = new Random();

    private final class_3222 bot;
    private final String botName;

    /**
     * Ticks remaining before the bot reacts to the target's shield. {@code -1}
     * means not currently tracking a blocking target — a fresh raise re-rolls
     * a new delay.
     */
    private int shieldReactionCountdown = -1;

    /**
     * Ticks remaining in the punish window started by {@link #onDisableSwung()};
     * see {@link #punishActive()}.
     */
    private int shieldPunishWindow = 0;

    public AxeController(class_3222 bot) {
        this.bot = bot;
        this.botName = bot.method_5820();
    }

    /**
     * Returns whether the target's shield is visible to the bot, honoring the
     * reaction delay. Advances the delay by one tick; call once per tick.
     */
    public boolean tickSeesShield(class_1309 target) {
        // A null target counts as not blocking.
        boolean targetBlocking = target != null && target.method_6039();
        if (!targetBlocking) {
            // Lowering the shield for even one tick discards the countdown, and the next raise
            // rolls a new delay.
            shieldReactionCountdown = -1;
        } else if (shieldReactionCountdown < 0) {
            // The delay is rolled on the first blocking tick and counted down on later ones. A
            // roll of 3 gives true on the fourth blocking tick; a roll of 0 gives true at once.
            shieldReactionCountdown = rollShieldReactionDelay();
        } else if (shieldReactionCountdown > 0) {
            shieldReactionCountdown--;
        }
        return targetBlocking && shieldReactionCountdown == 0;
    }

    /**
     * Ticks the punish window down toward zero.
     */
    public void tickWindows() {
        // Stops at zero, so extra calls never push the window negative.
        if (shieldPunishWindow > 0) shieldPunishWindow--;
    }

    /**
     * Returns {@code true} if the attack charge has reached this bot's
     * configured shield-disable threshold.
     */
    public boolean shouldDisableNow(float charge, EffectiveSettings es) {
        return charge >= (float) es.difficultyParams().shieldDisableCharge;
    }

    /**
     * Returns whether the reaction delay has elapsed, without advancing it.
     */
    public boolean seesShieldNow() {
        // This stays true until tickSeesShield next sees the target stop blocking.
        return shieldReactionCountdown == 0;
    }

    /**
     * Clears the reaction delay and the punish window.
     */
    public void reset() {
        shieldReactionCountdown = -1;
        shieldPunishWindow = 0;
    }

    /**
     * Starts the punish window during which {@link #punishActive()} returns
     * {@code true}.
     */
    public void onDisableSwung() {
        // Swinging again restarts the window at the full 30 ticks rather than adding to it.
        shieldPunishWindow = SHIELD_PUNISH_TICKS;
    }

    /**
     * Returns {@code true} while the punish window is open.
     */
    public boolean punishActive() {
        return shieldPunishWindow > 0;
    }

    /**
     * Samples a reaction delay from the bot's effective difficulty settings.
     */
    private int rollShieldReactionDelay() {
        return EffectiveSettings.of(botName).difficultyParams().rollShieldReactionTicks(RNG);
    }
}
