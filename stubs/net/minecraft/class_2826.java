// Stand-in for Minecraft 1.21.11 class_2826 (ChunkSection): a 16x16x16 cube of block states,
// air unless set. Only the members the mod calls.
package net.minecraft;

import java.util.Arrays;
import java.util.function.Predicate;

public class class_2826 {
    /** Made on the first set; until then the section is all air. */
    private class_2680[] states;
    /**
     * Only non-air blocks are counted; Minecraft's section also counts random-ticking blocks and
     * fluids.
     */
    private int nonAir;

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }

    /** getBlockState by local coordinates */
    public class_2680 method_12254(int x, int y, int z) {
        return states == null ? class_2246.field_10124.method_9564() : states[index(x, y, z)];
    }

    /** setBlockState by local coordinates; returns the previous state. */
    public class_2680 method_12256(int x, int y, int z, class_2680 state) {
        if (states == null) {
            states = new class_2680[4096];
            Arrays.fill(states, class_2246.field_10124.method_9564());
        }
        int i = index(x, y, z);
        class_2680 old = states[i];
        states[i] = state;
        if (!old.method_26215()) nonAir--;
        if (!state.method_26215()) nonAir++;
        return old;
    }

    /** isEmpty: only air. */
    public boolean method_38292() { return nonAir == 0; }

    /** hasAny */
    public boolean method_19523(Predicate<class_2680> predicate) {
        if (states == null) return predicate.test(class_2246.field_10124.method_9564());
        for (class_2680 s : states) if (predicate.test(s)) return true;
        return false;
    }
}
