/*
 * Tracks combo chains by comparing each side's hurt time with the value seen on the previous tick,
 * so `tick` must run once per game tick with the current target before the getters are read. The
 * incoming chain and our chain reset each other. Each lapses after `CHAIN_GAP` ticks without a
 * hit, and the opening flag returns after `REOPEN_TICKS` quiet ticks. Both tick counters stop at
 * `NEVER`, so they cannot overflow while idle.
 */
package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

/**
 * Per-tick read of the fight: the chain of hits the bot is taking, the chain it is landing, and
 * whether the fight is still in its opening (no hit exchanged yet with this target).
 *
 * <p>A hit is a rise in an entity's hurt time. A hit on the target counts as ours only when the
 * target names the bot as its attacker. A hit either way breaks the other side's chain.
 */
final class FightState {
    /** A hit within this many ticks of the last one extends its chain; older chains lapse. */
    static final int CHAIN_GAP = 20;
    /** After this many ticks without a hit either way, the fight counts as opening again. */
    static final int REOPEN_TICKS = 100;
    /**
     * Sentinel for no hit seen yet. The counters stop here, and it lies far above `CHAIN_GAP` and
     * `REOPEN_TICKS`, so a fresh state has no chain and counts as opening.
     */
    private static final int NEVER = 10_000;

    private class_1309 target;
    private int prevBotHurt = 0;
    private int prevTargetHurt = 0;
    private int incoming = 0;
    private int ticksSinceHitTaken = NEVER;
    private int ours = 0;
    private int ticksSinceOurHit = NEVER;
    private boolean opening = true;

    void tick(class_3222 bot, class_1309 target) {
        if (target != this.target) {
            // A new target starts a new fight; the incoming chain is the bot's own and is kept.
            this.target = target;
            opening = true;
            ours = 0;
            ticksSinceOurHit = NEVER;
            // Seeding with the new target's current hurt time stops a hurt already under way from
            // counting as a fresh hit on the next compare.
            prevTargetHurt = target != null ? target.field_6235 : 0;
        }
        if (ticksSinceHitTaken < NEVER) ticksSinceHitTaken++;
        if (ticksSinceOurHit < NEVER) ticksSinceOurHit++;

        int hurt = bot.field_6235;
        // The bot side is checked first, so on a tick where both sides are hit our chain survives
        // and the incoming chain ends at 0.
        if (hurt > prevBotHurt) {
            // Example: if the last hit taken was 15 ticks ago (at most 20), a chain of 2 becomes
            // 3; if it was 25 ticks ago, the chain restarts at 1.
            incoming = ticksSinceHitTaken <= CHAIN_GAP ? incoming + 1 : 1;
            ticksSinceHitTaken = 0;
            ours = 0;
            opening = false;
        }
        prevBotHurt = hurt;

        if (target != null) {
            int th = target.field_6235;
            // A rise caused by any other attacker still updates `prevTargetHurt` but adds nothing
            // to `ours`.
            if (th > prevTargetHurt && target.method_6065() == bot) {
                ours = ticksSinceOurHit <= CHAIN_GAP ? ours + 1 : 1;
                ticksSinceOurHit = 0;
                incoming = 0;
                opening = false;
            }
            prevTargetHurt = th;
        }

        // Lapsing here, and not only at the next hit, keeps the getters from reporting a stale
        // chain between hits.
        if (ticksSinceHitTaken > CHAIN_GAP) incoming = 0;
        if (ticksSinceOurHit > CHAIN_GAP) ours = 0;
        if (ticksSinceHitTaken > REOPEN_TICKS && ticksSinceOurHit > REOPEN_TICKS) opening = true;
    }

    /** Two or more hits taken in a row, the last one fresh. */
    boolean beingCombod() {
        return incoming >= 2 && ticksSinceHitTaken <= CHAIN_GAP;
    }

    int incomingComboHits() {
        return incoming;
    }

    int ticksSinceHitTaken() {
        return ticksSinceHitTaken;
    }

    /** The bot's own hits in its current chain on the target. */
    int comboHits() {
        return ours;
    }

    int ticksSinceOurHit() {
        return ticksSinceOurHit;
    }

    boolean isOpening() {
        return opening;
    }
}
