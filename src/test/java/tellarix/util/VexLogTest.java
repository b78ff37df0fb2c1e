/*
 * Checks that VexLog.detail writes through the given logger only while BotSettings.gameLogs is
 * DETAILED.
 */
package tellarix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;

import tellarix.BotSettings;

class VexLogTest {
    @Test
    void detailLinesAreWrittenOnlyWithDetailedGameLogs() {
        AtomicInteger lines = new AtomicInteger();
        // A reflective Proxy stands in for the slf4j Logger and counts every call named info.
        // Methods returning boolean answer true, so enabled-level checks pass, and everything else
        // returns null.
        Logger logger = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] {Logger.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("info")) lines.incrementAndGet();
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        // gameLogs is static and shared, so its old value is saved here and put back in finally
        // even when an assertion fails.
        BotSettings.GameLogs before = BotSettings.gameLogs;
        try {
            BotSettings.gameLogs = BotSettings.GameLogs.OFF;
            VexLog.detail(logger, "x {}", 1);
            // With logs OFF, detail never reaches info.
            assertEquals(0, lines.get());
            BotSettings.gameLogs = BotSettings.GameLogs.DETAILED;
            VexLog.detail(logger, "x {}", 1);
            // With DETAILED on, the same call produces exactly one info line.
            assertEquals(1, lines.get());
        } finally {
            BotSettings.gameLogs = before;
        }
    }
}
