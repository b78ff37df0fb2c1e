package tellarix.bot.ai;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.compat.McCompat;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * Gets a swimming bot out of the water when the bank ahead is too high to climb.
 *
 * Once the bot has pushed against such a bank for a while, the ladder is, in order:
 *  1. walk to a nearby low landing found by a flood fill through the water, if the
 *     detour is small;
 *  2. place a block beside the bot to step up on;
 *  3. if mining is allowed, dig out the lip block ahead (and the one above it);
 *  4. walk to any low landing, whatever the detour.
 * If all fail, the ladder waits for a cooldown before trying again.
 *
 * All heights are relative to the surface level {@code floor(surface - 0.01)}; the lip
 * block sits one above it.
 */
final class WaterExit {

    /** Horizontal radius of the flood fill searching for a low exit. */
    private static final int SEARCH_RADIUS = 12;
    /** Max extra distance over going direct for a low exit when no detour is allowed. */
    private static final double MAX_DETOUR = 8.0;
    /** Max landing height above surface. */
    static final double CLIMBABLE_LIP = 0.6;
    /** Collision ticks before a high bank counts as a wall. */
    private static final int STUCK_TRIGGER = 10;
    /** Time budget for walking to one exit cell. */
    private static final int EXIT_TIMEOUT = 300;
    /** Time budget for digging one lip block. */
    private static final int DIG_TIMEOUT = 200;
    /** Max hardness dug without a faster tool. */
    private static final float HAND_HARDNESS = 1.0f;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    /**
     * At most one of exit and dig is set at a time: the dig branch clears dig before calling
     * setExit, and the ladder only starts when exit is null.
     */
    private class_243 exit;          // landing point being walked to
    private int exitTicks;
    private class_2338 dig;       // lip block being mined
    private class_2338 digColumn; // the water column being escaped from
    private int digTicks;

    /**
     * Both counters are in ticks; cooldown drops by one at the start of every tick.
     */
    private int stuck;
    private int cooldown;

    /// Point to steer at this tick, or null to leave steering to the caller.
    private class_243 steerTo;
    /// This tick is spent digging.
    private boolean busy;

    WaterExit(class_3222 bot, MinecraftServer server, String botName) {
        this.bot = bot;
        this.server = server;
        this.botName = botName;
    }

    class_243 steerTo() {
        return steerTo;
    }

    boolean busy() {
        return busy;
    }

    /// An exit or dig is in progress.
    boolean active() {
        return exit != null || dig != null;
    }

    /**
     * The cooldown is kept, so a reset does not let the ladder retry early.
     */
    void reset() {
        if (dig != null) BotCommands.stopMining(server, botName);
        exit = null;
        dig = null;
        digColumn = null;
        stuck = 0;
        steerTo = null;
        busy = false;
    }

    /// Stops mining but keeps the current exit or dig target.
    void pause() {
        // The next tick finds dig still set and resumes mining it.
        if (dig != null) BotCommands.stopMining(server, botName);
    }

    /// `goal` = navigation target, `surface` = water surface Y.
    void tick(class_1937 level, class_243 pos, class_243 goal, double surface) {
        // These are rebuilt every tick, so a value from an earlier tick never carries over.
        steerTo = null;
        busy = false;
        if (cooldown > 0) cooldown--;
        // The 0.01 offset keeps a surface lying exactly on a block boundary in the block below.
        // For example, a surface of 63.0 gives 62, and 62.89 also gives 62.
        int sy = class_3532.method_15357(surface - 0.01);

        // A lip block is being dug.
        if (dig != null) {
            tickDig(level, sy);
            return;
        }

        // Walk to the latched exit. Abandon it on timeout or once the landing
        // is no longer usable.
        if (exit != null) {
            // landTop reads only X and Z of this column, so this re-checks the same landing each
            // tick. NaN means it is flooded, gone, or has lost its head room.
            class_2338 land = class_2338.method_49637(exit.field_1352, exit.field_1351 - 0.5, exit.field_1350);
            if (++exitTicks > EXIT_TIMEOUT || Double.isNaN(landTop(level, land, surface))) {
                exit = null;
                // The next ladder attempt waits 60 ticks after an abandoned walk.
                cooldown = 60;
            } else {
                steerTo = exit;
                // Returning here keeps the stuck counter and the ladder idle while walking.
                return;
            }
        }

        // Only a bank too high to climb needs help.
        float yaw = bot.method_36454();
        if (!highBankAhead(level, pos, yaw, surface)) {
            stuck = 0;
            return;
        }

        // Count ticks of pushing into the bank.
        if (bot.field_5976) stuck++;
        else if (stuck > 0) stuck--;
        // The counter rises on colliding ticks and decays by one otherwise, so brief bumps never
        // trip it; it needs about 10 net colliding ticks.
        if (stuck >= STUCK_TRIGGER && cooldown <= 0) {
            // Cleared so that a retry after failure needs a full count again.
            stuck = 0;
            // Level 1: a nearby low exit within the detour limit.
            var exit1 = findLowExit(level, pos, goal, surface, sy, false);
            if (exit1 != null) {
                setExit(exit1);
                return;
            }
            // Level 2: place a block beside the bot and step up on it.
            var step = placeStep(level, pos, yaw, sy);
            if (step != null) {
                setExit(new class_243(step.method_10263() + 0.5, step.method_10264() + 1.0, step.method_10260() + 0.5));
                return;
            }
            // Level 3: dig out the lip block ahead.
            if (BotSettings.gotoMining) {
                var column = ahead(pos, yaw, sy);
                var lip = column.method_10084();
                // A lip that is not solid has nothing to dig, and one failing canDig could never
                // finish.
                if (solid(level, lip) && canDig(level, lip)) {
                    digColumn = column;
                    dig = lip;
                    digTicks = 0;
                    // Run the first dig tick now, so this tick already stops movement and starts
                    // mining.
                    tickDig(level, sy);
                    return;
                }
            }
            // Level 4: any low exit, whatever the detour.
            var exit2 = findLowExit(level, pos, goal, surface, sy, true);
            if (exit2 != null) {
                setExit(exit2);
                return;
            }
            // All four levels failed.
            cooldown = 100;
        }
    }

    private void setExit(class_243 top) {
        exit = top;
        exitTicks = 0;
        steerTo = top;
    }

    /**
     * Top of dry, solid ground in `column` at the surface level or one above it,
     * with two free cells above for the body. NaN = none.
     */
    static double landTop(class_1937 level, class_2338 column, double surface) {
        int sy = class_3532.method_15357(surface - 0.01);
        // Only the surface level and the one above count. Water cells are skipped, so a submerged
        // floor is never a landing.
        for (int y = sy; y <= sy + 1; y++) {
            class_2338 b = new class_2338(column.method_10263(), y, column.method_10260());
            if (level.method_8316(b).method_15767(class_3486.field_15517)) continue;
            class_265 shape = level.method_8320(b).method_26220(level, b);
            if (shape.method_1110()) continue;
            // Head room for the body standing on the landing.
            if (!free(level, b.method_10084()) || !free(level, b.method_10086(2))) continue;
            // The lowest landing wins. The collision-shape top gives fractional heights: with a
            // surface of 63.0, a full block at 62 gives 63.0 (climbable), a bottom slab at 63
            // gives 63.5 (0.5, climbable), and a full block at 63 gives 64.0 (1.0, too high).
            return y + shape.method_1105(class_2350.class_2351.field_11052);
        }
        return Double.NaN;
    }

    /// Is there a solid lip just ahead whose landing is missing or too high?
    static boolean highBankAhead(class_1937 level, class_243 pos, float yaw, double surface) {
        // Forward unit vector for the yaw: yaw 0 points to +Z, and yaw 90 to -X.
        double rad = Math.toRadians(yaw);
        double fx = -Math.sin(rad);
        double fz = Math.cos(rad);
        int sy = class_3532.method_15357(surface - 0.01);
        // Probes only 0.7 and 1.3 blocks ahead; the 1.31 bound absorbs rounding in the sum, and
        // 1.9 is excluded.
        for (double d = 0.7; d <= 1.31; d += 0.6) {
            int x = class_3532.method_15357(pos.field_1352 + fx * d);
            int z = class_3532.method_15357(pos.field_1350 + fz * d);
            class_2338 wall = new class_2338(x, sy + 1, z);
            if (!solid(level, wall)) continue;
            double top = landTop(level, new class_2338(x, sy, z), surface);
            // The first solid lip decides, so a lip at 0.7 hides any wall at 1.3.
            return Double.isNaN(top) || top - surface > CLIMBABLE_LIP;
        }
        return false;
    }

    /**
     * Breadth-first search through water at the surface level, in four directions, inside a 25x25
     * box. Non-water neighbours are only scored as landings, never expanded. Score = steps +
     * straight distance from the landing centre to the goal.
     */
    private class_243 findLowExit(class_1937 level, class_243 pos, class_243 goal, double surface,
                                      int sy, boolean anyDetour) {
        class_2338 start = new class_2338(class_3532.method_15357(pos.field_1352), sy,
                class_3532.method_15357(pos.field_1350));
        Map<class_2338, Integer> dist = new HashMap<>();
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        dist.put(start, 0);
        queue.add(start);

        class_2338 best = null;
        double bestTop = 0;
        double bestScore = Double.MAX_VALUE;
        while (!queue.isEmpty()) {
            class_2338 p = queue.poll();
            // Each cell is queued once, because its distance is stored before it is queued.
            int d = dist.get(p);
            for (class_2350 dir : class_2350.class_2353.field_11062) {
                class_2338 n = p.method_10093(dir);
                if (Math.abs(n.method_10263() - start.method_10263()) > SEARCH_RADIUS
                        || Math.abs(n.method_10260() - start.method_10260()) > SEARCH_RADIUS
                        || dist.containsKey(n)) continue;
                // Water under a solid block is not swum through.
                if (level.method_8316(n).method_15767(class_3486.field_15517) && free(level, n.method_10084())) {
                    dist.put(n, d + 1);
                    queue.add(n);
                    continue;
                }
                double top = landTop(level, n, surface);
                if (Double.isNaN(top) || top - surface > CLIMBABLE_LIP) continue;
                double gx = goal.field_1352 - (n.method_10263() + 0.5);
                double gz = goal.field_1350 - (n.method_10260() + 0.5);
                double score = d + 1 + Math.sqrt(gx * gx + gz * gz);
                // Strictly less, so on a tie the first landing found is kept.
                if (score < bestScore) {
                    bestScore = score;
                    best = n;
                    bestTop = top;
                }
            }
        }
        if (best == null) return null;
        double sx = goal.field_1352 - pos.field_1352;
        double sz = goal.field_1350 - pos.field_1350;
        // Without anyDetour, the score may exceed the direct bot-to-goal distance by at most 8.
        // Example: goal 10 away, landing 5 steps out and 7 from the goal, score 12, which is
        // within 18 and accepted.
        if (!anyDetour && bestScore > Math.sqrt(sx * sx + sz * sz) + MAX_DETOUR) return null;
        return new class_243(best.method_10263() + 0.5, bestTop, best.method_10260() + 0.5);
    }

    /// Places a block in a free cell to the side of the bot, against the bank or on
    /// the block below, and returns that cell once the block stands.
    private class_2338 placeStep(class_1937 level, class_243 pos, float yaw, int sy) {
        int slot = blockSlot();
        if (slot < 0) return null;
        class_2350 toBank = class_2350.method_10150(yaw);
        class_2338 here = new class_2338(class_3532.method_15357(pos.field_1352), sy,
                class_3532.method_15357(pos.field_1350));
        class_238 body = bot.method_5829();
        // Tries two neighbouring cells in turn; the first where a block ends up standing is used.
        for (class_2350 side : new class_2350[]{toBank.method_10170(), toBank.method_10160()}) {
            class_2338 cell = here.method_10093(side);
            if (!level.method_8320(cell).method_45474()) continue;
            if (new class_238(cell).method_994(body)) continue;                      // not inside the bot
            // Same two-cell head room rule as landTop, so the step works as a landing.
            if (!free(level, cell.method_10084()) || !free(level, cell.method_10086(2))) continue;
            // Click the bank's side facing the cell, else the top of the block below.
            class_2338 click;
            class_2350 face;
            if (solid(level, cell.method_10093(toBank))) {
                click = cell.method_10093(toBank);
                face = toBank.method_10153();
            } else if (solid(level, cell.method_10074())) {
                click = cell.method_10074();
                face = class_2350.field_11036;
            } else continue;

            // 40 is blockSlot's value for the off-hand. Otherwise the block is moved to the hotbar
            // and selected for the main hand.
            class_1268 hand = slot == 40 ? class_1268.field_5810 : class_1268.field_5808;
            if (hand == class_1268.field_5808) {
                class_1661 inv = bot.method_31548();
                InventoryUtils.select(inv, InventoryUtils.moveToHotbarSafe(inv, slot));
            }
            class_1799 stack = hand == class_1268.field_5810 ? bot.method_6079() : bot.method_6047();
            // Centre of the clicked face. Example: the top face of (5,61,5) gives (5.5,62.0,5.5).
            class_243 hit = class_243.method_24953(click).method_1031(face.method_10148() * 0.5,
                    face.method_10164() * 0.5, face.method_10165() * 0.5);
            faceBlock(click);
            bot.field_13974.method_14262(bot, level, stack, hand, new class_3965(hit, face, click, false));
            McCompat.swing(bot, hand);
            // Success is judged by the cell being solid afterwards. On failure, the other side is
            // tried.
            if (solid(level, cell)) return cell;                                // placed
        }
        return null;
    }

    /// First pillar block in the inventory, 40 if only the off-hand holds one, else -1.
    private int blockSlot() {
        class_1661 inv = bot.method_31548();
        // Slots 0-35 are searched before the off-hand, so a main-inventory stack wins.
        for (int i = 0; i < 36; i++) {
            if (ScaffoldController.isPillarBlock(inv.method_5438(i))) return i;
        }
        return ScaffoldController.isPillarBlock(bot.method_6079()) ? 40 : -1;
    }

    /// Mines the lip block; once it breaks, moves on to the block above it or,
    /// failing that, walks onto the dug column.
    private void tickDig(class_1937 level, int sy) {
        busy = true;
        if (!solid(level, dig)) {
            BotCommands.stopMining(server, botName);
            class_2338 over = dig.method_10084();
            // The block above is dug only after the lip itself, so at most two blocks come out per
            // column.
            if (dig.method_10264() == digColumn.method_10264() + 1 && solid(level, over) && canDig(level, over)) {
                dig = over;
                digTicks = 0;
            } else {
                dig = null;
                busy = false;
                // Target is the centre of the dug column, one above the surface level.
                setExit(new class_243(digColumn.method_10263() + 0.5, digColumn.method_10264() + 1.0,
                        digColumn.method_10260() + 0.5));
                return;
            }
        }
        // Giving up here blocks the ladder for 200 ticks, longer than a failed walk.
        if (++digTicks > DIG_TIMEOUT || !canDig(level, dig)) {
            BotCommands.stopMining(server, botName);
            dig = null;
            busy = false;
            cooldown = 200;
            return;
        }
        BotCommands.stopMoving(server, botName);
        bot.method_5728(false);
        bot.method_6100(bot.method_5869());             // keep rising while submerged
        class_243 v = bot.method_18798();
        bot.method_18800(0, v.field_1351, 0);                  // hold position while mining
        // The tool is looked up and selected again on every dig tick.
        int tool = toolSlot(level.method_8320(dig));
        if (tool >= 0) {
            class_1661 inv = bot.method_31548();
            InventoryUtils.select(inv, InventoryUtils.moveToHotbarSafe(inv, tool));
        }
        faceBlock(dig);
        BotCommands.mineContinuous(server, botName);
    }

    private boolean canDig(class_1937 level, class_2338 p) {
        class_2680 st = level.method_8320(p);
        float hardness = st.method_26214(level, p);
        // Negative hardness is refused. Beyond that, a tool faster than the hand is needed, or
        // hardness of at most 1.0.
        if (hardness < 0 || st.method_31709()) return false;
        return toolSlot(st) >= 0 || hardness <= HAND_HARDNESS;
    }

    /// Inventory slot of the fastest tool for the block, or -1 if none beats the hand.
    private int toolSlot(class_2680 state) {
        class_1661 inv = bot.method_31548();
        int best = -1;
        // Starting at 1.0 counts only speeds above the bare hand. On a tie, the lower slot is
        // kept.
        float bestSpeed = 1.0f;
        for (int i = 0; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960()) continue;
            float sp = s.method_7924(state);
            if (sp > bestSpeed) {
                bestSpeed = sp;
                best = i;
            }
        }
        return best;
    }

    /// The column 0.9 blocks ahead along `yaw`, at the surface level.
    private static class_2338 ahead(class_243 pos, float yaw, int sy) {
        double rad = Math.toRadians(yaw);
        return new class_2338(class_3532.method_15357(pos.field_1352 - Math.sin(rad) * 0.9), sy,
                class_3532.method_15357(pos.field_1350 + Math.cos(rad) * 0.9));
    }

    private void faceBlock(class_2338 p) {
        class_243 c = class_243.method_24953(p);
        double dx = c.field_1352 - bot.method_23317();
        double dy = c.field_1351 - bot.method_23320();
        double dz = c.field_1350 - bot.method_23321();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        bot.method_36457((float) (-Math.toDegrees(Math.atan2(dy, Math.max(horiz, 0.001)))));
        bot.field_6241 = bot.method_36454();
    }

    /**
     * solid and free are exact complements: any block with an empty collision shape counts as
     * free.
     */
    private static boolean solid(class_1937 level, class_2338 p) {
        return !level.method_8320(p).method_26220(level, p).method_1110();
    }

    private static boolean free(class_1937 level, class_2338 p) {
        return level.method_8320(p).method_26220(level, p).method_1110();
    }
}
