// Stand-in for Minecraft 1.21.11 class_3610 (FluidState): empty, or a source of water or lava.
// Only the members the mod calls.
package net.minecraft;

public final class class_3610 {
    /**
     * Only still sources exist here; the game also has flowing states at lower levels.
     */
    static final class_3610 EMPTY = new class_3610("empty", false, 0);
    static final class_3610 WATER = new class_3610("water", true, 8);
    static final class_3610 LAVA = new class_3610("lava", true, 8);

    private final String fluid;
    private final boolean still;
    private final int level;

    private class_3610(String fluid, boolean still, int level) {
        this.fluid = fluid;
        this.still = still;
        this.level = level;
    }

    public boolean method_15769() { return this == EMPTY; }

    /** isStill: a source block. */
    public boolean method_15771() { return still; }

    /** getHeight: how high the fluid stands in its block (a source of water fills 8/9 of it). */
    public float method_15763(class_1922 world, class_2338 pos) {
        if (method_15769()) return 0.0F;
        return world.method_8316(pos.method_10084()).fluid.equals(fluid) ? 1.0F : level / 9.0F;
    }

    /** isIn: the water tag holds water, the lava tag lava. */
    public boolean method_15767(class_6862<class_3610> tag) { return !method_15769() && tag.comp_327().method_12832().equals(fluid); }

    @Override public String toString() { return "FluidState{" + fluid + "}"; }
}
