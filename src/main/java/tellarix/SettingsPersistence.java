/*
 * Turns all settings into one JSON tree and back. toJson reads BotSettings' static fields and each
 * team's instance fields by reflection, plus the per-bot maps and team rosters; save writes that
 * tree with Gson to a temporary file and moves it over the real one. load parses the file and
 * hands it to fromJson. fromJson applies the globals, replaces the per-bot maps and creates or
 * updates teams while TeamManager.loadingFromDisk is set, then prunes target lists and invalidates
 * EffectiveSettings. Failures are logged and skipped per bot, per team and per field, so one bad
 * entry never stops the rest.
 */
package tellarix;

import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.server.MinecraftServer;

import tellarix.team.TeamManager;

/**
 * Saves and loads every setting in {@code tellarix_settings.json} in the server folder: the
 * globals, the per-bot playstyles and personal difficulties, and every team with its roster,
 * targets, alliances, battle orders and settings.
 *
 * <p>Settings objects are written field by field: every public field of BotSettings (static) and
 * of a team (instance) that is not transient, with nested objects (techniques, tactics, random
 * gear) as JSON objects and difficulty params through {@link DifficultyParams#writeTo}. Loading
 * overlays what the file holds, so a key it lacks keeps its current value.
 */
public final class SettingsPersistence {
    private SettingsPersistence() {}

    private static final String FILE = "tellarix_settings.json";
    /**
     * Gson only parses and pretty-prints here; the tree itself is built and read by hand below.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static void load(MinecraftServer server) {
        Path path = server.method_3831().resolve(FILE);
        // Without a file nothing is touched, so every setting keeps its compiled-in default.
        if (!Files.exists(path)) return;
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            // Gson returns null when the reader is already at end of input, as with an empty file;
            // then nothing is applied.
            if (json != null) fromJson(json, server);
        } catch (Exception e) {
            // A parse error happens before fromJson runs, so a malformed file leaves every setting
            // as it was.
            TellaRix.LOGGER.warn("[TellaRix] Couldn't read {}: {}", FILE, e.toString());
        }
    }

    /**
     * synchronized so that two saves never write the same .tmp file at once.
     */
    public static synchronized void save(MinecraftServer server) {
        if (server == null) return;
        try {
            Path path = server.method_3831().resolve(FILE);
            // Written aside and moved over, so a crash mid-write never leaves half a file.
            Path tmp = path.resolveSibling(FILE + ".tmp");
            Files.writeString(tmp, GSON.toJson(toJson()), StandardCharsets.UTF_8);
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Couldn't save {}: {}", FILE, e.toString());
        }
    }

    /** Everything that {@link #save} writes. */
    public static JsonObject toJson() {
        // The root holds three keys: "global", "bots" and "teams"; fromJson reads the same three.
        JsonObject root = new JsonObject();
        JsonObject global = new JsonObject();
        // A null object tells write to take static fields, which here are the globals of
        // BotSettings.
        write(null, BotSettings.class, global);
        root.add("global", global);

        JsonObject bots = new JsonObject();
        // The map keys are already lower-cased, so the file's bot keys are lower-case. bot() lets
        // a bot with both a style and a difficulty share one JSON object.
        BotSettings.PLAY_STYLES.forEach((n, s) -> bot(bots, n).addProperty("playStyle", s.name()));
        BotSettings.BOT_DIFFICULTY.forEach((n, p) -> {
            JsonObject o = new JsonObject();
            p.writeTo(o);
            bot(bots, n).add("difficulty", o);
        });
        root.add("bots", bots);

        JsonArray teams = new JsonArray();
        for (TeamManager.BotTeam t : TeamManager.allTeams()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", t.getName());
            o.add("bots", strings(t.getBotNames()));
            o.add("players", strings(t.getPlayerNames()));
            o.addProperty("mode", t.getMode().name());
            o.add("targets", strings(t.getTargetNames()));
            o.add("targetTeams", strings(t.getTargetTeamNames()));
            o.add("allies", strings(t.getAllies()));
            JsonObject s = new JsonObject();
            // A non-null object selects the team's public instance fields, so team-level statics
            // are left out.
            write(t, TeamManager.BotTeam.class, s);
            o.add("settings", s);
            teams.add(o);
        }
        root.add("teams", teams);
        return root;
    }

    /**
     * Applies what {@link #toJson} produced. The per-bot maps are replaced; teams are created or
     * updated (never deleted). {@code server} may be null, which skips the online-player checks.
     */
    public static void fromJson(JsonObject root, MinecraftServer server) {
        // A missing or malformed "global" section leaves every global as it is.
        if (root.get("global") instanceof JsonObject g) read(null, BotSettings.class, g);

        // Cleared even when the file has no "bots" section, so a bot not listed in the file loses
        // its style and personal difficulty.
        BotSettings.PLAY_STYLES.clear();
        BotSettings.BOT_DIFFICULTY.clear();
        if (root.get("bots") instanceof JsonObject bots) {
            for (Map.Entry<String, JsonElement> e : bots.entrySet()) {
                try {
                    JsonObject b = e.getValue().getAsJsonObject();
                    if (b.has("playStyle")) {
                        // valueOf throws on an unknown name, and the catch below then also skips
                        // this bot's difficulty, because playStyle is read first.
                        BotSettings.setPlayStyle(e.getKey(), BotSettings.PlayStyle.valueOf(b.get("playStyle").getAsString()));
                    }
                    if (b.get("difficulty") instanceof JsonObject d) {
                        // A fresh object each time, so no two bots share one DifficultyParams
                        // after loading.
                        DifficultyParams p = new DifficultyParams();
                        p.readFrom(d);
                        BotSettings.setBotDifficulty(e.getKey(), p);
                    }
                } catch (RuntimeException ex) {
                    TellaRix.LOGGER.warn("[TellaRix] Skipped bad settings of bot {}: {}", e.getKey(), ex.toString());
                }
            }
        }

        if (root.get("teams") instanceof JsonArray teams) {
            // The flag is reset in finally, so it cannot stay set even if something other than a
            // RuntimeException escapes the loop.
            TeamManager.loadingFromDisk = true;
            try {
                for (JsonElement el : teams) {
                    try {
                        loadTeam(el.getAsJsonObject());
                    } catch (RuntimeException ex) {
                        TellaRix.LOGGER.warn("[TellaRix] Skipped a bad team entry: {}", ex.toString());
                    }
                }
            } finally {
                TeamManager.loadingFromDisk = false;
            }
            // Target teams may name teams loaded after them, so strays are pruned only now.
            TeamManager.pruneInvalidTargetTeamEntries();
            if (server != null) TeamManager.pruneStaleSpecificPlayerTargets(server);
        }
        // Runs even when the file had no teams section, whenever a server is given.
        if (server != null) TeamManager.setRebalanceServer(server);
        // Runs once more at the end, after the teams too have changed; the per-bot setters above
        // already invalidated once each.
        EffectiveSettings.invalidate();
    }

    private static void loadTeam(JsonObject o) {
        // An entry without "name" throws here, and fromJson logs and skips it.
        String name = o.get("name").getAsString();
        // An existing team is updated, never replaced. A new team starts as a copy of the globals,
        // which were already loaded above, so a key missing from its settings takes the loaded
        // global value.
        TeamManager.BotTeam t = TeamManager.getOrCreate(name);
        if (o.get("settings") instanceof JsonObject s) read(t, TeamManager.BotTeam.class, s);
        TeamManager.setTeamBots(name, list(o, "bots"));
        TeamManager.setTeamPlayers(name, list(o, "players"));
        TeamManager.setTargets(name, list(o, "targets"));
        TeamManager.setTargetTeams(name, list(o, "targetTeams"));
        TeamManager.loadAllies(name, list(o, "allies"));
        // Last, because setTargets and setTargetTeams change the mode.
        if (o.has("mode")) TeamManager.setMode(name, TeamManager.TargetMode.valueOf(o.get("mode").getAsString()));
    }

    // ── Field-by-field settings objects ───────────────────────────────────

    /** Static fields when {@code obj} is null, else instance fields; never transient or static final ones. */
    private static boolean saved(Field f, Object obj) {
        // For example, with obj null a static non-final field such as difficulty is selected,
        // while movementFrozen is dropped for being transient. With a team object, only its
        // instance fields pass, because isStatic must then be false.
        int m = f.getModifiers();
        return Modifier.isStatic(m) == (obj == null) && !Modifier.isTransient(m)
                && !(Modifier.isStatic(m) && Modifier.isFinal(m));
    }

    private static void write(Object obj, Class<?> cls, JsonObject out) {
        // getFields returns public fields only, inherited ones included, which is why
        // package-private and private state is never written.
        for (Field f : cls.getFields()) {
            if (!saved(f, obj)) continue;
            Object v;
            try {
                v = f.get(obj);
            } catch (IllegalAccessException e) {
                continue;
            }
            String k = f.getName();
            // A null value writes no key, so on load that field keeps whatever it holds instead of
            // being set to null.
            if (v == null) continue;
            if (v instanceof Boolean b) out.addProperty(k, b);
            else if (v instanceof Number n) out.addProperty(k, n);
            else if (v instanceof String s) out.addProperty(k, s);
            else if (v instanceof Enum<?> e) out.addProperty(k, e.name());
            else if (v instanceof DifficultyParams p) {
                JsonObject o = new JsonObject();
                p.writeTo(o);
                out.add(k, o);
            } else {
                JsonObject o = new JsonObject();
                // Recurses with the value as object, so the nested type's public instance fields
                // are written as a JSON object (for example techniques).
                write(v, v.getClass(), o);
                out.add(k, o);
            }
        }
    }

    private static void read(Object obj, Class<?> cls, JsonObject in) {
        for (Field f : cls.getFields()) {
            if (!saved(f, obj)) continue;
            JsonElement e = in.get(f.getName());
            // A key absent from the file, or a JSON null, leaves the field as it is; this is what
            // lets older files load after new settings are added.
            if (e == null || e.isJsonNull()) continue;
            Class<?> t = f.getType();
            try {
                if (t == boolean.class) f.setBoolean(obj, e.getAsBoolean());
                else if (t == int.class) f.setInt(obj, e.getAsInt());
                else if (t == double.class) f.setDouble(obj, e.getAsDouble());
                else if (t == String.class) f.set(obj, e.getAsString());
                else if (t.isEnum()) f.set(obj, enumOf(t, e.getAsString()));
                else if (t == DifficultyParams.class) {
                    DifficultyParams p = new DifficultyParams();
                    p.readFrom(e.getAsJsonObject());
                    f.set(obj, p);
                } else if (f.get(obj) != null) {
                    // Nested settings objects (some are final) are filled in place.
                    read(f.get(obj), t, e.getAsJsonObject());
                }
            } catch (ReflectiveOperationException | RuntimeException ex) {
                // One bad value (an enum constant that no longer exists, a wrong type) is skipped.
                TellaRix.LOGGER.warn("[TellaRix] Skipped setting {}: {}", f.getName(), ex.toString());
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumOf(Class<?> type, String name) {
        // The raw cast lets Enum.valueOf take a Class<?>. An unknown name throws
        // IllegalArgumentException, which read catches and logs.
        return Enum.valueOf((Class) type, name);
    }

    private static JsonObject bot(JsonObject bots, String name) {
        // Reuses the bot's object if it exists, so playStyle and difficulty end up under one key.
        if (bots.get(name) instanceof JsonObject o) return o;
        JsonObject o = new JsonObject();
        bots.add(name, o);
        return o;
    }

    private static JsonArray strings(Collection<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    private static List<String> list(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        // A missing key gives an empty list rather than null, so the TeamManager setters always
        // receive a list.
        if (o.get(key) instanceof JsonArray a) a.forEach(e -> out.add(e.getAsString()));
        return out;
    }
}
