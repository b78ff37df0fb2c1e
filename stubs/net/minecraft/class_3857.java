// Stand-in for Minecraft 1.21.11 class_3857 (ThrownItemEntity): only the members the mod calls.
package net.minecraft;

public abstract class class_3857 extends class_1676 {
	private class_1799 item = class_1799.field_8037;

	protected class_3857(class_1299<? extends class_3857> type, class_1937 world) { super(type, world); }

	public class_1799 method_7495() { return item; }
	public void method_16940(class_1799 item) { this.item = item.method_7972(); }
}
