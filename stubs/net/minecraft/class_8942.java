// Stand-in for Minecraft 1.21.11 class_8942 (ErrorReporter): only the members the mod calls.
package net.minecraft;

/** Collects problems met while reading or writing saved data. */
public interface class_8942 {
	/** EMPTY: keeps no reports. */
	class_8942 field_60348 = new class_8942() { };
}
