// Stand-in for Minecraft 1.21.11 class_3218 (ServerWorld): a world of a server, which ticks its
// entities and keeps a chunk manager that tracks them. Only the members the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215(this);
    private final class_11179 waypoints = new class_11179();
    /** The last map id handed out; kept by the overworld for the whole server. */
    private int lastMapId = -1;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key);
        this.server = server;
    }

    public MinecraftServer method_8503() { return server; }

    public class_3215 method_14178() { return chunkManager; }

    /** getWaypointHandler */
    public class_11179 method_70636() { return waypoints; }

    /** increaseAndGetMapId: the next map id of the server. */
    public class_9209 method_17889() {
        class_3218 overworld = server.method_3847(field_25179);
        class_3218 keeper = overworld != null ? overworld : this;
        return new class_9209(++keeper.lastMapId);
    }

    @Override public List<class_3222> method_18456() {
        List<class_3222> out = new ArrayList<>();
        // Builds a new list on each call, where Minecraft returns the world's live player list.
        for (class_1297 e : entities) if (e instanceof class_3222 p) out.add(p);
        return out;
    }

    @Override public boolean method_8649(class_1297 entity) {
        if (!super.method_8649(entity)) return false;
        chunkManager.method_18755(entity);
        return true;
    }

    @Override public void method_76794(class_1297 entity) {
        super.method_76794(entity);
        chunkManager.method_18753(entity);
    }

    /**
     * spawnParticles: particles are drawn by clients, which the stand-in has none of; returns how
     * many players are close enough (32 blocks) to have been sent them.
     */
    public <T extends class_2394> int method_65096(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        int n = 0;
        for (class_3222 p : method_18456()) if (p.method_5649(x, y, z) < 32 * 32) n++;
        return n;
    }

    /** tick: advances the time, ticks every entity that rides nothing, drops removed ones. */
    public void method_18765(BooleanSupplier shouldKeepTicking) {
        time++;
        for (class_1297 e : List.copyOf(entities)) {
            if (e.method_31481()) method_76794(e);
            else if (e.method_5854() == null) e.method_5773();
        }
    }
}
