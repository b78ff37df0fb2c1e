// Stand-in for Minecraft 1.21.11 class_2398 (ParticleTypes): only the members the mod calls.
package net.minecraft;

public final class class_2398 {
    /** CRIT */
    public static final class_2400 field_11205 = new class_2400("crit");
    /** ITEM: the particles of an item stack (class_2392). */
    public static final class_2396<class_2392> field_11218 = new class_2396<>("item");

    private class_2398() {}
}
