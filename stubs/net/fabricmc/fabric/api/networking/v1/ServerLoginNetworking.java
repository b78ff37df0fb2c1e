// Stand-in for Fabric API's ServerLoginNetworking: handlers for clients' answers to login queries,
// one per channel.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3248;
import net.minecraft.server.MinecraftServer;

public final class ServerLoginNetworking {
    private static final Map<class_2960, LoginQueryResponseHandler> RECEIVERS = new ConcurrentHashMap<>();

    private ServerLoginNetworking() {
    }

    /** False (and nothing changes) when the channel already has a handler. */
    public static boolean registerGlobalReceiver(class_2960 channel, LoginQueryResponseHandler handler) {
        // Unlike Fabric API, there is no unregisterGlobalReceiver here, so a channel's handler
        // stays for the whole run.
        return RECEIVERS.putIfAbsent(channel, handler) == null;
    }

    /** The host's side: the handler a client's answer on {@code channel} goes to, or null. */
    public static LoginQueryResponseHandler getGlobalReceiver(class_2960 channel) {
        return RECEIVERS.get(channel);
    }

    @FunctionalInterface
    public interface LoginQueryResponseHandler {
        /** {@code understood} is false when the client did not know the channel; {@code buf} is then empty. */
        void receive(MinecraftServer server, class_3248 handler, boolean understood, class_2540 buf,
                     LoginSynchronizer synchronizer, PacketSender responseSender);
    }

    /** Holds the login back until the given tasks are done. */
    @FunctionalInterface
    public interface LoginSynchronizer {
        void waitFor(Future<?> future);
    }
}
