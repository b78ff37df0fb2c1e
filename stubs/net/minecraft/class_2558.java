// Stand-in for Minecraft 1.21.11 class_2558 (ClickEvent): only the members the mod calls.
package net.minecraft;

public interface class_2558 {

	/** CopyToClipboard */
	record class_10606(String value) implements class_2558 {
	}
}
