// Stand-in for Minecraft 1.21.11 class_6880 (RegistryEntry) with its nested class_6883 (Reference,
// a keyed entry): only the members the mod calls.
package net.minecraft;

import java.util.Objects;
import java.util.Optional;

public interface class_6880<T> {
    T comp_349();

    /** getKey: empty for a direct entry. */
    Optional<class_5321<T>> method_40230();

    /** matches: the same entry, or one for the same value. */
    default boolean method_55838(class_6880<T> other) { return this == other || comp_349() == other.comp_349(); }

    /** of: a direct entry, with no key. */
    static <T> class_6880<T> method_40223(T value) {
        // A plain anonymous class, so two direct entries for one value are never equal here, while
        // the game's direct entry is a record and compares by value.
        return new class_6880<>() {
            @Override public T comp_349() { return value; }
            @Override public Optional<class_5321<T>> method_40230() { return Optional.empty(); }
            @Override public String toString() { return "Direct{" + value + "}"; }
        };
    }

    /** Reference: the entry a registry hands out for a key; entries with the same key are equal. */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override public T comp_349() { return value; }

        @Override public Optional<class_5321<T>> method_40230() { return Optional.of(key); }

        @Override public boolean equals(Object o) { return o instanceof class_6883<?> r && r.key == key; }

        @Override public int hashCode() { return Objects.hashCode(key); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
