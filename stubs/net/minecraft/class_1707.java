// Stand-in for Minecraft 1.21.11 class_1707 (GenericContainerScreenHandler): a chest menu of rows x 9
// container slots followed by the player's 27 main and 9 hotbar slots.
package net.minecraft;

public class class_1707 extends class_1703 {
	private final class_1263 inventory;
	private final int rows;

	public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
		super(type, syncId);
		// The inventory's onOpen and onClose are never called here, though the game calls them on
		// opening and closing.
		this.inventory = inventory;
		this.rows = rows;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < 9; c++) method_7621(new class_1735(inventory, c + r * 9, 8 + c * 18, 18 + r * 18));
		int y = 18 + rows * 18 + 13;
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 9; c++) method_7621(new class_1735(playerInventory, c + r * 9 + 9, 8 + c * 18, y + r * 18));
		for (int c = 0; c < 9; c++) method_7621(new class_1735(playerInventory, c, 8 + c * 18, y + 58));
	}

	@Override
	public boolean method_7597(class_1657 player) { return inventory.method_5443(player); }

	@Override
	public class_1799 method_7601(class_1657 player, int index) {
		class_1735 slot = field_7761.get(index);
		if (!slot.method_7681()) return class_1799.field_8037;
		class_1799 stack = slot.method_7677();
		class_1799 copy = stack.method_7972();
		int end = rows * 9;
		boolean moved = index < end
			? method_7616(stack, end, field_7761.size(), true)
			: method_7616(stack, 0, end, false);
		if (!moved) return class_1799.field_8037;
		if (stack.method_7960()) slot.method_7673(class_1799.field_8037); else slot.method_7668();
		return copy;
	}
}
