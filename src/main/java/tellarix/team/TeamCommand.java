/*
 * Command handlers that look up a battle team by name, check their input, change fields on the
 * team's tactics object, save all settings through SettingsPersistence with the source's server,
 * and send the result back to the command source. Each handler returns 1 when it acted and 0 when
 * the lookup or a check failed, and a failed lookup or check returns before anything is changed or
 * saved. The horn setters call TeamHornSummon.forget after changing the binding. blowHornNow
 * instead hands the team to TeamHornSummon.toggle and saves nothing.
 */
package tellarix.team;

import java.util.Locale;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

import tellarix.SettingsPersistence;
import tellarix.bot.BotManager;
import tellarix.bot.ai.FollowFormation;
import tellarix.i18n.VexText;

/**
 * /tellarix team — manage battle teams and their tactics.
 *
 * <p>A {@link TeamManager.BotTeam} is a named, battle-ready group: a member
 * roster plus a set of {@link TeamTactics battle orders} (boss, formation,
 * shield behaviour, ranged positioning, targeting priority). This class holds
 * the command handlers.
 */
public final class TeamCommand {
    private TeamCommand() {}

    /**
     * Shared lookup that reports a missing team to the source and returns null, so every caller
     * must return 0 on null before touching tactics.
     */
    private static TeamManager.BotTeam team(class_2168 source, String name) {
        TeamManager.BotTeam t = TeamManager.get(name);
        if (t == null) {
            source.method_9213(VexText.literal("[TellaRix] No team named '" + name + "'."));
            return null;
        }
        return t;
    }

    // ── team show ──────────────────────────────────────────────────────────

    public static int show(class_2168 source, String name) {
        TeamManager.BotTeam t = team(source, name);
        if (t == null) return 0;
        TeamTactics tc = t.tactics;
        // Builds one multi-line message with § colour codes. Enum names are lowercased with
        // Locale.ROOT and decimals are formatted with Locale.ROOT, so the text does not change
        // with the server's locale.
        StringBuilder sb = new StringBuilder("[TellaRix] Battle orders for §e" + name + "§r:");
        sb.append("\n  formation §e").append(tc.formation.name().toLowerCase(Locale.ROOT))
          .append("§r  size §e").append(tc.formationSize)
          .append("§r  spacing §e").append(String.format(Locale.ROOT, "%.1f", tc.spacing))
          .append("§r  speed §e").append(String.format(Locale.ROOT, "%.1fx", tc.movementSpeed));
        sb.append("\n  boss §e").append(tc.hasBoss() ? tc.boss : "none")
          .append("§r  protect §e").append(tc.protectBoss)
          .append("§r  focusTarget §e").append(tc.focusBossTarget)
          .append("§r  follow §e").append(tc.followBoss);
        sb.append("\n  shields §e").append(tc.shieldBehaviour.name().toLowerCase(Locale.ROOT))
          .append("§r  ranged §e").append(tc.rangedPositioning.name().toLowerCase(Locale.ROOT))
          .append("§r  priority §e").append(tc.targetPriority.name().toLowerCase(Locale.ROOT));
        // The int casts truncate, so a regroup distance of 12.9 is shown as 12.
        sb.append("\n  regroup §e").append((int) tc.regroupDistance)
          .append("§r  maxFromBoss §e").append((int) tc.maxDistanceFromBoss)
          .append("§r  horn §e").append(tc.hornArmed()
                  ? tc.hornType + " by " + tc.hornPlayer : "off");
        // Copied into a local so the feedback lambda captures a fixed string.
        String out = sb.toString();
        source.method_9226(() -> VexText.literal(out), false);
        return 1;
    }

    // ── setters ────────────────────────────────────────────────────────────

    /** {@code shape} may be a formation word or one of none/off/clear/free. */
    public static int setFormation(class_2168 source, String name, String shape, int size) {
        TeamManager.BotTeam t = team(source, name);
        if (t == null) return 0;
        // fromString yields NONE both for a real "no formation" word and for unrecognised input,
        // so isNoneWord tells them apart: "off" clears the formation, while a typo such as
        // "ciricle" is rejected.
        FollowFormation.Type f = FollowFormation.fromString(shape);
        if (f == FollowFormation.Type.NONE && !isNoneWord(shape)) {
            source.method_9213(VexText.literal("[TellaRix] Unknown formation '§e" + shape + "§r'. Try: none, "
                    + String.join(", ", FollowFormation.names()) + "."));
            return 0;
        }
        t.tactics.formation = f;
        // A size of zero or less keeps the current size, so passing 0 with a current size of 5
        // leaves it at 5.
        if (size > 0) t.tactics.formationSize = size;
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> VexText.literal("[TellaRix] Team §e" + name + "§r formation: §e"
                + f.name().toLowerCase(Locale.ROOT) + "§r (size " + t.tactics.formationSize + ")."), false);
        return 1;
    }

    public static int setBoss(class_2168 source, String name, String botName) {
        TeamManager.BotTeam t = team(source, name);
        if (t == null) return 0;
        // A null or blank name clears the boss by storing an empty string, and that result is
        // saved too.
        if (botName == null || botName.isBlank()) {
            t.tactics.boss = "";
            SettingsPersistence.save(source.method_9211());
            source.method_9226(() -> VexText.literal("[TellaRix] Team §e" + name + "§r has no boss."), false);
            return 1;
        }
        // A null result means no bot matches, and otherwise the canonical spelling is what gets
        // stored.
        String resolved = BotManager.resolveCanonicalBotName(botName);
        if (resolved == null) {
            source.method_9213(VexText.literal("[TellaRix] No bot named '§e" + botName + "§r'."));
            return 0;
        }
        // The boss must be a member of the team.
        if (t.getBotNames().stream().noneMatch(n -> n.equalsIgnoreCase(resolved))) {
            source.method_9213(VexText.literal("[TellaRix] §e" + resolved + "§r is not on team §e" + name
                    + "§r. Add it first."));
            return 0;
        }
        // The boss is stored in the resolved spelling, even though the membership check just above
        // ignores case.
        t.tactics.boss = resolved;
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> VexText.literal("[TellaRix] §e" + resolved + "§r is now the boss of team §e"
                + name + "§r."), false);
        return 1;
    }

    // ── goat-horn summoning ───────────────────────────────────────────────

    public static int setHorn(class_2168 source, String name, String player,
                              String variant, String shape) {
        TeamManager.BotTeam t = team(source, name);
        if (t == null) return 0;
        // The variant is normalised before it is checked, and the normalised form is what gets
        // stored in hornType.
        String v = TeamHornSummon.normalise(variant);
        if (!TeamHornSummon.isValidVariant(v)) {
            source.method_9213(VexText.literal("[TellaRix] '§e" + variant + "§r' is not a goat horn. Try: any, "
                    + String.join(", ", TeamHornSummon.VARIANTS) + "."));
            return 0;
        }
        // Optional formation to form up in (blank keeps the current one).
        if (shape != null && !shape.isBlank()) {
            FollowFormation.Type f = FollowFormation.fromString(shape);
            // Unlike setFormation, NONE is always rejected here, so a horn can't be bound to "no
            // formation". A blank shape is the only way to keep the current one.
            if (f == FollowFormation.Type.NONE) {
                source.method_9213(VexText.literal("[TellaRix] '§e" + shape + "§r' is not a formation. Try: "
                        + String.join(", ", FollowFormation.names()) + "."));
                return 0;
            }
            t.tactics.hornFormation = f;
        }
        // A null player is stored as an empty string.
        t.tactics.hornPlayer = player == null ? "" : player;
        t.tactics.hornType = v;

        // Drops any summon state TeamHornSummon holds for this team so it does not outlive the
        // binding just changed.
        TeamHornSummon.forget(name);
        SettingsPersistence.save(source.method_9211());
        // Shows the current horn formation, whether it was just set or kept from before.
        String shown = t.tactics.hornFormation.name().toLowerCase(Locale.ROOT);
        source.method_9226(() -> VexText.literal("[TellaRix] Team §e" + name + "§r answers §e" + v
                + "§r horns blown by §e" + t.tactics.hornPlayer + "§r — forming up in §e" + shown + "§r."),
                false);
        return 1;
    }

    public static int clearHorn(class_2168 source, String name) {
        TeamManager.BotTeam t = team(source, name);
        if (t == null) return 0;
        t.tactics.hornPlayer = "";
        t.tactics.hornType = "";
        TeamHornSummon.forget(name);
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> VexText.literal("[TellaRix] Team §e" + name + "§r no longer answers a horn."), false);
        return 1;
    }

    /** Command-path counterpart of the horn blow: toggles the team forming up. */
    public static int blowHornNow(class_2168 source, String name) {
        TeamManager.BotTeam t = team(source, name);
        if (t == null) return 0;

        // Attribute the blow to the running player if there is one, else the bound horn player.
        class_3222 who = source.method_44023();
        // The source's own player name wins, and the bound horn player is used only when the
        // source has no player.
        String leader = who != null ? who.method_5477().getString() : t.tactics.hornPlayer;
        if (leader == null || leader.isBlank()) {
            source.method_9213(VexText.literal("[TellaRix] Run this as a player, or bind a horn player first."));
            return 0;
        }

        // toggle returns whether the team formed up or stood down, how many bots it affected and
        // the leader used. The message branches on formedUp.
        TeamHornSummon.Blow blow = TeamHornSummon.toggle(t, leader);
        int n = blow.count();
        if (blow.formedUp()) {
            source.method_9226(() -> VexText.literal("[TellaRix] §a" + n
                    + "§r bot(s) of team §e" + name + "§r forming up on §e" + blow.leader() + "§r."), false);
        } else {
            source.method_9226(() -> VexText.literal("[TellaRix] §a" + n
                    + "§r bot(s) of team §e" + name + "§r standing down."), false);
        }
        // Returns 0 when no bot was affected, for example on an empty team, even though the toggle
        // still ran.
        return n > 0 ? 1 : 0;
    }

    /** Boolean switches — {@code key} is the TeamTactics field name, lowercased. */
    public static int setToggle(class_2168 source, String name, String key, boolean value) {
        TeamManager.BotTeam t = team(source, name);
        if (t == null) return 0;
        TeamTactics tc = t.tactics;
        // The keys must match exactly, so "ProtectBoss" falls into the default branch, which
        // returns before saving.
        switch (key) {
            case "protectboss"       -> tc.protectBoss = value;
            case "focusbosstarget"   -> tc.focusBossTarget = value;
            case "followboss"        -> tc.followBoss = value;
            case "maintainformation" -> tc.maintainFormation = value;
            case "retreatwhenlow"    -> tc.retreatWhenLow = value;
            default -> {
                source.method_9213(VexText.literal("[TellaRix] Unknown toggle '" + key + "'."));
                return 0;
            }
        }
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> VexText.literal("[TellaRix] Team §e" + name + "§r " + key + ": §e" + value + "§r."), false);
        return 1;
    }

    /**
     * Null-safe check of the words that mean "no formation". Input is trimmed and lowercased, so "
     * OFF " counts.
     */
    private static boolean isNoneWord(String s) {
        String v = s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
        return v.equals("none") || v.equals("off") || v.equals("clear") || v.equals("free");
    }
}
