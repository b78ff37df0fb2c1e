// Stand-in for Minecraft 1.21.11 class_8177 (BlockSetType): the name of a wood or metal set and
// whether its doors open by hand. The type class_2323.method_51169 returns.
package net.minecraft;

public record class_8177(String comp_1470, boolean comp_1471) { }
