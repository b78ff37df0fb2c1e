// Stand-in for Minecraft 1.21.11 class_5455 (DynamicRegistryManager): hands out the block and item
// registries by their keys, and registry-aware ops for codecs. Only the members the mod calls.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public interface class_5455 {
    /** The registry manager of the stand-in game: blocks and items, by their minecraft: ids. */
    class_5455 INSTANCE = new class_5455() { };

    /** getOrThrow */
    @SuppressWarnings("unchecked")
    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        if ((Object) key == class_7924.field_41197) return (class_2378<E>) byId(class_1792.all(), class_1792::id);
        if ((Object) key == class_7924.field_41254) return (class_2378<E>) byId(class_2248.all(), class_2248::id);
        if ((Object) key == class_7924.field_41265) return (class_2378<E>) byId(ENCHANTMENTS, e -> ENCHANTMENT_IDS.get(e));
        throw new IllegalStateException("Missing registry: " + key);
    }

    /** getOps (from its superinterface class_7225.class_7874): the format with these registries. */
    default <V> class_6903<V> method_57093(DynamicOps<V> delegate) { return new class_6903<>(delegate, this); }

    /** The vanilla enchantments, by path; each is an entry of the enchantment registry. */
    Map<String, class_1887> ENCHANTMENTS = vanillaEnchantments();
    Map<class_1887, String> ENCHANTMENT_IDS = inverse(ENCHANTMENTS);

    private static Map<String, class_1887> vanillaEnchantments() {
        Map<String, class_1887> out = new LinkedHashMap<>();
        // Each enchantment here is a bare new class_1887 that holds nothing, while in the game the
        // enchantment registry is filled from data packs with full definitions.
        for (String id : ("aqua_affinity bane_of_arthropods binding_curse blast_protection breach channeling density depth_strider "
                + "efficiency feather_falling fire_aspect fire_protection flame fortune frost_walker impaling infinity knockback "
                + "looting loyalty luck_of_the_sea lunge lure mending multishot piercing power projectile_protection protection punch "
                + "quick_charge respiration riptide sharpness silk_touch smite soul_speed sweeping_edge swift_sneak thorns unbreaking "
                + "vanishing_curse wind_burst").split(" "))
            out.put(id, new class_1887());
        return Collections.unmodifiableMap(out);
    }

    private static <K, V> Map<V, K> inverse(Map<K, V> map) {
        Map<V, K> out = new IdentityHashMap<>();
        map.forEach((k, v) -> out.put(v, k));
        return out;
    }

    /** A registry over a map of minecraft: paths. */
    private static <T> class_2378<T> byId(Map<String, T> entries, Function<T, String> path) {
        return new class_2378<>() {
            @Override public T method_63535(class_2960 id) {
                return "minecraft".equals(id.method_12836()) ? entries.get(id.method_12832()) : null;
            }

            @Override public class_2960 method_10221(T value) {
                return entries.containsValue(value) ? class_2960.method_60656(path.apply(value)) : null;
            }
        };
    }
}
