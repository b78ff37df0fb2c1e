/*
 * Builds every row of one team's settings menu as a flat list of Row records, each carrying its
 * id, category, display value, a changed flag, a control hint and an Action that applies a click.
 * build runs the section builders in a fixed order, which is also the row order of the list.
 * Hand-written rows edit the team's TeamTactics, difficulty params, alliances and bot playstyles
 * directly, while generated rows go through SettingsCli in the team's own GameplaySettingsScope.
 * Picker pages (boss, horn player, allies) are handed to the menu's showPicker as suppliers
 * instead of ready lists. Many actions step from values captured when the row was built, so the
 * list must be rebuilt before a second click can move further.
 */
package tellarix.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_747;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.DifficultyKnobs;
import tellarix.DifficultyParams;
import tellarix.bot.ai.FollowFormation;
import tellarix.i18n.VexText;
import tellarix.settings.GameplaySettingsScope;
import tellarix.settings.SettingsCli;
import tellarix.team.TeamCommand;
import tellarix.team.TeamFormationOrders;
import tellarix.team.TeamHornSummon;
import tellarix.team.TeamManager;
import tellarix.team.TeamTactics;

/**
 * Every row of the team settings menu, as one typed, searchable list.
 * <p>
 * The curated tactics rows (order:*, horn:*, knob:*, link:*, team:*) are built
 * by hand; every remaining gameplay setting is generated from
 * {@link SettingsCli#entries}. Server-wide and hidden keys stay off this screen.
 */
final class TeamSettingRows {

    /**
     * Only static members are used, so the private constructor keeps instances from being made.
     */
    private TeamSettingRows() {}

    /**
     * Categories the rows are grouped under.
     */
    enum Category {
        /**
         * Declaration order fixes each constant's ordinal. The title also becomes part of every
         * row's search text through Row.matches, so a search for a category title finds all of
         * that category's rows.
         */
        ORDERS("Battle Orders", class_1802.field_8862, "Formation, boss, escort duty and how the team fights together."),
        HORN("Horn Summon", class_1802.field_39057, "Blow a goat horn and the team runs to you and forms up."),
        COMBAT("Combat", class_1802.field_8802, "Reach, strafing, shields, armour and melee habits."),
        HEALING("Healing & Escape", class_1802.field_8463,
                "When to retreat, how to heal and how to get out of trouble."),
        MOVEMENT("Movement & Building", class_1802.field_8370,
                "Pearls, bunny hops, bridging, building up and wandering."),
        WEAPONS("Weapons & Modes", class_1802.field_49814, "Carts, bows, spears, maces, elytra and other kit."),
        TRAPS("Traps & Webs", class_1802.field_8786, "Cobwebs, hit-webs and draining the water you escape with."),
        TARGETING("Targeting", class_1802.field_22420, "Who the team fights, hunts, ignores and is allied with."),
        RESTOCK("Restock & Loot", class_1802.field_8545, "Ender chest regear, shulkers and picking up loot."),
        DIFFICULTY("Difficulty", class_1802.field_8287, "Every difficulty knob, tuned for this team alone."),
        TEAM("Team & Members", class_1802.field_8575, "Members, playstyle, name colour, and deleting the team."),
        OTHER("Other", class_1802.field_8407, "Settings that have no category yet.");

        /**
         * Set once in the constructor and never reassigned, so each category's title, icon and
         * blurb are fixed for the run.
         */
        final String title;
        final class_1792 icon;
        final String blurb;

        Category(String title, class_1792 icon, String blurb) {
            this.title = title;
            this.icon = icon;
            this.blurb = blurb;
        }
    }

    /**
     * TOGGLE rows use the on flag and an "on"/"off" value. CHOICE and NUMBER rows carry display
     * text in value. ACTION rows are stateless buttons or picker entries, usually with a null
     * value. LINK rows open another screen or a picker page.
     */
    enum Kind { TOGGLE, CHOICE, NUMBER, ACTION, LINK }

    /**
     * right is true for a right click and shift for a held shift. Each implementation closes over
     * the objects it edits (the TeamTactics, scope or team name), so it writes to the live team
     * even though the row's display fields are a snapshot.
     */
    @FunctionalInterface
    interface Action {
        /**
         * Apply operator input; returns a chat line or {@code null}.
         */
        String run(TeamSettingsMenu menu, boolean right, boolean shift);
    }

    /**
     * A snapshot of one setting. on is meaningful for toggles, links and picker entries. changed
     * marks a value that differs from the baseline its builder compares against. controls is the
     * hint line. keywords holds extra search words that never appear on screen.
     */
    record Row(String id, Category category, String name, String description,
               class_1792 icon, Kind kind, boolean on, String value, boolean changed,
               String controls, Action action, String keywords) {

        /**
         * Search match over name, id, description, category and keywords.
         */
        boolean matches(String[] words) {
            // Every non-empty word must occur somewhere in the normalised haystack, as a plain
            // substring. For example, the words "pearl" and "catch" both match id "pearlcatch".
            // Empty words are skipped, so doubled spaces in a query never reject a row. Only the
            // haystack goes through norm here, so callers must pass words already lower-cased and
            // with hyphens and underscores turned into spaces.
            String hay = norm(name + " " + id + " " + description + " "
                    + category.title + " " + keywords);
            for (String w : words) {
                if (!w.isEmpty() && !hay.contains(w)) return false;
            }
            return true;
        }

        /**
         * Match over a setting's name and id only, never its description.
         */
        boolean nameMatches(String[] words) {
            // This uses the same substring-and-every-word rule as matches, but over a smaller
            // haystack. For example, "bodyguard" finds order:followboss through matches (it is one
            // of its keywords) but not through nameMatches.
            String hay = norm(name + " " + id);
            for (String w : words) {
                if (!w.isEmpty() && !hay.contains(w)) return false;
            }
            return true;
        }
    }

    /**
     * Lower-cases with the root locale and turns hyphens, underscores and the section sign into
     * spaces. For example, "Shulker-Regear" becomes "shulker regear". Only the section sign is
     * replaced, so "§aFoo" becomes " afoo" and the colour letter stays.
     */
    static String norm(String s) {
        return s.toLowerCase(Locale.ROOT).replace('-', ' ').replace('_', ' ')
                .replace("\u00a7", " ");
    }

    /**
     * Server-wide keys this menu never shows.
     */
    static final Set<String> SERVER_WIDE = Set.of(
            "stats", "gamelogs", "botdontleave", "botadvancements",
            "botspawnmobs", "kitpotiondosplash", "gotomining",
            "advancedspawn", "silent", "tags");

    /**
     * Further keys deliberately kept off this menu.
     */
    private static final Set<String> HIDDEN = Set.of(
            "stunslamchance");

    /**
     * Category overrides by setting key. Keys not listed here fall back to
     * {@link #techniqueCategory}.
     */
    private static final Map<String, Category> CATEGORY_OF = Map.ofEntries(
            Map.entry("spread-out", Category.ORDERS),
            Map.entry("attackrange", Category.COMBAT),
            Map.entry("equiparmor", Category.COMBAT),
            Map.entry("strafeincombo", Category.COMBAT),
            Map.entry("jumpresetchance", Category.COMBAT),
            Map.entry("counterstunchance", Category.COMBAT),
            Map.entry("fastshield", Category.COMBAT),
            Map.entry("backstab", Category.COMBAT),
            Map.entry("offhand", Category.COMBAT),
            Map.entry("offhandtotemhearts", Category.COMBAT),
            Map.entry("shieldmacedive", Category.COMBAT),
            Map.entry("stunslam", Category.COMBAT),
            Map.entry("retreat", Category.HEALING),
            Map.entry("retreattohealthreshold", Category.HEALING),
            Map.entry("usepotions", Category.HEALING),
            Map.entry("healing", Category.HEALING),
            Map.entry("chorusescape", Category.HEALING),
            Map.entry("fireescape", Category.HEALING),
            Map.entry("webescape", Category.HEALING),
            Map.entry("waterbucketclutch", Category.HEALING),
            Map.entry("botleaveondeath", Category.HEALING),
            Map.entry("bunnyhop", Category.MOVEMENT),
            Map.entry("wander", Category.MOVEMENT),
            Map.entry("enderpearl", Category.MOVEMENT),
            Map.entry("pearlchasing", Category.MOVEMENT),
            Map.entry("pearlcatch", Category.MOVEMENT),
            Map.entry("pearlcatchtype", Category.MOVEMENT),
            Map.entry("elytraglide", Category.MOVEMENT),
            Map.entry("bridgemode", Category.MOVEMENT),
            Map.entry("buildup", Category.MOVEMENT),
            Map.entry("buildupminheight", Category.MOVEMENT),
            Map.entry("riptideanywhere", Category.MOVEMENT),
            Map.entry("carting", Category.WEAPONS),
            Map.entry("cartmode", Category.WEAPONS),
            Map.entry("cartdoctrine", Category.WEAPONS),
            Map.entry("usebows", Category.WEAPONS),
            Map.entry("speardash", Category.WEAPONS),
            Map.entry("elytramace", Category.WEAPONS),
            Map.entry("elytraspear", Category.WEAPONS),
            Map.entry("orbitalstrike", Category.WEAPONS),
            Map.entry("usecobwebs", Category.TRAPS),
            Map.entry("hitweb", Category.TRAPS),
            Map.entry("webdrain", Category.TRAPS),
            Map.entry("webdrainchance", Category.TRAPS),
            Map.entry("targetplayers", Category.TARGETING),
            Map.entry("autotarget", Category.TARGETING),
            Map.entry("targetbots", Category.TARGETING),
            Map.entry("targetmobs", Category.TARGETING),
            Map.entry("ignorecreative", Category.TARGETING),
            Map.entry("revengemode", Category.TARGETING),
            Map.entry("enderchestregear", Category.RESTOCK),
            Map.entry("shulkersteal", Category.RESTOCK),
            Map.entry("shulker-regear", Category.RESTOCK),
            Map.entry("lootpackradius", Category.RESTOCK),
            Map.entry("pickuploot", Category.RESTOCK),
            Map.entry("nametagcolour", Category.TEAM),
            Map.entry("botping", Category.TEAM),
            Map.entry("doblockexplosion", Category.TEAM),
            Map.entry("speednojump", Category.MOVEMENT),
            Map.entry("macetotem", Category.COMBAT),
            Map.entry("chasespread", Category.MOVEMENT),
            Map.entry("placeblocksmoving", Category.MOVEMENT));

    /**
     * Technique category strings → {@link Category} pages.
     * Returns {@link Category#OTHER} when the key has no technique category;
     * unknown category strings land on {@link Category#WEAPONS}.
     */
    private static Category techniqueCategory(String key) {
        // A null technique group means the key is not a technique and goes to OTHER. For example,
        // "pearl" maps to MOVEMENT, "finishers" to COMBAT, and any other group string, including
        // one added later to SettingsCli, maps to WEAPONS.
        String group = SettingsCli.techniqueCategory(key);
        if (group == null) return Category.OTHER;
        return switch (group) {
            case "movement", "pearl" -> Category.MOVEMENT;
            case "anti-shield", "finishers" -> Category.COMBAT;
            default -> Category.WEAPONS;
        };
    }

    // ── Builder ───────────────────────────────────────────────────────────

    static List<Row> build(MinecraftServer server, TeamManager.BotTeam team) {
        // The call order below is the order of the returned list: battle orders, horn, generated
        // gameplay settings, targeting links, difficulty, then team rows. 160 is only an initial
        // capacity, and the list grows past it if needed.
        List<Row> out = new ArrayList<>(160);
        orders(out, team);
        horn(out, server, team);
        gameplay(out, team);
        targetingLinks(out, server, team);
        difficulty(out, team);
        teamRows(out, server, team);
        return out;
    }

    // ── Battle orders ─────────────────────────────────────────────────────

    private static void orders(List<Row> out, TeamManager.BotTeam team) {
        TeamTactics tc = team.tactics;
        // A freshly constructed TeamTactics serves as the baseline for most changed flags in this
        // section, so a row lights up whenever its field differs from what the constructor sets.
        TeamTactics def = new TeamTactics();
        Category c = Category.ORDERS;

        // This cycles through every FollowFormation.Type, NONE included, so it can turn formations
        // off. Horn Formation, by contrast, skips NONE.
        out.add(choice("order:formation", c, "Formation",
                "The shape the team holds while it escorts its boss or answers a horn. None means no formation: the team fights freely.",
                class_1802.field_8694, pretty(tc.formation.name()),
                tc.formation != def.formation,
                "\u00a78Options: " + String.join(", ", FollowFormation.names()),
                (m, r, s) -> { tc.formation = cycle(tc.formation, r); return null; },
                "shape line wall circle square column rows triangle grid hexagon none free"));
        // The step is 1, or 5 with shift, and the result is clamped to 1..50. For example, 48 with
        // shift and left click gives 53, which is clamped to 50. A value of 1 with a right click
        // gives 0, which is clamped back to 1.
        out.add(number("order:formationsize", c, "Row Width",
                "How many bots stand side by side in each row of the formation.",
                class_1802.field_8407, String.valueOf(tc.formationSize),
                tc.formationSize != def.formationSize,
                "\u00a78Left +1 \u00b7 Right \u22121 \u00b7 Shift \u00b15",
                (m, r, s) -> { tc.formationSize = clampInt(tc.formationSize, r, s ? 5 : 1, 1, 50); return null; },
                "formation size width per row"));
        // clamp rounds to hundredths before clamping to 0.5..6.0. For example, 5.5 with shift and
        // left click gives 6.5, which becomes 6.0. The rounding keeps repeated half-steps from
        // drifting, so the exact != test against the default stays meaningful.
        out.add(number("order:spacing", c, "Spacing",
                "Blocks between neighbouring bots in the formation. 2 is the classic gap.",
                class_1802.field_8276, fmt1(tc.spacing), tc.spacing != def.spacing,
                "\u00a78Left +0.5 \u00b7 Right \u22120.5 \u00b7 Shift \u00b11",
                (m, r, s) -> { tc.spacing = clamp(tc.spacing, r, s ? 1.0 : 0.5, 0.5, 6.0); return null; },
                "gap distance apart"));
        // This is clamped to 0.5..2.0 with a step of 0.1, or 0.5 with shift. For example, 1.0 with
        // shift and left click gives 1.5. Rounding to hundredths turns 0.7 + 0.1 into exactly 0.8,
        // which fmt1 then shows as "0.8x".
        out.add(number("order:speed", c, "Movement Speed",
                "How fast the formation marches. Below 1 the team walks slower and "
                        + "never sprints; above 1 it sprints the whole way; from 1.5 it sprint-jumps.",
                class_1802.field_8479, fmt1(tc.movementSpeed) + "x",
                tc.movementSpeed != def.movementSpeed,
                "\u00a78Left +0.1 \u00b7 Right \u22120.1 \u00b7 Shift \u00b10.5",
                (m, r, s) -> { tc.movementSpeed = clamp(tc.movementSpeed, r, s ? 0.5 : 0.1, 0.5, 2.0); return null; },
                "march pace sprint walk slow fast"));

        // The boss is chosen from a picker page; right click clears it.
        out.add(new Row("order:boss", c, "Boss",
                "The bot or player the team is built around. Follow Boss, Protect Boss, "
                        + "Focus Boss Target and the boss target priorities all need one.",
                class_1802.field_8862, Kind.LINK, tc.hasBoss(), tc.hasBoss() ? tc.boss : "none", tc.hasBoss(),
                "\u00a78Left: pick the boss \u00b7 Right: clear it",
                (m, r, s) -> {
                    // A right click clears the boss straight away by setting it to the empty
                    // string. A left click hands showPicker a supplier, so bossOptions reads the
                    // team and the online players only when the picker asks for them, not at build
                    // time.
                    if (r) { tc.boss = ""; return "\u00a77Boss cleared."; }
                    m.showPicker("Pick the boss", () -> bossOptions(m.server(), team));
                    return null;
                }, "leader king captain general"));

        // Each toggle action flips the on value captured here, not the live field, so a second
        // click without a rebuild would write the same value again.
        out.add(toggle("order:followboss", c, "Follow Boss",
                "Everyone else escorts the boss in the team's formation, fights whoever "
                        + "hits them or the boss, then returns to their slot. Needs a boss and a formation.",
                class_1802.field_8719, tc.followBoss, tc.followBoss != def.followBoss,
                v -> tc.followBoss = v, "escort bodyguard travel with"));
        out.add(toggle("order:protectboss", c, "Protect Boss",
                "Whoever hits the boss becomes the whole team's target.",
                class_1802.field_8255, tc.protectBoss, tc.protectBoss != def.protectBoss,
                v -> tc.protectBoss = v, "defend guard attacker"));
        out.add(toggle("order:focusbosstarget", c, "Focus Boss Target",
                "Everyone joins whatever fight the boss is in.",
                class_1802.field_27070, tc.focusBossTarget, tc.focusBossTarget != def.focusBossTarget,
                v -> tc.focusBossTarget = v, "focus fire assist"));
        out.add(toggle("order:maintainformation", c, "Maintain Formation",
                "Bots fight from their slot and return to it, instead of breaking off to chase.",
                class_1802.field_8076, tc.maintainFormation, tc.maintainFormation != def.maintainFormation,
                v -> tc.maintainFormation = v, "hold line keep slot"));
        out.add(toggle("order:retreatwhenlow", c, "Retreat When Low",
                "Every bot on the team pulls back to heal when it gets low, whatever "
                        + "its playstyle or Retreat setting says.",
                class_1802.field_8071, tc.retreatWhenLow, tc.retreatWhenLow != def.retreatWhenLow,
                v -> tc.retreatWhenLow = v, "heal fall back low health"));

        // cycle moves to the next constant on a left click and to the previous one on a right
        // click, wrapping at both ends. The same applies to Ranged Positioning and Target Priority
        // below.
        out.add(choice("order:shield", c, "Shield Behaviour",
                "Free: shields as normal. Shields Up: raised while holding the formation "
                        + "or with an enemy near. Shield Wall: raised and crouched, a slow advancing wall.",
                class_1802.field_8255, pretty(tc.shieldBehaviour.name()),
                tc.shieldBehaviour != def.shieldBehaviour,
                "\u00a78Left: next \u00b7 Right: previous",
                (m, r, s) -> { tc.shieldBehaviour = cycle(tc.shieldBehaviour, r); return null; },
                "shields up wall block"));
        out.add(choice("order:ranged", c, "Ranged Positioning",
                "Where bots with a bow or crossbow and no melee weapon stand: anywhere, "
                        + "in the back rows, or in the middle of a square, circle or hexagon.",
                class_1802.field_8102, pretty(tc.rangedPositioning.name()),
                tc.rangedPositioning != def.rangedPositioning,
                "\u00a78Left: next \u00b7 Right: previous",
                (m, r, s) -> { tc.rangedPositioning = cycle(tc.rangedPositioning, r); return null; },
                "archers bows crossbows back inside"));

        out.add(choice("order:priority", c, "Target Priority",
                "Independent: each bot picks its own fight. Boss Target: everyone fights "
                        + "whoever the boss is fighting. Weakest: everyone converges on the "
                        + "lowest-health enemy near the boss. Boss Attacker: everyone turns on "
                        + "whoever last hit the boss.",
                class_1802.field_8371, pretty(tc.targetPriority.name()),
                tc.targetPriority != def.targetPriority,
                "\u00a78Left: next \u00b7 Right: previous",
                (m, r, s) -> { tc.targetPriority = cycle(tc.targetPriority, r); return null; },
                "focus weakest attacker independent"));
        // The display casts to int, so 12.5 shows as "12 blocks", while changed compares the full
        // double. The range is 4..64, with a step of 1 or 5.
        out.add(number("order:regroup", c, "Regroup Distance",
                "With Maintain Formation on, a bot chasing a fight gives up once it is "
                        + "this many blocks from the boss and goes back to its slot.",
                class_1802.field_8251, (int) tc.regroupDistance + " blocks",
                tc.regroupDistance != def.regroupDistance,
                "\u00a78Left +1 \u00b7 Right \u22121 \u00b7 Shift \u00b15",
                (m, r, s) -> { tc.regroupDistance = clamp(tc.regroupDistance, r, s ? 5.0 : 1.0, 4.0, 64.0); return null; },
                "chase leash return"));
        // This follows the same stepping and display rule as Regroup Distance, but allows
        // distances up to 128 blocks.
        out.add(number("order:maxdistance", c, "Max Distance From Boss",
                "With Follow Boss on, a bot further than this from the boss stops "
                        + "whatever it is doing and walks back.",
                class_1802.field_8719, (int) tc.maxDistanceFromBoss + " blocks",
                tc.maxDistanceFromBoss != def.maxDistanceFromBoss,
                "\u00a78Left +1 \u00b7 Right \u22121 \u00b7 Shift \u00b15",
                (m, r, s) -> { tc.maxDistanceFromBoss = clamp(tc.maxDistanceFromBoss, r, s ? 5.0 : 1.0, 4.0, 128.0); return null; },
                "leash range far"));

        // Group gestures as one-shot buttons with no state.
        out.add(gesture(c, TeamTactics.GroupAction.JUMP, "Everyone: Jump", class_1802.field_8777,
                "The whole team jumps once."));
        out.add(gesture(c, TeamTactics.GroupAction.SWING, "Everyone: Swing", class_1802.field_8091,
                "The whole team swings its arm once. Nobody gets hit."));
        out.add(gesture(c, TeamTactics.GroupAction.CROUCH, "Everyone: Crouch / Stand", class_1802.field_8570,
                "Every bot on the team toggles crouching."));
        out.add(gesture(c, TeamTactics.GroupAction.WAVE, "Everyone: Wave", class_1802.field_8153,
                "The whole team swings and jumps together."));
    }

    private static Row gesture(Category c, TeamTactics.GroupAction a, String name, class_1792 icon, String desc) {
        // The id comes from the lower-cased enum name, so JUMP gives "order:gesture:jump".
        // groupAction returns a count, and only a count of zero produces a chat line; otherwise
        // the action returns null.
        return new Row("order:gesture:" + a.name().toLowerCase(Locale.ROOT), c, name,
                desc, icon, Kind.ACTION, false, null, false,
                "\u00a78Click to do it now",
                (m, r, s) -> {
                    int n = TeamFormationOrders.groupAction(m.server(), m.teamName(), a);
                    return n == 0 ? "\u00a77No bots of this team are in the world." : null;
                }, "gesture parade emote group action");
    }

    /**
     * The boss picker list: every bot on the team, every player named on the
     * team, and every other online real player.
     */
    private static List<Row> bossOptions(MinecraftServer server, TeamManager.BotTeam team) {
        // Candidates are added in priority order: team bots, then team players, then online real
        // players. Each group is sorted by the TreeSet's natural ordering, which is
        // case-sensitive.
        TeamTactics tc = team.tactics;
        List<Row> out = new ArrayList<>();
        out.add(pick("pick:boss:none", "No boss", "The team has no boss.", class_1802.field_8077,
                !tc.hasBoss(), (m, r, s) -> { tc.boss = ""; m.back(); return "\u00a77Boss cleared."; }));
        // This is case-insensitive, so a name that is both a bot and a listed player appears once,
        // labelled by the first group that added it.
        Set<String> seen = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (String bot : new TreeSet<>(team.getBotNames())) {
            if (!seen.add(bot)) continue;
            out.add(bossOption(tc, bot, "\u00a78Bot on this team"));
        }
        for (String human : new TreeSet<>(team.getPlayerNames())) {
            if (!seen.add(human)) continue;
            out.add(bossOption(tc, human, "\u00a78Player on this team"));
        }
        for (class_3222 p : server.method_3760().method_14571()) {
            String n = p.method_5477().getString();
            // isRealPlayer is checked first, and the || short-circuits, so a player that is not
            // real never enters seen and cannot block a later name.
            if (!PlayerMenuHelper.isRealPlayer(p) || !seen.add(n)) continue;
            out.add(bossOption(tc, n, "\u00a78Online player, not on this team"));
        }
        return out;
    }

    private static Row bossOption(TeamTactics tc, String name, String what) {
        // equalsIgnoreCase returns false for a null boss, so in that case no entry is marked
        // current.
        boolean current = name.equalsIgnoreCase(tc.boss);
        return pick("pick:boss:" + name, name, what, class_1802.field_8575, current,
                (m, r, s) -> { tc.boss = name; m.back(); return "\u00a77Boss is now \u00a7e" + name + "\u00a77."; });
    }

    // ── Horn summon ───────────────────────────────────────────────────────

    private static void horn(List<Row> out, MinecraftServer server, TeamManager.BotTeam team) {
        TeamTactics tc = team.tactics;
        Category c = Category.HORN;

        // The list is "off", then "any", then each TeamHornSummon variant in its given order. The
        // choice action walks this list by index.
        List<String> types = new ArrayList<>();
        types.add("off");
        types.add("any");
        types.addAll(TeamHornSummon.VARIANTS);
        // An unarmed horn shows as "off". normalise brings the stored type to the spelling used in
        // the list, so indexOf can find it.
        String curType = tc.hornArmed() ? TeamHornSummon.normalise(tc.hornType) : "off";
        out.add(choice("horn:type", c, "Horn",
                "Which goat horn calls the team. Any means every horn. Off means the "
                        + "team ignores horns. Blow it once to summon the team, again to dismiss it.",
                class_1802.field_39057, curType, tc.hornArmed(),
                "\u00a78Options: " + String.join(", ", types),
                (m, r, s) -> {
                    // An unknown type gives indexOf of -1, which becomes index 0 ("off"). With
                    // three variants the size is 5, so a right click from index 0 gives (0+4)%5 =
                    // 4 and a left click from 4 gives 0, which is stored as an empty hornType.
                    int i = Math.max(0, types.indexOf(curType));
                    String next = types.get((i + (r ? types.size() - 1 : 1)) % types.size());
                    tc.hornType = next.equals("off") ? "" : next;
                    // Both horn-type and horn-player changes call forget for the team. The
                    // formation change below does not.
                    TeamHornSummon.forget(team.getName());
                    return null;
                }, "goat horn summon call"));

        // A null or blank horn player counts as anyone. In that case the row is off, unchanged,
        // and shows "anyone".
        boolean anyone = tc.hornPlayer == null || tc.hornPlayer.isBlank();
        out.add(new Row("horn:player", c, "Horn Player",
                "Who can call the team with the horn. Anyone means any player blowing "
                        + "that horn. The team forms up on this player, else on the boss, "
                        + "else on whoever blew it.",
                class_1802.field_8575, Kind.LINK, !anyone, anyone ? "anyone" : tc.hornPlayer, !anyone,
                "\u00a78Left: pick a player \u00b7 Right: anyone",
                (m, r, s) -> {
                    if (r) {
                        tc.hornPlayer = "";
                        TeamHornSummon.forget(team.getName());
                        return "\u00a77Anyone can blow the horn now.";
                    }
                    m.showPicker("Who blows the horn", () -> hornPlayerOptions(m.server(), team));
                    return null;
                }, "summoner owner who"));

        out.add(choice("horn:formation", c, "Horn Formation",
                "The shape the team forms when it answers the horn.",
                class_1802.field_8694, pretty(tc.hornFormation.name()),
                tc.hornFormation != FollowFormation.Type.LINE,
                "\u00a78Left: next \u00b7 Right: previous",
                (m, r, s) -> {
                    FollowFormation.Type f = tc.hornFormation;
                    // The do-while always moves at least once, then keeps stepping past NONE. For
                    // example, going back from the constant just after NONE lands on the one
                    // before it, so the horn never answers without a shape.
                    do { f = cycle(f, r); } while (f == FollowFormation.Type.NONE);
                    tc.hornFormation = f;
                    return null;
                }, "shape horn line wall circle"));

        out.add(new Row("horn:summon", c, "Summon Team To Me",
                "Calls the team to you right now and forms it up, exactly as blowing the horn would.",
                class_1802.field_16315, Kind.ACTION, false, null, false,
                "\u00a78Click to summon",
                (m, r, s) -> {
                    // Clicking sends the viewer and the team name to TeamCommand.blowHornNow.
                    TeamCommand.blowHornNow(m.viewer().method_64396(), team.getName());
                    return null;
                }, "call rally form up now"));
        out.add(new Row("horn:dismiss", c, "Dismiss Team",
                "Every bot on the team stops following and goes back to fighting on its own.",
                class_1802.field_8077, Kind.ACTION, false, null, false,
                "\u00a78Click to dismiss",
                (m, r, s) -> "\u00a77" + TeamHornSummon.dismiss(team) + " bot(s) stood down.",
                "stand down release unfollow"));
    }

    private static List<Row> hornPlayerOptions(MinecraftServer server, TeamManager.BotTeam team) {
        TeamTactics tc = team.tactics;
        List<Row> out = new ArrayList<>();
        // The picker starts with an Anyone entry, marked current when no player is set.
        boolean anyone = tc.hornPlayer == null || tc.hornPlayer.isBlank();
        out.add(pick("pick:horn:anyone", "Anyone", "Any player blowing the horn.", class_1802.field_39057, anyone,
                (m, r, s) -> { tc.hornPlayer = ""; TeamHornSummon.forget(team.getName()); m.back(); return null; }));
        Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (class_3222 p : server.method_3760().method_14571()) {
            // Only real online players are collected, into a case-insensitive sorted set.
            if (PlayerMenuHelper.isRealPlayer(p)) names.add(p.method_5477().getString());
        }
        // The stored player is added even when offline, so the current choice always appears in
        // the list. The case-insensitive set keeps it from doubling with an online entry that
        // differs only in case.
        if (!anyone) names.add(tc.hornPlayer);
        for (String n : names) {
            boolean current = n.equalsIgnoreCase(tc.hornPlayer);
            out.add(pick("pick:horn:" + n, n, "\u00a78Player", class_1802.field_8575, current, (m, r, s) -> {
                tc.hornPlayer = n;
                TeamHornSummon.forget(team.getName());
                m.back();
                return "\u00a77Only \u00a7e" + n + "\u00a77 can call this team now.";
            }));
        }
        return out;
    }

    // ── Gameplay toggles + numbers ────────────────────────────────────────

    private static void gameplay(List<Row> out, TeamManager.BotTeam team) {
        // scope reads and writes this team's values. global is used only as the baseline for the
        // changed flag.
        GameplaySettingsScope scope = GameplaySettingsScope.forTeam(team.getName());
        GameplaySettingsScope global = GameplaySettingsScope.global();
        for (SettingsCli.Entry e : SettingsCli.entries(scope)) {
            String key = e.key();
            if (SERVER_WIDE.contains(key) || HIDDEN.contains(key)) continue;
            // A CATEGORY_OF entry wins. techniqueCategory is still evaluated for every key,
            // because getOrDefault takes its fallback as an already computed argument.
            Category cat = CATEGORY_OF.getOrDefault(key, techniqueCategory(key));
            // Only BOOL and ENUM get their own kinds. PERCENT, NUMBER and any other kind string
            // all become NUMBER rows.
            Kind kind = switch (e.kind()) {
                case "BOOL" -> Kind.TOGGLE;
                case "ENUM" -> Kind.CHOICE;
                default -> Kind.NUMBER;
            };
            String controls = switch (e.kind()) {
                case "BOOL" -> "\u00a78Click to switch on/off";
                case "ENUM" -> "\u00a78Left: next \u00b7 Right: previous";
                case "PERCENT" -> "\u00a78Left +5 \u00b7 Right \u22125 \u00b7 Shift \u00b125";
                case "NUMBER" -> {
                    // numberSteps supplies the normal step at index 0 and the shift step at index
                    // 1. For example, {0.5, 2.0} shows "Left +0.5 · Right −0.5 · Shift ±2".
                    double[] st = SettingsCli.numberSteps(key);
                    yield "\u00a78Left +" + fmtStep(st[0]) + " \u00b7 Right \u2212" + fmtStep(st[0])
                            + " \u00b7 Shift \u00b1" + fmtStep(st[1]);
                }
                // Kinds with no click controls are still listed, but their hint points to the chat
                // command.
                default -> "\u00a78Set with /tellarix team " + team.getName()
                        + " settings " + key + " <value>";
            };
            String desc = e.description() == null ? "" : e.description();
            // The option list is added to the description only for ENUM settings that report
            // values, and it becomes searchable through matches.
            if (kind == Kind.CHOICE && !e.values().isEmpty()) {
                desc = desc + " Options: " + String.join(", ", e.values()) + ".";
            }
            // Differs from the global value.
            boolean changed = !Objects.equals(e.value(),
                    SettingsCli.currentValue(global, key));
            // on is true only when the value reads "on", ignoring case. A left click reaches
            // SettingsCli.click as true, and the raw key is the only search keyword.
            out.add(new Row("set:" + key, cat, TellaRixSettingsMenu.displayName(key), desc,
                    TellaRixSettingsMenu.iconFor(key), kind,
                    "on".equalsIgnoreCase(e.value()), e.value(), changed, controls,
                    (m, r, s) -> SettingsCli.click(scope, key, !r, s), key));
        }
    }

    // ── Targeting links ───────────────────────────────────────────────────

    private static void targetingLinks(List<Row> out, MinecraftServer server,
            TeamManager.BotTeam team) {
        Category c = Category.TARGETING;
        String name = team.getName();
        // This row is never on. It counts as changed when the team's target mode is anything but
        // NONE.
        out.add(new Row("link:targets", c, "Team Targets",
                "Target mode, hunted players and enemy teams: who this team goes after on its own.",
                class_1802.field_8399, Kind.LINK, false,
                pretty(team.getMode().name()), team.getMode() != TeamManager.TargetMode.NONE,
                "\u00a78Click to open",
                (m, r, s) -> {
                    // openOther receives a factory that builds a TeamTargetsMenu for this team
                    // name under a literal title.
                    m.openOther(new class_747((id, inv, p) -> new TeamTargetsMenu(id, inv, m.server(), name),
                            VexText.literal("Team targets: " + name)));
                    return null;
                }, "hunt enemy teams mode targets players"));

        // Alliances: a picker page with a toggle row per other team.
        List<String> allies = new ArrayList<>(team.getAllies());
        allies.sort(String.CASE_INSENSITIVE_ORDER);
        out.add(new Row("link:allies", c, "Allied Teams",
                "Teams this team never fights. An alliance works both ways.",
                class_1802.field_8687, Kind.LINK, !allies.isEmpty(),
                allies.isEmpty() ? "none" : String.join(", ", allies), !allies.isEmpty(),
                "\u00a78Click to choose allies",
                (m, r, s) -> {
                    m.showPicker("Allied teams", () -> allyOptions(name));
                    return null;
                }, "alliance friends allies peace"));
    }

    private static List<Row> allyOptions(String teamName) {
        List<Row> out = new ArrayList<>();
        // The team is looked up by name when the picker asks for rows. If it no longer exists, an
        // empty list comes back and no placeholder row is added.
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) return out;
        List<String> others = new ArrayList<>(TeamManager.teamNames());
        others.sort(String.CASE_INSENSITIVE_ORDER);
        for (String other : others) {
            if (other.equalsIgnoreCase(teamName)) continue;
            // Ally names are compared ignoring case, matching the self-skip above, so a stored
            // ally spelled differently still shows as allied.
            boolean was = false;
            for (String a : team.getAllies()) {
                if (a.equalsIgnoreCase(other)) { was = true; break; }
            }
            final boolean allied = was;
            out.add(pick("pick:ally:" + other, other,
                    allied ? "\u00a7aAllied \u00a78\u00b7 click to end it"
                            : "\u00a77Not allied \u00a78\u00b7 click to ally",
                    class_1802.field_8687, allied, (m, r, s) -> {
                        // The action uses the alliance state read when the list was built, and
                        // unlike the boss picker it does not call m.back.
                        if (allied) TeamManager.removeAlliance(teamName, other);
                        else TeamManager.addAlliance(teamName, other);
                        return allied ? "\u00a77No longer allied with \u00a7e" + other + "\u00a77."
                                : "\u00a7aAllied with \u00a7e" + other + "\u00a7a.";
                    }));
        }
        // This is reached only when the team exists but no other team does.
        if (out.isEmpty()) {
            out.add(new Row("pick:ally:none", Category.TARGETING, "No other teams",
                    "Create another team first.", class_1802.field_8077, Kind.ACTION, false, null, false,
                    "", (m, r, s) -> null, ""));
        }
        return out;
    }

    // ── Difficulty ────────────────────────────────────────────────────────

    private static void difficulty(List<Row> out, TeamManager.BotTeam team) {
        Category c = Category.DIFFICULTY;
        GameplaySettingsScope scope = GameplaySettingsScope.forTeam(team.getName());
        // The preset is read from the team scope. It counts as changed when it differs from the
        // global BotSettings.difficulty.
        BotSettings.Difficulty cur = scope.difficulty();
        out.add(choice("diff:preset", c, "Difficulty Preset",
                "Sets every knob below at once to a preset. Tuning a knob afterwards keeps the rest.",
                class_1802.field_8287, pretty(cur.name()), cur != BotSettings.difficulty,
                "\u00a78Left: harder \u00b7 Right: easier",
                (m, r, s) -> {
                    // A left click passes false to cycle, so it moves to the next constant by
                    // ordinal. A right click moves to the previous one, wrapping at both ends.
                    BotSettings.Difficulty next = cycle(cur, r);
                    scope.setDifficulty(next);
                    return "\u00a77Every difficulty knob set to \u00a7e" + pretty(next.name()) + "\u00a77.";
                }, "preset easy medium hard expert perfect"));
        DifficultyParams p = team.difficultyParams;
        DifficultyParams g = BotSettings.difficultyParams;
        for (DifficultyKnobs.Knob k : DifficultyKnobs.ALL) {
            // Compared against the global knobs, so only this team's own changes show.
            boolean changed = Math.abs(k.get().applyAsDouble(p) - k.get().applyAsDouble(g)) > 1.0E-6;
            out.add(number("knob:" + k.id(), c, k.label(),
                    k.description(), class_1802.field_8619, k.shown(p), changed,
                    "\u00a78Left: up \u00b7 Right: down \u00b7 Shift: bigger step",
                    (m, r, s) -> {
                        // This reads team.difficultyParams again at click time instead of the p
                        // captured above, so a replaced params object still gets the step. Left
                        // steps up and shift takes the bigger step.
                        DifficultyKnobs.step(team.difficultyParams, k, !r, s);
                        return null;
                    }, "difficulty knob " + k.id()));
        }
    }

    // ── Team ──────────────────────────────────────────────────────────────

    private static void teamRows(List<Row> out, MinecraftServer server, TeamManager.BotTeam team) {
        Category c = Category.TEAM;
        String name = team.getName();
        // These counts feed only the Members row text, and are fixed at build time.
        int bots = team.getBotNames().size();
        int humans = team.getPlayerNames().size();
        out.add(new Row("team:members", c, "Members",
                "Add or remove the bots and players on this team.",
                class_1802.field_8575, Kind.LINK, false,
                bots + " bot(s), " + humans + " player(s)", false, "\u00a78Click to open",
                (m, r, s) -> {
                    m.openOther(new class_747((id, inv, p) ->
                            new TeamBuilderMenu(id, inv, m.server(), name, true),
                            VexText.literal("Team members: " + name)));
                    return null;
                }, "roster add remove bots players"));
        out.add(new Row("team:builder", c, "Team Builder",
                "The full team builder: members, presets and kits in one screen.",
                class_1802.field_8465, Kind.LINK, false, null, false, "\u00a78Click to open",
                (m, r, s) -> {
                    m.openOther(new class_747((id, inv, p) ->
                            new TeamBuilderMenu(id, inv, m.server(), name, false),
                            VexText.literal("Build Team: " + name)));
                    return null;
                }, "build kits presets"));
        // The playstyle the bots share, or "mixed" when they differ.
        BotSettings.PlayStyle shared = null;
        boolean mixed = false;
        // shared takes the first bot's style, and any later bot with a different style sets mixed.
        // For example, SAFE and AGGRESSIVE give mixed with shared SAFE. No bots leaves shared
        // null.
        for (String b : team.getBotNames()) {
            BotSettings.PlayStyle s = BotSettings.playStyleFor(b);
            if (shared == null) shared = s;
            else if (shared != s) mixed = true;
        }
        // The row counts as changed only when every bot shares one style and it is not DEFAULT. A
        // mixed team never shows as changed.
        BotSettings.PlayStyle from = shared == null ? BotSettings.PlayStyle.DEFAULT : shared;
        out.add(choice("team:playstyle", c, "Playstyle",
                "How every bot on the team plays its fights: default, safe, aggressive, "
                        + "adaptive, defensive or balanced. Sets each member's own playstyle.",
                class_1802.field_8288,
                bots == 0 ? "no bots" : mixed ? "mixed" : pretty(from.name()),
                !mixed && from != BotSettings.PlayStyle.DEFAULT,
                "\u00a78Left: next \u00b7 Right: previous",
                (m, r, s) -> {
                    // Membership is checked again at click time, because bots may have left since
                    // the row was built.
                    if (team.getBotNames().isEmpty()) {
                        return "\u00a77This team has no bots yet.";
                    }
                    // A mixed team steps from the first bot's style. In the example above, a left
                    // click sets every bot to the style after SAFE.
                    BotSettings.PlayStyle next = cycle(from, r);
                    for (String b : team.getBotNames()) BotSettings.setPlayStyle(b, next);
                    return "\u00a77Every bot on \u00a7e" + name + "\u00a77 now plays \u00a7e"
                            + pretty(next.name()) + "\u00a77.";
                }, "safe aggressive adaptive defensive balanced style"));
        // This row only opens a confirmation screen, and nothing is deleted until that screen
        // acts.
        out.add(new Row("team:delete", c, "Delete Team",
                "Deletes this team and its settings. Its bots stay in the world.",
                class_1802.field_8187, Kind.LINK, false, null, false, "\u00a78Click, then confirm",
                (m, r, s) -> {
                    m.openOther(new class_747((id, inv, p2) ->
                            new TeamDeleteConfirmMenu(id, inv, name),
                            VexText.literal("Delete Team: " + name)));
                    return null;
                }, "remove disband"));
    }

    // ── Row factories ─────────────────────────────────────────────────────

    private static Row toggle(String id, Category c, String name, String desc, class_1792 icon,
                              boolean on, boolean changed, Consumer<Boolean> set, String keywords) {
        // The value text always mirrors on as "on" or "off". The action passes the negated
        // snapshot to the setter.
        return new Row(id, c, name, desc, icon, Kind.TOGGLE, on, on ? "on" : "off", changed,
                "\u00a78Click to switch on/off", (m, r, s) -> { set.accept(!on); return null; }, keywords);
    }

    private static Row choice(String id, Category c, String name, String desc, class_1792 icon,
                              String value, boolean changed, String controls, Action a, String keywords) {
        // Choice rows are never on. Their state lives entirely in value.
        return new Row(id, c, name, desc, icon, Kind.CHOICE, false, value, changed, controls, a, keywords);
    }

    private static Row number(String id, Category c, String name, String desc, class_1792 icon,
                              String value, boolean changed, String controls, Action a, String keywords) {
        // Number rows use the same layout as choice rows, differing only in Kind.NUMBER.
        return new Row(id, c, name, desc, icon, Kind.NUMBER, false, value, changed, controls, a, keywords);
    }

    private static Row pick(String id, String name, String desc, class_1792 icon, boolean current, Action a) {
        // Picker entries always fall under OTHER, with empty keywords and no value. The current
        // one gets a green check prefix, the on flag and a "Selected" hint.
        return new Row(id, Category.OTHER,
                (current ? "\u00a7a\u2714 " : "") + name, desc, icon, Kind.ACTION, current, null, false,
                current ? "\u00a7aSelected" : "\u00a78Click to choose", a, "");
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    static <E extends Enum<E>> E cycle(E value, boolean back) {
        // The index wraps both ways. For five constants, ordinal 4 going forward gives (4+1)%5 =
        // 0, and ordinal 0 going back gives (0+4)%5 = 4.
        E[] all = value.getDeclaringClass().getEnumConstants();
        return all[(value.ordinal() + (back ? all.length - 1 : 1)) % all.length];
    }

    private static double clamp(double v, boolean down, double step, double min, double max) {
        // Rounding to hundredths happens before the clamp, so the bounds are exact. For example, v
        // 0.5 down by 0.5 gives 0.0, which is clamped to a min of 0.5.
        double next = Math.round((down ? v - step : v + step) * 100.0) / 100.0;
        return Math.max(min, Math.min(max, next));
    }

    private static int clampInt(int v, boolean down, int step, int min, int max) {
        // The step is applied without rounding, then clamped. For example, 3 up by 5 with a max of
        // 50 gives 8.
        return Math.max(min, Math.min(max, down ? v - step : v + step));
    }

    static String pretty(String enumName) {
        StringBuilder sb = new StringBuilder();
        // The name is lower-cased, split on underscores, and each word is capitalised. For
        // example, "SHIELD_WALL" becomes "Shield Wall". Empty pieces from doubled or edge
        // underscores are skipped, so no stray spaces appear.
        for (String w : enumName.toLowerCase(Locale.ROOT).split("_")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }

    private static String fmt1(double v) {
        // Locale.ROOT keeps the decimal point a dot whatever the server locale, so 1.25 shows as
        // "1.3" under HALF_UP rounding.
        return String.format(Locale.ROOT, "%.1f", v);
    }

    private static String fmtStep(double v) {
        // Whole numbers drop their fraction, so 5.0 shows as "5", while 0.25 stays "0.25".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
