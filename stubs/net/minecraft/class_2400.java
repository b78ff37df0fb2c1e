// Stand-in for Minecraft 1.21.11 class_2400 (SimpleParticleType): not on an owners line; a particle
// type without parameters, which is its own effect.
package net.minecraft;

public class class_2400 extends class_2396<class_2400> implements class_2394 {
    public class_2400(String id) { super(id); }

    @Override public class_2400 method_10295() { return this; }
}
