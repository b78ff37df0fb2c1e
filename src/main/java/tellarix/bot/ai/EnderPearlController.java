/*
 * Throws pearls for the bot and walks it into pits. Both throws check ready, pick a landing point,
 * solve the aim with PearlAim and go through throwAt, which brings a pearl to the hotbar, throws,
 * selects the previous slot again and starts cooldown and awaitTicks. tickPearlState must run
 * every combat tick to count those timers and dropInTicks down, and suppressesWebs reads them.
 * tickDropIn turns the bot toward a target below and steps it forward when dropInSafe allows.
 */
package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * Owns every ender-pearl throw of the bot: the escape pearl away from a target, the grapple pearl
 * toward one, and the drop-in when the target sits in a pit below. Aims with {@link PearlAim}.
 *
 * <p>While a thrown pearl is still in the air, or a drop-in is under way, no new pearl is thrown
 * and {@link #suppressesWebs()} holds the cobweb moves back, so a web never lands where the bot is
 * about to arrive. The callers check the pearl settings.
 */
final class EnderPearlController {
    /** An escape pearl lands about this far from the bot, away from the target. */
    static final double ESCAPE_RANGE = 14.0;
    /** Turns (degrees) tried off the straight-away line for an escape throw, in order. */
    private static final int[] ESCAPE_TURNS = {0, 25, -25, 50, -50, 80, -80};
    /** A grapple pearl lands this far short of the target, on the bot's side. */
    private static final double GRAPPLE_SHORT = 1.5;
    /** Ticks between this controller's own throws, on top of the item cooldown. */
    static final int THROW_COOLDOWN = 40;
    /** A thrown pearl is awaited this many ticks past its forecast flight. */
    private static final int LAND_SLACK = 10;
    /** A drop-in needs the target at least this far below, within this horizontal distance. */
    static final double DROP_MIN = 2.0;
    /**
     * Horizontal limit for a drop-in, used with DROP_MIN.
     */
    static final double DROP_MAX_HORIZ = 4.0;
    /** HP a drop-in must leave after fall damage. */
    static final float DROP_HP_MARGIN = 4.0F;
    /** Ticks a drop-in step keeps the webs back. */
    private static final int DROP_IN_TICKS = 10;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    /**
     * Ticks until this controller may throw again; set to THROW_COOLDOWN by each throw.
     */
    private int cooldown = 0;
    /** Ticks the last thrown pearl is still expected in the air. */
    private int awaitTicks = 0;
    /**
     * Ticks left in which a drop-in counts as running; refreshed by every step of tickDropIn.
     */
    private int dropInTicks = 0;

    EnderPearlController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    /** Counts the pearl timers down; runs every combat tick with last tick's target. */
    void tickPearlState(class_1309 target) {
        if (cooldown > 0) cooldown--;
        if (awaitTicks > 0) awaitTicks--;
        if (dropInTicks > 0) dropInTicks--;
        // A missing or dead target clears the drop-in at once, so webs are allowed again without
        // waiting it out.
        if (target == null || !target.method_5805()) dropInTicks = 0;
    }

    /** Escape pearl: lands about {@link #ESCAPE_RANGE} away from the target. True when thrown. */
    boolean tryThrow(class_1309 target) {
        if (target == null || !ready()) return false;
        // The first turn whose spot gives a standable landing and a PearlAim solution is thrown;
        // if straight away fails, 25° is tried, then -25°, and so on. None working means no throw.
        for (int turn : ESCAPE_TURNS) {
            class_243 spot = escapePoint(bot.method_73189(), target.method_73189(), ESCAPE_RANGE, turn);
            class_243 land = standable(spot);
            if (land == null) continue;
            PearlAim.Shot shot = PearlAim.solve(bot, land);
            if (shot != null) return throwAt(shot);
        }
        return false;
    }

    /** Grapple pearl: lands just short of the target. True when thrown. */
    boolean tryThrowToward(class_1309 target) {
        if (target == null || !ready()) return false;
        class_243 t = target.method_73189();
        double dx = bot.method_23317() - t.field_1352;
        double dz = bot.method_23321() - t.field_1350;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Pulls the aim GRAPPLE_SHORT back toward the bot along the horizontal line; nearer than
        // that it aims at the target itself, which also keeps len away from zero in the division.
        class_243 aim = len < GRAPPLE_SHORT ? t
                : t.method_1031(dx / len * GRAPPLE_SHORT, 0, dz / len * GRAPPLE_SHORT);
        PearlAim.Shot shot = PearlAim.solve(bot, aim);
        return shot != null && throwAt(shot);
    }

    /**
     * Drop-in: walks off the edge toward a target in a pit below, when the fall is survivable.
     * True while it steps.
     */
    boolean tickDropIn(class_1309 target) {
        // Starts only from the ground; the bot's height minus the target's is the drop.
        if (target == null || !target.method_5805() || !bot.method_24828()) return false;
        double drop = bot.method_23318() - target.method_23318();
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        if (!dropInSafe(drop, Math.sqrt(dx * dx + dz * dz), bot.method_6032())) return false;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        bot.method_36456(yaw);
        bot.field_6241 = yaw;
        // method_5728(false) is called before the forward step, and each step refreshes
        // dropInTicks so webs stay back.
        bot.method_5728(false);
        BotCommands.moveForward(server, botName);
        dropInTicks = DROP_IN_TICKS;
        return true;
    }

    /** A pearl is in the air or a drop-in is running: no cobwebs now. */
    boolean suppressesWebs() {
        return awaitTicks > 0 || dropInTicks > 0;
    }

    /** The target is low enough to drop to, near enough, and the fall (1 HP a block past 3) leaves a margin. */
    static boolean dropInSafe(double drop, double horiz, float hp) {
        // Example: a 7-block drop costs 4 HP; with 10 HP, 4 ≤ 6 passes, with 7 HP, 4 > 3 fails.
        // Drops of 3 or less cost nothing and pass with 4 HP or more.
        if (drop < DROP_MIN || horiz > DROP_MAX_HORIZ) return false;
        return Math.max(0.0, drop - 3.0) <= hp - DROP_HP_MARGIN;
    }

    /** The point {@code range} from {@code from}, straight away from {@code threat}, turned by {@code turnDeg}. */
    static class_243 escapePoint(class_243 from, class_243 threat, double range, double turnDeg) {
        double dx = from.field_1352 - threat.field_1352;
        double dz = from.field_1350 - threat.field_1350;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Standing on the threat gives no away direction; +z is taken.
        if (len < 1.0E-3) { dx = 0; dz = 1; len = 1; }
        double a = Math.toRadians(turnDeg);
        // Rotates the unit away-vector by turnDeg in the x-z plane, keeping the bot's y. Example:
        // bot at (0, y, 0), threat at (0, y, -5), turn 0 and range 14 give (0, y, 14).
        double rx = (dx * Math.cos(a) - dz * Math.sin(a)) / len;
        double rz = (dx * Math.sin(a) + dz * Math.cos(a)) / len;
        return new class_243(from.field_1352 + rx * range, from.field_1351, from.field_1350 + rz * range);
    }

    private boolean ready() {
        // Needs both own timers at zero, a pearl in the 36 main slots, and the item-cooldown check
        // on a pearl stack to be false.
        return cooldown == 0 && awaitTicks == 0 && findPearl() >= 0
                && !bot.method_7357().method_7904(new class_1799(class_1802.field_8634));
    }

    /** A landing on a solid block near the spot's column (3 up to 6 down), with room to stand and no lava. */
    private class_243 standable(class_243 spot) {
        class_1937 level = bot.method_51469();
        class_2338 col = class_2338.method_49638(spot);
        // Scans from 3 above to 6 below the spot and returns the highest fit, centred on the feet
        // block: the block below must have a non-empty shape and not be the excluded kind, and
        // both blocks from the feet up must satisfy method_26215.
        for (int dy = 3; dy >= -6; dy--) {
            class_2338 below = col.method_10069(0, dy - 1, 0);
            class_2338 feet = below.method_10084();
            if (level.method_8320(below).method_26220(level, below).method_1110()) continue;
            if (!level.method_8320(feet).method_26215() || !level.method_8320(feet.method_10084()).method_26215()) continue;
            if (level.method_8320(below).method_27852(class_2246.field_10164)) continue;
            return new class_243(feet.method_10263() + 0.5, feet.method_10264(), feet.method_10260() + 0.5);
        }
        return null;
    }

    private boolean throwAt(PearlAim.Shot shot) {
        class_1661 inv = bot.method_31548();
        int slot = findPearl();
        // A pearl outside the hotbar is moved in; a result outside 0–8 means that failed and
        // nothing is thrown.
        int hotbar = slot < 9 ? slot : InventoryUtils.moveToHotbarSafe(inv, slot);
        if (hotbar < 0 || hotbar > 8) return false;
        int prev = InventoryUtils.selected(inv);
        InventoryUtils.select(inv, hotbar);
        class_1799 pearl = inv.method_5438(hotbar);
        // The chosen slot is checked again so anything else there is not used; the previous slot
        // is selected back before returning.
        if (!pearl.method_31574(class_1802.field_8634)) {
            InventoryUtils.select(inv, prev);
            return false;
        }
        bot.method_36456(shot.yaw());
        bot.method_36457(shot.pitch());
        bot.field_6241 = shot.yaw();
        // Facing is set first so the throw follows the solved yaw and pitch; the item in the
        // selected slot is then used.
        bot.field_13974.method_14256(bot, bot.method_51469(), pearl, class_1268.field_5808);
        InventoryUtils.select(inv, prev);
        cooldown = THROW_COOLDOWN;
        // Example: a 20-tick shot keeps new throws and webs back for 30 ticks through awaitTicks.
        awaitTicks = shot.ticks() + LAND_SLACK;
        return true;
    }

    private int findPearl() {
        class_1661 inv = bot.method_31548();
        // Slots 0–35 are scanned in order, so a hotbar pearl (0–8) is always found before one
        // elsewhere and needs no move.
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8634)) return i;
        }
        return -1;
    }
}
