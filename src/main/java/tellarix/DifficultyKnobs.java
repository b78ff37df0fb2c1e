/*
 * Describes each tunable DifficultyParams field as a Knob that carries a getter and setter lambda
 * plus its stepping rules, so menus can list ALL, show any value and nudge it without naming
 * fields. step reads through the getter and adds one step or a big step. It rounds the result to
 * hundredths, clamps it to [min, max], writes it through the setter and returns the value as
 * shown. Integer fields are written through an (int) cast in their setters, which is why their
 * knobs use whole steps and whole ranges.
 */
package tellarix;

import java.util.List;
import java.util.Locale;
import java.util.function.ObjDoubleConsumer;
import java.util.function.ToDoubleFunction;

/**
 * One knob per {@link DifficultyParams} field, for the settings menu and the control panel: a
 * label, a step, a Shift step and the range the value is kept in.
 */
public final class DifficultyKnobs {
    private DifficultyKnobs() {}

    /** How a value is shown. */
    enum Unit { PERCENT, PLAIN, TICKS, MS, SECONDS, DEGREES, LEVEL }

    /**
     * whole marks a field that holds a whole number; for PERCENT it also means the value is
     * already 0-100 rather than a 0-1 fraction. id is the lower-case key a knob is found by.
     */
    public record Knob(String id, String label, String description,
                       ToDoubleFunction<DifficultyParams> get, ObjDoubleConsumer<DifficultyParams> set,
                       boolean whole, double step, double bigStep, double min, double max, Unit unit) {

        /** The value as shown to players, e.g. "35%", "3t", "0.5s". */
        public String shown(DifficultyParams p) {
            double v = get.applyAsDouble(p);
            return switch (unit) {
                // For example, missChance 0.35 (fraction) shows round(35.0) = "35%", while
                // stunSlamChance 30 (whole) shows "30%" without scaling.
                case PERCENT -> Math.round(v * (whole ? 1 : 100)) + "%";
                case TICKS -> num(v) + "t";
                case MS -> num(v) + "ms";
                case SECONDS -> num(v) + "s";
                case DEGREES -> num(v) + "deg";
                // The level knobs all range 1 to 5, which matches the fixed "/5".
                case LEVEL -> num(v) + "/5";
                case PLAIN -> num(v);
            };
        }
    }

    /**
     * Builds a knob over a double field; PERCENT values of these are fractions scaled by 100 when
     * shown.
     */
    private static Knob frac(String id, String label, String desc, ToDoubleFunction<DifficultyParams> g,
                             ObjDoubleConsumer<DifficultyParams> s, double step, double big, double min, double max, Unit u) {
        return new Knob(id, label, desc, g, s, false, step, big, min, max, u);
    }

    /**
     * Builds a knob over an int field; the setter passed in truncates the stepped double with an
     * (int) cast.
     */
    private static Knob whole(String id, String label, String desc, ToDoubleFunction<DifficultyParams> g,
                              ObjDoubleConsumer<DifficultyParams> s, double step, double big, double min, double max, Unit u) {
        return new Knob(id, label, desc, g, s, true, step, big, min, max, u);
    }

    /**
     * List.of makes the list unmodifiable. Each entry's min and max are enforced only by step; a
     * value set elsewhere (for example loaded from the file) is not clamped.
     */
    public static final List<Knob> ALL = List.of(
            frac("misschance", "Miss Chance", "Chance that a swing misses on purpose.",
                    p -> p.missChance, (p, v) -> p.missChance = v, 0.01, 0.1, 0, 1, Unit.PERCENT),
            frac("accuracy", "Accuracy", "How often aim and timing checks succeed.",
                    p -> p.accuracy, (p, v) -> p.accuracy = v, 0.01, 0.1, 0, 1, Unit.PERCENT),
            frac("clutchaccuracy", "Clutch Accuracy", "Accuracy of clutch moves such as water buckets and pearls.",
                    p -> p.clutchAccuracy, (p, v) -> p.clutchAccuracy = v, 0.01, 0.1, 0, 1, Unit.PERCENT),
            whole("reactionmin", "Reaction Min", "Shortest reaction delay.",
                    p -> p.reactionMinTicks, (p, v) -> p.reactionMinTicks = (int) v, 1, 5, 0, 40, Unit.TICKS),
            whole("reactionmax", "Reaction Max", "Longest reaction delay.",
                    p -> p.reactionMaxTicks, (p, v) -> p.reactionMaxTicks = (int) v, 1, 5, 0, 40, Unit.TICKS),
            whole("shieldreaction", "Shield Reaction", "Delay before raising the shield.",
                    p -> p.shieldReactionMs, (p, v) -> p.shieldReactionMs = (int) v, 50, 250, 0, 2000, Unit.MS),
            whole("shieldjitter", "Shield Jitter", "Random spread added to the shield reaction.",
                    p -> p.shieldReactionJitterMs, (p, v) -> p.shieldReactionJitterMs = (int) v, 25, 100, 0, 1000, Unit.MS),
            frac("shielddisable", "Shield Disable Charge", "Attack charge needed before axing a shield.",
                    p -> p.shieldDisableCharge, (p, v) -> p.shieldDisableCharge = v, 0.05, 0.2, 0, 1, Unit.PERCENT),
            frac("strafeangle", "Strafe Angle", "How wide the bot strafes around its target.",
                    p -> p.strafeAngle, (p, v) -> p.strafeAngle = v, 2, 10, 0, 90, Unit.DEGREES),
            frac("critthreshold", "Crit Threshold", "Fall speed needed before a jump-crit lands; closer to 0 is sharper.",
                    p -> p.critThreshold, (p, v) -> p.critThreshold = v, 0.01, 0.05, -0.5, 0, Unit.PLAIN),
            whole("anchorinterval", "Anchor Interval", "Ticks between respawn-anchor blasts.",
                    p -> p.anchorIntervalTicks, (p, v) -> p.anchorIntervalTicks = (int) v, 1, 5, 0, 60, Unit.TICKS),
            whole("stunslamchance", "Stun Slam Chance", "Chance to try a stun slam.",
                    p -> p.stunSlamChance, (p, v) -> p.stunSlamChance = (int) v, 5, 25, 0, 100, Unit.PERCENT),
            frac("potinterval", "Pot Interval", "Time between healing potions.",
                    p -> p.potIntervalSeconds, (p, v) -> p.potIntervalSeconds = v, 0.05, 0.5, 0.05, 5, Unit.SECONDS),
            frac("webdraindelay", "Web Drain Delay", "Wait before draining a web with water.",
                    p -> p.webDrainDelaySeconds, (p, v) -> p.webDrainDelaySeconds = v, 0.1, 0.5, 0, 5, Unit.SECONDS),
            frac("webescapedelay", "Web Escape Delay", "Wait before escaping a web.",
                    p -> p.webEscapeDelaySeconds, (p, v) -> p.webEscapeDelaySeconds = v, 0.1, 0.5, 0, 5, Unit.SECONDS),
            whole("elytramacelevel", "Elytra Mace Skill", "Skill tier of the elytra and mace combo.",
                    p -> p.elytraMaceLevel, (p, v) -> p.elytraMaceLevel = (int) v, 1, 2, 1, 5, Unit.LEVEL),
            whole("reachflips", "Reach Flips", "How often the bot misjudges its reach.",
                    p -> p.reachFlips, (p, v) -> p.reachFlips = (int) v, 1, 5, 0, 20, Unit.PLAIN),
            whole("cartskipchance", "Cart Skip Chance", "Chance to skip a cart opening.",
                    p -> p.cartSkipChance, (p, v) -> p.cartSkipChance = (int) v, 5, 25, 0, 100, Unit.PERCENT),
            whole("cartcooldown", "Cart Cooldown", "Ticks between carts.",
                    p -> p.cartCooldownTicks, (p, v) -> p.cartCooldownTicks = (int) v, 1, 5, 0, 40, Unit.TICKS),
            whole("crystalcooldown", "Crystal Cooldown", "Ticks between crystals.",
                    p -> p.crystalCooldownTicks, (p, v) -> p.crystalCooldownTicks = (int) v, 1, 5, 0, 40, Unit.TICKS),
            whole("anchorcooldown", "Anchor Cooldown", "Ticks between anchors.",
                    p -> p.anchorCooldownTicks, (p, v) -> p.anchorCooldownTicks = (int) v, 1, 5, 0, 40, Unit.TICKS),
            whole("crystalpvplevel", "Crystal PvP Skill", "Skill tier of crystal PvP.",
                    p -> p.crystalPvpLevel, (p, v) -> p.crystalPvpLevel = (int) v, 1, 2, 1, 5, Unit.LEVEL));

    /**
     * Moves the knob one step (Shift: a bigger step) up or down, kept in its range, and returns
     * the new value as shown, or null when there is nothing to change.
     */
    public static String step(DifficultyParams p, Knob k, boolean up, boolean bigStep) {
        // Null params or knob change nothing, and the caller gets null instead of a shown value.
        if (p == null || k == null) return null;
        double d = bigStep ? k.bigStep() : k.step();
        // Rounded to hundredths, so repeated 0.05 steps stay on a clean grid.
        double next = Math.round((k.get().applyAsDouble(p) + (up ? d : -d)) * 100.0) / 100.0;
        // Clamping happens after rounding: accuracy 0.95 plus the big step 0.1 gives 1.05, which
        // is clamped to 1.0; stun slam chance 98 + 5 gives 103, which is clamped to 100.
        k.set().accept(p, Math.max(k.min(), Math.min(k.max(), next)));
        // The value is read back through the getter, so the text reflects what the setter stored,
        // including any int truncation.
        return k.shown(p);
    }

    private static String num(double v) {
        // A whole value prints without a decimal part (3.0 becomes "3"). Anything else prints with
        // two decimals and one trailing zero removed: 0.5 gives "0.50" then "0.5", while 0.25
        // stays "0.25".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v).replaceAll("0$", "");
    }
}
