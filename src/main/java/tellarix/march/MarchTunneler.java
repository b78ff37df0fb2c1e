/*
 * Moves a marching bot that has stopped getting closer by mining toward its destination, one call
 * per tick. While not digging, tick only measures distance against the best so far. Once progress
 * stalls, or the bot stands right above a lower destination, it switches to digging: it picks the
 * first solid cell of the tunnel shape ahead, aims at it and holds mining until the cell is gone,
 * then walks the cleared way. The digging and mining flags carry over between ticks, and reset or
 * handBack must run so that a held mining command is released.
 */
package tellarix.march;

import net.minecraft.class_1661;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3486;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;
import tellarix.util.BotMath;
import tellarix.util.EquipmentSync;
import tellarix.util.InventoryUtils;

/**
 * Digs one marcher through whatever stops its walk (only used while {@code BotSettings.gotoMining}
 * is on). The march's chase keeps the bot while it gets closer; after {@link #STUCK_TICKS}
 * without headway the tunneller takes over: facing the destination along its main axis, it mines
 * a two-high tunnel on the level, a staircase up when the destination is higher, down when it is
 * lower, and straight down when the bot stands over it. It hands back once the way has been open
 * for {@link #OPEN_TICKS}, and gives up on unbreakable blocks and blocks next to lava.
 */
public final class MarchTunneler {
    /** Ticks without headway before digging starts. */
    private static final int STUCK_TICKS = 40;
    /** Getting this many blocks closer than the best distance so far is headway. */
    private static final double HEADWAY = 1.0;
    /** Ticks of open way, walking, before the chase gets the bot back. */
    private static final int OPEN_TICKS = 20;
    /** Height difference that makes the tunnel a staircase. */
    private static final double STAIR_DY = 1.0;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String name;

    /**
     * The closest distance that counted as headway; Double.MAX_VALUE means no distance has been
     * recorded yet.
     */
    private double best = Double.MAX_VALUE;
    private int stuck = 0;
    private boolean digging = false;
    private int open = 0;
    /**
     * True while the continuous mining command is held, so that it is sent once and released once.
     */
    private boolean mining = false;

    public MarchTunneler(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.name = bot.method_5820();
    }

    /** True for the very entity this was made for (a respawned bot is a new entity). */
    public boolean isFor(class_3222 bot) {
        return this.bot == bot;
    }

    /**
     * One tick toward {@code dest}; {@code horizDist} is the bot's flat distance to it. True when
     * the tunneller moved the bot this tick, false to leave it to the chase.
     */
    public boolean tick(class_243 dest, double horizDist) {
        double dy = dest.field_1351 - bot.method_23318();
        // Within a block horizontally and more than a block below means the only way is straight
        // down, and digging starts at once without waiting out STUCK_TICKS.
        boolean over = horizDist < 1.0 && dy < -STAIR_DY;
        double dist = bot.method_73189().method_1022(dest);
        if (!digging) {
            // Headway must beat the best by a whole block. With best 10, a distance of 9.5 only
            // adds to stuck, while 8.9 resets stuck and becomes the new best.
            if (dist < best - HEADWAY || best == Double.MAX_VALUE) {
                best = dist;
                stuck = 0;
            } else {
                stuck++;
            }
            if (!over && stuck < STUCK_TICKS) return false;
            digging = true;
            open = 0;
        }
        class_1937 level = bot.method_51469();
        class_2338 feet = bot.method_24515();
        // The flat offset is snapped to one horizontal direction, so the tunnel runs along
        // whichever of the x and z differences is larger.
        class_2350 dir = class_2350.method_10142(dest.field_1352 - bot.method_23317(), 0.0,
                dest.field_1350 - bot.method_23321());
        // Digging straight down tests only the cell under the feet.
        class_2338 block = over ? solidFirst(level, feet.method_10074()) : inTheWay(level, feet, dir, dy);
        // With nothing solid ahead, the bot walks forward facing the tunnel direction. It returns
        // true while still digging and false on the tick OPEN_TICKS clear ticks in a row hand it
        // back.
        if (block == null) {
            stopMining();
            bot.method_36456(dir.method_10144());
            bot.method_36457(0.0F);
            BotCommands.setMovement(server, name, 1.0F, 0.0F);
            if (++open >= OPEN_TICKS) handBack(dist);
            return digging;
        }
        // An unbreakable block, or one touching lava, ends the attempt, and the chase takes over
        // with a fresh stuck count.
        if (!breakable(level, block)) {
            handBack(dist);
            return false;
        }
        // Any block left to mine restarts the open count, so the way must stay clear for
        // OPEN_TICKS consecutive ticks.
        open = 0;
        mine(level, block);
        return true;
    }

    /** Stops digging and forgets all progress. */
    public void reset() {
        stopMining();
        digging = false;
        best = Double.MAX_VALUE;
        stuck = 0;
        open = 0;
    }

    /**
     * The first solid block of the tunnel ahead, top first so each is in clear view: head room to
     * step up, the two-high way, or the way plus the step down.
     */
    static class_2338 inTheWay(class_1937 level, class_2338 feet, class_2350 dir, double dy) {
        class_2338 ahead = feet.method_10093(dir);
        // Going up checks the cell two above the feet, which is the head room to rise, then the
        // cells two and one above the cell ahead. Going down checks head and feet height ahead,
        // then the step below. On the level it checks only head and feet height ahead.
        if (dy > STAIR_DY) {
            return solidFirst(level, feet.method_10086(2), ahead.method_10086(2), ahead.method_10084());
        }
        if (dy < -STAIR_DY) {
            return solidFirst(level, ahead.method_10084(), ahead, ahead.method_10074());
        }
        return solidFirst(level, ahead.method_10084(), ahead);
    }

    private static class_2338 solidFirst(class_1937 level, class_2338... cells) {
        for (class_2338 p : cells) {
            // A cell counts as solid when its collision shape is not empty, so passable blocks are
            // walked through rather than mined.
            if (!level.method_8320(p).method_26220(level, p).method_1110()) return p;
        }
        return null;
    }

    /** Not unbreakable, and no lava on any side to pour in once it is gone. */
    static boolean breakable(class_1937 level, class_2338 pos) {
        // A negative hardness marks an unbreakable block. All six neighbours, above included, are
        // then checked for lava fluid.
        if (level.method_8320(pos).method_26214(level, pos) < 0) return false;
        for (class_2350 d : class_2350.values()) {
            if (level.method_8316(pos.method_10093(d)).method_15767(class_3486.field_15518)) return false;
        }
        return true;
    }

    private void mine(class_1937 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        class_1661 inv = bot.method_31548();
        int tool = InventoryUtils.selected(inv);
        // The search starts from the held slot, so a tie keeps the current item and avoids a
        // switch. Only hotbar slots 0 to 8 are tried.
        float speed = inv.method_5438(tool).method_7924(state);
        for (int i = 0; i < 9; i++) {
            float s = inv.method_5438(i).method_7924(state);
            if (s > speed) { speed = s; tool = i; }
        }
        // The selection is changed and synced only when a faster slot was found.
        if (tool != InventoryUtils.selected(inv)) {
            InventoryUtils.select(inv, tool);
            EquipmentSync.syncNow(bot);
        }
        class_243 eye = bot.method_33571();
        // The bot aims from its eyes at the block's centre and is stopped every tick so it stays
        // on the block while mining.
        class_243 at = class_243.method_24953(pos);
        float[] a = BotMath.getAngles(eye.field_1352, eye.field_1351, eye.field_1350,
                at.field_1352, at.field_1351, at.field_1350);
        bot.method_36456(a[0]);
        bot.method_36457(a[1]);
        BotCommands.stopMoving(server, name);
        // The action pack mines the block the bot looks at for as long as the attack key is held.
        if (!mining) {
            BotCommands.mineContinuous(server, name);
            mining = true;
        }
    }

    private void stopMining() {
        if (mining) BotCommands.stopMining(server, name);
        mining = false;
    }

    /** Back to the chase, which gets a fresh {@link #STUCK_TICKS} from here. */
    private void handBack(double dist) {
        stopMining();
        digging = false;
        open = 0;
        stuck = 0;
        // Starting best at the current distance means the chase must get a full block closer than
        // where digging ended before stuck resets again.
        best = dist;
    }
}
