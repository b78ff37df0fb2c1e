/*
 * Repairs mending-enchanted armor by throwing bottles (class_1802.field_8287) from the selected
 * hotbar slot while moving away from a threat. tick is called each tick and returns true while
 * mending occupies the bot. It checks need with hysteresis, finds and selects a bottle, faces away
 * from the threat and pitches down. It then walks forward unless LedgeGuard reports a dangerous
 * drop, in which case it stands still. Throws start after a windup and then repeat on a cooldown.
 * The isMending and throwCooldown fields carry state between ticks, and stopMending clears both
 * and halts movement.
 */
package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.compat.McCompat;
import tellarix.util.BotCommands;
import tellarix.util.EnchantmentUtils;
import tellarix.util.InventoryUtils;
import tellarix.util.LedgeGuard;

public final class MendingController {

    /**
     * Mending starts when a piece's remaining durability fraction is at or below 15%.
     */
    private static final float LOW_DURABILITY_FRACTION = 0.15F;

    /**
     * Once started, mending continues until every piece is above 90%.
     */
    private static final float REPAIRED_FRACTION = 0.90F;

    /**
     * Used only by hasCriticalPiece.
     */
    private static final float CRITICAL_FRACTION = 0.08F;
    /**
     * A pitch of 78 is used while walking forward, and 90 when standing still at a ledge.
     */
    private static final float THROW_PITCH = 78.0F;
    private static final float THROW_PITCH_STATIONARY = 90.0F;
    /**
     * Counts down once per tick, and a throw happens only when it reaches 0.
     */
    private int throwCooldown = 0;

    private static final int SAFE_WALK_DROP = 2;
    /**
     * On entering, the cooldown is 3. It is counted down to 0 over three ticks, so the first throw
     * comes on the fourth tick, then every third tick.
     */
    private static final int WINDUP_TICKS = 3;
    private static final int THROW_INTERVAL = 2;

    private static final class_1304[] ARMOR_SLOTS = {
            class_1304.field_6169, class_1304.field_6174,
            class_1304.field_6172, class_1304.field_6166
    };

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private boolean isMending = false;

    public MendingController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    /**
     * threat may be null or dead, and then the current yaw is kept.
     */
    public boolean tick(class_1309 threat) {
        if (!needsMending()) {
            stopMending();
            return false;
        }

        int slot = findBottleSlot();
        if (slot < 0) {
            stopMending();
            return false;
        }

        boolean entering = !isMending;
        isMending = true;

        class_1661 inv = bot.method_31548();

        // The returned hotbar index is what gets selected and read back when throwing.
        slot = InventoryUtils.moveToHotbarSafe(inv, slot);
        InventoryUtils.select(inv, slot);

        // Turn away from the threat so bottles are thrown on the retreating side
        if (threat != null && threat.method_5805()) {
            // This vector points from the threat to the bot. atan2(-ax, az) turns it into a yaw
            // using the same convention as the look vector below, so the bot faces away. Squared
            // distances of 1e-4 or less are skipped because the direction is undefined.
            double ax = bot.method_23317() - threat.method_23317();
            double az = bot.method_23321() - threat.method_23321();
            if (ax * ax + az * az > 1.0E-4) {
                bot.method_36456((float) Math.toDegrees(Math.atan2(-ax, az)));
            }
        }

        // The look vector is derived from the yaw that was just set, so the ledge check tests the
        // direction the bot will walk.
        double lookX = -Math.sin(Math.toRadians(bot.method_36454()));
        double lookZ = Math.cos(Math.toRadians(bot.method_36454()));
        boolean canAdvance = !LedgeGuard.wouldFallDangerously(bot, lookX, lookZ, SAFE_WALK_DROP);
        bot.method_5660(false);
        bot.method_36457(canAdvance ? THROW_PITCH : THROW_PITCH_STATIONARY);
        // field_6241 is set to the new yaw so it matches method_36454.
        bot.field_6241 = bot.method_36454();
        if (canAdvance) {
            BotCommands.moveForward(server, botName);
            BotCommands.setSprinting(server, botName, false);
        } else {
            BotCommands.stopMoving(server, botName);
        }
        if (entering) {
            throwCooldown = WINDUP_TICKS;
        }
        if (throwCooldown > 0) {
            throwCooldown--;
            return true;
        }
        // The throw is skipped if the slot no longer holds a bottle, but the cooldown is still
        // reset.
        if (inv.method_5438(slot).method_31574(class_1802.field_8287)) {
            McCompat.swing(bot, class_1268.field_5808);
            bot.field_13974.method_14256(bot, bot.method_51469(), inv.method_5438(slot), class_1268.field_5808);
        }
        throwCooldown = THROW_INTERVAL;
        return true;
    }

    public boolean isMending() {
        return isMending;
    }

    public void abortMending() {
        stopMending();
    }

    /**
     * Movement is stopped only on the transition out of mending, so repeated calls while idle send
     * no stop commands.
     */
    private void stopMending() {
        if (isMending) {
            bot.method_5660(false);
            BotCommands.stopMoving(server, botName);
        }
        isMending = false;
        throwCooldown = 0;
    }

    public boolean hasCriticalPiece() {
        for (class_1304 armorSlot : ARMOR_SLOTS) {
            class_1799 piece = bot.method_6118(armorSlot);
            if (piece.method_7960()) continue;
            int maxDamage = piece.method_7936();
            if (maxDamage <= 0
                    || !EnchantmentUtils.hasEnchantAtLeast(piece, "mending", 1)) continue;
            // For example, max 400 and damage 370 gives 30/400 = 0.075, which is critical at 0.08
            // or below.
            if ((float) (maxDamage - piece.method_7919()) / maxDamage <= CRITICAL_FRACTION) {
                return true;
            }
        }
        return false;
    }

    public boolean wantsToMend() {
        return needsMending() && findBottleSlot() >= 0;
    }

    /**
     * For example, a piece at 50% does not start mending (above 0.15), but keeps it going once
     * started (at or below 0.90).
     */
    private boolean needsMending() {
        // Hysteresis: start below the low threshold, keep going until repaired
        float threshold = isMending ? REPAIRED_FRACTION : LOW_DURABILITY_FRACTION;
        for (class_1304 armorSlot : ARMOR_SLOTS) {
            class_1799 piece = bot.method_6118(armorSlot);
            if (piece.method_7960()) continue;
            int maxDamage = piece.method_7936();
            if (maxDamage <= 0
                    || !EnchantmentUtils.hasEnchantAtLeast(piece, "mending", 1)) continue;
            if ((float) (maxDamage - piece.method_7919()) / maxDamage <= threshold) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hotbar slots 0 to 8 are searched before 9 to 35, so a bottle already in the hotbar needs no
     * move.
     */
    private int findBottleSlot() {
        class_1661 inv = bot.method_31548();
        for (int pass = 0; pass < 2; pass++) {
            int from = (pass == 0) ? 0 : 9;
            int to = (pass == 0) ? 9 : 36;
            for (int i = from; i < to; i++) {
                if (inv.method_5438(i).method_31574(class_1802.field_8287)) return i;
            }
        }
        return -1;
    }
}
