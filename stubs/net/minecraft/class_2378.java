// Stand-in for Minecraft 1.21.11 class_2378 (Registry): only the members the mod calls.
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> {
    /** getValue: the entry with this id, or null. */
    T method_63535(class_2960 id);

    /** getId: the id of an entry, or null. */
    class_2960 method_10221(T value);

    /** getEntry: the keyed entry for a key, if the registry holds it. */
    default Optional<class_6880<T>> method_46746(class_5321<T> key) {
        T value = method_63535(key.method_29177());
        // Each call makes a new reference entry here, while the game's registry returns the one it
        // holds.
        return value == null ? Optional.empty() : Optional.of(new class_6880.class_6883<>(key, value));
    }
}
