// Stand-in for Minecraft 1.21.11 class_5712 (GameEvent): only the members the mod calls.
package net.minecraft;

public record class_5712(int notificationRadius) {
    /** BLOCK_OPEN */
    public static final class_6880<class_5712> field_28168 = class_6880.method_40223(new class_5712(16));
}
