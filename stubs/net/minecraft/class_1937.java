// Stand-in for Minecraft 1.21.11 class_1937 (World): a map of block states kept in chunks (air
// unless set), with its entity list and the getters that search it. Only the members the mod calls.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

public class class_1937 implements class_1922 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_nether"));

    private final class_5321<class_1937> key;
    final Long2ObjectMap<class_2818> chunks = new Long2ObjectOpenHashMap<>();
    final List<class_1297> entities = new ArrayList<>();
    private final class_8109 damageSources = new class_8109();
    /**
     * The difficulty is fixed for the life of this stub world and has no setter, unlike Minecraft,
     * where it comes from the level's properties and can be changed.
     */
    private final class_1267 difficulty = class_1267.field_5802;
    long time;

    public class_1937(class_5321<class_1937> key) { this.key = key; }

    public class_5321<class_1937> method_27983() { return key; }

    /**
     * Always false: this stub world is never a client world, unlike Minecraft's World, which
     * reports the side it was made on.
     */
    public boolean method_8608() { return false; }

    /** isDebugWorld */
    public boolean method_27982() { return false; }

    /** getTime: ticks since the world started. */
    public long method_75260() { return time; }

    public class_1267 method_8407() { return difficulty; }

    public class_5455 method_30349() { return class_5455.INSTANCE; }

    public class_8109 method_48963() { return damageSources; }

    // ---- height and bounds ----
    public int method_31607() { return -64; }

    /**
     * Every world here spans 384 blocks up from -64, whatever its key, the_nether included, unlike
     * Minecraft, where the height and floor come from the dimension type (the nether runs from 0
     * to 255).
     */
    public int method_31605() { return 384; }

    /** getTopYInclusive */
    public int method_31600() { return method_31607() + method_31605() - 1; }

    /** Whether a position lies inside the world: within its height and its horizontal limits. */
    public boolean method_76805(class_2338 pos) {
        return pos.method_10264() >= method_31607() && pos.method_10264() <= method_31600()
                && class_1923.method_76803(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    // ---- chunks and blocks ----
    /** getChunk: the column at these chunk coordinates, made on first use. */
    public class_2818 method_8497(int cx, int cz) {
        return chunks.computeIfAbsent(class_1923.method_8331(cx, cz), k -> new class_2818(this));
    }

    /** getChunkAsView */
    public class_1922 method_22338(int cx, int cz) { return method_8497(cx, cz); }

    private class_2818 loadedChunk(class_2338 pos) {
        return chunks.get(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4));
    }

    @Override public class_2680 method_8320(class_2338 pos) {
        if (pos.method_10264() < method_31607() || pos.method_10264() > method_31600()) return class_2246.field_10243.method_9564();
        class_2818 chunk = loadedChunk(pos);
        // A chunk that was never set reads as air here, while Minecraft's world loads or generates
        // the chunk before it answers.
        return chunk == null ? class_2246.field_10124.method_9564() : chunk.method_8320(pos);
    }

    @Override public class_2586 method_8321(class_2338 pos) {
        class_2818 chunk = loadedChunk(pos);
        return chunk == null ? null : chunk.method_8321(pos);
    }

    /** setBlockState; false when the position is outside the world or nothing changed. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (!method_76805(pos)) return false;
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4).method_12010(pos, state, flags) != null;
    }

    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }

    /**
     * breakBlock: turns the block to air; with {@code drop}, a container's contents and the block's
     * own item (the stand-in has no loot tables) fall there as item entities.
     */
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breaker) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        List<class_1799> drops = new ArrayList<>();
        if (drop && method_8321(pos) instanceof class_1263 c) for (int i = 0; i < c.method_5439(); i++) drops.add(c.method_5438(i));
        class_1792 item = class_1792.all().get(state.method_26204().id());
        if (drop && item != null) drops.add(new class_1799(item));
        if (!method_8652(pos, class_2246.field_10124.method_9564(), 3)) return false;
        for (class_1799 stack : drops) {
            if (stack.method_7960()) continue;
            class_1542 entity = new class_1542(this, pos.method_10263() + 0.5, pos.method_10264() + 0.25, pos.method_10260() + 0.5, stack);
            entity.method_6982(10);
            method_8649(entity);
        }
        return true;
    }

    // ---- collisions ----
    /** The blocks whose collision shapes reach into the box. */
    private List<class_2338> collidingBlocks(class_238 box) {
        List<class_2338> out = new ArrayList<>();
        int x0 = class_3532.method_15357(box.field_1323) - 1, y0 = class_3532.method_15357(box.field_1322) - 1, z0 = class_3532.method_15357(box.field_1321) - 1;
        int x1 = class_3532.method_15357(box.field_1320) + 1, y1 = class_3532.method_15357(box.field_1325) + 1, z1 = class_3532.method_15357(box.field_1324) + 1;
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_265 shape = method_8320(pos).method_26220(this, pos);
                    if (!shape.method_1110() && class_259.method_1074(shape.method_66507(pos), class_259.method_1078(box), class_247.field_16896)) out.add(pos);
                }
        return out;
    }

    /** The world-border part of isSpaceEmpty: the box lies inside the border. */
    public boolean method_76792(class_1297 entity, class_238 box) {
        // The border is fixed at its default half-width around the origin, unlike Minecraft, where
        // the world border can be moved and resized.
        double limit = 2.9999984E7;
        return box.field_1323 >= -limit && box.field_1320 <= limit && box.field_1321 >= -limit && box.field_1324 <= limit;
    }

    /** The entity part of isSpaceEmpty: no entity in the stand-in collides hard, so always true. */
    public boolean method_76793(class_1297 entity, class_238 box) { return true; }

    /** isSpaceEmpty: no block collision, inside the border, no hard-colliding entity. */
    public boolean method_39454(class_1297 entity, class_238 box) {
        return collidingBlocks(box).isEmpty() && method_76792(entity, box) && method_76793(entity, box);
    }

    /** findSupportingBlockPos: of the blocks colliding with the box, the one closest to the entity. */
    public Optional<class_2338> method_51718(class_1297 entity, class_238 box) {
        class_2338 best = null;
        double bestD = Double.MAX_VALUE;
        for (class_2338 pos : collidingBlocks(box)) {
            double d = pos.method_19770(entity.method_73189());
            if (d < bestD || d == bestD && best.method_10265(pos) < 0) {
                bestD = d;
                best = pos;
            }
        }
        return Optional.ofNullable(best);
    }

    // ---- sounds, game events and damage effects: nobody listens in the stand-in ----
    public void method_48760(class_1297 entity, class_1282 source) { }

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) { }

    public void method_33596(class_1297 entity, class_6880<class_5712> event, class_2338 pos) { }

    // ---- entities ----
    /** spawnEntity */
    public boolean method_8649(class_1297 entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** Drops an entity from this world's list. */
    public void method_76794(class_1297 entity) { entities.remove(entity); }

    /** getEntityById */
    public class_1297 method_8469(int id) {
        for (class_1297 e : entities) if (e.method_5628() == id && !e.method_31481()) return e;
        return null;
    }

    /** getEntitiesByClass */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : List.copyOf(entities))
            if (type.isInstance(e) && !e.method_31481() && e.method_5829().method_994(box) && predicate.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    /** getOtherEntities */
    public List<class_1297> method_8335(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        return method_8390(class_1297.class, box, e -> e != except && predicate.test(e));
    }

    /** getNonSpectatingEntities */
    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        return method_8390(type, box, e -> !(e instanceof class_1657 p && p.method_7325()));
    }

    /** getPlayerByUuid */
    public class_1657 method_18470(UUID uuid) {
        for (class_1657 p : method_18456()) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    public List<? extends class_1657> method_18456() {
        List<class_1657> out = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_1657 p) out.add(p);
        return out;
    }

    /** getClosestPlayer within maxDistance (negative: any distance) of the entity. */
    public class_1657 method_18460(class_1297 entity, double maxDistance) {
        class_1657 best = null;
        double bestSq = Double.MAX_VALUE;
        for (class_1657 p : method_18456()) {
            if (p == entity || p.method_7325()) continue;
            double d = p.method_5858(entity);
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && d < bestSq) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }
}
