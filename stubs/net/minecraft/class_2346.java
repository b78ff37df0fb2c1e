// Stand-in for Minecraft 1.21.11 class_2346 (FallingBlock, e.g. sand and gravel): only the members the mod calls.
package net.minecraft;

public class class_2346 extends class_2248 {
    public class_2346(String id, float hardness) { super(id, hardness, class_259.method_1077()); }
}
