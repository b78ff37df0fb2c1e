// Stand-in for Minecraft 1.21.11 class_2791 (Chunk): not on an owners line; the type
// class_3193.method_60463 returns, of which class_2818 is the complete kind.
package net.minecraft;

public abstract class class_2791 implements class_1922 {
}
