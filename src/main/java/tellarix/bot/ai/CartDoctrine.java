package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;

/**
 * Cart doctrine: decides whether the bot should throw a cart at its target, and how much of its own
 * health and distance it is willing to risk doing so. Only the GUIDE doctrine applies the health and
 * range gates; any other doctrine carts relentlessly.
 */
public final class CartDoctrine {
    public static final float EXCHANGE_EXIT_HP = 14f;
    /** Own hp + absorption needed before closing to cart range when not ahead. */
    public static final float ENTER_EXCHANGE_HP = 18f;
    /** How far behind the target's hp we may be and still open with a cart. */
    private static final float GAP_WORTH_CARTING = 4f;
    /** Target hp + absorption at or below which a cart is thrown to finish. */
    private static final float FINISH_HP = 8f;
    /**
     * Step 4 compares dist inclusively, so a target exactly 3.6 blocks away counts as inside
     * melee.
     */
    private static final double MELEE_RANGE = 3.6;

    private CartDoctrine() {}

    /** Why a cart is being thrown. */
    public enum Reason { FINISH, OPEN_GAP, PUNISH_PEARL, PUNISH_MISS, RELENTLESS, NONE }

    /** Do doctrine cart tactics apply to this bot's live settings? */
    public static boolean isGuideDoctrine(String botName) {
        return EffectiveSettings.of(botName).cartDoctrine() == BotSettings.CartDoctrine.GUIDE;
    }

    /**
     * @param dist                bot to target distance.
     * @param sinceTargetPearled  ticks since the target's last pearl.
     * @param sinceTargetCartMiss ticks since the target's last missed cart.
     */
    public static Reason shouldCart(class_3222 bot, class_1309 target, double dist, int sinceTargetPearled,
                                    int sinceTargetCartMiss) {
        if (target == null || !target.method_5805()) return Reason.NONE;
        // Non-GUIDE bots return RELENTLESS before any hp check. A null or dead target still yields
        // NONE first.
        if (!isGuideDoctrine(bot.method_5820())) return Reason.RELENTLESS;
        // Both sides add absorption, so the hp comparisons below are like for like.
        float myHp = bot.method_6032() + bot.method_6067();
        float theirHp = target.method_6032() + target.method_6067();
        // 1. FINISH — a low target beats every other consideration.
        if (theirHp <= FINISH_HP) return Reason.FINISH;
        // 2. PUNISH — a fresh pearl or a fresh missed cart.
        if (sinceTargetPearled <= 40) return Reason.PUNISH_PEARL;
        // The pearl window is checked first, so when both windows are open the reason is
        // PUNISH_PEARL. Both windows include their bound.
        if (sinceTargetCartMiss <= 30) return Reason.PUNISH_MISS;
        // 3. Too hurt to enter the exchange while not ahead.
        if (myHp < ENTER_EXCHANGE_HP && myHp <= theirHp) return Reason.NONE;
        // 4. Inside melee only cart when clearly ahead; otherwise open the gap if near parity.
        if (dist <= MELEE_RANGE && myHp - theirHp < GAP_WORTH_CARTING) return Reason.NONE;
        // With myHp 18 outside melee, theirHp 21 gives OPEN_GAP (18+4 >= 21) and theirHp 23 gives
        // NONE. With myHp 15 and theirHp 18, step 3 has already returned NONE.
        if (myHp + GAP_WORTH_CARTING >= theirHp) return Reason.OPEN_GAP;
        return Reason.NONE;
    }

    /** Is the hp cost of throwing this cart acceptable? A finish with a totem in hand may go lower. */
    public static boolean selfDamageOk(class_3222 bot, class_1309 target, Reason why) {
        float myHp = bot.method_6032() + bot.method_6067();
        // Only a finish with a totem may go as low as 6. Every other throw needs 12. Both bounds
        // are inclusive.
        if (why == Reason.FINISH && hasTotem(bot)) return myHp >= 6f;
        return myHp >= 12f;
    }

    /** Minimum distance to keep from the target when carting, growing as own hp drops. */
    public static double selfMinDistance(class_3222 bot) {
        float myHp = bot.method_6032() + bot.method_6067();
        // Thresholds are inclusive: 20 hp gives 3.0, 15 gives 4.0 and 11 gives 5.0.
        if (myHp >= 18f) return 3.0;
        if (myHp >= 12f) return 4.0;
        return 5.0;
    }

    /** Same, but a finish may close to at most 4.25 blocks. */
    public static double selfMinDistance(class_3222 bot, Reason why) {
        double d = selfMinDistance(bot);
        // Math.min only ever lowers the distance. For a finish, 5.0 becomes 4.25 while 3.0 and 4.0
        // are kept.
        return why == Reason.FINISH ? Math.min(4.25, d) : d;
    }

    /** The target is low enough to finish and the bot holds a totem. */
    public static boolean isFinishWindow(class_3222 bot, class_1309 target) {
        if (target == null || !target.method_5805()) return false;
        // This check ignores the cart doctrine, unlike shouldCart.
        return target.method_6032() + target.method_6067() <= FINISH_HP && hasTotem(bot);
    }

    private static boolean hasTotem(class_3222 bot) {
        class_1799 off = bot.method_6079();
        // Only the off-hand stack is checked, and a null stack counts as no totem.
        return off != null && off.method_31574(class_1802.field_8288);
    }
}
