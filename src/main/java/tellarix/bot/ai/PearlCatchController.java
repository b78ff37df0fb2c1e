/*
 * tick drives a three-phase attempt. From IDLE, tryStart checks settings, range, ground, items and
 * a pearl check, then aims and throws the pearl and enters LAUNCH. On the next tick the wind
 * charge is fired downward and the bot jumps, entering AIR. In AIR the bot holds the mace, moves
 * forward and attacks once while descending within reach. Losing the target, landing after tick 3,
 * running past MAX_TICKS or a failed use returns to IDLE through finish. Cooldown is set only
 * after a pearl has actually been thrown, so a start refused by a check may be retried on the very
 * next tick.
 */
package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.settings.TechniqueConfig;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * The pearl catch: a mace move without fireworks. The bot throws an ender pearl (straight up, or
 * in an arc toward the target with the FORWARD variant), fires a wind charge at its own feet to
 * ride up after it, and comes down on the target with the mace for the smash.
 *
 * <p>Needs a pearl, a wind charge and a mace, open sky above, the ground under the bot and a
 * target {@link #MIN_DIST} to {@link #MAX_DIST} away.
 */
final class PearlCatchController {
    static final double MIN_DIST = 3.0;
    static final double MAX_DIST = 10.0;
    /** Free height the vertical throw needs above the bot. */
    private static final double CLEAR_ABOVE = 12.0;
    /** Swing reach at the bottom of the dive. */
    private static final double REACH = 3.5;
    /** An attempt ends after this many ticks in any case. */
    private static final int MAX_TICKS = 80;
    /** Ticks between attempts. */
    private static final int COOLDOWN = 100;

    private enum Phase { IDLE, LAUNCH, AIR }

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private Phase phase = Phase.IDLE;
    /**
     * Counts ticks since the throw and bounds the attempt. cooldown counts down on every tick
     * call, in any phase.
     */
    private int ticks = 0;
    private int cooldown = 0;

    PearlCatchController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    boolean isExecuting() {
        return phase != Phase.IDLE;
    }

    /**
     * Returns true while the move is using this tick, and false when nothing started or the
     * attempt was just abandoned.
     */
    boolean tick(class_1309 target, double dist) {
        if (cooldown > 0) cooldown--;
        if (phase == Phase.IDLE) return tryStart(target, dist);
        // The target is checked before ticks advances, and with MAX_TICKS at 80 an attempt lasts
        // at most 80 ticks after the throw.
        if (target == null || !target.method_5805() || ++ticks > MAX_TICKS) {
            finish();
            return false;
        }
        face(target);
        if (phase == Phase.LAUNCH) {
            // Straight down at the feet: the wind charge bursts under the bot and throws it up.
            bot.method_36457(90.0F);
            if (!use(class_1802.field_49098)) { finish(); return false; }
            BotCommands.jumpOnce(server, botName);
            // LAUNCH always lasts exactly one tick, whether it succeeds or fails.
            phase = Phase.AIR;
            return true;
        }
        // AIR: mace in hand, drift at the target, smash on the way down.
        if (ticks > 3 && bot.method_24828()) { finish(); return false; }
        selectMace();
        BotCommands.moveForward(server, botName);
        // A swing happens only while moving downward and within REACH of 3.5, and only when the
        // two further checks pass. The single attack ends the attempt whether or not it lands.
        if (bot.method_18798().field_1351 < 0 && bot.method_5739(target) <= REACH
                && bot.method_7261(0.0F) >= 0.9F && bot.method_6057(target)) {
            BotCommands.attackOnce(server, botName);
            finish();
        }
        return true;
    }

    /**
     * Unlike finish, reset is called from outside, and neither touches cooldown.
     */
    void reset() {
        phase = Phase.IDLE;
        ticks = 0;
    }

    private boolean tryStart(class_1309 target, double dist) {
        if (cooldown > 0 || target == null || !target.method_5805()) return false;
        EffectiveSettings es = EffectiveSettings.of(botName);
        if (!es.usePearlCatch() || dist < MIN_DIST || dist > MAX_DIST || !bot.method_24828()) return false;
        if (find(class_1802.field_8634) < 0 || find(class_1802.field_49098) < 0 || findMace() < 0) return false;
        if (bot.method_7357().method_7904(new class_1799(class_1802.field_8634))) return false;
        face(target);
        if (es.pearlCatchType() == TechniqueConfig.PearlCatchVariant.FORWARD) {
            // FORWARD aims the pearl with PearlAim.solve at the target's position; if there is no
            // solution, nothing is thrown.
            PearlAim.Shot shot = PearlAim.solve(bot, target.method_73189());
            if (shot == null) return false;
            bot.method_36456(shot.yaw());
            bot.method_36457(shot.pitch());
        } else {
            // A straight-up pearl comes back down beside the bot; a hit well above it is a ceiling.
            class_243 land = PearlAim.landing(bot, bot.method_36454(), -90.0F);
            if (land != null && land.field_1351 > bot.method_23320() + 1.0
                    && land.field_1351 < bot.method_23320() + CLEAR_ABOVE) return false;
            bot.method_36457(-90.0F);
        }
        if (!use(class_1802.field_8634)) return false;
        phase = Phase.LAUNCH;
        ticks = 0;
        // The 100-tick cooldown starts at the throw, so even a failed launch waits before the next
        // try.
        cooldown = COOLDOWN;
        return true;
    }

    private void finish() {
        phase = Phase.IDLE;
        ticks = 0;
    }

    /** Selects the item and uses it with the main hand, then puts the earlier slot back. */
    private boolean use(class_1792 item) {
        class_1661 inv = bot.method_31548();
        int slot = find(item);
        if (slot < 0) return false;
        // A slot outside the hotbar is moved in first; a result below 0 or above 8 fails the use.
        int hotbar = slot < 9 ? slot : InventoryUtils.moveToHotbarSafe(inv, slot);
        if (hotbar < 0 || hotbar > 8) return false;
        int prev = InventoryUtils.selected(inv);
        InventoryUtils.select(inv, hotbar);
        // The item is used from the chosen hotbar slot with the main hand. The previous selection
        // is then restored, so the hand is unchanged afterwards.
        bot.field_13974.method_14256(bot, bot.method_51469(), inv.method_5438(hotbar), class_1268.field_5808);
        InventoryUtils.select(inv, prev);
        return true;
    }

    private void selectMace() {
        class_1661 inv = bot.method_31548();
        int slot = findMace();
        if (slot < 0) return;
        int hotbar = slot < 9 ? slot : InventoryUtils.moveToHotbarSafe(inv, slot);
        // Unlike use, the mace stays selected, because the strike needs it in hand. The bot
        // selects it only when it is not already the current slot.
        if (hotbar >= 0 && hotbar <= 8 && InventoryUtils.selected(inv) != hotbar) InventoryUtils.select(inv, hotbar);
    }

    private void face(class_1309 target) {
        // Yaw is atan2(-dx, dz) in degrees: a target straight along +z gives 0, and one along -x
        // gives 90.
        float yaw = (float) Math.toDegrees(Math.atan2(-(target.method_23317() - bot.method_23317()),
                target.method_23321() - bot.method_23321()));
        bot.method_36456(yaw);
        // Written to field_6241 as well, so both fields hold the same yaw.
        bot.field_6241 = yaw;
    }

    private int find(class_1792 item) {
        class_1661 inv = bot.method_31548();
        // Only slots 0 to 35 are searched, so items in higher slots are never found.
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(item)) return i;
        }
        return -1;
    }

    private int findMace() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) {
            if (ItemEvaluator.isMace(inv.method_5438(i))) return i;
        }
        return -1;
    }
}
