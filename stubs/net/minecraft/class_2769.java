// Stand-in for Minecraft 1.21.11 class_2769 (Property, a named block-state property with its values).
// The type of the fields of class_2741 and the blocks; the first value is a block's default.
package net.minecraft;

import java.util.List;

public class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public class_2769(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    /** A true/false property, false by default. */
    public static class_2769<Boolean> ofBoolean(String name) { return new class_2769<>(name, List.of(false, true)); }

    public List<T> method_11898() { return values; }

    @Override public String toString() { return name; }
}
