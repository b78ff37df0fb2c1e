// Stand-in for Minecraft 1.21.11 class_2680 (BlockState): a block with its property values. Each
// combination exists once, so states compare by identity. Only the members the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = new LinkedHashMap<>(values);
    }

    public class_2248 method_26204() { return block; }

    /** isOf */
    public boolean method_27852(class_2248 b) { return block == b; }

    /** isIn */
    public boolean method_26164(class_6862<class_2248> tag) { return block.tags.contains(tag); }

    public boolean method_26215() { return block == class_2246.field_10124 || block == class_2246.field_10543 || block == class_2246.field_10243; }

    /** isReplaceable: placing a block here replaces this one. */
    public boolean method_45474() { return block.replaceable; }

    /** blocksMovement */
    public boolean method_51366() { return block.collidable; }

    /** isSideSolidFullSquare: a colliding full cube has every face full. */
    public boolean method_26206(class_1922 world, class_2338 pos, class_2350 side) {
        // Only a full cube counts here, so a bottom slab's lower face is not full, unlike
        // Minecraft, which checks the face asked for.
        return method_26220(world, pos) == class_259.method_1077();
    }

    /** contains */
    public boolean method_28498(class_2769<?> property) { return values.containsKey(property); }

    /** get */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) v;
    }

    /** with */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.method_11898().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.stateFor(next);
    }

    public class_3610 method_26227() { return block.fluid; }

    /** getOutlineShape */
    public class_265 method_26218(class_1922 world, class_2338 pos) { return block.shape; }

    /** getCollisionShape */
    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return block.collisionShape(this);
    }

    /** exceedsCube: the shape reaches outside its block. */
    public boolean method_26209() {
        for (class_238 b : block.shape.boxes)
            if (b.field_1323 < 0 || b.field_1322 < 0 || b.field_1321 < 0 || b.field_1320 > 1 || b.field_1325 > 1 || b.field_1324 > 1) return true;
        return false;
    }

    /** shouldSuffocate: a colliding full cube. */
    public boolean method_26228(class_1922 world, class_2338 pos) {
        // Any colliding full cube suffocates here, including blocks such as glass that Minecraft
        // exempts.
        return block.collisionShape(this) == class_259.method_1077();
    }

    /** getHardness: -1 for unbreakable blocks. */
    public float method_26214(class_1922 world, class_2338 pos) { return block.hardness; }

    /**
     * calcBlockBreakingDelta: the share of the block broken per tick: the main-hand item's mining
     * speed / hardness / 30 (every block counts as harvestable), and 0 for unbreakable blocks.
     */
    public float method_26165(class_1657 player, class_1922 world, class_2338 pos) {
        float h = method_26214(world, pos);
        if (h < 0) return 0.0F;
        // Efficiency, haste, water and being off the ground leave the speed unchanged here, unlike
        // Minecraft.
        return h == 0 ? 1.0F : player.method_6047().method_7924(this) / h / 30.0F;
    }

    /** hasBlockEntity */
    public boolean method_31709() { return block instanceof class_2343; }

    /** onUse with an empty hand */
    public class_1269 method_55781(class_1937 world, class_1657 player, class_3965 hit) {
        return block.onUse(this, world, hit.method_17777(), player, hit);
    }

    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
