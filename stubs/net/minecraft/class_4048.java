// Stand-in for Minecraft 1.21.11 class_4048 (EntityDimensions): only what the stand-ins need.
// Not on an owners line; the return type of class_1297.method_18377.
package net.minecraft;

/**
 * Width and height only; the game's also carry eye height.
 */
public record class_4048(float comp_2185, float comp_2186) {
	public static class_4048 method_18384(float width, float height) { return new class_4048(width, height); }

	/** The box of these dimensions standing at the given position. */
	public class_238 method_30757(class_243 pos) {
		double w = comp_2185 / 2.0;
		return new class_238(pos.field_1352 - w, pos.field_1351, pos.field_1350 - w, pos.field_1352 + w, pos.field_1351 + comp_2186, pos.field_1350 + w);
	}
}
