// Stand-in for Minecraft 1.21.11 class_2246 (Blocks): the blocks the mod names, each a real
// class_2248 with its hardness, shape and default state.
package net.minecraft;

import java.util.function.BiFunction;

public final class class_2246 {
    private static final class_265 CUBE = class_259.method_1077();
    private static final class_265 NONE = class_259.method_1073();

    public static final class_2248 field_10124 = replaceable(passable("air", 0.0F, NONE));
    public static final class_2248 field_10543 = replaceable(passable("cave_air", 0.0F, NONE));
    public static final class_2248 field_10243 = replaceable(passable("void_air", 0.0F, NONE));
    public static final class_2248 field_10382 = fluid("water", class_3610.WATER);
    public static final class_2248 field_10164 = fluid("lava", class_3610.LAVA);
    /** BUBBLE_COLUMN: water that lifts, or drags down while its drag property is set. */
    public static final class_2248 field_10422 = fluid("bubble_column", class_3610.WATER, class_2741.field_12538);
    public static final class_2248 field_10036 = replaceable(passable("fire", 0.0F, NONE));
    /** MOVING_PISTON: its shape follows the moving block, so it is dynamic. */
    public static final class_2248 field_10008 = dynamic(passable("moving_piston", -1.0F, NONE));
    public static final class_2248 field_10540 = new class_2248("obsidian", 50.0F, CUBE);
    public static final class_2248 field_9987 = new class_2248("bedrock", -1.0F, CUBE);
    public static final class_2248 field_23152 = new class_2248("respawn_anchor", 50.0F, CUBE);
    public static final class_2248 field_10029 = new class_2248("cactus", 0.4F, box(1, 0, 1, 15, 15, 15));
    public static final class_2248 field_10030 = new class_2248("slime_block", 0.0F, CUBE);
    public static final class_2248 field_21211 = new class_2248("honey_block", 0.0F, box(1, 0, 1, 15, 15, 15));
    public static final class_2248 field_10092 = new class_2248("magma_block", 0.5F, CUBE);
    public static final class_2248 field_10375 = new class_2248("tnt", 0.0F, CUBE);
    public static final class_2248 field_10114 = new class_2248("soul_sand", 0.5F, box(0, 0, 0, 16, 14, 16));
    public static final class_2248 field_22090 = new class_2248("soul_soil", 0.5F, CUBE);
    public static final class_2248 field_37576 = new class_2248("mud", 0.5F, box(0, 0, 0, 16, 14, 16));
    public static final class_2248 field_37547 = new class_2248("muddy_mangrove_roots", 0.7F, CUBE);
    public static final class_2248 field_10295 = new class_2248("ice", 0.5F, CUBE);
    public static final class_2248 field_10225 = new class_2248("packed_ice", 0.5F, CUBE);
    public static final class_2248 field_10384 = new class_2248("blue_ice", 2.8F, CUBE);
    public static final class_2248 field_10110 = new class_2248("frosted_ice", 0.5F, CUBE);
    public static final class_2248 field_10343 = passable("cobweb", 4.0F, CUBE);
    /**
     * Powder snow never collides here, unlike Minecraft, where entities wearing leather boots can
     * stand on it.
     */
    public static final class_2248 field_27879 = passable("powder_snow", 0.25F, CUBE);
    public static final class_2248 field_16999 = passable("sweet_berry_bush", 0.0F, box(1, 0, 1, 15, 16, 15));
    public static final class_2248 field_10424 = passable("sugar_cane", 0.0F, box(2, 0, 2, 14, 16, 14));
    /**
     * The stem always sits at the block's centre, while Minecraft shifts bamboo by a random offset
     * that depends on its position.
     */
    public static final class_2248 field_10211 = new class_2248("bamboo", 1.0F, box(6.5, 0, 6.5, 9.5, 16, 9.5));
    public static final class_2248 field_10108 = passable("bamboo_sapling", 1.0F, box(4, 0, 4, 12, 12, 12));
    /** SNOW, one layer: no collision. */
    public static final class_2248 field_10477 = replaceable(passable("snow", 0.1F, box(0, 0, 0, 16, 2, 16)));
    /** SCAFFOLDING: stood on from above, walked through from the side. */
    public static final class_2248 field_16492 = new class_2248("scaffolding", 0.0F, box(0, 14, 0, 16, 16, 16));
    public static final class_2248 field_10443 = new class_2248("ender_chest", 22.5F, box(1, 0, 1, 15, 14, 15));
    public static final class_2248 field_10034 = container("chest", 2.5F, box(1, 0, 1, 15, 14, 15), class_2595::new);
    public static final class_2248 field_10380 = container("trapped_chest", 2.5F, box(1, 0, 1, 15, 14, 15), class_2595::new);

    static {
        // Blocks the mod only reaches through their items (class_1802 finds blocks by id): the
        // rail, and the shulker boxes, plain and of every dye colour.
        passable("rail", 0.7F, box(0, 0, 0, 16, 2, 16));
        new class_2480("shulker_box");
        for (String colour : ("white orange magenta light_blue yellow lime pink gray light_gray cyan purple blue brown "
                + "green red black").split(" "))
            new class_2480(colour + "_shulker_box");
    }

    private class_2246() {}

    /** A shape from block-local sixteenths. */
    private static class_265 box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return class_259.method_1081(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /** A block nothing collides with. */
    private static class_2248 passable(String id, float hardness, class_265 shape, class_2769<?>... properties) {
        class_2248 b = new class_2248(id, hardness, shape, properties);
        b.collidable = false;
        return b;
    }

    private static class_2248 fluid(String id, class_3610 fluid, class_2769<?>... properties) {
        class_2248 b = replaceable(passable(id, 100.0F, NONE, properties));
        b.fluid = fluid;
        return b;
    }

    private static class_2248 replaceable(class_2248 b) {
        b.replaceable = true;
        return b;
    }

    private static class_2248 dynamic(class_2248 b) {
        b.dynamicBounds = true;
        return b;
    }

    private static class_2248 container(String id, float hardness, class_265 shape, BiFunction<class_2338, class_2680, class_2586> entity) {
        return new ContainerBlock(id, hardness, shape, entity);
    }

    /** A block whose block entity holds slots (chests, barrels). */
    private static final class ContainerBlock extends class_2248 implements class_2343 {
        private final BiFunction<class_2338, class_2680, class_2586> entity;

        ContainerBlock(String id, float hardness, class_265 shape, BiFunction<class_2338, class_2680, class_2586> entity) {
            super(id, hardness, shape);
            this.entity = entity;
        }

        @Override public class_2586 method_10123(class_2338 pos, class_2680 state) { return entity.apply(pos, state); }
    }
}
