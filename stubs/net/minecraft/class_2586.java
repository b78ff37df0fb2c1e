// Stand-in for Minecraft 1.21.11 class_2586 (BlockEntity): only the members the mod calls.
package net.minecraft;

public class class_2586 {
    protected final class_2338 field_11867;
    private class_2680 cachedState;

    public class_2586(class_2338 pos, class_2680 state) {
        this.field_11867 = pos.method_10062();
        this.cachedState = state;
    }

    public class_2338 method_11016() { return field_11867; }

    public class_2680 method_11010() { return cachedState; }

    void setCachedState(class_2680 state) { this.cachedState = state; }

    /** markDirty: nothing to save in the stand-in world. */
    public void method_5431() { }
}
