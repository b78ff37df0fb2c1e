package tellarix.bot.ai;
import java.util.Random;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;
import tellarix.bot.perf.BotAiTier;
import tellarix.util.BotCommands;

public class SwordPvpController {

    private double attackRange = 3.0;

    // ===== References =====
    private final class_3222 bot;
    private final MinecraftServer server;
    private final WTapController wTap;
    private final PathFollower pathFollower;
    private final OffhandManager offhandManager;
    private final ShieldController shieldController;
    private final RangedController rangedController;
    private final HealingController healingController;
    private final ApproachStyle approachStyle = new ApproachStyle();
    private final FightState fightState = new FightState();
    private final BunnyHopController bunnyHopController;
    private final RocketlessElytraController rocketlessElytraController;
    private final CobwebTrapController cobwebTrapController;
    private final ElytraMaceController elytraMaceController;
    private final ElytraSpearController elytraSpearController;
    private final WindBurstElytraController windBurstElytraController;
    private final TridentMaceController tridentMaceController;
    private final MaceController maceController;
    private final SpearMaceController spearMaceController;
    // Whether the last mace opener that fired was the spear-mace one.
    private boolean lastMaceComboWasSpear = false;
    private final PearlCatchController pearlCatchController;
    private final PredictionWebController predictionWebController;
    private final HeadWebController headWebController;
    private final JumpPlaceController jumpPlaceController;
    private final EnderPearlController enderPearlController;

    private class_1309 target;
    
    // ===== Crit-hit scheduling =====
    private int critSwingHold = 0;
    private boolean wTapThisCycle = true;
    private boolean critThisCycle = true;
    private boolean comboThisCycle = false;
    private int reactionCountdown = -1;     // -1 idle, 0 fire now, >0 waiting
    private final AxeController axeController;
    private int armorPunishWindow = 0;      // naked/stripped target -> offense punish
    private int targetPingMs = 0;
    private boolean targetHighPing = false;
    private int answerSwingWindow = 0;
    private float prevTargCharge = 0.0f;
    private int hitSelectHold = 0;
    private boolean hitSelectThisCycle = false;
    private int oppJumpResets = 0;           // observed opponent jump-reset pattern
    private int jrJitter = 0;               // per-cycle jump-reset timing jitter
    private int noKbHoldW = 0;              // parry: hold W through knockback
    // Target hurt time seen on the previous tick, used to detect fresh hits on the target.
    private int prevTargetHurtTime = 0;
    private int targetHitObserve = 0;       // ticks watching how the target reacts to a fresh hit
    private float comboCadenceBoost = 0.0f; // cadence bonus learned from hit reactions (0..0.15)
    private int releaseAfterHit = 0;        // sprint-reset: release W after our hit lands
    private int sprintHitHold = 0;          // holding W through our hit to chain
    private int shieldBaitCooldown = 0;     // shield-bait rate limit
    private int overextendWindow = 0;       // opponent way behind on HP -> press harder
    private double dist;
    private boolean cpvpMode;
    private boolean elytraOffense;
    private boolean healing;
    private WeaponSelector.WeaponType weapon;
    private boolean spearMaceOffered;
    private boolean blocking;
    private boolean targetEating;
    private EffectiveSettings effectiveSettings;
    private BotAiTier aiTier = BotAiTier.FULL;
    private int autoCritWindow = 0;    // free-crit window after our shield gets disabled
    private int critFollowUpWindow = 0;
    private int critChainWindow = 0;
    private int crouchDodgeTicks = 0;
    private int knockbackTicks = 0;
    private int kbYieldWindow = 0;    // ticks of force-stop after knockback (parry/yield)
    private int counterStunWindow = 0;   // counter window armed after a parry
    private int hitReact = 0;       // pending hit reaction (0 = none)
    private boolean earlyCritThisCycle = false;  // early crit attempt this cycle
    private int mirrorPunishWindow = 0;
    private boolean prevShieldDisabled = false;
    private boolean shieldBrokenNow = false;      // our shield is disabled this tick

    private final String botName;

    private static final Random RNG = new Random();

    /**
     * Sprint is cleared both on the entity and through the command layer so the two stay in
     * agreement while an item is in use.
     */
    private void enforceConsumingMovementLimits() {
        if (!bot.method_6115()) return;
        if (bot.method_6047().method_57826(class_9334.field_63632)) return; // items with this component keep sprint
        // Never sprint while using an item.
        bot.method_5728(false);
        BotCommands.setSprinting(server, botName, false);
    }



    private boolean inCombo = false;
    private int swingHold = 0;

    // ===== Target read state =====
    private static final int LAND_PUNISH_TICKS = 3; // follow-up punish window right after landing
    private boolean prevTargetOnGround = true;
    private class_1309 readTarget = null;         // target the read state was built for
    private int targetLandWindow = 0;
    private boolean prevTargetBlocking = false;

    /**
     * Checks run in priority order: webs, pending hit reaction, knockback, crouch dodge, then the
     * openers. The first one that returns true consumes the tick.
     */
    private boolean tickMeleeOpeners() {
        rangedController.reset();

        // Target stuck in a web while we are free: drop the parry and sprint-hit holds.
        if (targetIsInWeb() && !botIsInWeb()) {
            noKbHoldW = 0;
            sprintHitHold = 0;
        }

        // Web under the target's predicted position.
        if (!enderPearlController.suppressesWebs() && predictionWebController.tick(target)) return true;
        // Web on the target's head.
        if (!enderPearlController.suppressesWebs() && headWebController.tick(target)) return true;
        // Cobweb trap on the target.
        if (cobwebTrapController.tick(target, critThisCycle, enderPearlController.suppressesWebs())) {
            return true;
        }

        // Pending hit reaction, unless an elytra offense or trident-mace combo is running.
        boolean kbParry = hitReact != 0 && !elytraOffense && !tridentMaceController.isExecuting();
        if (kbParry && runHitReaction()) {
            return true;
        }

        // Knockback handling: either parry by walking in, or yield and stand still.
        boolean gotHitNow = knockbackTicks < 10 && (kbYieldWindow > 0 || isKnockedBack())
                && !tridentMaceController.isExecuting() && !elytraOffense;
        if (gotHitNow) {
            // Each parry tick spends one unit of noKbHoldW; a hard incoming hit always falls
            // through to the yield branch.
            if (noKbHoldW > 0 && !isHardIncomingHit()) {
                // Counter-parry: walk toward the enemy.
                noKbHoldW--;
                knockbackTicks++;
                inCombo = false;
                aimAtTarget();
                BotCommands.setMovement(server, botName, 1.0f, 0.0f);
                if (critSwingHold == 0) bot.method_5728(true);
                return true;
            }
            // We just took KB: reset combo state and do not chase.
            knockbackTicks++;
            inCombo = false;
            swingHold = 0;
            targetLandWindow = 0;
            critFollowUpWindow = 0;
            maceController.reset();
            tridentMaceController.reset();
            pathFollower.reset();
            aimAtTarget();
            // Counter window armed: back off and set up a crit.
            if (counterStunWindow > 0) {
                BotCommands.setMovement(server, botName, -1.0f, 0.0f);
                sprintHitHold = 0;
                sprintOffForCrit();
            } else {
                BotCommands.stopMoving(server, botName);
                bot.method_5728(false);
            }
            return true;
        }
        knockbackTicks = 0;  // knockback window elapsed; resume normal movement

        if (!cpvpMode) tryJumpReset();

        // Crouch dodge against an incoming crit dive while our swing is not charged.
        if (weapon == WeaponSelector.WeaponType.SWORD && !inCombo && bot.method_24828()
                && crouchDodgeTicks == 0 && bot.method_7261(0.0f) < 0.95f
                && dist <= attackRange + 0.5 && incomingCritDive()) {
            crouchDodgeTicks = 3;
        }

        // Captured once so the openers below share the same decision.
        boolean fireworksForElytraMace = elytraMaceController.hasFireworksForCombo();

        // Opener #1: SpearMace, offered once.
        if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && !spearMaceOffered
                && !lastMaceComboWasSpear
                && maySpecial(spearMaceController.isExecuting())) {
            spearMaceOffered = true;
            if (spearMaceController.tick(target, dist)) {
                lastMaceComboWasSpear = true;
                return true;
            }
        }

        // Opener #2: ElytraMace.
        if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && effectiveSettings.useElytraMace()
                && maySpecial(elytraMaceController.isExecuting())
                && elytraMaceController.tick(target, dist)) {
            // Any non-spear opener clears the flag, so opener #1 becomes eligible again on a later
            // tick.
            lastMaceComboWasSpear = false;
            return true;
        }

        // Opener #3: wind-burst elytra.
        if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && effectiveSettings.useElytraMace()
                && windBurstElytraController.tick(target, dist)) {
            lastMaceComboWasSpear = false;
            return true;
        }

        // Opener #4: rocketless elytra fallback when there are no fireworks.
        if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && effectiveSettings.useElytraMace()
                && !fireworksForElytraMace
                && maySpecial(rocketlessElytraController.isExecuting())
                && rocketlessElytraController.tick(target, dist)) {
            lastMaceComboWasSpear = false;
            return true;
        }

        // Opener #5: ElytraSpear.
        if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && effectiveSettings.useElytraSpear()
                && maySpecial(elytraSpearController.isExecuting())
                && elytraSpearController.tick(target, dist)) {
            lastMaceComboWasSpear = false;
            return true;
        }

        // A trident-mace combo already running keeps going even if canAttempt would now fail. This
        // opener leaves lastMaceComboWasSpear untouched.
        if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && (tridentMaceController.isExecuting() || TridentMaceController.canAttempt(bot))
                && maySpecial(tridentMaceController.isExecuting())
                && tridentMaceController.tick(target, dist)) {
            return true;
        }

        // Secondary SpearMace opener when it was not offered this cycle.
        if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && !spearMaceOffered
                && maySpecial(spearMaceController.isExecuting())
                && spearMaceController.tick(target, dist)) {
            lastMaceComboWasSpear = true;
            return true;
        }

        // Pearl catch shares the no-fireworks condition with the rocketless elytra fallback.
        if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && !fireworksForElytraMace
                && maySpecial(pearlCatchController.isExecuting())
                && pearlCatchController.tick(target, dist)) {
            return true;
        }

        if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && maySpecial(maceController.isExecuting())
                && maceController.tick(target, dist)) {
            return true;
        }

        return false;
    }

    /**
     * Both exits return false, so this method only refreshes the shield and the read windows; it
     * never ends the tick by itself.
     */
    private boolean tickMeleeReads() {
        // Cleared every tick; only the shield branch below can set it again.
        blocking = false;

        boolean swordShield = weapon == WeaponSelector.WeaponType.SWORD
                || weapon == WeaponSelector.WeaponType.AXE;

        // Shield handling only for sword/axe melee.
        if (!healing && swordShield) {
            // Using an item in the main hand rules out blocking.
            boolean combatUseActive = bot.method_6115()
                    && bot.method_6058() == class_1268.field_5808;
            boolean canUseShield = offhandManager.hasShieldInOffhand() && !combatUseActive;

            // Combo shield lock: keep the shield down.
            if (comboShieldLock()) {
                shieldController.reset();
                blocking = false;
            } else {
            // SAFE/DEFENSIVE styles sacrifice the shield against an axe-wielding target.
            BotSettings.PlayStyle playStyle = effectiveSettings.playStyle();
            // Only the SAFE and DEFENSIVE styles give up the shield, and only against an
            // axe-holding target within 4.5 blocks outside cpvp mode.
            boolean stickAxeSacrifice = (playStyle == BotSettings.PlayStyle.SAFE
                    || playStyle == BotSettings.PlayStyle.DEFENSIVE)
                    && canUseShield && dist <= 4.5
                    && !cpvpMode
                    && WeaponSelector.getType(target.method_6047()) == WeaponSelector.WeaponType.AXE;
            shieldController.setSacrifice(stickAxeSacrifice);
            // If enemy has attack charge, occasionally bait with a shield hold-release
            if (shieldBaitCooldown > 0) shieldBaitCooldown--;
            else if (canUseShield && dist <= 3.5 && !cpvpMode) {
                float myCharge = bot.method_7261(0.0f);
                float targetCharge = target instanceof class_1657 tp ? tp.method_7261(0.0f) : 1f;
                if (myCharge >= 0.3f && myCharge <= 0.6f && targetCharge >= 0.6f && effectiveSettings.roll()) {
                    shieldController.requestBait(4 + RNG.nextInt(4));
                    shieldBaitCooldown = 60; // 3s between baits
                }
            }
            shieldController.tick(target, canUseShield);
            blocking = shieldController.isBlocking();
            }
        } else {
            shieldController.reset();
        }

        targetEating = targetIsEating();

        // ===== Target read (re-init if new target, watch hurt-time + ground for opener windows) =====
        if (target != null) {
            // Re-initialise on a new target so its first tick is not compared with the old
            // target's ground, block, hurt-time and charge values, which would fire false landing,
            // unblock, fresh-hit and swing edges.
            if (target != readTarget) {
                readTarget = target;
                oppJumpResets = 0;
                comboCadenceBoost = 0f;
                jrJitter = 0;
                targetHitObserve = 0;
                prevTargetOnGround = target.method_24828();
                prevTargetBlocking = target.method_6039();
                prevTargetHurtTime = target.field_6235;
                // A non-player target starts with zero charge, so the answer-swing read can never
                // fire for it.
                prevTargCharge = target instanceof class_1657 tp ? tp.method_7261(0.0f) : 0.0f;
            }
            // Target just landed: open a short punish window.
            boolean justLanded = !prevTargetOnGround && target.method_24828();
            prevTargetOnGround = target.method_24828();
            if (justLanded) targetLandWindow = LAND_PUNISH_TICKS;
            else if (targetLandWindow > 0) targetLandWindow--;
            if (critFollowUpWindow > 0) critFollowUpWindow--;
            if (critChainWindow > 0) critChainWindow--;
            axeController.tickWindows();

            // Mirror-block punish: the target just lowered their shield within reach.
            boolean nowBlocking = target.method_6039();
            // This is an edge test: the target must have been blocking on the previous tick and be
            // within attackRange + 0.5 now.
            if (prevTargetBlocking && !nowBlocking && bot.method_5739(target) <= attackRange + 0.5
                    && EffectiveSettings.of(botName).roll()) {
                mirrorPunishWindow = 5;
            }
            prevTargetBlocking = nowBlocking;
            if (mirrorPunishWindow > 0) mirrorPunishWindow--;

            // Our offhand shield just went on cooldown (disabled) near the target:
            // open a free-crit window and stop sprinting while it is disabled.
            class_1799 offhand = bot.method_6079();
            boolean shieldDisabledNow = offhand.method_31574(
                    class_1802.field_8255)
                    && bot.method_7357().method_7904(offhand);
            // The free-crit window opens only on the tick the shield becomes disabled, not on
            // every tick it stays disabled.
            if (shieldDisabledNow && !prevShieldDisabled && bot.method_5739(target) <= attackRange + 1.0
                    && EffectiveSettings.of(botName).roll()) {
                autoCritWindow = 8;
            }
            prevShieldDisabled = shieldDisabledNow;
            shieldBrokenNow = shieldDisabledNow;
            if (shieldDisabledNow) bot.method_5728(false);
            // Tell HealingController whether the shield is disabled.
            healingController.setShieldBroken(shieldDisabledNow);
            if (autoCritWindow > 0) autoCritWindow--;
            // Refreshed to 20 every tick the condition holds, then counts down once it stops.
            if (targetArmorMissing(target) && bot.method_5739(target) <= 36.0) {
                armorPunishWindow = 20;
            } else if (armorPunishWindow > 0) {
                armorPunishWindow--;
            }
            // Ping adaptation: flag high-ping targets.
            targetPingMs = target instanceof class_3222 sp ? sp.field_13987.method_52405() : 0;
            targetHighPing = targetPingMs > 100;

            // Answer-swing read: target's charge dropped sharply at close range, so they just swung.
            if (target instanceof class_1657 tp) {
                float targCharge = tp.method_7261(0.0f);
                // A drop of at least 0.4 between two ticks counts as a swing; for example 0.9 to
                // 0.3 triggers it, 0.9 to 0.6 does not.
                if (prevTargCharge - targCharge >= 0.4f && bot.method_5739(target) <= attackRange + 0.5
                        && EffectiveSettings.of(botName).roll()) {
                    answerSwingWindow = 4;
                }
                prevTargCharge = targCharge;
            }
            if (answerSwingWindow > 0) answerSwingWindow--;

            // Opponent well below our HP and aggressive -> press the advantage.
            if (effectiveSettings.playStyle() == BotSettings.PlayStyle.BALANCED
                    && target.method_6032() + 4.0f < bot.method_6032() && opponentAggressive()) {
                overextendWindow = 40;
            } else if (overextendWindow > 0) {
                overextendWindow--;
            }

            // Watch the next few ticks after a fresh hit on the target: their velocity
            // tells how they reacted.
            boolean freshHit = target.field_6235 > prevTargetHurtTime;
            prevTargetHurtTime = target.field_6235;
            if (freshHit) {
                targetHitObserve = 3;
            } else if (targetHitObserve > 0) {
                targetHitObserve--;
                class_243 tv = target.method_18798();
                double horiz = Math.sqrt(tv.field_1352 * tv.field_1352 + tv.field_1350 * tv.field_1350);
                if (!target.method_24828() && tv.field_1351 > 0.3 && horiz < 0.15) {
                    // Rising fast with little horizontal drift = jump-reset pattern.
                    if (oppJumpResets < 5) oppJumpResets++;
                    targetHitObserve = 0;
                } else if (!target.method_24828() && tv.field_1351 > 0.1) {
                    // Knocked up into the air: ease off the cadence boost.
                    comboCadenceBoost = Math.max(0f, comboCadenceBoost - 0.05f);
                    targetHitObserve = 0;
                } else if (targetHitObserve == 0 && target.method_24828()) {
                    // Window ran out with the target still grounded: raise the cadence boost.
                    comboCadenceBoost = Math.min(0.15f, comboCadenceBoost + 0.05f);
                }
            }
            return false;
        }
        return false;
    }

    /** Per-cycle swing scheduling + position + strike. Only runs when no offensive action fired. */
    private void tickMeleeExchange() {
        // Roll scheduling at each cycle start (when charge is near zero).
        if (!targetEating && bot.method_7261(0.0f) < 0.15f) {
            wTapThisCycle = true;
            critThisCycle = true;
            comboThisCycle = true;
            reactionCountdown = -1;

            // 45% chance to hit-select this cycle.
            hitSelectThisCycle = RNG.nextInt(100) < 45;
            EffectiveSettings es = EffectiveSettings.of(botName);
            // Early crit never combines with hit-select, and is only possible at difficulties
            // whose reactionMaxTicks is 2 or less.
            earlyCritThisCycle = !hitSelectThisCycle && es.difficultyParams().reactionMaxTicks <= 2
                    && es.roll();
            // Jitter our jump-reset timing once the opponent shows a jump-reset pattern.
            jrJitter = oppJumpResets >= 2 ? RNG.nextInt(4) : 0;
            hitSelectHold = 0;
        }

        if (dist > attackRange) {
            // Pearl toward a far, visible target when no spear-mace gap-close is available
            // and no web was placed recently.
            if (effectiveSettings.techniques().pearlGrapple && effectiveSettings.pearlChasing()
                    && !spearMaceController.canCloseGap(dist)
                    && dist > 12.0 && dist < 36.0
                    && bot.method_6032() > 6.0f
                    && bot.method_6057(target)
                    && !cobwebTrapController.placedWebRecently()
                    && enderPearlController.tryThrowToward(target)) {
                // Pearl thrown: request a heal when at least 4 HP below max.
                if (bot.method_6032() <= bot.method_6063() - 4.0f) {
                    healingController.requestSyncHeal();
                }
                lookAtTarget();
                return;
            }
            releaseAfterHit = 0;
            sprintHitHold = 0;
            // Punish states (eating target, armor-strip window, overextend) want W+sprint.
            // Mace-style kits skip the opening walk.
            boolean punish = targetEating || armorPunishWindow > 0 || overextendWindow > 0;
            boolean maceStyleKit = weapon == WeaponSelector.WeaponType.MACE
                    || spearMaceController.isExecuting() || elytraMaceController.isExecuting()
                    || rocketlessElytraController.isExecuting()
                    || elytraSpearController.isExecuting()
                    || windBurstElytraController.isExecuting()
                    || tridentMaceController.isExecuting() || maceController.isExecuting();
            // The opening approach is for sword or axe only and is dropped in any punish state or
            // while a mace-style combo runs.
            boolean opening = fightState.isOpening() && !punish && !maceStyleKit
                    && (weapon == WeaponSelector.WeaponType.SWORD
                        || weapon == WeaponSelector.WeaponType.AXE);
            releaseAfterHit = 0;
            sprintHitHold = 0;
            if (opening) {
                // Opening approach driven by ApproachStyle.
                double strafeAngle = EffectiveSettings.of(botName).difficultyParams().strafeAngle;
                double speed = target.method_18798().method_37268();
                approachStyle.tick(dist, strafeAngle, speed > 0.0025);
                // In water the standoff pause is ignored and the approach keeps moving.
                if (approachStyle.paused() && !bot.method_5799()) {
                    // Standoff hold: stop moving but keep looking at the target.
                    pathFollower.reset();
                    BotCommands.stopMoving(server, botName);
                    bot.method_5728(false);
                    lookAtTarget();
                    return;
                }
                class_243 goal = approachStyle.goal(target, bot.method_73189(), dist);
                // Chase-spread offset so several bots do not stack on one line.
                class_243 spread = effectiveSettings.chaseSpread() ? ChaseSpread.offsetFor(bot, target, dist) : null;
                pathFollower.chase(spread != null ? goal.method_1019(spread) : goal, target.method_73189());
            } else {
                class_243 spread = effectiveSettings.chaseSpread() ? ChaseSpread.offsetFor(bot, target, dist) : null;
                if (spread != null) {
                    pathFollower.chase(target.method_73189().method_1019(spread), target.method_73189());
                } else {
                    pathFollower.chase(target, target.method_73189());
                }
            }

            lookAtTarget();
            // Sprint is left alone during swim navigation.
            if (!pathFollower.isSwimNav()) {
                if (punish) {
                    bot.method_5728(true);
                } else if (opening) {
                    double strafeAngle = EffectiveSettings.of(botName).difficultyParams().strafeAngle;
                    boolean shouldWalk = !approachStyle.shouldSprint(dist, strafeAngle);
                    bot.method_5728(!shouldWalk && !blocking);
                } else {
                    float charge = bot.method_7261(0.0f);
                    boolean inCloseRange = dist <= attackRange + 1.5;
                    // The W-tap sprint stop applies only within attackRange + 1.5 and only on
                    // cycles where wTapThisCycle is set.
                    boolean stopSprintForWTap = inCloseRange && wTap.shouldStopSprint(charge) && wTapThisCycle;
                    bot.method_5728(!stopSprintForWTap && !blocking);
                }
            }

            // Bunny hop, except when swimming or when a close target is stuck in a web.
            if (!cpvpMode && !pathFollower.isSwimNav() && !(dist < 6.0 && targetIsInWeb())) {
                // During the opening approach, ApproachStyle decides whether hopping is allowed;
                // otherwise it always is.
                boolean hopAllowed = !opening || approachStyle.shouldHop(dist);
                bunnyHopController.tick(hopAllowed);
            }
            if (!cpvpMode && effectiveSettings.placeBlocksMoving()) {
                jumpPlaceController.tick(target, dist);
            } else {
                jumpPlaceController.reset();
            }
        } else {
            // Swimming and off the ground keeps chasing even inside swing range, instead of
            // standing to swing.
            if (bot.method_5799() && !bot.method_24828()) {
                // Swimming: keep path-chasing the target.
                pathFollower.chase(target, target.method_73189());
                lookAtTarget();
            } else {
                // In swing range.
                pathFollower.reset();
                aimAtTarget();

                // Target stuck in a web while we are free: stand still.
                if (targetIsInWeb() && !botIsInWeb()) {
                    BotCommands.stopMoving(server, botName);
                    bot.method_5728(false);
                } else if (releaseAfterHit > 0 && sprintHitHold == 0 && !targetFleeing()) {
                    // Post-hit sprint reset: release W and sprint for this tick.
                    releaseAfterHit--;
                    BotCommands.setMovement(server, botName, 0, 0);
                    bot.method_5728(false);
                    BotCommands.setSprinting(server, botName, false);
                } else {
                    updateCombatMovement(blocking);
                }
                if (!cpvpMode) bunnyHopController.tick(false);
            }
        }

        // Swing unless blocking or healing; in cpvp mode only with an axe.
        if (!blocking && !healing && (!cpvpMode || weapon == WeaponSelector.WeaponType.AXE)) {
            tryAttack(weapon);
        }
    }

}
