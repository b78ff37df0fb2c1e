package tellarix;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.MinecraftServer;

import tellarix.nick.NickManager;
import tellarix.settings.TechniqueConfig;
import tellarix.team.TeamManager;

/**
 * The settings that actually apply to one specific bot.
 *
 * Team-scoped settings come from the bot's {@link tellarix.team.TeamManager.BotTeam} when it
 * has one, otherwise from the global {@link BotSettings}. A personal difficulty, when set,
 * takes precedence over the team's or global difficulty params.
 *
 * Instances are immutable snapshots taken at construction time.
 */
public final class EffectiveSettings {
    /**
     * Team, personal difficulty and resolved playstyle are fixed here; each accessor still reads
     * the team's or global value at the moment it is called.
     */
    private final TeamManager.BotTeam team;
    private final BotSettings.PlayStyle playStyle;
    private final DifficultyParams botDifficulty; // null => use team's difficulty params

    // Snapshots shared for one server tick and one settings epoch; cleared when either changes.
    private static final ConcurrentHashMap<String, EffectiveSettings> CACHE = new ConcurrentHashMap<>();
    // The server tick the cache is valid for.
    private static volatile int cachedTick = -1;
    // The settings epoch the cache is valid for.
    private static volatile long cachedEpoch = -1L;

    /** Settings epoch; bumped by {@link #invalidate()} to drop cached snapshots. */
    private static final AtomicLong EPOCH = new AtomicLong();

    // One-entry fast path for `of()`, only read and written on the server thread.
    private static String lastName;
    private static Object lastServer;

    /** Marks all cached snapshots as stale. */
    public static void invalidate() { EPOCH.incrementAndGet(); }

    /**
     * A settings snapshot for {@code botName}, possibly a cached one rather than a fresh
     * build. The name is resolved through {@link NickManager#realNameOf} first.
     */
    public static EffectiveSettings of(String botName) {
        // A null name never reaches CACHE, because ConcurrentHashMap rejects null keys; it gets an
        // uncached build instead.
        if (botName == null) return new EffectiveSettings((String) null);
        // Cache keys are real names, so a nick and its real name share one snapshot.
        botName = NickManager.realNameOf(botName);
        MinecraftServer s = TellaRix.SERVER;
        // Without a server there is no tick to key the cache on, so build fresh.
        if (s == null) return new EffectiveSettings(botName);
        // t and e together decide whether the fast path and CACHE still hold.
        int t = s.method_3780();
        long e = EPOCH.get();
        // The one-entry fast path is read and written only when mt is true.
        boolean mt = s.method_18854();
        // The name is compared by reference, so a hit needs the same String instance as the last
        // call; an equal but distinct String just falls through to the map. The cache's own tick
        // and epoch must also still match, so a clear made since the entry was stored stops the
        // hit.
        if (mt && botName == lastName && s == lastServer && t == lastTick && e == lastEpoch
                && t == cachedTick && e == cachedEpoch) return lastValue;
        // A new tick or an invalidate() drops every snapshot, so a snapshot lives at most one tick
        // and one epoch.
        if (t != cachedTick || e != cachedEpoch) {
            CACHE.clear();
            cachedTick = t;
            cachedEpoch = e;
        }
        EffectiveSettings hit = CACHE.get(botName);
        // A plain get serves hits without computeIfAbsent; on a miss computeIfAbsent builds at
        // most one snapshot per name while it stays mapped.
        EffectiveSettings v = hit != null ? hit : CACHE.computeIfAbsent(botName, EffectiveSettings::new);
        if (mt) { lastName = botName; lastServer = s; lastTick = t; lastEpoch = e; lastValue = v; }
        return v;
    }

    /**
     * Declared after of(); static fields start at -1 before of() first runs.
     */
    private static int    lastTick   = -1;   // last tick the fast-path was valid on

    // EPOCH the fast-path entry was stored under.
    private static long   lastEpoch  = -1L;
    private static EffectiveSettings lastValue;

    /** Builds a fresh snapshot from the bot's team, personal difficulty and playstyle. */
    public EffectiveSettings(String botName) {
        team = TeamManager.getTeamForBot(botName);
        botDifficulty = BotSettings.botDifficultyFor(botName);
        // With no team, TeamManager yields null and every team-scoped accessor falls back to
        // BotSettings.
        BotSettings.PlayStyle raw = BotSettings.playStyleFor(botName);
        // ADAPTIVE is replaced by the style it resolves to for this bot.
        playStyle = (raw == BotSettings.PlayStyle.ADAPTIVE) ? BotSettings.adaptiveResolvedFor(botName) : raw;
    }

    /** The bot's resolved playstyle (ADAPTIVE already collapsed to its underlying choice). */
    public BotSettings.PlayStyle playStyle() { return playStyle; }

    /**
     * Every accessor of this form prefers the team's field and uses the global BotSettings field
     * only when the bot has no team.
     */
    public boolean equipArmor()              { return team != null ? team.equipArmor : BotSettings.equipArmor; }
    public boolean usePotions()              { return team != null ? team.usePotions : BotSettings.usePotions; }
    public boolean retreat() {
        // A team retreat order always wins over the playstyle
        if (retreatOrdered()) return true;
        // Without an order, SAFE and DEFENSIVE always retreat and AGGRESSIVE never does; any other
        // style uses the configured flag.
        return switch (playStyle) {
            case SAFE, DEFENSIVE -> true;
            case AGGRESSIVE -> false;
            default -> team != null ? team.retreat : BotSettings.retreat;
        };
    }
    /**
     * The team's explicit retreat order. {@link #retreat} returns true whenever this is set,
     * regardless of playstyle.
     */
    public boolean retreatOrdered() {
        // False when the bot has no team or the team has no tactics.
        return team != null && team.tactics != null && team.tactics.retreatWhenLow;
    }
    public boolean useCobwebs()              { return team != null ? team.useCobwebs : BotSettings.useCobwebs; }
    public BotSettings.BunnyHopMode bunnyHopMode()           { return team != null ? team.bunnyHopMode : BotSettings.bunnyHopMode; }
    public boolean autoTarget()              { return team != null ? team.autoTarget : BotSettings.autoTarget; }
    public boolean targetPlayers()           { return team != null ? team.targetPlayers : BotSettings.targetPlayers; }
    public boolean targetBots()              { return team != null ? team.targetBots : BotSettings.targetBots; }
    public boolean targetMobs()              { return team != null ? team.targetMobs : BotSettings.targetMobs; }
    public BotSettings.Difficulty difficulty()               { return team != null ? team.difficulty : BotSettings.difficulty; }
    // Personal difficulty > team > global.
    public DifficultyParams difficultyParams()               { return botDifficulty != null ? botDifficulty : team != null ? team.difficultyParams : BotSettings.difficultyParams; }
    public boolean revengeMode()             { return team != null ? team.revengeMode : BotSettings.revengeMode; }
    public boolean useCarting()              { return team != null ? team.useCarting : BotSettings.useCarting; }
    public BotSettings.BridgeMode bridgeMode()              { return team != null ? team.bridgeMode : BotSettings.bridgeMode; }
    public double attackRange()              { return team != null ? team.attackRange : BotSettings.attackRange; }
    public BotSettings.CartMode cartMode()                 { return team != null ? team.cartMode : BotSettings.cartMode; }
    public boolean ignoreCreative()          { return team != null ? team.ignoreCreative : BotSettings.ignoreCreative; }
    public boolean useEnderPearl()           { return team != null ? team.useEnderPearl : BotSettings.useEnderPearl; }
    public boolean pearlChasing()            { return team != null ? team.pearlChasing : BotSettings.pearlChasing; }
    public boolean botLeaveOnDeath()         { return team != null ? team.botLeaveOnDeath : BotSettings.botLeaveOnDeath; }
    public boolean useScaffolding()          { return team != null ? team.useScaffolding : BotSettings.useScaffolding; }
    public boolean chorusEscape()            { return team != null ? team.chorusEscape : BotSettings.chorusEscape; }
    public boolean fireEscape()              { return team != null ? team.fireEscape : BotSettings.fireEscape; }
    public boolean shulkerSteal()            { return team != null ? team.shulkerSteal : BotSettings.shulkerSteal; }
    public boolean spreadOut()               { return team != null ? team.spreadOut : BotSettings.spreadOut; }
    public boolean shulkerRegear()           { return team != null ? team.shulkerRegear : BotSettings.shulkerRegear; }
    public boolean enderChestRegear()        { return team != null ? team.enderChestRegear : BotSettings.enderChestRegear; }
    public boolean webEscape()               { return team != null ? team.webEscape : BotSettings.webEscape; }
    public boolean waterBucketClutch()       { return team != null ? team.waterBucketClutch : BotSettings.waterBucketClutch; }
    public boolean hitWeb()                  { return team != null ? team.hitWeb : BotSettings.hitWeb; }
    public boolean pickupLoot()              { return team != null ? team.pickupLoot : BotSettings.pickupLoot; }
    public int botPing()                     { return team != null ? team.botPing : BotSettings.botPing; }
    public boolean speedNoJump()             { return team != null ? team.speedNoJump : BotSettings.speedNoJump; }
    public boolean maceTotem()               { return team != null ? team.maceTotem : BotSettings.maceTotem; }
    public boolean chaseSpread()             { return team != null ? team.chaseSpread : BotSettings.chaseSpread; }
    public boolean placeBlocksMoving()       { return team != null ? team.placeBlocksMoving : BotSettings.placeBlocksMoving; }
    public double buildUpMinHeight()         { return team != null ? team.buildUpMinHeight : BotSettings.buildUpMinHeight; }
    public double lootPackRadius()           { return team != null ? team.lootPackRadius : BotSettings.lootPackRadius; }
    public BotSettings.HealingMode healingMode()             { return team != null ? team.healingMode : BotSettings.healingMode; }
    public BotSettings.OffhandPreference offhandPreference() { return team != null ? team.offhandPreference : BotSettings.offhandPreference; }
    public double offhandTotemHearts()       { return team != null ? team.offhandTotemHearts : BotSettings.offhandTotemHearts; }
    public boolean strafeInCombo()           { return team != null ? team.strafeInCombo : BotSettings.strafeInCombo; }
    public BotSettings.CartDoctrine cartDoctrine() { return team != null ? team.cartDoctrine : BotSettings.cartDoctrine; }
    public boolean useBows()                 { return team != null ? team.useBows : BotSettings.useBows; }
    public boolean useOrbitalStrike()        { return team != null ? team.useOrbitalStrike : BotSettings.useOrbitalStrike; }

    public double retreatHealthHearts() {
        double base = team != null ? team.retreatHealthHearts : BotSettings.retreatHealthHearts;
        // The playstyle then adjusts the base: SAFE retreats earlier, DEFENSIVE somewhat
        // earlier, AGGRESSIVE holds out lower. ADAPTIVE never lands here — it is resolved
        // in the constructor.
        return switch (playStyle) {
            // Example with base 4: SAFE gives 7, DEFENSIVE 5.5, AGGRESSIVE 2. Base 8 under SAFE
            // caps at 10; base 1.5 under AGGRESSIVE would be 0.75 and is raised to 1.
            case SAFE       -> Math.min(10.0, base + 3.0);
            case DEFENSIVE  -> Math.min(10.0, base + 1.5);
            case AGGRESSIVE -> Math.max(1.0, base * 0.5);
            default         -> base;
        };
    }
    public boolean wanderWhenIdle()          { return team != null ? team.wanderWhenIdle : BotSettings.wanderWhenIdle; }
    public boolean riptideAnywhere()         { return team != null ? team.riptideAnywhere : BotSettings.riptideAnywhere; }

    public boolean useElytraMace()           { return team != null ? team.useElytraMace : BotSettings.useElytraMace; }
    public boolean useElytraSpear()          { return team != null ? team.useElytraSpear : BotSettings.useElytraSpear; }

    /**
     * Technique flags come from the team's TechniqueConfig, or the global one when the bot has no
     * team.
     */
    public boolean useSpearDash()            { return techniques().spearDash; }
    public boolean useStunSlam()             { return techniques().stunSlam; }

    public boolean useWebDrain()             { return team != null ? team.useWebDrain : BotSettings.useWebDrain; }
    public int  webDrainChance()             { return team != null ? team.webDrainChance : BotSettings.webDrainChance; }

    public int jumpResetChance() { return team != null ? team.jumpResetChance : BotSettings.jumpResetChance; }

    public int counterStunChance() { return team != null ? team.counterStunChance : BotSettings.counterStunChance; }

    /**
     * Unlike the other chances, this one follows difficultyParams(), so a personal difficulty
     * overrides it.
     */
    public int stunSlamChance() { return difficultyParams().stunSlamChance; }

    public boolean shieldOnMaceDive() { return team != null ? team.shieldOnMaceDive : BotSettings.shieldOnMaceDive; }

    public boolean fastShieldCooldown() { return team != null ? team.fastShieldCooldown : BotSettings.fastShieldCooldown; }

    public boolean usePearlCatch() { return techniques().pearlCatch; }

    public TechniqueConfig.PearlCatchVariant pearlCatchType() { return techniques().pearlCatchVariant; }

    public boolean elytraGlide() { return techniques().pearlCatchGlide; }

    /**
     * Never null-checked here, so the team's or global techniques must be set.
     */
    public TechniqueConfig techniques() { return team != null ? team.techniques : BotSettings.techniques; }

    /** General accuracy from this bot's difficulty params. */
    public float getAccuracy() { return (float) difficultyParams().accuracy; }

    /** Rolls against this bot's general accuracy (see {@link #getAccuracy()}). */
    public boolean roll() { return ThreadLocalRandom.current().nextDouble() < getAccuracy(); }

    /** Clutch-specific accuracy from this bot's difficulty params. */
    public float getClutchAccuracy() { return (float) difficultyParams().clutchAccuracy; }

    /** Rolls whether a clutch succeeds, against this bot's own clutch accuracy (see {@link #getClutchAccuracy()}). */
    public boolean rollClutch() { return ThreadLocalRandom.current().nextDouble() < getClutchAccuracy(); }

    /**
     * Rolls whether a single web-drain attempt lands, against this bot's own {@link #webDrainChance()}
     * percent. Always false when {@link #useWebDrain()} is off.
     */
    public boolean rollWebDrain() {
        // With web drain off, the chance is never read.
        if (!useWebDrain()) return false;
        int chance = webDrainChance();
        // chance is a percent. The draw covers [0, 100), so 30 lands about 30% of the time. The
        // early returns skip the draw and give the same results the comparison would at 0 and 100.
        if (chance <= 0) return false;
        if (chance >= 100) return true;
        return ThreadLocalRandom.current().nextDouble() * 100.0 < chance;
    }

    /**
     * Rolls whether a single jump-reset attempt lands, against this bot's own {@link #jumpResetChance()}
     * percent. 0 or less never lands, 100 or more always does.
     */
    public boolean rollJumpReset() {
        int chance = jumpResetChance();
        if (chance <= 0) return false;
        if (chance >= 100) return true;
        return ThreadLocalRandom.current().nextDouble() * 100.0 < chance;
    }

    /** Rolls a counter stun, same 0→never / ≥100→always edge handling as {@link #rollJumpReset()}. */
    public boolean rollCounterStun() {
        int chance = counterStunChance();
        if (chance <= 0) return false;
        if (chance >= 100) return true;
        return ThreadLocalRandom.current().nextDouble() * 100.0 < chance;
    }

    /**
     * Rolls only the difficulty {@code stunSlamChance} knob, without checking whether the
     * stun-slam technique is enabled.
     */
    public boolean rollStunSlamChanceOnly() {
        // Unlike rollStunSlam(), this can land even when useStunSlam() is off.
        int chance = stunSlamChance();
        if (chance <= 0) return false;
        if (chance >= 100) return true;
        return ThreadLocalRandom.current().nextDouble() * 100.0 < chance;
    }

    /**
     * Full stun-slam gate: the technique must be enabled and the chance roll must land.
     */
    public boolean rollStunSlam() {
        // The technique check comes first, so a disabled technique never uses up a random draw.
        if (!useStunSlam()) return false;
        int chance = stunSlamChance();
        if (chance <= 0) return false;
        if (chance >= 100) return true;
        return ThreadLocalRandom.current().nextDouble() * 100.0 < chance;
    }
}
