// Stand-in for Minecraft 1.21.11 class_6903 (RegistryOps): a format plus the registries, so codecs of
// registry entries (enchantments) can look their ids up. A thin wrapper around the delegate.
package net.minecraft;

import com.google.gson.JsonElement;
import com.mojang.serialization.DynamicOps;

public final class class_6903<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final class_5455 registries;

    class_6903(DynamicOps<T> delegate, class_5455 registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    /** The registries of these ops; an error for ops without them (as the game's "Can't access registry"). */
    static class_5455 registries(DynamicOps<?> ops) {
        if (ops instanceof class_6903<?> r) return r.registries;
        throw new IllegalStateException("Can't access registries without registry ops");
    }

    @Override public JsonElement toJson(T value) { return delegate.toJson(value); }

    @Override public T fromJson(JsonElement json) { return delegate.fromJson(json); }
}
