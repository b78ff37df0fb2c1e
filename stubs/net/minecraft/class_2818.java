// Stand-in for Minecraft 1.21.11 class_2818 (WorldChunk): a 16-wide column of sections and the
// block entities in it. Only the members the mod calls.
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class class_2818 extends class_2791 {
    private final class_1937 world;
    private final class_2826[] sections;
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();

    public class_2818(class_1937 world) {
        this.world = world;
        this.sections = new class_2826[world.method_31605() >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new class_2826();
    }

    public class_2826[] method_12006() { return sections; }

    /** getSectionIndex */
    public int method_31602(int y) { return (y >> 4) - (world.method_31607() >> 4); }

    @Override public class_2680 method_8320(class_2338 p) {
        int i = method_31602(p.method_10264());
        if (i < 0 || i >= sections.length) return class_2246.field_10243.method_9564();
        return sections[i].method_12254(p.method_10263(), p.method_10264(), p.method_10260());
    }

    @Override public class_2586 method_8321(class_2338 p) { return blockEntities.get(p); }

    /** getBlockEntities */
    public Map<class_2338, class_2586> method_12214() { return Collections.unmodifiableMap(blockEntities); }

    /**
     * setBlockState: stores the state and replaces the block entity when the block changes;
     * returns the previous state, or null when nothing changed.
     */
    public class_2680 method_12010(class_2338 p, class_2680 state, int flags) {
        int i = method_31602(p.method_10264());
        if (i < 0 || i >= sections.length) return null;
        // Heightmaps, light and the old and new blocks' callbacks are not updated or run here,
        // unlike Minecraft's chunk.
        class_2680 old = sections[i].method_12256(p.method_10263(), p.method_10264(), p.method_10260(), state);
        if (old == state) return null;
        class_2338 key = p.method_10062();
        class_2586 be = blockEntities.get(key);
        if (old.method_26204() != state.method_26204() || !(state.method_26204() instanceof class_2343)) {
            blockEntities.remove(key);
            if (state.method_26204() instanceof class_2343 provider) blockEntities.put(key, provider.method_10123(key, state));
        } else if (be != null) be.setCachedState(state);
        return old;
    }
}
