// Stand-in for Minecraft 1.21.11 class_2756 (DoubleBlockHalf): only the members the mod calls.
package net.minecraft;

public enum class_2756 {
    field_12609("upper"), field_12617("lower");

    private final String name;

    class_2756(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
