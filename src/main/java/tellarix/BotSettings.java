/*
 * Holds every global setting as a public static volatile field, so a write from a command or GUI
 * thread is seen on the next read from the server tick. Three concurrent maps keyed by lower-cased
 * bot name hold the per-bot playstyle, the personal difficulty and the current meaning of
 * ADAPTIVE. The setters for the first two call EffectiveSettings.invalidate so cached snapshots
 * are rebuilt. The adaptive setter does not, because its value is read fresh each tick.
 * SettingsPersistence saves the fields by reflection under their field names, so renaming a field
 * loses its saved value on the next load.
 */
package tellarix;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tellarix.bot.loadout.RandomGearConfig;
import tellarix.settings.TechniqueConfig;

/**
 * The global gameplay settings, plus the per-bot playstyles and personal difficulties.
 *
 * <p>Every team starts as a copy of the team-scoped fields (see TeamManager.getOrCreate), and
 * {@link EffectiveSettings} falls back to them for a bot without a team. The server-wide fields
 * at the end have no team copy. Every public static field that is not transient is saved by
 * {@link SettingsPersistence}; the GUI and commands write them through
 * {@link tellarix.settings.SettingsCli}.
 */
public final class BotSettings {
    private BotSettings() {}

    /**
     * DEFAULT means that no style is set: setPlayStyle stores it by removing the entry, so
     * PLAY_STYLES never holds DEFAULT and the file never lists it.
     */
    public enum PlayStyle { DEFAULT, SAFE, AGGRESSIVE, ADAPTIVE, DEFENSIVE, BALANCED }

    /** Presets from easiest to hardest; the order is the GUI's cycling order. */
    public enum Difficulty { EASY, MEDIUM, HARD, EXPERT, PERFECT }

    /**
     * Enum settings are saved by constant name. A saved name that is no longer a constant is
     * skipped on load, and the field keeps its current value.
     */
    public enum BridgeMode { NINJA, GOD, MOONWALK }

    public enum BunnyHopMode { OFF, ON, SMART }

    public enum CartMode { SMART, ALWAYS }

    public enum CartDoctrine { GUIDE, RELENTLESS }

    public enum HealingMode { BASIC, ADVANCED }

    public enum OffhandPreference { AUTO, TOTEM, SHIELD }

    public enum GameLogs { OFF, DETAILED }

    // ---- team-scoped (each team keeps its own copy) ----

    public static volatile BridgeMode bridgeMode = BridgeMode.NINJA;
    public static volatile double attackRange = 3.0;
    public static volatile boolean equipArmor = true;
    public static volatile boolean usePotions = true;
    public static volatile boolean retreat = false;
    public static volatile boolean useCobwebs = true;
    public static volatile BunnyHopMode bunnyHopMode = BunnyHopMode.ON;
    public static volatile boolean autoTarget = false;
    public static volatile boolean targetPlayers = true;
    public static volatile boolean targetBots = false;
    public static volatile boolean targetMobs = false;
    /**
     * DifficultyKnobs.step edits difficultyParams only, so after a knob change this preset name
     * and the params can describe different things.
     */
    public static volatile Difficulty difficulty = Difficulty.PERFECT;
    // Knobs change in place (DifficultyKnobs.step); a preset replaces the object.
    public static volatile DifficultyParams difficultyParams = DifficultyParams.forPreset(Difficulty.PERFECT);
    public static volatile boolean revengeMode = true;
    public static volatile boolean useCarting = true;
    public static volatile CartMode cartMode = CartMode.SMART;
    // Never null: EffectiveSettings reads it without a check.
    public static volatile TechniqueConfig techniques = new TechniqueConfig();
    public static volatile boolean ignoreCreative = true;
    public static volatile boolean useEnderPearl = false;
    public static volatile boolean pearlChasing = true;
    public static volatile boolean botLeaveOnDeath = true;
    public static volatile boolean useScaffolding = false;
    public static volatile boolean chorusEscape = true;
    public static volatile boolean fireEscape = false;
    public static volatile boolean shulkerSteal = true;
    // Read by the BotTeam field initialisers, so these three must be set before any team exists.
    public static volatile boolean spreadOut = true;
    public static volatile boolean shulkerRegear = true;
    public static volatile boolean enderChestRegear = true;
    public static volatile boolean webEscape = true;
    public static volatile boolean waterBucketClutch = true;
    public static volatile boolean hitWeb = false;
    public static volatile boolean pickupLoot = true;
    public static volatile double buildUpMinHeight = 4.0;
    /** Simulated latency in milliseconds. */
    public static volatile int botPing = 0;
    public static volatile boolean doBlockExplosion = true;
    public static volatile boolean speedNoJump = true;
    public static volatile boolean maceTotem = true;
    public static volatile boolean chaseSpread = true;
    public static volatile boolean placeBlocksMoving = false;
    public static volatile double lootPackRadius = 100.0;
    public static volatile HealingMode healingMode = HealingMode.ADVANCED;
    public static volatile OffhandPreference offhandPreference = OffhandPreference.AUTO;
    public static volatile double offhandTotemHearts = 4.0;
    public static volatile boolean strafeInCombo = true;
    public static volatile CartDoctrine cartDoctrine = CartDoctrine.RELENTLESS;
    public static volatile boolean useBows = true;
    public static volatile boolean useOrbitalStrike = false;
    public static volatile double retreatHealthHearts = 4.0;
    public static volatile boolean wanderWhenIdle = false;
    public static volatile boolean riptideAnywhere = false;
    public static volatile boolean useElytraMace = true;
    public static volatile boolean useElytraSpear = true;
    // Mirrors of the technique flags of the same meaning (SettingsCli keeps them in step).
    public static volatile boolean useSpearDash = true;
    public static volatile boolean useStunSlam = true;
    public static volatile boolean useWebDrain = true;
    /** Percent, 0-100. */
    public static volatile int webDrainChance = 100;
    /**
     * Same scale as webDrainChance is not enforced here; a value outside 0-100 read from the file
     * is kept as is.
     */
    public static volatile int jumpResetChance = 50;
    public static volatile int counterStunChance = 30;
    /**
     * A nested object: it is saved as a JSON object of its public fields and loaded by filling
     * this instance in place. If it were null, its saved values would be skipped on load.
     */
    public static volatile RandomGearConfig randomGearConfig = new RandomGearConfig();
    public static volatile boolean shieldOnMaceDive = true;
    public static volatile boolean fastShieldCooldown = false;
    public static volatile boolean usePearlCatch = true;
    public static volatile boolean elytraGlide = true;
    /** Name-tag colour of bots without a team (a NameTagColour key). */
    public static volatile String nameTagColour = "none";

    // ---- server-wide ----

    public static volatile boolean kitPotionDoSplash = false;
    /** Hides success chat lines. */
    public static volatile boolean silentCommands = false;
    public static volatile boolean gotoMining = false;
    public static volatile boolean botSpawnMobs = false;
    public static volatile boolean openDoors = true;
    public static volatile GameLogs gameLogs = GameLogs.OFF;
    public static volatile boolean stats = true;
    public static volatile boolean botAdvancements = false;
    /** Show a BOT tag in front of bot names. */
    public static volatile boolean tags = false;
    /** Loot of the FFA chests (LootChestOps). */
    public static volatile RandomGearConfig randomChestLootConfig = new RandomGearConfig();

    /** Runtime only (freeze/unfreeze), never saved. */
    public static transient volatile boolean movementFrozen = false;

    // ---- per bot, keyed by lower-cased name ----

    static final Map<String, PlayStyle> PLAY_STYLES = new ConcurrentHashMap<>();
    /**
     * The map holds the given DifficultyParams object itself, not a copy, so later in-place edits
     * to that object show through for the bot without a new put.
     */
    static final Map<String, DifficultyParams> BOT_DIFFICULTY = new ConcurrentHashMap<>();
    // What ADAPTIVE stands for right now; not saved.
    private static final Map<String, PlayStyle> ADAPTIVE = new ConcurrentHashMap<>();

    /**
     * Locale.ROOT keeps lower-casing the same on every server locale (a Turkish locale would
     * otherwise change 'I'). For example "Steve_1" becomes "steve_1". The name must be non-null;
     * the public getters check before calling.
     */
    private static String key(String botName) {
        return botName.toLowerCase(Locale.ROOT);
    }

    /** The bot's personal difficulty, or null to use its team's or the global one. */
    public static DifficultyParams botDifficultyFor(String botName) {
        return botName == null ? null : BOT_DIFFICULTY.get(key(botName));
    }

    /** Sets (or, with null, clears) the bot's personal difficulty. */
    public static void setBotDifficulty(String botName, DifficultyParams params) {
        // A null params removes the entry, and then botDifficultyFor returns null again so the
        // team or global difficulty applies.
        if (params == null) BOT_DIFFICULTY.remove(key(botName));
        else BOT_DIFFICULTY.put(key(botName), params);
        // Invalidate after the map changes, so a snapshot rebuilt right away already sees the new
        // value.
        EffectiveSettings.invalidate();
    }

    /** The bot's own playstyle, DEFAULT when none is set; may be ADAPTIVE. */
    public static PlayStyle playStyleFor(String botName) {
        return botName == null ? PlayStyle.DEFAULT : PLAY_STYLES.getOrDefault(key(botName), PlayStyle.DEFAULT);
    }

    public static void setPlayStyle(String botName, PlayStyle style) {
        // DEFAULT and null both remove, which keeps the map free of no-op entries.
        if (style == null || style == PlayStyle.DEFAULT) PLAY_STYLES.remove(key(botName));
        else PLAY_STYLES.put(key(botName), style);
        EffectiveSettings.invalidate();
    }

    /** What ADAPTIVE currently resolves to for this bot; DEFAULT until the fight logic decides. */
    public static PlayStyle adaptiveResolvedFor(String botName) {
        // The map never holds ADAPTIVE (the setter removes instead), so a resolution can never
        // point back to ADAPTIVE.
        return botName == null ? PlayStyle.DEFAULT : ADAPTIVE.getOrDefault(key(botName), PlayStyle.DEFAULT);
    }

    /** Written on every combat tick; a snapshot picks it up on the next tick. */
    public static void setAdaptiveResolved(String botName, PlayStyle resolved) {
        if (botName == null) return;
        // Passing null or ADAPTIVE clears the bot's resolution, and adaptiveResolvedFor then
        // answers DEFAULT. No invalidate is done here.
        if (resolved == null || resolved == PlayStyle.ADAPTIVE) ADAPTIVE.remove(key(botName));
        else ADAPTIVE.put(key(botName), resolved);
    }
}
