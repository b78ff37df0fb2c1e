/*
 * Preloads a player's LuckPerms user through reflection, so the mod builds and runs whether or not
 * LuckPerms is present. The mod-loaded check gates every reflective call, and any failure is only
 * logged at debug level.
 */
package tellarix.compat;

import java.util.UUID;

import tellarix.TellaRix;
import tellarix.platform.Platform;

/**
 * LuckPerms support without a compile-time dependency: its API is reached by name, and only
 * when the mod is installed.
 */
public final class LuckPermsCompat {
    private LuckPermsCompat() {}

    /**
     * Asks LuckPerms to load a bot's user before the bot joins, so the first permission checks
     * during the join find it in memory. Does nothing when LuckPerms is not loaded.
     */
    public static void preloadUser(final UUID id, final String name) {
        if (!Platform.get().isModLoaded("luckperms")) return;
        try {
            final ClassLoader cl = LuckPermsCompat.class.getClassLoader();
            // Each class is looked up and initialized through this class's own loader. The
            // provider's static get has no receiver, hence the null.
            final Object api = Class.forName("net.luckperms.api.LuckPermsProvider", true, cl).getMethod("get").invoke(null);
            final Object users = Class.forName("net.luckperms.api.LuckPerms", true, cl).getMethod("getUserManager").invoke(api);
            // The value that loadUser returns is discarded, so this call does not wait for the
            // load to finish.
            Class.forName("net.luckperms.api.model.user.UserManager", true, cl)
                    .getMethod("loadUser", UUID.class, String.class).invoke(users, id, name);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // The bot still joins; LuckPerms then loads the user on its own.
            TellaRix.LOGGER.debug("[TellaRix] LuckPerms preload failed for {}: {}", name, e.toString());
        }
    }
}
