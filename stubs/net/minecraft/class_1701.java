// Stand-in for Minecraft 1.21.11 class_1701 (TntMinecartEntity): only the members the mod calls.
// Not on an owners line; an entity the mod looks up by class. It rolls nowhere and does not explode.
package net.minecraft;

public class class_1701 extends class_1297 {
	public class_1701(class_1299<? extends class_1701> type, class_1937 world) { super(type, world); }
}
