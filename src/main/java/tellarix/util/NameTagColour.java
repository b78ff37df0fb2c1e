package tellarix.util;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2995;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.compat.McCompat;
import tellarix.i18n.VexText;

/**
 * Per-bot player-name colour, applied through a deterministic scoreboard team:
 * one team per colour (or per tag and colour), and each bot's scoreboard entry
 * added to it. The team colour tints the name; a tag adds a bold prefix.
 */
public final class NameTagColour {
    private NameTagColour() {}

    /** Prefix marking every colour team we manage, so we can clean up safely. */
    private static final String TEAM_PREFIX = "tellarix_c_";

    /** Prefix marking tag teams. */
    private static final String TAG_TEAM_PREFIX = "tellarix_t_";

    /** A built-in tag shown as a bold "BOT"/"DEV" prefix on the nametag. */
    public enum Tag {
        BOT("BOT", class_124.field_1075),
        DEV("DEV", class_124.field_1054);

        public final String label;
        public final class_124 colour;

        Tag(String label, class_124 colour) {
            this.label = label;
            this.colour = colour;
        }
    }

    /**
     * True if the team is one tellarix owns and may rewrite (colour `TEAM_PREFIX*`
     * or tag `TAG_TEAM_PREFIX*`). Other teams are left alone.
     */
    private static boolean ours(final class_268 t) {
        // Ownership is decided by name prefix alone; any team whose name starts with either prefix
        // is rewritten here.
        return t.method_1197().startsWith(TEAM_PREFIX)
            || t.method_1197().startsWith(TAG_TEAM_PREFIX);
    }

    /** All supported colours, name -> vanilla formatting. */
    private static final Map<String, class_124> NAMES = new LinkedHashMap<>();

    /** The value meaning no colour. */
    public static final String NONE = "none";

    static {
        // LinkedHashMap keeps this insertion order, which is the order suggestions() lists.
        NAMES.put("black", class_124.field_1074);
        NAMES.put("dark_blue", class_124.field_1058);
        NAMES.put("dark_green", class_124.field_1077);
        NAMES.put("dark_aqua", class_124.field_1062);
        NAMES.put("dark_red", class_124.field_1079);
        NAMES.put("dark_purple", class_124.field_1064);
        NAMES.put("gold", class_124.field_1065);
        NAMES.put("gray", class_124.field_1080);
        NAMES.put("dark_gray", class_124.field_1063);
        NAMES.put("blue", class_124.field_1078);
        NAMES.put("green", class_124.field_1060);
        NAMES.put("aqua", class_124.field_1075);
        NAMES.put("red", class_124.field_1061);
        NAMES.put("light_purple", class_124.field_1076);
        NAMES.put("yellow", class_124.field_1054);
        NAMES.put("white", class_124.field_1068);
        // Aliases from here on reuse earlier formattings but stay separate keys. "grey" and "gray"
        // thus give different team names with the same colour.
        NAMES.put("grey", class_124.field_1080);
        NAMES.put("dark_grey", class_124.field_1063);
        NAMES.put("silver", class_124.field_1080);
        NAMES.put("charcoal", class_124.field_1063);
        NAMES.put("crimson", class_124.field_1079);
        NAMES.put("maroon", class_124.field_1079);
        NAMES.put("blood", class_124.field_1079);
        NAMES.put("scarlet", class_124.field_1061);
        NAMES.put("salmon", class_124.field_1061);
        NAMES.put("coral", class_124.field_1061);
        NAMES.put("pink", class_124.field_1076);
        NAMES.put("magenta", class_124.field_1076);
        NAMES.put("rose", class_124.field_1076);
        NAMES.put("violet", class_124.field_1064);
        NAMES.put("purple", class_124.field_1064);
        NAMES.put("indigo", class_124.field_1064);
        NAMES.put("plum", class_124.field_1064);
        NAMES.put("lavender", class_124.field_1076);
        NAMES.put("navy", class_124.field_1058);
        NAMES.put("midnight", class_124.field_1058);
        NAMES.put("royal", class_124.field_1078);
        NAMES.put("sky", class_124.field_1075);
        NAMES.put("cyan", class_124.field_1075);
        NAMES.put("turquoise", class_124.field_1075);
        NAMES.put("teal", class_124.field_1062);
        NAMES.put("ocean", class_124.field_1062);
        NAMES.put("lime", class_124.field_1060);
        NAMES.put("mint", class_124.field_1060);
        NAMES.put("emerald", class_124.field_1077);
        NAMES.put("forest", class_124.field_1077);
        NAMES.put("olive", class_124.field_1077);
        NAMES.put("amber", class_124.field_1065);
        NAMES.put("orange", class_124.field_1065);
        NAMES.put("bronze", class_124.field_1065);
        NAMES.put("brown", class_124.field_1065);
        NAMES.put("sand", class_124.field_1054);
        NAMES.put("cream", class_124.field_1054);
        NAMES.put("lemon", class_124.field_1054);
        NAMES.put("snow", class_124.field_1068);
        NAMES.put("ivory", class_124.field_1068);
        NAMES.put("ghost", class_124.field_1068);
        NAMES.put("void", class_124.field_1074);
        NAMES.put("obsidian", class_124.field_1074);
    }

    /** Tab-complete values for the {@code nametagcolour} setting (includes {@code none}). */
    public static String[] suggestions() {
        // One extra slot, because NONE always comes first at index 0.
        String[] out = new String[NAMES.size() + 1];
        out[0] = NONE;
        int i = 1;
        for (String k : NAMES.keySet()) out[i++] = k;
        return out;
    }

    /**
     * Validate and normalise a user/team-supplied colour name.
     *
     * @return the canonical key ({@link #NONE} or a known colour)
     * @throws IllegalArgumentException if the name is not recognised
     */
    public static String parse(String raw) {
        // Trimmed before replacing, so outer spaces do not become underscores: " Dark-Blue " gives
        // "dark_blue". A null raw throws.
        String v = raw.toLowerCase(Locale.ROOT).trim()
            .replace(' ', '_').replace("-", "_");
        // "off", "clear" and "default" are accepted as synonyms and all return NONE.
        if (v.equals(NONE) || v.equals("off") || v.equals("clear") || v.equals("default")) {
            return NONE;
        }
        if (!NAMES.containsKey(v)) {
            // The unnormalised input is echoed, wrapped in § formatting codes.
            throw new IllegalArgumentException("Unknown colour '§e" + raw
                + "§r'. Run §e/tellarix settings nametagcolour§r for the list.");
        }
        return v;
    }

    public static class_124 formatting(String colourName) {
        // Null for NONE or any unknown name.
        return NAMES.get(colourName);
    }

    /**
     * Applies (or clears) the colour team for one player.
     *
     * @param server     host server
     * @param player     the bot (or member), a live player
     * @param colourName a known colour key, or {@link #NONE}
     */
    public static void apply(final MinecraftServer server, final class_3222 player, final String colourName) {
        apply(server, player, colourName, null);
    }

    /**
     * Applies (or clears) the colour team and/or the optional tag prefix for one
     * player. A {@code null}, {@link #NONE} or unknown colour means no colour; with
     * no tag either, the player is removed from any team we own.
     */
    public static void apply(final MinecraftServer server, final class_3222 player,
                             final String colourName, final Tag tag) {
        // A null server or player is a silent no-op.
        if (server == null || player == null) return;
        final class_2995 sb = server.method_3845();
        final String entry = player.method_5820();

        boolean noColour = colourName == null || NONE.equals(colourName);
        final class_124 fmt = noColour ? null : NAMES.get(colourName);
        // An unknown colour name is treated as no colour rather than rejected.
        if (fmt == null) {
            noColour = true;
        }
        if (tag == null && noColour) {
            // nothing to show: leave our team, if the player is on one
            class_268 current = sb.method_1164(entry);
            // Only a team we own is left; membership of a foreign team is never touched.
            if (current != null && ours(current)) sb.method_1157(entry, current);
            return;
        }

        // A player is on one team at a time, so a tagged player gets a team per
        // tag and colour combination.
        final String teamName = tag == null
            ? TEAM_PREFIX + colourName
            : TAG_TEAM_PREFIX + tag.name().toLowerCase(Locale.ROOT) + "_"
              + (noColour ? NONE : colourName);
        // Team names look like "tellarix_c_red", "tellarix_t_bot_red" or "tellarix_t_bot_none". Because
        // colourName must be a NAMES key to get this far, the number of teams stays bounded.
        class_268 team = sb.method_1153(teamName);
        if (team == null) {
            team = sb.method_1171(teamName);
            team.method_1143(false);
        }
        // Written only on change. A tag team without a colour keeps whatever colour it already
        // has.
        if (fmt != null && !McCompat.teamColourIs(team, fmt)) {
            McCompat.setTeamColour(team, fmt);
        }
        // Tag teams carry a bold label in the tag's colour; colour-only teams an empty prefix.
        class_2561 tagPrefix;
        if (tag == null) {
            // Colour-only teams always get an empty prefix, so no stale tag label survives on
            // them.
            tagPrefix = class_2561.method_43473();
        } else {
            // The trailing space separates the label from the player name.
            tagPrefix = VexText.literal(tag.label + " ").method_27695(class_124.field_1067, tag.colour);
        }
        // The prefix is rewritten on every call, so it always matches this call's tag.
        McCompat.setTeamPrefix(team, tagPrefix);

        final class_268 current = sb.method_1164(entry);
        // The team is already created and styled at this point, even though the player will not
        // join it.
        if (current != null && current != team && !ours(current)) {
            // another team owns this entry -- don't fight it
            return;
        }
        // Skipped when already a member. Since a player is on one team at a time, joining takes
        // the entry off its previous team.
        if (current != team) sb.method_1172(entry, team);
    }
}
