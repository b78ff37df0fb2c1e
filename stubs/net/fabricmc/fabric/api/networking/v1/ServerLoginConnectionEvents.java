// Stand-in for Fabric API's ServerLoginConnectionEvents: QUERY_START, when the server may send
// login queries to a joining client.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3248;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric API's INIT and DISCONNECT login events are absent here.
 */
public final class ServerLoginConnectionEvents {
    private ServerLoginConnectionEvents() {
    }

    public static final Event<QueryStart> QUERY_START = EventFactory.createArrayBacked(QueryStart.class,
            listeners -> (handler, server, sender, synchronizer) -> {
                for (QueryStart l : listeners) l.onLoginStart(handler, server, sender, synchronizer);
            });

    @FunctionalInterface
    public interface QueryStart {
        void onLoginStart(class_3248 handler, MinecraftServer server, PacketSender sender,
                          ServerLoginNetworking.LoginSynchronizer synchronizer);
    }
}
