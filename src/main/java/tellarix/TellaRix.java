package tellarix;

import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Shared constants. */
public final class TellaRix {
    private TellaRix() {}

    public static final String MOD_ID = "tellarix";
    /**
     * The logger name is the same text as MOD_ID, written out rather than referenced.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("tellarix");
    /** Custom login-query channel for the client/server version handshake. */
    public static final class_2960 VERSION_CHANNEL = class_2960.method_60654("tellarix:version_check");
    /** The running server, set on server starting and cleared on server stopping. */
    public static MinecraftServer SERVER;
}
