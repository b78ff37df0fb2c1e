package tellarix.bot.loadout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1263;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_4076;

import tellarix.BotSettings;

/**
 * Rewrites the chests around a position with freshly rolled FFA loot via
 * {@link RandomGearGenerator#populateFfaChest}. The scan radius is capped at
 * {@link #MAX_RADIUS}.
 */
public final class LootChestOps {
    public static final int MAX_RADIUS = 128;

    private LootChestOps() {
    }

    /**
     * Replaces the contents of every chest/trapped-chest block entity within
     * {@code radius} blocks of {@code centre} (clamped to 1..{@link #MAX_RADIUS})
     * with a freshly rolled FFA stack ({@link RandomGearGenerator#populateFfaChest}).
     * Returns how many chests were actually resolved to a container and refilled.
     */
    public static int replaceNearby(class_3218 level, class_2338 centre, int radius) {
        // Out-of-range radii are pulled into 1..MAX_RADIUS, so 0 or a negative radius scans 1
        // block and 500 scans 128.
        int r = Math.max(1, Math.min(MAX_RADIUS, radius));
        Random rng = new Random();
        List<class_2338> found = new ArrayList<>();
        // Only scan the loaded chunks the radius overlaps, looking at each chunk's
        // block-entity table rather than every block.
        int minCx = class_4076.method_18675(centre.method_10263() - r);
        int maxCx = class_4076.method_18675(centre.method_10263() + r);
        int minCz = class_4076.method_18675(centre.method_10260() - r);
        int maxCz = class_4076.method_18675(centre.method_10260() + r);
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                // Chunks that aren't loaded give null, and their chests are left untouched.
                class_2818 chunk = level.method_14178().method_21730(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (class_2586 be : chunk.method_12214().values()) {
                    class_2338 p = be.method_11016();
                    // The chunk loop bounds only x and z, so y is tested here. The region is a
                    // cube, so corners up to r on every axis count.
                    if (Math.abs(p.method_10263() - centre.method_10263()) > r
                            || Math.abs(p.method_10264() - centre.method_10264()) > r
                            || Math.abs(p.method_10260() - centre.method_10260()) > r) {
                        continue;
                    }
                    class_2680 st = be.method_11010();
                    // Only plain and trapped chests pass; other block entities are skipped.
                    if (!st.method_27852(class_2246.field_10034) && !st.method_27852(class_2246.field_10380)) {
                        continue;
                    }
                    found.add(p.method_10062());
                }
            }
        }
        int done = 0;
        for (class_2338 p : found) {
            // Each gathered position is resolved again through the level. A position that no
            // longer holds a container is skipped and isn't counted.
            class_2586 be = level.method_8321(p);
            if (be instanceof class_1263 chest) {
                // Empty it first so no previous contents survive alongside the new loot.
                chest.method_5448();
                RandomGearGenerator.populateFfaChest(chest, level.method_30349(), BotSettings.randomChestLootConfig, rng);
                chest.method_5431();
                done++;
            }
        }
        return done;
    }
}
