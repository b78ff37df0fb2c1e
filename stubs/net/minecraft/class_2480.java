// Stand-in for Minecraft 1.21.11 class_2480 (ShulkerBoxBlock): only the members the mod calls.
package net.minecraft;

public class class_2480 extends class_2248 implements class_2343 {
    public class_2480(String id) {
        super(id, 2.0F, class_259.method_1077());
        this.dynamicBounds = true;
    }

    @Override public class_2586 method_10123(class_2338 pos, class_2680 state) { return new class_2627(pos, state); }
}
