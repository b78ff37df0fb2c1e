package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;
import tellarix.util.ElytraFlight;
import tellarix.util.InventoryUtils;

/**
 * Flies a bot with an elytra to a point above a leader: equips an elytra (saving the chestplate),
 * jumps and starts gliding, aims yaw/pitch at the follow point and fires rockets when behind or too
 * low. {@link #land} ends the flight and puts the chestplate back on.
 */
public final class ElytraFollowController {
    // Height of the follow point above the leader.
    private static final double ALTITUDE = 8.0;

    // Horizontal distance beyond which the bot counts as behind and boosts.
    private static final double FOLLOW_CATCHUP_DIST = 9.0;
    // Horizontal distance within which no rocket is fired.
    private static final double FOLLOW_HOLD_DIST = 4.5;

    // Blocks below the follow point tolerated before boosting to climb.
    private static final double ALT_TOLERANCE = 3.0;

    // Ticks between flight-rocket firework uses.
    private static final int ROCKET_INTERVAL = 40;

    private final class_3222 bot;
    private final MinecraftServer server;

    private boolean flying = false;
    /** Inventory slot of the chestplate we swapped the elytra into, or -1 if no save swap was made. */
    private int chestSaveSlot = -1;
    private int rocketCd = 0;

    public ElytraFollowController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
    }

    public boolean isFlying() {
        return flying;
    }

    /**
     * Advance one tick of flight toward the follow point directly above {@code slotXZ} at
     * {@link #ALTITUDE} above the player.
     *
     * @param slotXZ the target's X/Z formation point (Y ignored)
     * @param leaderY the player's standing Y; flight aims at {@code leaderY + ALTITUDE}
     * @return false if no usable elytra could be equipped (the bot lands), true otherwise
     */
    public boolean tickFly(class_243 slotXZ, double leaderY) {
        // ensureElytra may already have swapped armour; land() is what puts a saved chestplate
        // back.
        if (!ensureElytra()) {
            land();
            return false;
        }
        flying = true;
        String name = bot.method_5820();
        // The cooldown ticks down on every flying tick, grounded hops included.
        if (rocketCd > 0) rocketCd--;

        // Grounded: hop to get airborne.
        if (bot.method_24828()) {
            // This only jumps. The glide starts on a later tick, once the bot is off the ground.
            BotCommands.jumpOnce(server, name);
            return true;
        }

        // Aim yaw/pitch at the follow point above the leader.
        class_243 goal = new class_243(slotXZ.field_1352, leaderY + ALTITUDE, slotXZ.field_1350);
        class_243 to = goal.method_1020(bot.method_73189());
        double horiz = Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350);
        // atan2(-dx, dz) gives the game's yaw, where 0 faces +Z and 90 faces -X.
        float yaw = (float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350));
        // Negative pitch looks up. Flooring horiz at 0.5 stops the pitch snapping towards ±90 when
        // the bot is nearly straight above or below the goal.
        float pitch = (float) -Math.toDegrees(Math.atan2(to.field_1351, Math.max(0.5, horiz)));
        if (pitch < -45f) pitch = -45f;
        if (pitch > 45f) pitch = 45f;
        bot.method_36456(yaw);
        bot.field_6241 = yaw;
        bot.method_36457(pitch);

        if (!bot.method_6128()) {
            // Airborne but not gliding yet: start the glide and boost if a rocket is ready.
            ElytraFlight.beginGlide(bot);
            // If the cooldown allows, a rocket is fired on the same tick the glide starts.
            if (rocketCd <= 0 && hasRocket()) { fireRocket(); rocketCd = ROCKET_INTERVAL; }
            return true;
        }
        // Gliding: boost when behind or too low, but not when already close.
        boolean behind = horiz > FOLLOW_CATCHUP_DIST;
        // Too low means more than 3 blocks under the goal, which is below leaderY + 5.
        boolean tooLow = bot.method_23318() < goal.field_1351 - ALT_TOLERANCE;
        boolean closeOrAhead = horiz < FOLLOW_HOLD_DIST;
        // Under 4.5 blocks no rocket is fired even when too low. Between 4.5 and 9, a rocket is
        // fired only when too low.
        if (rocketCd <= 0 && !closeOrAhead && (behind || tooLow) && hasRocket()) {
            fireRocket();
            rocketCd = ROCKET_INTERVAL;
        }
        return true;
    }

    private boolean hasRocket() {
        class_1661 inv = bot.method_31548();
        // Slots 0–35 are the hotbar plus main inventory, without armour or offhand.
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8639)) return true;
        }
        return false;
    }

    /**
     * Use one firework from the main hand: prefers one already in the hotbar, otherwise moves one
     * from the main inventory into the hotbar, then restores the previously selected slot.
     */
    private void fireRocket() {
        class_1661 inv = bot.method_31548();
        int slot = -1;
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8639)) { slot = i; break; }
        }
        if (slot < 0) {
            for (int i = 9; i < 36; i++) {
                if (inv.method_5438(i).method_31574(class_1802.field_8639)) { slot = i; break; }
            }
            if (slot < 0) return;
            slot = InventoryUtils.moveToHotbarSafe(inv, slot);
        }
        int prev = InventoryUtils.selected(inv);
        // The rocket must be selected before use because the use call takes the main hand.
        InventoryUtils.select(inv, slot);
        bot.field_13974.method_14256(bot, bot.method_51469(), inv.method_5438(slot), class_1268.field_5808);
        // Restores the hotbar selection the bot had before the rocket.
        InventoryUtils.select(inv, prev);
    }

    /** Stop flight: swap the saved chestplate back on and end the glide. */
    public void land() {
        // flying is set only after ensureElytra succeeds, so any chestplate save is always
        // followed by flying = true.
        if (!flying) return;
        flying = false;
        rocketCd = 0;
        if (chestSaveSlot >= 0) {
            class_1799 chest = bot.method_6118(class_1304.field_6174);
            // The saved slot may no longer hold the chestplate, so scan for one if it doesn't.
            int plateSlot = chestSaveSlot;
            if (!isChestPiece(bot.method_31548().method_5438(plateSlot))) {
                plateSlot = -1;
                for (int i = 0; i < 36; i++) {
                    if (isChestPiece(bot.method_31548().method_5438(i))) { plateSlot = i; break; }
                }
            }
            if (plateSlot >= 0) {
                // Copied before the slot is overwritten with the worn item on the next line.
                class_1799 saved = bot.method_31548().method_5438(plateSlot).method_7972();
                bot.method_31548().method_5447(plateSlot, chest.method_7972());
                bot.method_5673(class_1304.field_6174, saved);
            }
            // Cleared even when no chestplate was found; the elytra then stays on.
            chestSaveSlot = -1;
        }
        // Clear server-side glide state so the bot stops gliding.
        if (bot.method_6128()) bot.method_66281();
    }

    public void reset() {
        land();
    }

    private boolean ensureElytra() {
        class_1799 chest = bot.method_6118(class_1304.field_6174);
        // A usable elytra already worn needs no swap and leaves chestSaveSlot as it is.
        if (ElytraFlight.isUsable(chest)) return true;
        int slot = findElytra();
        if (slot < 0) return false;
        class_1799 elytra = bot.method_31548().method_5438(slot).method_7972();
        // The slot is emptied before the elytra is equipped, so the old chest item always has a
        // free slot to go into.
        bot.method_31548().method_5447(slot, class_1799.field_8037);
        bot.method_5673(class_1304.field_6174, elytra);
        // The freed slot takes what was on the chest; only a non-elytra item is remembered so that
        // land() can swap it back.
        if (chest.method_31574(class_1802.field_8833)) {
            // A worn but unusable elytra is stored without being remembered, so land() never puts
            // it back on.
            bot.method_31548().method_5447(slot, chest.method_7972());
        } else if (!chest.method_7960()) {
            bot.method_31548().method_5447(slot, chest.method_7972());
            chestSaveSlot = slot;
        } else {
            // With an empty chest slot there is nothing to restore.
            chestSaveSlot = -1;
        }
        return true;
    }

    private int findElytra() {
        for (int i = 0; i < 36; i++) {
            if (ElytraFlight.isUsable(bot.method_31548().method_5438(i))) return i;
        }
        return -1;
    }

    /** True for a chest-slot armour piece that is not an elytra. */
    private static boolean isChestPiece(class_1799 stack) {
        return ArmorEvaluator.getSlot(stack) == class_1304.field_6174
                && !stack.method_31574(class_1802.field_8833);
    }
}
