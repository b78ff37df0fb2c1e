// Stand-in for Minecraft 1.21.11 class_1923 (ChunkPos): only the members the mod calls.
package net.minecraft;

public class class_1923 {
    /** The largest chunk coordinate a world holds (30 million blocks out). */
    private static final int MAX = 1875066;

    public final int field_9181;
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public class_1923(class_2338 pos) { this(pos.method_10263() >> 4, pos.method_10260() >> 4); }

    /** toLong: x in the low 32 bits, z in the high 32. */
    public static long method_8331(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

    public long method_8324() { return method_8331(field_9181, field_9180); }

    /** Whether the chunk coordinates lie inside the world's limits. */
    public static boolean method_76803(int x, int z) { return Math.abs(x) <= MAX && Math.abs(z) <= MAX; }

    @Override public boolean equals(Object o) { return o instanceof class_1923 p && p.field_9181 == field_9181 && p.field_9180 == field_9180; }

    /**
     * Hashes the packed long rather than using the game's own mix, so hash-set iteration order can
     * differ.
     */
    @Override public int hashCode() { return Long.hashCode(method_8324()); }

    @Override public String toString() { return "[" + field_9181 + ", " + field_9180 + "]"; }
}
