// Stand-in for Minecraft 1.21.11 class_22 (MapState) with its nested class_5637 (UpdateData): only
// the members the mod calls.
package net.minecraft;

public class class_22 {
    /** A rectangle of map pixels: its corner, size and colour bytes, row by row. */
    public record class_5637(int startX, int startZ, int width, int height, byte[] colors) {
        /** Writes the rectangle into a 128x128 map's colours. */
        public void applyTo(byte[] mapColors) {
            for (int x = 0; x < width; x++)
                for (int z = 0; z < height; z++)
                    mapColors[startX + x + (startZ + z) * 128] = colors[x + z * width];
        }
    }
}
