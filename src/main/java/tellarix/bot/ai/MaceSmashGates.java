/*
 * botMayUseSmashFallBonus tells a mace swing whether it may go now: true when little or no fall
 * would be wasted, otherwise only when no gliding, water or lava would cancel the bonus.
 */
package tellarix.bot.ai;

import net.minecraft.class_3222;

/**
 * Rule gates for the mace's smash (fall-damage) bonus. A mace swing is fine on the ground or in a
 * short hop; once a real fall is building, the swing waits until the bonus would count, so the
 * fall is not spent on a plain hit.
 */
final class MaceSmashGates {
    /** The game only adds the smash bonus past this fall distance. */
    static final double SMASH_MIN_FALL = 1.5;

    /**
     * Holds only static members and is never instantiated.
     */
    private MaceSmashGates() {}

    static boolean botMayUseSmashFallBonus(class_3222 bot) {
        // No fall worth keeping: a plain hit loses nothing.
        if (bot.method_24828() || bot.field_6017 <= SMASH_MIN_FALL) return true;
        // Gliding, water and lava all cancel the bonus.
        return !bot.method_6128() && !bot.method_5799() && !bot.method_5771();
    }
}
