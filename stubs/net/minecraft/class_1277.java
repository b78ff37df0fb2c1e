// Stand-in for Minecraft 1.21.11 class_1277 (SimpleInventory): only the members the mod calls.
package net.minecraft;

import java.util.Arrays;

public class class_1277 implements class_1263 {
	private final class_1799[] stacks;

	public class_1277(int size) {
		this.stacks = new class_1799[size];
		Arrays.fill(stacks, class_1799.field_8037);
	}

	@Override public int method_5439() { return stacks.length; }

	@Override public class_1799 method_5438(int slot) {
		return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037;
	}

	@Override public class_1799 method_5434(int slot, int amount) {
		class_1799 out = method_5438(slot).method_7971(amount);
		if (!out.method_7960()) method_5431();
		return out;
	}

	@Override public class_1799 method_5441(int slot) {
		class_1799 out = method_5438(slot);
		if (slot >= 0 && slot < stacks.length) stacks[slot] = class_1799.field_8037;
		return out;
	}

	@Override public void method_5447(int slot, class_1799 stack) {
		// The stack is stored as given; the game's SimpleInventory also caps its count to the
		// slot's maximum.
		stacks[slot] = stack == null ? class_1799.field_8037 : stack;
		method_5431();
	}

	/**
	 * Empty in this stub; the game's SimpleInventory notifies its listeners here.
	 */
	@Override public void method_5431() {
	}
}
