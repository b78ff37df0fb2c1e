package tellarix.bot.ai;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;
import tellarix.EffectiveSettings;
import tellarix.bot.BotManager;
import tellarix.compat.McCompat;
import tellarix.team.TeamManager;
import tellarix.util.BotCommands;
import tellarix.util.BotMath;
import tellarix.util.InventoryUtils;

/**
 * Sword PvP combat controller for a single bot.
 */
public class SwordPvpController {

    private double attackRange = 3.0;
    private final class_3222 bot;
    private final MinecraftServer server;
    private final OffhandManager offhandManager;
    private final ShieldController shieldController;
    private final HealingController healingController;
    private final FightState fightState = new FightState();
    private final SwingReach swingReach = new SwingReach();

    private class_1309 target;
    private boolean jumpedForCrit = false;
    private int critSwingHold = 0;
    // mace dodge state — see tickMaceDodgeMovement.
    private int dodgeTicksLeft = 0;
    private float dodgeYaw = 0f;
    // fall-attack defence: true while the shield is raised in the offhand.
    private boolean fallShieldUsesOffhand = false;

    // combo engine. comboHits / ticksSinceOurHit are tracked in fightState.

    private boolean comboThisCycle = false;

    private int reactionCountdown = -1;

    private boolean targetHighPing = false;

    private int sprintHitHold = 0;
    private int jumpResetCooldown = 0;
    private boolean inCombo = false;
    // no combo is started while this is nonzero.
    private int critChainWindow = 0;
    private int knockbackTicks = 0;

    private final String botName;
    private EffectiveSettings effectiveSettings;

    // -- Crafting automation
    /**
     * Turn Breeze Rods in the inventory into Wind Charges (1 rod -> 4 charges), up to four
     * rods per call, stopping once the bot carries at least 32 charges.
     */
    private void craftWindChargesFromBreezeRods() {
        class_1661 inv = bot.method_31548();
        for (int crafted = 0; crafted < 4; crafted++) {
            int wc = 0;
            for (int i = 0; i < 36; i++) {
                class_1799 s = inv.method_5438(i);
                if (s.method_31574(class_1802.field_49098)) wc += s.method_7947();
            }
            // Slots 0 to 35 cover the hotbar and main inventory only. The offhand is read
            // separately.
            if (bot.method_6079().method_31574(class_1802.field_49098)) wc += bot.method_6079().method_7947();
            // The count is redone on every pass because each craft adds 4. Example: with 30
            // charges one rod is crafted (34), and the next pass returns. The offhand stack counts
            // toward the 32 but never receives charges.
            if (wc >= 32) return;

            int rodSlot = -1;
            for (int i = 0; i < 36; i++) {
                if (inv.method_5438(i).method_31574(class_1802.field_49821)) { rodSlot = i; break; }
            }
            if (rodSlot < 0) return;
            // room for the charges: the rod's own slot frees up, or an empty slot / charge stack takes them
            boolean room = inv.method_5438(rodSlot).method_7947() == 1;
            if (!room) {
                for (int i = 0; i < 36; i++) {
                    class_1799 s = inv.method_5438(i);
                    // The limit of 60 leaves room for exactly 4 more, so a stack grows to at most
                    // 64. A stack of 61 to 63 does not count as room.
                    if (s.method_7960() || (s.method_31574(class_1802.field_49098) && s.method_7947() <= 60)) {
                        room = true; break;
                    }
                }
            }
            if (!room) return;

            // consume one rod, merge 4 charges into the first available stack
            inv.method_5438(rodSlot).method_7934(1);
            class_1799 charges = new class_1799(class_1802.field_49098, 4);
            // The rod is consumed first, so this emptiness check tells whether the rod slot itself
            // can hold the charges.
            if (inv.method_5438(rodSlot).method_7960()) {
                inv.method_5447(rodSlot, charges);
            } else {
                boolean placed = false;
                for (int i = 0; i < 36 && !placed; i++) {
                    class_1799 s = inv.method_5438(i);
                    if (s.method_31574(class_1802.field_49098) && s.method_7947() <= 60) {
                        s.method_7933(4); placed = true;
                    }
                }
                for (int i = 0; i < 36 && !placed; i++) {
                    if (inv.method_5438(i).method_7960()) { inv.method_5447(i, charges); placed = true; }
                }
                // Charges that fit nowhere are dropped at the bot, and crafting stops for this
                // call.
                if (!placed) { McCompat.drop(bot, charges, false); return; }
            }
        }
    }

    /**
     * Turn logs in the inventory into matching planks (1 log -> 4 planks), up to four logs per call.
     */
    private void craftPlanksFromLogs() {
        class_1661 inv = bot.method_31548();
        class_2378<class_1792> items = server.method_30611().method_30530(class_7924.field_41197);
        for (int crafted = 0; crafted < 4; crafted++) {
            int logSlot = -1;
            for (int i = 0; i < 36; i++) {
                if (inv.method_5438(i).method_31573(class_3489.field_15539)) { logSlot = i; break; }
            }
            if (logSlot < 0) return;
            class_1799 log = inv.method_5438(logSlot);
            class_1792 planks = planksFor(items, log);
            if (planks == null) return;
            // This uses the same rule as the wind charge crafting: a single log frees its own slot
            // for the planks.
            boolean room = log.method_7947() == 1;
            if (!room) {
                for (int i = 0; i < 36; i++) {
                    class_1799 s = inv.method_5438(i);
                    if (s.method_7960() || (s.method_31574(planks) && s.method_7947() <= 60)) {
                        room = true; break;
                    }
                }
            }
            if (!room) return;
            log.method_7934(1);
            class_1799 out = new class_1799(planks, 4);
            if (inv.method_5438(logSlot).method_7960()) {
                inv.method_5447(logSlot, out);
            } else if (!inv.method_7394(out) && !out.method_7960()) {
                McCompat.drop(bot, out, false); return;
            }
        }
    }

    /** {@code *_log} / {@code stripped_*_log} -> matching {@code *_planks}, or null if there is none. */
    private static class_1792 planksFor(class_2378<class_1792> items, class_1799 log) {
        String path = items.method_10221(log.method_7909()).method_12832();
        String base = path.startsWith("stripped_") ? path.substring("stripped_".length()) : path;
        int cut = base.lastIndexOf('_');
        if (cut <= 0) return null;
        class_1792 planks = items.method_63535(class_2960.method_60656(base.substring(0, cut) + "_planks"));
        // A lookup that yields field_8162 counts the same as no match, so callers only ever see a
        // real item or null.
        return (planks == null || planks == class_1802.field_8162) ? null : planks;
    }

    /** after an attack, request a blockhit with the offhand shield. The window depends on the
     *  play style and is longer against a high-ping target. */
    private void afterAttackBlockhit() {
        // Without an offhand shield no blockhit is requested at all.
        if (!offhandManager.hasShieldInOffhand()) return;
        int baseWindow;
        switch (effectiveSettings.playStyle()) {
            case SAFE, DEFENSIVE -> baseWindow = 40;
            case AGGRESSIVE      -> baseWindow = 12;
            default              -> baseWindow = 30;
        }
        int window = baseWindow;
        if (targetHighPing) {
            // Example: AGGRESSIVE against a high-ping target gives 12 + 8 = 20 ticks, and SAFE
            // gives 48.
            window += 8;
        }
        shieldController.requestBlockhit(window);
    }

    //  target analysis — drives the combo engine's decisions.

    /** True when the target is airborne and moving down. */
    private boolean targetDescending() {
        if (target == null || target.method_24828()) return false;
        return target.method_18798().field_1351 < -0.08;
    }

    /** True when the target is a player actively moving toward the bot. */
    private boolean opponentAggressive() {
        if (!(target instanceof class_1657)) return false;
        class_243 tv = target.method_18798();
        double hs = Math.sqrt(tv.field_1352 * tv.field_1352 + tv.field_1350 * tv.field_1350);
        if (hs < 0.03) return false;
        class_243 toBot = bot.method_73189().method_1020(target.method_73189());
        double len = Math.sqrt(toBot.field_1352 * toBot.field_1352 + toBot.field_1350 * toBot.field_1350);
        if (len < 1e-3) return false;
        // This projects the target's horizontal velocity onto the unit direction toward the bot.
        // The target must close in at more than 0.05 blocks per tick. The len check avoids
        // dividing by zero when both stand at the same spot.
        double dot = (tv.field_1352 * toBot.field_1352 + tv.field_1350 * toBot.field_1350) / len;
        return dot > 0.05;
    }

    /** should the bot switch into combo mode this engage cycle? */
    private boolean shouldStartCombo() {
        if (target == null) return false;
        if (!comboThisCycle) return false;
        if (jumpedForCrit) return false;
        if (critChainWindow > 0) return false;
        boolean chainLive = fightState.comboHits() >= 1 && fightState.ticksSinceOurHit() <= 20;
        // Without a live chain, a possible crit wins over a combo. A chain counts as live when at
        // least one hit landed within the last 20 ticks.
        if (!chainLive && canAttemptCrit()) return false;             // crit takes priority over melee chains
        // The half-block margin lets a combo start just outside attack range.
        if (bot.method_5739(target) > attackRange + 0.5) return false; // must be in range to swing
        if (bot.method_6032() <= 3.0F) return false;
        if (target.method_6039()) return false;                       // target blocking — don't burn attacks
        class_243 vel = bot.method_18798();
        if (Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350)
                > 0.4) return false;                                  // moving too fast
        return true;
    }

    /** count live enemy players within attack range, the target included. */
    private int countNearbyEnemies() {
        int n = 0;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!p.method_5805() || p.method_7325()) continue;
            if (bot.method_5739(p) > attackRange) continue;
            // Tagged players are skipped even when they are the target.
            if (McCompat.tags(p).contains("tellarix")) continue;
            // The creative, follow and ally filters apply only to non-targets, so the target is
            // always counted when it is alive, in range and untagged.
            if (p != target) {
                String pName = p.method_5820();
                // skip ignored creative players, the followed player and allies
                if (effectiveSettings.ignoreCreative() && p.method_68878()) continue;
                if (pName.equalsIgnoreCase(BotManager.getFollowTarget(botName))) continue;
                if (TeamManager.isAlliedWithBot(botName, pName)) continue;
            }
            n++;
        }
        return n;
    }

    /** Can we attempt a crit jump right now? Not when in water, climbing, in web,
     *  or moving too fast horizontally. */
    private boolean canAttemptCrit() {
        if (bot.method_5799()) return false;          // in water
        if (bot.method_6101()) return false;          // climbing
        if (botIsInWeb()) return false;
        class_243 vel = bot.method_18798();
        double horizVel = Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350);
        return horizVel <= 0.65;
    }

    /** target backed against a wall: the blocks at feet and head height one step past the
     *  target, along the bot's approach line, are both solid. */
    private boolean targetCornered() {
        if (target == null) return false;
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        double len = Math.hypot(dx, dz);
        if (len < 0.01) return false;
        class_3218 lvl = bot.method_51469();
        // The approach direction is normalised, so this is always exactly one block past the
        // target, whatever the distance.
        class_2338 feet = class_2338.method_49637(
            target.method_23317() + dx / len,
            target.method_23318(),
            target.method_23321() + dz / len);
        // solid blocks at feet and head height
        return !lvl.method_8320(feet).method_26220(lvl, feet).method_1110()
            && !lvl.method_8320(feet.method_10084()).method_26220(lvl, feet.method_10084())
                    .method_1110();
    }

    /** grounded target near a drop: 1.5 blocks past them along the bot's approach line there is
     *  open space with at least 4 more open blocks below it. */
    private boolean targetAtLedge() {
        if (target == null || !target.method_24828()) return false;
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        double len = Math.hypot(dx, dz);
        if (len < 0.01) return false;
        class_3218 lvl = bot.method_51469();
        // Example: with the bot due west of the target, this is the block 1.5 east of the target
        // at its feet level.
        class_2338 spot = class_2338.method_49637(
            target.method_23317() + (dx / len) * 1.5,
            target.method_23318(),
            target.method_23321() + (dz / len) * 1.5);
        // edge candidate = air; check the next 4 blocks below to confirm a real drop
        if (!lvl.method_8320(spot).method_26220(lvl, spot).method_1110()) return false;
        // The spot plus the 4 blocks under it must all be open, which is 5 in total. Any solid
        // block among them means there is no ledge.
        for (int down = 1; down <= 4; down++) {
            class_2338 below = spot.method_10087(down);
            if (!lvl.method_8320(below).method_26220(lvl, below).method_1110()) return false;
        }
        return true;
    }

    /** jump once to reset knockback when a close player target with a charged swing is looking
     *  at us while our own swing is still charging. */
    private void tryJumpReset() {
        // The cooldown only runs down on ticks when this method is called. Every attempt, whether
        // it jumps or fails the roll, waits 15 such calls.
        if (jumpResetCooldown > 0) { jumpResetCooldown--; return; }
        if (target == null || !bot.method_24828()) return;
        if (bot.method_6115()) return;                  // don't interrupt item use
        if (bot.method_5739(target) > 3.5) return;      // not close enough
        if (!(target instanceof class_3222 tp)) return;
        // only while our own swing is still charging
        if (bot.method_7261(0f) >= 0.7f) return;
        // only when the target's swing is charged
        if (tp.method_7261(0f) < 0.85f) return;
        // target must be facing us
        class_243 look = tp.method_5720();
        class_243 toBot = bot.method_73189().method_1020(tp.method_73189()).method_1029();
        // Only the XZ parts of the target's look vector are used, so looking up or down lowers the
        // dot. Facing means at least 0.7.
        double dot = look.field_1352 * toBot.field_1352 + look.field_1350 * toBot.field_1350;
        if (dot < 0.7) return;
        // roll the jump-reset chance per trigger so the bot doesn't jump-reset every swing
        if (!EffectiveSettings.of(botName).rollJumpReset()) {
            jumpResetCooldown = 15; // wait before re-roll
            return;
        }
        BotCommands.jumpOnce(server, botName);
        jumpResetCooldown = 15;
    }

    /** true when the bot moves away from the target faster than 0.15 blocks/tick —
     *  read as taking knockback. */
    private boolean isKnockedBack() {
        if (target == null) return false;
        class_243 vel = bot.method_18798();
        double horizSpeed = Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350);
        if (horizSpeed <= 0.15) return false; // not actually moving — no kb
        class_243 toTarget = target.method_73189().method_1020(bot.method_73189()).method_1029();
        double dot = vel.field_1352 * toTarget.field_1352 + vel.field_1350 * toTarget.field_1350;
        // Any movement component away from the target counts, including mostly sideways drift,
        // provided speed is above 0.15.
        return dot < 0.0; // our velocity points away from the target = kb.
    }

    // ── Hit-reaction layer (sword-only) ──
    private int     hitReact      = 0;    // 0 none, 1 delayed sprint hit, 2 crit jump

    private int     hitReactTicks = 0;    // ticks left on the current reaction
    private int     hitReactDelay = 0;    // sprint hit: ticks to wait before swinging
    private boolean earlyCritThisCycle = false;
    private static final float  CHAIN_HP_FRACTION       = 0.80f;

    private static final int CRYSTAL_AFTER_CHAIN_TICKS = 60;
    private static final int MIRROR_TICKS = 60;

    /**
     * Pick a reaction to being hit by the target: a sprint hit when the next strong swing is
     * near (1), or a crit jump when the charge is close (2). It is carried out by
     * {@link #runHitReaction()}.
     */
    private void chooseHitReaction(boolean cpvpMode, boolean specialExecuting) {
        // Clearing first means that any early return leaves no reaction chosen from this call.
        hitReact = 0;
        // only when the target is the one hitting us and we hold a sword.
        if (target == null || !target.method_5805()
                || bot.method_6065() != target || cpvpMode || specialExecuting
                || healingController.isHealing() || bot.method_6115()) return;
        if (WeaponSelector.getType(bot.method_6047()) != WeaponSelector.WeaponType.SWORD) return;

        EffectiveSettings es = EffectiveSettings.of(botName);

        // While a crit is already underway, a sprint hit must not be picked, because it turns
        // sprint back on.
        if (jumpedForCrit || critSwingHold > 0) {
            // mid-crit: only the crit reaction applies.
            if (ticksUntilCharge(0.92f) <= 8 && es.roll()) {
                hitReact = 2; hitReactTicks = 14; hitReactDelay = 0;
            }
            return;
        }

        int delay = rollReactionDelay();
        // The sprint-hit window grows with the rolled delay, so the swing still lands once the
        // delay has been waited out. The reaction lasts 4 ticks longer than that delay.
        if (ticksUntilStrong() <= 2 + delay && es.roll()) {
            hitReact = 1; hitReactTicks = 4 + delay; hitReactDelay = delay;
        } else if (!isHardIncomingHit() && ticksUntilCharge(0.92f) <= 8 && es.roll()) {
            hitReact = 2; hitReactTicks = 14; hitReactDelay = 0;
        }
    }

    /**
     * Run the hit reaction for this tick. A sprint hit waits out its delay, then swings once the
     * charge is strong; a crit jump walks in and swings while falling.
     *
     * @return true if it handled the bot this tick (caller should return)
     */
    private boolean runHitReaction() {
        if (hitReactTicks <= 0 || target == null || !target.method_5805()
                || WeaponSelector.getType(bot.method_6047()) != WeaponSelector.WeaponType.SWORD) {
            hitReact = 0; return false;
        }
        EffectiveSettings es = EffectiveSettings.of(botName);

        if (hitReact == 1) {
            // The delay is counted down one tick per call before any swing checks run.
            if (hitReactDelay > 0) { hitReactDelay--; return false; }
            if (!strongReady() || !canSwingAt(target) || McCompat.invulnerableTime(target) > 10) return false;
            knockbackTicks++;
            inCombo = false;
            aimAtTarget();
            BotCommands.setMovement(server, botName, 1f, 0f);    // walk in
            bot.method_5728(true); BotCommands.setSprinting(server, botName, true);
            orientAndSwing(es);
            sprintHitHold = 2;
            reactionCountdown = -1;
            hitReact = 0; hitReactTicks = 0;
            return true;
        }

        // crit jump: walk in and swing while falling.
        knockbackTicks++;
        inCombo = false;
        aimAtTarget();
        BotCommands.setMovement(server, botName, 1f, 0f);
        boolean falling = !bot.method_24828() && bot.field_6017 > 0.0 && bot.method_18798().field_1351 < 0.0;
        if (!falling) {
            // still grounded late in the reaction: the jump didn't happen, give up.
            if (bot.method_24828() && hitReactTicks < 12) {
                hitReact = 0; hitReactTicks = 0;
                return false;
            }
            bot.method_5728(true); BotCommands.setSprinting(server, botName, true);
            return true;
        }
        // The falling swing follows the same crit path as a planned crit, so critSwingHold and
        // jumpedForCrit end in the same state.
        sprintOffForCrit();
        if (bot.method_7261(0f) >= 0.92f && canSwingAt(target) && McCompat.invulnerableTime(target) <= 10) {
            critSwingHold = 2;
            critSwingNow(es, target);
            jumpedForCrit = false;
            hitReact = 0; hitReactTicks = 0;
        }
        return true;
    }

    /** the "can we swing at him" gate: facing, line of sight and swing reach. */
    private boolean canSwingAt(class_1309 t) {
        return isFacingTarget() && bot.method_6057(t) && bot.method_5739(t) <= swingReach.get(attackRange);
    }

    //  small state queries used by the hit-reaction layer.

    /** true when the swing charge is above 90%. */
    private boolean strongReady() { return bot.method_7261(0.5f) > 0.9f; }

    /** ticks until the swing charge passes 90%. */
    private int ticksUntilStrong() {
        float delay = bot.method_7279();
        int ticker = Math.round(bot.method_7261(0f) * delay);
        // Example: if method_7279() gives 10, the first strong tick is floor(9 - 0.5) + 1 = 9. At
        // half charge the ticker is 5, so 4 ticks remain. The result is never negative.
        int firstStrong = (int) Math.floor(0.9f * delay - 0.5f) + 1;
        return Math.max(0, firstStrong - ticker);
    }

    /** ticks until the named charge threshold is reached. */
    private int ticksUntilCharge(float charge) {
        float now = bot.method_7261(0f);
        // Example: at 0.5 charge aiming for 0.92 with a period of 10, ceil(4.2) = 5 ticks.
        // Rounding up means the threshold is never reported early.
        return (now >= charge) ? 0 : (int) Math.ceil((charge - now) * bot.method_7279());
    }

    /** true when we're being knocked back faster than 0.38 blocks/tick — a hard hit. */
    private boolean isHardIncomingHit() {
        if (!isKnockedBack()) return false;
        class_243 vel = bot.method_18798();
        double horizSpeed = Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350);
        // This only applies on top of isKnockedBack, so speed must exceed 0.38 and be directed
        // away from the target.
        return horizSpeed > 0.38;
    }

    /** the opponent is mid-crit-fall (descending + charged) — an incoming crit hit. */
    private boolean incomingCritDive() {
        if (!(target instanceof class_1657 p)) return false;
        if (p.method_24828()) return false;
        if (p.method_18798().field_1351 > -0.05) return false;             // not descending
        // A diver up to 0.1 below the bot's feet still counts as above.
        if (p.method_23318() < bot.method_23318() - 0.1) return false;     // not above us
        return p.method_7261(0f) >= 0.85f;                                 // and charged
    }

    // ── Fall-attack (mace/spear) incoming-crash detection + shield counter ──

    /** target at least 3 blocks above us, within 3.5 blocks horizontally, falling fast and
     *  carrying a mace or spear. */
    private boolean isIncomingFallAttack(class_1309 target) {
        if (target == null) return false;
        if (target.method_23318() - bot.method_23318() < 3.0) return false;                   // not high enough
        double dx = target.method_23317() - bot.method_23317(), dz = target.method_23321() - bot.method_23321();
        // 12.25 is 3.5 squared, a horizontal distance check that avoids a square root.
        if (dx * dx + dz * dz > 12.25) return false;                                          // too far to matter
        if (fallVelY(target) >= -0.3) return false;                                           // not falling yet
        return carriesSmashWeapon(target);                                                    // and carries a mace/spear
    }

    /** vertical velocity of an entity; the current target uses {@link #targetVelocity()}. */
    private double fallVelY(class_1309 e) {
        return (e == target) ? targetVelocity().field_1351 : e.method_18798().field_1351;
    }

    /** does this entity carry a smash weapon (mace / spear) — the fall-attack tell. Players are
     *  checked through their inventory, other entities through their held items. */
    private boolean carriesSmashWeapon(class_1309 target) {
        if (target instanceof class_1657 p) return StunSlamDummy.carriesMaceOrSpear(p);
        return StunSlamDummy.isMaceOrSpear(target.method_6047()) || StunSlamDummy.isMaceOrSpear(target.method_6079());
    }

    /** should we be holding the shield right now? Only while a mace/spear carrier within 4.5
     *  blocks is airborne and more than half a block above us. */
    private boolean shouldHoldFallShield(class_1309 target) {
        if (target == null) return false;
        double dx = target.method_23317() - bot.method_23317(), dz = target.method_23321() - bot.method_23321();
        // 20.25 is 4.5 squared, a wider radius than the fall-attack trigger. This keeps the shield
        // up while the attacker drifts.
        if (dx * dx + dz * dz > 20.25) return false;
        if (!carriesSmashWeapon(target)) return false;
        // Both conditions must be false to hold the shield: the target is airborne and more than
        // 0.5 above the bot.
        boolean atGround = target.method_24828() || target.method_23318() - bot.method_23318() <= 0.5;
        return !atGround;
    }

    private void faceEntity(class_1309 e) {
        class_243 eye = bot.method_33571();
        // The aim point is half the entity's height above its feet. The same yaw is applied
        // through two setters.
        float[] angles = BotMath.getAngles(eye.field_1352, eye.field_1351, eye.field_1350,
                e.method_23317(), e.method_23318() + e.method_17682() * 0.5, e.method_23321());
        bot.method_36456(angles[0]); bot.method_5847(angles[0]); bot.method_36457(angles[1]);
    }

    // ── Mace dodge: move away from the target ──

    /** Lock the dodge direction straight away from the target and start a 10-tick dodge. */
    private void startMaceDodge(class_1309 target) {
        double dx = bot.method_23317() - target.method_23317();
        double dz = bot.method_23321() - target.method_23321();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.01) { dx = 1.0; dz = 0.0; } else { dx /= len; dz /= len; }
        // With forward as (-sin, cos), as used below, this yaw points exactly along (dx, dz). If
        // the two stand at the same spot, the dodge goes toward +X.
        dodgeYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        dodgeTicksLeft = 10;
    }

    /** Tick the dodge: convert the locked world-frame {@code dodgeYaw} to bot-local
     *  (forward, strafe) input while keeping the target in view. */
    private void tickMaceDodgeMovement() {
        if (target != null) lookAtTarget();
        double rad = Math.toRadians(bot.method_36454());
        double fx = -Math.sin(rad), fz = Math.cos(rad);    // bot forward in world XZ
        double rx = Math.cos(rad), rz = Math.sin(rad);     // bot right   in world XZ
        double aRad = Math.toRadians(dodgeYaw);
        double ax = -Math.sin(aRad), az = Math.cos(aRad);  // dodge direction in world XZ
        // These project the locked direction onto the bot's own axes. Since the bot keeps looking
        // at the target and the dodge points away, forward ends up near -1, which means backing
        // off.
        float forward = (float) (ax * fx + az * fz);
        float strafe = (float) (ax * rx + az * rz);
        meleeMove(botName, forward, strafe);
        bot.method_5728(false);                            // no sprint
    }

    /** raise a shield against a fall attack: the offhand one if present, otherwise a shield
     *  moved into the main hand. */
    private void startFallAttackShield() {
        if (offhandManager.hasShieldInOffhand()) {
            // Any main-hand shield is lowered and swapped back before the offhand one is raised,
            // so the two are never active together.
            stopMainHandShield(); fallShieldUsesOffhand = true;
            if (!bot.method_6115()) bot.method_6019(class_1268.field_5810);
            return;
        }
        fallShieldUsesOffhand = false;
        // A shield already placed in the main hand is reselected instead of being searched for
        // again.
        if (mainHandShieldSlot < 0) startMainHandShield(); else {
            InventoryUtils.select(bot.method_31548(), mainHandShieldSlot);
            if (!bot.method_6115()) bot.method_6019(class_1268.field_5808);
        }
    }

    /** keep the fall-attack shield raised, falling back to a main-hand shield when the
     *  offhand one is gone. */
    private void tickFallAttackShield() {
        if (fallShieldUsesOffhand) {
            // If the offhand shield disappears mid-defence, the fall defence switches to a
            // main-hand shield on the same tick.
            if (!offhandManager.hasShieldInOffhand()) { fallShieldUsesOffhand = false; startMainHandShield(); return; }
            // The offhand shield is raised again if the bot is using nothing, or is using the
            // other hand.
            if (!bot.method_6115() || bot.method_6058() != class_1268.field_5810)
                bot.method_6019(class_1268.field_5810);
        } else if (mainHandShieldSlot >= 0) {
            InventoryUtils.select(bot.method_31548(), mainHandShieldSlot);
            if (!bot.method_6115()) bot.method_6019(class_1268.field_5808);
        } else startFallAttackShield();
    }

    /** release either shield. An offhand shield is only released if it's still the active item. */
    private void stopFallAttackShield() {
        stopMainHandShield();
        if (fallShieldUsesOffhand && bot.method_6115()
                && bot.method_6058() == class_1268.field_5810
                && bot.method_6030().method_31574(class_1802.field_8255))
            bot.method_6021();
        fallShieldUsesOffhand = false;
    }

    private int   mainHandShieldSlot = -1; // hotbar slot of a shield held in the MAIN hand (-1 = none)
    private int   mainHandShieldSrc  = -1; // main-inventory slot we moved it FROM (-1 = it was already in the hotbar)

    /** find a shield, bring it into the hotbar if needed, select it and raise it in the main hand. */
    private void startMainHandShield() {
        class_1661 inv = bot.method_31548();
        int srcSlot = -1;
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8255)) { srcSlot = i; break; }
        }
        if (srcSlot < 0) return;
        int hotbarSlot;
        // Slots 0 to 8 are the hotbar. A shield already there is not moved, so there is nothing to
        // swap back later.
        if (srcSlot < 9) {
            hotbarSlot = srcSlot;
            mainHandShieldSrc = -1;
        } else {
            hotbarSlot = InventoryUtils.moveToHotbarSafe(inv, srcSlot);
            // The source slot is recorded so stopMainHandShield can return the shield to it.
            mainHandShieldSrc = srcSlot;
        }
        mainHandShieldSlot = hotbarSlot;
        InventoryUtils.select(inv, hotbarSlot);
        bot.method_6019(class_1268.field_5808);
    }

    /** lower the main-hand shield and swap it back to the slot it came from. */
    private void stopMainHandShield() {
        if (mainHandShieldSlot < 0) return;
        if (bot.method_6115() && bot.method_6058() == class_1268.field_5808
                && bot.method_6030().method_31574(class_1802.field_8255))
            bot.method_6021();
        // The swap runs only when the shield was moved in from the main inventory to a different
        // slot.
        if (mainHandShieldSrc >= 0 && mainHandShieldSrc != mainHandShieldSlot) {
            class_1661 inv = bot.method_31548();
            // Both stacks are copied before either slot is written, so the swap does not overwrite
            // the stack it still needs to read.
            class_1799 inHotbar = inv.method_5438(mainHandShieldSlot).method_7972();
            class_1799 atSource = inv.method_5438(mainHandShieldSrc).method_7972();
            inv.method_5447(mainHandShieldSrc, inHotbar);
            inv.method_5447(mainHandShieldSlot, atSource);
        }
        // Both slots are reset even when no swap happened, so a later start searches again.
        mainHandShieldSlot = -1;
        mainHandShieldSrc = -1;
    }

}
