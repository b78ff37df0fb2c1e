// Stand-in for Minecraft 1.21.11 class_2741 (Properties): only the members the mod calls.
package net.minecraft;

import java.util.List;

public final class class_2741 {
    /** POWERED */
    public static final class_2769<Boolean> field_12484 = class_2769.ofBoolean("powered");
    /** OPEN */
    public static final class_2769<Boolean> field_12537 = class_2769.ofBoolean("open");
    /** DRAG (of a bubble column), true by default */
    public static final class_2769<Boolean> field_12538 = new class_2769<>("drag", List.of(true, false));
    /** DOUBLE_BLOCK_HALF, lower by default */
    public static final class_2769<class_2756> field_12533 = new class_2769<>("half", List.of(class_2756.field_12617, class_2756.field_12609));

    private class_2741() {}
}
