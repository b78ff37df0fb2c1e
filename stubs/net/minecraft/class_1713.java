// Stand-in for Minecraft 1.21.11 class_1713 (SlotActionType): only the members the mod calls.
package net.minecraft;

public enum class_1713 {
	/** PICKUP */ field_7790,
	/** QUICK_MOVE */ field_7794,
	/** SWAP */ field_7791,
	/** CLONE */ field_7796,
	/** THROW */ field_7795,
	/** QUICK_CRAFT */ field_7789,
	/** PICKUP_ALL */ field_7793
}
