// Stand-in for Minecraft 1.21.11 class_1661 (PlayerInventory): only the members the mod calls.
// 41 slots: 0-8 hotbar, 9-35 main, 36-39 feet/legs/chest/head, 40 off hand.
package net.minecraft;

import java.util.Arrays;

public class class_1661 implements class_1263 {
	private static final int SIZE = 41;

	/** player */
	public final class_1657 field_7546;
	private final class_1799[] stacks = new class_1799[SIZE];
	private int selected;

	public class_1661(class_1657 player) {
		this.field_7546 = player;
		Arrays.fill(stacks, class_1799.field_8037);
	}

	/** isValidHotbarIndex */
	public static boolean method_7380(int slot) { return slot >= 0 && slot < 9; }

	/** getSelectedSlot */
	public int method_67532() { return selected; }

	/** setSelectedSlot */
	public void method_61496(int slot) { if (method_7380(slot)) this.selected = slot; }

	/** getSelectedStack (main hand) */
	public class_1799 method_7391() { return stacks[selected]; }

	@Override public int method_5439() { return SIZE; }

	@Override public class_1799 method_5438(int slot) {
		return slot >= 0 && slot < SIZE ? stacks[slot] : class_1799.field_8037;
	}

	@Override public class_1799 method_5434(int slot, int amount) {
		return method_5438(slot).method_7971(amount);
	}

	@Override public class_1799 method_5441(int slot) {
		class_1799 out = method_5438(slot);
		if (slot >= 0 && slot < SIZE) stacks[slot] = class_1799.field_8037;
		return out;
	}

	@Override public void method_5447(int slot, class_1799 stack) {
		if (slot >= 0 && slot < SIZE) stacks[slot] = stack == null ? class_1799.field_8037 : stack;
	}

	/**
	 * Does nothing here, while the game's player inventory counts each change so that changes can
	 * be noticed.
	 */
	@Override public void method_5431() {
	}

	/** getEmptySlot: first empty main/hotbar slot, or -1. */
	public int method_7376() {
		for (int i = 0; i < 36; i++) if (stacks[i].method_7960()) return i;
		return -1;
	}

	/** insertStack: merges into matching stacks, then empty slots, of the 36 main slots; true if any moved. */
	public boolean method_7394(class_1799 stack) {
		if (stack.method_7960()) return false;
		int before = stack.method_7947();
		// Slots are tried in order 0-35 only; when merging, the game first tries the selected
		// hotbar slot and the off hand.
		for (int i = 0; i < 36 && !stack.method_7960(); i++) {
			class_1799 s = stacks[i];
			if (!s.method_7960() && class_1799.method_31577(s, stack)) {
				int move = Math.min(stack.method_7947(), method_58350(s) - s.method_7947());
				if (move > 0) { s.method_7933(move); stack.method_7934(move); }
			}
		}
		for (int i = 0; i < 36 && !stack.method_7960(); i++) {
			if (stacks[i].method_7960()) {
				int move = Math.min(stack.method_7947(), method_58350(stack));
				stacks[i] = stack.method_46651(move);
				stack.method_7934(move);
			}
		}
		return stack.method_7947() < before;
	}

	/** offerOrDrop: inserts what fits and drops the rest at the player's feet. */
	public void method_7398(class_1799 stack) {
		method_7394(stack);
		if (!stack.method_7960()) field_7546.method_7328(stack, false);
	}
}
