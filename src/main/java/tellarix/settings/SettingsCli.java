/*
 * Maps setting keys to public fields by reflection, and reads, formats, steps and parses their
 * values. The static block fills DEFS with one Def per key. field picks the class from where and
 * scope, holder picks the instance (null for statics), and get and put reflect through both. click
 * and set check the key and scope, work out the new value and write it with put, which also copies
 * it to any mirror flag. execute is the command front end and adds listing, showing and saving.
 */
package tellarix.settings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2168;

import tellarix.BotSettings;
import tellarix.DifficultyParams;
import tellarix.i18n.VexText;
import tellarix.team.TeamManager;
import tellarix.util.NameTagColour;

/**
 * Every gameplay setting by key, for {@code /tellarix settings [<key> [<value>]]},
 * {@code /tellarix team <team> settings [<key> [<value>]]}, the settings menus and the panel.
 *
 * <p>A key names a field: of the scope (BotSettings, or the team's copy of the same name), of the
 * scope's {@link TechniqueConfig}, of its difficulty params, or a server-wide BotSettings field
 * that only the global scope shows. Kinds: BOOL toggles, ENUM and COLOUR cycle and wrap, PERCENT
 * and NUMBER step and stop at their range. Nothing here saves; callers persist the scope.
 */
public final class SettingsCli {
    private SettingsCli() {}

    /** One setting as shown: value "on"/"off" for BOOL, lower-case constant for ENUM. */
    public record Entry(String key, String kind, String description, List<String> values, String value) {}

    /**
     * SCOPE is a BotSettings static in the global scope or the team field of the same name. TECH
     * is the scope's TechniqueConfig, DIFF its difficulty params, and SERVER always a BotSettings
     * static.
     */
    private enum Where { SCOPE, TECH, DIFF, SERVER }

    /**
     * min, max, step and bigStep matter only for NUMBER and PERCENT, where a step of 0 marks a key
     * without a range. category is set only for technique keys.
     */
    private record Def(String key, String kind, Where where, String field, double min, double max,
                       double step, double bigStep, String mirror, String category, String description) {}

    /**
     * Insertion order is the order that entries lists and execute prints.
     */
    private static final Map<String, Def> DEFS = new LinkedHashMap<>();

    private static void def(String key, String kind, Where w, String field, double min, double max,
                            double step, double big, String mirror, String category, String desc) {
        DEFS.put(key, new Def(key, kind, w, field, min, max, step, big, mirror, category, desc));
    }

    private static void bool(String key, String field, String desc) {
        def(key, "BOOL", Where.SCOPE, field, 0, 0, 0, 0, null, null, desc);
    }

    private static void choice(String key, String field, String desc) {
        def(key, "ENUM", Where.SCOPE, field, 0, 0, 0, 0, null, null, desc);
    }

    private static void pct(String key, String field, String desc) {
        // Percent fields run from 0 to 100 in steps of 5, or 25 with Shift.
        def(key, "PERCENT", Where.SCOPE, field, 0, 100, 5, 25, null, null, desc);
    }

    private static void num(String key, String field, double min, double max, double step, double big, String desc) {
        def(key, "NUMBER", Where.SCOPE, field, min, max, step, big, null, null, desc);
    }

    /** A technique switch; {@code mirror} is the scope's legacy flag of the same meaning, kept in step. */
    private static void tech(String key, String kind, String field, String mirror, String category, String desc) {
        def(key, kind, Where.TECH, field, 0, 0, 0, 0, mirror, category, desc);
    }

    private static void server(String key, String kind, String field, String desc) {
        def(key, kind, Where.SERVER, field, 0, 0, 0, 0, null, null, desc);
    }

    static {
        // Every field name below must be a public field of the class that field() picks, or the
        // first use of that key throws IllegalStateException. Keys are matched after trimming and
        // lowercasing only, so a key such as spread-out must be typed with its hyphen.
        choice("bridgemode", "bridgeMode", "How bots bridge over gaps: ninja crouches at the edge, god and moonwalk are fast bridges.");
        num("attackrange", "attackRange", 1, 6, 0.1, 0.5, "How close a bot gets before it swings, in blocks.");
        bool("equiparmor", "equipArmor", "Bots wear the best armour they carry.");
        bool("usepotions", "usePotions", "Bots drink and throw their potions.");
        bool("retreat", "retreat", "Bots back off to heal when low. Safe and defensive playstyles always do, aggressive never.");
        num("retreattohealthreshold", "retreatHealthHearts", 1, 10, 0.5, 2, "Health in hearts at which a retreating bot backs off. The playstyle shifts it.");
        choice("healing", "healingMode", "How bots heal: basic just eats and drinks, advanced opens a gap first.");
        bool("usecobwebs", "useCobwebs", "Bots place cobwebs on their enemies.");
        bool("hitweb", "hitWeb", "Bots web a target they just hit.");
        bool("webdrain", "useWebDrain", "Bots drain the water a webbed target escapes with.");
        pct("webdrainchance", "webDrainChance", "Chance to use web drain when it applies.");
        choice("bunnyhop", "bunnyHopMode", "Sprint-jumping while chasing: off, on, or smart (only where it pays).");
        bool("autotarget", "autoTarget", "Bots start fights on their own with whoever is near.");
        bool("targetplayers", "targetPlayers", "Auto-targeting picks players.");
        bool("targetbots", "targetBots", "Auto-targeting picks other bots.");
        bool("targetmobs", "targetMobs", "Auto-targeting picks hostile mobs.");
        bool("ignorecreative", "ignoreCreative", "Players in creative or spectator mode are never targeted.");
        bool("revengemode", "revengeMode", "Bots strike back at whoever hits them.");
        bool("carting", "useCarting", "Bots use TNT minecarts.");
        choice("cartmode", "cartMode", "When carts are used: smart picks its moments, always whenever one is ready.");
        choice("cartdoctrine", "cartDoctrine", "Cart tactics: guide keeps carts for finishing and punishing, relentless carts whenever it can.");
        bool("enderpearl", "useEnderPearl", "Bots throw ender pearls to close gaps and escape.");
        bool("pearlchasing", "pearlChasing", "Bots follow targets that pearl away.");
        bool("botleaveondeath", "botLeaveOnDeath", "A bot that dies leaves the server instead of respawning.");
        bool("buildup", "useScaffolding", "Bots pillar up to reach targets above them.");
        num("buildupminheight", "buildUpMinHeight", 1, 64, 1, 4, "How far above a bot a target must be before it builds up, in blocks.");
        bool("chorusescape", "chorusEscape", "Bots eat chorus fruit to get out of trouble.");
        bool("fireescape", "fireEscape", "Bots put themselves out when burning.");
        bool("webescape", "webEscape", "Bots get out of cobwebs.");
        bool("waterbucketclutch", "waterBucketClutch", "Bots place water to break a fall.");
        bool("shulkersteal", "shulkerSteal", "Bots loot shulker boxes they find.");
        bool("spread-out", "spreadOut", "Bots of a team keep apart instead of stacking on one spot.");
        bool("shulker-regear", "shulkerRegear", "Bots regear from shulker boxes they carry.");
        bool("enderchestregear", "enderChestRegear", "Bots regear from an ender chest.");
        bool("pickuploot", "pickupLoot", "Bots pick up useful drops.");
        num("lootpackradius", "lootPackRadius", 0, 500, 5, 25, "How far bots go for loot, in blocks.");
        num("botping", "botPing", 0, 1000, 10, 50, "Simulated latency of bots, in milliseconds.");
        bool("doblockexplosion", "doBlockExplosion", "Explosions caused by bots break blocks.");
        bool("speednojump", "speedNoJump", "With Speed, bots sprint without jumping.");
        bool("macetotem", "maceTotem", "Bots hold a totem against mace slams.");
        bool("chasespread", "chaseSpread", "Bots chasing one target come at it from different sides.");
        bool("placeblocksmoving", "placeBlocksMoving", "Bots place blocks without stopping.");
        choice("offhand", "offhandPreference", "What bots hold in the off hand: auto decides, or always a totem or a shield.");
        num("offhandtotemhearts", "offhandTotemHearts", 0, 10, 0.5, 2, "Below this health in hearts bots put a totem in the off hand.");
        bool("strafeincombo", "strafeInCombo", "Bots strafe while comboing a target.");
        bool("usebows", "useBows", "Bots use bows and crossbows.");
        bool("orbitalstrike", "useOrbitalStrike", "Bots call down orbital strikes.");
        bool("wander", "wanderWhenIdle", "Idle bots wander around.");
        bool("riptideanywhere", "riptideAnywhere", "Riptide tridents work without rain or water.");
        bool("elytramace", "useElytraMace", "Bots dive on targets with an elytra and a mace.");
        bool("elytraspear", "useElytraSpear", "Bots dive on targets with an elytra and a spear.");
        pct("jumpresetchance", "jumpResetChance", "Chance to jump-reset knockback.");
        pct("counterstunchance", "counterStunChance", "Chance to counter a stun.");
        bool("shieldmacedive", "shieldOnMaceDive", "Bots raise a shield against a diving mace.");
        bool("fastshield", "fastShieldCooldown", "Shorter shield cooldown after being axed.");
        // The name tag colour is the only COLOUR setting, so it goes straight through def.
        def("nametagcolour", "COLOUR", Where.SCOPE, "nameTagColour", 0, 0, 0, 0, null, null, "Colour of the bots' name tags.");
        // The fourth argument is the mirror: turning speardash on also sets the scope's
        // useSpearDash.
        tech("speardash", "BOOL", "spearDash", "useSpearDash", "movement", "Dash in with a spear to close a gap, then hit with the mace.");
        tech("stunslam", "BOOL", "stunSlam", "useStunSlam", "finishers", "Axe the shield away, then slam with the mace.");
        tech("pearlcatch", "BOOL", "pearlCatch", "usePearlCatch", "pearl", "Throw a pearl and catch it in the air for a mace dive.");
        tech("pearlcatchtype", "ENUM", "pearlCatchVariant", null, "pearl", "How the pearl catch throws its pearl.");
        tech("elytraglide", "BOOL", "pearlCatchGlide", "elytraGlide", "pearl", "Glide on an elytra after a pearl catch.");
        tech("pearlgrapple", "BOOL", "pearlGrapple", null, "pearl", "Pearl toward the target when stuck.");
        tech("backstab", "BOOL", "groundBackstab", null, "anti-shield", "Circle a blocking target and hit its back (only with stun slam off).");
        tech("shielddrain", "BOOL", "shieldDrain", null, "anti-shield", "Axe a target that keeps blocking.");
        tech("hotbarshield", "BOOL", "hotbarShieldTracking", null, "anti-shield", "Keep a shield in the hotbar against axe users.");
        // This lives in the scope's difficulty params, so choosing a difficulty preset overwrites
        // it.
        def("stunslamchance", "PERCENT", Where.DIFF, "stunSlamChance", 0, 100, 5, 25, null, null, "Chance to try a stun slam.");
        // Server-wide keys read and write BotSettings statics and are refused in a team scope.
        server("gamelogs", "ENUM", "gameLogs", "Detailed logs each fighting bot's state to the server log.");
        server("botspawnmobs", "BOOL", "botSpawnMobs", "Bots count as players for mob spawning.");
        server("kitpotiondosplash", "BOOL", "kitPotionDoSplash", "Kit potions give their kit when splashed instead of when drunk.");
        server("gotomining", "BOOL", "gotoMining", "Marching bots may dig through blocks.");
        server("silent", "BOOL", "silentCommands", "Hide the success messages of commands and kits.");
        server("stats", "BOOL", "stats", "Collect usage statistics.");
        server("botadvancements", "BOOL", "botAdvancements", "Bots earn advancements.");
        server("tags", "BOOL", "tags", "Show a BOT tag in front of bot names.");
    }

    // ── Registry ──────────────────────────────────────────────────────────

    /** The settings of the scope in registry order; server-wide keys only in the global scope. */
    public static List<Entry> entries(GameplaySettingsScope scope) {
        List<Entry> out = new ArrayList<>();
        // A team that no longer exists gets an empty list rather than an error.
        if (missingTeam(scope) != null) return out;
        for (Def d : DEFS.values()) {
            if (d.where() == Where.SERVER && !scope.isGlobal()) continue;
            out.add(new Entry(d.key(), d.kind(), d.description(), valuesOf(d), format(d, get(scope, d))));
        }
        return out;
    }

    /** The value as {@link Entry#value()} shows it, or null for an unknown key or missing team. */
    public static String currentValue(GameplaySettingsScope scope, String key) {
        Def d = DEFS.get(norm(key));
        // This is also null for a server-wide key asked for in a team scope.
        if (d == null || error(scope, d) != null) return null;
        return format(d, get(scope, d));
    }

    /** The options offered for a key (ENUM, COLOUR and BOOL), empty otherwise. */
    public static List<String> valuesFor(String key) {
        Def d = DEFS.get(norm(key));
        return d == null ? List.of() : valuesOf(d);
    }

    /** {step, Shift step} of a NUMBER or PERCENT key. */
    public static double[] numberSteps(String key) {
        Def d = DEFS.get(norm(key));
        // Unknown keys and keys without a range get the default steps of 1 and 5.
        return d == null || d.step() == 0 ? new double[] {1, 5} : new double[] {d.step(), d.bigStep()};
    }

    /** "movement", "pearl", "anti-shield" or "finishers" for technique keys, else null. */
    public static String techniqueCategory(String key) {
        Def d = DEFS.get(norm(key));
        // Only technique keys set a category, so every other key gives null.
        return d == null ? null : d.category();
    }

    // ── Changing values ───────────────────────────────────────────────────

    /**
     * One menu click: BOOL flips, ENUM and COLOUR move to the next (forward) or previous value and
     * wrap, PERCENT and NUMBER move by a step (bigStep: the Shift step) and stop at their range.
     * Returns null on success, else the reason nothing changed.
     */
    public static String click(GameplaySettingsScope scope, String key, boolean forward, boolean bigStep) {
        Def d = DEFS.get(norm(key));
        if (d == null) return unknown(key);
        String err = error(scope, d);
        if (err != null) return err;
        Object cur = get(scope, d);
        Object next;
        switch (d.kind()) {
            case "BOOL" -> next = !(Boolean) cur;
            case "ENUM" -> {
                Object[] all = ((Enum<?>) cur).getDeclaringClass().getEnumConstants();
                // Going back adds the length minus one instead of subtracting one, which keeps the
                // index non-negative. With three constants at ordinal 0, going back gives (0 + 2)
                // % 3 = 2, the last constant.
                next = all[(((Enum<?>) cur).ordinal() + (forward ? 1 : all.length - 1)) % all.length];
            }
            case "COLOUR" -> {
                List<String> all = valuesOf(d);
                // A current value that is not among the suggestions gives index -1, clamped to 0,
                // so the step counts from the first suggestion.
                int i = Math.max(0, all.indexOf(cur));
                next = all.get((i + (forward ? 1 : all.size() - 1)) % all.size());
            }
            default -> {
                double st = bigStep ? d.bigStep() : d.step();
                // Rounding to hundredths comes before the clamp. 3.0 plus three 0.1 steps gives
                // 3.3 rather than 3.3000000000000003, and botping at 990 plus the Shift step of 50
                // stops at 1000. Int fields are rounded again in put.
                double v = ((Number) cur).doubleValue() + (forward ? st : -st);
                // Hundredths keep repeated 0.1 steps on a clean grid.
                next = Math.max(d.min(), Math.min(d.max(), Math.round(v * 100.0) / 100.0));
            }
        }
        // put also updates the mirror flag when there is one.
        put(scope, d, next);
        return null;
    }

    /** Sets a key from typed text. Returns null on success, else why the value was refused. */
    public static String set(GameplaySettingsScope scope, String key, String raw) {
        Def d = DEFS.get(norm(key));
        if (d == null) return unknown(key);
        String err = error(scope, d);
        if (err != null) return err;
        // Words and enum names are compared in lowercase. A null value becomes empty text, which
        // every kind except COLOUR refuses; COLOUR parses raw as it was given.
        String v = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        Object value;
        switch (d.kind()) {
            case "BOOL" -> {
                if (List.of("on", "true", "yes", "enable", "enabled").contains(v)) value = true;
                else if (List.of("off", "false", "no", "disable", "disabled").contains(v)) value = false;
                else return "\u00a7e" + d.key() + "\u00a7r takes on or off, not '\u00a7e" + raw + "\u00a7r'.";
            }
            case "ENUM" -> {
                // Hyphens and spaces become underscores, so a typed "a-b" or "a b" matches a
                // constant named A_B.
                value = enumValue(scope, d, v.replace('-', '_').replace(' ', '_'));
                if (value == null) {
                    return "Unknown value '\u00a7e" + raw + "\u00a7r' for \u00a7e" + d.key() + "\u00a7r. Options: "
                            + String.join(", ", valuesOf(d)) + ".";
                }
            }
            case "COLOUR" -> {
                try {
                    // Colour text goes to the parser untrimmed and in its own case, and the
                    // parser's exception message is the refusal shown.
                    value = NameTagColour.parse(raw);
                } catch (IllegalArgumentException e) {
                    return e.getMessage();
                }
            }
            default -> {
                double n;
                try {
                    // A trailing % is dropped, so "50%" and "50" mean the same.
                    n = Double.parseDouble(v.endsWith("%") ? v.substring(0, v.length() - 1) : v);
                } catch (NumberFormatException e) {
                    return "'\u00a7e" + raw + "\u00a7r' is not a number.";
                }
                // The test is written negated so that NaN, for which both comparisons are false,
                // is refused too; the range is inclusive.
                if (!(n >= d.min() && n <= d.max())) {
                    return "\u00a7e" + d.key() + "\u00a7r must be between " + fmt(d.min()) + " and " + fmt(d.max()) + ".";
                }
                // The number is kept as typed, without rounding. An int field rounds it in put, so
                // 2.5 becomes 3.
                value = n;
            }
        }
        put(scope, d, value);
        return null;
    }

    // ── Command executors ─────────────────────────────────────────────────

    /**
     * {@code settings} (key null): lists every setting; {@code settings <key>}: shows its value,
     * meaning and options; {@code settings <key> <value>}: sets and saves it. Returns 1 on
     * success and 0 when the key, team or value was refused.
     */
    public static int execute(class_2168 source, GameplaySettingsScope scope, String key, String value) {
        String err = missingTeam(scope);
        // A team that no longer exists is refused before any mode runs.
        if (err != null) return fail(source, err);
        if (key == null || key.isBlank()) {
            StringBuilder sb = new StringBuilder("[TellaRix] Settings (" + scope.label() + "):");
            for (Entry e : entries(scope)) sb.append("\n  ").append(e.key()).append(" \u00a7e").append(e.value()).append("\u00a7r");
            String out = sb.toString();
            // The text sits in a final local because the feedback supplier is a lambda.
            source.method_9226(() -> VexText.literal(out), false);
            return 1;
        }
        Def d = DEFS.get(norm(key));
        if (d == null) return fail(source, unknown(key));
        if (value == null || value.isBlank()) {
            // In show mode a server-wide key is still refused in a team scope.
            err = error(scope, d);
            if (err != null) return fail(source, err);
            List<String> opts = valuesOf(d);
            // Choice kinds show their options and numeric kinds their range; a key with no options
            // and a zero step shows neither.
            String out = "[TellaRix] \u00a7e" + d.key() + "\u00a7r (" + scope.label() + "): \u00a7e"
                    + format(d, get(scope, d)) + "\u00a7r\n  " + d.description()
                    + (opts.isEmpty() ? d.step() == 0 ? "" : "\n  Range: " + fmt(d.min()) + " to " + fmt(d.max())
                            : "\n  Options: " + String.join(", ", opts));
            source.method_9226(() -> VexText.literal(out), false);
            return 1;
        }
        // set checks the scope again. On success the scope is saved, and the value is read back
        // and formatted, so the reply shows what was stored, such as an int field's rounded value.
        err = set(scope, d.key(), value);
        if (err != null) return fail(source, err);
        scope.persist(source.method_9211());
        String out = "[TellaRix] " + scope.label() + " \u00a7e" + d.key() + "\u00a7r: \u00a7e" + format(d, get(scope, d)) + "\u00a7r.";
        source.method_9226(() -> VexText.literal(out), false);
        return 1;
    }

    private static int fail(class_2168 source, String message) {
        source.method_9213(VexText.literal("[TellaRix] " + message));
        // Returning 0 marks the command as refused, matching the contract of execute.
        return 0;
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private static String norm(String key) {
        // null becomes empty text, which matches no key.
        return key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
    }

    private static String unknown(String key) {
        return "Unknown setting '\u00a7e" + key + "\u00a7r'.";
    }

    private static String missingTeam(GameplaySettingsScope scope) {
        // The global scope can never be missing its team.
        return scope.isGlobal() || scope.team() != null ? null : "No team named '" + scope.teamName() + "'.";
    }

    /** Why this key cannot be read or written in this scope, or null. */
    private static String error(GameplaySettingsScope scope, Def d) {
        String err = missingTeam(scope);
        if (err == null && d.where() == Where.SERVER && !scope.isGlobal()) {
            err = "\u00a7e" + d.key() + "\u00a7r is server-wide; use \u00a7e/tellarix settings " + d.key() + "\u00a7r.";
        }
        return err;
    }

    private static List<String> valuesOf(Def d) {
        return switch (d.kind()) {
            case "BOOL" -> List.of("on", "off");
            case "COLOUR" -> Arrays.asList(NameTagColour.suggestions());
            case "ENUM" -> {
                List<String> out = new ArrayList<>();
                // The enum type comes from the field in the global scope, whichever scope asked
                // for the options.
                for (Object c : field(GameplaySettingsScope.global(), d).getType().getEnumConstants()) {
                    out.add(((Enum<?>) c).name().toLowerCase(Locale.ROOT));
                }
                yield out;
            }
            default -> List.of();
        };
    }

    private static Object enumValue(GameplaySettingsScope scope, Def d, String lower) {
        // Here the type comes from the asking scope's own field.
        for (Object c : field(scope, d).getType().getEnumConstants()) {
            if (((Enum<?>) c).name().equalsIgnoreCase(lower)) return c;
        }
        return null;
    }

    private static String format(Def d, Object v) {
        return switch (d.kind()) {
            case "BOOL" -> (Boolean) v ? "on" : "off";
            case "ENUM" -> ((Enum<?>) v).name().toLowerCase(Locale.ROOT);
            case "PERCENT" -> fmt(((Number) v).doubleValue()) + "%";
            case "NUMBER" -> fmt(((Number) v).doubleValue());
            // COLOUR values, and any other kind, fall through to String.valueOf.
            default -> String.valueOf(v);
        };
    }

    private static String fmt(double v) {
        // Whole numbers print without a decimal part, so 5.0 shows as "5" and 2.5 as "2.5".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** The object holding the field: null for a static BotSettings field. */
    private static Object holder(GameplaySettingsScope scope, Def d) {
        return switch (d.where()) {
            // In the global scope team() is null, which reflection treats as access to a static
            // field of BotSettings. In a team scope it is the team object.
            case SCOPE -> scope.team();
            case TECH -> scope.techniques();
            case DIFF -> scope.difficultyParams();
            case SERVER -> null;
        };
    }

    private static Field field(GameplaySettingsScope scope, Def d) {
        Class<?> c = switch (d.where()) {
            // Global SCOPE keys are BotSettings statics, and team keys are BotTeam fields with the
            // same name.
            case SCOPE -> scope.isGlobal() ? BotSettings.class : TeamManager.BotTeam.class;
            case TECH -> TechniqueConfig.class;
            case DIFF -> DifficultyParams.class;
            case SERVER -> BotSettings.class;
        };
        try {
            // getField finds only public fields.
            return c.getField(d.field());
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("Setting " + d.key() + " names no field " + d.field(), e);
        }
    }

    private static Object get(GameplaySettingsScope scope, Def d) {
        try {
            return field(scope, d).get(holder(scope, d));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(GameplaySettingsScope scope, Def d, Object value) {
        try {
            Field f = field(scope, d);
            Object h = holder(scope, d);
            // Int fields take the rounded number and double fields the number itself. Anything
            // else, such as a boolean or an enum field, takes the object as it is.
            if (f.getType() == int.class) f.setInt(h, (int) Math.round(((Number) value).doubleValue()));
            else if (f.getType() == double.class) f.setDouble(h, ((Number) value).doubleValue());
            else f.set(h, value);
            if (d.mirror() != null) {
                // A throwaway SCOPE Def lets field and holder find the mirror flag in the same
                // scope. The same value is written to it, so mirrors only fit boolean techniques.
                Def m = new Def(d.mirror(), "BOOL", Where.SCOPE, d.mirror(), 0, 0, 0, 0, null, null, null);
                field(scope, m).set(holder(scope, m), value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
