// Stand-in for Minecraft 1.21.11 class_2394 (ParticleEffect): not on an owners line; what
// class_3218.method_65096 spawns. A particle with its parameters.
package net.minecraft;

public interface class_2394 {
    /** getType */
    class_2396<?> method_10295();
}
