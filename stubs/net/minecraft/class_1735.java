// Stand-in for Minecraft 1.21.11 class_1735 (Slot): only the members the mod calls.
package net.minecraft;

public class class_1735 {
	/** index in the inventory */
	private final int field_7875;
	/** inventory */
	public final class_1263 field_7871;
	/** id in the menu */
	public int field_7874;
	/** x, y (client layout only) */
	public final int field_7873;
	public final int field_7872;

	public class_1735(class_1263 inventory, int index, int x, int y) {
		this.field_7871 = inventory;
		this.field_7875 = index;
		this.field_7873 = x;
		this.field_7872 = y;
	}

	/** getStack */
	public class_1799 method_7677() { return field_7871.method_5438(field_7875); }

	/** hasStack */
	public boolean method_7681() { return !method_7677().method_7960(); }

	/** setStack */
	public void method_7673(class_1799 stack) {
		field_7871.method_5447(field_7875, stack);
		method_7668();
	}

	/** markDirty */
	public void method_7668() { field_7871.method_5431(); }

	/** getMaxItemCount */
	public int method_7675() { return field_7871.method_5444(); }

	/** getMaxItemCount(stack) */
	public int method_7676(class_1799 stack) { return Math.min(method_7675(), stack.method_7914()); }

	/** takeStack */
	public class_1799 method_7671(int amount) { return field_7871.method_5434(field_7875, amount); }

	/** canInsert */
	public boolean method_7680(class_1799 stack) { return true; }

	/** canTakeItems */
	public boolean method_7674(class_1657 player) { return true; }

	/** onTakeItem */
	public void method_7667(class_1657 player, class_1799 stack) { method_7668(); }

	/** insertStack(stack, count): puts up to count of the stack into this slot; returns what is left. */
	public class_1799 method_32756(class_1799 stack, int count) {
		if (stack.method_7960() || !method_7680(stack)) return stack;
		class_1799 here = method_7677();
		int n = Math.min(Math.min(count, stack.method_7947()), method_7676(stack) - here.method_7947());
		if (n <= 0) return stack;
		if (here.method_7960()) {
			method_7673(stack.method_7971(n));
		} else if (class_1799.method_31577(here, stack)) {
			stack.method_7934(n);
			here.method_7933(n);
			method_7673(here);
		}
		return stack;
	}
}
