// Stand-in for Minecraft 1.21.11 class_1263 (Inventory): only the members the mod calls.
package net.minecraft;

public interface class_1263 {
	/** size */
	int method_5439();

	/** getStack */
	class_1799 method_5438(int slot);

	/** removeStack(slot, amount): splits off up to amount. */
	class_1799 method_5434(int slot, int amount);

	/** removeStack(slot): takes the whole stack out. */
	class_1799 method_5441(int slot);

	/** setStack */
	void method_5447(int slot, class_1799 stack);

	/** getMaxCountPerStack */
	default int method_5444() { return 99; }

	/** getMaxCount(stack) */
	default int method_58350(class_1799 stack) { return Math.min(method_5444(), stack.method_7914()); }

	/** markDirty */
	void method_5431();

	/** canPlayerUse */
	default boolean method_5443(class_1657 player) { return true; }

	/** onOpen: lid animations and viewer counts in the game; nothing here. */
	default void method_5435(class_1657 player) { }

	/** onClose */
	default void method_5432(class_1657 player) { }

	/** clear */
	default void method_5448() {
		for (int i = 0; i < method_5439(); i++) method_5447(i, class_1799.field_8037);
	}
}
