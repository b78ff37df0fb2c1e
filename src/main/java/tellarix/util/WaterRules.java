/*
 * Decides whether poured water evaporates from the level alone, so every position in one level
 * gets the same answer; the test is one identity comparison of the level's key against a single
 * constant.
 */
package tellarix.util;

import net.minecraft.class_1937;
import net.minecraft.class_2338;

/**
 * Where placed water survives. In 1.21.11 evaporation is an environment attribute that the game
 * resolves per position; among the vanilla dimensions only the nether sets it, so that is the
 * rule kept here.
 */
public final class WaterRules {
    private WaterRules() {}

    /** True when water poured at {@code pos} would evaporate instead of staying. */
    public static boolean evaporates(final class_1937 level, final class_2338 pos) {
        return level.method_27983() == class_1937.field_25180;
    }
}
