/*
 * Holds one set of technique switches, all on by default with the vertical pearl throw, as plain
 * public fields read directly by callers. copy() exists so a team can start from another set and
 * then be edited without touching the set it came from.
 */
package tellarix.settings;

/**
 * On/off switches for individual PvP techniques. The globals hold one (BotSettings.techniques)
 * and every team its own copy; {@link tellarix.EffectiveSettings#techniques()} picks the one that
 * applies to a bot. SettingsCli names the setting key and page of each switch.
 */
public class TechniqueConfig {

    /** How the pearl catch throws its pearl. */
    public enum PearlCatchVariant { VERTICAL, FORWARD }

    public boolean spearDash = true;
    public boolean stunSlam = true;
    public boolean pearlCatch = true;
    public PearlCatchVariant pearlCatchVariant = PearlCatchVariant.VERTICAL;
    /** Glide on an elytra after a pearl catch. */
    public boolean pearlCatchGlide = true;
    /** Pearl toward the target when stuck. */
    public boolean pearlGrapple = true;
    /** Keep a shield in the hotbar against axe users. */
    public boolean hotbarShieldTracking = true;
    /** Circle behind a blocking target and hit its back; only while stun slam is off. */
    public boolean groundBackstab = true;
    /** Axe a target that keeps blocking. */
    public boolean shieldDrain = true;

    /**
     * Returns the field as it stands; nothing in this class ties groundBackstab to it, so the rule
     * in that field's comment is up to the code that reads both.
     */
    public boolean stunSlamEnabled() {
        return stunSlam;
    }

    /**
     * Copies field by field, so a switch added to the class must also be added here or copies take
     * its default instead; the enum value can be shared because enum constants are single
     * instances.
     */
    public TechniqueConfig copy() {
        TechniqueConfig c = new TechniqueConfig();
        c.spearDash = spearDash;
        c.stunSlam = stunSlam;
        c.pearlCatch = pearlCatch;
        c.pearlCatchVariant = pearlCatchVariant;
        c.pearlCatchGlide = pearlCatchGlide;
        c.pearlGrapple = pearlGrapple;
        c.hotbarShieldTracking = hotbarShieldTracking;
        c.groundBackstab = groundBackstab;
        c.shieldDrain = shieldDrain;
        return c;
    }
}
