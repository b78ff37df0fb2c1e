// Stand-in for Minecraft 1.21.11 class_7157 (CommandRegistryAccess): only the members the mod calls
// (none; the Fabric command callback hands it over). Not on an owners line.
package net.minecraft;

/** The registries commands may look things up in while they are registered. */
public interface class_7157 {
}
