// Stand-in for Minecraft 1.21.11 class_268 (Team): only the members the mod calls.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

/** A scoreboard team: its name, colour, name prefix and member entries. */
public class class_268 {
	private final String name;
	private final Set<String> members = new LinkedHashSet<>();
	/**
	 * Null until set, where Minecraft's team starts with the reset formatting.
	 */
	private class_124 color;
	private class_2561 prefix = class_2561.method_43473();
	private boolean showFriendlyInvisibles = true;

	public class_268(String name) {
		this.name = name;
	}

	/** getName */
	public String method_1197() { return name; }

	/** getPlayerList */
	public Set<String> method_1204() { return members; }

	/** setColor */
	public void method_1141(class_124 color) { this.color = color; }

	/** getColor */
	public class_124 method_1202() { return color; }

	/** setPrefix */
	public void method_1138(class_2561 prefix) { this.prefix = prefix; }

	/** setShowFriendlyInvisibles */
	public void method_1143(boolean show) { this.showFriendlyInvisibles = show; }
}
