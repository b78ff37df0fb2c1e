package tellarix.bot.ai;
import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;
import tellarix.bot.perf.BotAiTier;
import tellarix.bot.perf.BotAiTierResolver;
import tellarix.march.TeamMarch;
import tellarix.march.TeamSurround;
import tellarix.util.BotCommands;
import tellarix.util.LedgeGuard;

/**
 * Runs one bot's fight loop as ordered phases: read and escapes, then upkeep, then survival. Each
 * phase returns true when a step claimed the tick, so the later steps in that phase and the phases
 * after it only run when it returns false.
 */
public class SwordPvpController {

    private static final Logger LOGGER = LoggerFactory.getLogger("TellaRix-AI");

    /**
     * Starts at 3.0 but is overwritten from the bot's effective settings at the start of every
     * tick.
     */
    private double attackRange = 3.0;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final PathFollower pathFollower;
    private final ArmorManager armorManager;
    private final OffhandManager offhandManager;
    private final ShieldController shieldController;
    private final RangedController rangedController;
    private final HealingController healingController;
    private final LoadoutManager loadoutManager;
    // Per-tick read of the fight (whether the bot is being comboed, etc.).
    private final FightState fightState = new FightState();
    private final PotionController potionController;
    private final BunnyHopController bunnyHopController;
    private final CobwebEscapeController cobwebEscapeController;
    private final ChorusEscapeController chorusEscapeController;
    private final BubbleWebController bubbleWebController;
    private final RocketlessElytraController rocketlessElytraController;
    private final FireEscapeController fireEscapeController;
    private final CobwebTrapController cobwebTrapController;
    private final WaterBucketClutchController waterBucketClutchController;
    private final WebDrainController webDrainController;
    private final ElytraMaceController elytraMaceController;
    private final ElytraSpearController elytraSpearController;
    private final WindBurstElytraController windBurstElytraController;
    private final TridentMaceController tridentMaceController;
    private final MaceController maceController;
    private final SpearMaceController spearMaceController;
    private final PearlCatchController pearlCatchController;
    private final MendingController mendingController;

    // Disengage gate for the combat-mend feature.
    private int mendDisengageTicks = 0;
    private int mendDisengageCooldown = 0;
    private boolean mendIntent = false;
    private final MaceDiveForecast diveForecast;
    private final MaceTotemGuard maceTotemGuard;
    // Entity diving at the bot; faced while the fall shield is held.
    private class_1309 fallDiver = null;
    private boolean maceTotemUp = false;
    private final CartController cartController;
    private final CrystalPvpController crystalPvpController;
    private final AnchorPvpController anchorPvpController;
    private final EnderPearlController enderPearlController;
    private final ComboBreakController comboBreakController;
    private final RestockController restockController;
    private final ShulkerRaidController shulkerRaidController;
    private class_1309 target;
    private int tickCount;
    // Previous tick's macePvpActive — used to detect the tick a mace move ends.
    private boolean prevMacePvpActive = false;

    // Offhand stance: hold a shield while fighting cleanly.
    private boolean offhandWantShield = false;
    private boolean offhandShieldMode = true; // sticky hysteresis state for the shield/totem choice

    /**
     * Volatile, so a name written from another thread is seen by the tick thread.
     */
    private volatile String revengeTargetName = null;
    private boolean jumpedForCrit = false;
    private int dodgeTicksLeft = 0; // ticks of mace-dodge movement left
    private int fallShieldTicksLeft = 0; // ticks left holding the shield against an incoming fall attack

    private boolean fallDiveActive = false; // true while a fall attack is incoming; keeps the shield held

    // Ticks the fall shield has been held for the current dive; the hold ends after 80 ticks.
    private int fallShieldHoldTicks = 0;

    // Heal-punishment window: set while the target eats and the bot has HP to spare.
    private int healPunishWindow = 0;

    // Uppercut chain rolled for the current combo; -1 = none rolled.
    private int uppercutRolledChain = -1;

    // Ticks to keep holding forward through a hit; counts down once the knockback window closes.
    private int noKbHoldW = 0;
    private int releaseAfterHit = 0;
    private int sprintHitHold = 0;
    // The bot's hurtTime on the last tick; a rise marks a fresh hit.
    private int prevHurtTime = 0;

    // Cleared every tick in tickReadAndEscape.
    private boolean jumpResetPending = false;

    // Random-crouch dodge timer. When >0, the bot holds sneak for this many ticks.
    private int crouchDodgeTicks = 0;

    // One-tick knockback window opened by a fresh hit.
    private int kbYieldWindow = 0;

    // Counter-stun window opened on a hard incoming hit.
    private int counterStunWindow = 0;

    // Counts consecutive hits on the bot; the streak is forgotten after 40 quiet ticks.
    private int comboLockHits = 0;
    private int comboLockDecay = 0;

    // The bot's name, used for settings lookups and commands.
    private final String botName;

    private EffectiveSettings effectiveSettings;
    private BotAiTier aiTier = BotAiTier.FULL;

    // Per-tick scratch values.
    private double dist;
    private boolean specialExecuting;
    private boolean cpvpMode;
    private boolean elytraOffense;
    private boolean healing;
    private boolean fireEscapeBusy;

    // Current hit reaction and the ticks left on it.
    private int hitReact = 0;
    private int hitReactTicks = 0;

    // Reads settings, target and incoming hits for this tick. Returns true if an escape
    // (water clutch, fire, chorus, cobweb) took over the tick.
    private boolean tickReadAndEscape() {
        // Settings are looked up again every tick, so a changed setting takes effect on the bot's
        // next tick.
        effectiveSettings = EffectiveSettings.of(botName);
        this.attackRange = (double) effectiveSettings.attackRange();
        applyReachAttribute();

        // While asleep with no target and no fresh damage, only look for a target every 4th tick.
        final boolean sleepSkip = aiTier == BotAiTier.SLEEP
                && target == null
                && bot.field_6235 == 0
                && (tickCount & 3) != 0;

        // Offhand choice with hysteresis: drop the shield at the HP threshold and only take it
        // back once HP is 4 above it, so the offhand doesn't flip every tick near the line.
        final float offhandHp = bot.method_6032();
        final BotSettings.OffhandPreference offhandPref = effectiveSettings.offhandPreference();
        if (offhandPref == BotSettings.OffhandPreference.TOTEM) {
            offhandShieldMode = false;
            offhandWantShield = false;
        } else if (offhandPref == BotSettings.OffhandPreference.SHIELD) {
            // Shield mode falls back to the totem below the configured offhand-totem hearts.
            final float threshold = (float) (effectiveSettings.offhandTotemHearts() * 2.0);
            // Worked example: with offhandTotemHearts = 5 the threshold is 10 HP, so the shield
            // drops at 10 HP or less and returns only at 14 HP or more.
            if (offhandShieldMode) {
                if (offhandHp <= threshold) offhandShieldMode = false;
            } else {
                if (offhandHp >= threshold + 4.0F) offhandShieldMode = true;
            }
            offhandWantShield = offhandShieldMode;
        } else {
            // Default: shield above the retreat line, and only with a pure sword kit.
            final float threshold = (float) (effectiveSettings.retreatHealthHearts() * 2.0);
            if (offhandShieldMode) {
                if (offhandHp <= threshold) offhandShieldMode = false;
            } else {
                if (offhandHp >= threshold + 4.0F) offhandShieldMode = true;
            }
            offhandWantShield = offhandShieldMode && isPureSwordKit();
        }
        if (!offhandWantShield) offhandManager.tickTotem();

        enderPearlController.tickPearlState(target);

        // On skipped sleep ticks the old target is kept. (tickCount & 3) != 0 holds on 3 of every
        // 4 ticks, so a sleeping bot searches on every 4th tick only.
        if (!sleepSkip) target = findTarget();
        // With no target, dist is Double.MAX_VALUE, so every range check such as dist < 5.0 fails.
        dist = (target != null) ? bot.method_5739(target) : Double.MAX_VALUE;
        fightState.tick(bot, target);
        if (!fightState.beingCombod()) uppercutRolledChain = -1;

        // Compute the special-movement flags once per tick.
        final boolean macePvpActive = maceController.isExecuting()
                || elytraMaceController.isExecuting()
                || tridentMaceController.isExecuting()
                || elytraSpearController.isExecuting()
                || spearMaceController.isExecuting()
                || pearlCatchController.isExecuting()
                || rocketlessElytraController.isExecuting()
                || windBurstElytraController.isExecuting();
        // A superset of macePvpActive that also covers cart, crystal and anchor moves.
        specialExecuting = macePvpActive
                || cartController.isExecuting() || crystalPvpController.isExecuting() || anchorPvpController.isExecuting()
                || spearMaceController.isExecuting() || elytraMaceController.isExecuting()
                || windBurstElytraController.isExecuting()
                || tridentMaceController.isExecuting()
                || pearlCatchController.isExecuting();
        // The tier is resolved on the same ticks as the target search. A fresh hit or a held
        // target clears sleepSkip, which wakes the bot on the next tick.
        if (!sleepSkip) aiTier = BotAiTierResolver.resolve(bot, target, dist,
                macePvpActive, specialExecuting);
        // Crystal PvP only runs at the FULL tier.
        cpvpMode = aiTier == BotAiTier.FULL && inCrystalPvpMode(target);

        // A fresh hit is a rise in the bot's hurtTime.
        final boolean freshHit = bot.field_6235 > prevHurtTime;
        // Must be stored after freshHit is computed; the check compares against last tick's
        // hurtTime.
        prevHurtTime = bot.field_6235;
        if (freshHit) {
            noteBlastFrom(target);
            // Stays at 1 through the hit tick and reaches 0 on the next tick without a hit. Until
            // then noKbHoldW is not counted down.
            kbYieldWindow = 1;
            comboLockHits++;
            // Every hit refills the 40-tick decay, so a streak only resets after 40 ticks with no
            // fresh hit.
            comboLockDecay = 40;
            // Must run before the counter-stun check, which only fires when this left hitReact at
            // 0.
            chooseHitReaction(cpvpMode, specialExecuting);
            // On a hard hit with no reaction or stun running, maybe roll a counter-stun:
            // drop sprint for a crit and jump if on the ground.
            if (hitReact == 0 && counterStunWindow == 0 && isHardIncomingHit()
                    && EffectiveSettings.of(botName).rollCounterStun()) {
                // The decrement below runs on this same tick, so 7 ticks are left after it.
                counterStunWindow = 8;
                // Clears the sprint holds so they do not put sprint back on after
                // sprintOffForCrit.
                sprintHitHold = 0; releaseAfterHit = 0;
                sprintOffForCrit();
                if (bot.method_24828()) BotCommands.jumpOnce(server, botName);
            }
        } else if (kbYieldWindow > 0) { kbYieldWindow--; }
        if (counterStunWindow > 0) { counterStunWindow--; }
        if (hitReactTicks > 0 && --hitReactTicks == 0) { hitReact = 0; }
        if (noKbHoldW > 0 && kbYieldWindow == 0) noKbHoldW--;
        // Let the hit streak decay before resetting it.
        if (comboLockDecay > 0) { comboLockDecay--; } else { comboLockHits = 0; }
        jumpResetPending = false;

        // Random-crouch dodge: hold sneak while the timer runs; never in crystal PvP or a special move.
        if (cpvpMode || specialExecuting) crouchDodgeTicks = 0;
        // The sneak flag is written every tick, so sneak is released as soon as the timer reaches
        // 0 or a special move or crystal PvP clears it.
        bot.method_5660(crouchDodgeTicks > 0);
        if (crouchDodgeTicks > 0) crouchDodgeTicks--;


        // Status is logged every 100 ticks, and only with detailed game logs and a bot that is not
        // asleep.
        if (aiTier != BotAiTier.SLEEP && tickCount % 100 == 0 && BotSettings.gameLogs == BotSettings.GameLogs.DETAILED) {
            final var lastHurtBy = bot.method_6065();
            LOGGER.info("[TellaRix-AI] {} | hp={} | tier={} | revengeTarget={} | autoTarget={} | lastHurtBy={} | playerCount={}",
                    botName,
                    bot.method_6032(),
                    aiTier,
                    revengeTargetName,
                    effectiveSettings.autoTarget(),
                    lastHurtBy != null ? lastHurtBy.method_5477().getString() : "null",
                    bot.method_51469().method_18456().size());
        }

        // When a mace move ends, tell the water-bucket clutch to skip this fall.
        if (prevMacePvpActive && !macePvpActive) waterBucketClutchController.suppressThisFall();
        // Updated after the transition check so the next tick compares against this tick's value.
        prevMacePvpActive = macePvpActive;
        // Escape order is clutch, fire, chorus, cobweb, and the first one to act takes the tick.
        // The clutch is skipped during mace moves and crystal PvP.
        if (!macePvpActive && !cpvpMode && waterBucketClutchController.tick()) return true;
        // A busy fire escape holds the tick even when the fireEscape setting is off.
        if (fireEscapeBusy) return true;
        if (effectiveSettings.fireEscape() && fireEscapeController.tick()) return true;
        // Chorus and cobweb escapes yield to an active bubble web.
        if (!bubbleWebController.isActive() && chorusEscapeController.tick()) return true;
        if (!bubbleWebController.isActive() && cobwebEscapeController.tick()) return true;
        return false;
    }

    /** Upkeep: web drain, detap, mending and its disengage, gear and offhand upkeep,
     *  potions, the fall-attack shield and the mace dodge.
     *  Returns true if one of them consumed the tick. */
    private boolean tickUpkeep() {
        // Web drain runs before everything else in upkeep, even at the SLEEP tier.
        if (webDrainController.tick(target)) return true;
        if (aiTier != BotAiTier.SLEEP) crystalPvpController.tickDetap(target);

        // Critical pieces loosen the mend and abort thresholds below.
        final boolean criticalArmour = mendingController.hasCriticalPiece();
        // 12 HP is 6 hearts. Crystal PvP blocks mending intent.
        mendIntent = mendingController.wantsToMend()
                && bot.method_6032() >= 12.0f && !cpvpMode && !crystalPvpController.isExecuting();
        // Both timers count down before the open check, so a new disengage can open on the tick
        // they reach 0.
        if (mendDisengageTicks > 0) mendDisengageTicks--;
        if (mendDisengageCooldown > 0) mendDisengageCooldown--;
        // Open a disengage when the bot wants to mend, the target is close, HP allows it,
        // nothing else owns movement and the bot isn't already mending.
        if (mendIntent && target != null && target.method_5805() && dist < 5.0
                && bot.method_6032() >= 12.0f
                && !specialExecuting && !mendingController.isMending()
                && mendDisengageTicks == 0 && mendDisengageCooldown == 0) {
            mendDisengageTicks = 30;  // ~1.5s of backstep
            // The cooldown starts together with the backstep, so its 200 ticks include the 30
            // backstep ticks.
            mendDisengageCooldown = 200;  // ~10s min before next disengage
        }
        // Execute the disengage: sprint directly away from the target unless that would
        // walk off a dangerous ledge.
        if (mendDisengageTicks > 0
                && target != null && target.method_5805()
                && dist < 5.0
                && bot.method_6032() >= 10.0f
                && !cpvpMode && !crystalPvpController.isExecuting()
                && !specialExecuting) {
            // Continuing only needs 10 HP, against 12 HP to open. This margin keeps a small loss
            // of HP from cancelling a disengage that is already running.
            double dx = bot.method_23317() - target.method_23317();
            double dz = bot.method_23321() - target.method_23321();
            // Below 1.0E-4 squared blocks (0.01 blocks apart) there is no usable direction away.
            double horiz = dx * dx + dz * dz;
            if (horiz > 1.0E-4) {
                // Example: with the bot 1 block east of the target (dx = 1, dz = 0), yawAway =
                // atan2(-1, 0) = -90°. The facing is then (-sin(-90°), cos(-90°)) = (1, 0), which
                // points further east.
                float yawAway = (float)Math.toDegrees(Math.atan2(-dx, dz));
                double fxd = -Math.sin(Math.toRadians(yawAway));
                double fzd = Math.cos(Math.toRadians(yawAway));
                if (!LedgeGuard.wouldFallDangerously(bot, fxd, fzd, 3)) {
                    bot.method_36456(yawAway);
                    bot.field_6241 = yawAway;
                    bot.method_36457(0f);
                    BotCommands.setSprinting(server, botName, true);
                    BotCommands.moveForward(server, botName);
                    return true;
                }
            }
            // No safe backstep — end the disengage instead of standing still.
            mendDisengageTicks = 0;
        }

        // Mend only at safe range and HP; abort a running mend when the target closes in or HP drops.
        double mendGap = criticalArmour ? 4.0 : 5.0;
        // Example with a critical piece: mending starts at 4 blocks and 10 HP, and a running mend
        // is aborted only under 3 blocks or 6 HP. Without one the numbers are 5 blocks and 12 HP,
        // and 3.5 blocks and 8 HP.
        float mendHp = criticalArmour ? 10.0f : 12.0f;
        double abortGap = criticalArmour ? 3.0 : 3.5;
        float abortHp = criticalArmour ? 6.0f : 8.0f;
        final boolean combatMendLull = target != null && target.method_5805()
                && dist >= mendGap
                && bot.method_6032() >= mendHp
                && !specialExecuting;
        // With no live target, mending may run at any range.
        if (target == null || !target.method_5805() || combatMendLull) {
            if (mendingController.tick(target)) return true;
        } else if (mendingController.isMending()
                && (dist < abortGap || bot.method_6032() < abortHp)) {
            mendingController.abortMending();
        }

        tickStanceWatchdog();

        // Gear upkeep, skipped while healing, in a special move, splashing or jumping for a crit.
        if (healingController.isHealing()
                || cartController.isExecuting()
                || crystalPvpController.isExecuting()
                || anchorPvpController.isExecuting()
                || spearMaceController.isExecuting()
                || elytraMaceController.isExecuting()
                || windBurstElytraController.isExecuting()
                || rocketlessElytraController.isExecuting()
                || elytraSpearController.isExecuting()
                || tridentMaceController.isExecuting()
                || pearlCatchController.isExecuting()
                || (restockController.isExecuting() && bot.method_6128())
                || potionController.isSplashing()
                || jumpedForCrit) {
            // something else owns the bot this tick; leave armor and offhand alone
        } else {
            // Armor and wind charges run on the tick where tickCount % 20 == 0, and planks run 10
            // ticks later, so the two never share a tick.
            if (tickCount % 20 == 0) armorManager.equipFromInventory();
            if (tickCount % 20 == 0) craftWindChargesFromBreezeRods();
            if (tickCount % 20 == 10) craftPlanksFromLogs();
            offhandManager.tick(offhandWantShield);
            loadoutManager.tick();
        }

        final boolean isHealingNow = healingController.isHealing();
        final double potDist = target != null ? bot.method_5739(target) : Double.MAX_VALUE;
        final boolean potDrinking = potionController.tick(target, potDist, !isHealingNow);
        // Drinking only claims the tick when not already healing.
        if (potDrinking && !isHealingNow) {
            rangedController.reset();
            shieldController.reset();
            return true;   // suppress combat while using a potion
        }

        // A forecast dive within 10 ticks, or a fall attack by the target, starts the
        // fall-shield stance and (unless frozen) a mace dodge.
        final boolean shieldDiveEnabled = effectiveSettings.shieldOnMaceDive();
        final boolean movementFrozen = BotSettings.movementFrozen;
        final MaceDiveForecast.Dive dive = diveForecast.soonest();
        // Only dives forecast within 10 ticks count.
        final boolean diveSoon = dive != null && dive.ticks() <= 10;
        if (diveSoon || (target != null && isIncomingFallAttack(target))) {
            fallDiver = diveSoon ? dive.diver() : target;
            fallDiveActive = true;       // pin the fall-shield stance until the threat resolves
            fallShieldHoldTicks = 0;     // a fresh dive starts a new hold window
            // A dodge with more than 5 ticks left is not restarted.
            if (!movementFrozen && dodgeTicksLeft <= 5) startMaceDodge(fallDiver);
        }
        // Hold the shield across the whole fall, re-seeding the timer each tick, until the
        // diver no longer warrants it or the 80-tick hold runs out.
        if (fallDiveActive) {
            if (fallDiver == null || !fallDiver.method_5805()) fallDiver = target;   // re-anchor to the target
            if (shieldDiveEnabled && shouldHoldFallShield(fallDiver) && ++fallShieldHoldTicks <= 80) {
                // Refilled every tick, so the shield stays up for up to 10 more ticks after the
                // dive ends.
                fallShieldTicksLeft = 10;
            } else {
                fallDiveActive = false;
                fallShieldHoldTicks = 0;
            }
        }
        if (!shieldDiveEnabled) {
            fallShieldTicksLeft = 0;
            stopFallAttackShield();
        }
        // Face the diver (or the target) while the shield is up.
        if (shieldDiveEnabled && fallShieldTicksLeft > 0) {
            if (fallDiver != null && fallDiver != target) faceEntity(fallDiver);
            else if (target != null) lookAtTarget();
            tickFallAttackShield();
            fallShieldTicksLeft--;
        }
        // This also covers the tick the shield timer reaches 0.
        if (!shieldDiveEnabled || fallShieldTicksLeft <= 0) stopFallAttackShield();

        // While the mace totem is up, keep dodging and re-assert the totem; this consumes the tick.
        if (maceTotemUp) {
            if (dodgeTicksLeft > 0 && !movementFrozen) {
                tickMaceDodgeMovement(); dodgeTicksLeft--;
            }
            maceTotemGuard.reassert();
            return true;
        }
        if (dodgeTicksLeft > 0 && !movementFrozen) {
            tickMaceDodgeMovement(); dodgeTicksLeft--; return true;
        }

        return false;
    }

    // ---- Survival ----

    /** Survival branches: bubble web, combo break, pearl retreat, heal punishment,
     *  emergency cobweb, healing and retreat, team orders, restock and shulker raids.
     *  Returns true if survival consumed the tick. */
    private boolean tickSurvival() {
        boolean activeCombat = target != null;

        // The bubble web runs while active, or when a safe-style bot in a bad spot can start one
        // outside crystal PvP.
        final boolean crystalling = crystalPvpController.isExecuting() || cpvpMode;
        final boolean safeStyle = effectiveSettings.playStyle() == BotSettings.PlayStyle.SAFE;
        final boolean bubbleBadSpot = comboLockHits >= 3
                || bot.method_6032() <= (float) (effectiveSettings.retreatHealthHearts() * 2.0);
        // This starts a bubble web only when a target exists, the bot is outside crystal PvP, the
        // style is SAFE, the controller can start, and either 3 or more hits landed in a row or HP
        // is at the retreat line.
        if (bubbleWebController.isActive() || !(target == null || cpvpMode || crystalling || !safeStyle
                || !bubbleBadSpot
                || !bubbleWebController.canStart())) {
            if (bubbleWebController.tick(target, healingController, enderPearlController)) return true;
        }

        int comboCount = comboLockHits;
        boolean elytraExecuting = elytraMaceController.isExecuting()
                || windBurstElytraController.isExecuting()
                || rocketlessElytraController.isExecuting()
                || elytraSpearController.isExecuting();
        // Elytra offense: at FULL tier outside crystal PvP, keep an elytra move going, or start
        // one when comboed with the gear for it.
        elytraOffense = target != null && aiTier == BotAiTier.FULL && !cpvpMode && effectiveSettings.useElytraMace()
                && (elytraExecuting || (comboCount >= 3 && elytraMaceController.hasGearForCombo()));
        // With a totem in the offhand, fight on instead of healing while on the elytra offense.
        boolean holdHealForOffense = elytraOffense && offhandManager.hasTotemInOffhand() && (elytraExecuting || !targetIsEating()) && !healingController.starving();

        // Example: 4 retreat hearts give 8 HP.
        final float retreatHp = (float) (effectiveSettings.retreatHealthHearts() * 2.0);

        // If comboBreakController claims this tick, skip the heal/retreat logic entirely.
        if (target != null && !crystalling &&
                comboBreakController.tick(target, fightState, effectiveSettings, enderPearlController)) return true;

        // Ender pearl retreat at retreat HP; at 6 HP or below it wins over holdHealForOffense.
        final boolean criticalHp = bot.method_6032() <= 6.0f;
        // At 6 HP or less the pearl retreat is tried even while the heal is held for the elytra
        // offense.
        if (target != null && !crystalling
                && (!holdHealForOffense || criticalHp)
                && bot.method_6032() <= retreatHp
                && !targetIsEating()
                && !totemSacrificeActive(target)
                && effectiveSettings.useEnderPearl()
                && enderPearlController.tryThrow(target)) {
            shieldController.reset();
            healingController.requestSyncHeal();
            return true;
        }

        // While the target eats: punish it when above 18 HP, otherwise heal in sync.
        final boolean targetHealingNow = target != null && targetIsEating();
        // Cleared every tick; it only holds 6 while the target is eating this tick.
        healPunishWindow = 0;
        if (targetHealingNow && !crystalling && !holdHealForOffense) {
            // Punishing needs more than 18 HP (9 hearts); otherwise the bot heals alongside the
            // target.
            if (bot.method_6032() > 18.0f) {
                healPunishWindow = 6;
            } else {
                healingController.requestSyncHeal();
            }
        }

        // Emergency web at retreat HP against a target with plenty of HP that isn't eating.
        if (target != null && !crystalling && !holdHealForOffense && bot.method_6032() <= retreatHp
                && !targetHealingNow && target.method_6032() >= 16.0F && !healingController.isHealing()) {
            // Only against a target with 16 HP or more.
            cobwebTrapController.tryEmergencyWeb(target);
        }

        // Starving with food at hand: drop every special move so the bot can eat.
        if (healingController.starving() && !healingController.isHealing() && hasFoodInInventory()) {
            // Only elytra, spear, pearl-catch and plain mace moves are reset here. Cart, crystal
            // and anchor moves keep running.
            spearMaceController.reset();
            elytraMaceController.reset();
            windBurstElytraController.reset();
            rocketlessElytraController.reset();
            elytraSpearController.reset();

            pearlCatchController.reset();
            maceController.reset();

        }
        // Holding for offense aborts any heal on every tick it applies.
        if (holdHealForOffense) { healingController.abortHealing(); healing = false; }
        else if (totemSacrificeActive(target) && !healingController.starving()) {
            // Totem sacrifice: trade HP for damage instead of breaking off to heal.
            healingController.abortHealing(); healing = false;
        }
        else healing = healingController.tick(activeCombat && !crystalling, target, crystalling);
        if (healing) shieldController.reset();

        // A healing retreat claims the tick except in crystal PvP.
        if (healing && healingController.isRetreating() && !crystalling) {
            bunnyHopController.tick(true);
            rangedController.reset();  // drop a drawn bow mid-retreat
            shieldController.reset();  // same for a raised shield
            return true;
        }

        // Team march order, then team surround.
        if (TeamMarch.hasOrder(botName)
                && TeamMarch.tick(bot, server, pathFollower::chase)) return true;

        // Surround is only tried when no march order ran.
        if (TeamSurround.tick(bot, server, pathFollower::chase))
            return true;

        // Restock keeps running once started; otherwise restock or shulker raid only when not
        // healing or crystalling.
        if (target != null && restockController.isExecuting()) {
            if (restockController.tick(target)) { return true; }
        } else if (target != null && !healing && !crystalling) {
            // A restock already in progress keeps ticking even while healing or crystalling. A new
            // restock or shulker raid needs neither of those.
            if (restockController.tick(target))
                return true;
            // A shulker raid is only tried when the restock step did not start.
            if (!restockController.isExecuting() && shulkerRaidController.tick(target))
                return true;
        }
        // Cancel a shulker raid while healing, crystalling or restocking.
        if (shulkerRaidController.isExecuting() && (healing || crystalling || restockController.isExecuting()))
            shulkerRaidController.reset();

        return false;
    }

}
