/*
 * Saves each tracked bot's position, facing, game mode, flight flag and practice flag to a JSON
 * file in the server folder, then brings the bots back through a queue that empties one entry per
 * server tick. save gathers the live bots plus any still queued and hands them to write. restore
 * empties the queue and refills it from the file. onServerTick spawns the head of the queue
 * through BotManager.spawn. All three share the static PENDING deque under the class lock, and
 * onServerTick does nothing until restore has queued something.
 */
package tellarix.bot;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;

/**
 * Keeps the bots across restarts: {@link #save} writes the bots in the game to
 * {@code tellarix_bots.json} in the server folder as the server stops, {@link #restore} reads
 * them back at start, and {@link #onServerTick} spawns them again one per tick, so a large
 * line-up doesn't burst the UUID lookups.
 */
public final class BotPersistence {
    private BotPersistence() {}

    private static final String FILE = "tellarix_bots.json";
    /**
     * Pretty printing keeps the file readable by hand; one instance both writes and reads
     * SavedFile, so the JSON is a single object holding a bots list.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** One bot as {@link tellarix.fakeplayer.bot.BotPlayer#createFake} takes it. */
    public record Saved(String name, String dimension, double x, double y, double z, float yaw, float pitch,
                        String gameMode, boolean flying, boolean practice) {}

    private record SavedFile(List<Saved> bots) {}

    /** Restored bots still waiting to be spawned. */
    private static final Deque<Saved> PENDING = new ArrayDeque<>();

    public static synchronized void save(MinecraftServer server) {
        List<Saved> bots = new ArrayList<>();
        for (String name : BotManager.getBotNames()) {
            class_3222 p = BotManager.resolveTrackedBotPlayer(server, name);
            // A tracked name that resolves to no player is left out of the save rather than stored
            // with stale data.
            if (p == null) continue;
            class_243 pos = p.method_73189();
            // The dimension is stored as its identifier string so onServerTick can rebuild the
            // key, and the game mode as its enum constant name, which valueOf reads back.
            bots.add(new Saved(name, p.method_51469().method_27983().method_29177().toString(),
                    pos.field_1352, pos.field_1351, pos.field_1350, p.method_36454(), p.method_36455(),
                    p.field_13974.method_14257().name(), p.method_31549().field_7479, BotManager.isPracticeBot(name)));
        }
        // Bots not yet respawned when the server stops again are kept too.
        bots.addAll(PENDING);
        // Clearing here stops a second save from writing the queued bots twice, and leaves nothing
        // for onServerTick to spawn.
        PENDING.clear();
        write(server.method_3831().resolve(FILE), bots);
    }

    public static synchronized void restore(MinecraftServer server) {
        // Emptying first means a restore with no file leaves nothing from an earlier run queued.
        PENDING.clear();
        Path path = server.method_3831().resolve(FILE);
        if (!Files.exists(path)) return;
        try {
            SavedFile f = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), SavedFile.class);
            // A file holding JSON null, or an object without bots, leaves the queue empty.
            // ArrayDeque rejects a null entry partway through addAll, so the entries before it
            // stay queued and the failure is logged below.
            if (f != null && f.bots() != null) PENDING.addAll(f.bots());
        } catch (Exception e) {
            // Any read or parse failure is only logged, so the server starts with nothing more to
            // restore; the file itself is not touched.
            TellaRix.LOGGER.warn("[TellaRix] Couldn't read {}: {}", FILE, e.toString());
        }
    }

    public static synchronized void onServerTick(MinecraftServer server) {
        // One bot per call, so a saved line-up of 20 takes 20 ticks to come back fully.
        Saved s = PENDING.poll();
        if (s == null) return;
        class_5321<class_1937> dim = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(s.dimension()));
        // A dimension this server no longer has falls back to class_1937.field_25179, so the spawn
        // still happens.
        if (server.method_3847(dim) == null) dim = class_1937.field_25179;
        class_1934 mode;
        try {
            mode = class_1934.valueOf(s.gameMode());
        } catch (RuntimeException e) {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for a null one; both land on class_1934.field_9215.
            mode = class_1934.field_9215;
        }
        BotManager.Result r = BotManager.spawn(server, s.name(), null, new class_243(s.x(), s.y(), s.z()),
                s.yaw(), s.pitch(), dim, mode, s.flying(), s.practice());
        // The entry has already been polled, so a failed spawn is logged and never retried.
        if (!r.ok()) TellaRix.LOGGER.warn("[TellaRix] Couldn't restore bot '{}': {}", s.name(), r.message());
    }

    /** The restored bots not spawned yet, in order. */
    static synchronized List<Saved> pending() {
        // An unmodifiable snapshot, so callers can read the queue but not change it through this
        // list.
        return List.copyOf(PENDING);
    }

    /**
     * Not synchronized itself; save calls it while holding the class lock. If writing or moving
     * fails, any earlier file stays in place.
     */
    static void write(Path path, List<Saved> bots) {
        try {
            // Written aside and moved over, so a crash mid-write never leaves half a file.
            Path tmp = path.resolveSibling(FILE + ".tmp");
            Files.writeString(tmp, GSON.toJson(new SavedFile(bots)), StandardCharsets.UTF_8);
            // REPLACE_EXISTING lets the move overwrite the last save; without it every save after
            // the first would throw and only be logged.
            Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Couldn't save {}: {}", FILE, e.toString());
        }
    }
}
