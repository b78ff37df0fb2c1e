// Stand-in for Minecraft 1.21.11 class_2627 (ShulkerBoxBlockEntity): only the members the mod calls.
package net.minecraft;

public class class_2627 extends class_2621 {
    public class_2627(class_2338 pos, class_2680 state) { super(pos, state, 27); }
}
