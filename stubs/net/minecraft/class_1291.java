// Stand-in for Minecraft 1.21.11 class_1291 (StatusEffect): only the members the mod calls.
package net.minecraft;

public class class_1291 {
	private final String id;
	private final boolean beneficial;

	public class_1291(String id, boolean beneficial) {
		this.id = id;
		this.beneficial = beneficial;
	}

	/** Beneficial (shown in the top row of the effect HUD). */
	public boolean method_5573() { return beneficial; }
	@Override public String toString() { return id; }
}
