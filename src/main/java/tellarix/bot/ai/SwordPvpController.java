/*
 * Runs one bot's combat, survival, following and free-for-all looting decisions for a single tick,
 * handing the actual techniques to dozens of specialised controllers that it constructs and owns.
 * tick() walks a fixed cascade: look orders, leash return, escort or follow, free-for-all chest
 * and drop handling, then tickReadAndEscape, tickUpkeep, tickSurvival, tickNoTarget, tickSpecials,
 * tickWeaponChoice, tickMeleeOpeners, tickMeleeReads and tickMeleeExchange. The first stage that
 * returns true ends the tick. Per-tick fields such as target, dist, weapon, healing, cpvpMode and
 * specialExecuting are written by the early stages and read by later ones, so reordering stages
 * changes what the later ones see. Most int fields are countdown windows that are armed on one
 * tick and decremented on later ones, and the finally block of tick() applies the item-use and
 * crit sprint limits whichever stage ended the tick.
 */
package tellarix.bot.ai;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1511;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2480;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2627;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3719;
import net.minecraft.class_5134;
import net.minecraft.class_7924;
import net.minecraft.class_8111;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;
import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.bot.perf.BotAiTier;
import tellarix.bot.perf.BotAiTierResolver;
import tellarix.compat.McCompat;
import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.march.TeamMarch;
import tellarix.march.TeamSurround;
import tellarix.path.PathWalker;
import tellarix.platform.Internals;
import tellarix.settings.TechniqueConfig;
import tellarix.stats.Stats;
import tellarix.team.TeamFormationOrders;
import tellarix.team.TeamManager;
import tellarix.team.TeamManager.BotTeam;
import tellarix.team.TeamTactics;
import tellarix.team.TeamTargetBalancer;
import tellarix.util.BotCommands;
import tellarix.util.BotMath;
import tellarix.util.ElytraFlight;
import tellarix.util.EquipmentSync;
import tellarix.util.InventoryUtils;
import tellarix.util.LedgeGuard;
import tellarix.util.MeleeWallGuard;
import tellarix.util.MeleeWeaponGuard;
import tellarix.util.UseSlowdown;
import tellarix.util.WebDetect;

/**
 * Each instance belongs to one bot. The constructor captures the bot, its name and the server, and
 * all mutable state lives in instance fields except RNG and ffaChestClaims, which are static and
 * therefore shared by every bot.
 */
public class SwordPvpController {


    /**
     * Passed back into TeamFormationOrders.leashTarget on the next tick and then set from whether
     * that call returned a leash holder, so the call can tell a return already under way from a
     * fresh one.
     */
    private boolean leashReturning = false;
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("TellaRix-AI");
    /**
     * Replaced every tick in tickReadAndEscape from the effective settings and then written into
     * the reach attribute; the 3.0 only matters to code that reads it before the first tick.
     */
    private double attackRange = 3.0;
    /**
     * Lower edge of the far pearl-chase band: the melee chase and the crystal-PvP chase only pearl
     * toward a target strictly farther than 12 blocks and closer than FAR_PEARL_MAX (36).
     */
    private static final double FAR_PEARL_RANGE = 12.0;

    private static final float PEARL_ESCAPE_FLOOR = 6.0f;

    /**
     * Distance band in which tickWeaponChoice offers the spear-mace opener: dist must be above 10
     * and at most 30, so 10.0 is rejected while 30.0 is accepted.
     */
    private static final double SPEARMACE_OPENER_MIN = 10.0;
    private static final double SPEARMACE_OPENER_MAX = 30.0;

    private static final double FAR_PEARL_MAX = 36.0;
    /**
     * Cap, in degrees, on how far the smoothed yaw may turn in one tick in lookAtTarget and
     * aimAtTarget; a target 90 degrees off takes three ticks to face fully.
     */
    private static final float AIM_HEAD_MAX_ROT_PER_TICK = 32.0f;
    /**
     * Ranged standoff band used by manageRangedPosition: closer than 7 blocks the bot backs off,
     * farther than 20 it chases, and in between it stands still.
     */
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
    /**
     * Created inline because they take no constructor arguments. approachStyle drives the opening
     * approach, fightState tracks the exchange (opening phase, incoming combos, our hits), and
     * swingReach decides how far a swing may reach this tick.
     */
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

    /**
     * Set when a spear-mace combo fires and cleared when an elytra-based opener fires. While it is
     * set, opener #1 in tickMeleeOpeners is skipped, so the same spear opener is not tried as the
     * first choice twice in a row.
     */
    private boolean lastMaceComboWasSpear = false;
    private final PearlCatchController pearlCatchController;
    private final PredictionWebController predictionWebController;
    private final HeadWebController headWebController;
    private final MendingController mendingController;

    /**
     * Ticks left of the current backstep away from the target while the bot wants to mend; counted
     * down in tickUpkeep and zeroed early when no safe backstep exists.
     */
    private int mendDisengageTicks = 0;
    private static final int MEND_DISENGAGE_TICKS = 30;
    /**
     * Counts down from MEND_DISENGAGE_COOLDOWN once a disengage starts, so a new one can begin at
     * most once every 200 ticks.
     */
    private int mendDisengageCooldown = 0;
    private static final int MEND_DISENGAGE_COOLDOWN = 200;
    /**
     * Recomputed at the start of tickUpkeep. While true, maySpecial refuses to start new special
     * moves, and HP below MEND_INTENT_MIN_HP (12) keeps it false.
     */
    private boolean mendIntent = false;
    private static final float MEND_INTENT_MIN_HP = 12.0f;

    public boolean isMendIntent() {
        return mendIntent;
    }

    /**
     * A special move that is already executing may always continue; a new one may start only when
     * the bot is not trying to mend. Example: mendIntent true with alreadyExecuting false gives
     * false.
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

    /**
     * Entity the fall-attack shield faces. It is set from the dive forecast or from the target
     * when a dive is detected, and it is re-anchored to the target once it is dead.
     */
    private net.minecraft.class_1309 fallDiver = null;
    private final IdleHumanizer idleHumanizer;

    /**
     * Result of maceTotemGuard.tick for this tick; while true, tickUpkeep only dodges and
     * re-asserts the totem and then consumes the tick.
     */
    private boolean maceTotemUp = false;
    private final CartController cartController;
    private final SwapTechniques swapTechniques;

    /**
     * Consecutive ticks the target has been seen blocking, zeroed as soon as it stops. It is
     * compared against 8 for the backstab and 15 for the shield drain.
     */
    private int blockingTicks = 0;

    /**
     * Scans only hotbar slots 0 to 8 and returns the first index whose stack carries the tag, or
     * -1, so tagged items deeper in the inventory are invisible to callers.
     */
    private int findHotbarTag(net.minecraft.class_6862<net.minecraft.class_1792> tag) {
        net.minecraft.class_1661 inv = bot.method_31548();
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_31573(tag)) return i;
        }
        return -1;
    }

    /**
     * Ticks spent circling or striking one block. The backstab is only attempted while this is
     * below 40, and it resets to 0 when a backstab swing fires or the target stops blocking.
     */
    private int backstabTicks = 0;

    /**
     * Remaining ticks of a main-hand shield raise against a charging target; 0 means no hotbar
     * shield is being held.
     */
    private int shieldHoldTicks = 0;
    /**
     * Tick on which an idle navigation step last acted. When it equals the previous tick, the
     * no-target branch keeps the path instead of resetting it. MIN_VALUE can never equal tickCount
     * - 1 on the first ticks.
     */
    private int idleNavTick = Integer.MIN_VALUE;

    /**
     * Set to SHIELD_RERAISE_COOLDOWN when a 10-tick hotbar shield hold ends, so the shield cannot
     * be raised again for 30 ticks.
     */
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

    /**
     * Chosen by findTarget in tickReadAndEscape. The leash and follow paths swap it temporarily so
     * pathFollower.chase sees the entity being walked to, then put the previous value back.
     */
    private net.minecraft.class_1309 target;

    /**
     * Watchdog counters: ticks spent holding a consumable without using it, and total ticks
     * holding one. Both are zeroed whenever no consumable is in hand or there is no live target.
     */
    private int stanceStuckTicks = 0;

    private int consumableHeldTicks = 0;
    private int tickCount;

    /**
     * macePvpActive from the previous tick, used to detect the tick on which a mace move ends.
     */
    private boolean prevMacePvpActive = false;

    /**
     * Packed position keys of chests this bot has finished with; the chest search skips them and
     * the set is never cleared.
     */
    private final java.util.Set<Long> ffaLooted = new java.util.HashSet<>();
    /**
     * Chest the bot is currently walking to or looting; null when it holds no claim.
     */
    private net.minecraft.class_2338 ffaChestTarget;
    /**
     * Ticks left before the next chest search while no chest is targeted; reset to 10 after each
     * search.
     */
    private int ffaRescanCooldown = 0;

    /**
     * Ticks to wait between taking stacks from the open chest, refilled to FFA_LOOT_INTERVAL after
     * each taken stack.
     */
    private int ffaLootCooldown = 0;
    private static final int FFA_LOOT_INTERVAL = 2;
    /**
     * Records whether setChestOpen(true) was sent, so releaseChest sends the matching close
     * exactly once.
     */
    private boolean ffaChestOpened = false;
    /**
     * Accumulated break progress while chopping a chest with an axe; the chest is broken when the
     * total reaches 1.0.
     */
    private float ffaChopProgress = 0f;
    private static final int FFA_CHOP_MAX_TICKS = 40;

    /**
     * Last target seen in tickSpecials. If it is found dead after the target is lost, its position
     * becomes killLootPos for a 200-tick pickup sweep.
     */
    private net.minecraft.class_1309 lastCombatTarget = null;
    private int killLootTicks = 0;
    private net.minecraft.class_243 killLootPos = null;

    /**
     * Ticks until maybeDeclutter may try again: 20 after something was thrown, 100 after nothing
     * could be thrown.
     */
    private int ffaDropCooldown = 0;

    /**
     * UUIDs of item entities this bot threw away or gave up reaching; the drop searches ignore
     * them. The set is cleared entirely once it holds more than 64 entries, so older entries
     * become eligible again.
     */
    private final java.util.Set<UUID> ownJunkDrops = new java.util.HashSet<>();
    /**
     * Ticks the bot may spend reaching one drop before it gives up on that drop.
     */
    private static final int DROP_PICKUP_TIMEOUT = 200;
    /**
     * Drop currently being walked to in free-for-all pickup, and ticks spent on it; the counter
     * restarts whenever a different drop is chosen.
     */
    private UUID ffaPickupDropId = null;
    private int ffaPickupTicks = 0;
    private UUID containerPickupId = null;
    private int containerPickupTicks = 0;
    /**
     * A chest already claimed by this many other bots is skipped by findNearestLootChest.
     */
    private static final int MAX_BOTS_PER_CHEST = 3;
    /**
     * Shared by every instance: chest position key, then bot name, then claim expiry in world
     * time. tickFfaLoot refreshes this bot's claim to now + 40 on each tick it holds the chest,
     * and releaseChest removes it.
     */
    private static final Map<Long, Map<String, Long>> ffaChestClaims = new ConcurrentHashMap<>();

    /**
     * Counts only claims by other bots whose expiry is still after now; stale entries stay in the
     * map and are ignored. Example: {A:100, B:90, me:120} at now 95 gives 1.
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

    /**
     * Whether the offhand should hold a shield this tick, derived in tickReadAndEscape from
     * offhandShieldMode and the offhand preference.
     */
    private boolean offhandWantShield = false;
    /**
     * Hysteresis state for the shield-versus-totem choice: it turns off at the HP threshold and
     * back on only 4 HP above it.
     */
    private boolean offhandShieldMode = true;

    /**
     * Name of the player to take revenge on. It is set by findTarget, resolveEscortThreat and
     * notifyHurtBy, and cleared when that player becomes invalid, allied or too far from an
     * escorted entity.
     */
    private volatile String revengeTargetName = null;
    /**
     * Last non-player attacker, kept until resolveMobRevenge finds it dead.
     */
    private net.minecraft.class_1309 revengeMobTarget = null;

    /**
     * Threat picked by resolveEscortThreat while following; when set, findTarget returns it ahead
     * of every source except free-for-all mode.
     */
    private net.minecraft.class_1309 escortThreat = null;
    /**
     * Default radius around the escorted entity within which attackers stay engaged; a team
     * regroup distance replaces it when one is set.
     */
    private static final double ESCORT_LEASH = 32.0;

    /**
     * Set when a crit jump is issued. It is cleared when the falling swing fires, when the target
     * is out of swing reach, or 15 ticks after the jump. While it is set, the finally block of
     * tick() keeps sprint off.
     */
    private boolean jumpedForCrit = false;
    private int critJumpTick = 0;
    /**
     * Ticks the finally block keeps sprint off after a crit-type swing; set to 2 by those swings
     * and counted down there.
     */
    private int critSwingHold = 0;

    /**
     * Set by every swing. The next aimAtTarget snaps rotation straight at the target, uses full
     * forward movement with an optional attack-tick strafe, and then clears it.
     */
    private boolean pendingAttack = false;

    /**
     * Set by pickSwingRotation when the rolled swing is a deliberate miss.
     */
    private boolean swingIsMiss = false;

    /**
     * Movement impulses chosen by aimAtTarget and used by the steady-state branch of
     * updateCombatMovement.
     */
    private float meleeForwardImpulse = 1.0f;
    private float meleeStrafeImpulse = 0.0f;

    /**
     * Fall-attack detection: the diver must be at least 3 blocks above, within 3.5 blocks
     * horizontally (12.25 is 3.5 squared) and falling faster than 0.3 blocks per tick.
     */
    private static final double MACE_DIVE_HEIGHT_MIN = 3.0;
    private static final double MACE_DIVE_HORIZ_SQR = 12.25;
    private static final double MACE_DIVE_FALL_VEL = -0.3;
    /**
     * Fall-shield timing: each qualifying tick re-seeds 10 shield ticks; the hold needs the diver
     * within 4.5 blocks (20.25 is 4.5 squared) and more than 0.5 above; one dive holds for at most
     * 80 ticks; a forecast dive starts the shield once it is 10 ticks or less away.
     */
    private static final int FALL_SHIELD_TICKS = 10;
    private static final double FALL_SHIELD_HOLD_HORIZ_SQR = 20.25;
    private static final double FALL_SHIELD_LAND_HEIGHT = 0.5;
    private static final int FALL_SHIELD_MAX_HOLD = 80;
    private static final int FALL_SHIELD_LEAD_TICKS = 10;
    /**
     * A mace dodge lasts 10 ticks, and a new dive only restarts it once 5 or fewer ticks are left.
     */
    private static final int MACE_DODGE_TICKS = 10;
    private static final int MACE_DODGE_REFRESH = 5;
    private int dodgeTicksLeft = 0;
    private int fallShieldTicksLeft = 0;
    private boolean fallDiveActive = false;
    private int fallShieldHoldTicks = 0;
    private float dodgeYaw = 0f;
    private boolean fallShieldUsesOffhand = false;

    /**
     * Hotbar slot holding a shield borrowed for the fall-attack block, and the inventory slot it
     * was moved from (-1 when it was already in the hotbar); stopMainHandShield swaps it back.
     */
    private int mainHandShieldSlot = -1;
    private int mainHandShieldSrc = -1;

    /**
     * Per-cycle permissions, rolled when the attack charge drops below 0.15 in tickMeleeExchange;
     * reactionCountdown -1 means no reaction delay is running.
     */
    private boolean wTapThisCycle = true;
    private boolean critThisCycle = true;
    private boolean comboThisCycle = false;
    private int reactionCountdown = -1;

    private final AxeController axeController;

    /**
     * healPunishWindow is recomputed each tick in tickSurvival; armorPunishWindow stays at 20
     * while the target is missing armor pieces within range and then counts down.
     */
    private int healPunishWindow = 0;
    private int armorPunishWindow = 0;

    /**
     * Ping read each tick from a target of class_3222; above 100 ms the bot waits longer for combo
     * swings and holds block-hits longer.
     */
    private int targetPingMs = 0;
    private boolean targetHighPing = false;

    /**
     * Four-tick window opened when the target's charge drops sharply within reach, allowing an
     * immediate answer swing.
     */
    private int answerSwingWindow = 0;

    /**
     * Hit-select state: the target's charge on the previous tick, ticks the current swing has been
     * held, and whether this cycle rolled hit-select.
     */
    private float prevTargCharge = 0;
    private int hitSelectHold = 0;
    private boolean hitSelectThisCycle = false;

    /**
     * Jump-resets seen from the current target after our hits, capped at 5; two or more enable
     * swing holding and jump-reset jitter.
     */
    private int oppJumpResets = 0;

    /**
     * Incoming combo count for which the uppercut roll was made, so it is rolled only once per
     * enemy chain; -1 forces a new roll.
     */
    private int uppercutRolledChain = -1;
    private boolean uppercutThisChain = false;

    /**
     * Extra ticks, 0 to 3, added to the hit-select hold limit once the opponent jump-resets
     * regularly.
     */
    private int jrJitter = 0;

    /**
     * Ticks of walking into knockback instead of yielding to it; set to 5 after some crits and
     * used up in tickMeleeOpeners.
     */
    private int noKbHoldW = 0;

    /**
     * prevTargetHurtTime detects fresh hits on the target; targetHitObserve counts the 3 ticks
     * after such a hit during which the target's velocity is classified.
     */
    private int prevTargetHurtTime = 0;
    private int targetHitObserve = 0;

    /**
     * Added to the combo swing threshold in comboFireAt and kept between 0 and 0.15.
     */
    private float comboCadenceBoost = 0f;

    /**
     * After a sprint hit, sprintHitHold keeps W and sprint held for 2 ticks, and releaseAfterHit
     * then lets go of both for up to 3 ticks to reset sprint.
     */
    private int releaseAfterHit = 0;
    private int sprintHitHold = 0;

    /**
     * Ticks until another shield bait may be requested; set to 60 after each bait.
     */
    private int shieldBaitCooldown = 0;

    /**
     * Forty-tick window in which the bot presses the advantage against an aggressive target with
     * much less HP.
     */
    private int overextendWindow = 0;
    /**
     * Jump-reset trigger: the target's charge is at least 0.85, it is within 3.5 blocks, it faces
     * the bot with a horizontal dot of at least 0.7, and 15 ticks pass between attempts.
     */
    private static final float JR_CHARGE_THRESHOLD = 0.85f;
    private static final double JR_RANGE = 3.5;
    private static final double JR_FACING_DOT = 0.7;
    private static final int JR_COOLDOWN_TICKS = 15;
    private int jumpResetCooldown = 0;

    /**
     * One generator shared by every bot and used for all rolls in this class.
     */
    private static final java.util.Random RNG = new java.util.Random();

    private static final float COMBO_ATTACK_AT = 1.0f;
    /**
     * Combo state: inCombo marks an active hit chain and comboHitsLeft counts the swings left
     * before it ends.
     */
    private boolean inCombo = false;
    private int comboHitsLeft = 0;
    /**
     * Health plus absorption at or below this counts as finishable when the target is also
     * fleeing.
     */
    private static final float FINISH_HP = 10.0f;

    /**
     * Last sampled target position, the target it belonged to and the tick it was taken;
     * targetVelocity uses all three.
     */
    private net.minecraft.class_243 fleeLastPos = null;
    private net.minecraft.class_1297 fleeLastTarget = null;
    private int fleeLastTick = -1;

    /**
     * Smoothed target velocity in blocks per tick, starting at zero.
     */
    private net.minecraft.class_243 fleeVel = net.minecraft.class_243.field_1353;

    /**
     * Inside a combo the bot only drives forward while it is farther than 2.7 blocks from the
     * target.
     */
    private static final double COMBO_SPACING = 2.7;

    /**
     * Combo strafing swings around a 34-degree offset and scales the sideways part by 0.55.
     */
    private static final float COMBO_STRAFE_ANGLE = 34f;
    private static final float COMBO_STRAFE_SCALE = 0.55f;

    /**
     * Most ticks a ready swing may be delayed while the target is descending before it fires
     * anyway.
     */
    private static final int GOLDEN_RULE_MAX_WAIT = 6;
    private int swingHold = 0;
    private boolean prevTargetOnGround = true;
    /**
     * Target the read state belongs to; a different target resets the read counters in
     * tickMeleeReads.
     */
    private net.minecraft.class_1309 readTarget = null;
    /**
     * Three ticks after the target lands, during which a crit jump may fire at a lower charge.
     */
    private int targetLandWindow = 0;

    private static final int CRIT_DEFLECT_WINDOW = 3;

    /**
     * Target's blocking state on the previous tick; a change from blocking to not blocking within
     * reach can open the 5-tick mirror punish.
     */
    private boolean prevTargetBlocking = false;
    private int mirrorPunishWindow = 0;
    private static final int MIRROR_PUNISH_TICKS = 5;

    /**
     * Whether the offhand shield was on cooldown on the previous tick, so the auto-crit window
     * opens only on the tick the shield becomes disabled.
     */
    private boolean prevShieldDisabled = false;

    /**
     * Forward movement multiplier while the shield is disabled; a forward input of 1.0 becomes
     * 0.45.
     */
    private static final float SHIELD_BROKEN_ADVANCE = 0.45f;

    /**
     * Set each tick in tickMeleeReads from whether the offhand shield is on cooldown.
     */
    private boolean shieldBrokenNow = false;

    public boolean isShieldBroken() {
        return shieldBrokenNow;
    }

    /**
     * True for a forecast dive of any timing, or for a target 2 to 24 blocks above that falls
     * faster than 0.15 per tick within 6 blocks horizontally. Example: dy 10, vertical velocity
     * -0.5 and horizontal distance 4 give true.
     */
    private boolean maceDiveIncoming(net.minecraft.class_1309 target) {
        // Returns false as soon as the setting is off, before the forecast or any geometry is
        // checked.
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

    /**
     * Eight-tick window opened when our offhand shield becomes disabled near the target, allowing
     * a grounded crit.
     */
    private int autoCritWindow = 0;
    private static final int AUTO_CRIT_TICKS = 8;

    /**
     * Twelve ticks after a landed crit during which a second jump at an airborne target within 2.6
     * blocks is allowed.
     */
    private int critFollowUpWindow = 0;
    private static final int CRIT_FOLLOWUP_TICKS = 12;
    private static final double CRIT_PUNISH_RANGE = 2.6;

    /**
     * Thirty ticks after a landed crit during which the next crit jump needs only 0.55 charge
     * within 3.4 blocks; CRIT_MIN_CHARGE (0.92) gates the falling swing itself.
     */
    private int critChainWindow = 0;
    private static final int CRIT_CHAIN_TICKS = 30;
    private static final double CRIT_CHAIN_RANGE = 3.4;
    private static final float CRIT_CHAIN_JUMP_CHARGE = 0.55f;
    private static final float CRIT_MIN_CHARGE = 0.92f;
    private static final double CRIT_ZONE_MAX = 2.0;

    /**
     * Bot's hurtTime on the previous tick, used to detect fresh hits on the bot.
     */
    private int prevHurtTime = 0;
    private boolean jumpResetPending = false;

    /**
     * Ticks left of the random crouch dodge; sneaking is written from it every tick in
     * tickReadAndEscape.
     */
    private int crouchDodgeTicks = 0;
    private static final int CROUCH_DODGE_TICKS = 3;

    /**
     * knockbackTicks counts consecutive knockback-handling ticks; after 10 the bot stops yielding
     * and resumes normal play.
     */
    private static final int KNOCKBACK_MAX_TICKS = 10;
    private int knockbackTicks = 0;

    /**
     * One tick, the tick of each fresh hit, during which knockback handling runs even if velocity
     * does not yet show knockback.
     */
    private static final int GROUND_KB_YIELD_TICKS = 1;
    private int kbYieldWindow = 0;

    /**
     * Eight ticks after a counter-stun roll during which knockback handling backs off for a crit
     * instead of standing still.
     */
    private static final int COUNTER_STUN_TICKS = 8;
    private int counterStunWindow = 0;

    /**
     * Three hits within a rolling 40-tick window count as being combo-locked. Each fresh hit
     * refreshes the window, and the count resets only after 40 hit-free ticks. Example: hits at
     * ticks 0, 30 and 60 reach 3.
     */
    private static final int COMBO_LOCK_HITS = 3;
    private static final int COMBO_LOCK_WINDOW = 40;
    private int comboLockHits = 0;
    private int comboLockDecay = 0;

    /**
     * Cached name used for every settings lookup and command; effectiveSettings and aiTier are
     * refreshed in tickReadAndEscape.
     */
    private final String botName;
    private EffectiveSettings effectiveSettings;
    private BotAiTier aiTier = BotAiTier.FULL;

    /**
     * Per-tick scratch values written by the early stages of tick() and read by later ones; they
     * are only current after tickReadAndEscape has run on this tick.
     */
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
    /**
     * Search radius for regear containers, and the 4.5-block reach within which a much closer
     * opponent may replace a pinned one.
     */
    private static final double CONTAINER_PICKUP_RADIUS = 14.0;
    private static final double SHARE_REACH = 4.5;
    /**
     * Name of the opponent that last won the closer test against the pinned target or the revenge
     * target, which gives that opponent a smaller margin on later ticks.
     */
    private String closerThanShare;
    private String closerThanRevenge;

    /**
     * Builds one controller per technique around the same bot and server. Order matters where one
     * controller is handed to another, as with the wind-burst hooks and the restock and healing
     * wiring.
     */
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
        // Both elytra-smash controllers report a landed smash to the wind-burst controller through
        // armAfterSmash.
        this.elytraMaceController.setOnSmashLanded(this.windBurstElytraController::armAfterSmash);
        this.rocketlessElytraController = new RocketlessElytraController(bot, server);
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
        this.maceTotemGuard = new MaceTotemGuard(bot, botName, diveForecast);
        this.idleHumanizer = new IdleHumanizer(bot, server, botName);
        this.cartController = new CartController(bot, server);
        this.swapTechniques = new SwapTechniques(bot);
        this.crystalPvpController = new CrystalPvpController(bot, server);
        this.anchorPvpController = new AnchorPvpController(bot, server);
        this.enderPearlController = new EnderPearlController(bot, server);
        this.comboBreakController = new ComboBreakController(bot, server);
        this.elytraFollowController = new ElytraFollowController(bot, server);
        // Restock receives the same pearl controller the rest of this class uses.
        this.restockController = new RestockController(bot, server, enderPearlController);
        this.shulkerRaidController = new ShulkerRaidController(bot, server);
        this.wanderController = new WanderController(bot, server);

        // Healing receives the pearl and cobweb controllers for gap tools.
        healingController.setGapTools(enderPearlController, cobwebTrapController);
    }

    public void tick() {
        // Incremented first, so every tick stamp taken later this tick (critJumpTick, idleNavTick,
        // anchor ticks) uses the current number.
        tickCount++;

        // Sampled before any stage can return, so the smoothed velocity gets one sample per tick;
        // later reads on the same tick reuse the cached value.
        if (target != null) targetVelocity();

        // These guards run every tick, even when a look order or leash takes over below.
        ElytraFlight.guard(bot);

        InvisibleSuitUp.tick(bot);

        UseSlowdown.tick(bot);

        // Only ticks the fire escape when it is already active; the result is acted on in
        // tickReadAndEscape, after settings and target have been refreshed.
        fireEscapeBusy = fireEscapeController.isActive() && fireEscapeController.tick();

        // Frozen movement stops the bot but does not end the tick; later stages may still look,
        // block or swing.
        if (BotSettings.movementFrozen) {
            BotCommands.stopMoving(server, botName);
        }

        // A look order overrides everything else: the shield is lowered, movement and sprint stop,
        // and only the look-at logic runs.
        if (BotManager.getLookOrder(botName) != null) {
            shieldController.reset();
            BotCommands.stopMoving(server, botName);
            bot.method_5728(false);
            BotManager.tickLookAt(bot, server);
            return;
        }

        // The dive forecast and totem guard update before leash and follow, so fall-shield
        // decisions later in the tick see this tick's data.
        diveForecast.update();
        maceTotemUp = maceTotemGuard.tick(tickCount);

        // Reset to full speed every tick; tickFollow lowers it again for a slow formation pace.
        setSpeedScale(1.0f);

        // A bot fighting an ordered target is not pulled back by the leash.
        boolean onOrder = onOrderedFight();
        net.minecraft.class_3222 leashBoss = onOrder
                ? null
                : TeamFormationOrders.leashTarget(server, bot, leashReturning);
        // Remembered so the next leashTarget call knows a return was already in progress.
        leashReturning = leashBoss != null;
        if (leashBoss != null) {
            releaseFormationStance();
            shieldController.reset();
            escortThreat = null;
            elytraFollowController.land();
            // chase the leash holder as a temporary target, then restore the combat target
            net.minecraft.class_1309 prevTarget = target;
            target = leashBoss;
            // Chases the holder's current position with the holder as look target, and the tick
            // ends with sprint on.
            pathFollower.chase(leashBoss.method_73189(), leashBoss.method_73189());
            target = prevTarget;
            bot.method_5728(true);
            BotManager.tickLookAt(bot, server);
            return;
        }

        // Following decides between escorting and fighting: with no threat the tick is spent
        // following, and with one, combat below runs with escortThreat as the target.
        String followTarget = BotManager.getFollowTarget(botName);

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
            // Not following: no escort threat, and any elytra follow flight or formation stance is
            // ended.
            escortThreat = null;
            elytraFollowController.land();
            releaseFormationStance();
        }

        // Free-for-all: an under-geared bot loots chests first, while a geared one gives up its
        // chest claim. Either may then walk to drops, though a geared bot skips drops while an
        // enemy is within 8 blocks.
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

            // Stages run in priority order and the first that returns true ends the tick; later
            // stages rely on fields the earlier ones set this tick.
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
            // Runs after whichever stage returned: it stops sprinting during item use, keeps
            // sprint off while a crit is pending, or keeps W and sprint held during a post-hit
            // sprint hold.
            enforceConsumingMovementLimits();
            // A pending crit wins over the sprint hold, since the crit path turns sprint off.
            boolean critForced = jumpedForCrit || critSwingHold > 0;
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

    // Reads settings, target and incoming hits for this tick. Returns true if an escape
    // (water clutch, fire, chorus, cobweb) took over the tick.
    private boolean tickReadAndEscape() {
        // Settings are re-read every tick, so a changed attack range or play style takes effect on
        // the next tick.
        effectiveSettings = EffectiveSettings.of(botName);
        this.attackRange = effectiveSettings.attackRange();
        // Pushes the new range into the reach attribute only when it changed.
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
            // Example with offhandTotemHearts 4: the threshold is 8, so the shield is dropped at 8
            // HP or less and taken back only at 12 HP or more.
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
        // With no shield wanted, the totem manager runs every tick to keep the offhand filled.
        if (!offhandWantShield) offhandManager.tickTotem();

        // Runs with the previous tick's target, before findTarget replaces it.
        enderPearlController.tickPearlState(target);

        // On skipped sleep ticks the target stays as it was (null, by the skip condition) and the
        // tier is not re-resolved.
        if (!sleepSkip) target = findTarget();
        // dist is MAX_VALUE without a target, so every "dist < x" test below fails without a
        // separate null check.
        dist = (target != null) ? bot.method_5739(target) : Double.MAX_VALUE;
        fightState.tick(bot, target);
        // Once the incoming chain ends, the next chain gets a fresh uppercut roll.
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
        // Broader than macePvpActive: any running special, including cart, crystal and anchor,
        // blocks hit reactions, crouch dodges and mend disengages this tick.
        specialExecuting = macePvpActive
                || cartController.isExecuting() || crystalPvpController.isExecuting() || anchorPvpController.isExecuting()
                || spearMaceController.isExecuting() || elytraMaceController.isExecuting()
                || windBurstElytraController.isExecuting()
                || tridentMaceController.isExecuting()
                || pearlCatchController.isExecuting();
        if (!sleepSkip) aiTier = BotAiTierResolver.resolve(bot, target, dist,
                macePvpActive, specialExecuting);
        // Crystal PvP only runs at the FULL tier.
        cpvpMode = aiTier == BotAiTier.FULL && inCrystalPvpMode(target);

        // A fresh hit is a rise in the bot's hurtTime.
        final boolean freshHit = bot.field_6235 > prevHurtTime;
        // Stored every tick, so a hit is counted only on the tick hurtTime rises.
        prevHurtTime = bot.field_6235;
        // A fresh hit records what blasted the bot, opens the one-tick knockback yield, extends
        // the combo-lock count and picks a hit reaction.
        if (freshHit) {
            noteBlastFrom(target);
            kbYieldWindow = GROUND_KB_YIELD_TICKS;
            comboLockHits++;
            comboLockDecay = COMBO_LOCK_WINDOW;
            chooseHitReaction(cpvpMode, specialExecuting);
            // On a hard hit with no reaction or stun running, maybe roll a counter-stun:
            // drop sprint for a crit and jump if on the ground.
            if (hitReact == 0 && counterStunWindow == 0 && isHardIncomingHit()
                    && EffectiveSettings.of(botName).rollCounterStun()) {
                counterStunWindow = COUNTER_STUN_TICKS;
                sprintHitHold = 0; releaseAfterHit = 0;
                sprintOffForCrit();
                if (bot.method_24828()) BotCommands.jumpOnce(server, botName);
            }
        } else if (kbYieldWindow > 0) { kbYieldWindow--; }
        if (counterStunWindow > 0) { counterStunWindow--; }
        // When the reaction timer runs out, the pending reaction is dropped.
        if (hitReactTicks > 0 && --hitReactTicks == 0) { hitReact = 0; }
        // The parry hold only drains after the yield window has closed.
        if (noKbHoldW > 0 && kbYieldWindow == 0) noKbHoldW--;
        // Let the hit streak decay before resetting it.
        if (comboLockDecay > 0) { comboLockDecay--; } else { comboLockHits = 0; }
        jumpResetPending = false;

        // Random-crouch dodge: hold sneak while the timer runs; never in crystal PvP or a special move.
        if (cpvpMode || specialExecuting) crouchDodgeTicks = 0;
        // Sneak is written every tick, so it is released on the tick the dodge timer reaches 0.
        bot.method_5660(crouchDodgeTicks > 0);
        if (crouchDodgeTicks > 0) crouchDodgeTicks--;


        // A detailed status line every 100 ticks for bots that are not asleep.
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
        prevMacePvpActive = macePvpActive;
        // The water-bucket clutch never runs while a mace move or crystal PvP is active.
        if (!macePvpActive && !cpvpMode && waterBucketClutchController.tick()) return true;
        // An active fire escape, ticked at the top of tick(), owns the rest of this tick.
        if (fireEscapeBusy) return true;
        if (effectiveSettings.fireEscape() && fireEscapeController.tick()) return true;
        // Chorus and cobweb escapes are suppressed while the bubble web is active.
        if (!bubbleWebController.isActive() && chorusEscapeController.tick()) return true;
        if (!bubbleWebController.isActive() && cobwebEscapeController.tick()) return true;
        return false;
    }

    /** Upkeep: web drain, detap, mending and its disengage, gear and offhand upkeep,
     *  potions, the fall-attack shield and the mace dodge.
     *  Returns true if one of them consumed the tick. */
    private boolean tickUpkeep() {
        // Web drain runs first and can take the tick before anything else in upkeep.
        if (webDrainController.tick(target)) return true;
        if (aiTier != BotAiTier.SLEEP) crystalPvpController.tickDetap(target);

        // Critical pieces loosen the mend and abort thresholds below.
        final boolean criticalArmour = mendingController.hasCriticalPiece();
        // Mending is only wanted at 12 HP or more and never during crystal PvP.
        mendIntent = mendingController.wantsToMend()
                && bot.method_6032() >= MEND_INTENT_MIN_HP && !cpvpMode && !crystalPvpController.isExecuting();
        if (mendDisengageTicks > 0) mendDisengageTicks--;
        if (mendDisengageCooldown > 0) mendDisengageCooldown--;
        // Open a disengage when the bot wants to mend, the target is close, HP allows it,
        // nothing else owns movement and the bot isn't already mending.
        if (mendIntent && target != null && target.method_5805() && dist < 5.0
                && bot.method_6032() >= 12.0f
                && !specialExecuting && !mendingController.isMending()
                && mendDisengageTicks == 0 && mendDisengageCooldown == 0) {
            mendDisengageTicks = MEND_DISENGAGE_TICKS;  // ~1.5s of backstep
            mendDisengageCooldown = MEND_DISENGAGE_COOLDOWN;  // ~10s min before next disengage
        }
        // Execute the disengage: sprint directly away from the target unless that would
        // walk off a dangerous ledge.
        if (mendDisengageTicks > 0
                && target != null && target.method_5805()
                && dist < 5.0
                && bot.method_6032() >= 10.0f
                && !cpvpMode && !crystalPvpController.isExecuting()
                && !specialExecuting) {
            // Vector from the target to the bot; its direction is the backstep heading.
            double dx = bot.method_23317() - target.method_23317();
            double dz = bot.method_23321() - target.method_23321();
            double horiz = dx * dx + dz * dz;
            // Skips the near-zero case where the bot stands on the target and there is no
            // direction.
            if (horiz > 1.0E-4) {
                // Yaw convention: forward is (-sin yaw, cos yaw). Example: the bot 1 block east of
                // the target (dx 1, dz 0) gives atan2(-1, 0) = -90 degrees, whose forward vector
                // (1, 0) points away from the target.
                float yawAway = (float)Math.toDegrees(Math.atan2(-dx, dz));
                double fxd = -Math.sin(Math.toRadians(yawAway));
                double fzd = Math.cos(Math.toRadians(yawAway));
                // Checks 3 blocks along the away direction before committing to it.
                if (!LedgeGuard.wouldFallDangerously(bot, fxd, fzd, 3)) {
                    bot.method_36456(yawAway);
                    // field_6241 is given the same yaw as the rotation set above.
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
        // Example: with a critical piece the bot mends from 4 blocks at 10 HP and aborts under 3
        // blocks or 6 HP; otherwise it needs 5 blocks and 12 HP and aborts under 3.5 blocks or 8
        // HP.
        float mendHp = criticalArmour ? 10.0f : 12.0f;
        double abortGap = criticalArmour ? 3.0 : 3.5;
        float abortHp = criticalArmour ? 6.0f : 8.0f;
        final boolean combatMendLull = target != null && target.method_5805()
                && dist >= mendGap
                && bot.method_6032() >= mendHp
                && !specialExecuting;
        // With no live target the mending controller may run freely; with one it runs only during
        // a lull.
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
            // Armor and wind charges run on ticks divisible by 20 and planks 10 ticks later, so
            // the crafts never share a tick.
            if (tickCount % 20 == 0) armorManager.equipFromInventory();
            if (tickCount % 20 == 0) craftWindChargesFromBreezeRods();
            if (tickCount % 20 == 10) craftPlanksFromLogs();
            offhandManager.tick(offhandWantShield);
            loadoutManager.tick();
        }

        final boolean isHealingNow = healingController.isHealing();
        final double potDist = target != null ? bot.method_5739(target) : Double.MAX_VALUE;
        // The potion controller runs even while healing, but it only interrupts combat when the
        // bot is not healing.
        final boolean potDrinking = potionController.tick(target, potDist, !isHealingNow);
        if (potDrinking && !isHealingNow) {
            rangedController.reset();
            shieldController.reset();
            return true;   // suppress combat while using a potion
        }

        // A forecast dive within 10 ticks, or a fall attack by the target, starts the
        // fall-shield stance and (unless frozen) a mace dodge.
        final boolean shieldDiveEnabled = effectiveSettings.shieldOnMaceDive();
        final boolean movementFrozen = BotSettings.movementFrozen;
        // A dive counts as soon when dive.ticks() is 10 or less; one 12 ticks away does not start
        // the shield yet.
        final MaceDiveForecast.Dive dive = diveForecast.soonest();
        final boolean diveSoon = dive != null && dive.ticks() <= FALL_SHIELD_LEAD_TICKS;
        if (diveSoon || (target != null && isIncomingFallAttack(target))) {
            fallDiver = diveSoon ? dive.diver() : target;
            fallDiveActive = true;       // pin the fall-shield stance until the threat resolves
            fallShieldHoldTicks = 0;     // a fresh dive starts a new hold window
            // A new dodge only starts when the current one has 5 or fewer ticks left, so repeated
            // detections do not keep resetting it.
            if (!movementFrozen && dodgeTicksLeft <= MACE_DODGE_REFRESH) startMaceDodge(fallDiver);
        }
        // Hold the shield across the whole fall, re-seeding the timer each tick, until the
        // diver no longer warrants it or the 80-tick hold runs out.
        if (fallDiveActive) {
            if (fallDiver == null || !fallDiver.method_5805()) fallDiver = target;   // re-anchor to the target
            // The counter only advances while the hold is still justified, so the 81st qualifying
            // tick ends the hold.
            if (shieldDiveEnabled && shouldHoldFallShield(fallDiver) && ++fallShieldHoldTicks <= FALL_SHIELD_MAX_HOLD) {
                fallShieldTicksLeft = FALL_SHIELD_TICKS;
            } else {
                fallDiveActive = false;
                fallShieldHoldTicks = 0;
            }
        }
        // With the setting off, any fall shield is lowered every tick.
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
        // activeCombat only tells the healing controller whether a fight is on.
        boolean activeCombat = target != null;

        // The bubble web runs while active, or when a safe-style bot in a bad spot can start one
        // outside crystal PvP.
        final boolean crystalling = crystalPvpController.isExecuting() || cpvpMode;
        final boolean safeStyle = effectiveSettings.playStyle() == BotSettings.PlayStyle.SAFE;
        final boolean bubbleBadSpot = comboLockHits >= COMBO_LOCK_HITS
                || bot.method_6032() <= (float) (effectiveSettings.retreatHealthHearts() * 2.0);
        // Runs when the bubble web is already active, or when there is a target, no crystal PvP,
        // SAFE play style, a bad spot (3 or more hits in the combo window, or HP at the retreat
        // line) and the controller can start.
        if (bubbleWebController.isActive() || !(target == null || cpvpMode || crystalling || !safeStyle
                || !bubbleBadSpot
                || !bubbleWebController.canStart())) {
            if (bubbleWebController.tick(target, healingController, enderPearlController)) return true;
        }

        int comboCount = comboLockHits;
        // Any running elytra move counts here, including the spear variant.
        boolean elytraExecuting = elytraMaceController.isExecuting()
                || windBurstElytraController.isExecuting()
                || rocketlessElytraController.isExecuting()
                || elytraSpearController.isExecuting();
        // Elytra offense: at FULL tier outside crystal PvP, keep an elytra move going, or start
        // one when comboed with the gear for it.
        elytraOffense = target != null && aiTier == BotAiTier.FULL && !cpvpMode && effectiveSettings.useElytraMace()
                && (elytraExecuting || (comboCount >= COMBO_LOCK_HITS && elytraMaceController.hasGearForCombo()));
        // With a totem in the offhand, fight on instead of healing while on the elytra offense.
        boolean holdHealForOffense = elytraOffense && offhandManager.hasTotemInOffhand() && (elytraExecuting || !targetIsEating()) && !healingController.starving();

        // Example: retreatHealthHearts 5 gives a retreat line of 10 HP.
        final float retreatHp = (float) (effectiveSettings.retreatHealthHearts() * 2.0);

        // If comboBreakController claims this tick, skip the heal/retreat logic entirely.
        if (target != null && !crystalling &&
                comboBreakController.tick(target, fightState, effectiveSettings, enderPearlController)) return true;

        // Ender pearl retreat at retreat HP; at 6 HP or below it wins over holdHealForOffense.
        final boolean criticalHp = bot.method_6032() <= 6.0f;
        // Needs a target, no crystal PvP, HP at the retreat line, a target that is not eating, no
        // totem sacrifice, pearls enabled and a successful throw.
        if (target != null && !crystalling
                && (!holdHealForOffense || criticalHp)
                && bot.method_6032() <= retreatHp
                && !targetIsEating()
                && !totemSacrificeActive(target)
                && effectiveSettings.useEnderPearl()
                && enderPearlController.tryThrow(target)) {
            shieldController.reset();
            // After the throw a heal is requested, so the bot eats while it is out of reach.
            healingController.requestSyncHeal();
            return true;
        }

        // While the target eats: punish it when above 18 HP, otherwise heal in sync.
        final boolean targetHealingNow = target != null && targetIsEating();
        // Reset every tick, so the 6-tick punish window only exists while the target is still
        // eating.
        healPunishWindow = 0;
        if (targetHealingNow && !crystalling && !holdHealForOffense) {
            if (bot.method_6032() > 18.0f) {
                healPunishWindow = 6;
            } else {
                healingController.requestSyncHeal();
            }
        }

        // Emergency web at retreat HP against a target with plenty of HP that isn't eating.
        if (target != null && !crystalling && !holdHealForOffense && bot.method_6032() <= retreatHp
                && !targetHealingNow && target.method_6032() >= 16.0F && !healingController.isHealing()) {
            // Only a target with 16 HP or more is webbed here.
            cobwebTrapController.tryEmergencyWeb(target);
        }

        // Starving with food at hand: drop every special move so the bot can eat.
        if (healingController.starving() && !healingController.isHealing() && hasFoodInInventory()) {
            // Resets the special controllers without returning, so healing below can start this
            // same tick.
            spearMaceController.reset();
            elytraMaceController.reset();
            windBurstElytraController.reset();
            rocketlessElytraController.reset();
            elytraSpearController.reset();

            pearlCatchController.reset();
            maceController.reset();

        }
        if (holdHealForOffense) { healingController.abortHealing(); healing = false; }
        else if (totemSacrificeActive(target) && !healingController.starving()) {
            // Totem sacrifice: trade HP for damage instead of breaking off to heal.
            healingController.abortHealing(); healing = false;
        }
        else healing = healingController.tick(activeCombat && !crystalling, target, crystalling);
        // Healing lowers the shield on every tick it runs.
        if (healing) shieldController.reset();

        // While retreating to heal, only the bunny hop runs and the tick ends.
        if (healing && healingController.isRetreating() && !crystalling) {
            bunnyHopController.tick(true);
            rangedController.reset();  // drop a drawn bow mid-retreat
            shieldController.reset();  // same for a raised shield
            return true;
        }

        // Team march order, then team surround.
        if (TeamMarch.hasOrder(botName)
                && TeamMarch.tick(bot, server, pathFollower::chase)) return true;

        // Surround, like the march order above, ends the tick when it moved the bot, before
        // restock and raids are considered.
        if (TeamSurround.tick(bot, server, pathFollower::chase))
            return true;

        // Restock keeps running once started; otherwise restock or shulker raid only when not
        // healing or crystalling.
        if (target != null && restockController.isExecuting()) {
            if (restockController.tick(target)) { return true; }
        } else if (target != null && !healing && !crystalling) {
            if (restockController.tick(target))
                return true;
            // A shulker raid is only tried when restock is still not running after its own tick.
            if (!restockController.isExecuting() && shulkerRaidController.tick(target))
                return true;
        }
        // Cancel a shulker raid while healing, crystalling or restocking.
        if (shulkerRaidController.isExecuting() && (healing || crystalling || restockController.isExecuting()))
            shulkerRaidController.reset();

        return false;
    }

    /**
     * Hysteresis for the SpreadOut standoff: the bot counts as holding it within 0.8 blocks and
     * leaves only past 1.4.
     */
    private boolean atStandoff = false;

    /**
     * Handles the no-target case in two forms. A sleeping bot with no target skips three of every
     * four still ticks; otherwise both branches clear all combat state and try idle jobs in order,
     * the first that acts ending the tick. Returns true whenever there is no target, so later
     * stages can rely on one.
     */
    private boolean tickNoTarget() {
        if (aiTier == BotAiTier.SLEEP && target == null) {
            // Cheap skip: on three of every four ticks, with no fresh damage, no idle navigation
            // on the previous tick, the bot on ground and nearly still (squared speed under 1e-4),
            // nothing runs at all.
            if ((tickCount & 3) != 0
                    && bot.field_6235 == 0
                    && idleNavTick != tickCount - 1
                    && bot.method_24828()
                    && bot.method_18798().method_37268() < 1.0e-4) {
                return true;
            }
            // Every combo, crit and special state is cleared so nothing carries over to the next
            // target.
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
            // When idle navigation acted on the previous tick the path is kept, so the walk
            // continues.
            if (idleNavTick != tickCount - 1) {
                pathFollower.reset();
            }
            // Restock runs with a null target to finish or pack loot while idle.
            if (restockController.tick(null)) {
                return true;
            }
            // Each idle job goes through idleNav, which stamps the tick when the job acted.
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
            // Armor fetching takes priority over idling.
            boolean fetchingArmor = armorManager.tickNavigation();
            if (!fetchingArmor) {
                idle();
            }
            // The sleeping branch always consumes the tick.
            return true;
        }
        // Awake bot without a target: the same reset as the sleeping branch, then idle jobs
        // including the kill-loot sweep and crossbow charging.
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

            if (BotManager.isInFfaLootMode(botName)) {
                if (lastCombatTarget != null) {
                    // A dead last target starts a 200-tick sweep around where it died; a living
                    // one is simply forgotten.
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
                // Outside loot mode any pending kill sweep is discarded.
                lastCombatTarget = null;
                killLootTicks = 0;
                killLootPos = null;
            }

            // Crossbows are charged while idle only when carting is enabled.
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
            // Always true here, so tickSpecials and later stages run only with a non-null target.
            return true;
        }
        return false;
    }

    private boolean tickSpecials() {

        // Reaching here means a target exists, so any idle armor navigation is cancelled.
        armorManager.resetNavigation();
        // Remembered for the kill-loot check once this target is lost.
        lastCombatTarget = target;

        // Has an effect only in ADAPTIVE play style.
        updateAdaptiveStyle(target);

        // A non-null standoff point means the bot holds a spread position instead of engaging.
        net.minecraft.class_243 standoff = SpreadOut.standoffFor(bot, botName, target);
        if (standoff != null) {
            aimAtTarget();
            double sdx = standoff.field_1352 - bot.method_23317();
            double sdz = standoff.field_1350 - bot.method_23321();
            double sd = Math.sqrt(sdx * sdx + sdz * sdz);
            // Example: while approaching, 1.0 from the point keeps chasing (under 0.8 is needed);
            // once holding, the bot stays until it is farther than 1.4.
            if (sd < (atStandoff ? STANDOFF_LEAVE_DIST : STANDOFF_ENTER_DIST)) {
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

        // Scaffolding is skipped while a mace dive is forecast or detected.
        boolean diveIncoming = maceDiveIncoming(target);

        if (!healing && !diveIncoming && effectiveSettings.useScaffolding()
                && scaffoldController.tick(target)) {
            return true;
        }

        if (!healing && boatTravelController.tick(target, dist)) {
            return true;
        }

        // When tunnelling is stuck, a pearl thrown or dropped toward the target can take the tick.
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

        // Swap techniques run only at FULL tier outside specials and crystal PvP; a launch flag
        // arms the wind-burst follow-up.
        if (aiTier == BotAiTier.FULL && !healing && !specialExecuting
                && !cpvpMode
                && target != null
                && swapTechniques.maybeSwapAttack(target, dist, effectiveSettings)) {
            if (swapTechniques.consumeLaunchFlag()) {
                windBurstElytraController.armAfterSmash();
            }
            return true;
        }

        // Guide doctrine: health plus absorption must reach 12 (AGGRESSIVE) or 14, unless the
        // doctrine sees a finish window. Example: 10 HP plus 4 absorption passes either floor.
        if (CartDoctrine.isGuideDoctrine(botName)) {
            float floor = effectiveSettings.playStyle() == BotSettings.PlayStyle.AGGRESSIVE ? 12.0F : 14.0F;
            cartHealthOk = bot.method_6032() + bot.method_6067() >= floor
                    || CartDoctrine.isFinishWindow(bot, target);
        } else {
            // Other doctrines: only SAFE style requires 14 HP.
            cartHealthOk = effectiveSettings.playStyle() != BotSettings.PlayStyle.SAFE
                    || bot.method_6032() >= 14.0F;
        }

        // Cart, crystal and anchor play all require a player target.
        boolean playerTarget = target instanceof class_1657;

        if (aiTier == BotAiTier.FULL && !healing && cartHealthOk && playerTarget
                && maySpecial(cartController.isExecuting())) {
            if (cartController.tick(target, dist)) return true;
        }

        // When an anchor chain ends, crystals are picked for the next 60 ticks.
        if (anchorPvpController.takeChainEnded()) {
            crystalAfterChainUntil = tickCount + CRYSTAL_AFTER_CHAIN_TICKS;
        }

        // Crystal and anchor PvP only at FULL tier against players and only while not healing.
        if (aiTier == BotAiTier.FULL && !healing && playerTarget) {
            watchOpponentTool(target);
            if (crystalPvpController.isExecuting()) {
                boolean busy = crystalPvpController.tick(target, dist);
                // A crystal sequence that just ended makes the next pick anchor or chain.
                if (!crystalPvpController.isExecuting()) anchorAfterCrystal = true;
                if (busy) {
                    if (crystalPvpController.isExecuting()
                            && !crystalPvpController.isRepositioning()) {
                        // Footwork is applied only while the crystal controller runs but is not
                        // repositioning itself.
                        cpvpFootwork(target, dist);
                    }
                    return true;
                }

            } else if (anchorPvpController.isExecuting()) {
                // Stamped while an anchor sequence runs, for the gap check in
                // preferAnchorOverCrystal.
                lastAnchorActiveTick = tickCount;
                if (anchorPvpController.tick(target, dist, false)) return true;

            } else {
                // No sequence running: choose which to try first; each branch falls back to the
                // other.
                CpvpPick pick = pickCpvp(target);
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
                    // The crystal fallback waits while the anchor controller reports a cooldown.
                    if (!anchorPvpController.isCoolingDown()
                            && crystalPvpController.tick(target, dist)) {
                        return true;
                    }
                }
            }
        }

        // Crystal-PvP mode against a target that is not blocking takes the whole tick from here
        // on; a blocking target falls through to the melee stages.
        if (cpvpMode && !target.method_6039()) {
            // Lower standing ground is only searched for when the target stands more than half a
            // block above the bot.
            net.minecraft.class_243 lowGround = target.method_23318() > bot.method_23318() + 0.5
                    ? findLowGroundNearTarget(target) : null;
            // Walks to the low spot until within 1.5 blocks of it.
            if (lowGround != null && bot.method_73189().method_1022(lowGround) > 1.5) {
                pathFollower.chase(lowGround, target.method_73189());
                lookAtTarget();
                bot.method_5728(true);
            } else if (lowGround == null && dist > attackRange) {

                // Same pearl band as the melee chase, allowed only when spear-mace cannot close
                // the gap and no web was placed recently.
                if (effectiveSettings.techniques().pearlGrapple
                        && effectiveSettings.pearlChasing()
                        && !spearMaceController.canCloseGap(dist)
                        && dist > FAR_PEARL_RANGE && dist < FAR_PEARL_MAX
                        && bot.method_6057(target)
                        && !cobwebTrapController.placedWebRecently()
                        && enderPearlController.tryThrowToward(target)) {
                    lookAtTarget();
                    return true;
                }
                // A target in a hole below the bot, under 36 blocks away and in line of sight, may
                // be pearled onto.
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
                // In range, or the low spot reached: stand still, aim, and swing only at 0.9
                // charge or more.
                pathFollower.reset();
                aimAtTarget();
                if (!healing && dist <= attackRange && bot.method_6057(target)
                        && bot.method_7261(0.0f) >= 0.9f) {
                    // The distance passed to the selector is capped at 7 blocks.
                    weaponSelector.selectWeapon(target, Math.min(dist, 7.0), target.method_6039());
                    EquipmentSync.syncNow(bot);
                    bot.method_5728(true);
                    bot.method_7324(target);
                    McCompat.swing(bot, net.minecraft.class_1268.field_5808);
                }

                BotCommands.stopMoving(server, botName);
                bot.method_5728(false);
            }
            return true;
        }

        return false;
    }

    private boolean tickWeaponChoice() {

        // Crossbow charging for carting can take the tick before weapon choice.
        if (aiTier == BotAiTier.FULL && !healing && effectiveSettings.useCarting()
                && crossbowChargeController.tick()) {
            return true;
        }

        // Updates the axe controller's shield read for this tick and keeps the result for
        // selection.
        boolean seesShield = axeController.tickSeesShield(target);

        if (effectiveSettings.techniques().hotbarShieldTracking && !healing && target != null) {
            // The re-raise cooldown only counts down while hotbar shield tracking applies.
            if (shieldReraiseCd > 0) shieldReraiseCd--;

            // Every 20 ticks, when the hotbar holds an item with tag field_42611, a shield kept
            // only in slots 9 to 35 is moved into the hotbar.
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
            // The first hotbar shield is looked up every tick; the raise below needs one.
            int shieldSlot = -1;
            class_1661 inv = bot.method_31548();
            for (int i = 0; i < 9; i++) {
                if (inv.method_5438(i).method_31574(net.minecraft.class_1802.field_8255)) {
                    shieldSlot = i;
                    break;
                }
            }
            // charging here means within 4 blocks with target.method_5624() true.
            boolean charging = dist <= 4.0 && target.method_5624();
            // Raises the main-hand shield for 10 ticks only when no item is in use, no hold is
            // running and the re-raise cooldown has passed.
            if (shieldSlot >= 0 && charging && !bot.method_6115()
                    && shieldHoldTicks <= 0 && shieldReraiseCd <= 0) {
                tellarix.util.InventoryUtils.select(inv, shieldSlot);
                bot.method_6019(net.minecraft.class_1268.field_5808);
                shieldHoldTicks = 10;
                lookAtTarget();
                return true;
            }
            // When the hold reaches 0 the shield is lowered and the 30-tick cooldown starts; while
            // the target still charges, the hold keeps the tick.
            if (shieldHoldTicks > 0) {
                shieldHoldTicks--;
                if (shieldHoldTicks == 0) shieldReraiseCd = SHIELD_RERAISE_COOLDOWN;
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
            // Counts consecutive blocking ticks for the backstab and shield-drain thresholds.
            blockingTicks++;
            TechniqueConfig asCfg = effectiveSettings.techniques();

            // Ground backstab needs the technique on, stun-slam off, the bot grounded, within 4.5
            // blocks, after 8 blocking ticks and while fewer than 40 attempt ticks have passed.
            if (asCfg.groundBackstab && !asCfg.stunSlamEnabled()
                    && bot.method_24828() && dist <= 4.5 && blockingTicks >= 8 && backstabTicks < 40) {
                backstabTicks++;
                net.minecraft.class_243 look = target.method_5720().method_1029();
                net.minecraft.class_243 toBot = bot.method_73189().method_1020(target.method_73189()).method_1029();
                // Negative dot: the bot is behind the blocking target, so strike; otherwise strafe around it.
                double dot = look.field_1352 * toBot.field_1352 + look.field_1350 * toBot.field_1350;
                // Horizontal dot below -0.17 counts as behind; the bot straight behind on flat
                // ground gives about -1.
                if (dot < -0.17) {
                    int sw = findHotbarTag(net.minecraft.class_3489.field_42611);
                    if (sw >= 0 && bot.method_7261(0.0f) > 0.9f) {
                        tellarix.util.SwapEngine.syncedAttack(bot, sw, target);
                        backstabTicks = 0;
                        return true;
                    }
                } else {
                    // Crossing the look vector with up gives a side vector; its sign against the
                    // bot's offset picks the strafe side, at 0.6 forward.
                    net.minecraft.class_243 cross = look.method_1036(new net.minecraft.class_243(0, 1, 0));
                    boolean left = cross.field_1352 * toBot.field_1352 + cross.field_1350 * toBot.field_1350 > 0;
                    BotCommands.setMovement(server, botName, 0.6f, left ? 1.0f : -1.0f);
                    lookAtTarget();
                    return true;
                }
            }

            // Shield drain swings a hotbar axe at a target blocking for 15 or more ticks within 3
            // blocks once its invulnerable time is 10 or less.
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

        // During healing, specials, web placing or a pending crit jump the weapon is forced to
        // SWORD instead of being chosen.
        weapon = (healing || cartController.isExecuting() || crystalPvpController.isExecuting()
                || anchorPvpController.isExecuting()
                || spearMaceController.isExecuting() || tridentMaceController.isExecuting()
                || cobwebTrapController.isPlacing()
                || jumpedForCrit)
                ? WeaponSelector.WeaponType.SWORD
                : weaponSelector.selectWeapon(target, dist, seesShield);

        // In free-for-all loot mode a ranged pick is replaced by a selection at a distance capped
        // to 7.
        if ((weapon == WeaponSelector.WeaponType.BOW || weapon == WeaponSelector.WeaponType.CROSSBOW)
                && BotManager.isInFfaLootMode(botName)) {
            weapon = weaponSelector.selectWeapon(target, Math.min(dist, 7.0), seesShield);
        }
        // Cleared each tick, so only this first offer decides whether tickMeleeOpeners offers it
        // again.
        spearMaceOffered = false;
        if (aiTier == BotAiTier.FULL && !healing && !cpvpMode
                && dist > SPEARMACE_OPENER_MIN && dist <= SPEARMACE_OPENER_MAX
                && maySpecial(spearMaceController.isExecuting())) {
            spearMaceOffered = true;
            if (spearMaceController.tick(target, dist)) {
                lastMaceComboWasSpear = true;
                return true;
            }
        }

        // Chasing for a cart attack takes precedence over ranged fighting.
        if (aiTier == BotAiTier.FULL && cartHealthOk && !healing && cartController.wantsToChaseForCart(target, dist)) {
            rangedController.reset();
            pathFollower.chase(target, target.method_73189());
            lookAtTarget();
            bot.method_5728(true);
            bunnyHopController.tick(true);
            return true;
        }

        // A ranged weapon hands the tick to the ranged controller and keeps the 7 to 20 block
        // band.
        if (!healing && !cpvpMode && (weapon == WeaponSelector.WeaponType.BOW || weapon == WeaponSelector.WeaponType.CROSSBOW)) {
            shieldController.reset();
            rangedController.tick(target, weapon);
            manageRangedPosition(dist);
            return true;
        }

        return false;
    }

    /**
     * Rolled per cycle in tickMeleeExchange; allows a crit jump at 0.55 charge when very close.
     */
    private boolean earlyCritThisCycle = false;  // early crit attempt this cycle

    private void enforceConsumingMovementLimits() {
        // Only acts while an item is in use.
        if (!bot.method_6115()) return;
        if (bot.method_6047().method_57826(class_9334.field_63632)) return; // items with this component keep sprint
        // Never sprint while using an item.
        bot.method_5728(false);
        BotCommands.setSprinting(server, botName, false);
    }

    // ===== Target read state =====
    private static final int LAND_PUNISH_TICKS = 3; // follow-up punish window right after landing

    /**
     * Runs webs, hit reactions, knockback handling and the special melee openers in fixed
     * priority, and returns true when one acts. The opener order is the priority: spear-mace,
     * elytra mace, wind burst, rocketless elytra, elytra spear, trident mace, a second spear-mace
     * chance, pearl catch and plain mace.
     */
    private boolean tickMeleeOpeners() {
        // Reaching this stage means no ranged weapon was chosen, so a drawn bow is dropped.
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
        // A pending reaction may return false while it waits for its delay or charge, letting
        // knockback handling below run.
        if (kbParry && runHitReaction()) {
            return true;
        }

        // Knockback handling: either parry by walking in, or yield and stand still.
        boolean gotHitNow = knockbackTicks < KNOCKBACK_MAX_TICKS && (kbYieldWindow > 0 || isKnockedBack())
                && !tridentMaceController.isExecuting() && !elytraOffense;
        // Knockback handling runs for at most 10 consecutive ticks, triggered by the yield window
        // or by velocity pointing away from the target.
        if (gotHitNow) {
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
                // Backing off with sprint off while the counter window runs sets up the crit.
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

        // A jump reset is tried each tick outside crystal PvP; it has its own cooldown.
        if (!cpvpMode) tryJumpReset();

        // Crouch dodge against an incoming crit dive while our swing is not charged.
        if (weapon == WeaponSelector.WeaponType.SWORD && !inCombo && bot.method_24828()
                && crouchDodgeTicks == 0 && bot.method_7261(0.0f) < 0.95f
                && dist <= attackRange + 0.5 && incomingCritDive()) {
            // Crouches for 3 ticks when a charged opponent dives in while our charge is under
            // 0.95.
            crouchDodgeTicks = CROUCH_DODGE_TICKS;
        }

        // Captured once so the openers below share the same decision.
        boolean fireworksForElytraMace = elytraMaceController.hasFireworksForCombo();

        // Opener #1: SpearMace, offered once.
        if (aiTier == BotAiTier.FULL && !healing && !cpvpMode && !spearMaceOffered
                && !lastMaceComboWasSpear
                && maySpecial(spearMaceController.isExecuting())) {
            // Offered only when tickWeaponChoice did not already offer it this tick and the last
            // combo was not spear-mace.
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

        // Trident mace runs when it is already executing or when the bot can attempt one.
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

        // Pearl catch, like the rocketless elytra, runs only without fireworks for the elytra
        // mace.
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

    private boolean tickMeleeReads() {
        // Reset each tick and set only from the shield controller below.
        blocking = false;

        // Shield handling covers sword and axe; any other weapon lowers the shield.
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
            boolean stickAxeSacrifice = (playStyle == BotSettings.PlayStyle.SAFE
                    || playStyle == BotSettings.PlayStyle.DEFENSIVE)
                    && canUseShield && dist <= 4.5
                    && !cpvpMode
                    && WeaponSelector.getType(target.method_6047()) == WeaponSelector.WeaponType.AXE;
            shieldController.setSacrifice(stickAxeSacrifice);
            // If enemy has attack charge, occasionally bait with a shield hold-release
            if (shieldBaitCooldown > 0) shieldBaitCooldown--;
            else if (canUseShield && dist <= 3.5 && !cpvpMode) {
                // Example: our charge 0.45 and the target's 0.8 qualify, and a passing roll
                // requests a bait of 4 to 7 ticks. Non-player targets count as fully charged.
                float myCharge = bot.method_7261(0.0f);
                float targetCharge = target instanceof class_1657 tp ? tp.method_7261(0.0f) : 1f;
                if (myCharge >= 0.3f && myCharge <= 0.6f && targetCharge >= 0.6f && effectiveSettings.roll()) {
                    shieldController.requestBait(4 + RNG.nextInt(4));
                    shieldBaitCooldown = 60; // 3s between baits
                }
            }
            // Ticked even when sacrificing, so the controller decides holding and block-hits
            // itself.
            shieldController.tick(target, canUseShield);
            blocking = shieldController.isBlocking();
            }
        } else {
            shieldController.reset();
        }

        // Cached for tickMeleeExchange, which skips the cycle rolls while the target eats.
        targetEating = targetIsEating();

        // ===== Target read (re-init if new target, watch hurt-time + ground for opener windows) =====
        if (target != null) {
            // A new target resets the jump-reset, cadence and hit-observe reads and seeds the
            // previous-state fields from it, so its first tick shows no false transitions.
            if (target != readTarget) {
                readTarget = target;
                oppJumpResets = 0;
                comboCadenceBoost = 0f;
                jrJitter = 0;
                targetHitObserve = 0;
                prevTargetOnGround = target.method_24828();
                prevTargetBlocking = target.method_6039();
                prevTargetHurtTime = target.field_6235;
                prevTargCharge = target instanceof class_1657 tp ? tp.method_7261(0.0f) : 0.0f;
            }
            // Target just landed: open a short punish window.
            boolean justLanded = !prevTargetOnGround && target.method_24828();
            prevTargetOnGround = target.method_24828();
            if (justLanded) targetLandWindow = LAND_PUNISH_TICKS;
            else if (targetLandWindow > 0) targetLandWindow--;
            // Crit windows and the axe controller's windows decay once per tick while a target
            // exists.
            if (critFollowUpWindow > 0) critFollowUpWindow--;
            if (critChainWindow > 0) critChainWindow--;
            axeController.tickWindows();

            // Mirror-block punish: the target just lowered their shield within reach.
            boolean nowBlocking = target.method_6039();
            if (prevTargetBlocking && !nowBlocking && bot.method_5739(target) <= attackRange + 0.5
                    && EffectiveSettings.of(botName).roll()) {
                mirrorPunishWindow = MIRROR_PUNISH_TICKS;
            }
            prevTargetBlocking = nowBlocking;
            if (mirrorPunishWindow > 0) mirrorPunishWindow--;

            // Our offhand shield just went on cooldown (disabled) near the target:
            // open a free-crit window and stop sprinting while it is disabled.
            class_1799 offhand = bot.method_6079();
            boolean shieldDisabledNow = offhand.method_31574(
                    class_1802.field_8255)
                    && bot.method_7357().method_7904(offhand);
            if (shieldDisabledNow && !prevShieldDisabled && bot.method_5739(target) <= attackRange + 1.0
                    && EffectiveSettings.of(botName).roll()) {
                autoCritWindow = AUTO_CRIT_TICKS;
            }
            prevShieldDisabled = shieldDisabledNow;
            // Published for isShieldBroken and for the forward slowdown in meleeMove.
            shieldBrokenNow = shieldDisabledNow;
            if (shieldDisabledNow) bot.method_5728(false);
            // Tell HealingController whether the shield is disabled.
            healingController.setShieldBroken(shieldDisabledNow);
            if (autoCritWindow > 0) autoCritWindow--;
            // Within 36 blocks, two or more empty armor slots keep the armor punish window at 20.
            if (targetArmorMissing(target) && bot.method_5739(target) <= 36.0) {
                armorPunishWindow = 20;
            } else if (armorPunishWindow > 0) {
                armorPunishWindow--;
            }
            // Ping adaptation: flag high-ping targets.
            targetPingMs = target instanceof class_3222 sp ? sp.field_13987.method_52405() : 0;
            // Over 100 ms counts as high ping; non-players report 0.
            targetHighPing = targetPingMs > 100;

            // Answer-swing read: target's charge dropped sharply at close range, so they just swung.
            if (target instanceof class_1657 tp) {
                float targCharge = tp.method_7261(0.0f);
                // Example: charge 0.9 last tick and 0.2 now is a drop of 0.7, enough to open the
                // window if the roll passes.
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
                // Only BALANCED style tracks overextension, which needs the target more than 4 HP
                // below the bot and moving toward it.
                overextendWindow = 40;
            } else if (overextendWindow > 0) {
                overextendWindow--;
            }

            // Watch the next few ticks after a fresh hit on the target: their velocity
            // tells how they reacted.
            boolean freshHit = target.field_6235 > prevTargetHurtTime;
            // hurtTime rising on the target marks our hit; the next three ticks classify how it
            // reacted.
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
            // Reads only update state; this stage never ends the tick.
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
            // An early crit needs no hit-select this cycle, a fast difficulty (reaction max of 2
            // ticks or less) and a passing roll.
            earlyCritThisCycle = !hitSelectThisCycle && es.difficultyParams().reactionMaxTicks <= 2
                    && es.roll();
            // Jitter our jump-reset timing once the opponent shows a jump-reset pattern.
            jrJitter = oppJumpResets >= 2 ? RNG.nextInt(4) : 0;
            // Each cycle starts with no hit-select hold used.
            hitSelectHold = 0;
        }

        // Out of reach: pearl, approach or chase, then the sprint and hop decisions. The swing
        // attempt at the end still runs.
        if (dist > attackRange) {
            // Pearl toward a far, visible target when no spear-mace gap-close is available
            // and no web was placed recently.
            if (effectiveSettings.techniques().pearlGrapple && effectiveSettings.pearlChasing()
                    && !spearMaceController.canCloseGap(dist)
                    && dist > FAR_PEARL_RANGE && dist < FAR_PEARL_MAX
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
            // Approaching cancels any post-hit sprint reset.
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
            // The opening approach applies only to sword or axe kits in the opening phase with no
            // punish state.
            boolean opening = fightState.isOpening() && !punish && !maceStyleKit
                    && (weapon == WeaponSelector.WeaponType.SWORD
                        || weapon == WeaponSelector.WeaponType.AXE);
            releaseAfterHit = 0;
            sprintHitHold = 0;
            if (opening) {
                // Opening approach driven by ApproachStyle.
                double strafeAngle = EffectiveSettings.of(botName).difficultyParams().strafeAngle;
                double speed = target.method_18798().method_37268();
                // Movement flag: squared speed above 0.0025 means the target moves faster than
                // 0.05 blocks per tick.
                approachStyle.tick(dist, strafeAngle, speed > 0.0025);
                // In water the approach never pauses.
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
            // Swim navigation is left to set sprint itself, so these rules are skipped then.
            if (!pathFollower.isSwimNav()) {
                if (punish) {
                    bot.method_5728(true);
                } else if (opening) {
                    double strafeAngle = EffectiveSettings.of(botName).difficultyParams().strafeAngle;
                    boolean shouldWalk = !approachStyle.shouldSprint(dist, strafeAngle);
                    bot.method_5728(!shouldWalk && !blocking);
                } else {
                    // Default approach: sprint is dropped for a W-tap within reach plus 1.5 blocks
                    // when this cycle allows one.
                    float charge = bot.method_7261(0.0f);
                    boolean inCloseRange = dist <= attackRange + 1.5;
                    boolean stopSprintForWTap = inCloseRange && wTap.shouldStopSprint(charge) && wTapThisCycle;
                    bot.method_5728(!stopSprintForWTap && !blocking);
                }
            }

            // Bunny hop, except when swimming or when a close target is stuck in a web.
            if (!cpvpMode && !pathFollower.isSwimNav() && !(dist < 6.0 && targetIsInWeb())) {
                boolean hopAllowed = !opening || approachStyle.shouldHop(dist);
                bunnyHopController.tick(hopAllowed);
            }
            // Jump-placing blocks while moving runs only outside crystal PvP and with the setting
            // on.
            if (!cpvpMode && effectiveSettings.placeBlocksMoving()) {
                jumpPlaceController.tick(target, dist);
            } else {
                jumpPlaceController.reset();
            }
        } else {
            // In reach but in water and airborne, the bot keeps chasing instead of standing.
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
                    // This release is skipped while the target flees, so W is not let go on a
                    // runner; updateCombatMovement runs instead.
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
            // Attempted on every path through this stage, including while approaching; tryAttack
            // checks reach itself.
            tryAttack(weapon);
        }
    }

    /**
     * Picks the target in priority order: free-for-all mode, escort threat, a forced attack order,
     * then revenge, team or auto targeting. As a side effect it records revenge names and mobs
     * from the last attacker.
     */
    private class_1309 findTarget() {
        if (BotManager.isInFfaLootMode(botName)) return findFfaTarget(botName, EffectiveSettings.of(botName));
        if (escortThreat != null) return escortThreat;
        EffectiveSettings es = EffectiveSettings.of(botName);
        String forcedAttack = BotManager.getAttackTarget(botName);
        // An invalid forced target is cleared so it is not re-resolved every tick.
        if (forcedAttack != null) {
            class_3222 forced = BotManager.resolvePlayerOrBotByName(server, forcedAttack);
            if (forced != null && forced.method_5805() && !forced.method_7325() && !(es.ignoreCreative() && forced.method_68878())
                    && forced != bot && !forced.method_5820().equals(botName)
                    && !TeamManager.isAlliedWithBot(botName, forced.method_5820())) {
                return forced;
            }
            BotManager.clearAttackTarget(botName);
        }
        // The last attacker is remembered by name (players) or reference (mobs) even when another
        // source wins.
        class_1309 lastHurtBy = bot.method_6065();
        if (lastHurtBy instanceof class_3222 lastAttacker && lastAttacker.method_5805() && !lastAttacker.method_7325()
                && !(es.ignoreCreative() && lastAttacker.method_68878())
                && lastAttacker != bot && !lastAttacker.method_5820().equals(botName)) {
            revengeTargetName = lastAttacker.method_5820();
        } else if (lastHurtBy != null && !(lastHurtBy instanceof class_3222) && lastHurtBy.method_5805()) {
            revengeMobTarget = lastHurtBy;
        }
        if (revengeTargetName != null && TeamManager.isAlliedWithBot(botName, revengeTargetName)) {
            revengeTargetName = null;
        }
        TeamManager.BotTeam team = TeamManager.getTeamForBot(botName);
        // Team bots: revenge first, then the team mode.
        if (team != null) {
            if (team.isRevengeMode() && revengeTargetName != null) {
                class_3222 attacker = resolveRevenge(es);
                if (attacker != null) {

                    // A split pinned target loses to the attacker only if the attacker is not
                    // beaten by the pinned one in the closer test.
                    class_3222 share = pinnedTarget(es, botName);
                    if (share != null && share != attacker && TeamTargetBalancer.isSplitTarget(server, team, attacker.method_5820())) {
                        if (shareOrCloser(share, attacker) != share) return attacker;
                    } else {
                        // Otherwise the attacker wins unless another team target is clearly closer
                        // by the revenge margins.
                        class_3222 near = nearestTeamTarget(team, es, botName);
                        if (near == null || near == attacker || !closerWins(attacker, near, true)) return attacker;
                    }
                }
            }
            if (team.isRevengeMode()) { class_1309 mob = resolveMobRevenge(); if (mob != null) return mob; }
            // With no usable revenge the team mode decides; NONE defers to auto-targeting when it
            // is enabled.
            return switch (team.getMode()) {
                case ALL_PLAYERS -> nearestPlayer(null, es, botName);
                case SPECIFIC -> resolveSpecificTeamTarget(team, es, botName);
                case SPECIFIC_TEAMS -> shareOrCloser(pinnedTarget(es, botName), nearestFromTargetTeams(team.getName(), team.getTargetTeamNames(), es));
                case NONE -> es.autoTarget() ? findAutoTarget(es, botName) : null;
            };
        }
        // Bots without a team: revenge player, revenge mob, then auto-target.
        if (es.revengeMode() && revengeTargetName != null) {
            class_3222 attacker = resolveRevenge(es);
            if (attacker != null) return attacker;
        }
        if (es.revengeMode()) { class_1309 mob = resolveMobRevenge(); if (mob != null) return mob; }
        if (es.autoTarget()) return findAutoTarget(es, botName);
        return null;
    }

    /**
     * Detects a bot stuck holding an item with the food component, or one of two other listed
     * items, during combat. After 50 ticks holding one without using it, or 300 ticks holding one
     * at all, it aborts healing with an 80-tick lockout, aborts mending, resets the web placers
     * and puts a melee weapon in hand.
     */
    private void tickStanceWatchdog() {
        if (this.target == null || !this.target.method_5805()) {
            stanceStuckTicks = 0; consumableHeldTicks = 0; return;
        }
        class_1799 main = bot.method_6047();
        boolean consumableHeld = main.method_57826(class_9334.field_50075)
                || main.method_31574(class_1802.field_8574)
                || main.method_31574(class_1802.field_8287);
        if (!consumableHeld) { stanceStuckTicks = 0; consumableHeldTicks = 0; return; }
        consumableHeldTicks++;

        // Using the item resets the idle count but not the total.
        if (bot.method_6115()) stanceStuckTicks = 0; else stanceStuckTicks++;

        if (stanceStuckTicks < 50 && consumableHeldTicks < 300) return;

        TellaRix.LOGGER.warn("[TellaRix] '{}' wedged holding {} in combat ({} ticks idle, {} held) \u2014 forced recovery.",
                botName, main.method_7964().getString(), stanceStuckTicks, consumableHeldTicks);
        stanceStuckTicks = 0; consumableHeldTicks = 0;

        // The lockout keeps healing from immediately taking the item up again.
        healingController.forceAbortWithLockout(80);

        mendingController.abortMending();

        predictionWebController.reset();
        headWebController.reset();

        MeleeWeaponGuard.ensureWeapon(bot);
    }

    /**
     * Scores players and mobs on one scale, lowest wins. Players use targetPriority; mobs of
     * class_1308 that also implement class_1569 within the bot's box grown by 64 use plain
     * distance, minus 10 at 6 HP or less.
     */
    private class_1309 findAutoTarget(EffectiveSettings es, String botName) {
        String myName = botName;
        class_1297 best = null;
        double bestScore = Double.MAX_VALUE;

        if (es.targetPlayers() || es.targetBots()) {
            TeamManager.BotTeam myTeam = TeamManager.getTeamForBot(botName);
            for (class_3222 p : server.method_3760().method_14571()) {
                if (p.method_5805() && !p.method_7325() && !(es.ignoreCreative() && p.method_68878()) && p != bot && !p.method_5820().equals(myName) &&
                        !(myTeam != null && TeamManager.isAlliedWithBot(botName, p.method_5820()))) {
                    // Bots are told apart from humans by the "tellarix" tag, and each kind is
                    // gated by its own setting.
                    boolean isBot = McCompat.tags(p).contains("tellarix");
                    if (isBot ? !es.targetBots() : !es.targetPlayers()) continue;
                    double score = targetPriority(p);
                    if (score < bestScore) { bestScore = score; best = p; }
                }
            }
        }

        if (es.targetMobs() && bot.method_51469() instanceof class_3218 level) {
            List<class_1308> mobs = level.method_8390(class_1308.class, bot.method_5829().method_1014(64),
                candidate -> candidate.method_5805() && candidate instanceof class_1569);
            for (class_1308 mob : mobs) {
                double score = bot.method_5739(mob);

                // Prefer nearly dead hostiles.
                if (mob.method_6032() <= 6) score -= 10;
                if (score < bestScore) { bestScore = score; best = mob; }
            }
        }
        // The winner is either a player or a mob, both living entities.
        return (class_1309) best;
    }

    /**
     * Free-for-all picks from every living non-allied player, bots and humans alike, ignoring the
     * target-kind settings.
     */
    private class_1309 findFfaTarget(String botName, EffectiveSettings es) {
        class_1309 best = null;
        double bestScore = Double.MAX_VALUE;
        TeamManager.BotTeam myTeam = TeamManager.getTeamForBot(botName);
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!p.method_5805() || p.method_7325() || (es.ignoreCreative() && p.method_68878()) || p == bot
                    || p.method_5820().equals(botName)) continue;
            if (myTeam != null && TeamManager.isAlliedWithBot(botName, p.method_5820())) continue;
            double score = targetPriority(p);
            if (score < bestScore) { bestScore = score; best = p; }
        }
        return best;
    }

    /**
     * Geared means at least one sword, axe or mace in the 36 main slots and at least two armor
     * pieces, worn and carried combined. Example: a worn helmet, a carried chestplate and a sword
     * give true.
     */
    private boolean ffaGeared() {
        class_1661 inv = bot.method_31548();
        boolean weapon = false;
        int armor = 0;
        for (class_1304 s : new class_1304[] {
                class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166 })
            if (!bot.method_6118(s).method_7960()) armor++;
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960()) continue;
            WeaponSelector.WeaponType t = WeaponSelector.getType(st);
            if (t == WeaponSelector.WeaponType.SWORD || t == WeaponSelector.WeaponType.AXE || t == WeaponSelector.WeaponType.MACE) weapon = true;
            else if (ArmorEvaluator.isArmor(st)) armor++;
        }
        return weapon && armor >= 2;
    }

    /**
     * One tick of chest looting: keep a valid chest claim, walk to it, open it, then either chop
     * it with an axe or take stacks one at a time. Returns true while it uses the tick and false
     * only when no chest is available.
     */
    private boolean tickFfaLoot() {

        // A chest that became empty or was already looted is released and marked, so the search
        // skips it.
        if (ffaChestTarget != null && !isLootableChest(ffaChestTarget)) {
            releaseChest(true);
        }
        if (ffaChestTarget == null) {
            // Searches at most every 10 ticks while no chest is held.
            if (ffaRescanCooldown > 0) { ffaRescanCooldown--; }
            else { ffaChestTarget = findNearestLootChest(); ffaRescanCooldown = 10; }
        }
        if (ffaChestTarget == null) return false;
        String myName = botName;
        long now = bot.method_51469().method_75260();
        // Refreshing the claim every tick keeps other bots counting this one; a claim lapses 40
        // ticks after the last refresh.
        ffaChestClaims.computeIfAbsent(ffaChestTarget.method_10063(), k -> new ConcurrentHashMap<>()).put(myName, now + 40L);

        class_243 c = class_243.method_24953(ffaChestTarget);
        // Walks until within 2.6 blocks of the chest center.
        if (bot.method_73189().method_1022(c) > 2.6) {
            pathFollower.chase(c);
            bot.method_5728(true);
            bunnyHopController.tick(true);
            return true;
        }
        pathFollower.reset();
        lookAtChest(ffaChestTarget);

        // The open call is sent once per chest.
        if (!ffaChestOpened) { setChestOpen(ffaChestTarget, true); ffaChestOpened = true; }

        maybeDeclutter();

        // With an axe in the inventory, chop the chest down instead of emptying it.
        int invAxe = findInvAxeSlot();
        if (invAxe >= 0) {
            class_1661 axInv = bot.method_31548();
            InventoryUtils.select(axInv, InventoryUtils.moveToHotbarSafe(axInv, invAxe));
            class_3218 chopLevel = bot.method_51469();
            // Break progress per tick with the selected axe; 0.025 or more means the break takes
            // at most 40 ticks. Example: 0.05 per tick breaks it on the 20th swing.
            float perTick = chopLevel.method_8320(ffaChestTarget)
                    .method_26165(bot, chopLevel, ffaChestTarget);
            if (perTick >= 0.025f) {
                McCompat.swing(bot, class_1268.field_5808);
                ffaChopProgress += perTick;
                if (ffaChopProgress >= 1.0f) {
                    class_2338 pos = ffaChestTarget;
                    // The claim and open state are released before breaking, while the chest still
                    // stands at the position.
                    releaseChest(true);
                    if (chopLevel.method_8651(pos, true, bot)) {
                        Stats.inc("blocks_mined");
                    }
                    ffaChopProgress = 0f;
                }
                return true;
            }
            // A break rate that is too slow resets progress and falls back to emptying the chest.
            ffaChopProgress = 0f;
        }

        // Waits FFA_LOOT_INTERVAL ticks between taken stacks.
        if (ffaLootCooldown > 0) { ffaLootCooldown--; return true; }
        // Axes come out first, so a later tick can chop the chest.
        if (lootAxeFromChest(ffaChestTarget)) { ffaLootCooldown = FFA_LOOT_INTERVAL; return true; }
        if (lootOneStack(ffaChestTarget)) { ffaLootCooldown = FFA_LOOT_INTERVAL; return true; }
        // Nothing more could be taken: the chest is marked looted and released.
        releaseChest(true);
        return true;
    }

    /**
     * Searches all 36 main slots, not just the hotbar.
     */
    private int findInvAxeSlot() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++)
            if (WeaponSelector.getType(inv.method_5438(i)) == WeaponSelector.WeaponType.AXE) return i;
        return -1;
    }

    /**
     * Moves the first axe the inventory accepts by inserting a copy, comparing counts and writing
     * the remainder back. Example: one axe inserted leaves an empty copy, so the chest slot
     * becomes empty.
     */
    private boolean lootAxeFromChest(class_2338 pos) {
        class_2586 be = bot.method_51469().method_8321(pos);
        if (!(be instanceof class_1263 c)) return false;
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < c.method_5439(); i++) {
            class_1799 st = c.method_5438(i);
            if (st.method_7960() || WeaponSelector.getType(st) != WeaponSelector.WeaponType.AXE) continue;
            int before = st.method_7947();
            class_1799 moving = st.method_7972();
            inv.method_7394(moving);
            // A changed count means at least part was accepted; an unchanged count means no room,
            // so the next stack is tried.
            if (moving.method_7947() != before) {
                c.method_5447(i, moving.method_7960() ? class_1799.field_8037 : moving);
                c.method_5431();
                McCompat.swing(bot, class_1268.field_5808);
                return true;
            }
        }
        return false;
    }

    /**
     * Safe to call with no chest held. It closes the chest if it was opened, drops this bot's
     * claim (removing the map entry when no claims remain) and optionally marks the chest looted.
     */
    private void releaseChest(boolean markLooted) {
        if (ffaChestTarget == null) return;
        if (ffaChestOpened) { setChestOpen(ffaChestTarget, false); ffaChestOpened = false; }
        long key = ffaChestTarget.method_10063();
        Map<String, Long> claim = ffaChestClaims.get(key);
        if (claim != null) { claim.remove(botName); if (claim.isEmpty()) ffaChestClaims.remove(key); }
        if (markLooted) ffaLooted.add(key);
        ffaChestTarget = null; ffaLootCooldown = 0; ffaChopProgress = 0f;
    }

    /**
     * Releases the chest claim without marking it and resets the restock and raid controllers.
     */
    public void shutdown() {
        releaseChest(false);
        restockController.reset();
        shulkerRaidController.reset();
    }

    private void setChestOpen(class_2338 pos, boolean open) {
        class_2586 be = bot.method_51469().method_8321(pos);
        if (!(be instanceof class_1263 container)) return;
        // Any exception from opening or closing is swallowed, so it cannot end the tick.
        try {
            if (open) container.method_5435(bot);
            else container.method_5432(bot);
        } catch (Throwable ignored) {}
    }

    /**
     * Exactly three block-entity kinds count as chests for looting.
     */
    private boolean isChestLike(class_2586 be) {
        return be instanceof class_2595
                || be instanceof class_3719
                || be instanceof class_2627;
    }

    private boolean isEmptyContainer(class_1263 c) {
        for (int i = 0; i < c.method_5439(); i++)
            if (!c.method_5438(i).method_7960()) return false;
        return true;
    }

    /**
     * Looted chests are rejected before the world is consulted.
     */
    private boolean isLootableChest(class_2338 pos) {
        if (ffaLooted.contains(pos.method_10063())) return false;
        class_2586 be = bot.method_51469().method_8321(pos);
        return isChestLike(be) && be instanceof class_1263 c && !isEmptyContainer(c);
    }

    /**
     * Searches block entities in the 7 by 7 chunks around the bot, skipping looted, over-claimed,
     * non-chest and empty ones, and returns the nearest within 48 blocks, or null.
     */
    private class_2338 findNearestLootChest() {
        if (!(bot.method_51469() instanceof class_3218 level)) return null;
        // Shifting block coordinates right by 4 gives the 16-block chunk coordinates.
        int cx = bot.method_24515().method_10263() >> 4, cz = bot.method_24515().method_10260() >> 4;
        class_2338 botPos = bot.method_24515();
        String myName = botName;
        long now = level.method_75260();
        class_2338 best = null;
        // Distances are squared, so 2304 caps the search at 48 blocks.
        double bestD = 48 * 48;
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            class_2818 chunk = level.method_14178().method_21730(cx + dx, cz + dz);
            // A null chunk is skipped.
            if (chunk == null) continue;
            for (Map.Entry<class_2338, class_2586> e : chunk.method_12214().entrySet()) {
                class_2338 p = e.getKey();
                long key = p.method_10063();
                if (ffaLooted.contains(key)) continue;

                if (ffaOtherClaimants(key, now, myName) >= MAX_BOTS_PER_CHEST) continue;
                class_2586 be = e.getValue();
                if (!isChestLike(be) || !(be instanceof class_1263 c) || isEmptyContainer(c)) continue;
                double d = botPos.method_10262(p);
                if (d < bestD) { bestD = d; best = p.method_10062(); }
            }
        }
        return best;
    }

    /**
     * Same copy, insert and write-back as lootAxeFromChest for any stack, then armor is
     * re-equipped in case the stack was armor.
     */
    private boolean lootOneStack(class_2338 pos) {
        class_2586 be = bot.method_51469().method_8321(pos);
        if (!(be instanceof class_1263 c)) return false;
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < c.method_5439(); i++) {
            class_1799 st = c.method_5438(i);
            if (st.method_7960()) continue;
            int before = st.method_7947();
            class_1799 moving = st.method_7972();
            inv.method_7394(moving);
            if (moving.method_7947() != before) {
                c.method_5447(i, moving.method_7960() ? class_1799.field_8037 : moving);
                c.method_5431();
                McCompat.swing(bot, class_1268.field_5808);
                armorManager.equipFromInventory();
                return true;
            }
        }
        return false;
    }

    /**
     * Aims the eye at the block center; yaw uses the atan2(-dx, dz) convention and pitch is
     * negative when looking up.
     */
    private void lookAtChest(class_2338 pos) {
        class_243 eye = bot.method_33571();
        double dx = pos.method_10263() + 0.5 - eye.field_1352, dy = pos.method_10264() + 0.5 - eye.field_1351, dz = pos.method_10260() + 0.5 - eye.field_1350;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, horiz)));
        bot.field_6241 = bot.method_36454();
    }

    /**
     * Walks to the nearest pickable drop within 16 blocks in free-for-all mode. Returns false when
     * pickup is off, no drop exists, a geared bot has an enemy within 8 blocks, or the drop timed
     * out.
     */
    private boolean tickFfaPickup(boolean geared) {
        if (!EffectiveSettings.of(botName).pickupLoot()) return false;

        class_1542 drop = findNearbyDrop();
        if (drop == null) return false;

        if (geared && enemyWithin(8.0)) return false;

        if (!drop.method_5667().equals(ffaPickupDropId)) { ffaPickupDropId = drop.method_5667(); ffaPickupTicks = 0; }
        // A drop not reached within 200 ticks is put on the skip list so it is not chosen again.
        if (++ffaPickupTicks > DROP_PICKUP_TIMEOUT) { skipDrop(drop); ffaPickupDropId = null; ffaPickupTicks = 0; pathFollower.reset(); return false; }
        class_243 dpos = drop.method_73189();
        // Within 1.2 blocks the bot stops and lets pickup happen.
        if (bot.method_73189().method_1022(dpos) > 1.2) { pathFollower.chase(dpos, dpos); return true; }
        pathFollower.reset();

        maybeDeclutter();
        armorManager.equipFromInventory();
        return true;
    }

    /**
     * Declutters only when the cooldown has run out and method_7376 returns a negative value.
     */
    private void maybeDeclutter() {
        if (ffaDropCooldown > 0) { ffaDropCooldown--; return; }
        if (bot.method_31548().method_7376() >= 0) return;
        ffaDropCooldown = ffaDropJunk() ? 20 : 100;
    }

    /**
     * Makes room in three passes: keep only the best-scoring stack of each weapon type, throw
     * armor that is not better than what is worn in its slot, and if neither threw anything, throw
     * the first item that is not restock-worthy. Returns whether anything was thrown.
     */
    private boolean ffaDropJunk() {
        class_1661 inv = bot.method_31548();
        boolean dropped = false;
        EnumMap<WeaponSelector.WeaponType, Integer> bestSlot = new EnumMap<>(WeaponSelector.WeaponType.class);
        EnumMap<WeaponSelector.WeaponType, Double> bestScore = new EnumMap<>(WeaponSelector.WeaponType.class);

        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960()) continue;
            WeaponSelector.WeaponType t = WeaponSelector.getType(st);
            if (t == WeaponSelector.WeaponType.OTHER || t == WeaponSelector.WeaponType.EMPTY) continue;
            // Maces use their own score; the other weapon types share scoreWeapon.
            double sc = (t == WeaponSelector.WeaponType.MACE)
                    ? ItemEvaluator.scoreMace(st) : ItemEvaluator.scoreWeapon(st);
            Double prev = bestScore.get(t);
            // Ties keep the earlier slot, since only a strictly higher score replaces it.
            if (prev == null || sc > prev) { bestScore.put(t, sc); bestSlot.put(t, i); }
        }

        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960()) continue;
            WeaponSelector.WeaponType t = WeaponSelector.getType(st);
            if (t == WeaponSelector.WeaponType.OTHER || t == WeaponSelector.WeaponType.EMPTY) continue;
            Integer keep = bestSlot.get(t);
            // Every other stack of a type with a kept best is thrown.
            if (keep != null && keep != i) { tossSlot(i); dropped = true; }
        }

        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960() || !ArmorEvaluator.isArmor(st)) continue;
            class_1304 slot = ArmorEvaluator.getSlot(st);
            if (slot == null) continue;
            class_1799 worn = bot.method_6118(slot);
            // Armor for a slot with nothing worn is kept.
            if (!worn.method_7960() && ArmorEvaluator.score(st) <= ArmorEvaluator.score(worn)) {
                tossSlot(i); dropped = true;
            }
        }

        if (!dropped) {
            for (int i = 0; i < 36; i++) {
                class_1799 st = inv.method_5438(i);
                if (st.method_7960() || RestockController.isRestockWorthy(st)) continue;
                tossSlot(i); dropped = true; break;
            }
        }
        return dropped;
    }

    /**
     * Clearing at 64 bounds the set's size at the cost of forgetting older entries.
     */
    private void skipDrop(class_1542 drop) {
        if (ownJunkDrops.size() > 64) ownJunkDrops.clear();
        ownJunkDrops.add(drop.method_5667());
    }

    /**
     * The slot is emptied before dropping, and the new entity's UUID is recorded so the bot does
     * not pick its own junk back up.
     */
    private void tossSlot(int slot) {
        class_1661 inv = bot.method_31548();
        class_1799 st = inv.method_5438(slot);
        if (st.method_7960()) return;
        inv.method_5447(slot, class_1799.field_8037);
        class_1542 ent = McCompat.drop(bot, st, true, false);
        if (ent != null) {
            if (ownJunkDrops.size() > 64) ownJunkDrops.clear();
            ownJunkDrops.add(ent.method_5667());
        }

        McCompat.swing(bot, class_1268.field_5808);
    }

    /** Tick the post-kill loot sweep: walk to the kill site and grab the
     *  drops. Aborts if an enemy closes in or the drops are gone. */
    private boolean tickKillLootPickup() {
        // A missing kill position ends the sweep.
        if (killLootPos == null) { killLootTicks = 0; return false; }
        if (!EffectiveSettings.of(botName).pickupLoot()) return false;
        // Only pick up when no enemy is close.
        if (enemyWithin(8.0)) return false;

        // Searches a 10-block cube around the kill site; no drops left ends the sweep.
        class_1542 drop = findDropNear(killLootPos, 10.0);
        if (drop == null) { killLootTicks = 0; killLootPos = null; return false; }
        class_243 dpos = drop.method_73189();

        if (bot.method_73189().method_1022(dpos) > 1.2) {
            pathFollower.chase(dpos, dpos);
            bot.method_5728(true);
            return true;
        }
        pathFollower.reset();
        armorManager.equipFromInventory();
        return true;
    }

    /** Walk onto a nearby dropped regear container and pick it up. Gives up on
     *  a drop that could not be reached within 200 ticks. */
    private boolean tickContainerPickup() {
        if (!EffectiveSettings.of(botName).pickupLoot()) return false;
        class_1542 box = findNearbyContainerDrop();
        if (box == null) return false;
        if (enemyWithin(8.0)) return false;
        // Restart the timeout whenever a different drop is chosen.
        if (!box.method_5667().equals(containerPickupId)) {
            containerPickupId = box.method_5667();
            containerPickupTicks = 0;
        }
        if (++containerPickupTicks > DROP_PICKUP_TIMEOUT) {
            skipDrop(box);
            containerPickupId = null;
            containerPickupTicks = 0;
            pathFollower.reset();
            return false;
        }

        class_243 dpos = box.method_73189();
        if (bot.method_73189().method_1022(dpos) > 1.2) {
            pathFollower.chase(dpos, dpos);
            bot.method_5728(true);
            return true;
        }
        pathFollower.reset();
        maybeDeclutter();
        return true;
    }

    /** Nearest regear container drop within 14 blocks of the bot. */
    private class_1542 findNearbyContainerDrop() {
        // Item entities in a 14-block box that are alive, not excluded by method_6977 and not on
        // the skip list.
        if (!(bot.method_51469() instanceof class_3218 w)) return null;
        List<class_1542> found = w.method_8390(
                class_1542.class,
                bot.method_5829().method_1014(CONTAINER_PICKUP_RADIUS),
                it -> it.method_5805() && !it.method_6977()
                        && !ownJunkDrops.contains(it.method_5667())
                        && isRegearContainer(it.method_6983()));
        class_1542 best = null;
        double bd = Double.MAX_VALUE;
        for (class_1542 it : found) {
            double d = bot.method_5858(it);
            if (d < bd) { bd = d; best = it; }
        }
        return best;
    }

    /** True for a shulker box stack. */
    private static boolean isRegearContainer(class_1799 st) {
        // Either the field_8466 item, or any block item whose block is a class_2480.
        if (st.method_7960()) return false;
        if (st.method_31574(class_1802.field_8466)) return true;
        return st.method_7909() instanceof class_1747 bi
                && bi.method_7711() instanceof class_2480;
    }

    /** Nearest item drop the bot may pick up within {@code r} blocks of
     *  {@code center} on each axis. */
    private class_1542 findDropNear(class_243 center, double r) {
        // The box extends r along each axis from center, so it is a cube rather than a sphere.
        if (bot.method_51469() instanceof class_3218 w) {
            List<class_1542> found = w.method_8390(
                    class_1542.class,
                    new class_238(center.method_1023(r, r, r), center.method_1031(r, r, r)),
                    it -> it.method_5805() && !it.method_6977()
                            && !ownJunkDrops.contains(it.method_5667()));
            class_1542 best = null;
            double bd = Double.MAX_VALUE;
            for (class_1542 it : found) {
                double d = bot.method_5858(it);
                if (d < bd) { bd = d; best = it; }
            }
            return best;
        }
        return null;
    }

    /** Find the nearest item entity within 16 blocks the bot could pick up
     *  (not pickup-locked, not on its own junk list). */
    private class_1542 findNearbyDrop() {
        // Nearest by squared distance among candidates in the bot's box grown by 16.
        if (bot.method_51469() instanceof class_3218 w) {
            List<class_1542> found = w.method_8390(
                    class_1542.class,
                    bot.method_5829().method_1014(16.0),
                    it -> it.method_5805() && !it.method_6977()
                            && !ownJunkDrops.contains(it.method_5667()));
            class_1542 best = null;
            double bd = Double.MAX_VALUE;
            for (class_1542 it : found) {
                double d = bot.method_5858(it);
                if (d < bd) { bd = d; best = it; }
            }
            return best;
        }
        return null;
    }

    // =====================================================================
    //  ENEMY PRESENCE
    // =====================================================================

    /** True if any living, non-spectator, non-allied player other than the bot
     *  is within {@code r}. Creative players are skipped when the settings
     *  ignore creative. */
    private boolean enemyWithin(double r) {
        final String name = botName;
        EffectiveSettings es = EffectiveSettings.of(name);
        TeamManager.BotTeam myTeam = TeamManager.getTeamForBot(name);
        for (class_3222 p : server.method_3760().method_14571()) {
            // The distance test comes first, so far players are skipped before the other checks.
            if (bot.method_5739(p) > r) continue;
            if (!p.method_5805() || p.method_7325()) continue;
            // Creative players are skipped only when the bot ignores creative.
            if (es.ignoreCreative() && p.method_68878()) continue;
            if (p == bot) continue;
            if (p.method_5820().equals(name)) continue;
            if (myTeam != null && TeamManager.isAlliedWithBot(name, p.method_5820())) continue;
            return true;
        }
        return false;
    }

    // =====================================================================
    //  TARGET ACQUISITION
    // =====================================================================

    /** Resolve the revenge mob to a living entity. Returns null once it dies,
     *  clearing the state so the bot reverts to its normal opponent selection. */
    private class_1309 resolveMobRevenge() {
        if (revengeMobTarget == null) return null;
        // A dead mob is forgotten, so mob revenge stops once it dies.
        if (!revengeMobTarget.method_5805()) { revengeMobTarget = null; return null; }
        return revengeMobTarget;
    }

    /** Resolve the revenge attacker to a living, eligible player.
     *  Clears the revenge state when the attacker is gone, a spectator,
     *  an ignored creative player or an ally. */
    private class_3222 resolveRevenge(EffectiveSettings es) {
        if (revengeTargetName == null) return null;
        class_3222 sp = BotManager.resolveOtherPlayerByName(server, bot, revengeTargetName);
        if (sp == null || sp.method_7325()) {
            revengeTargetName = null; return null;
        }
        if (es.ignoreCreative() && sp.method_68878()) { revengeTargetName = null; return null; }
        // A dead attacker is not returned, but the revenge name is kept.
        if (!sp.method_5805()) return null;
        // Allied attackers are dropped from revenge.
        if (TeamManager.isAlliedWithBot(botName, sp.method_5820())) { revengeTargetName = null; return null; }
        return sp;
    }

    // =====================================================================
    //  TEAM TARGETS
    // =====================================================================

    /** The pinned target, or the nearest listed player when it is clearly
     *  closer (see shareOrCloser). */
    private class_3222 resolveSpecificTeamTarget(TeamManager.BotTeam team,
                                                  EffectiveSettings es, String name) {
        class_3222 share = pinnedTarget(es, name);
        class_3222 nearest = nearestPlayer(team.getTargetNames(), es, name);
        return shareOrCloser(share, nearest);
    }

    /** Prefer the pinned share target, but engage a much-closer opponent.
     *  Hysteresis on both the swap-in and the release. */
    private class_3222 shareOrCloser(class_3222 share, class_3222 nearest) {
        // With either side missing, or both the same player, the other side is returned and the
        // closer memory is cleared.
        if (share == null || nearest == null || nearest == share) { closerThanShare = null; return share != null ? share : nearest; }
        return closerWins(share, nearest, false) ? nearest : share;
    }

    /** Debounced "is candidate meaningfully closer than preferred" test. Once a
     *  candidate has won, it keeps winning with a smaller margin. */
    private boolean closerWins(class_3222 preferred, class_3222 nearest, boolean revenge) {
        // Margins: a new nearest within 4.5 must be more than 3 blocks closer, or more than 12
        // from any range; once it has won, 1 and 6. Example: pinned at 10 and nearest at 4 swaps;
        // next tick pinned at 6 and nearest at 4.5 still holds, since 6 > 5.5.
        double dPref = bot.method_5739(preferred);
        double dNear = bot.method_5739(nearest);
        String name = nearest.method_5820();
        // Revenge and share comparisons keep separate memories, so one does not loosen the other.
        boolean was = name.equals(revenge ? closerThanRevenge : closerThanShare);
        boolean closer = (dNear <= SHARE_REACH && dPref > dNear + (was ? 1.0 : 3.0))
                || dPref > dNear + (was ? 6.0 : 12.0);
        if (revenge) closerThanRevenge = closer ? name : null;
        else closerThanShare = closer ? name : null;
        return closer;
    }

    /**
     * Only SPECIFIC and SPECIFIC_TEAMS modes have a comparable team target.
     */
    private class_3222 nearestTeamTarget(TeamManager.BotTeam team,
                                          EffectiveSettings es, String name) {
        return switch (team.getMode()) {
            case SPECIFIC -> nearestPlayer(team.getTargetNames(), es, name);
            case SPECIFIC_TEAMS -> nearestFromTargetTeams(team.getName(), team.getTargetTeamNames(), es);
            default -> null;
        };
    }

    private class_3222 pinnedTarget(EffectiveSettings es, String botName) {
        String pinned = TeamManager.getAssignedTarget(botName);
        if (pinned == null) return null;
        // Prefer a non-bot player with that name, then any other player.
        class_3222 sp = BotManager.resolveNonBotPlayerByName(server, pinned);
        // Falls back to any other player, bots included, when no human has that name.
        if (sp == null) sp = BotManager.resolveOtherPlayerByName(server, bot, pinned);
        if (sp == null || !sp.method_5805() || sp.method_7325()) return null;
        if (es.ignoreCreative() && sp.method_68878()) return null;
        // Never fight an ally, even if pinned.
        if (TeamManager.isAlliedWithBot(botName, sp.method_5820())) return null;
        return sp;
    }

    /** Best-priority selection across living, non-ally players.
     *  When {@code allowedPlayerNames} is non-null, ONLY those named players
     *  are eligible. */
    private class_3222 nearestPlayer(Set<String> allowedPlayerNames,
                                      EffectiveSettings es, String botName) {
        // Lowest targetPriority wins among living, non-spectator players, skipping creative ones
        // when the settings ignore creative.
        boolean ignoreCreative = es.ignoreCreative();
        TeamManager.BotTeam team = TeamManager.getTeamForBot(botName);
        class_3222 best = null;
        double bestPriority = Double.MAX_VALUE;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!p.method_5805() || p.method_7325()) continue;
            if (ignoreCreative && p.method_68878()) continue;
            String pName = p.method_5820();
            // Skip other bots unless they are on the allowed list.
            if (McCompat.tags(p).contains("tellarix")) {
                // With a null list every bot is skipped.
                if (allowedPlayerNames == null || !TeamManager.targetNamesContains(allowedPlayerNames, pName)) continue;
            }
            // Skip allies.
            if (team != null && TeamManager.isAlliedWithBot(botName, pName)) continue;
            // Restrict selection to the allowed players.
            if (allowedPlayerNames != null && !TeamManager.targetNamesContains(allowedPlayerNames, pName)) continue;
            double priority = targetPriority(p);
            if (priority < bestPriority) {
                bestPriority = priority;
                best = p;
            }
        }
        return best;
    }

    /** In SPECIFIC_TEAMS mode: find the best-priority player who is a member of
     *  one of the bot's {@code targetTeamNames}. Skips the bot's own team and
     *  allies. */
    private class_3222 nearestFromTargetTeams(String ownTeamName,
                                              Set<String> targetTeamNames,
                                              EffectiveSettings es) {
        // No target teams means no target.
        if (targetTeamNames == null || targetTeamNames.isEmpty()) return null;
        final String name = botName;
        return server.method_3760().method_14571().stream()
                .filter(p -> p.method_5805() && !p.method_7325())
                .filter(p -> !p.method_5820().equals(name))
                .filter(p -> !es.ignoreCreative() || !p.method_68878())
                // Must be in one of the target teams and not allied.
                .filter(p -> {
                    TeamManager.BotTeam pTeam = TeamManager.getTeamForMember(p.method_5820());
                    if (pTeam == null) return false;
                    // Members of the bot's own team never qualify, even if that team is listed.
                    if (pTeam.getName().equals(ownTeamName)) return false;
                    if (TeamManager.isAlliedWithBot(name, p.method_5820())) return false;
                    return targetTeamNames.contains(pTeam.getName());
                })
                .min(Comparator.comparingDouble(this::targetPriority))
                .orElse(null);
    }

    /** Lower is better: distance, reduced for consuming or low-health players. */
    private double targetPriority(class_3222 p) {
        // Example: a player 8 blocks away eating at 5 HP scores 8 - 20 - 10 = -22, beating an idle
        // full-health player 2 blocks away, who scores 2.
        double score = bot.method_5739(p);
        if (p.method_6115()) {
            class_1799 used = p.method_6030();
            boolean isConsuming = used.method_58694(
                    class_9334.field_50075) != null
                    || used.method_31574(class_1802.field_8574);
            if (isConsuming) score -= 20.0;
        }
        if (p.method_6032() <= 6.0F) score -= 10.0;
        return score;
    }

    // =====================================================================
    //  LOOK — pitch snap, smoothed yaw
    // =====================================================================

    private float straightYaw = 0f;
    private float straightPitch = 0f;
    private static final int FEINT_DURATION_MIN = 3;
    private static final int FEINT_DURATION_MAX = 6;
    private static final int FEINT_COOLDOWN = 25;

    /**
     * Pitch snaps at once, while yaw turns at most 32 degrees per tick from the current head yaw;
     * only head yaw and pitch are written.
     */
    private void lookAtTarget() {
        if (target == null) return;
        float[] a = BotMath.getAngles(
                bot.method_33571().field_1352, bot.method_33571().field_1351,
                bot.method_33571().field_1350,
                target.method_23317(), target.method_23320(),
                target.method_23321());
        bot.method_36457(a[1]);
        float hy = a[0];
        float smoothY = BotMath.smoothYawToward(bot.method_5791(), hy, AIM_HEAD_MAX_ROT_PER_TICK);
        bot.method_5847(BotMath.wrapDegrees(smoothY));
    }

    /**
     * Set facing direction toward the target and the melee movement impulses.
     *
     *  - ATTACK TICK: snap yaw/pitch straight at the target, forward impulse
     *    with an optional attack-tick strafe.
     *  - NORMAL TICK: smooth the yaw toward the target and split the movement
     *    into forward/strafe along the strafe controller's yaw offset.
     */
    private void aimAtTarget() {
        float[] a = BotMath.getAngles(
                bot.method_33571().field_1352, bot.method_33571().field_1351,
                bot.method_33571().field_1350,
                target.method_23317(), target.method_23320(),
                target.method_23321());
        float yaw = a[0];
        float pitch = a[1];
        // Stored so pickSwingRotation can aim the swing exactly even while the visible yaw is
        // still smoothing.
        straightYaw = yaw;
        straightPitch = pitch;
        if (pendingAttack) {
            bot.method_36456(yaw);
            bot.method_36457(pitch);
            bot.method_5847(yaw);
            bot.method_5636(yaw);
            meleeForwardImpulse = 1f;
            meleeStrafeImpulse = EffectiveSettings.of(botName).strafeInCombo()
                    ? strafeController.attackTickStrafe() : 0f;
            pendingAttack = false;
        } else {
            EffectiveSettings es = EffectiveSettings.of(botName);
            // Example: a 30-degree offset gives forward 0.866 and strafe 0.5, circling while
            // advancing.
            float baseAngle = (float) es.difficultyParams().strafeAngle;
            float strafeAngleDeg = strafeController.getYawOffset(tickCount, baseAngle);
            float rad = (float) Math.toRadians(strafeAngleDeg);
            meleeForwardImpulse = (float) Math.cos(rad);
            meleeStrafeImpulse = (float) Math.sin(rad);
            float lookYaw = BotMath.smoothYawToward(bot.method_5791(), yaw, AIM_HEAD_MAX_ROT_PER_TICK);
            lookYaw = BotMath.wrapDegrees(lookYaw);
            bot.method_36456(lookYaw);
            bot.method_5847(lookYaw);
            bot.method_5636(lookYaw);
            bot.method_36457(pitch);
        }
    }

    private int feintTimer = 0;
    private int feintCooldown = 0;
    private int feintDir = 0; // -1=left, 0=backward, +1=right

    /**
     * Issue a melee movement command on [forward, strafe] after running the
     * inputs through {@link MeleeWallGuard}. A broken shield slows the forward
     * component.
     */
    private void meleeMove(String name, float forward, float strafe) {
        float[] m = MeleeWallGuard.deflect(bot, forward, strafe);
        if (shieldBrokenNow && m[0] > 0f) m[0] *= SHIELD_BROKEN_ADVANCE;   // shield break slows forward
        BotCommands.setMovement(server, name, m[0], m[1]);
    }

    /** Step straight back, unless the wall guard leaves no room behind. */
    private void meleeBack(String name) {
        if (MeleeWallGuard.deflect(bot, -1f, 0f)[0] == 0f) return;
        BotCommands.moveBackward(server, name);
    }

    /**
     * Combat movement for all combat states.
     * During a feint: only sideways/backward relocation, no sprint. Otherwise
     * honors the W-tap and combo state and drives forward with optional strafe.
     * {@code targetBlocking = true} keeps the bot from sprinting.
     */
    private void updateCombatMovement(boolean targetBlocking) {
        // dist is re-measured here rather than taken from the tick's cached value.
        double dist = bot.method_5739(target);
        float botCharge = bot.method_7261(0f);
        boolean wtapping = wTap.shouldStopSprint(botCharge);
        String name = botName;

        if (feintCooldown > 0) feintCooldown--;
        float targetCharge = (target instanceof class_1657 p) ? p.method_7261(0f) : 0f;
        // During a feint the bot only moves sideways or backward, without sprint, and the rest of
        // the movement logic is skipped.
        if (feintTimer > 0) {
            feintTimer--;
            switch (feintDir) {
                case -1 -> BotCommands.moveLeft(server, name);
                case 1  -> BotCommands.moveRight(server, name);
                default -> BotCommands.moveBackward(server, name);
            }
            bot.method_5728(false);
            return;
        }
        // A feint rolls only within reach, with our charge between 0.3 and 0.6 and the opponent's
        // below 0.5; it lasts 3 to 6 ticks and is followed by a 25-tick cooldown.
        if (feintCooldown <= 0
                && dist <= attackRange
                && botCharge >= 0.3f && botCharge <= 0.6f
                && targetCharge < 0.5f
                && EffectiveSettings.of(botName).roll()) {
            feintTimer = 3 + RNG.nextInt(4);
            feintCooldown = FEINT_COOLDOWN;
            // nextInt(3) - 1 gives -1, 0 or 1.
            feintDir = RNG.nextInt(3) - 1;
            return;
        }

        // In a combo, W-tap ticks either back off (aggressive opponent) or stand still.
        if (inCombo) {
            if (wtapping) {
                // Aggressive opponent: fall back during the reset. Passive opponent:
                // hold still.
                if (opponentAggressive()) meleeBack(name);
                else BotCommands.setMovement(server, name, 0f, 0f);
                bot.method_5728(false);
            } else {
                // Only drive forward when the target is out past 2.7 blocks.
                float combFwd = dist > COMBO_SPACING ? 1.0f : 0f;
                float combStr = 0f;
                if (EffectiveSettings.of(botName).strafeInCombo()) {
                    float yawOff = (float) Math.toRadians(strafeController.getYawOffset(tickCount, COMBO_STRAFE_ANGLE));
                    // Example: a 34-degree offset gives strafe sin(34) * 0.55, about 0.31, and
                    // inside 2.7 blocks a forward creep of |cos(34)| * 0.25, about 0.21.
                    combStr = (float) Math.sin(yawOff) * COMBO_STRAFE_SCALE;
                    if (combFwd == 0f) {
                        // Creep forward slightly while strafing in place.
                        combFwd = Math.abs((float) Math.cos(yawOff)) * 0.25f;
                    }
                }
                meleeMove(name, combFwd, combStr);
                bot.method_5728(!targetBlocking);
            }
        } else {
            // Steady state: move along the impulses set by aimAtTarget.
            meleeMove(name, meleeForwardImpulse, meleeStrafeImpulse);
            bot.method_5728(!wtapping && !targetBlocking);
        }
    }

    /** True when the bot carries none of the listed non-sword items, either
     *  worn in the chest slot or in the main 36 inventory slots. */
    private boolean isPureSwordKit() {
        // field_8833 worn in the chest slot also counts against a pure sword kit.
        if (bot.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)) return false;
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960() && (s.method_31574(class_1802.field_49814)
                    || s.method_31574(class_1802.field_8833)
                    || s.method_31574(class_1802.field_8301)
                    || s.method_31574(class_1802.field_23141)
                    || s.method_31574(class_1802.field_8069))) return false;
        }
        return true;
    }

    /** Target is currently consuming an item. */
    private boolean targetIsEating() {
        // Counts items with the food component, and field_8574, as eating.
        if (target == null || !target.method_6115()) return false;
        class_1799 used = target.method_6030();
        return used.method_58694(class_9334.field_50075) != null
                || used.method_31574(class_1802.field_8574);
    }

    /** Mark idle-navigation this tick when it acted. */
    private boolean idleNav(boolean acted) {
        // Marks the tick, so the next tick's no-target branch keeps the path.
        if (acted) idleNavTick = tickCount;
        return acted;
    }

    /** Stop using a shield held in the main hand, then reset the hold counter. */
    private void releaseHotbarShield() {
        // Only stops use when the item in use is a main-hand shield, so other uses are not cut
        // short.
        if (shieldHoldTicks > 0) {
            if (bot.method_6115() && bot.method_6058() == class_1268.field_5808
                    && bot.method_6030().method_31574(class_1802.field_8255)) {
                bot.method_6021();
            }
        }
        shieldHoldTicks = 0;
    }

    /**
     * True when the bot's main inventory holds any item carrying the food
     * component.
     */
    private boolean hasFoodInInventory() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (!st.method_7960()
                    && st.method_58694(class_9334.field_50075) != null) return true;
        }
        return false;
    }

    /** True when the target is a player with at least two empty armor slots. */
    private boolean targetArmorMissing(class_1309 t) {
        // Non-players never count as missing armor.
        if (!(t instanceof class_1657)) return false;
        int missing = 0;
        if (t.method_6118(class_1304.field_6169).method_7960()) missing++;
        if (t.method_6118(class_1304.field_6174).method_7960()) missing++;
        if (t.method_6118(class_1304.field_6172).method_7960()) missing++;
        if (t.method_6118(class_1304.field_6166).method_7960()) missing++;
        return missing >= 2;
    }

    /**
     * True when both sides are low, the bot holds a totem in the offhand and
     * the target is within reach plus three blocks.
     */
    private boolean totemSacrificeActive(class_1309 t) {
        // Example: a target at 5 HP, the bot at the retreat line with a totem in the offhand and
        // within reach plus 3 gives true.
        if (t == null || !t.method_5805()) return false;
        if (t.method_6032() > 6.0F) return false;                  // target ≤ 3 hearts
        if (bot.method_6032() > (float)(effectiveSettings.retreatHealthHearts() * 2.0)) return false;
        if (!offhandManager.hasTotemInOffhand()) return false;
        return bot.method_5739(t) <= attackRange + 3.0;
    }

    /**
     * Cooldown charge at which an in-combo swing fires: 0.9 plus the cadence
     * jitter, raised on a high-ping target, capped at full charge.
     */
    private float comboFireAt() {
        // Example: boost 0.1 against a high-ping target gives 0.9 + 0.1 + 0.08 = 1.08, capped to
        // 1.0.
        float base = 0.9f + comboCadenceBoost;
        // On a high-ping opponent wait a touch longer for full charge.
        base += targetHighPing ? 0.08f : 0f;
        return Math.min(base, 1.0f);
    }

    /** True when this swing should be held: hit-select is active this cycle,
     *  the hold limit is not reached, and the target player is about to swing
     *  or has jump-reset repeatedly while in reach. */
    private boolean shouldHoldSwing() {
        if (!hitSelectThisCycle) return false;
        // Example: jrJitter 2 allows up to 6 held ticks in a cycle.
        if (hitSelectHold >= 4 + jrJitter) return false;
        if (target instanceof class_1657 t) {
            // imminent = the opponent's attack is nearly charged.
            boolean imminent = t.method_7261(0f) >= 0.85f;
            return (imminent || oppJumpResets >= 2) && bot.method_5739(target) <= attackRange + 0.2;
        }
        return false;
    }

    /** Smoothed per-tick target velocity from sampled positions. Reset when the
     *  target changes, and implausibly large steps count as zero. Computed at
     *  most once per tick. */
    private class_243 targetVelocity() {
        // Cached per tick and per target, so repeated calls in one tick return the same value.
        if (fleeLastTick == tickCount && fleeLastTarget == target) {
            return fleeVel;
        }
        class_243 now = target.method_73189();
        if (fleeLastPos != null && fleeLastTarget == target && tickCount > fleeLastTick) {
            // Divides by the elapsed ticks, so a sampling gap still gives a per-tick step.
            class_243 step = now.method_1020(fleeLastPos).method_1021(1.0 / (tickCount - fleeLastTick));
            // A step longer than 2 blocks (squared length over 4) counts as no movement.
            if (step.method_37268() > 4.0) step = class_243.field_1353;
            // Half the old velocity plus half the new step; 0.2 and 0.4 give 0.3.
            fleeVel = fleeVel.method_1021(0.5).method_1019(step.method_1021(0.5));
        } else {
            fleeVel = class_243.field_1353;
        }
        fleeLastPos = now;
        fleeLastTarget = target;
        fleeLastTick = tickCount;
        return fleeVel;
    }

    /** True when the target moves horizontally away from the bot at speed. */
    private boolean targetFleeing() {
        if (target == null) return false;
        class_243 tv = targetVelocity();
        double sp = Math.sqrt(tv.field_1352 * tv.field_1352 + tv.field_1350 * tv.field_1350);
        // Slower than 0.12 blocks per tick horizontally is never fleeing.
        if (sp < 0.12) return false;
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.01) return false;
        // Velocity must point away from the bot (cosine above 0.5).
        return (tv.field_1352 * dx + tv.field_1350 * dz) / (sp * len) > 0.5;
    }

    /** Target is low (health plus absorption ≤ 10) and running away. */
    private boolean targetFinishable() {
        return target != null && target.method_6032() + target.method_6067() <= FINISH_HP && targetFleeing();
    }

    /** True when the block at the target's feet is a cobweb. */
    private boolean targetIsInWeb() {
        if (target == null) return false;
        // Only the block containing the target's feet is tested.
        class_2338 pos = class_2338.method_49637(target.method_23317(), target.method_23318(), target.method_23321());
        return bot.method_51469().method_8320(pos).method_27852(class_2246.field_10343);
    }

    private boolean botIsInWeb() {
        return WebDetect.touchingWeb(bot);
    }

    private int rollReactionDelay() {
        return EffectiveSettings.of(botName).difficultyParams().rollReactionTicks(RNG);
    }

    /** True once the charge reaches the threshold and a rolled reaction delay
     *  has elapsed. */
    private boolean readyToFire(float charge, float threshold) {
        // Example: a rolled delay of 2 makes the first ready call start the countdown and return
        // false, the next also false, and the third true.
        if (charge < threshold) return false;
        if (reactionCountdown == -1) reactionCountdown = rollReactionDelay();
        if (reactionCountdown > 0) { reactionCountdown--; return false; }
        reactionCountdown = -1;
        return true;
    }

    private float[] pickSwingRotation(EffectiveSettings es) {
        float yaw = straightYaw;
        float pitch = straightPitch;
        float p = (float) es.difficultyParams().missChance;
        swingIsMiss = false;
        // Miss probability comes from difficulty; 0 or less never misses.
        if (p <= 0f || RNG.nextFloat() >= p) {
            return new float[]{yaw, pitch};
        }
        swingIsMiss = true;
        // A miss is offset by up to 8 degrees of yaw and 6 of pitch either way, with pitch clamped
        // to plus or minus 90.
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

    /**
     * Applies only in ADAPTIVE style: blends a movement and pressure signal into a slow moving
     * average and stores the resolved style for this bot. Losing (12 HP or less, more than 6 HP
     * behind, or combo-locked) resolves to SAFE regardless of the average.
     */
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
            // closing is the target's velocity along the line toward the bot; above 0.1 counts as
            // approaching.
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
        // Each tick keeps 97% of the score and adds 3% of the signal; a constant signal of 1
        // starting from 0 crosses 0.2 after about 8 ticks.
        adaptiveScore = adaptiveScore * 0.97 + signal * 0.03;
        float botHp = bot.method_6032();
        float targetHp = target.method_6032();
        boolean losing = botHp <= 12.0f || botHp + 6.0f < targetHp || comboLockHits >= COMBO_LOCK_HITS;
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
     * Lands a crit swing this tick: syncs equipment, turns to the rolled rotation with sprint off,
     * then either whiffs or, within reach plus one and in line of sight, attacks and spawns 14
     * particles around the target. Every path sets pendingAttack, notifies the W-tap and strafe
     * controllers and asks for a block-hit.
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
            // Reach here is attack range plus 1, looser than swingReach.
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
        pendingAttack = true;
        wTap.onAttack();
        strafeController.onAttack();
        afterAttackBlockhit();
    }

    /**
     * Same rotation and bookkeeping as critSwingNow, but the hit goes through
     * BotCommands.attackOnce and sprint is left as the caller set it.
     */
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

    /**
     * Gates a swing on a melee-capable held item (or field_8547), facing within 60 degrees, line
     * of sight, mace smash permission and swingReach, then dispatches the move chosen by
     * decideMove.
     */
    private void tryAttack(WeaponSelector.WeaponType weapon) {
        if (target == null) return;
        class_1799 heldItem = bot.method_6047();
        WeaponSelector.WeaponType heldType = WeaponSelector.getType(heldItem);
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
        // swingReach is updated on every call with the current charge, so the reach can change
        // through a cycle.
        swingReach.tick(charge, this.attackRange, esForAim.difficultyParams().reachFlips);
        if (bot.method_5739(target) > swingReach.get(this.attackRange)) {
            // Out of reach, any pending crit jump is abandoned.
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

    /**
     * Each move maps to one do* handler; HOLD does nothing this tick.
     */
    private enum Move {
        AXE_FLICK, AXE_DISABLE, AUTO_CRIT, MIRROR_PUNISH, ANSWER_SWING, COMBO,
        CRIT_PHASE2, SWEEP, PIN_FLEEING, CRIT_JUMP, FALLBACK, HOLD,
    }

    /**
     * First hotbar axe slot, or -1.
     */
    private int flickAxeSlot() {
        for (int i = 0; i < 9; i++) {
            if (WeaponSelector.getType(bot.method_31548().method_5438(i)) == WeaponSelector.WeaponType.AXE) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Chooses one move per tick in strict priority: axe answers to a block, webbed-target crits,
     * reactive windows (auto crit, mirror punish, answer swing), an uppercut out of an enemy
     * combo, finishing a fleeing low target, an active combo, the crit's falling phase, then
     * sweep, pin, hold and finally a crit jump or a plain swing. Some branches also clear combo
     * state.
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
            if (jumpedForCrit) return Move.CRIT_PHASE2;
            // A webbed target with no crit possible falls through to the later checks.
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
            // Rolled once per incoming chain, with the difficulty's accuracy as the chance.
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
        // May start a combo that takes effect from the next call.
        maybeStartCombo();
        // Two or more enemies in reach, the target included, make a grounded sword sweep.
        if (weapon == WeaponSelector.WeaponType.SWORD && bot.method_24828()
                && countNearbyEnemies() >= 2) {
            return Move.SWEEP;
        }
        if (weapon == WeaponSelector.WeaponType.SWORD && bot.method_24828()
                && charge >= 0.95f
                && targetFinishable()) {
            return Move.PIN_FLEEING;
        }
        // An axe against a blocking target waits unless the disable move above fired.
        if (weapon == WeaponSelector.WeaponType.AXE && target.method_6039()) {
            return Move.HOLD;
        }
        if (canAttemptCrit()) return Move.CRIT_JUMP;
        return Move.FALLBACK;
    }

    private boolean comboOpener(String name, EffectiveSettings esForAim) {
        // A cornered or ledge-bound target is hit at once and a combo of 2 to 4 hits starts.
        if (targetCornered() || targetAtLedge()) {
            BotCommands.setMovement(server, name, 1f, 0f);
            bot.method_5728(true);
            orientAndSwing(esForAim);
            inCombo = true;
            comboHitsLeft = 2 + RNG.nextInt(3);
            return true;
        }
        boolean veryLaggy = targetPingMs > 200;
        // Otherwise the opener needs 2 or more blocks, or a very laggy target, and is refused
        // against a high-ping target near the edge of reach. Above 200 ms ping the hit lands
        // without starting a combo.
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
        // The shield stays down while a combo runs and our last hit is at most 20 ticks old.
        return inCombo && fightState.ticksSinceOurHit() <= 20;
    }

    private boolean maybeStartCombo() {
        if (targetPingMs <= 200 && shouldStartCombo()) {
            inCombo = true;
            // Combos begun here run 2 to 5 hits.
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
            // The flick is skipped while the target's invulnerable time is over 10.
            if (McCompat.invulnerableTime(target) > 10) return;
            // The previously selected slot is restored after the hit, with equipment synced on
            // both switches.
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
        // Clears the window so the auto crit fires once; the swing itself happens in the falling
        // phase.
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
        // Example: comboFireAt 0.9 with charge 0.92 swings, unless the target is descending and
        // fewer than 6 ticks have been held.
        if (charge >= comboFireAt()) {
            if (targetDescending() && swingHold < GOLDEN_RULE_MAX_WAIT) {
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
                // The combo ends when its counted hits are used up.
                if (comboHitsLeft <= 0) {
                    inCombo = false;
                }
            }
        }
    }

    private void doCritPhase2(WeaponSelector.WeaponType weapon, float charge, String name,
                               EffectiveSettings esForAim, boolean targetInWeb) {
        EffectiveSettings critEs = EffectiveSettings.of(name);
        // The difficulty's critThreshold is the vertical velocity the bot must fall faster than.
        double critVelThreshold = critEs.difficultyParams().critThreshold;
        boolean falling = bot.method_18798().field_1351 < critVelThreshold
                && bot.field_6017 > 0
                && !bot.method_24828();
        // A crit jump older than 15 ticks is abandoned.
        if (tickCount - critJumpTick > 15) {
            jumpedForCrit = false;
            return;
        }
        if (!falling) return;
        if (charge < CRIT_MIN_CHARGE) return;
        // No swing while the target's invulnerable time is over 2 or while it blocks.
        if (McCompat.invulnerableTime(target) > 2 || target.method_6039()) return;
        critSwingHold = 2;
        critSwingNow(esForAim, target);
        if (!targetInWeb && esForAim.roll()) {
            // On a passing roll the bot walks into the next knockback for 5 ticks, except against
            // a webbed target.
            noKbHoldW = 5;
        }
        jumpedForCrit = false;
        // A landed crit opens the double-crit and crit-chain windows.
        critFollowUpWindow = CRIT_FOLLOWUP_TICKS;
        critChainWindow = CRIT_CHAIN_TICKS;
    }

    private void doSweep(WeaponSelector.WeaponType weapon, float charge, String name,
                          EffectiveSettings esForAim, boolean targetInWeb) {
        // The sweep waits for full charge and is done standing still with sprint off.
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
        // A double crit is a second jump at an airborne target within 2.6 blocks while the
        // follow-up window is open.
        boolean doubleCrit = critFollowUpWindow > 0
                && !target.method_24828()
                && bot.method_5739(target) <= CRIT_PUNISH_RANGE;
        // Airborne: swing once the charge reaches 0.95 and field_6017 is above 0.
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
            // critNow: any chain or punish window with the target within 3.4 blocks lowers the
            // jump charge to 0.55 and skips the waits below.
            boolean critNow = (critChainWindow > 0
                    || targetLandWindow > 0
                    || healPunishWindow > 0
                    || armorPunishWindow > 0
                    || overextendWindow > 0
                    || axeController.punishActive())
                    && bot.method_5739(target) <= CRIT_CHAIN_RANGE;
            // earlyJump: the per-cycle early crit under 2 blocks, without heavy lag, corners or
            // ledges.
            boolean earlyJump = !critNow
                    && earlyCritThisCycle
                    && charge < 0.95f
                    && bot.method_5739(target) < 2.0
                    && targetPingMs <= 200
                    && !targetCornered()
                    && !targetAtLedge();
            // Example: with no window and no early jump the charge must reach 0.95; a chain window
            // accepts 0.55.
            if (charge < ((critNow || earlyJump) ? CRIT_CHAIN_JUMP_CHARGE : 0.95f)) return;
            if (!critNow && targetDescending() && swingHold < GOLDEN_RULE_MAX_WAIT) {
                swingHold++;
                return;
            }
            if (!critNow && shouldHoldSwing()) {
                hitSelectHold++;
                return;
            }
            if (!critNow && !readyToFire(charge, earlyJump ? 0.55f : 0.95f)) return;
            hitSelectHold = 0;
            // While the target's invulnerable time exceeds 6 the jump waits; outside critNow the
            // reaction countdown is zeroed so the next ready tick fires at once.
            if (McCompat.invulnerableTime(target) > 6) {
                if (!critNow) {
                    reactionCountdown = 0;
                }
                return;
            }
            swingHold = 0;
            // Plain jumps first try the sprint opener, which may replace the jump with a combo
            // hit.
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
            if (bot.method_18798().method_37268() < 0.0025) {
                BotCommands.jumpOnce(server, name);
                jumpedForCrit = true;
                critJumpTick = tickCount;
            }
        }
    }

    private void doFallback(WeaponSelector.WeaponType weapon, float charge, String name,
                             EffectiveSettings esForAim, boolean targetInWeb) {
        // The fallback always clears any crit jump.
        jumpedForCrit = false;
        // Swings at 0.95 charge after the reaction delay, waiting up to 6 ticks for a descending
        // target; a webbed target is only hit this way when the bot is webbed too.
        if ((!targetInWeb || botIsInWeb()) && charge >= 0.95f) {
            if (targetDescending() && swingHold < GOLDEN_RULE_MAX_WAIT) {
                swingHold++;
            } else if (readyToFire(charge, 0.95f)) {
                swingHold = 0;
                bot.method_5728(true);
                orientAndSwing(esForAim);
            }
        }
    }

    // -- Crafting automation
    /**
     * Turn Breeze Rods in the inventory into Wind Charges (1 rod -> 4 charges), up to four
     * rods per call, stopping once the bot carries at least 32 charges.
     */
    private void craftWindChargesFromBreezeRods() {
        class_1661 inv = bot.method_31548();
        // Example: 10 charges and one stack of 3 rods: each pass converts one rod, so after 3
        // passes the bot holds 22 charges and no rods.
        for (int crafted = 0; crafted < WIND_CHARGE_RODS_PER_CHECK; crafted++) {
            // Charges are recounted on each pass, the offhand included.
            int wc = 0;
            for (int i = 0; i < 36; i++) {
                class_1799 s = inv.method_5438(i);
                if (s.method_31574(class_1802.field_49098)) wc += s.method_7947();
            }
            if (bot.method_6079().method_31574(class_1802.field_49098)) wc += bot.method_6079().method_7947();
            if (wc >= WIND_CHARGE_RESERVE) return;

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
                    // A charge stack of 60 or less can take 4 more without passing 64.
                    if (s.method_7960() || (s.method_31574(class_1802.field_49098) && s.method_7947() <= 60)) {
                        room = true; break;
                    }
                }
            }
            if (!room) return;

            // consume one rod, merge 4 charges into the first available stack
            inv.method_5438(rodSlot).method_7934(1);
            class_1799 charges = new class_1799(class_1802.field_49098, 4);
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
                // If no stack or slot takes the charges after all, they are dropped and crafting
                // stops.
                if (!placed) { McCompat.drop(bot, charges, false); return; }
            }
        }
    }

    /**
     * Turn logs in the inventory into matching planks (1 log -> 4 planks), up to four logs per call.
     */
    private void craftPlanksFromLogs() {
        class_1661 inv = bot.method_31548();
        // The item registry maps log ids to plank ids by name.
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
            // Same room rule as for wind charges: a single log frees its own slot, otherwise an
            // empty slot or a plank stack of 60 or less is needed.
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
        // Example: "stripped_oak_log" loses its prefix, is cut at its last underscore and becomes
        // "oak_planks". A path with no underscore past its first character gives null.
        String path = items.method_10221(log.method_7909()).method_12832();
        String base = path.startsWith("stripped_") ? path.substring("stripped_".length()) : path;
        int cut = base.lastIndexOf('_');
        if (cut <= 0) return null;
        class_1792 planks = items.method_63535(class_2960.method_60656(base.substring(0, cut) + "_planks"));
        // A lookup result of null or field_8162 counts as no match.
        return (planks == null || planks == class_1802.field_8162) ? null : planks;
    }

    /** after an attack, request a blockhit with the offhand shield. The window depends on the
     *  play style and is longer against a high-ping target. */
    private void afterAttackBlockhit() {
        // Needs a shield in the offhand.
        if (!offhandManager.hasShieldInOffhand()) return;
        int baseWindow;
        // Example: SAFE against a high-ping target gives 40 + 8 = 48 ticks.
        switch (effectiveSettings.playStyle()) {
            case SAFE, DEFENSIVE -> baseWindow = 40;
            case AGGRESSIVE      -> baseWindow = 12;
            default              -> baseWindow = 30;
        }
        int window = baseWindow;
        if (targetHighPing) {
            window += 8;
        }
        shieldController.requestBlockhit(window);
    }

    //  target analysis — drives the combo engine's decisions.

    /** True when the target is airborne and moving down. */
    private boolean targetDescending() {
        if (target == null || target.method_24828()) return false;
        // Airborne and falling faster than 0.08 blocks per tick.
        return target.method_18798().field_1351 < -0.08;
    }

    /** True when the target is a player actively moving toward the bot. */
    private boolean opponentAggressive() {
        if (!(target instanceof class_1657)) return false;
        class_243 tv = target.method_18798();
        double hs = Math.sqrt(tv.field_1352 * tv.field_1352 + tv.field_1350 * tv.field_1350);
        // Slower than 0.03 blocks per tick horizontally never counts.
        if (hs < 0.03) return false;
        class_243 toBot = bot.method_73189().method_1020(target.method_73189());
        double len = Math.sqrt(toBot.field_1352 * toBot.field_1352 + toBot.field_1350 * toBot.field_1350);
        if (len < 1e-3) return false;
        // Horizontal speed component toward the bot; more than 0.05 counts as aggressive.
        double dot = (tv.field_1352 * toBot.field_1352 + tv.field_1350 * toBot.field_1350) / len;
        return dot > 0.05;
    }

    /** should the bot switch into combo mode this engage cycle? */
    private boolean shouldStartCombo() {
        if (target == null) return false;
        if (!comboThisCycle) return false;
        if (jumpedForCrit) return false;
        if (critChainWindow > 0) return false;
        // A live chain (one of our hits within 20 ticks) allows a combo even when a crit is
        // possible.
        boolean chainLive = fightState.comboHits() >= 1 && fightState.ticksSinceOurHit() <= 20;
        if (!chainLive && canAttemptCrit()) return false;             // crit takes priority over melee chains
        if (bot.method_5739(target) > attackRange + 0.5) return false; // must be in range to swing
        if (bot.method_6032() <= 3.0F) return false;
        if (target.method_6039()) return false;                       // target blocking — don't burn attacks
        class_243 vel = bot.method_18798();
        // The bot's own horizontal speed above 0.4 blocks per tick also refuses a combo.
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
            // Bots are never counted, even when the bot is the target.
            if (McCompat.tags(p).contains("tellarix")) continue;
            // The target always counts when in reach; others must pass the creative, follow and
            // ally filters.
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
        // 0.65 blocks per tick horizontally is the fastest allowed.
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
        // Tests the block one step past the target along the bot-to-target line, at feet and head
        // height.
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
        // Example: a target 2 blocks east of the bot gives a spot 1.5 blocks further east; that
        // block and the four below it must all have empty collision.
        class_2338 spot = class_2338.method_49637(
            target.method_23317() + (dx / len) * 1.5,
            target.method_23318(),
            target.method_23321() + (dz / len) * 1.5);
        // edge candidate = air; check the next 4 blocks below to confirm a real drop
        if (!lvl.method_8320(spot).method_26220(lvl, spot).method_1110()) return false;
        for (int down = 1; down <= 4; down++) {
            class_2338 below = spot.method_10087(down);
            if (!lvl.method_8320(below).method_26220(lvl, below).method_1110()) return false;
        }
        return true;
    }

    /** jump once to reset knockback when a close player target with a charged swing is looking
     *  at us while our own swing is still charging. */
    private void tryJumpReset() {
        // While cooling down, only the cooldown is ticked.
        if (jumpResetCooldown > 0) { jumpResetCooldown--; return; }
        if (target == null || !bot.method_24828()) return;
        if (bot.method_6115()) return;                  // don't interrupt item use
        if (bot.method_5739(target) > JR_RANGE) return;      // not close enough
        if (!(target instanceof class_3222 tp)) return;
        // only while our own swing is still charging
        if (bot.method_7261(0f) >= 0.7f) return;
        // only when the target's swing is charged
        if (tp.method_7261(0f) < JR_CHARGE_THRESHOLD) return;
        // target must be facing us
        class_243 look = tp.method_5720();
        class_243 toBot = bot.method_73189().method_1020(tp.method_73189()).method_1029();
        double dot = look.field_1352 * toBot.field_1352 + look.field_1350 * toBot.field_1350;
        if (dot < JR_FACING_DOT) return;
        // roll the jump-reset chance per trigger so the bot doesn't jump-reset every swing
        if (!EffectiveSettings.of(botName).rollJumpReset()) {
            jumpResetCooldown = JR_COOLDOWN_TICKS; // wait before re-roll
            return;
        }
        BotCommands.jumpOnce(server, botName);
        jumpResetCooldown = JR_COOLDOWN_TICKS;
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
        // dot < 0 means the velocity has a component pointing away from the target.
        return dot < 0.0; // our velocity points away from the target = kb.
    }

    // ── Hit-reaction layer (sword-only) ──
    private int     hitReact      = 0;    // 0 none, 1 delayed sprint hit, 2 crit jump

    private int     hitReactTicks = 0;    // ticks left on the current reaction
    private int     hitReactDelay = 0;    // sprint hit: ticks to wait before swinging
    private static final float  CHAIN_HP_FRACTION       = 0.80f;

    /**
     * After an anchor chain, crystals are picked for 60 ticks; an opponent tool seen within
     * MIRROR_TICKS (60) steers the pick in pickCpvp.
     */
    private static final int CRYSTAL_AFTER_CHAIN_TICKS = 60;
    private static final int MIRROR_TICKS = 60;

    /**
     * Pick a reaction to being hit by the target: a sprint hit when the next strong swing is
     * near (1), or a crit jump when the charge is close (2). It is carried out by
     * {@link #runHitReaction()}.
     */
    private void chooseHitReaction(boolean cpvpMode, boolean specialExecuting) {
        // Cleared first, so every early return leaves no reaction.
        hitReact = 0;
        // only when the target is the one hitting us and we hold a sword.
        if (target == null || !target.method_5805()
                || bot.method_6065() != target || cpvpMode || specialExecuting
                || healingController.isHealing() || bot.method_6115()) return;
        if (WeaponSelector.getType(bot.method_6047()) != WeaponSelector.WeaponType.SWORD) return;

        EffectiveSettings es = EffectiveSettings.of(botName);

        if (jumpedForCrit || critSwingHold > 0) {
            // mid-crit: only the crit reaction applies.
            if (ticksUntilCharge(CRIT_MIN_CHARGE) <= 8 && es.roll()) {
                // Needs 0.92 charge to be 8 or fewer ticks away and a passing roll; the reaction
                // gets 14 ticks.
                hitReact = 2; hitReactTicks = 14; hitReactDelay = 0;
            }
            return;
        }

        int delay = rollReactionDelay();
        // Example: delay 2 and 3 ticks until 90% charge satisfy 3 <= 4, so a sprint hit runs with
        // a 6-tick timer and 2 ticks of wait.
        if (ticksUntilStrong() <= 2 + delay && es.roll()) {
            hitReact = 1; hitReactTicks = 4 + delay; hitReactDelay = delay;
        } else if (!isHardIncomingHit() && ticksUntilCharge(CRIT_MIN_CHARGE) <= 8 && es.roll()) {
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
            // Returns false while waiting, so knockback handling can run in the meantime.
            if (hitReactDelay > 0) { hitReactDelay--; return false; }
            // Keeps waiting without giving up until the timer expires.
            if (!strongReady() || !canSwingAt(target) || McCompat.invulnerableTime(target) > 10) return false;
            // Counting the tick as knockback handling keeps the 10-tick cap in step.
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
        sprintOffForCrit();
        // Without enough charge or reach, or with invulnerable time over 10, the bot keeps falling
        // and retries on the next tick.
        if (bot.method_7261(0f) >= CRIT_MIN_CHARGE && canSwingAt(target) && McCompat.invulnerableTime(target) <= 10) {
            critSwingHold = 2;
            critSwingNow(es, target);
            jumpedForCrit = false;
            hitReact = 0; hitReactTicks = 0;
        }
        return true;
    }

    /** the "can we swing at him" gate: facing, line of sight and swing reach. */
    private boolean canSwingAt(class_1309 t) {
        // Uses the same reach source as tryAttack.
        return isFacingTarget() && bot.method_6057(t) && bot.method_5739(t) <= swingReach.get(attackRange);
    }

    //  small state queries used by the hit-reaction layer.

    /** true when the swing charge is above 90%. */
    private boolean strongReady() { return bot.method_7261(0.5f) > 0.9f; }

    /** ticks until the swing charge passes 90%. */
    private int ticksUntilStrong() {
        // Example: method_7279 10 and charge 0.5: ticker 5, first strong tick floor(9 - 0.5) + 1 =
        // 9, so 4 ticks remain.
        float delay = bot.method_7279();
        int ticker = Math.round(bot.method_7261(0f) * delay);
        int firstStrong = (int) Math.floor(0.9f * delay - 0.5f) + 1;
        return Math.max(0, firstStrong - ticker);
    }

    /** ticks until the named charge threshold is reached. */
    private int ticksUntilCharge(float charge) {
        float now = bot.method_7261(0f);
        // Example: charge 0.5, threshold 0.92 and method_7279 10 give ceil(4.2) = 5 ticks.
        return (now >= charge) ? 0 : (int) Math.ceil((charge - now) * bot.method_7279());
    }

    /** true when we're being knocked back faster than 0.38 blocks/tick — a hard hit. */
    private boolean isHardIncomingHit() {
        if (!isKnockedBack()) return false;
        class_243 vel = bot.method_18798();
        double horizSpeed = Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350);
        // Above 0.38 blocks per tick away from the target.
        return horizSpeed > 0.38;
    }

    /** the opponent is mid-crit-fall (descending + charged) — an incoming crit hit. */
    private boolean incomingCritDive() {
        if (!(target instanceof class_1657 p)) return false;
        if (p.method_24828()) return false;
        if (p.method_18798().field_1351 > -0.05) return false;             // not descending
        if (p.method_23318() < bot.method_23318() - 0.1) return false;     // not above us
        return p.method_7261(0f) >= 0.85f;                                 // and charged
    }

    // ── Fall-attack (mace/spear) incoming-crash detection + shield counter ──

    /** target at least 3 blocks above us, within 3.5 blocks horizontally, falling fast and
     *  carrying a mace or spear. */
    private boolean isIncomingFallAttack(class_1309 target) {
        if (target == null) return false;
        if (target.method_23318() - bot.method_23318() < MACE_DIVE_HEIGHT_MIN) return false;                   // not high enough
        double dx = target.method_23317() - bot.method_23317(), dz = target.method_23321() - bot.method_23321();
        if (dx * dx + dz * dz > MACE_DIVE_HORIZ_SQR) return false;                                          // too far to matter
        if (fallVelY(target) >= MACE_DIVE_FALL_VEL) return false;                                           // not falling yet
        return carriesSmashWeapon(target);                                                    // and carries a mace/spear
    }

    /** vertical velocity of an entity; the current target uses {@link #targetVelocity()}. */
    private double fallVelY(class_1309 e) {
        // The target uses the smoothed velocity; other entities use their raw velocity.
        return (e == target) ? targetVelocity().field_1351 : e.method_18798().field_1351;
    }

    /** does this entity carry a smash weapon (mace / spear) — the fall-attack tell. Players are
     *  checked through their inventory, other entities through their held items. */
    private boolean carriesSmashWeapon(class_1309 target) {
        // Players are checked across their inventory, others only through their two held items.
        if (target instanceof class_1657 p) return StunSlamDummy.carriesMaceOrSpear(p);
        return StunSlamDummy.isMaceOrSpear(target.method_6047()) || StunSlamDummy.isMaceOrSpear(target.method_6079());
    }

    /** should we be holding the shield right now? Only while a mace/spear carrier within 4.5
     *  blocks is airborne and more than half a block above us. */
    private boolean shouldHoldFallShield(class_1309 target) {
        if (target == null) return false;
        double dx = target.method_23317() - bot.method_23317(), dz = target.method_23321() - bot.method_23321();
        if (dx * dx + dz * dz > FALL_SHIELD_HOLD_HORIZ_SQR) return false;
        if (!carriesSmashWeapon(target)) return false;
        // A diver that has landed, or is within half a block above the bot, no longer needs the
        // shield.
        boolean atGround = target.method_24828() || target.method_23318() - bot.method_23318() <= FALL_SHIELD_LAND_HEIGHT;
        return !atGround;
    }

    private void faceEntity(class_1309 e) {
        class_243 eye = bot.method_33571();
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
        // With the bot on top of the target any direction will do, so +x is used.
        if (len < 0.01) { dx = 1.0; dz = 0.0; } else { dx /= len; dz /= len; }
        dodgeYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        dodgeTicksLeft = MACE_DODGE_TICKS;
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
        // Projects the dodge direction onto the bot's forward and right axes. Example: bot yaw 0
        // (forward +z) and dodge yaw 90 (toward -x) give forward 0 and strafe -1.
        float forward = (float) (ax * fx + az * fz);
        float strafe = (float) (ax * rx + az * rz);
        meleeMove(botName, forward, strafe);
        bot.method_5728(false);                            // no sprint
    }

    /** raise a shield against a fall attack: the offhand one if present, otherwise a shield
     *  moved into the main hand. */
    private void startFallAttackShield() {
        // Offhand shield first; any borrowed main-hand shield is returned so only one is up.
        if (offhandManager.hasShieldInOffhand()) {
            stopMainHandShield(); fallShieldUsesOffhand = true;
            if (!bot.method_6115()) bot.method_6019(class_1268.field_5810);
            return;
        }
        fallShieldUsesOffhand = false;
        // A shield already borrowed is reselected instead of moved again.
        if (mainHandShieldSlot < 0) startMainHandShield(); else {
            InventoryUtils.select(bot.method_31548(), mainHandShieldSlot);
            if (!bot.method_6115()) bot.method_6019(class_1268.field_5808);
        }
    }

    /** keep the fall-attack shield raised, falling back to a main-hand shield when the
     *  offhand one is gone. */
    private void tickFallAttackShield() {
        if (fallShieldUsesOffhand) {
            // The offhand shield is gone mid-hold, so the bot switches to borrowing one.
            if (!offhandManager.hasShieldInOffhand()) { fallShieldUsesOffhand = false; startMainHandShield(); return; }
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
        // Only stops use when the active offhand item is a shield, so other offhand uses are not
        // interrupted.
        if (fallShieldUsesOffhand && bot.method_6115()
                && bot.method_6058() == class_1268.field_5810
                && bot.method_6030().method_31574(class_1802.field_8255))
            bot.method_6021();
        fallShieldUsesOffhand = false;
    }

    /** find a shield, bring it into the hotbar if needed, select it and raise it in the main hand. */
    private void startMainHandShield() {
        class_1661 inv = bot.method_31548();
        int srcSlot = -1;
        // Searches all 36 main slots; the first shield found is used.
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8255)) { srcSlot = i; break; }
        }
        if (srcSlot < 0) return;
        int hotbarSlot;
        if (srcSlot < 9) {
            hotbarSlot = srcSlot;
            mainHandShieldSrc = -1;
        } else {
            // A shield outside the hotbar is moved in, and its origin is recorded for the swap
            // back.
            hotbarSlot = InventoryUtils.moveToHotbarSafe(inv, srcSlot);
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
        // Swaps copies of the hotbar and source stacks, putting each back in the other slot.
        if (mainHandShieldSrc >= 0 && mainHandShieldSrc != mainHandShieldSlot) {
            class_1661 inv = bot.method_31548();
            class_1799 inHotbar = inv.method_5438(mainHandShieldSlot).method_7972();
            class_1799 atSource = inv.method_5438(mainHandShieldSrc).method_7972();
            inv.method_5447(mainHandShieldSrc, inHotbar);
            inv.method_5447(mainHandShieldSlot, atSource);
        }
        mainHandShieldSlot = -1;
        mainHandShieldSrc = -1;
    }

    /**
     * Team targets farther than 64 blocks are ignored while escorting.
     */
    private static final double FOLLOW_ENGAGE_RANGE   = 64.0;

    // ── Ranged positioning and idle ───────────────────────────────────────────

    private void manageRangedPosition(double dist) {
        String name = botName;
        if (dist < RANGED_MIN) {
            pathFollower.reset();
            BotCommands.moveBackward(server, name);
            bot.method_5728(false);
        } else if (dist > RANGED_MAX) {
            pathFollower.chase(
                    target, target.method_73189());
            bot.method_5728(true);
            bunnyHopController.tick(true);
        } else {
            pathFollower.reset();
            BotCommands.stopMoving(server, name);
            bot.method_5728(false);
        }
    }

    private void idle() {
        // Wandering takes priority; only without it does the bot stop and run the idle humanizer.
        if (!wanderController.tick()) {
            BotCommands.stopMoving(server, botName);
            bot.method_5728(false);
            idleHumanizer.tick(tickCount);
        }

        // Keep a crossbow loaded while idle when one is available.
        if (weaponSelector.selectCrossbowIfAvailable()) {
            rangedController.tickPreload();
        }
    }

    // ── Crystal PvP mode ──────────────────────────────────────────────────────
    // Chain, anchor and crystal are alternated as one weapon. The pick follows
    // the target's height and health, a pending crystal after a chain, and
    // which tool the opponent used most recently.

    private enum CpvpPick { CHAIN, ANCHOR, CRYSTAL }

    /** Until this tick the pick stays on crystal after a chain. */
    private int crystalAfterChainUntil = 0;

    private int oppAnchorTick      = -10000; // opponent last seen holding an anchor or glowstone, or anchoring us
    private int oppCrystalTick     = -10000; // last crystal blast from this opponent
    private boolean anchorAfterCrystal = false; // when set, pick anchor (or chain at high HP) over crystal

    private static final double CRYSTAL_HIGH_GROUND  = 1.0;  // grounded target at least this far above the bot -> crystal
    private static final double CPVP_FOLLOW_DIST     = 3.0;    // beyond this the bot runs in to close the gap
    private static final double CPVP_CROWD_DIST      = 1.8;    // closer than this it backpedals

    private CpvpPick pickCpvp(class_1309 t) {
        // Chain HP: the opening phase, or the target at 80% of its max HP or more.
        boolean chainHp = fightState.isOpening() || t.method_6032() >= t.method_6063() * 0.8F;
        // A grounded target at least 1 block above the bot always gets crystals.
        if (t.method_24828() && (t.method_23318() - bot.method_23318()) >= CRYSTAL_HIGH_GROUND) {
            return CpvpPick.CRYSTAL;
        }
        if (tickCount < crystalAfterChainUntil) return CpvpPick.CRYSTAL;
        if (anchorAfterCrystal) return chainHp ? CpvpPick.CHAIN : CpvpPick.ANCHOR;
        if (chainHp) return CpvpPick.CHAIN;

        // Orient on the opponent: an anchor they used recently takes priority,
        // else a recent crystal exchange.
        int sinceAnchor  = tickCount - oppAnchorTick;
        int sinceCrystal = tickCount - oppCrystalTick;
        // Example: anchor seen 20 ticks ago and crystal 40 ago picks ANCHOR; anchor 70 ago and
        // crystal 40 ago picks CRYSTAL.
        if (sinceAnchor <= MIRROR_TICKS && sinceAnchor <= sinceCrystal) return CpvpPick.ANCHOR;
        if (sinceCrystal <= MIRROR_TICKS) return CpvpPick.CRYSTAL;
        return preferAnchorOverCrystal(t) ? CpvpPick.ANCHOR : CpvpPick.CRYSTAL;
    }

    /**
     * Holding field_23141 or field_8801 in the main hand stamps oppAnchorTick.
     */
    private void watchOpponentTool(class_1309 t) {
        class_1799 main = t.method_6047();
        if (main.method_31574(class_1802.field_23141)
                || main.method_31574(class_1802.field_8801)) {
            oppAnchorTick = tickCount;
        }
    }

    /** Record which tool the opponent hit the bot with, from the bot's last damage source. */
    private void noteBlastFrom(class_1309 t) {
        if (t == null) return;
        class_1282 src = bot.method_6081();
        if (src == null) return;
        // A blast counts as a crystal exchange when method_5526 is a class_1511 and method_5529 is
        // the target.
        if (src.method_5526() instanceof class_1511 && src.method_5529() == t) {
            oppCrystalTick = tickCount;
        } else if (src.method_49708(class_8111.field_42334)
                && bot.field_6012 - anchorPvpController.lastDetonateTick() > 2) {
            oppAnchorTick = tickCount; // explosion hit us that we didn't detonate -> they anchored
        }
    }

    // ── Crystal PvP footwork ──────────────────────────────────────────────────
    // Run straight in when out of range; strafe steadily while facing the
    // target once close.
    private int cpvpStrafeDir   = 1;
    private int cpvpStrafeTicks = 0;

    /** Minimum ticks between anchors. */
    private static final int CPVP_ANCHOR_MIN_GAP_TICKS = 10;

    /**
     * Beyond 3 blocks the bot runs in; otherwise it strafes one way for 15 to 39 ticks at a time,
     * smoothing yaw at 32 degrees per tick with sprint off, and backs off at half input inside 1.8
     * blocks.
     */
    private void cpvpFootwork(class_1309 target, double dist) {
        if (dist > CPVP_FOLLOW_DIST) {
            pathFollower.chase(
                    target, target.method_73189());
            bot.method_5728(true);
            return;
        }

        pathFollower.reset();

        // Each strafe direction is held for a random run before it is rerolled.
        if (--cpvpStrafeTicks <= 0) {
            cpvpStrafeDir   = RNG.nextBoolean() ? 1 : -1;
            cpvpStrafeTicks = 15 + RNG.nextInt(25);   // strafe the same way for 0.75–2s
        }
        float[] angles =
                BotMath.getAngles(
                        bot.method_33571().field_1352,
                        bot
                                .method_33571()
                                .field_1351,
                        bot
                                .method_33571()
                                .field_1350,
                        target.method_23317(),
                        target.method_23320(),
                        target.method_23321());

        // Smooth aim: a capped turn rate instead of snapping onto the target.
        float yaw = BotMath.wrapDegrees(
                BotMath.smoothYawToward(bot.method_36454(), angles[0], 32.0F));
        bot.method_36456(yaw);
        bot.method_5847(yaw);
        bot.method_5636(yaw);
        bot.method_5728(false);
        // strafe in place; backpedal only when crowding the target
        meleeMove(
                botName,
                dist < CPVP_CROWD_DIST ? -0.5F : 0.0F,
                cpvpStrafeDir);
    }

    /** Tick of the last active anchor state — keeps a gap between anchors. */
    private int lastAnchorActiveTick = -10000;

    // ── CPvP: low-ground positioning ──────────────────────────────────────────
    private static final int LOW_GROUND_RADIUS      = 8;    // horizontal search radius around the target
    private static final int LOW_GROUND_MAX_DROP    = 8;    // deepest floor below the target's feet
    private static final int LOW_GROUND_MIN_DROP    = 2;    // shallowest floor below the target's feet
    private static final double LOW_GROUND_PLACE_RANGE = 6.5; // max horizontal distance from the target

    // Follow/escort distances.
    private static final double STANDOFF_ENTER_DIST = 0.8;
    private static final double STANDOFF_LEAVE_DIST = 1.4;

    /**
     * Weighted choice between anchor and crystal for the current target. Never
     * prefers anchors in the class_1937.field_25180 dimension; always prefers
     * them during the opening; yields to crystals shortly after an active
     * anchor in crystal PvP mode. Otherwise a random roll weighted by the
     * target's state decides.
     */
    private boolean preferAnchorOverCrystal(class_1309 t) {
        if (t == null) return false;
        if (bot.method_51469().method_27983() == class_1937.field_25180) return false;
        boolean cpvp = inCrystalPvpMode(t);
        if (fightState.isOpening()) return true;
        // In crystal PvP, anchors wait 10 ticks after the last active anchor tick.
        if (cpvp && tickCount - lastAnchorActiveTick < CPVP_ANCHOR_MIN_GAP_TICKS) return false;
        // Example: a grounded, healthy, nearly still target scores 0.7 + 0.12 + 0.08 + 0.07 =
        // 0.97; in crystal PvP a target 2 or more blocks above the bot loses 0.15.
        double score = 0.7;
        if (t.method_24828()) score += 0.12;                 // grounded target
        if (t.method_6032() > 14.0F) score += 0.08;          // healthy target
        double speedSq = t.method_18798().method_37268();
        if (speedSq < 0.02) score += 0.07;                   // nearly still target
        if (cpvp && (t.method_23318() - bot.method_23318() >= 2.0)) score -= 0.15; // target well above the bot
        return RNG.nextDouble() < score;
    }

    /**
     * True when the target is a living player within 40 blocks and the bot
     * carries class_1802.field_8288 plus a full crystal or anchor kit (anchors
     * only outside the class_1937.field_25180 dimension).
     */
    private boolean inCrystalPvpMode(class_1309 t) {
        if (!(t instanceof class_1657) || !t.method_5805()) return false;
        if (bot.method_5739(t) > 40) return false;
        if (!hasItemInInventory(class_1802.field_8288)) return false;
        boolean crystalReady = hasItemInInventory(class_1802.field_8301)
                && hasItemInInventory(class_1802.field_8281);
        boolean anchorReady = hasItemInInventory(class_1802.field_23141)
                && hasItemInInventory(class_1802.field_8801)
                && bot.method_51469().method_27983() != class_1937.field_25180;
        return crystalReady || anchorReady;
    }

    private boolean hasItemInInventory(class_1792 item) {
        class_1661 inv = bot.method_31548();
        // Checks slots 0 through 40, which goes past the 36 main slots.
        for (int i = 0; i <= 40; i++) {
            if (inv.method_5438(i).method_31574(item)) return true;
        }
        return false;
    }

    /**
     * Scans the columns around {@code target} for a spot to stand on: a solid
     * floor with two air blocks above it, between {@value #LOW_GROUND_MIN_DROP}
     * and {@value #LOW_GROUND_MAX_DROP} blocks below the target's feet and
     * within {@value #LOW_GROUND_PLACE_RANGE} blocks horizontally. Returns the
     * spot closest to the target horizontally, or {@code null} if none is found.
     */
    private class_243 findLowGroundNearTarget(class_1309 target) {
        if (target == null) return null;
        class_1937 level = bot.method_51469();
        double tx = target.method_23317(), tz = target.method_23321();
        // Floor of the target's feet y; the drops below are measured from it.
        int targetFeetY = (int) Math.floor(target.method_23318());
        class_243 best = null;
        double bestDist = Double.MAX_VALUE;

        for (int dx = -LOW_GROUND_RADIUS; dx <= LOW_GROUND_RADIUS; dx++) {
            for (int dz = -LOW_GROUND_RADIUS; dz <= LOW_GROUND_RADIUS; dz++) {
                int bx = (int) Math.floor(tx) + dx;
                int bz = (int) Math.floor(tz) + dz;
                // scan downward for the first floor with headroom below the target
                for (int drop = LOW_GROUND_MIN_DROP; drop <= LOW_GROUND_MAX_DROP; drop++) {
                    // For each column, drops 2 to 8 below the feet are tried top-down; the first
                    // solid top face with two clear blocks above it is the column's only
                    // candidate.
                    class_2338 floor = new class_2338(bx, targetFeetY - drop, bz);
                    if (level.method_8320(floor).method_26206(level, floor, class_2350.field_11036)) {
                        // floor is solid — standing spot is the block above it
                        class_2338 standBlock = floor.method_10084();
                        // need two air blocks (headroom) to stand there
                        if (level.method_8320(standBlock).method_26215()
                                && level.method_8320(standBlock.method_10084()).method_26215()) {
                            class_243 standPos = class_243.method_24953(standBlock);
                            double hdx = standPos.field_1352 - tx;
                            double hdz = standPos.field_1350 - tz;
                            double hdist = hdx * hdx + hdz * hdz;
                            // A candidate beyond 6.5 blocks, or no closer than the best, still
                            // ends the column, since only the highest spot per column is
                            // considered.
                            if (hdist > LOW_GROUND_PLACE_RANGE * LOW_GROUND_PLACE_RANGE || !(hdist < bestDist)) break;
                            bestDist = hdist;
                            best = standPos;
                            break; // found a spot in this column, no need to go deeper
                        }
                    }
                }
            }
        }
        return best;
    }

    private boolean isFacingTarget() {
        if (target == null) return false;
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        float targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // Within 60 degrees of head yaw counts as facing.
        float yawDiff = Math.abs(BotMath.wrapDegrees(bot.method_5791() - targetYaw));
        return yawDiff < 60f;
    }

    /**
     * While this bot escorts {@code followName}, resolve who it should be fighting,
     * in priority order:
     * <ol>
     *   <li>its own per-bot attack target, if it is an enemy and not a team order;</li>
     *   <li>the target chosen by its team's targeting mode.</li>
     * </ol>
     * Returns null if it has nothing to chase, including when the foe is the
     * escorted entity, in another level or beyond {@value #FOLLOW_ENGAGE_RANGE} blocks.
     */
    private class_1309 orderedTargetWhileFollowing(String followName) {
        class_3222 escorted = resolveFollowEntity(followName);
        // 1. its own specific attack target wins over team orders
        String ordered = BotManager.getAttackTarget(botName);
        // Team orders stored as attack targets are skipped here, so only the bot's own order wins.
        if (ordered != null && TeamFormationOrders.isTeamOrder(botName, ordered)) ordered = null;
        if (ordered != null) {
            class_3222 t = BotManager.resolvePlayerOrBotByName(server, ordered);
            if (t != null && t != bot && t != escorted && t.method_5805() && !t.method_7325()
                    && !TeamManager.isAlliedWithBot(botName, t.method_5820())) {
                return t;
            }
            // A missing, dead or spectator order is cleared; an allied or escorted one is kept but
            // not returned.
            if (t == null || !t.method_5805() || t.method_7325()) BotManager.clearAttackTarget(botName);
        }
        // 2. no per-bot target — fall back to the team's targeting
        BotTeam team = TeamManager.getTeamForBot(botName);
        if (team == null) return null;
        EffectiveSettings es = EffectiveSettings.of(botName);
        class_3222 chosen = switch (team.getMode()) {
            case SPECIFIC       -> resolveSpecificTeamTarget(team, es, botName);
            case SPECIFIC_TEAMS -> shareOrCloser(
                    pinnedTarget(es, botName),
                    nearestFromTargetTeams(team.getName(), team.getTargetTeamNames(), es));
            default -> null;
        };
        // Team targets are ignored when they are the escorted player, in another level, or beyond
        // 64 blocks.
        if (chosen == null || chosen == escorted) return null;
        if (chosen.method_51469() != bot.method_51469()) return null;
        if (bot.method_5739(chosen) > FOLLOW_ENGAGE_RANGE) return null;
        return chosen;
    }

    /**
     * Whether the current target is one this bot was ordered to fight — its
     * own per-bot attack command, or a foe picked by its team's targeting mode.
     */
    private boolean onOrderedFight() {
        // Only a living player target can count as ordered.
        if (!(target instanceof class_3222 t) || !t.method_5805()) return false;
        String name = t.method_5820();
        String ordered = BotManager.getAttackTarget(botName);
        if (ordered != null && ordered.equalsIgnoreCase(name)
                && !TeamFormationOrders.isTeamOrder(botName, ordered)) return true;
        BotTeam team = TeamManager.getTeamForBot(botName);
        if (team == null) return false;
        return switch (team.getMode()) {
            // SPECIFIC: a listed name or the bot's assigned target; SPECIFIC_TEAMS: a member of a
            // listed team other than the bot's own.
            case SPECIFIC       -> TeamManager.targetNamesContains(team.getTargetNames(), name)
                    || name.equalsIgnoreCase(String.valueOf(TeamManager.getAssignedTarget(botName)));
            case SPECIFIC_TEAMS -> {
                BotTeam theirs = TeamManager.getTeamForMember(name);
                yield theirs != null && !theirs.getName().equalsIgnoreCase(team.getName())
                        && team.getTargetTeamNames().contains(theirs.getName());
            }
            default -> false;
        };
    }

    /**
     * Who to fight while escorting {@code followName}, or null to keep escorting.
     *
     * <p>The bot only engages what it was given: an ordered target, a team
     * order target near the escorted entity, or the player who last hurt it
     * while that player stays near the escorted entity.</p>
     */
    private class_1309 resolveEscortThreat(String followName) {
        // Ordered targets come first and ignore the leash.
        class_1309 chosen = orderedTargetWhileFollowing(followName);
        if (chosen != null) return chosen;
        // Leash range around the escorted entity; a regroup distance replaces it,
        // and a bot already beyond that distance stops fighting.
        double leash = ESCORT_LEASH;
        class_3222 escortedBoss = resolveFollowEntity(followName);
        double regroup = TeamFormationOrders.regroupDistance(botName, followName);
        // Example: regroup 16 makes the leash 16, and a bot more than 16 from the escorted entity
        // drops its grudge and goes back to following.
        if (regroup > 0) {
            leash = regroup;
            if (escortedBoss != null && bot.method_5739(escortedBoss) > regroup) {
                revengeTargetName = null;
                return null;
            }
        }
        // A team order target is engaged when it is a live enemy within the leash.
        String orderTarget = BotManager.getAttackTarget(botName);
        if (orderTarget != null && TeamFormationOrders.isTeamOrder(botName, orderTarget)) {
            class_3222 t = BotManager.resolvePlayerOrBotByName(server, orderTarget);
            // A team order target is engaged only within the leash of the escorted entity.
            if (t != null && t != bot && t.method_5805() && !t.method_7325()
                    && !TeamManager.isAlliedWithBot(botName, t.method_5820())
                    && (escortedBoss == null || t.method_5739(escortedBoss) <= leash)) {
                return t;
            }
        }
        // Remember the last player who hurt the bot by name and keep engaging it.
        class_1309 lastHurt = bot.method_6065();
        // The last attacker becomes the grudge even if it fails the checks below.
        if (lastHurt instanceof class_3222 sp
                && sp.method_5805() && !sp.method_7325()
                && sp != bot && !sp.method_5820().equals(botName)) {
            revengeTargetName = sp.method_5820();
        }
        if (revengeTargetName == null) return null;
        class_3222 threat = BotManager.resolveOtherPlayerByName(server, bot, revengeTargetName);
        if (threat == null || threat.method_7325()
                || TeamManager.isAlliedWithBot(botName, threat.method_5820())) {
            revengeTargetName = null;
            return null;
        }
        if (!threat.method_5805()) { revengeTargetName = null; return null; }

        String threatName = threat.method_5820();
        BotTeam followedTeam = resolveTeamByName(followName);
        // Attackers on the followed team, or the escorted player itself, are never engaged.
        if (followedTeam != null && TeamManager.isMemberOfTeam(followedTeam.getName(), threatName)) {
            revengeTargetName = null;
            return null;
        }
        class_3222 escorted = resolveFollowEntity(followName);
        if (escorted != null) {
            if (threatName.equalsIgnoreCase(escorted.method_5820())) {
                revengeTargetName = null;
                return null;
            }
            // A grudge only holds while the attacker stays near the escorted entity.
            if (threat.method_5739(escorted) > leash) {
                revengeTargetName = null;
                return null;
            }
        }
        return threat;
    }

    /** Resolve the entity being followed (human, other bot, or nearest member of a team). */
    private class_3222 resolveFollowEntity(String name) {
        // Human first, then a tracked bot other than itself, then the nearest member of a team
        // with that name.
        if (name == null) return null;
        String selfName = botName;
        class_3222 human = BotManager.resolveNonBotPlayerByName(server, name);
        if (human != null && human.method_5805()) return human;
        class_3222 otherBot = BotManager.resolveTrackedBotPlayer(server, name);
        if (otherBot != null && otherBot.method_5805()
                && !otherBot.method_5820().equalsIgnoreCase(selfName)) return otherBot;
        BotTeam team = resolveTeamByName(name);
        if (team != null) return nearestTeamMember(team, selfName);
        return null;
    }

    /**
     * Exact name first, then a case-insensitive scan over team names.
     */
    private BotTeam resolveTeamByName(String name) {
        if (name == null) return null;
        BotTeam t = TeamManager.get(name);
        if (t != null) return t;
        for (String tn : TeamManager.teamNames()) {
            if (tn.equalsIgnoreCase(name)) return TeamManager.get(tn);
        }
        return null;
    }

    /**
     * Nearest living member, humans and bots alike, excluding itself.
     */
    private class_3222 nearestTeamMember(BotTeam team, String selfName) {
        class_3222 best = null; double bestSq = Double.MAX_VALUE;
        List<String> members = new ArrayList<>();
        members.addAll(team.getPlayerNames());
        members.addAll(team.getBotNames());
        for (String memberName : members) {
            if (memberName.equalsIgnoreCase(selfName)) continue;
            class_3222 m = BotManager.resolvePlayerOrBotByName(server, memberName);
            if (m == null || !m.method_5805()) continue;
            double d = bot.method_5858(m);
            if (d < bestSq) { bestSq = d; best = m; }
        }
        return best;
    }

    // ── Following ─────────────────────────────────────────────────────────────

    private void tickFollow(String playerName) {
        // Walks to the leader, or to this bot's formation slot, using elytra flight when enabled,
        // and once in place stands still facing the leader or the formation direction. A missing
        // or dead leader stops the bot.
        class_3222 followEntity = resolveFollowEntity(playerName);

        if (followEntity != null && followEntity.method_5805()) {
            boolean fly = BotManager.isFollowElytra(botName);
            // Each bot takes its own slot in the formation.
            FollowFormation.Type formation = BotManager.getFollowFormation(botName);
            class_243 goal;
            double stopDist;
            if (formation == FollowFormation.Type.NONE) {
                // no formation: follow the leader directly
                goal = followEntity.method_73189();
                // Without a formation the bot stops within 2.5 blocks of the leader.
                stopDist = 2.5;
            } else {
                List<String> group = BotManager.followGroupAlive(server, playerName, fly);
                // Slot index among the living followers; a negative result is treated as slot 0.
                int idx = TeamFormationOrders.slotIndex(server, botName, playerName, group,
                        formation, BotManager.getFollowRowWidth(botName), true);
                int n = Math.max(1, group.size());
                int rowWidth = BotManager.getFollowRowWidth(botName);
                if (idx < 0) idx = 0;
                // World-aligned shapes hold a fixed yaw; the others follow the
                // leader's facing.
                FormationAnchor.Anchored anchor = FormationAnchor.of(
                        followEntity, bot.method_51469().method_75260());
                // Formation yaw is 0 for world-aligned shapes and the anchor's yaw otherwise.
                formationYaw = FollowFormation.worldAligned(formation)
                        ? 0.0f : anchor.yaw();
                // team tactics override the default slot spacing
                TeamTactics orders = TeamFormationOrders.tacticsFor(botName);
                double spacing = orders != null ? orders.spacing : 2.0;
                goal = FollowFormation.slotWorldSpacedCentred(formation, idx, n, rowWidth,
                        anchor.pos(), formationYaw, true, spacing);
                // hysteresis: converge tightly, leave the slot only when displaced further
                stopDist = inFormationSlot ? SLOT_LEAVE_DIST : SLOT_ENTER_DIST;
            }

            // Flight returns true when it handled the tick; otherwise the walking logic below
            // runs.
            if (fly) {
                releaseFormationStance();
                // when flying doesn't handle this tick, fall through to walking
                if (elytraFollowController.tickFly(goal, followEntity.method_23318())) return;
            } else if (elytraFollowController.isFlying()) {
                elytraFollowController.land();   // mode toggled off mid-flight
            }

            double dx = goal.field_1352 - bot.method_23317();
            double dz = goal.field_1350 - bot.method_23321();
            double dist = Math.sqrt(dx * dx + dz * dz);

            if (dist > stopDist) {
                inFormationSlot = false;   // left the slot; re-converge precisely
                // Path to the goal with the leader as the temporary target.
                class_1309 prevTarget = this.target;
                // Swapped so the chase sees the leader as target, and restored right after.
                this.target = followEntity;
                if (formation == FollowFormation.Type.NONE) {
                    pathFollower.chase(
                            goal,
                            followEntity.method_73189());
                } else {
                    pathFollower.chase(goal);
                }
                this.target = prevTarget;

                TeamTactics pace = formation == FollowFormation.Type.NONE ? null
                        : TeamFormationOrders.tacticsFor(botName);
                double speed = pace != null ? pace.movementSpeed : 1.0;
                // Example: pace 0.7 scales speed to 0.7 and walks; pace 1.5 sprints and, over 4
                // blocks away and grounded, hops.
                if (speed < 0.95) {
                    // slow pace: scale the movement down and walk
                    setSpeedScale((float) speed);
                    bot.method_5728(false);
                } else {
                    // Sprints when more than 3 blocks away or when the pace is above 1.25.
                    bot.method_5728(dist > 3.0 || speed > 1.25);
                    // a fast pace hops to keep up when far from the slot
                    if (speed >= 1.5 && dist > 4.0 && bot.method_24828()
                            && !BunnyHopController.runsInsteadOfHopping(bot)) {
                        BotCommands.jumpOnce(server, botName);
                    }
                }
                applyFormationStance(pace, formation, false);
            } else {
                pathFollower.reset();
                BotCommands.stopMoving(server, botName);
                bot.method_5728(false);
                // Arrived at the slot: face the leader, or the formation's facing.
                inFormationSlot = true;
                applyFormationStance(
                        formation == FollowFormation.Type.NONE
                                ? null : TeamFormationOrders.tacticsFor(botName),
                        formation, true);
                // Faces the leader using the atan2(-dx, dz) yaw convention.
                float yaw = formation == FollowFormation.Type.NONE
                        ? (float) Math.toDegrees(Math.atan2(
                        -(followEntity.method_23317() - bot.method_23317()),
                        followEntity.method_23321() - bot.method_23321()))
                        : formationYaw;
                bot.method_36456(yaw);
                bot.method_5847(yaw);
                bot.method_5636(yaw);
            }

            // Look-at orders are still ticked after following.
            BotManager.tickLookAt(bot, server);
        } else {
            BotCommands.stopMoving(server, botName);
            bot.method_5728(false);
        }
    }

    /**
     * Slot hysteresis: the bot arrives within 0.45 and leaves only when displaced past 0.9.
     */
    private static final double SLOT_ENTER_DIST = 0.45;  // close enough to count as in the slot
    private static final double SLOT_LEAVE_DIST = 0.9;   // re-converge only when actually displaced
    private boolean inFormationSlot = false;  // hysteresis so a bot doesn't oscillate in/out near its slot
    private float formationYaw = 0.0F;

    // Movement speed scale applied through the bot's action pack; a full-speed
    // scale is only re-applied when it changes from a reduced one.
    private boolean speedScaled = true;
    /**
     * Reduced scales are always sent, and a full scale only when leaving a reduced one, so full
     * speed is not re-sent every tick. Example: 0.7 then 1.0 sends both; 1.0 then 1.0 sends
     * nothing.
     */
    private void setSpeedScale(float scale) {
        boolean scaled = scale < 0.999f;
        if (!scaled && !speedScaled) return;
        speedScaled = scaled;
        // With no action pack nothing is applied, though speedScaled already records the request.
        BotPlayerActionPack pack = Internals.get().actionPack(bot);
        if (pack != null) pack.setSpeedScale(scale);
    }

    // Formation stance: a raised offhand shield in formation, with sneaking
    // for the shield-wall behaviour.
    private boolean formationStance = false;

    /**
     * Raises the offhand shield in formation, sneaking for SHIELD_WALL, when the tactics ask for a
     * shield, an offhand shield is present and the bot holds its slot or an enemy is within 24
     * blocks; otherwise any stance is released.
     */
    private void applyFormationStance(TeamTactics orders,
                                      FollowFormation.Type formation,
                                      boolean holdingSlot) {
        // raise the shield only in a formation whose tactics don't leave it free,
        // while holding the slot or with an enemy close by
        boolean want = orders != null && formation != FollowFormation.Type.NONE
                && orders.shieldBehaviour != TeamTactics.ShieldBehaviour.FREE
                && bot.method_6079().method_31574(class_1802.field_8255)
                && (holdingSlot || enemyWithin(24.0));
        if (!want) { releaseFormationStance(); return; }
        // Only starts use when nothing is in use, so an ongoing use is not replaced.
        if (!bot.method_6115()) {
            bot.method_6019(class_1268.field_5810);
        }
        bot.method_5660(orders.shieldBehaviour
                == TeamTactics.ShieldBehaviour.SHIELD_WALL);
        formationStance = true;
    }

    private void releaseFormationStance() {
        // Only undoes a stance this class set.
        if (!formationStance) return;
        formationStance = false;
        // Stops the item only if it is an offhand shield.
        if (bot.method_6115()
                && bot.method_6058() == class_1268.field_5810
                && bot.method_6030().method_31574(
                        class_1802.field_8255)) {
            bot.method_6075();
        }
        bot.method_5660(false);
    }

    /**
     * Case-insensitive index of name in the list, or -1.
     */
    private static int indexOfIgnoreCase(List<String> list, String name) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).equalsIgnoreCase(name)) return i;
        return -1;
    }

    public class_1309 getTarget() {
        return target;
    }

    public class_3222 getBot() {
        return bot;
    }

    public String getRevengeTargetName() {
        return revengeTargetName;
    }

    /**
     * Sets the revenge name directly; findTarget and resolveRevenge still validate it before it is
     * used.
     */
    public void notifyHurtBy(String attackerName) {
        revengeTargetName = attackerName;
    }

    /**
     * Writes the attribute only when method_6201 differs from attackRange by more than 1e-6, so an
     * unchanged range causes no write.
     */
    private void applyReachAttribute() {
        class_1324 attr =
                bot.method_5996(
                        class_5134
                                .field_47759);
        if (attr == null) return;
        if (Math.abs(attr.method_6201() - attackRange)
                > 1e-6) {
            attr.method_6192(attackRange);
        }
    }

}
