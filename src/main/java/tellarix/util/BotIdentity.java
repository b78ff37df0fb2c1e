package tellarix.util;

import net.minecraft.class_3222;

import tellarix.compat.McCompat;
import tellarix.fakeplayer.bot.BotPlayer;

/**
 * Runtime identity checks for bot players.
 */
public final class BotIdentity {
    private BotIdentity() {}

    /**
     * True if the player is a {@link BotPlayer} instance or carries the
     * {@code "tellarix"} entity tag.
     */
    public static boolean isBot(final class_3222 player) {
        // Either check suffices: a player carrying the "tellarix" tag counts as a bot even if it is
        // not a BotPlayer.
        return player instanceof BotPlayer
                || McCompat.tags(player).contains("tellarix");
    }
}
