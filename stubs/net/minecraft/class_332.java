// Stand-in for Minecraft 1.21.11 class_332 (DrawContext): only the members the mod calls.
// Nothing is rendered: each draw call is recorded as a line of text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
	private final int width;
	private final int height;
	private final List<String> drawn = new ArrayList<>();

	public class_332(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** What has been drawn so far, one entry per call. */
	public List<String> drawn() { return drawn; }

	/** getScaledWindowWidth */
	public int method_51421() { return width; }

	/** getScaledWindowHeight */
	public int method_51443() { return height; }

	/** drawGuiTexture */
	public void method_52706(class_10799 pipeline, class_2960 sprite, int x, int y, int w, int h) {
		drawn.add("sprite " + sprite + " " + x + "," + y + " " + w + "x" + h);
	}

	/** drawGuiTexture, tinted */
	public void method_52707(class_10799 pipeline, class_2960 sprite, int x, int y, int w, int h, int color) {
		drawn.add("sprite " + sprite + " " + x + "," + y + " " + w + "x" + h + " #" + Integer.toHexString(color));
	}

	/** drawItem */
	public void method_51427(class_1799 stack, int x, int y) {
		drawn.add("item " + stack + " " + x + "," + y);
	}

	/** drawStackOverlay (count and damage bar) */
	public void method_51431(Object textRenderer, class_1799 stack, int x, int y) {
		// Records the count even when it is 1, which Minecraft does not draw, and no damage bar.
		drawn.add("overlay " + stack.method_7947() + " " + x + "," + y);
	}
}
