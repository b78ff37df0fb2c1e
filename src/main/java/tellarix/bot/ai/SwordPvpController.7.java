package tellarix.bot.ai;
import java.util.Random;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;
import tellarix.compat.McCompat;
import tellarix.util.BotCommands;
import tellarix.util.BotMath;
import tellarix.util.EquipmentSync;
import tellarix.util.InventoryUtils;

public class SwordPvpController {

    /**
     * Base melee reach in blocks. Crit hits accept one block more, and the swing reach tracker
     * scales from this value.
     */
    private double attackRange = 3.0;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final WTapController wTap;
    private final ShieldController shieldController;
    private final StrafeController strafeController;
    private final FightState fightState = new FightState();
    private final SwingReach swingReach = new SwingReach();

    private class_1309 target;
    private int tickCount;

    private boolean jumpedForCrit = false;

    private int critJumpTick = 0;

    private int critSwingHold = 0;

    private boolean pendingAttack = false;

    private boolean swingIsMiss = false;

    private int reactionCountdown = -1;

    private final AxeController axeController;

    private int healPunishWindow = 0;

    private int armorPunishWindow = 0;

    private int targetPingMs = 0;

    private boolean targetHighPing = false;

    private int answerSwingWindow = 0;

    private int hitSelectHold = 0;

    private int uppercutRolledChain = -1;

    private boolean uppercutThisChain = false;

    private int noKbHoldW = 0;

    private int releaseAfterHit = 0;

    private int sprintHitHold = 0;

    private int overextendWindow = 0;

    private static final Random RNG = new Random();

    private boolean inCombo = false;

    private int comboHitsLeft = 0;

    private int swingHold = 0;

    private int targetLandWindow = 0;

    private int mirrorPunishWindow = 0;

    private int autoCritWindow = 0;

    private int critFollowUpWindow = 0;

    private int critChainWindow = 0;

    private int comboLockHits = 0;

    private final String botName;

    private EffectiveSettings effectiveSettings;

    private float straightYaw = 0.0f;

    private float straightPitch = 0.0f;

    private boolean earlyCritThisCycle = false;

    /**
     * Sets swingIsMiss as a side effect, so callers must call this before reading that flag. A
     * zero or negative miss chance never misses and draws no random number.
     */
    private float[] pickSwingRotation(EffectiveSettings es) {
        float yaw = straightYaw;
        float pitch = straightPitch;
        float p = (float) es.difficultyParams().missChance;
        swingIsMiss = false;
        if (p <= 0f || RNG.nextFloat() >= p) {
            return new float[]{yaw, pitch};
        }
        swingIsMiss = true;
        // A miss shifts yaw by up to ±8° and pitch by up to ±6°. For example, a draw of 0.9 gives
        // (0.9 - 0.5) * 16 = 6.4° of yaw. Pitch is then clamped to [-90, 90].
        float yawOff = (RNG.nextFloat() - 0.5f) * 16.0f;
        float pitOff = (RNG.nextFloat() - 0.5f) * 12.0f;
        return new float[]{
                BotMath.wrapDegrees(yaw + yawOff),
                Math.max(-90.0f, Math.min(90.0f, pitch + pitOff))
        };
    }

    private void sprintOffForCrit() {
        bot.method_5728(false);
        BotCommands.setSprinting(server, botName, false);
    }

    private double adaptiveScore = 0.0;

    private static final int WIND_CHARGE_RESERVE = 32;

    private static final int WIND_CHARGE_RODS_PER_CHECK = 4;

    private static final int REACT_NONE = 0;

    private static final int REACT_DEFLECT = 1;

    private static final int REACT_PUNISH = 2;

    private static final int DEFLECT_WINDOW = 4;

    private static final int PUNISH_WINDOW = 14;

    private void updateAdaptiveStyle(class_1309 target) {
        String name = botName;
        if (BotSettings.playStyleFor(name) != BotSettings.PlayStyle.ADAPTIVE) {
            return;
        }
        if (target == null) {
            return;
        }
        double dx = bot.method_23317() - target.method_23317();
        double dz = bot.method_23321() - target.method_23321();
        double len = Math.hypot(dx, dz);
        double signal = 0.0;
        if (len > 0.01) {
            class_243 v = target.method_18798();
            // The target's velocity projected onto the direction from target to bot; positive
            // means the target is moving toward the bot. The length check above avoids dividing by
            // a near-zero distance.
            double closing = (v.field_1352 * dx + v.field_1350 * dz) / len;
            if (closing > 0.1) {
                signal += 1.0;
            } else if (closing < -0.1) {
                signal -= 1.0;
            }
        }
        if (comboLockHits > 0) {
            signal += 0.8;
        }
        if (targetIsEating()) {
            signal -= 1.2;
        }
        // Moving average with weight 0.03 per tick. With a constant signal of 1 from zero, the
        // score passes 0.2 after 8 ticks (1 - 0.97^8 ≈ 0.216).
        adaptiveScore = adaptiveScore * 0.97 + signal * 0.03;
        float botHp = bot.method_6032();
        float targetHp = target.method_6032();
        // Losing means 12 health or less, trailing the target by more than 6, or three or more
        // combo-lock hits. This overrides the averaged score.
        boolean losing = botHp <= 12.0f || botHp + 6.0f < targetHp || comboLockHits >= 3;
        BotSettings.PlayStyle resolved;
        if (losing) {
            resolved = BotSettings.PlayStyle.SAFE;
        } else if (adaptiveScore > 0.2) {
            resolved = BotSettings.PlayStyle.AGGRESSIVE;
        } else if (adaptiveScore < -0.2) {
            resolved = BotSettings.PlayStyle.AGGRESSIVE;
        } else {
            resolved = BotSettings.PlayStyle.DEFAULT;
        }
        BotSettings.setAdaptiveResolved(name, resolved);
    }

    /**
     * Rotation is applied first, then sprint is turned off before the hit. A miss only swings,
     * with no hit.
     */
    private void critSwingNow(EffectiveSettings es, class_1309 target) {
        EquipmentSync.syncNow(bot);
        float[] rot = pickSwingRotation(es);
        bot.method_36456(rot[0]);
        bot.method_36457(rot[1]);
        bot.method_5847(rot[0]);
        bot.method_5636(rot[0]);
        sprintOffForCrit();
        if (swingIsMiss) {
            McCompat.swing(bot, class_1268.field_5808);
            bot.method_7350();
        } else {
            // Allows one block beyond attackRange, so 4.0 with the default range, and the target
            // must pass the method_6057 check.
            boolean inReach = bot.method_5739(target) <= this.attackRange + 1.0 && bot.method_6057(target);
            if (inReach) {
                bot.method_7324(target);
                if (bot.method_51469() instanceof class_3218 sl) {
                    sl.method_65096(
                            class_2398.field_11205,
                            target.method_23317(), target.method_23323(0.5), target.method_23321(),
                            14,
                            target.method_17681() * 0.4, target.method_17682() * 0.3, target.method_17681() * 0.4,
                            0.15
                    );
                }
                bot.method_7277(target);
            }
            McCompat.swing(bot, class_1268.field_5808);
        }
        // Set on misses too, and the w-tap and strafe controllers are told of every swing, hit or
        // not.
        pendingAttack = true;
        wTap.onAttack();
        strafeController.onAttack();
        afterAttackBlockhit();
    }

    private void orientAndSwing(EffectiveSettings es) {
        EquipmentSync.syncNow(bot);
        float[] rot = pickSwingRotation(es);
        bot.method_36456(rot[0]);
        bot.method_36457(rot[1]);
        bot.method_5847(rot[0]);
        bot.method_5636(rot[0]);
        if (swingIsMiss) {
            McCompat.swing(bot, class_1268.field_5808);
            bot.method_7350();
        } else {
            BotCommands.attackOnce(server, botName);
        }
        pendingAttack = true;
        wTap.onAttack();
        strafeController.onAttack();
        afterAttackBlockhit();
    }

    private void tryAttack(WeaponSelector.WeaponType weapon) {
        if (target == null) return;
        class_1799 heldItem = bot.method_6047();
        WeaponSelector.WeaponType heldType = WeaponSelector.getType(heldItem);
        // An empty hand counts as melee capable, as does the item matched by
        // class_1802.field_8547.
        boolean meleeCapable =
                heldType == WeaponSelector.WeaponType.SWORD
                        || heldType == WeaponSelector.WeaponType.AXE
                        || heldType == WeaponSelector.WeaponType.MACE
                        || heldType == WeaponSelector.WeaponType.EMPTY
                        || heldItem.method_31574(class_1802.field_8547);
        if (!meleeCapable) return;
        if (!isFacingTarget()) return;
        if (!bot.method_6057(target)) return;
        if (weapon == WeaponSelector.WeaponType.MACE && !MaceSmashGates.botMayUseSmashFallBonus(bot)) {
            return;
        }
        EffectiveSettings esForAim = EffectiveSettings.of(botName);
        float charge = bot.method_7261(0.0f);
        // The reach tracker is ticked on every attempt that gets this far, before the distance
        // test, so its state follows the charge even when out of reach.
        swingReach.tick(charge, this.attackRange, esForAim.difficultyParams().reachFlips);
        if (bot.method_5739(target) > swingReach.get(this.attackRange)) {
            // Leaving reach drops a pending crit jump so a stale jump is not finished later.
            jumpedForCrit = false;
            return;
        }
        String name = botName;
        boolean targetInWeb = targetIsInWeb();

        Move move = decideMove(weapon, charge, esForAim);
        switch (move) {
            case AXE_FLICK -> doAxeFlick(weapon, charge, name, esForAim, targetInWeb);
            case AXE_DISABLE -> doAxeDisable(weapon, charge, name, esForAim, targetInWeb);
            case AUTO_CRIT -> doAutoCrit(weapon, charge, name, esForAim, targetInWeb);
            case MIRROR_PUNISH -> doMirrorPunish(weapon, charge, name, esForAim, targetInWeb);
            case ANSWER_SWING -> doAnswerSwing(weapon, charge, name, esForAim, targetInWeb);
            case COMBO -> doCombo(weapon, charge, name, esForAim, targetInWeb);
            case CRIT_PHASE2 -> doCritPhase2(weapon, charge, name, esForAim, targetInWeb);
            case SWEEP -> doSweep(weapon, charge, name, esForAim, targetInWeb);
            case PIN_FLEEING -> doPinFleeing(weapon, charge, name, esForAim, targetInWeb);
            case CRIT_JUMP -> doCritJump(weapon, charge, name, esForAim, targetInWeb);
            case FALLBACK -> doFallback(weapon, charge, name, esForAim, targetInWeb);
            case HOLD -> { }
        }
    }

    private enum Move {
        AXE_FLICK, AXE_DISABLE, AUTO_CRIT, MIRROR_PUNISH, ANSWER_SWING, COMBO,
        CRIT_PHASE2, SWEEP, PIN_FLEEING, CRIT_JUMP, FALLBACK, HOLD,
    }

    private int flickAxeSlot() {
        for (int i = 0; i < 9; i++) {
            if (WeaponSelector.getType(bot.method_31548().method_5438(i)) == WeaponSelector.WeaponType.AXE) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves are checked in a fixed priority and the first match wins, so reordering changes
     * behaviour. Some checks reset combo state or roll the uppercut before returning, so those
     * side effects happen even when a later move is chosen.
     */
    private Move decideMove(WeaponSelector.WeaponType weapon, float charge, EffectiveSettings esForAim) {
        if (weapon == WeaponSelector.WeaponType.SWORD
                && target.method_6039()
                && axeController.seesShieldNow()
                && axeController.shouldDisableNow(charge, esForAim)
                && flickAxeSlot() >= 0) {
            return Move.AXE_FLICK;
        }
        if (weapon == WeaponSelector.WeaponType.AXE
                && target.method_6039()
                && axeController.shouldDisableNow(charge, esForAim)) {
            return Move.AXE_DISABLE;
        }
        if ((weapon == WeaponSelector.WeaponType.SWORD || weapon == WeaponSelector.WeaponType.AXE)
                && targetIsInWeb() && !botIsInWeb()) {
            inCombo = false;
            comboHitsLeft = 0;
            // A target in a web while the bot is free forces crit play. If no crit can be
            // attempted, the checks below still run.
            if (jumpedForCrit) return Move.CRIT_PHASE2;
            if (canAttemptCrit()) return Move.CRIT_JUMP;
        }
        if (weapon == WeaponSelector.WeaponType.SWORD && autoCritWindow > 0 && !inCombo
                && !jumpedForCrit && bot.method_24828()
                && canAttemptCrit() && charge >= 0.95f) {
            return Move.AUTO_CRIT;
        }
        if (weapon == WeaponSelector.WeaponType.SWORD && mirrorPunishWindow > 0
                && !inCombo && !jumpedForCrit
                && !target.method_6039()
                && bot.method_24828() && charge >= 0.95f) {
            return Move.MIRROR_PUNISH;
        }
        if (weapon == WeaponSelector.WeaponType.SWORD && answerSwingWindow > 0
                && !inCombo && !jumpedForCrit
                && !target.method_6039()
                && bot.method_24828()
                && charge >= 0.95f) {
            return Move.ANSWER_SWING;
        }
        if (!jumpedForCrit && weapon == WeaponSelector.WeaponType.SWORD
                && fightState.beingCombod() && canAttemptCrit()) {
            int chainNow = fightState.incomingComboHits();
            // The uppercut is rolled once per value of the incoming chain count, with the
            // difficulty's accuracy as the chance. The -1 start value forces a roll on the first
            // chain, and the result is reused until the count changes.
            if (chainNow != uppercutRolledChain) {
                uppercutRolledChain = chainNow;
                uppercutThisChain =
                        RNG.nextDouble() < this.effectiveSettings.difficultyParams().accuracy;
            }
            if (uppercutThisChain) {
                inCombo = false;
                comboHitsLeft = 0;
                return Move.CRIT_JUMP;
            }
        }
        if (!jumpedForCrit && targetFinishable()) {
            inCombo = false;
            comboHitsLeft = 0;
            if (canAttemptCrit()) return Move.CRIT_JUMP;
            if (weapon == WeaponSelector.WeaponType.SWORD && bot.method_24828() && charge >= 0.95f) {
                return Move.PIN_FLEEING;
            }
        }
        if (inCombo && !jumpedForCrit) {
            return Move.COMBO;
        }
        if (jumpedForCrit) {
            return Move.CRIT_PHASE2;
        }
        // Called only for its side effect. A combo started here is acted on at the next decision,
        // not this one.
        maybeStartCombo();
        if (weapon == WeaponSelector.WeaponType.SWORD && bot.method_24828()
                && countNearbyEnemies() >= 2) {
            return Move.SWEEP;
        }
        if (weapon == WeaponSelector.WeaponType.SWORD && bot.method_24828()
                && charge >= 0.95f
                && targetFinishable()) {
            return Move.PIN_FLEEING;
        }
        // An axe against a shielding target holds its swing when no disable was chosen above.
        if (weapon == WeaponSelector.WeaponType.AXE && target.method_6039()) {
            return Move.HOLD;
        }
        if (canAttemptCrit()) return Move.CRIT_JUMP;
        return Move.FALLBACK;
    }

    private boolean comboOpener(String name, EffectiveSettings esForAim) {
        if (targetCornered() || targetAtLedge()) {
            BotCommands.setMovement(server, name, 1f, 0f);
            bot.method_5728(true);
            orientAndSwing(esForAim);
            inCombo = true;
            // Cornered or ledge openers always start a combo of 2 to 4 hits.
            comboHitsLeft = 2 + RNG.nextInt(3);
            return true;
        }
        // Above 200 ms the bot still opens with a swing but never commits to a combo. A high-ping
        // target past 2.7 blocks with the default range is not opened on.
        boolean veryLaggy = targetPingMs > 200;
        if ((bot.method_5739(target) >= 2.0 || veryLaggy)
                && !(targetHighPing && bot.method_5739(target) > this.attackRange - 0.3)) {
            BotCommands.setMovement(server, name, 1f, 0f);
            bot.method_5728(true);
            orientAndSwing(esForAim);
            if (!veryLaggy) {
                sprintHitHold = 2;
                releaseAfterHit = 3;
                inCombo = true;
                comboHitsLeft = 2 + RNG.nextInt(3);
            }
            return true;
        }
        return false;
    }

    private boolean comboShieldLock() {
        // Holds only while a combo is active and our last hit was at most 20 ticks ago.
        return inCombo && fightState.ticksSinceOurHit() <= 20;
    }

    private boolean maybeStartCombo() {
        if (targetPingMs <= 200 && shouldStartCombo()) {
            inCombo = true;
            // Combos started here run 2 to 5 hits, one more at most than those started by an
            // opener.
            comboHitsLeft = 2 + RNG.nextInt(4);
            return true;
        }
        return false;
    }

    private void doAxeFlick(WeaponSelector.WeaponType weapon, float charge, String name,
                             EffectiveSettings esForAim, boolean targetInWeb) {
        int flickAxe = -1;
        for (int i = 0; i < 9; i++) {
            if (WeaponSelector.getType(bot.method_31548().method_5438(i)) == WeaponSelector.WeaponType.AXE) {
                flickAxe = i;
                break;
            }
        }
        if (flickAxe >= 0) {
            // Skips the flick while the target's invulnerable time is above 10.
            if (McCompat.invulnerableTime(target) > 10) return;
            // The prior slot is restored right after the hit, with a sync after each switch, so
            // the axe is held only for this one swing.
            int prevSlot = InventoryUtils.selected(bot.method_31548());
            InventoryUtils.select(bot.method_31548(), flickAxe);
            EquipmentSync.syncNow(bot);
            bot.method_5728(true);
            bot.method_7324(target);
            McCompat.swing(bot, class_1268.field_5808);
            bot.method_7350();
            InventoryUtils.select(bot.method_31548(), prevSlot);
            EquipmentSync.syncNow(bot);
            axeController.onDisableSwung();
        }
    }

    private void doAxeDisable(WeaponSelector.WeaponType weapon, float charge, String name,
                               EffectiveSettings esForAim, boolean targetInWeb) {
        bot.method_5728(true);
        orientAndSwing(esForAim);
        axeController.onDisableSwung();
    }

    private void doAutoCrit(WeaponSelector.WeaponType weapon, float charge, String name,
                             EffectiveSettings esForAim, boolean targetInWeb) {
        autoCritWindow = 0;
        BotCommands.jumpOnce(server, name);
        jumpedForCrit = true;
        critJumpTick = tickCount;
    }

    private void doMirrorPunish(WeaponSelector.WeaponType weapon, float charge, String name,
                                 EffectiveSettings esForAim, boolean targetInWeb) {
        mirrorPunishWindow = 0;
        shieldController.reset();
        BotCommands.setMovement(server, name, 1f, 0f);
        bot.method_5728(true);
        orientAndSwing(esForAim);
    }

    private void doAnswerSwing(WeaponSelector.WeaponType weapon, float charge, String name,
                                EffectiveSettings esForAim, boolean targetInWeb) {
        answerSwingWindow = 0;
        hitSelectHold = 0;
        BotCommands.setMovement(server, name, 1f, 0f);
        bot.method_5728(true);
        orientAndSwing(esForAim);
        sprintHitHold = 2;
        releaseAfterHit = 3;
        inCombo = true;
        comboHitsLeft = 2 + RNG.nextInt(3);
    }

    private void doCombo(WeaponSelector.WeaponType weapon, float charge, String name,
                          EffectiveSettings esForAim, boolean targetInWeb) {
        if (charge >= comboFireAt()) {
            // swingHold delays at most 6 ticks in a row while the target descends, then fires
            // anyway. It is shared with the crit jump and fallback paths and reset on each swing.
            if (targetDescending() && swingHold < 6) {
                swingHold++;
            } else {
                swingHold = 0;
                BotCommands.setMovement(server, name, 1f, 0f);
                bot.method_5728(true);
                orientAndSwing(esForAim);
                sprintHitHold = 2;
                releaseAfterHit = 3;
                jumpedForCrit = false;
                comboHitsLeft--;
                if (comboHitsLeft <= 0) {
                    inCombo = false;
                }
            }
        }
    }

    private void doCritPhase2(WeaponSelector.WeaponType weapon, float charge, String name,
                               EffectiveSettings esForAim, boolean targetInWeb) {
        EffectiveSettings critEs = EffectiveSettings.of(name);
        double critVelThreshold = critEs.difficultyParams().critThreshold;
        // A falling tick needs vertical velocity below the difficulty's crit threshold, a positive
        // field_6017 and no ground contact.
        boolean falling = bot.method_18798().field_1351 < critVelThreshold
                && bot.field_6017 > 0
                && !bot.method_24828();
        // A crit jump expires 15 ticks after takeoff, and the flag clears without a swing.
        if (tickCount - critJumpTick > 15) {
            jumpedForCrit = false;
            return;
        }
        if (!falling) return;
        if (charge < 0.92f) return;
        if (McCompat.invulnerableTime(target) > 2 || target.method_6039()) return;
        critSwingHold = 2;
        critSwingNow(esForAim, target);
        if (!targetInWeb && esForAim.roll()) {
            noKbHoldW = 5;
        }
        jumpedForCrit = false;
        // After a crit, a follow-up crit is allowed for 12 ticks and low-charge chain crits for
        // 30.
        critFollowUpWindow = 12;
        critChainWindow = 30;
    }

    private void doSweep(WeaponSelector.WeaponType weapon, float charge, String name,
                          EffectiveSettings esForAim, boolean targetInWeb) {
        // A sweep needs full charge and is made standing still, without sprint.
        if (charge >= 1.0f) {
            sprintOffForCrit();
            BotCommands.setMovement(server, name, 0f, 0f);
            critSwingHold = 2;
            orientAndSwing(esForAim);
            jumpedForCrit = false;
        }
    }

    private void doPinFleeing(WeaponSelector.WeaponType weapon, float charge, String name,
                               EffectiveSettings esForAim, boolean targetInWeb) {
        sprintOffForCrit();
        BotCommands.setMovement(server, name, 1f, 0f);
        critSwingHold = 2;
        orientAndSwing(esForAim);
        jumpedForCrit = false;
    }

    private void doCritJump(WeaponSelector.WeaponType weapon, float charge, String name,
                             EffectiveSettings esForAim, boolean targetInWeb) {
        // A second crit is allowed only inside the follow-up window, with the target airborne and
        // within 2.6 blocks.
        boolean doubleCrit = critFollowUpWindow > 0
                && !target.method_24828()
                && bot.method_5739(target) <= 2.6;
        if (!bot.method_24828()) {
            if (charge >= 0.95f && bot.field_6017 > 0) {
                critSwingHold = 2;
                critSwingNow(esForAim, target);
                if (esForAim.roll()) {
                    noKbHoldW = 5;
                }
            }
        } else if (doubleCrit && charge >= 0.95f) {
            BotCommands.jumpOnce(server, name);
            jumpedForCrit = true;
            critJumpTick = tickCount;
            critFollowUpWindow = 0;
        } else if (!targetInWeb) {
            // Any open punish window within 3.4 blocks lowers the charge needed to 0.55 and skips
            // the hold, hit-select and readiness checks.
            boolean critNow = (critChainWindow > 0
                    || targetLandWindow > 0
                    || healPunishWindow > 0
                    || armorPunishWindow > 0
                    || overextendWindow > 0
                    || axeController.punishActive())
                    && bot.method_5739(target) <= 3.4;
            boolean earlyJump = !critNow
                    && earlyCritThisCycle
                    && charge < 0.95f
                    && bot.method_5739(target) < 2.0
                    && targetPingMs <= 200
                    && !targetCornered()
                    && !targetAtLedge();
            // Early jumps also use the 0.55 threshold; otherwise 0.95 is required.
            if (charge < ((critNow || earlyJump) ? 0.55f : 0.95f)) return;
            if (!critNow && targetDescending() && swingHold < 6) {
                swingHold++;
                return;
            }
            if (!critNow && shouldHoldSwing()) {
                hitSelectHold++;
                return;
            }
            if (!critNow && !readyToFire(charge, earlyJump ? 0.55f : 0.95f)) return;
            hitSelectHold = 0;
            // While the target's invulnerable time is above 6 the jump waits. Only a non-punish
            // wait resets the reaction countdown.
            if (McCompat.invulnerableTime(target) > 6) {
                if (!critNow) {
                    reactionCountdown = 0;
                }
                return;
            }
            swingHold = 0;
            // A full-charge normal swing may be spent on a sprint opener instead of the jump.
            if (!critNow && !earlyJump && comboOpener(name, esForAim)) {
                return;
            }
            targetLandWindow = 0;
            BotCommands.jumpOnce(server, name);
            jumpedForCrit = true;
            critJumpTick = tickCount;
        } else if (!botIsInWeb() && charge >= 0.95f && bot.method_5739(target) <= this.attackRange) {
            BotCommands.stopMoving(server, name);
            sprintOffForCrit();
            // In the web case the jump waits until the velocity value is below 0.0025, so the bot
            // has nearly stopped after the stop and sprint-off above.
            if (bot.method_18798().method_37268() < 0.0025) {
                BotCommands.jumpOnce(server, name);
                jumpedForCrit = true;
                critJumpTick = tickCount;
            }
        }
    }

    private void doFallback(WeaponSelector.WeaponType weapon, float charge, String name,
                             EffectiveSettings esForAim, boolean targetInWeb) {
        // The fallback never keeps a crit jump pending.
        jumpedForCrit = false;
        // A target in a web is only hit here when the bot is also in a web.
        if ((!targetInWeb || botIsInWeb()) && charge >= 0.95f) {
            if (targetDescending() && swingHold < 6) {
                swingHold++;
            } else if (readyToFire(charge, 0.95f)) {
                swingHold = 0;
                bot.method_5728(true);
                orientAndSwing(esForAim);
            }
        }
    }
}
