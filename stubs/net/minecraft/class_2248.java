// Stand-in for Minecraft 1.21.11 class_2248 (Block): an id, a hardness, a shape, whether it
// collides, its properties and its cached states. Only the members the mod calls.
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_2248 {
    /** Every block made, by registry path ("cobweb"). */
    static final Map<String, class_2248> BY_ID = new LinkedHashMap<>();

    private final String id;
    final float hardness;
    final class_265 shape;
    boolean collidable = true;
    boolean replaceable;
    boolean dynamicBounds;
    class_3610 fluid = class_3610.EMPTY;
    final Set<class_6862<class_2248>> tags = new HashSet<>();
    private final List<class_2769<?>> properties;
    private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new HashMap<>();
    private final class_2680 defaultState;

    public class_2248(String id, float hardness, class_265 shape, class_2769<?>... properties) {
        this.id = id;
        this.hardness = hardness;
        this.shape = shape;
        this.properties = List.of(properties);
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (class_2769<?> p : properties) values.put(p, p.method_11898().get(0));
        this.defaultState = stateFor(values);
        // A second block with an id already in use silently replaces the first here, unlike
        // Minecraft's registry, which rejects a duplicate key.
        BY_ID.put(id, this);
    }

    /** The blocks made so far, by registry path. */
    public static Map<String, class_2248> all() { return Collections.unmodifiableMap(BY_ID); }

    public String id() { return id; }

    /** getDefaultState */
    public class_2680 method_9564() { return defaultState; }

    /** hasDynamicBounds: the shape depends on more than the state. */
    public boolean method_9543() { return dynamicBounds; }

    List<class_2769<?>> properties() { return properties; }

    /** The collision shape of a state of this block. */
    class_265 collisionShape(class_2680 state) { return collidable ? shape : class_259.method_1073(); }

    /** The one state of this block with these property values. */
    class_2680 stateFor(Map<class_2769<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new class_2680(this, values));
    }

    /** onUse of a state with an empty hand: none of the stand-in's blocks reacts (PASS). */
    protected class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    @Override public String toString() { return "Block{minecraft:" + id + "}"; }
}
