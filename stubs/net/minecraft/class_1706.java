// Stand-in for Minecraft 1.21.11 class_1706 (AnvilScreenHandler, with its ForgingScreenHandler part):
// two input slots, one output slot, then the player's 27 main and 9 hotbar slots. The output is
// the left input renamed to the typed name (repairs and enchant merging are left out).
package net.minecraft;

public class class_1706 extends class_1703 {
	/** input (left and right) */
	protected final class_1263 field_22480 = new class_1277(2);
	/** output */
	protected final class_1263 field_22479 = new class_1277(1);
	private String newItemName;

	public class_1706(int syncId, class_1661 playerInventory, class_3914 context) {
		super(class_3917.ANVIL, syncId);
		method_7621(new class_1735(field_22480, 0, 27, 47));
		method_7621(new class_1735(field_22480, 1, 76, 47));
		method_7621(new class_1735(field_22479, 0, 134, 47) {
			@Override public boolean method_7680(class_1799 stack) { return false; }
			// Taking needs only a stack here, but the game also needs a positive level cost and,
			// outside creative, enough levels.
			@Override public boolean method_7674(class_1657 player) { return method_24927(player, method_7681()); }
			@Override public void method_7667(class_1657 player, class_1799 stack) { method_24923(player, stack); }
		});
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 9; c++) method_7621(new class_1735(playerInventory, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
		for (int c = 0; c < 9; c++) method_7621(new class_1735(playerInventory, c, 8 + c * 18, 142));
	}

	/** setNewItemName: true when the name was taken. */
	public boolean method_7625(String name) {
		// Any name is taken and true is returned, while the game rejects names longer than 50
		// characters.
		this.newItemName = name;
		method_24928();
		return true;
	}

	/** updateResult */
	public void method_24928() {
		class_1799 input = field_22480.method_5438(0);
		if (input.method_7960() || newItemName == null || newItemName.isBlank()) {
			field_22479.method_5447(0, class_1799.field_8037);
			return;
		}
		class_1799 out = input.method_7972();
		out.method_57379(class_9334.field_49631, class_2561.method_43470(newItemName));
		field_22479.method_5447(0, out);
	}

	/** canTakeOutput */
	protected boolean method_24927(class_1657 player, boolean present) { return present; }

	/** onTakeOutput: the inputs are used up. */
	protected void method_24923(class_1657 player, class_1799 stack) {
		// No levels are charged and the anvil is never damaged here, unlike the game.
		field_22480.method_5447(0, class_1799.field_8037);
		field_22480.method_5447(1, class_1799.field_8037);
	}

	@Override
	public boolean method_7597(class_1657 player) { return true; }

	@Override
	public class_1799 method_7601(class_1657 player, int index) {
		class_1735 slot = field_7761.get(index);
		if (!slot.method_7681()) return class_1799.field_8037;
		class_1799 stack = slot.method_7677();
		class_1799 copy = stack.method_7972();
		boolean moved = index < 3
			? method_7616(stack, 3, field_7761.size(), true)
			: method_7616(stack, 0, 2, false);
		if (!moved) return class_1799.field_8037;
		if (stack.method_7960()) slot.method_7673(class_1799.field_8037); else slot.method_7668();
		if (index == 2) slot.method_7667(player, copy);
		return copy;
	}

	/** onClosed: the inputs go back to the player. */
	@Override
	public void method_7595(class_1657 player) {
		super.method_7595(player);
		for (int i = 0; i < field_22480.method_5439(); i++) {
			class_1799 stack = field_22480.method_5441(i);
			if (!stack.method_7960()) player.method_31548().method_7398(stack);
		}
	}
}
