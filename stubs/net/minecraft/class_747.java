// Stand-in for Minecraft 1.21.11 class_747 (SimpleNamedScreenHandlerFactory): only the members the mod calls.
package net.minecraft;

public final class class_747 {
	/** Makes the menu for a player (the game's ScreenHandlerFactory, never named by the mod). */
	@FunctionalInterface
	public interface Factory {
		class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player);
	}

	private final Factory factory;
	private final class_2561 name;

	public class_747(Factory factory, class_2561 name) {
		this.factory = factory;
		this.name = name;
	}

	/** getDisplayName */
	public class_2561 method_5476() { return name; }

	/** createMenu */
	public class_1703 method_17357(int syncId, class_1661 playerInventory, class_1657 player) {
		return factory.createMenu(syncId, playerInventory, player);
	}
}
