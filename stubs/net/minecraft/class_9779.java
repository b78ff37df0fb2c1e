// Stand-in for Minecraft 1.21.11 class_9779 (RenderTickCounter): only the members the mod calls.
package net.minecraft;

/** Frame timing handed to HUD callbacks; the mod reads nothing from it. */
public interface class_9779 {
}
