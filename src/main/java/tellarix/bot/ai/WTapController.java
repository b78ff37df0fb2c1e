/*
 * Tracks one bot's sprint-reset tap. onAttack starts a tap after every swing. shouldStopSprint
 * keeps reporting true until the charge it is given reaches RESPRINT_CHARGE. After a swing drops
 * the charge to 0, sprint stays off until the charge reads 0.6.
 */
package tellarix.bot.ai;

/**
 * Manages W-tap sprint-reset cycling: after each swing the bot lets go of sprint until the attack
 * charge has climbed back to {@link #RESPRINT_CHARGE}, so the next hit lands as a fresh sprint hit
 * with its extra knockback.
 */
final class WTapController {
    /** Charge at which sprint is taken up again for the next hit. */
    static final float RESPRINT_CHARGE = 0.6f;

    private boolean tapping = false;

    /** True while sprint should be released for the reset. */
    boolean shouldStopSprint(float charge) {
        // The tap ends once the charge is back, and stays ended until the next swing.
        if (tapping && charge >= RESPRINT_CHARGE) tapping = false;
        return tapping;
    }

    /** Called after every swing, hit or miss. */
    void onAttack() {
        tapping = true;
    }
}
