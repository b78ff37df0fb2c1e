package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;
import tellarix.util.WebPlacer;

/**
 * Webs the ground the target is about to step on - where they WILL be, not where they are.
 * <p>
 * The target's horizontal velocity is projected a few ticks ahead; if they are approaching the
 * bot, the furthest reachable free square with solid ground below on that path is webbed after
 * a short windup. Only cast from the ground, with line of sight, and within a range window.
 * A successful placement sets a long cooldown, a failed one a short cooldown.
 */
public final class PredictionWebController {

    // How many ticks ahead along the target's velocity a square may be picked.
    private static final int LEAD_TICKS_MIN = 5;
    /**
     * The lead is tried from 11 down to 5 ticks. At 0.3 blocks per tick, that is 3.3 down to 1.5
     * blocks ahead of the target.
     */
    private static final int LEAD_TICKS_MAX = 11;

    // Minimum horizontal speed, and minimum speed toward the bot, for a prediction.
    private static final double MIN_SPEED = 0.12;
    /**
     * The closing speed is the velocity component toward the bot, in the same per-tick units as
     * MIN_SPEED.
     */
    private static final double MIN_CLOSING = 0.04;

    // Distance window between the bot and the target.
    private static final double MIN_RANGE = 3.0;
    private static final double MAX_RANGE = 14.0;
    private static final double PLACE_REACH = 4.5; // bot-to-square reach for placement

    private static final int WINDUP_TICKS = 2;
    private static final int COOLDOWN_OK = 90;
    private static final int COOLDOWN_FAIL = 30;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private int cooldown = 0;

    private int windup = 0;
    private class_2338 pendingPos = null;
    private int prevSlot = -1;

    public PredictionWebController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    public boolean isExecuting() { return windup > 0; }

    public void reset() {
        if (windup > 0 && prevSlot >= 0 && prevSlot < 9) {
            InventoryUtils.select(bot.method_31548(), prevSlot);
        }
        // Never shortens a longer cooldown that is already running.
        this.cooldown = Math.max(this.cooldown, COOLDOWN_FAIL);
        this.windup = 0;
        this.pendingPos = null;
        this.prevSlot = -1;
    }

    public boolean tick(class_1309 target) {
        // The cooldown counts down every tick, including during the windup.
        if (cooldown > 0) cooldown--;

        // A started cast runs to completion before any target or setting check.
        if (windup > 0) return tickWindup();

        if (target == null || !target.method_5805()) return false;
        if (cooldown > 0) return false;
        if (!bot.method_24828()) return false; // Can't ground-cast from the air - don't even try.

        EffectiveSettings eff = EffectiveSettings.of(botName);
        if (!eff.useCobwebs()) return false;

        double dist = bot.method_5739(target);
        if (dist < MIN_RANGE || dist > MAX_RANGE) return false;

        // Needs line of sight to the target.
        if (!bot.method_6057(target)) return false;

        if (!WebPlacer.hasWeb(bot)) return false;
        class_2338 lane = predictLane(target);
        if (lane == null) return false;
        // The predicted square must be within placement reach.
        if (bot.method_73189().method_1022(class_243.method_24953(lane)) > PLACE_REACH) return false;

        int slot = WebPlacer.equipWeb(bot);
        if (slot < 0) return false;

        // The previous slot is restored after placement or reset, but only when it is a hotbar
        // slot.
        prevSlot = InventoryUtils.selected(bot.method_31548());
        InventoryUtils.select(bot.method_31548(), slot);
        pendingPos = lane;
        windup = WINDUP_TICKS;
        return true;
    }

    private boolean tickWindup() {
        windup--;
        BotCommands.stopMoving(server, botName);
        bot.method_5728(false);

        // Re-select the web in case the slot changed during the windup.
        int webSlot = WebPlacer.equipWeb(bot);
        if (webSlot >= 0) InventoryUtils.select(bot.method_31548(), webSlot);

        // Keep looking at the target square.
        if (pendingPos != null) WebPlacer.lookAt(bot, pendingPos);

        // With WINDUP_TICKS = 2, the web is placed on the second windup tick.
        if (windup > 0) return true;

        boolean placed = pendingPos != null && WebPlacer.placeAt(bot, pendingPos);
        if (prevSlot >= 0 && prevSlot < 9) {
            InventoryUtils.select(bot.method_31548(), prevSlot);
        }
        cooldown = placed ? COOLDOWN_OK : COOLDOWN_FAIL;
        pendingPos = null;
        prevSlot = -1;
        return placed;
    }

    /**
     * The square the target's velocity carries them onto, or null when they are too slow,
     * not approaching, or no suitable square is in reach.
     */
    private class_2338 predictLane(class_1309 target) {
        class_243 vel = target.method_60478();
        // Only horizontal speed counts; vertical motion is ignored.
        double speed = Math.hypot(vel.field_1352, vel.field_1350);
        if (speed < MIN_SPEED) return null;

        class_243 toBot = new class_243(
                bot.method_23317() - target.method_23317(),
                0,
                bot.method_23321() - target.method_23321());
        // The velocity is projected onto the unit vector toward the bot. The 0.001 floor avoids
        // dividing by zero when both stand in the same column. Moving straight at the bot gives
        // the full speed; moving sideways gives 0.
        double closing = (toBot.field_1352 * vel.field_1352 + toBot.field_1350 * vel.field_1350)
                / Math.max(0.001, toBot.method_1033());
        if (closing < MIN_CLOSING) return null; // Not moving toward the bot.

        // Try the furthest lead first, stepping back toward the target.
        class_1937 level = bot.method_51469();
        for (int lead = LEAD_TICKS_MAX; lead >= LEAD_TICKS_MIN; lead--) {
            double px = target.method_23317() + vel.field_1352 * lead;
            double pz = target.method_23321() + vel.field_1350 * lead;
            // The 0.1 lift keeps a y just below a block boundary from flooring into the block
            // underneath.
            class_2338 feet = class_2338.method_49637(px, target.method_23318() + 0.1, pz);
            if (!level.method_8320(feet).method_26215()) continue;
            if (level.method_8320(feet.method_10074()).method_26215()) continue; // Needs solid ground below
            if (feet.equals(target.method_24515())) continue;
            // The bot's box is grown by 0.3 on each side, so no square touching or near the bot is
            // picked.
            if (new class_238(feet).method_994(bot.method_5829().method_1014(0.3))) continue; // Would overlap the bot

            // Must be within placement reach.
            if (bot.method_73189().method_1022(class_243.method_24953(feet)) > PLACE_REACH) continue;
            return feet;
        }
        return null;
    }
}
