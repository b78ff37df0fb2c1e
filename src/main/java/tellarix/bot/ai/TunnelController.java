/*
 * Lets a bot dig toward a target it cannot see and is not closing on. tick tracks the best
 * distance reached so far. It switches tunnelling on after NO_PROGRESS_TICKS without a half-block
 * gain, and off again when the target comes back into sight, is lost or goes beyond MAX_RANGE.
 * Each tunnelling tick, nextBlock finds the first solid block of the next step. If there is none
 * the bot walks on toward the target. If there is one, the bot picks the best tool, faces the
 * block and mines continuously. Blocks it refuses to mine count toward stuck.
 */
package tellarix.bot.ai;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * Digs toward a target the bot cannot otherwise reach. Once a hidden target has not come closer
 * for {@link #NO_PROGRESS_TICKS}, the bot mines a 1x2 tunnel straight at it, stepping down or up
 * a block when the target is lower or higher. Blocks that are unbreakable, too hard
 * ({@link #MAX_HARDNESS}) or hold a block entity are not mined; when they block the way the
 * controller reports {@link #stuck()}, and the caller can pearl across instead.
 */
final class TunnelController {
    /** Ticks without getting closer before tunnelling starts. */
    static final int NO_PROGRESS_TICKS = 60;
    /** Closing in by this much counts as progress. */
    private static final double PROGRESS = 0.5;
    /** Obsidian (50) and the like are not worth tunnelling through. */
    static final float MAX_HARDNESS = 10.0F;
    /** Ticks blocked before the tunnel counts as stuck. */
    static final int STUCK_TICKS = 20;
    /** Targets further than this are not tunnelled to. */
    private static final double MAX_RANGE = 32.0;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    /**
     * The closest distance reached so far. MAX_VALUE makes the first tick count as progress.
     */
    private double bestDist = Double.MAX_VALUE;
    private int noProgress = 0;
    private boolean tunnelling = false;
    /**
     * True while a continuous mine command is active, so stopMining sends its stop command only
     * once.
     */
    private boolean mining = false;
    /**
     * Cleared only by progress or reset. A single mineable block in between does not clear it.
     */
    private int blockedTicks = 0;

    TunnelController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    boolean tick(class_1309 target, double dist) {
        if (target == null || !target.method_5805() || dist > MAX_RANGE) {
            reset();
            return false;
        }
        // Progress needs a gain of more than PROGRESS. From a best of 10.0, a distance of 9.6
        // still counts as stalled, while 9.4 records a new best.
        if (dist < bestDist - PROGRESS) {
            bestDist = dist;
            noProgress = 0;
            blockedTicks = 0;
        } else {
            noProgress++;
        }
        boolean visible = bot.method_6057(target);
        if (!tunnelling) {
            // Stays out of the way while the target is visible, or for the first 59 stalled ticks.
            if (visible || noProgress < NO_PROGRESS_TICKS) return false;
            tunnelling = true;
        } else if (visible) {
            // In sight again: plain chasing takes over.
            reset();
            return false;
        }
        class_3218 level = bot.method_51469();
        class_2338 dig = nextBlock(level, target);
        float yaw = yawTo(target);
        if (dig == null) {
            stopMining();
            bot.method_36456(yaw);
            bot.field_6241 = yaw;
            BotCommands.moveForward(server, botName);
            // On a clear step the bot walks toward the target. It jumps only when the target sits
            // over a block higher and method_24828 holds.
            if (target.method_23318() > bot.method_23318() + 1.0 && bot.method_24828()) BotCommands.jumpOnce(server, botName);
            return true;
        }
        class_2680 state = level.method_8320(dig);
        float hardness = state.method_26214(level, dig);
        // A negative hardness, anything above MAX_HARDNESS, or a state with method_31709 is left
        // alone. Returning false hands the tick back to the caller, while blockedTicks moves
        // toward stuck.
        if (hardness < 0 || hardness > MAX_HARDNESS || state.method_31709()) {
            stopMining();
            blockedTicks++;
            return false;
        }
        int tool = toolSlot(state);
        if (tool >= 0) {
            class_1661 inv = bot.method_31548();
            // The tool is first moved into the hotbar with moveToHotbarSafe, and the slot that
            // call returns is selected.
            InventoryUtils.select(inv, InventoryUtils.moveToHotbarSafe(inv, tool));
        }
        // The bot stands still while it mines, so it keeps facing the same block.
        BotCommands.stopMoving(server, botName);
        faceBlock(dig);
        BotCommands.mineContinuous(server, botName);
        mining = true;
        return true;
    }

    /** Blocked by blocks it will not mine, for {@link #STUCK_TICKS}. */
    boolean stuck() {
        // Only counts while tunnelling. Blocked ticks before tunnelling starts cannot report
        // stuck.
        return tunnelling && blockedTicks >= STUCK_TICKS;
    }

    void reset() {
        stopMining();
        tunnelling = false;
        bestDist = Double.MAX_VALUE;
        noProgress = 0;
        blockedTicks = 0;
    }

    /** The first solid block of the tunnel's next step, or null when the step is clear. */
    private class_2338 nextBlock(class_3218 level, class_1309 target) {
        class_2338 feet = bot.method_24515();
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        // Digs along the larger horizontal offset. A tie goes to the method_23321 axis.
        class_2350 dir = Math.abs(dx) > Math.abs(dz)
                ? (dx > 0 ? class_2350.field_11034 : class_2350.field_11039)
                : (dz > 0 ? class_2350.field_11035 : class_2350.field_11043);
        class_2338 front = feet.method_10093(dir);
        double dy = target.method_23318() - bot.method_23318();
        // A drop of over one block clears the block at head height, the front block and the block
        // under it, to step down. A rise of over one clears two above the feet for jump room plus
        // the two blocks above the front. Otherwise it clears a 1x2 opening ahead.
        List<class_2338> step = dy < -1.0 ? List.of(front.method_10084(), front, front.method_10074())
                : dy > 1.0 ? List.of(feet.method_10086(2), front.method_10084(), front.method_10086(2))
                : List.of(front.method_10084(), front);
        // The list is in order, upper block first, so the first solid block found is mined first.
        for (class_2338 p : step) {
            if (!level.method_8320(p).method_26220(level, p).method_1110()) return p;
        }
        return null;
    }

    private void stopMining() {
        if (mining) BotCommands.stopMining(server, botName);
        mining = false;
    }

    private float yawTo(class_1309 target) {
        // Uses the atan2(-dx, dz) yaw form. A target straight along +method_23321 gives 0 degrees;
        // one along +method_23317 gives -90.
        return (float) Math.toDegrees(Math.atan2(-(target.method_23317() - bot.method_23317()),
                target.method_23321() - bot.method_23321()));
    }

    private void faceBlock(class_2338 p) {
        double dx = p.method_10263() + 0.5 - bot.method_23317();
        // Aims at the block centre from method_23320. A block above that height gives a negative
        // pitch, which aims up.
        double dy = p.method_10264() + 0.5 - bot.method_23320();
        double dz = p.method_10260() + 0.5 - bot.method_23321();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        bot.method_36456(yaw);
        bot.field_6241 = yaw;
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    /** The fastest tool for the block, or -1 when none beats the hand. */
    private int toolSlot(class_2680 state) {
        class_1661 inv = bot.method_31548();
        int best = -1;
        // Starting at 1.0 means only a tool with speed above 1 is chosen. On a tie the earlier
        // slot wins.
        float bestSpeed = 1.0F;
        for (int i = 0; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960()) continue;
            float sp = s.method_7924(state);
            if (sp > bestSpeed) { bestSpeed = sp; best = i; }
        }
        return best;
    }
}
