// Stand-in for Minecraft 1.21.11 class_3726 (ShapeContext): only the members the mod calls.
package net.minecraft;

public interface class_3726 {
    /** absent: no entity. */
    static class_3726 method_16194() { return new class_3726() { }; }

    /** of(entity) */
    static class_3726 method_16195(class_1297 entity) { return new class_3726() { }; }

    /** The collision shape of a block as this context sees it. */
    default class_265 method_62878(class_2680 state, class_1922 world, class_2338 pos) {
        // Entity ignored here, unlike the game's entity-aware contexts.
        return state.method_26220(world, pos);
    }
}
