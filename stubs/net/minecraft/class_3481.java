// Stand-in for Minecraft 1.21.11 class_3481 (BlockTags): only the members the mod calls. The
// blocks that are in a tag are listed in class_2246.
package net.minecraft;

public final class class_3481 {
    /** BUTTONS */
    public static final class_6862<class_2248> field_15493 = of("buttons");
    /** CLIMBABLE */
    public static final class_6862<class_2248> field_22414 = of("climbable");

    private class_3481() {}

    private static class_6862<class_2248> of(String id) { return class_6862.method_40092(class_7924.field_41254, class_2960.method_60656(id)); }
}
