package tellarix.platform;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The seam abstracting loader specifics for TellaRix: lifecycle events, mod discovery, mod metadata and
 * player-input hooks.
 */
public interface Platform {

    /**
     * Fails fast with a hint about the entrypoint instead of returning null.
     */
    static Platform get() {
        Platform p = Holder.INSTANCE;
        if (p == null) {
            throw new IllegalStateException("[TellaRix] Platform not installed — the loader entrypoint must call Platform.install(...) first");
        }
        return p;
    }

    /**
     * Lets code test for a platform without catching the exception get() throws.
     */
    static boolean isInstalled() {
        return Holder.INSTANCE != null;
    }

    /** Installs the Platform. Installing the same instance again is allowed; a different one throws. */
    static void install(Platform platform) {
        if (platform == null) {
            throw new IllegalArgumentException("platform");
        }
        // Identity, not equals, decides whether a repeat install counts as the same platform.
        if (Holder.INSTANCE != null && Holder.INSTANCE != platform) {
            // The message names the loader that is already installed.
            throw new IllegalStateException("[TellaRix] Platform already installed: " + Holder.INSTANCE.loaderName());
        }
        Holder.INSTANCE = platform;
    }

    /**
     * Same reason as Internals.Holder: interface fields cannot be reassigned.
     */
    final class Holder {
        // VOLATILE: same cross-thread publication as Internals.Holder.
        static volatile Platform INSTANCE;

        private Holder() {
        }
    }

    /** The loader's name, e.g. "Fabric". */
    String loaderName();

    /** The TellaRix mod version. */
    String modVersion();

    /** True in a client environment. */
    boolean isClient();

    boolean isModLoaded(String id);

    Path configDir();

    /** Where extension JARs are discovered. */
    Path extensionsDir();

    // --- Events ---

    /** Fires at the end of every server tick, with {@code (MinecraftServer)}. */
    void onEndServerTick(Consumer<MinecraftServer> handler);

    void onServerStarting(Consumer<MinecraftServer> handler);

    /** Fires when the server is fully started. */
    void onServerStarted(Consumer<MinecraftServer> handler);

    void onServerStopping(Consumer<MinecraftServer> handler);

    /** Registers brigadier commands with the server command dispatcher. */
    void registerCommands(Consumer<CommandDispatcher<class_2168>> registrar);

    // --- Player-input hooks ---

    @FunctionalInterface
    interface AttackEntityHandler {
        /** A player attacked an entity. */
        void onAttack(class_3222 player, class_1297 target);
    }

    /**
     * The handler returns nothing, so it can observe an attack but never cancel it.
     */
    void onPlayerAttackEntity(AttackEntityHandler handler);

    @FunctionalInterface
    interface UseItemHandler {
        /** A player used an item. Return {@code true} to end vanilla handling with a success result,
         *  {@code false} to let it pass. */
        boolean onUseItem(class_3222 player, class_1268 hand, class_1799 stack);
    }

    void onPlayerUseItem(UseItemHandler handler);

    @FunctionalInterface
    interface UseBlockHandler {
        /** A player right-clicked a block. */
        void onUseBlock(class_3222 player, class_2338 pos);
    }

    /**
     * Also observe-only. Cancelling a block click needs addInputInterceptor.
     */
    void onPlayerUseBlock(UseBlockHandler handler);

    /**
     * Loader-agnostic server-side player input capture. Every boolean result is a cancel flag:
     * {@code true} swallows the input, {@code false} passes it through.
     */
    interface InputInterceptor {
        /** Attack ({@code attack=true}) or right-click ({@code attack=false}) on an entity. */
        default boolean onEntityClick(class_3222 player, class_1297 target, boolean attack) { return false; }
        /** Attack ({@code attack=true}) or right-click ({@code attack=false}) on a block. */
        default boolean onBlockClick(class_3222 player, class_2338 pos, boolean attack) { return false; }
        /** A hand swing. */
        default void onSwing(class_3222 player) {}
        /** The selected hotbar slot changed. */
        default boolean onHotbarChange(class_3222 player, int from, int to) { return false; }
    }

    /** Adds an input interceptor to the loader's player-input events. */
    void addInputInterceptor(InputInterceptor interceptor);

    /** Local PoV video recorders on this loader, or empty when none is available. */
    default java.util.Optional<PovRecorder> povRecorder() {
        // Empty means no recorder. FabricPlatform overrides this for client environments.
        return java.util.Optional.empty();
    }

    /** A loader's local bot-PoV recording. */
    interface PovRecorder {
        /** Starts a recording for a bot. */
        void start(String botName);

        /** Stops every recording. */
        void stopAll();
    }
}
