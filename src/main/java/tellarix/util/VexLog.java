/*
 * Wraps a logger call behind the game-logs setting, which is read on every call. A change to the
 * setting therefore applies from the next line, though the caller still builds the arguments
 * either way.
 */
package tellarix.util;

import org.slf4j.Logger;

import tellarix.BotSettings;

/**
 * Per-action detail lines (equips, slot fixes, totem raises) that only go to the log while the
 * server's game logs are set to DETAILED.
 */
public final class VexLog {
    private VexLog() {}

    /** Logs at info level, in slf4j's {} format, when detailed game logs are on; otherwise nothing. */
    public static void detail(final Logger logger, final String format, final Object... args) {
        // Any level other than DETAILED suppresses the line.
        if (BotSettings.gameLogs != BotSettings.GameLogs.DETAILED) return;
        logger.info(format, args);
    }
}
