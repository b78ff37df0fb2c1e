package tellarix.bot.ai;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;
import tellarix.bot.BotManager;
import tellarix.bot.perf.BotAiTier;
import tellarix.compat.McCompat;
import tellarix.march.TeamMarch;
import tellarix.march.TeamSurround;
import tellarix.path.PathWalker;
import tellarix.settings.TechniqueConfig;
import tellarix.util.BotCommands;
import tellarix.util.EquipmentSync;

public class SwordPvpController {

    private final class_3222 bot;
    private final MinecraftServer server;

    private final PathFollower pathFollower;
    private final ArmorManager armorManager;
    private final ShieldController shieldController;
    private final WeaponSelector weaponSelector;
    private final RangedController rangedController;
    private final BunnyHopController bunnyHopController;
    private final ChorusEscapeController chorusEscapeController;
    private final BubbleWebController bubbleWebController;
    private final RocketlessElytraController rocketlessElytraController;
    private final CobwebTrapController cobwebTrapController;

    private final ElytraMaceController elytraMaceController;

    private final ElytraSpearController elytraSpearController;

    private final WindBurstElytraController windBurstElytraController;

    private final TridentMaceController tridentMaceController;

    private final MaceController maceController;

    private final SpearMaceController spearMaceController;
    private boolean lastMaceComboWasSpear = false;

    private final PearlCatchController pearlCatchController;
    private final PredictionWebController predictionWebController;
    private final HeadWebController headWebController;
    private final ScaffoldController scaffoldController;
    private final BoatTravelController boatTravelController;
    private final TunnelController tunnelController;
    private final OrbitalStrikeController orbitalStrikeController;
    private final CartController cartController;
    private final SwapTechniques swapTechniques;
    private int blockingTicks = 0;

    private int backstabTicks = 0;
    private int shieldHoldTicks = 0;
    private int idleNavTick = Integer.MIN_VALUE;
    private int shieldReraiseCd = 0;
    private final CrossbowChargeController crossbowChargeController;
    private final CrystalPvpController crystalPvpController;
    private final AnchorPvpController anchorPvpController;
    private final EnderPearlController enderPearlController;
    private final ComboBreakController comboBreakController;
    private final RestockController restockController;
    private final ShulkerRaidController shulkerRaidController;
    private class_1309 target;
    private int tickCount;

    private class_1309 lastCombatTarget = null;
    private int killLootTicks = 0;
    private class_243 killLootPos = null;

    private boolean jumpedForCrit = false;
    private int critSwingHold = 0;

    private final AxeController axeController;

    private int sprintHitHold = 0;

    private boolean inCombo = false;
    private int comboHitsLeft = 0;
    private int critChainWindow = 0;
    private final String botName;
    private EffectiveSettings effectiveSettings;
    private BotAiTier aiTier = BotAiTier.FULL;
    private double attackRange = 3.0;
    private double dist;
    private boolean specialExecuting;
    private boolean cpvpMode;
    private boolean healing;
    private boolean cartHealthOk;
    private WeaponSelector.WeaponType weapon;
    private boolean spearMaceOffered;

    private enum CpvpPick { CHAIN, ANCHOR, CRYSTAL }

    private int crystalAfterChainUntil = 0;
    private boolean anchorAfterCrystal = false;

    private int lastAnchorActiveTick = -10000;

    private boolean atStandoff = false;

    private boolean tickNoTarget() {
        if (aiTier == BotAiTier.SLEEP && target == null) {
            // In the SLEEP tier with no target, this skips three of every four ticks while the bot
            // is idle and still. It never skips the tick right after idle navigation ran, so a
            // chase already under way keeps being driven.
            if ((tickCount & 3) != 0
                    && bot.field_6235 == 0
                    && idleNavTick != tickCount - 1
                    && bot.method_24828()
                    && bot.method_18798().method_37268() < 1.0e-4) {
                return true;
            }
            // This branch clears the same combat state as the plain no-target branch below, but it
            // skips kill-loot tracking and crossbow charging.
            inCombo = false;
            comboHitsLeft = 0;
            critChainWindow = 0;
            axeController.reset();
            jumpedForCrit = false;
            critSwingHold = 0;
            sprintHitHold = 0;
            releaseHotbarShield();
            elytraMaceController.reset();
            windBurstElytraController.reset();
            rocketlessElytraController.reset();
            elytraSpearController.reset();
            tridentMaceController.reset();
            maceController.reset();
            spearMaceController.reset();
            pearlCatchController.reset();
            cartController.reset();
            swapTechniques.reset();
            crystalPvpController.reset();
            anchorPvpController.reset();
            shieldController.reset();
            rangedController.reset();
            cobwebTrapController.reset();
            predictionWebController.reset();
            headWebController.reset();
            chorusEscapeController.reset();
            bubbleWebController.reset();
            scaffoldController.reset();
            boatTravelController.reset();
            tunnelController.reset();
            comboBreakController.reset();
            orbitalStrikeController.reset();
            shulkerRaidController.reset();
            // The path is cleared only when the previous tick did not use idle navigation, so an
            // idle chase survives from tick to tick. idleNavTick starts at Integer.MIN_VALUE so
            // that it matches no ordinary tick count.
            if (idleNavTick != tickCount - 1) {
                pathFollower.reset();
            }
            // These idle jobs run in priority order, and each returns as soon as it claims the
            // tick. Restocking beats container pickup, which beats pack looting, team movement,
            // path walking and armor fetching.
            if (restockController.tick(null)) {
                return true;
            }
            if (idleNav(tickContainerPickup())) {
                return true;
            }
            if (restockController.tryPackLoot()) {
                return true;
            }
            if (idleNav(TeamSurround.tick(bot, server, pathFollower::chase))) {
                return true;
            }
            if (idleNav(TeamMarch.tick(bot, server, pathFollower::chase))) {
                return true;
            }
            if (idleNav(PathWalker.tick(bot, server, pathFollower::chase))) {
                return true;
            }
            boolean fetchingArmor = armorManager.tickNavigation();
            if (!fetchingArmor) {
                idle();
            }
            return true;
        }
        if (target == null) {
            inCombo = false;
            comboHitsLeft = 0;
            critChainWindow = 0;
            axeController.reset();
            jumpedForCrit = false;
            critSwingHold = 0;
            sprintHitHold = 0;
            releaseHotbarShield();
            elytraMaceController.reset();
            windBurstElytraController.reset();
            rocketlessElytraController.reset();
            elytraSpearController.reset();
            tridentMaceController.reset();
            maceController.reset();
            spearMaceController.reset();
            pearlCatchController.reset();
            cartController.reset();
            swapTechniques.reset();
            crystalPvpController.reset();
            anchorPvpController.reset();
            shieldController.reset();
            rangedController.reset();
            cobwebTrapController.reset();
            predictionWebController.reset();
            headWebController.reset();
            chorusEscapeController.reset();
            bubbleWebController.reset();
            scaffoldController.reset();
            boatTravelController.reset();
            tunnelController.reset();
            orbitalStrikeController.reset();
            shulkerRaidController.reset();
            if (idleNavTick != tickCount - 1) {
                pathFollower.reset();
            }

            if (restockController.tick(null)) {
                return true;
            }

            if (idleNav(tickContainerPickup())) {
                return true;
            }
            if (restockController.tryPackLoot()) {
                return true;
            }

            // After a kill in loot mode, the dead target's position is kept for 200 ticks (10
            // seconds at 20 ticks per second) while pickup is tried there. lastCombatTarget is
            // cleared either way, so each kill opens the window only once.
            if (BotManager.isInFfaLootMode(botName)) {
                if (lastCombatTarget != null) {
                    if (!lastCombatTarget.method_5805()) {
                        killLootPos = lastCombatTarget.method_73189();
                        killLootTicks = 200;
                    }
                    lastCombatTarget = null;
                }
                if (killLootTicks > 0) {
                    killLootTicks--;
                    if (idleNav(tickKillLootPickup())) {
                        return true;
                    }
                }
            } else {
                // Outside loot mode, all kill-loot state is dropped so a stale position cannot be
                // chased later.
                lastCombatTarget = null;
                killLootTicks = 0;
                killLootPos = null;
            }

            if (effectiveSettings.useCarting() && crossbowChargeController.tick()) {
                return true;
            }

            if (idleNav(TeamSurround.tick(bot, server, pathFollower::chase))) {
                return true;
            }
            if (idleNav(TeamMarch.tick(bot, server, pathFollower::chase))) {
                return true;
            }
            if (idleNav(PathWalker.tick(bot, server, pathFollower::chase))) {
                return true;
            }
            boolean fetchingArmor = armorManager.tickNavigation();
            if (!fetchingArmor) {
                idle();
            }
            return true;
        }
        return false;
    }

    private boolean tickSpecials() {

        armorManager.resetNavigation();
        // This is recorded on every combat tick so the no-target branch can tell whether this
        // target died.
        lastCombatTarget = target;

        updateAdaptiveStyle(target);

        net.minecraft.class_243 standoff = SpreadOut.standoffFor(bot, botName, target);
        if (standoff != null) {
            aimAtTarget();
            double sdx = standoff.field_1352 - bot.method_23317();
            double sdz = standoff.field_1350 - bot.method_23321();
            double sd = Math.sqrt(sdx * sdx + sdz * sdz);
            // The hysteresis stops jitter at the edge. Arriving counts only within 0.8, but an
            // idle bot stays until it drifts past 1.4. At 1.0 away, a bot already standing stays
            // put, while an approaching bot keeps walking.
            if (sd < (atStandoff ? 1.4 : 0.8)) {
                pathFollower.reset();
                atStandoff = true;
                bot.method_5728(false);
            } else {
                atStandoff = false;
                pathFollower.chase(standoff, target.method_73189());
            }
            return true;
        }
        atStandoff = false;

        boolean diveIncoming = maceDiveIncoming(target);

        // Scaffolding is skipped while a mace dive is incoming.
        if (!healing && !diveIncoming && effectiveSettings.useScaffolding()
                && scaffoldController.tick(target)) {
            return true;
        }

        if (!healing && boatTravelController.tick(target, dist)) {
            return true;
        }

        // The pearl grapple is tried only when the tunnel controller reports being stuck. It falls
        // back from a throw toward the target to the drop-in step.
        if (!healing && effectiveSettings.techniques().pearlGrapple
                && effectiveSettings.pearlChasing()
                && tunnelController.stuck()
                && (enderPearlController.tryThrowToward(target)
                    || enderPearlController.tickDropIn(target))) {
            return true;
        }

        if (!healing && tunnelController.tick(target, dist)) {
            return true;
        }

        if (!healing && effectiveSettings.useOrbitalStrike()
                && orbitalStrikeController.tick(target, dist)) {
            return true;
        }

        if (aiTier == BotAiTier.FULL && !healing && !specialExecuting
                && !cpvpMode
                && target != null
                && swapTechniques.maybeSwapAttack(target, dist, effectiveSettings)) {
            // After a launch-type swap attack, the wind-burst elytra follow-up is armed.
            if (swapTechniques.consumeLaunchFlag()) {
                windBurstElytraController.armAfterSmash();
            }
            return true;
        }

        // Guide-doctrine bots add method_6032 and method_6067 and need at least 12 when
        // aggressive, or 14 otherwise, unless a finish window is open. Other bots always qualify
        // unless SAFE, which needs method_6032 of at least 14.
        if (CartDoctrine.isGuideDoctrine(botName)) {
            float floor = effectiveSettings.playStyle() == BotSettings.PlayStyle.AGGRESSIVE ? 12.0F : 14.0F;
            cartHealthOk = bot.method_6032() + bot.method_6067() >= floor
                    || CartDoctrine.isFinishWindow(bot, target);
        } else {
            cartHealthOk = effectiveSettings.playStyle() != BotSettings.PlayStyle.SAFE
                    || bot.method_6032() >= 14.0F;
        }

        boolean playerTarget = target instanceof class_1657;

        if (aiTier == BotAiTier.FULL && !healing && cartHealthOk && playerTarget
                && maySpecial(cartController.isExecuting())) {
            if (cartController.tick(target, dist)) return true;
        }

        // When an anchor chain ends, a deadline is set 60 ticks ahead. A later crystal success
        // clears it to 0.
        if (anchorPvpController.takeChainEnded()) {
            crystalAfterChainUntil = tickCount + 60;
        }

        if (aiTier == BotAiTier.FULL && !healing && playerTarget) {
            watchOpponentTool(target);
            if (crystalPvpController.isExecuting()) {
                boolean busy = crystalPvpController.tick(target, dist);
                // This records that a crystal sequence has just ended during this tick.
                if (!crystalPvpController.isExecuting()) anchorAfterCrystal = true;
                if (busy) {
                    // Footwork runs only while the crystal sequence is still live and not
                    // repositioning, so two movement sources never compete.
                    if (crystalPvpController.isExecuting()
                            && !crystalPvpController.isRepositioning()) {
                        cpvpFootwork(target, dist);
                    }
                    return true;
                }

            } else if (anchorPvpController.isExecuting()) {
                // The tick is stamped before calling tick, so it counts as anchor activity even
                // when tick returns false.
                lastAnchorActiveTick = tickCount;
                if (anchorPvpController.tick(target, dist, false)) return true;

            } else {
                CpvpPick pick = pickCpvp(target);
                // On a CRYSTAL pick, crystal goes first and anchor is the fallback. Otherwise
                // anchor goes first, with the chain flag set for CHAIN, and crystal is tried only
                // once the anchor is not cooling down.
                if (pick == CpvpPick.CRYSTAL) {
                    if (crystalPvpController.tick(target, dist)) {
                        crystalAfterChainUntil = 0;
                        return true;
                    }
                    if (anchorPvpController.tick(target, dist, false)) {
                        lastAnchorActiveTick = tickCount;
                        anchorAfterCrystal = false;
                        return true;
                    }
                } else {
                    if (anchorPvpController.tick(target, dist, pick == CpvpPick.CHAIN)) {
                        lastAnchorActiveTick = tickCount;
                        anchorAfterCrystal = false;
                        return true;
                    }
                    if (!anchorPvpController.isCoolingDown()
                            && crystalPvpController.tick(target, dist)) {
                        return true;
                    }
                }
            }
        }

        if (cpvpMode && !target.method_6039()) {
            // Low ground is sought only when the target stands more than 0.5 above the bot. The
            // bot stops walking to it within 1.5.
            net.minecraft.class_243 lowGround = target.method_23318() > bot.method_23318() + 0.5
                    ? findLowGroundNearTarget(target) : null;
            if (lowGround != null && bot.method_73189().method_1022(lowGround) > 1.5) {
                pathFollower.chase(lowGround, target.method_73189());
                lookAtTarget();
                bot.method_5728(true);
            } else if (lowGround == null && dist > attackRange) {

                // The grapple pearl needs a distance between 12 and 36 exclusive, needs the
                // spear-mace to be unable to close the gap, and needs no recent web placement.
                if (effectiveSettings.techniques().pearlGrapple
                        && effectiveSettings.pearlChasing()
                        && !spearMaceController.canCloseGap(dist)
                        && dist > 12.0 && dist < 36.0
                        && bot.method_6057(target)
                        && !cobwebTrapController.placedWebRecently()
                        && enderPearlController.tryThrowToward(target)) {
                    lookAtTarget();
                    return true;
                }
                // The second pearl case targets an opponent in a hole while the bot stands more
                // than 0.5 higher.
                if (effectiveSettings.useEnderPearl()
                        && crystalPvpController.targetInHole(target)
                        && bot.method_23318() > target.method_23318() + 0.5
                        && dist < 36.0
                        && bot.method_6057(target)
                        && enderPearlController.tryThrowToward(target)) {
                    lookAtTarget();
                    return true;
                }
                pathFollower.chase(target, target.method_73189());
                lookAtTarget();
                bot.method_5728(true);
            } else {
                pathFollower.reset();
                aimAtTarget();
                if (!healing && dist <= attackRange && bot.method_6057(target)
                        && bot.method_7261(0.0f) >= 0.9f) {
                    weaponSelector.selectWeapon(target, Math.min(dist, 7.0), target.method_6039());
                    EquipmentSync.syncNow(bot);
                    bot.method_5728(true);
                    bot.method_7324(target);
                    McCompat.swing(bot, net.minecraft.class_1268.field_5808);
                }

                // Movement stops on every in-range tick, whether or not a swing happened.
                BotCommands.stopMoving(server, botName);
                bot.method_5728(false);
            }
            return true;
        }

        return false;
    }

    private boolean tickWeaponChoice() {

        if (aiTier == BotAiTier.FULL && !healing && effectiveSettings.useCarting()
                && crossbowChargeController.tick()) {
            return true;
        }

        boolean seesShield = axeController.tickSeesShield(target);

        if (effectiveSettings.techniques().hotbarShieldTracking && !healing && target != null) {
            // The re-raise cooldown only counts down while hotbar shield tracking is active.
            if (shieldReraiseCd > 0) shieldReraiseCd--;

            // Once every 20 ticks, if findHotbarTag finds field_42611, the first field_8255 in
            // slots 9 to 35 is moved into the hotbar. This happens only when none of slots 0 to 8
            // already holds one.
            if (tickCount % 20 == 0 && findHotbarTag(net.minecraft.class_3489.field_42611) >= 0) {
                class_1661 inv = bot.method_31548();
                boolean inHotbar = false;
                for (int i = 0; i < 9; i++) {
                    if (inv.method_5438(i).method_31574(net.minecraft.class_1802.field_8255)) {
                        inHotbar = true;
                        break;
                    }
                }
                if (!inHotbar) {
                    for (int i = 9; i < 36; i++) {
                        if (inv.method_5438(i).method_31574(net.minecraft.class_1802.field_8255)) {
                            tellarix.util.InventoryUtils.moveToHotbarSafe(inv, i);
                            break;
                        }
                    }
                }
            }
            int shieldSlot = -1;
            class_1661 inv = bot.method_31548();
            for (int i = 0; i < 9; i++) {
                if (inv.method_5438(i).method_31574(net.minecraft.class_1802.field_8255)) {
                    shieldSlot = i;
                    break;
                }
            }
            // Charging means method_5624 within 4.0. The raise holds for 10 ticks and is then
            // barred for 30 more. A raise at tick 0 ends its hold after 10 decrements, and the
            // next raise is allowed 30 ticks after that.
            boolean charging = dist <= 4.0 && target.method_5624();
            if (shieldSlot >= 0 && charging && !bot.method_6115()
                    && shieldHoldTicks <= 0 && shieldReraiseCd <= 0) {
                tellarix.util.InventoryUtils.select(inv, shieldSlot);
                bot.method_6019(net.minecraft.class_1268.field_5808);
                shieldHoldTicks = 10;
                lookAtTarget();
                return true;
            }
            if (shieldHoldTicks > 0) {
                shieldHoldTicks--;
                if (shieldHoldTicks == 0) shieldReraiseCd = 30;
                // If the target stops charging during the hold, the tick falls through to normal
                // weapon logic while the hold keeps counting down.
                if (shieldHoldTicks == 0 && bot.method_6115()) {
                    bot.method_6021();
                } else if (charging) {
                    lookAtTarget();
                    return true;
                }

            }
        } else {
            releaseHotbarShield();
        }

        if (target != null && target.method_6039()) {
            // blockingTicks counts consecutive method_6039 ticks and resets as soon as it is
            // false.
            blockingTicks++;
            TechniqueConfig asCfg = effectiveSettings.techniques();

            if (asCfg.groundBackstab && !asCfg.stunSlamEnabled()
                    && bot.method_24828() && dist <= 4.5 && blockingTicks >= 8 && backstabTicks < 40) {
                backstabTicks++;
                net.minecraft.class_243 look = target.method_5720().method_1029();
                net.minecraft.class_243 toBot = bot.method_73189().method_1020(target.method_73189()).method_1029();
                // Negative dot: the bot is behind the blocking target, so strike; otherwise strafe around it.
                double dot = look.field_1352 * toBot.field_1352 + look.field_1350 * toBot.field_1350;
                // This needs a clear margin behind the target, not just past side-on.
                if (dot < -0.17) {
                    int sw = findHotbarTag(net.minecraft.class_3489.field_42611);
                    if (sw >= 0 && bot.method_7261(0.0f) > 0.9f) {
                        tellarix.util.SwapEngine.syncedAttack(bot, sw, target);
                        backstabTicks = 0;
                        return true;
                    }
                } else {
                    net.minecraft.class_243 cross = look.method_1036(new net.minecraft.class_243(0, 1, 0));
                    // The sign of toBot along look crossed with up picks the strafe direction, so
                    // the bot keeps circling the side it is already on.
                    boolean left = cross.field_1352 * toBot.field_1352 + cross.field_1350 * toBot.field_1350 > 0;
                    BotCommands.setMovement(server, botName, 0.6f, left ? 1.0f : -1.0f);
                    lookAtTarget();
                    return true;
                }
            }

            // The shield drain needs 15 blocking ticks, a distance within 3.0 and an
            // invulnerableTime of 10 or less. It attacks with the field_42612-tagged hotbar item.
            if (asCfg.shieldDrain && bot.method_24828()
                    && dist <= 3.0 && blockingTicks >= 15
                    && McCompat.invulnerableTime(target) <= 10) {
                int axe = findHotbarTag(net.minecraft.class_3489.field_42612);
                if (axe >= 0) {
                    tellarix.util.SwapEngine.syncedAttack(bot, axe, target);
                    return true;
                }
            }
        } else {
            blockingTicks = 0;
            backstabTicks = 0;
        }

        // selectWeapon is bypassed, and SWORD forced, while healing, during any running sequence,
        // or mid crit jump.
        weapon = (healing || cartController.isExecuting() || crystalPvpController.isExecuting()
                || anchorPvpController.isExecuting()
                || spearMaceController.isExecuting() || tridentMaceController.isExecuting()
                || cobwebTrapController.isPlacing()
                || jumpedForCrit)
                ? WeaponSelector.WeaponType.SWORD
                : weaponSelector.selectWeapon(target, dist, seesShield);

        // In loot mode, a ranged pick is rerun with the distance capped at 7.0.
        if ((weapon == WeaponSelector.WeaponType.BOW || weapon == WeaponSelector.WeaponType.CROSSBOW)
                && BotManager.isInFfaLootMode(botName)) {
            weapon = weaponSelector.selectWeapon(target, Math.min(dist, 7.0), seesShield);
        }
        // This is cleared every tick and set only when the distance is above 10 and at most 30.
        spearMaceOffered = false;
        if (aiTier == BotAiTier.FULL && !healing && !cpvpMode
                && dist > 10.0 && dist <= 30.0
                && maySpecial(spearMaceController.isExecuting())) {
            spearMaceOffered = true;
            if (spearMaceController.tick(target, dist)) {
                lastMaceComboWasSpear = true;
                return true;
            }
        }

        if (aiTier == BotAiTier.FULL && cartHealthOk && !healing && cartController.wantsToChaseForCart(target, dist)) {
            // Chasing for a cart drops any ranged state before moving in.
            rangedController.reset();
            pathFollower.chase(target, target.method_73189());
            lookAtTarget();
            bot.method_5728(true);
            bunnyHopController.tick(true);
            return true;
        }

        // Ranged combat is never used while healing or in cpvp mode, and it clears the shield
        // controller first.
        if (!healing && !cpvpMode && (weapon == WeaponSelector.WeaponType.BOW || weapon == WeaponSelector.WeaponType.CROSSBOW)) {
            shieldController.reset();
            rangedController.tick(target, weapon);
            manageRangedPosition(dist);
            return true;
        }

        return false;
    }

}
