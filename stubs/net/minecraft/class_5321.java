// Stand-in for Minecraft 1.21.11 class_5321 (RegistryKey: a registry id plus a value id): only the
// members the mod calls.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_5321<T> {
    /**
     * Keys stay in this map for good, while the game keeps its interned keys with weak values, so
     * unused ones can be collected.
     */
    private static final Map<String, class_5321<?>> INSTANCES = new ConcurrentHashMap<>();

    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** of(registry, id): one shared instance per pair, so keys compare by identity. */
    @SuppressWarnings("unchecked")
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return (class_5321<T>) INSTANCES.computeIfAbsent(registry.value + " / " + id, k -> new class_5321<>(registry.value, id));
    }

    /** ofRegistry */
    @SuppressWarnings("unchecked")
    public static <T> class_5321<class_2378<T>> method_29180(class_2960 id) {
        return (class_5321<class_2378<T>>) INSTANCES.computeIfAbsent("minecraft:root / " + id,
                k -> new class_5321<>(class_2960.method_60656("root"), id));
    }

    public class_2960 method_29177() { return value; }

    @Override public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
