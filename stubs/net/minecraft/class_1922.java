// Stand-in for Minecraft 1.21.11 class_1922 (BlockView, a readable block grid): only the members the mod calls.
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);

    default class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }

    /**
     * Always null here, where the game's worlds return the block entity at that position.
     */
    default class_2586 method_8321(class_2338 pos) { return null; }

    /** raycast: walks the blocks on the segment and returns the first shape it hits (fluids are passed through). */
    default class_3965 method_17742(class_3959 ctx) {
        class_243 from = ctx.method_17750(), to = ctx.method_17747();
        class_243 d = to.method_1020(from);
        int x = class_3532.method_15357(from.field_1352), y = class_3532.method_15357(from.field_1351), z = class_3532.method_15357(from.field_1350);
        int sx = (int) Math.signum(d.field_1352), sy = (int) Math.signum(d.field_1351), sz = (int) Math.signum(d.field_1350);
        // Distance along the segment (0..1) to the next x, y and z block boundary, and per block.
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / d.field_1352, tdy = sy == 0 ? Double.MAX_VALUE : sy / d.field_1351,
                tdz = sz == 0 ? Double.MAX_VALUE : sz / d.field_1350;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.field_1352 : from.field_1352 - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.field_1351 : from.field_1351 - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.field_1350 : from.field_1350 - z);
        while (true) {
            class_2338 pos = new class_2338(x, y, z);
            class_2680 state = method_8320(pos);
            class_3965 hit = ctx.method_17748(state, this, pos).method_1092(from, to, pos);
            if (hit != null) return hit;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx <= ty && tx <= tz) { x += sx; tx += tdx; }
            else if (ty <= tz) { y += sy; ty += tdy; }
            else { z += sz; tz += tdz; }
        }
        return class_3965.method_17778(to, class_2350.method_10142(d.field_1352, d.field_1351, d.field_1350), class_2338.method_49638(to));
    }
}
