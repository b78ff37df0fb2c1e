/*
 * Holds a team's tactical settings as public mutable fields, with no checks. The ranges in the
 * field comments are not enforced here, so whatever writes the fields must keep to them. The two
 * helpers answer whether a boss is named and whether horn summoning is on. Both treat null, empty
 * and whitespace-only strings alike, so those fields can be reset to "" safely. The boss-related
 * flags all default to false.
 */
package tellarix.team;

import tellarix.bot.ai.FollowFormation;

/**
 * A team's battle orders: formation, boss escort, shields, ranged positioning, target priority
 * and the goat-horn summon. A fresh instance holds the defaults the settings menu measures
 * "changed" against. Saved with the team by SettingsPersistence.
 */
public class TeamTactics {

    public enum ShieldBehaviour { FREE, SHIELDS_UP, SHIELD_WALL }

    /** Where bots with a bow or crossbow and no melee weapon stand in a formation. */
    public enum RangedPositioning { ANYWHERE, BEHIND_FRONTLINE, CENTRE }

    public enum TargetPriority { INDEPENDENT, BOSS_TARGET, WEAKEST, BOSS_ATTACKER }

    /** One-shot gestures the whole team performs at once. */
    public enum GroupAction { JUMP, SWING, WAVE, CROUCH }

    /** NONE: the team fights freely. */
    public FollowFormation.Type formation = FollowFormation.Type.NONE;
    /** Bots per row, 1-50. */
    public int formationSize = 3;
    /** Blocks between neighbours, 0.5-6. */
    public double spacing = 2.0;
    /** March pace, 0.5-2: below 1 walk, above 1 sprint, from 1.5 sprint-jump. */
    public double movementSpeed = 1.0;
    /** Bot or player name; "" = none. */
    public String boss = "";
    public boolean followBoss = false;
    public boolean protectBoss = false;
    public boolean focusBossTarget = false;
    public boolean maintainFormation = false;
    public boolean retreatWhenLow = false;
    public ShieldBehaviour shieldBehaviour = ShieldBehaviour.FREE;
    public RangedPositioning rangedPositioning = RangedPositioning.ANYWHERE;
    public TargetPriority targetPriority = TargetPriority.INDEPENDENT;
    /** Blocks from the boss at which a chasing bot goes back to its slot, 4-64. */
    public double regroupDistance = 16.0;
    /** Blocks from the boss beyond which a following bot walks back, 4-128. */
    public double maxDistanceFromBoss = 32.0;
    /** "" = the team ignores horns; "any" or a horn variant. */
    public String hornType = "";
    /** Who may blow the horn; "" = anyone. */
    public String hornPlayer = "";
    /** Shape formed when answering the horn; never NONE. */
    public FollowFormation.Type hornFormation = FollowFormation.Type.LINE;

    /**
     * A boss of "  " or null gives false, and "Alex" gives true; no check here that the name is
     * online or exists.
     */
    public boolean hasBoss() {
        return boss != null && !boss.isBlank();
    }

    /**
     * Any non-blank value arms it, "any" included; the value itself is not checked against horn
     * variants.
     */
    public boolean hornArmed() {
        return hornType != null && !hornType.isBlank();
    }
}
