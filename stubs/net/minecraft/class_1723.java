// Stand-in for Minecraft 1.21.11 class_1723 (PlayerScreenHandler): only what the stand-ins need.
// Not on an owners line; the player's own inventory menu (class_1657.field_7498). Slot 0 is the
// crafting result, 1-4 the crafting grid, 5-8 armor (head to feet), 9-35 the main inventory,
// 36-44 the hotbar and 45 the offhand.
package net.minecraft;

public class class_1723 extends class_1703 {
	public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) {
		super(null, 0);
		class_1277 crafting = new class_1277(5);
		for (int i = 0; i < 5; i++) method_7621(new class_1735(crafting, i, 0, 0));
		for (int i = 0; i < 4; i++) method_7621(new class_1735(inventory, 39 - i, 0, 0));
		for (int i = 9; i < 36; i++) method_7621(new class_1735(inventory, i, 0, 0));
		for (int i = 0; i < 9; i++) method_7621(new class_1735(inventory, i, 0, 0));
		method_7621(new class_1735(inventory, 40, 0, 0));
	}

	/**
	 * Shift-click moves nothing, unlike the game, and the crafting slots are a plain inventory
	 * that never crafts.
	 */
	@Override
	public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }

	@Override
	public boolean method_7597(class_1657 player) { return true; }
}
