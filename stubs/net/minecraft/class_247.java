// Stand-in for Minecraft 1.21.11 class_247 (BooleanBiFunction): only the members the mod calls.
package net.minecraft;

public interface class_247 {
    /** AND */
    class_247 field_16896 = (a, b) -> a && b;

    boolean apply(boolean a, boolean b);
}
