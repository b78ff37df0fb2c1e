/*
 * Manages the offhand slot, keeping a totem there or a shield. A per-bot park suspends all
 * management for a set time. PARKS is static and keyed by UUID, so any instance for the same bot
 * sees the same park. tick(preferShield) checks the park, then the shield if preferred, then the
 * totem, then the best shield. tickTotem does its real work at most once per game time. After a
 * totem disappears, it waits a reaction delay taken from the difficulty settings before grabbing
 * another. Every move is a two-slot swap, so nothing is dropped.
 */
package tellarix.bot.ai;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

import tellarix.DifficultyParams;
import tellarix.EffectiveSettings;

public final class OffhandManager {
    /**
     * Slots 0 to 35 are the main inventory, and 40 is the offhand.
     */
    private static final int OFFHAND_SLOT = 40;

    private final class_3222 bot;

    public OffhandManager(class_3222 bot) {
        this.bot = bot;
    }

    // Per bot: {source slot, game time at which the park expires}
    private static final Map<UUID, long[]> PARKS = new ConcurrentHashMap<>();

    /**
     * Refusal cases are method_6032 at or below 10, a source outside 0 to 35, an existing park, or
     * an empty source slot. The expiry is the current game time plus ticks.
     */
    public static boolean park(class_3222 bot, int sourceSlot, int ticks) {
        if (bot.method_6032() <= 10.0F) return false;
        if (sourceSlot < 0 || sourceSlot > 35) return false;
        if (PARKS.containsKey(bot.method_5667())) return false;
        class_1661 inv = bot.method_31548();
        if (inv.method_5438(sourceSlot).method_7960()) return false;
        swap(inv, sourceSlot, OFFHAND_SLOT);
        PARKS.put(bot.method_5667(), new long[]{sourceSlot,
                bot.method_51469().method_75260() + ticks});
        return true;
    }

    /**
     * The offhand is swapped with the recorded slot again, so the original exchange is undone if
     * neither slot changed meanwhile.
     */
    public static void unpark(class_3222 bot) {
        long[] park = PARKS.remove(bot.method_5667());
        if (park == null) return;
        swap(bot.method_31548(), (int) park[0], OFFHAND_SLOT);
    }

    public static boolean isParked(class_3222 bot) {
        return PARKS.containsKey(bot.method_5667());
    }

    /**
     * A park expires only when now is past the expiry, so ticks = 20 keeps it active through now +
     * 20. It is unparked automatically on the first check after that.
     */
    private boolean parkActive() {
        long[] park = PARKS.get(bot.method_5667());
        if (park == null) return false;
        if (bot.method_51469().method_75260() > park[1]) {
            unpark(bot);
            return false;
        }
        return true;
    }

    private boolean hadTotemLastTick = false;
    private int totemRegrabDelay = 0;
    /**
     * MIN_VALUE ensures the first call runs the full logic.
     */
    private long lastTotemTick = Long.MIN_VALUE;

    public boolean tickTotem() {
        if (parkActive()) {
            return true;
        }
        long now = bot.method_51469().method_75260();
        // A repeated call in the same game time only reports state, so the regrab delay counts
        // down once per tick.
        if (now == lastTotemTick) {
            return hasTotemInOffhand();
        }
        lastTotemTick = now;

        class_1661 inv = bot.method_31548();
        class_1799 offhand = inv.method_5438(OFFHAND_SLOT);

        boolean hasTotem = offhand.method_31574(class_1802.field_8288);

        // A totem just popped: wait a human-like reaction time before regrabbing
        if (hadTotemLastTick && !hasTotem) {
            totemRegrabDelay = reactionTicks();
        }
        hadTotemLastTick = hasTotem;

        if (hasTotem) {
            return true;
        }

        if (totemRegrabDelay > 0) {
            totemRegrabDelay--;
            return false;
        }
        int totemIdx = findInMainInventory(class_1802.field_8288);
        if (totemIdx != -1) {
            swap(inv, totemIdx, OFFHAND_SLOT);
            // This is marked so that losing this totem next tick also starts a regrab delay.
            hadTotemLastTick = true;
            return true;
        }
        return false;
    }

    /**
     * lo is clamped to at least 0 and hi to at least lo. For example, a min of 2 and a max of 5
     * gives 2 plus method_43048(4).
     */
    private int reactionTicks() {
        DifficultyParams p = EffectiveSettings.of(bot.method_5820())
                .difficultyParams();
        int lo = Math.max(0, p.reactionMinTicks);
        int hi = Math.max(lo, p.reactionMaxTicks);
        return lo == hi ? lo : lo + bot.method_59922().method_43048(hi - lo + 1);
    }

    public void tick() {
        if (parkActive()) return;
        tick(false);
    }

    /**
     * Without preferShield, the totem takes priority and a shield is only placed when no totem is
     * available. With it, a missing shield falls back to the totem, and then the method returns.
     */
    public void tick(boolean preferShield) {
        if (parkActive()) return;

        class_1661 inv = bot.method_31548();
        class_1799 offhand = inv.method_5438(OFFHAND_SLOT);

        if (preferShield) {
            if (ensureShieldOffhand()) return;
        }

        if (tickTotem()) return;
        if (preferShield) return;

        offhand = inv.method_5438(OFFHAND_SLOT);
        int bestShieldIdx = findBestShieldInMainInventory();
        if (bestShieldIdx != -1) {
            // A better-scoring shield replaces a worse one. Any non-shield item in the offhand is
            // swapped into the shield's old slot.
            if (!offhand.method_31574(class_1802.field_8255)
                    || ItemEvaluator.scoreShield(inv.method_5438(bestShieldIdx)) > ItemEvaluator.scoreShield(offhand)) {
                swap(inv, bestShieldIdx, OFFHAND_SLOT);
            }
        }
    }

    public boolean ensureShieldOffhand() {
        class_1661 inv = bot.method_31548();
        class_1799 offhand = inv.method_5438(OFFHAND_SLOT);
        int bestShieldIdx = findBestShieldInMainInventory();

        if (offhand.method_31574(class_1802.field_8255)) {
            if (bestShieldIdx != -1
                    && ItemEvaluator.scoreShield(inv.method_5438(bestShieldIdx)) > ItemEvaluator.scoreShield(offhand)) {
                swap(inv, bestShieldIdx, OFFHAND_SLOT);
            }
            // This is cleared so that a totem displaced by the shield is not read as popped, which
            // would start a regrab delay.
            hadTotemLastTick = false;
            return true;
        }

        if (bestShieldIdx != -1) {
            swap(inv, bestShieldIdx, OFFHAND_SLOT);
            hadTotemLastTick = false;
            return true;
        }
        return false;
    }

    public boolean hasShieldAvailable() {
        if (bot.method_31548().method_5438(OFFHAND_SLOT).method_31574(class_1802.field_8255)) return true;
        return findBestShieldInMainInventory() != -1;
    }

    public boolean hasShieldInOffhand() {
        return bot.method_31548().method_5438(OFFHAND_SLOT).method_31574(class_1802.field_8255);
    }

    public boolean hasTotemInOffhand() {
        return bot.method_31548().method_5438(OFFHAND_SLOT).method_31574(class_1802.field_8288);
    }

    private int findInMainInventory(class_1792 item) {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(item)) return i;
        }
        return -1;
    }

    /**
     * The strict comparison keeps the lowest index on ties, and starting at -1 admits any score
     * above -1.
     */
    private int findBestShieldInMainInventory() {
        class_1661 inv = bot.method_31548();
        int bestIdx = -1;
        double bestScore = -1.0;
        for (int i = 0; i < 36; i++) {
            class_1799 stack = inv.method_5438(i);
            if (ItemEvaluator.isShield(stack)) {
                double s = ItemEvaluator.scoreShield(stack);
                if (s > bestScore) {
                    bestScore = s;
                    bestIdx = i;
                }
            }
        }
        return bestIdx;
    }

    /**
     * Both stacks are read before either write, so the second write stores the original slotA
     * contents.
     */
    private static void swap(class_1661 inv, int slotA, int slotB) {
        class_1799 a = inv.method_5438(slotA).method_7972();
        class_1799 b = inv.method_5438(slotB).method_7972();
        inv.method_5447(slotA, b);
        inv.method_5447(slotB, a);
    }
}
