// Stand-in for Minecraft 1.21.11 class_10799 (RenderPipelines): only the members the mod calls.
// The pipelines are named markers here; nothing is rendered.
package net.minecraft;

public final class class_10799 {
	/** GUI_TEXTURED */
	public static final class_10799 field_56883 = new class_10799("gui_textured");

	private final String name;

	private class_10799(String name) {
		this.name = name;
	}

	@Override public String toString() { return name; }
}
