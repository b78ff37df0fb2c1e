// Stand-in for Minecraft 1.21.11 class_1665 (PersistentProjectileEntity): only the members the mod calls.
package net.minecraft;

public abstract class class_1665 extends class_1676 {
	protected class_1665(class_1299<? extends class_1665> type, class_1937 world) { super(type, world); }
}
