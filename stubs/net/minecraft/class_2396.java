// Stand-in for Minecraft 1.21.11 class_2396 (ParticleType): not on an owners line; the type of the
// fields of class_2398.
package net.minecraft;

public class class_2396<T extends class_2394> {
    private final String id;

    public class_2396(String id) { this.id = id; }

    @Override public String toString() { return "minecraft:" + id; }
}
