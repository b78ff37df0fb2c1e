/*
 * Keeps a set of open text logs, one per bot name, and fills them from a HUD callback that is
 * hooked on the first start. startRecording opens a log and adds it to the shared map, and onFrame
 * is called with the screen's draw context each frame. It looks each name up on the server, draws
 * that bot into a fresh context of the same size and appends what was drawn. stopAll closes and
 * forgets every log; the callback stays registered after that and simply finds the map empty.
 */
package tellarix.client;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;
import tellarix.fakeplayer.bot.BotPlayer;

/**
 * CLIENT-ONLY: records bots' points of view off the screen. On every client frame each recorded
 * bot of the integrated server gets its own frame, drawn by {@link BotPovHud#drawForBot} onto a
 * draw context the size of the screen, and that frame is appended to
 * {@code <game dir>/tellarix/pov/<bot>-<yyyyMMdd-HHmmss>.txt} ({@code frame <n>}, then one line
 * per draw). A bot that is not on the server skips the frame. The command runs on the server
 * thread and frames come from the render thread, so every entry point is synchronized.
 */
public final class BotPovOffscreen {
    /**
     * Seconds precision in the machine's local time, so two recordings of one bot started in the
     * same second share a file name, and the APPEND open mode then adds to that file.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
    /** Open recordings by bot name, with the frames each has written. */
    private static final Map<String, Recording> RECORDING = new LinkedHashMap<>();
    /**
     * Set once the HUD callback is registered and never reset, so the callback is registered at
     * most once while the class is loaded.
     */
    private static boolean hooked;

    /**
     * Writer plus frame counter; the counter numbers the frame headers from 0 and is only touched
     * under the class lock.
     */
    private static final class Recording {
        final Writer out;
        int frames;

        Recording(Writer out) {
            this.out = out;
        }
    }

    private BotPovOffscreen() {
    }

    /** Starts recording {@code botName}; a bot already being recorded keeps its file. */
    public static synchronized void startRecording(String botName) {
        // Hooking happens before the duplicate check, so even a repeated start leaves the callback
        // in place.
        if (!hooked) {
            HudRenderCallback.EVENT.register(BotPovOffscreen::onFrame);
            hooked = true;
        }
        if (RECORDING.containsKey(botName)) return;
        // The bot name goes into the file name exactly as passed in.
        Path file = FabricLoader.getInstance().getGameDir().resolve("tellarix").resolve("pov")
                .resolve(botName + "-" + LocalDateTime.now().format(STAMP) + ".txt");
        try {
            // Runs on every start; existing directories are left as they are.
            Files.createDirectories(file.getParent());
            // The entry is only added once the writer opened, so a failed start leaves no entry
            // and a later start tries again.
            RECORDING.put(botName, new Recording(Files.newBufferedWriter(file, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND)));
        } catch (IOException e) {
            TellaRix.LOGGER.warn("[TellaRix] Could not start the PoV recording {}: {}", file, e.toString());
        }
    }

    /** Closes every recording. */
    public static synchronized void stopAll() {
        // Every close is attempted even after an earlier one failed, because each failure is
        // caught and logged inside the loop.
        for (Recording r : RECORDING.values()) {
            try {
                r.out.close();
            } catch (IOException e) {
                TellaRix.LOGGER.warn("[TellaRix] Could not close a PoV recording: {}", e.toString());
            }
        }
        // With the map empty, the next start for any bot opens a fresh file and counts from frame
        // 0.
        RECORDING.clear();
    }

    private static synchronized void onFrame(class_332 screen, class_9779 delta) {
        class_310 mc = class_310.method_1551();
        class_1132 server = mc.method_1576();
        // No server means nothing to look up: the frame is skipped and every recording stays open.
        if (server == null) return;
        // An explicit iterator lets a failing recording be dropped mid-walk without a
        // ConcurrentModificationException from the LinkedHashMap.
        for (Iterator<Map.Entry<String, Recording>> it = RECORDING.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Recording> e = it.next();
            // Looked up by name every frame, so a bot that leaves and comes back under the same
            // name goes on in the same file.
            class_3222 bot = ((MinecraftServer) server).method_3760().method_14566(e.getKey());
            // A missing name or a player that is not a BotPlayer writes nothing, and that
            // recording's frame number does not advance.
            if (!(bot instanceof BotPlayer)) continue;
            // A fresh context per bot keeps one bot's draws out of another's; it gets the same
            // width and height as the screen.
            class_332 frame = new class_332(screen.method_51421(), screen.method_51443());
            BotPovHud.drawForBot(frame, mc, bot);
            Recording r = e.getValue();
            try {
                // Post-increment: the first header written is "frame 0", then "frame 1", and so
                // on.
                r.out.write("frame " + r.frames++ + "\n");
                for (String draw : frame.drawn()) r.out.write(draw + "\n");
                // Flushed every frame so the file holds each finished frame even if stopAll is
                // never called.
                r.out.flush();
            } catch (IOException ex) {
                TellaRix.LOGGER.warn("[TellaRix] PoV recording of {} stopped: {}", e.getKey(), ex.toString());
                try {
                    r.out.close();
                } catch (IOException ignored) {
                }
                // Dropping the entry means a later startRecording for this bot opens a new file.
                it.remove();
            }
        }
    }
}
