/*
 * Runs a three-step carting attack, one step per tick call: RAIL sets a rail at the target's feet,
 * CART puts the cart on it, and FIRE aims at the cart and shoots a charged crossbow, charging it
 * through CrossbowChargeController if needed. A run starts only with the kit, a reason other than
 * NONE, a distance within the doctrine's range, acceptable self-damage, a passed skip roll and a
 * spot where a rail fits. Every end after a start goes through finish, which sets the cart
 * cooldown; reset alone does not. The target's pearl use is watched every tick to feed the
 * doctrine.
 */
package tellarix.bot.ai;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1701;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.DifficultyParams;
import tellarix.EffectiveSettings;

/**
 * Carting: a rail at the target's feet, a TNT minecart on it, and the bolt of a charged crossbow
 * into the cart to set it off. {@code cartMode} ALWAYS carts whenever the kit and range allow; SMART
 * asks the {@link CartDoctrine} for a reason and whether the bot can take its own share of the
 * blast. The difficulty's cart skip chance and cooldown slow it down.
 */
final class CartController {
    /** Blocks and carts are placed within this reach. */
    static final double PLACE_REACH = 4.5;
    /** Farther than this the bot does not run in for a cart. */
    static final double CHASE_MAX = 10.0;
    /** A sequence ends after this many ticks in any case (a crossbow may need charging). */
    private static final int MAX_TICKS = 40;

    private enum Phase { IDLE, RAIL, CART, FIRE }

    private final class_3222 bot;
    private final String botName;
    /**
     * Keeps its own charging state across ticks and is reset along with this controller.
     */
    private final CrossbowChargeController charger;
    private Phase phase = Phase.IDLE;
    private class_2338 spot;
    private int ticks = 0;
    private int cooldown = 0;
    /**
     * Half of Integer.MIN_VALUE, so the bot's tick count minus it is a large positive gap before
     * any pearl is seen, not an overflow.
     */
    private int targetPearledAt = Integer.MIN_VALUE / 2;
    /**
     * Last tick's pearl-cooldown state, so only the start of a cooldown counts as a throw.
     */
    private boolean targetPearlCooling = false;

    CartController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.botName = bot.method_5820();
        this.charger = new CrossbowChargeController(bot);
    }

    boolean isExecuting() {
        return phase != Phase.IDLE;
    }

    /** A cart is wanted but the target is out of placing reach: the caller runs in. */
    boolean wantsToChaseForCart(class_1309 target, double dist) {
        // Only a player target is chased, and only between PLACE_REACH and CHASE_MAX, i.e. beyond
        // 4.5 and up to 10 blocks.
        return !isExecuting() && cooldown == 0 && dist > PLACE_REACH && dist <= CHASE_MAX
                && target instanceof class_1657 && hasKit() && reason(target, dist) != CartDoctrine.Reason.NONE;
    }

    boolean tick(class_1309 target, double dist) {
        if (cooldown > 0) cooldown--;
        if (target == null || !target.method_5805()) {
            reset();
            return false;
        }
        watchPearl(target);
        if (phase == Phase.IDLE) {
            if (cooldown > 0 || !hasKit()) return false;
            CartDoctrine.Reason why = reason(target, dist);
            if (!inCartRange(dist, CartDoctrine.selfMinDistance(bot, why)) || why == CartDoctrine.Reason.NONE
                    || !CartDoctrine.selfDamageOk(bot, target, why)) return false;
            DifficultyParams dp = EffectiveSettings.of(botName).difficultyParams();
            // A skip still starts the cooldown, so with a skip chance of 30, about three starts in
            // ten wait out a full cooldown instead.
            if (ThreadLocalRandom.current().nextInt(100) < dp.cartSkipChance) {
                cooldown = dp.cartCooldownTicks;
                return false;
            }
            // The spot is fixed when the run starts; a target that moves off is not followed.
            spot = target.method_24515();
            // A spot where no rail fits returns false with no cooldown, so the whole check runs
            // again next tick.
            if (!railFits(bot.method_51469(), spot)) return false;
            phase = Phase.RAIL;
            ticks = 0;
        }
        // One block of slack past PLACE_REACH lets a run survive a small shuffle; beyond 5.5
        // blocks from the spot's centre it ends with a cooldown.
        if (++ticks > MAX_TICKS || bot.method_73189().method_1022(class_243.method_24953(spot)) > PLACE_REACH + 1.0) {
            finish();
            return false;
        }
        switch (phase) {
            case RAIL -> {
                // The rail is used on the top face of the block under spot, so it lands at the
                // target's feet.
                if (!GearUse.useOn(bot, class_1802.field_8129, spot.method_10074(), class_2350.field_11036)) { finish(); return false; }
                phase = Phase.CART;
            }
            case CART -> {
                if (!GearUse.useOn(bot, class_1802.field_8069, spot, class_2350.field_11036)) { finish(); return false; }
                phase = Phase.FIRE;
            }
            case FIRE -> {
                // Only carts within 1.5 blocks around spot's block count; with none there, the run
                // ends.
                List<class_1701> carts = bot.method_51469().method_8390(class_1701.class,
                        new class_238(spot).method_1014(1.5), e -> e.method_5805());
                if (carts.isEmpty()) { finish(); return false; }
                // The look is set on every FIRE tick, so the aim follows a cart that moves while
                // the crossbow charges.
                GearUse.look(bot, carts.get(0).method_73189().method_1031(0, 0.4, 0));
                // The held crossbow must also pass class_1764.method_7781; once it has fired,
                // finish starts the cooldown and tick still returns true for this tick.
                if (GearUse.hold(bot, s -> s.method_31574(class_1802.field_8399) && class_1764.method_7781(s))
                        && CrossbowHelper.isCharged(bot)) {
                    CrossbowHelper.fireIfCharged(bot);
                    finish();
                } else if (!charger.tick() && !charger.isCharging()) {
                    // No bolt to be had: the cart stays for later.
                    finish();
                    return false;
                }
            }
            default -> { }
        }
        return true;
    }

    void reset() {
        // The charger is reset with the phase, so a half-drawn crossbow does not carry into the
        // next run; the cooldown is left as it is.
        charger.reset();
        phase = Phase.IDLE;
        ticks = 0;
        spot = null;
    }

    private void finish() {
        reset();
        // Every end after a start comes here, so each attempt, hit or miss, costs a full cart
        // cooldown.
        cooldown = EffectiveSettings.of(botName).difficultyParams().cartCooldownTicks;
    }

    /** Rail, TNT minecart and a crossbow (charged, or with arrows to charge it). */
    private boolean hasKit() {
        return GearUse.find(bot, class_1802.field_8129) >= 0 && GearUse.find(bot, class_1802.field_8069) >= 0
                && GearUse.find(bot, class_1802.field_8399) >= 0;
    }

    /** ALWAYS carts for no reason but the chance; SMART follows the doctrine. */
    private CartDoctrine.Reason reason(class_1309 target, double dist) {
        if (EffectiveSettings.of(botName).cartMode() == BotSettings.CartMode.ALWAYS) return CartDoctrine.Reason.RELENTLESS;
        // The target's own missed carts are not tracked, so that window never opens.
        return CartDoctrine.shouldCart(bot, target, dist, bot.field_6012 - targetPearledAt, Integer.MAX_VALUE);
    }

    /** Notes when the target's pearl cooldown starts, i.e. when it threw one. */
    private void watchPearl(class_1309 target) {
        // Only a player has an item cooldown to read; any other target counts as not cooling.
        boolean cooling = target instanceof class_1657 p
                && p.method_7357().method_7904(new class_1799(class_1802.field_8634));
        // Only the rising edge is recorded, so a cooldown lasting many ticks stamps the tick it
        // began.
        if (cooling && !targetPearlCooling) targetPearledAt = bot.field_6012;
        targetPearlCooling = cooling;
    }

    /** Close enough to place, not so close the blast takes more of us than the doctrine allows. */
    static boolean inCartRange(double dist, double minDist) {
        // With minDist 3.0 the range is 3.0 to 4.5; with minDist 6.0 the cap leaves exactly 4.5 as
        // the only valid distance.
        return dist >= Math.min(minDist, PLACE_REACH) && dist <= PLACE_REACH;
    }

    /** A rail needs free space at the feet and a full top face under it. */
    private static boolean railFits(class_1937 level, class_2338 feet) {
        class_2338 below = feet.method_10074();
        // Both checks read the world as it is now, so a block placed at the feet since the last
        // tick stops the run from starting.
        return level.method_8320(feet).method_45474()
                && level.method_8320(below).method_26206(level, below, class_2350.field_11036);
    }
}
