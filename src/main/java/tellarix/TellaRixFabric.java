package tellarix;

import io.netty.buffer.Unpooled;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerLoginConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.minecraft.class_2540;

import tellarix.platform.FabricInternals;
import tellarix.platform.FabricPlatform;
import tellarix.platform.Internals;
import tellarix.platform.Platform;

/**
 * Fabric entrypoint — a thin adapter: all real wiring lives in {@link TellaRixCore#init()}.
 */
public class TellaRixFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Both installs must come before TellaRixCore.init(), which calls Platform.get().
        Platform.install(new FabricPlatform());
        Internals.install(new FabricInternals());
        TellaRixCore.init();

        // ---- Client/server version handshake (informational only) ----
        // On login, ask the client to identify itself. The reply lands on the login-query channel
        // below; we log a mismatch but never reject.
        final String serverVersion = Platform.get().modVersion();
        // The query carries an empty buffer; only the client's reply carries a version string.
        ServerLoginConnectionEvents.QUERY_START.register((handler, server, sender, synchronizer) ->
                sender.sendPacket(TellaRix.VERSION_CHANNEL, new class_2540(Unpooled.buffer())));

        ServerLoginNetworking.registerGlobalReceiver(TellaRix.VERSION_CHANNEL,
                (server, handler, understood, buf, synchronizer, responseSender) -> {
                    // A client that doesn't understand the channel is let in without any check or
                    // log.
                    if (!understood) return; // the client didn't answer the query
                    String client = buf.method_19772();
                    // A mismatched version is only logged; this receiver never rejects the login.
                    if (!client.equals(serverVersion)) {
                        TellaRix.LOGGER.info("[TellaRix] A client joined with TellaRix {} (server is {}). Allowed — the client mod is optional.",
                                client, serverVersion);
                    }
                });
    }
}
