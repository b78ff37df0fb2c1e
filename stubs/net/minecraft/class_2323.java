// Stand-in for Minecraft 1.21.11 class_2323 (DoorBlock): a two-high door of a block set, which
// collides only while closed. Only the members the mod calls.
package net.minecraft;

public class class_2323 extends class_2248 {
    /** OPEN */
    public static final class_2769<Boolean> field_10945 = class_2741.field_12537;
    /** HALF */
    public static final class_2769<class_2756> field_10946 = class_2741.field_12533;

    private final class_8177 type;

    public class_2323(String id, class_8177 type, float hardness) {
        super(id, hardness, class_259.method_1077(), field_10945, field_10946, class_2741.field_12484);
        this.type = type;
    }

    /** getBlockSetType */
    public class_8177 method_51169() { return type; }

    @Override class_265 collisionShape(class_2680 state) {
        // An open door has no collision here, unlike the game, where an open door still collides
        // as a thin panel.
        return state.method_11654(field_10945) ? class_259.method_1073() : super.collisionShape(state);
    }
}
