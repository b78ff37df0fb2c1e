/*
 * Runs as a per-tick state machine. `tick` either continues a running heal, checking each tick
 * whether it should end, or decides whether to start one from health, hunger, the sync window and
 * the distance to the target. Starting a heal either parks an apple in the offhand through
 * `OffhandManager`, or selects a hotbar slot while saving the previous selection, then holds use
 * through `BotCommands`. `stopEating` undoes both and clears every heal flag, and every ending
 * goes through it. The gap tools arrive later through `setGapTools` and may be null, while
 * `lockout` and `syncTicks` are countdowns that move only inside `tick`.
 */
package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;
import tellarix.util.LedgeGuard;

/**
 * Eats to heal: golden apples when hurt in a fight, plain food otherwise. In combat a heal starts a
 * few HP above the retreat line; out of combat the bot eats once it is 3 hearts down (so natural
 * regeneration can refill it) and whenever it is starving.
 *
 * <p>ADVANCED healing also heals in sync with the target when asked ({@link #requestSyncHeal()}),
 * opens a gap first with the gap tools (an emergency web, then an escape pearl at the retreat
 * line), and above 10 HP eats from the offhand ({@link OffhandManager#park}) so the weapon stays
 * in hand. With the retreat setting on, a combat heal walks away from the target.
 */
final class HealingController {
    /** In combat a heal starts this many HP above the retreat line. */
    static final float COMBAT_MARGIN = 4.0F;
    /** A combat heal stops this many HP above where it starts (or at full health). */
    static final float COMBAT_GAIN = 8.0F;
    /** Out of combat the bot tops up once this many HP are missing. */
    static final float IDLE_MISSING = 6.0F;
    /** A sync heal is only worth it this many HP down. */
    static final float SYNC_MISSING = 4.0F;
    /** At or below this food level the bot is starving (it can no longer sprint). */
    static final int STARVING_FOOD = 6;
    /**
     * On a full food bar, `findConsumable` ignores plain food and `keepEating` ends any heal that
     * is not an apple heal.
     */
    private static final int FULL_FOOD = 20;
    /** A sync request stays open this many ticks. */
    private static final int SYNC_WINDOW = 10;
    /** A heal never runs longer than this. */
    private static final int MAX_HEAL_TICKS = 200;
    /** Gap tools are used on a target within this range. */
    private static final double GAP_RANGE = 6.0;
    /** Inside this range a heal waits out a disabled shield, unless HP is critical. */
    private static final double SHIELD_WAIT_RANGE = 4.0;
    /**
     * At or below this HP, a heal starts even with a disabled shield and the target close.
     */
    private static final float CRITICAL_HP = 6.0F;
    /** Ticks an apple is lent to the offhand; an apple takes 32 to eat. */
    private static final int PARK_TICKS = 40;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private final OffhandManager offhand;
    /**
     * Set through `setGapTools` after construction and possibly null; each use checks for null.
     */
    private EnderPearlController pearls;
    private CobwebTrapController webs;

    private boolean healing = false;
    private boolean retreating = false;
    /**
     * The current heal eats from the offhand, so stopping must unpark it rather than restore the
     * hotbar selection.
     */
    private boolean parked = false;
    private boolean shieldBroken = false;
    /** The running heal is a fight heal for HP, which may use golden apples. */
    private boolean appleHeal = false;
    private int healTicks = 0;
    private int syncTicks = 0;
    /**
     * Ticks during which no new heal may start; a heal already running is not affected.
     */
    private int lockout = 0;
    /**
     * The hotbar slot selected before the heal changed the selection, restored on stop; -1 when
     * there is nothing to restore.
     */
    private int prevSlot = -1;

    HealingController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
        this.offhand = new OffhandManager(bot);
    }

    void setGapTools(EnderPearlController pearls, CobwebTrapController webs) {
        this.pearls = pearls;
        this.webs = webs;
    }

    /** True while a heal runs or was started this tick. */
    boolean tick(boolean inCombat, class_1309 target, boolean crystalling) {
        // The countdowns drop before any check. A lockout of 5 therefore blocks the next four
        // calls and lets the fifth start a heal, and a sync request stays open for nine calls.
        if (lockout > 0) lockout--;
        if (syncTicks > 0) syncTicks--;
        EffectiveSettings es = EffectiveSettings.of(botName);
        float hp = bot.method_6032();
        float max = bot.method_6063();
        // The setting is in hearts; for example, 3 hearts gives a retreat line of 6 HP.
        float retreatHp = (float) (es.retreatHealthHearts() * 2.0);
        // Crystal PvP is a fight too, only without retreat or gap tools.
        boolean fighting = inCombat || crystalling;
        boolean starving = starving();
        boolean live = target != null && target.method_5805();

        if (healing) {
            healTicks++;
            // Ends on the time cap, on reaching the healed mark, or when `keepEating` finds
            // nothing left. A starving bot keeps eating past the healed mark.
            if (healTicks > MAX_HEAL_TICKS || (healed(hp, max, retreatHp, fighting) && !starving) || !keepEating()) {
                abortHealing();
                return false;
            }
            // Whether to retreat is decided once when the heal starts; afterwards it only steers
            // while the target lives.
            if (retreating && live) retreatStep(target);
            return true;
        }
        if (lockout > 0) return false;
        boolean advanced = es.healingMode() == BotSettings.HealingMode.ADVANCED;
        boolean hurt = wantsHeal(hp, max, retreatHp, fighting, advanced && syncTicks > 0);
        if (!hurt && !starving) return false;
        // Golden apples are used only for a fight heal for HP. A starving-only heal or an idle
        // top-up takes plain food.
        appleHeal = hurt && fighting;
        int slot = findConsumable(appleHeal);
        if (slot < 0) return false;
        // Without a live target the distance is huge, so the shield wait and the gap tools below
        // never trigger.
        double dist = live ? bot.method_5739(target) : Double.MAX_VALUE;
        // A disabled shield comes back soon; eating unshielded in reach is a free combo.
        if (fighting && shieldBroken && dist <= SHIELD_WAIT_RANGE && hp > CRITICAL_HP
                && offhand.hasShieldAvailable()) return false;
        // Gap tools run only in melee combat, not in crystal PvP. The web attempt does not end the
        // tick, so the heal can still start below.
        if (advanced && inCombat && !crystalling && dist <= GAP_RANGE) {
            if (webs != null) webs.tryEmergencyWeb(target);
            // At the retreat line the pearl takes this tick and the heal starts on the next.
            if (hp <= retreatHp && pearls != null && es.useEnderPearl() && pearls.tryThrow(target)) return true;
        }
        // No retreat out of a cobweb (a bubble web heals in place).
        retreating = inCombat && !crystalling && live && es.retreat()
                && !bot.method_51469().method_8320(bot.method_24515()).method_27852(class_2246.field_10343);
        // Offhand eating is allowed only in ADVANCED mode during a fight and never while starving;
        // otherwise the main hand eats.
        return startEating(slot, advanced && fighting && !starving);
    }

    boolean isHealing() {
        return healing;
    }

    boolean isRetreating() {
        return healing && retreating;
    }

    /** Heal with the target: while it eats, or after a pearl. Open for {@link #SYNC_WINDOW} ticks. */
    void requestSyncHeal() {
        syncTicks = SYNC_WINDOW;
    }

    boolean starving() {
        return bot.method_7344().method_7586() <= STARVING_FOOD;
    }

    void abortHealing() {
        // Does nothing unless this controller is eating, so another eat is left running;
        // `forceAbortWithLockout` stops regardless.
        if (!healing && !parked) return;
        stopEating();
    }

    /** Stops any eat, even one this controller did not start, and blocks heals for {@code ticks}. */
    void forceAbortWithLockout(int ticks) {
        stopEating();
        // `max` keeps a longer lockout already running from being cut short.
        lockout = Math.max(lockout, ticks);
    }

    void setShieldBroken(boolean broken) {
        this.shieldBroken = broken;
    }

    /** Whether a heal should start at this health. */
    static boolean wantsHeal(float hp, float max, float retreatHp, boolean inCombat, boolean sync) {
        // A sync heal needs at least `SYNC_MISSING` HP gone and a heal that would not end at once;
        // with max 20, it starts at 16 HP or less. Otherwise the normal rule below applies.
        if (sync && hp <= max - SYNC_MISSING && !healed(hp, max, retreatHp, inCombat)) return true;
        // Example: with a retreat line of 6, a fight heal starts at 10 HP or less; out of a fight
        // with max 20, it starts at 14 or less.
        return inCombat ? hp <= retreatHp + COMBAT_MARGIN : hp <= max - IDLE_MISSING;
    }

    /** Whether a running heal has done its job. */
    static boolean healed(float hp, float max, float retreatHp, boolean inCombat) {
        // Example: with a retreat line of 6 and max 20, a fight heal stops at min(20, 6 + 4 + 8) =
        // 18 HP. An idle heal stops only at full health.
        return inCombat ? hp >= Math.min(max, retreatHp + COMBAT_MARGIN + COMBAT_GAIN) : hp >= max;
    }

    private boolean startEating(int slot, boolean offhandOk) {
        class_1661 inv = bot.method_31548();
        // Above 10 HP the apple is lent to the offhand (park refuses below), so the weapon stays up.
        parked = offhandOk && isApple(inv.method_5438(slot)) && !OffhandManager.isParked(bot)
                && OffhandManager.park(bot, slot, PARK_TICKS);
        // When parking was not tried or was refused, the main hand eats: a bag slot is moved to
        // the hotbar first, and the current selection is saved for `stopEating`.
        if (!parked) {
            int hotbar = slot < 9 ? slot : InventoryUtils.moveToHotbarSafe(inv, slot);
            if (hotbar < 0 || hotbar > 8) return false;
            prevSlot = InventoryUtils.selected(inv);
            InventoryUtils.select(inv, hotbar);
        }
        // `healing` and `healTicks` are set only after the item is in hand, so a failed hotbar
        // move leaves no heal running.
        BotCommands.startUsingItem(server, botName);
        healing = true;
        healTicks = 0;
        return true;
    }

    /** Keeps the consumable in hand and the use button held; false when there is nothing left to eat. */
    private boolean keepEating() {
        // Plain food only helps while the bot can still eat.
        if (!appleHeal && bot.method_7344().method_7586() >= FULL_FOOD) return false;
        // A parked heal ends once `OffhandManager` no longer reports the park or the offhand stack
        // has no consumable left; it is never refilled.
        if (parked) {
            if (!OffhandManager.isParked(bot) || !isConsumable(bot.method_6079())) return false;
        } else if (!isConsumable(bot.method_6047())) {
            // When the main-hand stack runs out, the next consumable of the same kind is selected.
            // `prevSlot` keeps the selection from before the heal.
            int slot = findConsumable(appleHeal);
            if (slot < 0) return false;
            class_1661 inv = bot.method_31548();
            int hotbar = slot < 9 ? slot : InventoryUtils.moveToHotbarSafe(inv, slot);
            if (hotbar < 0 || hotbar > 8) return false;
            InventoryUtils.select(inv, hotbar);
        }
        // Use is pressed again whenever the bot reports no item in use, so a new item in hand
        // starts being eaten.
        if (!bot.method_6115()) BotCommands.startUsingItem(server, botName);
        return true;
    }

    private void stopEating() {
        // Releases use and stops any use in progress, then undoes the hand change by unparking or
        // reselecting `prevSlot`.
        BotCommands.stopUsingItem(server, botName);
        if (bot.method_6115()) bot.method_6021();
        if (parked) OffhandManager.unpark(bot);
        if (prevSlot >= 0 && prevSlot <= 8) InventoryUtils.select(bot.method_31548(), prevSlot);
        parked = false;
        prevSlot = -1;
        healing = false;
        retreating = false;
        healTicks = 0;
    }

    /** Walks straight away from the target, unless that walks off a dangerous ledge. */
    private void retreatStep(class_1309 target) {
        double dx = bot.method_23317() - target.method_23317();
        double dz = bot.method_23321() - target.method_23321();
        // With the target on the bot's own spot there is no direction to walk, so the bot neither
        // moves nor stops.
        if (dx * dx + dz * dz < 1.0E-4) return;
        // The yaw faces the away vector, and `fx`, `fz` is the unit step it walks. Example: a
        // target due -x gives dx > 0, yaw -90 and step (1, 0).
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        double fx = -Math.sin(Math.toRadians(yaw));
        double fz = Math.cos(Math.toRadians(yaw));
        // When `LedgeGuard` rejects the step, the bot halts instead of turning, and keeps eating
        // in place.
        if (LedgeGuard.wouldFallDangerously(bot, fx, fz, 3)) {
            BotCommands.stopMoving(server, botName);
            return;
        }
        bot.method_36456(yaw);
        bot.field_6241 = yaw;
        BotCommands.moveForward(server, botName);
    }

    /**
     * A fight heal takes a golden apple first, then food the bot can still eat; any other heal
     * (idle top-up, starving) takes plain food only and lets natural regeneration do the rest.
     */
    private int findConsumable(boolean apples) {
        class_1661 inv = bot.method_31548();
        boolean canEatFood = bot.method_7344().method_7586() < FULL_FOOD;
        int apple = -1, food = -1;
        // One pass finds the first apple and the first consumable that is not an apple; plain food
        // is skipped entirely on a full food bar.
        for (int i = 0; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            if (apple < 0 && isApple(s)) apple = i;
            else if (food < 0 && canEatFood && isConsumable(s) && !isApple(s)) food = i;
        }
        // When apples are wanted but none are found, it falls back to food. When apples are not
        // wanted, an apple is never returned, so -1 means no plain food.
        return apples && apple >= 0 ? apple : food;
    }

    private static boolean isApple(class_1799 s) {
        return s.method_31574(class_1802.field_8463) || s.method_31574(class_1802.field_8367);
    }

    private static boolean isConsumable(class_1799 s) {
        return !s.method_7960() && s.method_57826(class_9334.field_50075);
    }
}
