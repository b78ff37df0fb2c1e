// Stand-in for Minecraft 1.21.11 class_3719 (BarrelBlockEntity): only the members the mod calls.
package net.minecraft;

public class class_3719 extends class_2621 {
    public class_3719(class_2338 pos, class_2680 state) { super(pos, state, 27); }
}
