// Stand-in for Minecraft 1.21.11 class_10182 (EntityPosition): only the members the mod calls.
package net.minecraft;

public record class_10182(class_243 position, class_243 deltaMovement, float yaw, float pitch) {
}
