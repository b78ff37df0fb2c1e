package tellarix.bot.ai;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;
import tellarix.bot.BotManager;
import tellarix.bot.perf.BotAiTier;
import tellarix.team.TeamFormationOrders;
import tellarix.util.BotCommands;
import tellarix.util.ElytraFlight;
import tellarix.util.UseSlowdown;

public class SwordPvpController {


    private boolean leashReturning = false;
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("TellaRix-AI");
    private double attackRange = 3.0;
    private static final double FAR_PEARL_RANGE = 12.0;

    private static final float PEARL_ESCAPE_FLOOR = 6.0f;

    private static final double SPEARMACE_OPENER_MIN = 10.0;
    private static final double SPEARMACE_OPENER_MAX = 30.0;

    private static final double FAR_PEARL_MAX = 36.0;
    private static final float AIM_HEAD_MAX_ROT_PER_TICK = 32.0f;
    private static final double RANGED_MIN = 7.0;
    private static final double RANGED_MAX = 20.0;

    private final net.minecraft.class_3222 bot;
    private final net.minecraft.server.MinecraftServer server;
    private final WTapController wTap;
    private final PathFollower pathFollower;
    private final ArmorManager armorManager;
    private final OffhandManager offhandManager;
    private final ShieldController shieldController;
    private final WeaponSelector weaponSelector;
    private final RangedController rangedController;
    private final HealingController healingController;
    private final LoadoutManager loadoutManager;
    private final StrafeController strafeController;
    private final ApproachStyle approachStyle = new ApproachStyle();
    private final FightState fightState = new FightState();
    private final SwingReach swingReach = new SwingReach();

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

    private boolean lastMaceComboWasSpear = false;
    private final PearlCatchController pearlCatchController;
    private final PredictionWebController predictionWebController;
    private final HeadWebController headWebController;
    private final MendingController mendingController;

    private int mendDisengageTicks = 0;
    private static final int MEND_DISENGAGE_TICKS = 30;
    private int mendDisengageCooldown = 0;
    private static final int MEND_DISENGAGE_COOLDOWN = 200;
    private boolean mendIntent = false;
    private static final float MEND_INTENT_MIN_HP = 12.0f;

    public boolean isMendIntent() {
        return mendIntent;
    }

    /**
     * A special that is already running may always continue. New specials are refused only while
     * mend intent is set.
     */
    private boolean maySpecial(boolean alreadyExecuting) {
        return alreadyExecuting || !mendIntent;
    }
    private final ScaffoldController scaffoldController;
    private final BoatTravelController boatTravelController;
    private final JumpPlaceController jumpPlaceController;
    private final TunnelController tunnelController;
    private final OrbitalStrikeController orbitalStrikeController;

    private final MaceDiveForecast diveForecast;
    private final MaceTotemGuard maceTotemGuard;

    private net.minecraft.class_1309 fallDiver = null;
    private final IdleHumanizer idleHumanizer;

    private boolean maceTotemUp = false;
    private final CartController cartController;
    private final SwapTechniques swapTechniques;

    private int blockingTicks = 0;

    /**
     * Scans hotbar slots 0 to 8 only and returns the first match, or -1 when none carries the tag.
     */
    private int findHotbarTag(net.minecraft.class_6862<net.minecraft.class_1792> tag) {
        net.minecraft.class_1661 inv = bot.method_31548();
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_31573(tag)) return i;
        }
        return -1;
    }

    private int backstabTicks = 0;

    private int shieldHoldTicks = 0;
    private int idleNavTick = Integer.MIN_VALUE;

    private int shieldReraiseCd = 0;
    private static final int SHIELD_RERAISE_COOLDOWN = 30;
    private final CrossbowChargeController crossbowChargeController;
    private final CrystalPvpController crystalPvpController;

    private final AnchorPvpController anchorPvpController;

    private final EnderPearlController enderPearlController;
    private final ComboBreakController comboBreakController;
    private final ElytraFollowController elytraFollowController;
    private final RestockController restockController;
    private final ShulkerRaidController shulkerRaidController;
    private final WanderController wanderController;

    private net.minecraft.class_1309 target;

    private int stanceStuckTicks = 0;

    private int consumableHeldTicks = 0;
    private int tickCount;

    private boolean prevMacePvpActive = false;

    private final java.util.Set<Long> ffaLooted = new java.util.HashSet<>();
    private net.minecraft.class_2338 ffaChestTarget;
    private int ffaRescanCooldown = 0;

    private int ffaLootCooldown = 0;
    private static final int FFA_LOOT_INTERVAL = 2;
    private boolean ffaChestOpened = false;
    private float ffaChopProgress = 0f;
    private static final int FFA_CHOP_MAX_TICKS = 40;

    private net.minecraft.class_1309 lastCombatTarget = null;
    private int killLootTicks = 0;
    private net.minecraft.class_243 killLootPos = null;

    private int ffaDropCooldown = 0;

    private final java.util.Set<UUID> ownJunkDrops = new java.util.HashSet<>();
    private static final int DROP_PICKUP_TIMEOUT = 200;
    private UUID ffaPickupDropId = null;
    private int ffaPickupTicks = 0;
    private UUID containerPickupId = null;
    private int containerPickupTicks = 0;
    private static final int MAX_BOTS_PER_CHEST = 3;
    /**
     * Static, so every bot in the server shares these claims. Keyed by chest, then by bot name,
     * mapped to a claim expiry time.
     */
    private static final Map<Long, Map<String, Long>> ffaChestClaims = new ConcurrentHashMap<>();

    /**
     * Counts unexpired claims by other bots on one chest. An unknown chest gives 0, and null
     * expiries and the caller's own claim are ignored. A claim expiring exactly at now no longer
     * counts.
     */
    private static int ffaOtherClaimants(long key, long now, String me) {
        Map<String, Long> m = ffaChestClaims.get(key);
        if (m == null) return 0;
        int n = 0;
        for (Map.Entry<String, Long> e : m.entrySet()) {
            if (!e.getKey().equals(me) && e.getValue() != null && e.getValue() > now) n++;
        }
        return n;
    }

    private boolean offhandWantShield = false;
    private boolean offhandShieldMode = true;

    /**
     * Volatile so a name written from another thread is seen by the next tick.
     */
    private volatile String revengeTargetName = null;
    private net.minecraft.class_1309 revengeMobTarget = null;

    private net.minecraft.class_1309 escortThreat = null;
    private static final double ESCORT_LEASH = 32.0;

    private boolean jumpedForCrit = false;
    private int critJumpTick = 0;
    private int critSwingHold = 0;

    private boolean pendingAttack = false;

    private boolean swingIsMiss = false;

    private float meleeForwardImpulse = 1.0f;
    private float meleeStrafeImpulse = 0.0f;

    private static final double MACE_DIVE_HEIGHT_MIN = 3.0;
    /**
     * 3.5 squared, for comparison against a squared horizontal distance.
     */
    private static final double MACE_DIVE_HORIZ_SQR = 12.25;
    private static final double MACE_DIVE_FALL_VEL = -0.3;
    private static final int FALL_SHIELD_TICKS = 10;
    /**
     * 4.5 squared, for comparison against a squared horizontal distance.
     */
    private static final double FALL_SHIELD_HOLD_HORIZ_SQR = 20.25;
    private static final double FALL_SHIELD_LAND_HEIGHT = 0.5;
    private static final int FALL_SHIELD_MAX_HOLD = 80;
    private static final int FALL_SHIELD_LEAD_TICKS = 10;
    private static final int MACE_DODGE_TICKS = 10;
    private static final int MACE_DODGE_REFRESH = 5;
    private int dodgeTicksLeft = 0;
    private int fallShieldTicksLeft = 0;
    private boolean fallDiveActive = false;
    private int fallShieldHoldTicks = 0;
    private float dodgeYaw = 0f;
    private boolean fallShieldUsesOffhand = false;

    private int mainHandShieldSlot = -1;
    private int mainHandShieldSrc = -1;

    private boolean wTapThisCycle = true;
    private boolean critThisCycle = true;
    private boolean comboThisCycle = false;
    private int reactionCountdown = -1;

    private final AxeController axeController;

    private int healPunishWindow = 0;
    private int armorPunishWindow = 0;

    private int targetPingMs = 0;
    private boolean targetHighPing = false;

    private int answerSwingWindow = 0;

    private float prevTargCharge = 0;
    private int hitSelectHold = 0;
    private boolean hitSelectThisCycle = false;

    private int oppJumpResets = 0;

    private int uppercutRolledChain = -1;
    private boolean uppercutThisChain = false;

    private int jrJitter = 0;

    private int noKbHoldW = 0;

    private int prevTargetHurtTime = 0;
    private int targetHitObserve = 0;

    private float comboCadenceBoost = 0f;

    private int releaseAfterHit = 0;
    private int sprintHitHold = 0;

    private int shieldBaitCooldown = 0;

    private int overextendWindow = 0;
    private static final float JR_CHARGE_THRESHOLD = 0.85f;
    private static final double JR_RANGE = 3.5;
    private static final double JR_FACING_DOT = 0.7;
    private static final int JR_COOLDOWN_TICKS = 15;
    private int jumpResetCooldown = 0;

    private static final java.util.Random RNG = new java.util.Random();

    private static final float COMBO_ATTACK_AT = 1.0f;
    private boolean inCombo = false;
    private int comboHitsLeft = 0;
    private static final float FINISH_HP = 10.0f;

    private net.minecraft.class_243 fleeLastPos = null;
    private net.minecraft.class_1297 fleeLastTarget = null;
    private int fleeLastTick = -1;

    private net.minecraft.class_243 fleeVel = net.minecraft.class_243.field_1353;

    private static final double COMBO_SPACING = 2.7;

    private static final float COMBO_STRAFE_ANGLE = 34f;
    private static final float COMBO_STRAFE_SCALE = 0.55f;

    private static final int GOLDEN_RULE_MAX_WAIT = 6;
    private int swingHold = 0;
    private boolean prevTargetOnGround = true;
    private net.minecraft.class_1309 readTarget = null;
    private int targetLandWindow = 0;

    private static final int CRIT_DEFLECT_WINDOW = 3;

    private boolean prevTargetBlocking = false;
    private int mirrorPunishWindow = 0;
    private static final int MIRROR_PUNISH_TICKS = 5;

    private boolean prevShieldDisabled = false;

    private static final float SHIELD_BROKEN_ADVANCE = 0.45f;

    private boolean shieldBrokenNow = false;

    public boolean isShieldBroken() {
        return shieldBrokenNow;
    }

    /**
     * Returns false whenever the setting is off. A forecast dive answers true even without a
     * target. Otherwise the target must be 2 to 24 blocks above, falling faster than -0.15 per
     * tick, and within 6 blocks horizontally. For example, dx 3 and dz 4 give 5, which counts.
     */
    private boolean maceDiveIncoming(net.minecraft.class_1309 target) {
        if (!EffectiveSettings.of(botName).shieldOnMaceDive()) return false;
        if (diveForecast.soonest() != null) return true;
        if (target == null) return false;
        double dy = target.method_23318() - bot.method_23318();
        if (dy < 2.0 || dy > 24.0) return false;
        if (fallVelY(target) > -0.15) return false;
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        return Math.sqrt(dx * dx + dz * dz) <= 6.0;
    }

    private int autoCritWindow = 0;
    private static final int AUTO_CRIT_TICKS = 8;

    private int critFollowUpWindow = 0;
    private static final int CRIT_FOLLOWUP_TICKS = 12;
    private static final double CRIT_PUNISH_RANGE = 2.6;

    private int critChainWindow = 0;
    private static final int CRIT_CHAIN_TICKS = 30;
    private static final double CRIT_CHAIN_RANGE = 3.4;
    private static final float CRIT_CHAIN_JUMP_CHARGE = 0.55f;
    private static final float CRIT_MIN_CHARGE = 0.92f;
    private static final double CRIT_ZONE_MAX = 2.0;

    private int prevHurtTime = 0;
    private boolean jumpResetPending = false;

    private int crouchDodgeTicks = 0;
    private static final int CROUCH_DODGE_TICKS = 3;

    private static final int KNOCKBACK_MAX_TICKS = 10;
    private int knockbackTicks = 0;

    private static final int GROUND_KB_YIELD_TICKS = 1;
    private int kbYieldWindow = 0;

    private static final int COUNTER_STUN_TICKS = 8;
    private int counterStunWindow = 0;

    private static final int COMBO_LOCK_HITS = 3;
    private static final int COMBO_LOCK_WINDOW = 40;
    private int comboLockHits = 0;
    private int comboLockDecay = 0;

    private final String botName;
    private EffectiveSettings effectiveSettings;
    private BotAiTier aiTier = BotAiTier.FULL;

    private double dist;
    private boolean specialExecuting;
    private boolean cpvpMode;
    private boolean elytraOffense;
    private boolean healing;
    private boolean cartHealthOk;
    private WeaponSelector.WeaponType weapon;
    private boolean spearMaceOffered;
    private boolean blocking;
    private boolean targetEating;
    private boolean fireEscapeBusy;
    private static final double CONTAINER_PICKUP_RADIUS = 14.0;
    private static final double SHARE_REACH = 4.5;
    private String closerThanShare;
    private String closerThanRevenge;

    public SwordPvpController(net.minecraft.class_3222 bot, net.minecraft.server.MinecraftServer server) {
        this.bot = bot;
        this.botName = bot.method_5820();
        this.server = server;
        this.wTap = new WTapController();
        this.pathFollower = new PathFollower(bot, server);
        this.armorManager = new ArmorManager(bot, server);
        this.offhandManager = new OffhandManager(bot);
        this.shieldController = new ShieldController(bot);
        this.weaponSelector = new WeaponSelector(bot);
        this.rangedController = new RangedController(bot);
        this.crossbowChargeController = new CrossbowChargeController(bot);
        this.healingController = new HealingController(bot, server);
        this.loadoutManager = new LoadoutManager(bot);
        this.strafeController = new StrafeController();
        this.potionController = new PotionController(bot, server);
        this.bunnyHopController = new BunnyHopController(bot, server);
        this.axeController = new AxeController(bot);
        this.cobwebEscapeController = new CobwebEscapeController(bot);
        this.chorusEscapeController = new ChorusEscapeController(bot, server);
        this.bubbleWebController = new BubbleWebController(bot, server);
        this.fireEscapeController = new FireEscapeController(bot);
        this.cobwebTrapController = new CobwebTrapController(bot, server);
        this.waterBucketClutchController = new WaterBucketClutchController(bot);
        this.webDrainController = new WebDrainController(bot);
        this.elytraMaceController = new ElytraMaceController(bot, server);
        this.elytraSpearController = new ElytraSpearController(bot, server);
        this.windBurstElytraController = new WindBurstElytraController(bot, server);
        // The wind burst controller must be constructed before this line, because the method
        // reference captures its current instance.
        this.elytraMaceController.setOnSmashLanded(this.windBurstElytraController::armAfterSmash);
        this.rocketlessElytraController = new RocketlessElytraController(bot, server);
        // Shares the same smash-landed callback, so either elytra path arms the wind burst
        // follow-up.
        this.rocketlessElytraController.setOnSmashLanded(this.windBurstElytraController::armAfterSmash);
        this.tridentMaceController = new TridentMaceController(bot, server);
        this.maceController = new MaceController(bot, server);
        this.spearMaceController = new SpearMaceController(bot, server);
        this.pearlCatchController = new PearlCatchController(bot, server);
        this.predictionWebController = new PredictionWebController(bot, server);
        this.headWebController = new HeadWebController(bot, server);
        this.mendingController = new MendingController(bot, server);
        this.scaffoldController = new ScaffoldController(bot, server);
        this.boatTravelController = new BoatTravelController(bot, server);
        this.jumpPlaceController = new JumpPlaceController(bot, server);
        this.tunnelController = new TunnelController(bot, server);
        this.orbitalStrikeController = new OrbitalStrikeController(bot, server);
        this.diveForecast = new MaceDiveForecast(bot, botName);
        // Takes the same forecast instance, so the guard and the tick loop see one dive
        // prediction.
        this.maceTotemGuard = new MaceTotemGuard(bot, botName, diveForecast);
        this.idleHumanizer = new IdleHumanizer(bot, server, botName);
        this.cartController = new CartController(bot, server);
        this.swapTechniques = new SwapTechniques(bot);
        this.crystalPvpController = new CrystalPvpController(bot, server);
        this.anchorPvpController = new AnchorPvpController(bot, server);
        this.enderPearlController = new EnderPearlController(bot, server);
        this.comboBreakController = new ComboBreakController(bot, server);
        this.elytraFollowController = new ElytraFollowController(bot, server);
        // Needs the pearl controller constructed above.
        this.restockController = new RestockController(bot, server, enderPearlController);
        this.shulkerRaidController = new ShulkerRaidController(bot, server);
        this.wanderController = new WanderController(bot, server);

        // Wired after construction because the pearl and cobweb trap controllers must both exist
        // first.
        healingController.setGapTools(enderPearlController, cobwebTrapController);
    }

    /**
     * Runs once per server tick. Stages are tried in priority order and the first that returns
     * true owns the tick. Returns taken before the try block skip the finally block, so crit and
     * sprint holds only count down on combat ticks.
     */
    public void tick() {
        tickCount++;

        // Sampled before any early return, so target velocity keeps one sample per tick even on
        // ticks spent following, looting or on look orders.
        if (target != null) targetVelocity();

        ElytraFlight.guard(bot);

        InvisibleSuitUp.tick(bot);

        UseSlowdown.tick(bot);

        // Short-circuits, so the fire escape controller is only ticked while it reports itself
        // active.
        fireEscapeBusy = fireEscapeController.isActive() && fireEscapeController.tick();

        // Frozen movement only stops the bot; it does not return, so aiming, upkeep and the combat
        // stages still run.
        if (BotSettings.movementFrozen) {
            BotCommands.stopMoving(server, botName);
        }

        // A pending look order takes over the whole tick, ahead of the dive forecast, the leash
        // and every combat stage.
        if (BotManager.getLookOrder(botName) != null) {
            shieldController.reset();
            BotCommands.stopMoving(server, botName);
            bot.method_5728(false);
            BotManager.tickLookAt(bot, server);
            return;
        }

        // The forecast is updated first because the totem guard was built around the same forecast
        // object and reads it in the next call.
        diveForecast.update();
        maceTotemUp = maceTotemGuard.tick(tickCount);

        // Reset every tick so a speed scale chosen by an earlier tick's stage does not carry over
        // unless that stage sets it again.
        setSpeedScale(1.0f);

        boolean onOrder = onOrderedFight();
        // An ordered fight skips the leash entirely. Otherwise the previous tick's leash state is
        // passed in, so the decision can depend on whether the bot was already returning.
        net.minecraft.class_3222 leashBoss = onOrder
                ? null
                : TeamFormationOrders.leashTarget(server, bot, leashReturning);
        leashReturning = leashBoss != null;
        if (leashBoss != null) {
            releaseFormationStance();
            shieldController.reset();
            escortThreat = null;
            elytraFollowController.land();
            // chase the leash holder as a temporary target, then restore the combat target
            net.minecraft.class_1309 prevTarget = target;
            target = leashBoss;
            pathFollower.chase(leashBoss.method_73189(), leashBoss.method_73189());
            target = prevTarget;
            bot.method_5728(true);
            BotManager.tickLookAt(bot, server);
            return;
        }

        String followTarget = BotManager.getFollowTarget(botName);

        // While following, a resolved escort threat drops through to combat. With no threat the
        // bot follows and the combat stages are skipped.
        if (followTarget != null) {
            escortThreat = resolveEscortThreat(followTarget);
            if (escortThreat == null) {
                shieldController.reset();
                tickFollow(followTarget);
                return;
            }

            releaseFormationStance();
            elytraFollowController.land();
        } else {
            escortThreat = null;
            elytraFollowController.land();
            releaseFormationStance();
        }

        // An ungeared bot loots chests. A geared one gives up any chest it still holds so other
        // bots can claim it. Leaving loot mode also releases a held chest.
        if (BotManager.isInFfaLootMode(botName)) {
            boolean geared = ffaGeared();
            if (!geared) {

                if (tickFfaLoot()) return;
            } else {
                if (ffaChestTarget != null) releaseChest(false);
            }

            if (tickFfaPickup(geared)) return;
        } else if (ffaChestTarget != null) {
            releaseChest(false);
        }

        try {

            if (tickReadAndEscape()) return;

            if (tickUpkeep()) return;

            if (tickSurvival()) return;

            if (tickNoTarget()) return;

            if (tickSpecials()) return;

            if (tickWeaponChoice()) return;

            if (tickMeleeOpeners()) return;

            if (tickMeleeReads()) return;

            tickMeleeExchange();
        } finally {
            // Runs on every return from the stage chain, so consuming-movement limits apply
            // whichever stage ended the tick.
            enforceConsumingMovementLimits();
            boolean critForced = jumpedForCrit || critSwingHold > 0;
            // A forced crit takes precedence over the sprint hold. The sprint hold does not count
            // down while a crit is forced, so it resumes afterwards with its remaining ticks.
            if (critForced) {
                sprintOffForCrit();
                if (critSwingHold > 0) critSwingHold--;
            } else if (sprintHitHold > 0) {
                meleeMove(botName, 1.0f, 0.0f);
                bot.method_5728(true);
                BotCommands.setSprinting(server, botName, true);
                sprintHitHold--;
            }
        }
    }

}
