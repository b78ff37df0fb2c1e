/*
 * Implements Platform on Fabric. Metadata and paths come from FabricLoader, while lifecycle,
 * command and player-interaction hooks are registered as Fabric API event callbacks that adapt
 * their arguments to the loader-agnostic handler types. Player hooks act only for class_3222
 * players, and the use-block and use-item hooks also require world.method_8608() to be false.
 * Input interceptors share one static list: the first addInputInterceptor call on an instance
 * registers four callbacks that read the list on every event, and the static fireSwing and
 * fireHotbar relay swings and hotbar changes to the same list. povRecorder hands out a client-only
 * recorder backed by BotPovOffscreen.
 */
package tellarix.platform;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1269;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.client.BotPovOffscreen;

/** Fabric implementation of the loader {@link Platform}. */
public final class FabricPlatform implements Platform {

    private static final String MOD_ID = "tellarix";

    @Override public String loaderName() {
        return "Fabric";
    }

    @Override public String modVersion() {
        // Looks up this mod's container by MOD_ID; when the loader has no container with that id,
        // the result is "unknown" rather than a failure.
        return FabricLoader.getInstance().getModContainer(MOD_ID)
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }

    @Override public boolean isClient() {
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }

    @Override public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override public Path configDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override public Path extensionsDir() {
        // Resolves to the mods folder under the game directory, not to a folder under configDir.
        return FabricLoader.getInstance().getGameDir().resolve("mods");
    }

    @Override public void onEndServerTick(Consumer<MinecraftServer> handler) {
        // The cast gives the method reference Fabric's EndTick type so it can be registered. Each
        // call adds one more listener, and nothing here removes it; the three lifecycle methods
        // below follow the same pattern.
        ServerTickEvents.END_SERVER_TICK.register((ServerTickEvents.EndTick) handler::accept);
    }

    @Override public void onServerStarting(Consumer<MinecraftServer> handler) {
        ServerLifecycleEvents.SERVER_STARTING.register((ServerLifecycleEvents.ServerStarting) handler::accept);
    }

    @Override public void onServerStarted(Consumer<MinecraftServer> handler) {
        ServerLifecycleEvents.SERVER_STARTED.register((ServerLifecycleEvents.ServerStarted) handler::accept);
    }

    @Override public void onServerStopping(Consumer<MinecraftServer> handler) {
        ServerLifecycleEvents.SERVER_STOPPING.register((ServerLifecycleEvents.ServerStopping) handler::accept);
    }

    @Override public void registerCommands(Consumer<CommandDispatcher<class_2168>> registrar) {
        // The registry access and environment arguments are dropped, so the registrar sees only
        // the dispatcher.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> registrar.accept(dispatcher));
    }

    @Override public void onPlayerAttackEntity(AttackEntityHandler handler) {
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Players that are not class_3222 skip the handler but still get the pass result, so
            // the attack goes on either way.
            if (player instanceof class_3222 sp) {
                handler.onAttack(sp, entity);
            }
            return class_1269.field_5811; // pass — never block vanilla interaction
        });
    }

    @Override public void onPlayerUseBlock(UseBlockHandler handler) {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // The block position comes from hit.method_17777(); the handler returns nothing, so
            // this callback always passes.
            if (!world.method_8608() && player instanceof class_3222 sp) {
                handler.onUseBlock(sp, hit.method_17777());
            }
            return class_1269.field_5811; // pass
        });
    }

    @Override public void onPlayerUseItem(UseItemHandler handler) {
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (!world.method_8608() && player instanceof class_3222 sp) {
                // The stack passed to the handler is read from player.method_5998(hand) at the
                // time of the event.
                return handler.onUseItem(sp, hand, player.method_5998(hand))
                    ? class_1269.field_5812 : class_1269.field_5811; // SUCCESS : PASS
            }
            return class_1269.field_5811;
        });
    }

    // --- Player input capture ---
    public static final List<InputInterceptor> INTERCEPTORS = new CopyOnWriteArrayList<>();
    /**
     * Per-instance flag so this instance registers the four callbacks only once, while the
     * interceptor list they read is static and shared.
     */
    private boolean inputHooked;

    @Override public void addInputInterceptor(InputInterceptor interceptor) {
        // The interceptor is added before the flag check because the already-registered callbacks
        // iterate the live list; later interceptors are therefore seen without registering
        // anything new.
        INTERCEPTORS.add(interceptor);
        if (inputHooked) return;
        inputHooked = true;
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (player instanceof class_3222 sp) {
                // Stops at the first interceptor that returns true and answers field_5814 instead
                // of pass. With interceptors returning false, true and false, only the first two
                // are called.
                for (InputInterceptor i : INTERCEPTORS) if (i.onEntityClick(sp, entity, true)) return class_1269.field_5814;
                return class_1269.field_5811;
            }
            return class_1269.field_5811;
        });
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (player instanceof class_3222 sp) {
                for (InputInterceptor i : INTERCEPTORS) if (i.onEntityClick(sp, entity, false)) return class_1269.field_5814;
                return class_1269.field_5811;
            }
            return class_1269.field_5811;
        });
        // Unlike the use-block hook below, the attack hooks have no method_8608() check.
        AttackBlockCallback.EVENT.register((player, world, hand, pos, dir) -> {
            if (player instanceof class_3222 sp) {
                for (InputInterceptor i : INTERCEPTORS) if (i.onBlockClick(sp, pos, true)) return class_1269.field_5814;
                return class_1269.field_5811;
            }
            return class_1269.field_5811;
        });
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (!world.method_8608() && player instanceof class_3222 sp) {
                for (InputInterceptor i : INTERCEPTORS) if (i.onBlockClick(sp, hit.method_17777(), false)) return class_1269.field_5814;
                return class_1269.field_5811;
            }
            return class_1269.field_5811;
        });
    }

    /** Relays a hand swing to every interceptor. */
    public static void fireSwing(class_3222 player) {
        // onSwing has no result, so a swing cannot be cancelled and every interceptor sees it.
        for (InputInterceptor i : INTERCEPTORS) i.onSwing(player);
    }

    /** Relays a hotbar change to every interceptor; true if any of them cancels it. */
    public static boolean fireHotbar(class_3222 player, int from, int to) {
        boolean cancel = false;
        // The non-short-circuit |= calls every interceptor even after one cancels: for results
        // false, true, false, all three run and the method returns true.
        for (InputInterceptor i : INTERCEPTORS) cancel |= i.onHotbarChange(player, from, to);
        return cancel;
    }

    @Override public Optional<PovRecorder> povRecorder() {
        // Server environments never get a recorder.
        if (!isClient()) return Optional.empty();
        // Gate PoV capture on the Minecraft version.
        boolean supported = "1.21.11".startsWith("1.21");
        if (!supported) return Optional.empty();
        // Each call builds a new recorder, but both methods delegate to static BotPovOffscreen
        // methods, so all recorders share the same recordings.
        return Optional.of(new PovRecorder() {
            @Override public void start(String botName) { BotPovOffscreen.startRecording(botName); }
            @Override public void stopAll() { BotPovOffscreen.stopAll(); }
        });
    }
}
