package tellarix.bot.ai;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.compat.McCompat;
import tellarix.util.InventoryUtils;

/**
 * Healing potions, combat buffs, and a sequential buff queue.
 * <p>
 * <b>Emergencies.</b> Below 4 HP without Resistance, a Resistance potion (Turtle Master) is used;
 * at 6 HP or less, Instant Health. Splashing at the feet is preferred, drinking is the fallback.
 * <p>
 * <b>Buffs.</b> On combat start and periodically during combat, missing or weaker buffs are
 * queued (Strength, Speed, Fire Resistance, Regeneration, Invisibility) and requeued when they
 * run out. Queued buffs are splashed back-to-back where possible, otherwise drunk.
 */
public final class PotionController {

    /**
     * Queue order follows this list, so a combat-start pass enqueues missing buffs Strength first
     * and Invisibility last.
     */
    private static final List<class_6880<class_1291>> BUFF_EFFECTS = List.of(
            class_1294.field_5910,   // Strength
            class_1294.field_5904,   // Speed
            class_1294.field_5918,   // Fire Resistance
            class_1294.field_5924,   // Regeneration
            class_1294.field_5905    // Invisibility
    );

    /**
     * Emergency thresholds in the units of the value read into hp. Instant Health fires at 6.0 or
     * less; Resistance fires strictly below 4.0.
     */
    private static final float INSTANT_HEAL_HP = 6.0F;
    private static final float TURTLE_MASTER_HP = 4.0F;

    /**
     * The wait after a drink, a finished splash session or an emergency before the buff queue is
     * served again. Emergencies are checked before this gap and ignore it.
     */
    private static final int QUEUE_GAP_TICKS = 5;     // pacing between queued potions
    private static final int REBUFF_RESCAN_TICKS = 60;

    private static final int DRINK_TICKS = 32;
    private static final int HONEY_DRINK_TICKS = 40;

    private static final int SPLASH_WINDUP_TICKS = 3;
    private static final float THROW_PITCH_SELF = 90.0F;
    private static final double MAX_SPLASH_FALL = 1.5;

    private final class_3222 bot;
    private final MinecraftServer server;

    private final Deque<class_6880<class_1291>> potionQueue = new ArrayDeque<>();
    private int queueGapTicks = 0;

    private boolean isDrinking = false;
    private int drinkTicksLeft = 0;

    /** Splash windup: >0 means "aim straight down, then throw". */
    private int splashWindup = 0;
    private int splashSlot = -1;
    private class_6880<class_1291> splashEffect = null;
    /**
     * A splash windup launched from the buff queue keeps draining the queue back-to-back.
     * A healing splash drains nothing behind it.
     */
    private boolean splashChaining = false;

    private boolean hadTarget = false;
    private int rescanTicks = 0;

    // effect tracking for detect-and-requeue
    private boolean prevStrength = false;
    private boolean prevSpeed = false;
    private boolean prevFireRes = false;
    private boolean prevRegen = false;
    private boolean prevInvis = false;

    public PotionController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
    }

    /** Per-tick. Returns true if this controller is consuming input (windup/drink). */
    public boolean tick(class_1309 target, double dist, boolean allowDrinking) {
        // Clearing hadTarget here means that turning potions back on mid-fight triggers a fresh
        // full buff pass.
        if (!EffectiveSettings.of(bot.method_5820()).usePotions()) {
            hadTarget = false;
            if (isSplashing()) endSplashSession(); // Stand down fully - mid-windup too.
            return false;
        }

        // Interrupt a chained buff windup when HP calls for an emergency potion.
        if (splashWindup > 0 && splashChaining) {
            float hpNow = bot.method_6032();
            // Mirrors the emergency checks further down without their side effects. A buff chain
            // is broken only when an emergency potion can actually be used this tick.
            boolean emergency = (hpNow < TURTLE_MASTER_HP && !hasEffect(class_1294.field_5907)
                            && canUsePotionNow(class_1294.field_5907, allowDrinking))
                    || (hpNow <= INSTANT_HEAL_HP && canUsePotionNow(class_1294.field_5915, allowDrinking));
            if (emergency) {
                // Survival outranks the throw chain: re-front the displaced buff so it isn't lost.
                class_6880<class_1291> pending = splashEffect;
                // endSplashSession clears splashEffect, so it is saved in pending first.
                endSplashSession();
                if (pending != null && !potionQueue.contains(pending)) {
                    potionQueue.addFirst(pending);
                }
                // Fall through: this same tick uses the emergency potion.
            }
        }

        // Splash windup: keep the bottle selected and look straight down, then throw when it runs out.
        if (splashWindup > 0) {
            class_1661 inv = bot.method_31548();
            // The bottle is looked up again every tick. Without this, an inventory change during
            // the windup would throw whatever now sits in the old slot.
            splashSlot = reacquireSplashSlot(inv);
            if (splashSlot < 0) {
                // The bottle is gone.
                endSplashSession();
                return false;
            }
            InventoryUtils.select(inv, splashSlot);
            bot.method_5660(true);
            bot.method_36457(THROW_PITCH_SELF);

            splashWindup--;
            if (splashWindup == 0) {
                // An earlier bottle for this effect may have landed during the windup.
                if (!splashChaining && hasEffect(splashEffect)) {
                    endSplashSession();
                    return false;
                }
                // Throw from the main hand while looking straight down.
                bot.field_13974.method_14256(bot, bot.method_51469(), inv.method_5438(splashSlot),
                        class_1268.field_5808);
                McCompat.swing(bot, class_1268.field_5808);
                // These are cleared before chaining, because beginNextSplashFromQueue fills both
                // fields for the next bottle. Clearing them afterwards would lose that bottle.
                splashSlot = -1;
                splashEffect = null;
                // A healing splash never chains. A buff splash keeps chaining until no queued
                // effect has a splash bottle; only then does the session end and the gap start.
                if (!splashChaining || !beginNextSplashFromQueue()) {
                    endSplashSession();
                    queueGapTicks = QUEUE_GAP_TICKS;
                }
            }
            return true;
        }

        // Drinking continues until the timer runs out or the bot stops using the item.
        if (isDrinking) {
            drinkTicksLeft--;
            // Drinking ends on whichever comes first: the timer runs out or the bot stops using
            // the item. The rest of this tick then runs as usual.
            if (drinkTicksLeft > 0 && bot.method_6115()) return true;
            isDrinking = false;
            queueGapTicks = QUEUE_GAP_TICKS;
        }

        // Poisoned: drink honey to cure it.
        if (allowDrinking && bot.method_6059(class_1294.field_5899)) {
            int honeySlot = findItem(class_1802.field_20417, bot.method_31548());
            if (honeySlot >= 0) {
                drinkItem(honeySlot, bot.method_31548(), HONEY_DRINK_TICKS);
                return true;
            }
        }

        float hp = bot.method_6032();
        if (hp < TURTLE_MASTER_HP && !hasEffect(class_1294.field_5907)
                && tryUsePotionNow(class_1294.field_5907, allowDrinking)) {
            queueGapTicks = QUEUE_GAP_TICKS;
            // tryUsePotionNow returns true only after starting a splash or a drink, so this
            // reports input as consumed.
            return isDrinking || splashWindup > 0;
        }
        // Low HP: Instant Health.
        if (hp <= INSTANT_HEAL_HP && tryUsePotionNow(class_1294.field_5915, allowDrinking)) {
            queueGapTicks = QUEUE_GAP_TICKS;
            return isDrinking || splashWindup > 0;
        }

        boolean hasTarget = target != null;
        if (!hasTarget) {
            // Expiry is still tracked with no target so the prev flags stay current. Anything
            // requeued here is dropped by the next line, and a buff that ran out while idle is not
            // requeued later.
            checkEffectExpiry();
            potionQueue.clear(); // No target: drop the buff queue.
            hadTarget = false;
            return false;
        }

        if (hasTarget && !hadTarget) {           // combat start: fresh full buff pass
            enqueueAvailableBuffs();
            // The rescan below decrements straight away, so the first periodic rescan comes 60
            // ticks after combat starts.
            rescanTicks = REBUFF_RESCAN_TICKS;
        }
        hadTarget = hasTarget;

        if (hasTarget && --rescanTicks <= 0) {   // periodic rescan during combat
            enqueueAvailableBuffs();
            rescanTicks = REBUFF_RESCAN_TICKS;
        }

        checkEffectExpiry();

        if (queueGapTicks > 0) { queueGapTicks--; return false; }

        // drop already-satisfied entries
        potionQueue.removeIf(e -> !needsBuff(e));

        // Prefer splashing queued buffs; drink only when no splash can be started.
        if (canSplashAtFeet() && beginNextSplashFromQueue()) {
            bot.method_5660(true);
            bot.method_36457(THROW_PITCH_SELF);
            // This overrides the chain interval set by beginNextSplashFromQueue. The first throw
            // of a chain waits 3 ticks; later throws wait potChainTicks().
            splashWindup = SPLASH_WINDUP_TICKS;
            splashChaining = true;  // a buff launch: keep draining the queue behind it
            return true;
        }

        // Drinking: walk the queue so an entry without a drinkable bottle doesn't block the rest;
        // entries with no bottle of either kind are dropped.
        if (allowDrinking) {
            // Entries that have only a splash bottle stay queued for a later splash. Entries with
            // neither kind are dropped here.
            Iterator<class_6880<class_1291>> it = potionQueue.iterator();
            while (it.hasNext()) {
                class_6880<class_1291> effect = it.next();
                int slot = findPotion(class_1802.field_8574, effect, bot.method_31548());
                if (slot >= 0) {
                    it.remove();
                    drinkPotion(slot, bot.method_31548());
                    return true;
                }
                if (findPotion(class_1802.field_8436, effect, bot.method_31548()) < 0) it.remove();
            }
            return false;
        }
        return false;
    }

    private void enqueueAvailableBuffs() {
        for (class_6880<class_1291> effect : BUFF_EFFECTS) {
            // No duplicates are added, and nothing is queued without a bottle of either kind.
            if (needsBuff(effect) && !potionQueue.contains(effect)
                    && hasPotionInInventory(effect)) {
                potionQueue.add(effect);
            }
        }
    }

    /**
     * A buff is requeued only on the call where it goes from present to absent. The prev flags are
     * updated on every call.
     */
    private void checkEffectExpiry() {
        boolean curStrength = hasEffect(class_1294.field_5910);
        boolean curSpeed = hasEffect(class_1294.field_5904);
        boolean curFireRes = hasEffect(class_1294.field_5918);
        boolean curRegen = hasEffect(class_1294.field_5924);
        boolean curInvis = hasEffect(class_1294.field_5905);

        maybeRequeue(class_1294.field_5910, prevStrength, curStrength);
        maybeRequeue(class_1294.field_5904, prevSpeed, curSpeed);
        maybeRequeue(class_1294.field_5918, prevFireRes, curFireRes);
        maybeRequeue(class_1294.field_5924, prevRegen, curRegen);
        maybeRequeue(class_1294.field_5905, prevInvis, curInvis);

        prevStrength = curStrength;
        prevSpeed = curSpeed;
        prevFireRes = curFireRes;
        prevRegen = curRegen;
        prevInvis = curInvis;
    }

    private void maybeRequeue(class_6880<class_1291> effect, boolean hadIt, boolean hasIt) {
        // needsBuff is not checked here; stale entries are filtered out before the queue is
        // served.
        if (hadIt && !hasIt && !potionQueue.contains(effect)
                && hasPotionInInventory(effect)) {
            potionQueue.add(effect);
        }
    }

    /**
     * Emergency use: splash at the feet if that's possible and a splash bottle is carried;
     * otherwise drink, if drinking is allowed.
     */
    private boolean tryUsePotionNow(class_6880<class_1291> wantedEffect, boolean allowDrinking) {
        // Splashing is chosen only when canSplashAtFeet holds. Otherwise drinking is the fallback,
        // even if a splash bottle is carried.
        class_1661 inv = bot.method_31548();
        int slot = canSplashAtFeet() ? findPotion(class_1802.field_8436, wantedEffect, inv) : -1;
        if (slot >= 0) {
            throwSplashPotion(slot, inv, wantedEffect);
            return true;
        }
        if (allowDrinking) {
            slot = findPotion(class_1802.field_8574, wantedEffect, inv);
            if (slot >= 0) {
                drinkPotion(slot, inv);
                return true;
            }
        }
        return false;
    }

    /**
     * Side-effect-free twin of tryUsePotionNow.
     */
    private boolean canUsePotionNow(class_6880<class_1291> effect, boolean allowDrinking) {
        class_1661 inv = bot.method_31548();
        return (canSplashAtFeet() && findPotion(class_1802.field_8436, effect, inv) >= 0)
                || (allowDrinking && findPotion(class_1802.field_8574, effect, inv) >= 0);
    }

    /** Whether any bottle exists that could deliver this effect at all. */
    private boolean hasPotionInInventory(class_6880<class_1291> effect) {
        class_1661 inv = bot.method_31548();
        return findPotion(class_1802.field_8436, effect, inv) >= 0
                || findPotion(class_1802.field_8574, effect, inv) >= 0;
    }

    /**
     * Slot of the strongest matching bottle, or -1. The hotbar is scanned first, so on an
     * equal amplifier the hotbar slot wins.
     */
    private int findPotion(class_1792 potionItem, class_6880<class_1291> wantedEffect, class_1661 inv) {
        // Scans slots 0-8, then 9-35. The strict comparison keeps the first slot found on a tie.
        // Because grants already matched, amp is a real amplifier and beats the initial -1.
        int best = -1;
        int bestAmp = -1;
        for (int pass = 0; pass < 2; pass++) {
            int from = pass == 0 ? 0 : 9;
            int to = pass == 0 ? 9 : 36;
            for (int i = from; i < to; i++) {
                class_1799 stack = inv.method_5438(i);
                if (!stack.method_31574(potionItem) || !grants(stack, wantedEffect)) continue;
                int amp = amplifierOf(stack, wantedEffect);
                if (amp > bestAmp) { bestAmp = amp; best = i; }
            }
        }
        return best;
    }

    /**
     * A splash at the feet works on the ground, or in the air when a block lies within the
     * splash fall range below. Never while gliding.
     */
    private boolean canSplashAtFeet() {
        if (bot.method_24828()) return true;
        if (bot.method_6128()) return false; // gliding
        class_2338 p = bot.method_24515();
        // ceil(1.5) = 2, so the two blocks directly below the bot's position are checked.
        for (int d = 1; d <= (int) Math.ceil(MAX_SPLASH_FALL); d++) {
            if (!bot.method_51469().method_8320(p.method_10087(d)).method_26215()) {
                return true;
            }
        }
        return false; // nothing below within range - a miss
    }

    /** True if the potion's contents include the wanted effect. */
    private static boolean grants(class_1799 stack, class_6880<class_1291> effect) {
        // A null effect, as when no splash is in progress, matches nothing.
        if (effect == null) return false;
        class_1844 contents = stack.method_58694(class_9334.field_49651);
        if (contents == null) return false;
        for (class_1293 inst : contents.method_57397()) {
            if (inst.method_5579().equals(effect)) return true;
        }
        return false;
    }

    /**
     * Keeps the known hotbar slot if it still holds the splash bottle for the effect;
     * otherwise finds that bottle again and moves it to the hotbar. -1 if it's gone.
     */
    private int reacquireSplashSlot(class_1661 inv) {
        // The known slot is kept only if it is in the hotbar (0-8) and still holds a splash bottle
        // of splashEffect.
        if (splashSlot >= 0 && splashSlot < 9
                && inv.method_5438(splashSlot).method_31574(class_1802.field_8436)
                && grants(inv.method_5438(splashSlot), splashEffect)) {
            return splashSlot;
        }

        if (splashEffect == null) return -1;
        int slot = findPotion(class_1802.field_8436, splashEffect, inv);
        if (slot < 0) return -1;
        return ensureHotbar(slot, inv);
    }

    private void endSplashSession() {
        // Undoes the method_5660(true) set when a windup starts.
        bot.method_5660(false);
        splashWindup = 0;
        splashSlot = -1;
        splashEffect = null;
        splashChaining = false;
    }

    /** True while a potion throw is winding up or a splash chain is active. */
    public boolean isSplashing() { return splashWindup > 0 || splashChaining; }

    private void throwSplashPotion(int slot, class_1661 inv, class_6880<class_1291> effect) {
        slot = ensureHotbar(slot, inv);
        InventoryUtils.select(inv, slot);
        bot.method_5660(true);
        bot.method_36457(THROW_PITCH_SELF);
        splashSlot = slot;
        splashEffect = effect;
        splashWindup = SPLASH_WINDUP_TICKS;
        splashChaining = false; // healing session: drain nothing behind it
        // A splash takes over from any drink in progress.
        isDrinking = false;
    }

    private boolean beginNextSplashFromQueue() {
        class_1661 inv = bot.method_31548();
        Iterator<class_6880<class_1291>> it = potionQueue.iterator();
        while (it.hasNext()) {
            class_6880<class_1291> effect = it.next();
            // Satisfied entries are dropped. Entries without a splash bottle are skipped but kept,
            // so the drinking pass can still use them.
            if (!needsBuff(effect)) { it.remove(); continue; }
            int slot = findPotion(class_1802.field_8436, effect, inv);
            if (slot < 0) continue;
            it.remove();
            slot = ensureHotbar(slot, inv);
            InventoryUtils.select(inv, slot);
            splashSlot = slot;
            splashEffect = effect;
            // Each chained throw takes the difficulty's pot interval as its windup.
            splashWindup = potChainTicks();
            return true;
        }
        return false;
    }

    private int potChainTicks() {
        return EffectiveSettings.of(bot.method_5820()).difficultyParams().potIntervalTicks();
    }

    // ========================================================================
    // Drinking
    // ========================================================================

    private void drinkPotion(int slot, class_1661 inv) { drinkItem(slot, inv, DRINK_TICKS); }

    private void drinkItem(int slot, class_1661 inv, int ticks) {
        slot = ensureHotbar(slot, inv);
        InventoryUtils.select(inv, slot);
        bot.method_6019(class_1268.field_5808);
        isDrinking = true;
        // The timer is 32 ticks for potions and 40 for honey.
        drinkTicksLeft = ticks;
    }

    private int findItem(class_1792 item, class_1661 inv) {
        // Returns the first match in slot order, hotbar first, with no preference by stack size.
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(item)) return i;
        }
        return -1;
    }

    private int ensureHotbar(int slot, class_1661 inv) {
        return InventoryUtils.moveToHotbarSafe(inv, slot);
    }

    private boolean hasEffect(class_6880<class_1291> effect) { return bot.method_6059(effect); }

    /** Decision-time: do we hold a potion of this effect stronger than what's active? */
    private boolean needsBuff(class_6880<class_1291> effect) {
        // An absent effect always counts as needed, even with no bottle carried; callers check for
        // a bottle separately. With active amplifier 0 and a carried amplifier 1, this returns
        // true. With no bottle, the carried value is -1, so an active effect is never needed.
        class_1293 cur = bot.method_6112(effect);
        if (cur == null) return true;
        return bestCarriedAmplifier(effect) > cur.method_5578();
    }

    /** Strongest carried amplifier for this effect (-1 if none carried). */
    private int bestCarriedAmplifier(class_6880<class_1291> effect) {
        class_1661 inv = bot.method_31548();
        int best = -1;
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            // Both splash and drinkable bottles count, across all 36 slots.
            if (st.method_31574(class_1802.field_8436) || st.method_31574(class_1802.field_8574)) {
                best = Math.max(best, amplifierOf(st, effect));
            }
        }
        return best;
    }

    private static int amplifierOf(class_1799 stack, class_6880<class_1291> effect) {
        class_1844 contents = stack.method_58694(class_9334.field_49651);
        // Returns -1 when the stack has no contents or no matching effect. If the effect appears
        // more than once, the highest amplifier wins.
        if (contents == null) return -1;
        int best = -1;
        for (class_1293 inst : contents.method_57397()) {
            if (inst.method_5579().equals(effect)) best = Math.max(best, inst.method_5578());
        }
        return best;
    }
}
