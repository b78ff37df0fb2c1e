// Stand-in for Minecraft 1.21.11 class_124 (Formatting): only the members the mod calls.
package net.minecraft;

public enum class_124 {
	field_1074('0'), // BLACK
	field_1058('1'), // DARK_BLUE
	field_1077('2'), // DARK_GREEN
	field_1062('3'), // DARK_AQUA
	field_1079('4'), // DARK_RED
	field_1064('5'), // DARK_PURPLE
	field_1065('6'), // GOLD
	field_1080('7'), // GRAY
	field_1063('8'), // DARK_GRAY
	field_1078('9'), // BLUE
	field_1060('a'), // GREEN
	field_1075('b'), // AQUA
	field_1061('c'), // RED
	field_1076('d'), // LIGHT_PURPLE
	field_1054('e'), // YELLOW
	field_1068('f'), // WHITE
	field_1067('l'); // BOLD

	private final char code;

	class_124(char code) {
		this.code = code;
	}

	/** The name in text JSON ("dark_red"; "bold" for the bold format). */
	String jsonName() {
		return new String[] {"black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray", "dark_gray",
				"blue", "green", "aqua", "red", "light_purple", "yellow", "white", "bold"}[ordinal()];
	}

	static class_124 byJsonName(String name) {
		for (class_124 f : values()) if (f.jsonName().equals(name)) return f;
		throw new IllegalArgumentException("Unknown color: " + name);
	}

	@Override public String toString() { return "\u00a7" + code; }
}
