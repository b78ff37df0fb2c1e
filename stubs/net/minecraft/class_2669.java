// Stand-in for Minecraft 1.21.11 class_2669 (PistonBlockEntity): the block a piston is moving.
// Only the target of the mod's mixins (method_11503, pushEntities).
package net.minecraft;

public class class_2669 extends class_2586 {
    private final class_2350 facing;
    /**
     * Never advanced in this stub, unlike Minecraft, where ticking moves it from 0 toward 1.
     */
    private float progress;

    public class_2669(class_2338 pos, class_2680 state, class_2350 facing) {
        super(pos, state);
        this.facing = facing;
    }

    /**
     * pushEntities (the stand-in world has no pistons that call it): moves the entities in the moving block's space along by the progress made. A
     * player's own client moves the player, so players only get the velocity.
     */
    private static void method_11503(class_1937 world, class_2338 pos, float nextProgress, class_2669 be) {
        float step = nextProgress - be.progress;
        if (step <= 0) return;
        class_2350 d = be.facing;
        class_238 space = new class_238(pos).method_989(d.method_10148() * be.progress, d.method_10164() * be.progress, d.method_10165() * be.progress);
        for (class_1297 entity : world.method_8335(null, space, e -> true)) {
            class_243 push = new class_243(d.method_10148() * step, d.method_10164() * step, d.method_10165() * step);
            if (entity instanceof class_3222) {
                entity.method_18799(entity.method_18798().method_1019(push));
            } else {
                entity.method_5784(class_1313.field_6310, push);
            }
        }
    }
}
