// Stand-in for Minecraft 1.21.11 class_9892 (ServerExplosion / ExplosionImpl): not on an owners
// line; the target of the mod's ServerExplosionMixin. An explosion at a point of a server world:
// it breaks the breakable blocks within its power, then hurts and pushes the entities near it.
package net.minecraft;

/**
 * Follows a much simpler model than the game's server explosion.
 */
public class class_9892 {
    private final class_3218 field_52618;
    private final class_243 field_52619;
    private final class_1297 field_52620;
    private final class_1282 field_52621;
    private final float power;
    private final boolean destroysBlocks;

    public class_9892(class_3218 world, class_1297 source, class_1282 damageSource, class_243 center, float power, boolean destroysBlocks) {
        this.field_52618 = world;
        this.field_52620 = source;
        this.field_52621 = damageSource;
        this.field_52619 = center;
        this.power = power;
        this.destroysBlocks = destroysBlocks;
    }

    /** interactsWithBlocks */
    private boolean method_61700() { return destroysBlocks; }

    /** Breaks the blocks within the power's radius, unless too hard (obsidian and harder). */
    private void destroyBlocks() {
        int r = class_3532.method_15357(power);
        class_2338 c = class_2338.method_49638(field_52619);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    // The game instead casts rays that each block's blast resistance wears down,
                    // so its crater follows resistance and cover, not this sphere.
                    if (dx * dx + dy * dy + dz * dz > power * power) continue;
                    class_2338 pos = c.method_10069(dx, dy, dz);
                    float hardness = field_52618.method_8320(pos).method_26214(field_52618, pos);
                    if (hardness >= 0 && hardness < 50) field_52618.method_8651(pos, true, field_52620);
                }
    }

    /** hurtEntities: damage and a push away from the centre, both falling off to nothing at twice the power. */
    private void method_61694() {
        double reach = power * 2.0;
        for (class_1297 e : field_52618.method_8335(field_52620, new class_238(field_52619, field_52619).method_1014(reach), x -> true)) {
            class_243 away = e.method_73189().method_1020(field_52619);
            double dist = away.method_1033();
            if (dist >= reach || dist == 0) continue;
            // The game also scales this by exposure, the share of rays from the centre that reach
            // the entity, so walls give no cover here.
            double impact = 1.0 - dist / reach;
            e.method_64397(field_52618, field_52621, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            e.method_60491(away.method_1029().method_1021(impact));
        }
    }

    /** Sets the explosion off. */
    public void explode() {
        if (method_61700()) destroyBlocks();
        method_61694();
    }
}
