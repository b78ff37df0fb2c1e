/*
 * Checks that counters raised with Stats.inc and Stats.add are written by save and read back by
 * load.
 */
package tellarix.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tellarix.BotSettings;

class StatsTest {
    @Test
    void countsSurviveSaveAndLoad(@TempDir Path dir) {
        // BotSettings.stats and the counters are static and shared by all tests, so both are set
        // here before counting starts.
        BotSettings.stats = true;
        Stats.clear();
        Stats.inc("blocks_mined");
        Stats.add("damage_dealt", 7);
        Stats.save(dir.resolve("stats.json"));
        // Clearing between save and load proves the asserted counts come from the file, not from
        // memory.
        Stats.clear();
        Stats.load(dir.resolve("stats.json"));
        assertEquals(1, Stats.count("blocks_mined"));
        assertEquals(7, Stats.count("damage_dealt"));
    }
}
