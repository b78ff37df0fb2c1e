// Stand-in for Fabric Loader's FabricLoader: the game and config folders, the side, and the mods
// found as fabric.mod.json files on the class path (plus the game itself and Java).
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static volatile FabricLoader instance;

    private final Path gameDir;
    private final EnvType environment;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private record Metadata(String getId, String getName, Version getVersion) implements ModMetadata {
    }

    /**
     * The game folder is {@code -Dfabric.gameDir} or else the working folder; the side is
     * {@code -Dfabric.side} ({@code client} or {@code server}, the default).
     */
    private FabricLoader() {
        gameDir = Paths.get(System.getProperty("fabric.gameDir", ".")).toAbsolutePath().normalize();
        environment = "client".equalsIgnoreCase(System.getProperty("fabric.side")) ? EnvType.CLIENT : EnvType.SERVER;
        // The game's version is a fixed string here; Fabric Loader reads it from the game jar.
        add("minecraft", "Minecraft", "1.21.11");
        add("java", "Java", System.getProperty("java.specification.version"));
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = FabricLoader.class.getClassLoader();
            Enumeration<URL> found = loader.getResources("fabric.mod.json");
            while (found.hasMoreElements()) {
                try (Reader in = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                    String id = json.get("id").getAsString();
                    // Only id, name and version are read; nested jars and the other
                    // fabric.mod.json fields are ignored, unlike Fabric Loader.
                    add(id, json.has("name") ? json.get("name").getAsString() : id, json.get("version").getAsString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the mods' fabric.mod.json", e);
        }
    }

    private void add(String id, String name, String version) {
        ModMetadata meta = new Metadata(id, name, () -> version);
        mods.putIfAbsent(id, () -> meta);
    }

    public static FabricLoader getInstance() {
        if (instance == null) {
            synchronized (FabricLoader.class) {
                if (instance == null) instance = new FabricLoader();
            }
        }
        return instance;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** {@code <game dir>/config}, made if missing. */
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not make the config folder " + dir, e);
        }
        return dir;
    }

    public EnvType getEnvironmentType() {
        return environment;
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }
}
