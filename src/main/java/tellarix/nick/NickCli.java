package tellarix.nick;

import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.bot.BotManager;
import tellarix.i18n.VexText;

/**
 * Command handlers that change what a player or bot is called and what they wear, and undo it.
 */
public final class NickCli {
    private NickCli() {}

    /** Nick a target, optionally with a skin from the nick skin folder. */
    public static int nick(class_2168 src, String targetName, String newName, String skinName) {
        class_3222 target = findPlayer(src.method_9211(), targetName);
        if (target == null) return fail(src, "No online player or bot named '" + targetName + "'");
        // ASCII letters, digits and underscore only, 1 to 16 characters.
        if (!newName.matches("[A-Za-z0-9_]{1,16}")) {
            return fail(src, "Nick must be 1-16 letters/digits/underscores");
        }
        // Refuse a name held by another online player, or by a tracked bot unless it is the
        // target's own real name
        class_3222 clash = findPlayer(src.method_9211(), newName);
        // A clash with the target itself is allowed, so re-nicking to the target's current name
        // (for example, a case change) passes.
        boolean taken = (clash != null && clash != target)
                || (BotManager.isTrackedBotName(newName)
                    && !newName.equalsIgnoreCase(NickManager.realName(target)));
        if (taken) return fail(src, "'" + newName + "' is already another player's or bot's name");

        if (skinName == null) {
            NickManager.apply(target, newName, null);
            src.method_9226(() -> VexText.literal("§a" + targetName + " is now nicked as §f" + newName), true);
            return 1;
        }
        // First use of a skin uploads it to MineSkin (network), so the texture arrives asynchronously
        src.method_9226(() -> VexText.literal("§7Applying skin '" + skinName + "'… (first use uploads to MineSkin)"), false);
        MinecraftServer server = src.method_9211();
        // whenComplete may run on the upload thread. server.execute moves the player work back
        // onto the server thread.
        SkinStorage.getTexture(server, skinName).whenComplete((tex, err) -> server.execute(() -> {
            // Looked up again by name, since the target may have left while the skin was fetched.
            class_3222 t = findPlayer(server, targetName);
            if (t == null) return; // it logged out meanwhile
            if (err != null) {
                // A failure thrown inside supplyAsync arrives wrapped in a CompletionException, so
                // the useful message is on the cause.
                String msg = err.getCause() != null ? err.getCause().getMessage() : err.getMessage();
                src.method_9213(VexText.literal("§c" + msg + " §7— nicking name only"));
                // A failed skin still applies the name.
                NickManager.apply(t, newName, null);
                return;
            }
            NickManager.apply(t, newName, tex);
            src.method_9226(() -> VexText.literal("§a" + targetName + " is now nicked as §f" + newName
                    + "§a with skin §f" + skinName), true);
        }));
        // Returns success before the skin arrives; the final message is sent later from the
        // callback.
        return 1;
    }

    /** Give a target back their real identity. */
    public static int stop(class_2168 src, String targetName) {
        class_3222 target = findPlayer(src.method_9211(), targetName);
        if (target == null) return fail(src, "No online player or bot named '" + targetName + "'");
        if (!NickManager.stop(target)) {
            return fail(src, targetName + " isn't nicked");
        }
        src.method_9226(() -> VexText.literal("§a" + targetName + " is back to their real identity"), true);
        return 1;
    }

    /** A player found by current name, nick, or original (pre-nick) name, case-insensitively. */
    private static class_3222 findPlayer(MinecraftServer server, String name) {
        // Matches the profile name, the current name, or the pre-nick name. The first player to
        // match any of these wins.
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_7334().name().equalsIgnoreCase(name)
                    || p.method_5820().equalsIgnoreCase(name)) {
                return p;
            }
            String was = NickManager.originalName(p.method_5667());
            if (was != null && was.equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /**
     * 0 is the command's failure result.
     */
    private static int fail(class_2168 src, String msg) {
        src.method_9213(VexText.literal("§c" + msg));
        return 0;
    }
}
