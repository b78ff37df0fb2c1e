/*
 * Writes a default extension config on first start and leaves an existing file untouched, whatever
 * it holds.
 */
package tellarix.extensions;

import java.nio.file.Files;
import java.nio.file.Path;

import tellarix.TellaRix;
import tellarix.platform.Platform;

/**
 * The extension config, {@code tellarix_extensions.json} in the config folder: the extensions to
 * pull into {@link Platform#extensionsDir()}. Only its creation is wired in: a missing file is
 * written in its plainest form, an empty list.
 */
public final class ExtensionPuller {
    private static final String FILE = "tellarix_extensions.json";

    private ExtensionPuller() {}

    public static void ensureConfig() {
        Path file = Platform.get().configDir().resolve(FILE);
        // An existing file is never rewritten, even if it is empty or malformed.
        if (Files.exists(file)) return;
        try {
            // Creates the config folder when it is absent, so the write below can succeed on a
            // fresh setup.
            Files.createDirectories(file.getParent());
            Files.writeString(file, "{\n  \"extensions\": []\n}\n");
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Couldn't create {}: {}", FILE, e.toString());
        }
    }
}
