// Stand-in for Minecraft 1.21.11 class_1569 (Monster): only the members the mod calls.
package net.minecraft;

public interface class_1569 {
}
