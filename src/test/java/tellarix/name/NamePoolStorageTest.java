/*
 * Checks that NamePoolStorage.read trims each entry of a JSON "names" array, drops empty entries
 * and still reports ok.
 */
package tellarix.name;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NamePoolStorageTest {
    @Test
    void poolLoadsStrippedNamesWithoutBlanks(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("knights.json");
        // The file holds a padded name, an empty entry and a plain name. The result must be the
        // two trimmed names in their original order.
        Files.writeString(file, "{\"names\": [\" Lancelot \", \"\", \"Gawain\"]}");
        NamePoolStorage.LoadResult r = NamePoolStorage.read(file);
        assertTrue(r.ok());
        assertEquals(List.of("Lancelot", "Gawain"), r.names());
    }
}
