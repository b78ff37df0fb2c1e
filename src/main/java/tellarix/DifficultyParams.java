package tellarix;

import com.google.gson.JsonObject;

import java.util.Random;

/**
 * The bot's skill knobs: every parameter of the difficulty model in one place.
 *
 * <p>Built from a {@link BotSettings.Difficulty} preset by {@link #forPreset}, duplicated with
 * {@link #copy}, and persisted with {@link #writeTo} / {@link #readFrom}.
 */
public final class DifficultyParams {

    // ---- PvP accuracy ----

    public double missChance;

    /**
     * In the presets this and clutchAccuracy stay within 0.0-1.0, with clutchAccuracy never above
     * accuracy. readFrom accepts any value.
     */
    public double accuracy;

    public double clutchAccuracy;

    // ---- reactions ----

    /** Reaction delay range in ticks, rolled by {@link #rollReactionTicks}. */
    public int reactionMinTicks;
    /**
     * rollReactionTicks returns reactionMinTicks when this is below it.
     */
    public int reactionMaxTicks;

    /** Shield reaction delay in milliseconds, varied by up to +/- the jitter; see {@link #rollShieldReactionTicks}. */
    public int shieldReactionMs;
    /**
     * Zero or below means no jitter.
     */
    public int shieldReactionJitterMs;

    public double shieldDisableCharge;

    // ---- movement & combo use ----

    /** Strafe angle in degrees. */
    public double strafeAngle;

    /** Jump-crit threshold (&lt;= 0; closer to 0 on higher presets). */
    public double critThreshold;

    /** Anchor cadence in ticks. */
    public int anchorIntervalTicks;

    /** % chance for a stun slam. */
    public int stunSlamChance;

    /** Pot cadence in seconds; see {@link #potIntervalTicks}. */
    public double potIntervalSeconds;

    /** Delay in seconds before draining webs; see {@link #webDrainDelayTicks}. */
    public double webDrainDelaySeconds;

    /** Delay in seconds before escaping webs; see {@link #webEscapeDelayTicks}. */
    public double webEscapeDelaySeconds;

    /** Skill tier for the elytra + mace combo. */
    public int elytraMaceLevel = 5;

    public int reachFlips = 0;

    /** % chance used for cart skipping. */
    public int cartSkipChance = 0;

    /** Cart cooldown in ticks. */
    public int cartCooldownTicks = 3;
    /** Crystal cooldown in ticks. */
    public int crystalCooldownTicks = 0;
    /** Anchor cooldown in ticks. */
    public int anchorCooldownTicks = 5;
    /** Crystal-PvP skill tier (1-5 in the presets). */
    public int crystalPvpLevel = 5;

    // ---- derived cadences ----

    /** {@link #potIntervalSeconds} in ticks (20/s), at least 1. */
    public int potIntervalTicks() { return Math.max(1, (int) Math.round(potIntervalSeconds * 20.0)); }

    /** {@link #webDrainDelaySeconds} in ticks (20/s). */
    public int webDrainDelayTicks() { return Math.max(0, (int) Math.round(webDrainDelaySeconds * 20.0)); }

    /** {@link #webEscapeDelaySeconds} in ticks (20/s). */
    public int webEscapeDelayTicks() { return Math.max(0, (int) Math.round(webEscapeDelaySeconds * 20.0)); }

    // ---- factories ----

    /** The parameter set for a difficulty preset; presets not listed here keep the field defaults. */
    public static DifficultyParams forPreset(BotSettings.Difficulty d) {
        DifficultyParams p = new DifficultyParams();
        switch (d) {
            // Each preset case assigns every field.
            case EASY -> {
                p.missChance = 0.35; p.accuracy = 0.15; p.clutchAccuracy = 0.10;
                p.reactionMinTicks = 6; p.reactionMaxTicks = 14;
                p.shieldReactionMs = 700; p.shieldReactionJitterMs = 150; p.shieldDisableCharge = 0.70;
                p.strafeAngle = 50; p.critThreshold = -0.15;
                // A pot interval of 1.0 s becomes 20 ticks, and the 1.5 s web delays become 30
                // ticks.
                p.anchorIntervalTicks = 30; p.stunSlamChance = 20; p.potIntervalSeconds = 1.0;
                p.webDrainDelaySeconds = 1.5; p.webEscapeDelaySeconds = 1.5; p.elytraMaceLevel = 1;
                p.reachFlips = 10; p.cartSkipChance = 80; p.cartCooldownTicks = 15;
                p.crystalCooldownTicks = 12; p.anchorCooldownTicks = 20; p.crystalPvpLevel = 1;
            }
            case MEDIUM -> {
                p.missChance = 0.25; p.accuracy = 0.45; p.clutchAccuracy = 0.35;
                p.reactionMinTicks = 3; p.reactionMaxTicks = 7;
                p.shieldReactionMs = 400; p.shieldReactionJitterMs = 100; p.shieldDisableCharge = 0.60;
                p.strafeAngle = 38; p.critThreshold = -0.08;
                p.anchorIntervalTicks = 18; p.stunSlamChance = 45; p.potIntervalSeconds = 0.7;
                p.webDrainDelaySeconds = 1.0; p.webEscapeDelaySeconds = 1.0; p.elytraMaceLevel = 2;
                p.reachFlips = 10; p.cartSkipChance = 60; p.cartCooldownTicks = 12;
                p.crystalCooldownTicks = 7; p.anchorCooldownTicks = 13; p.crystalPvpLevel = 2;
            }
            case HARD -> {
                p.missChance = 0.10; p.accuracy = 0.70; p.clutchAccuracy = 0.60;
                p.reactionMinTicks = 1; p.reactionMaxTicks = 3;
                p.shieldReactionMs = 200; p.shieldReactionJitterMs = 50; p.shieldDisableCharge = 0.55;
                p.strafeAngle = 28; p.critThreshold = -0.03;
                p.anchorIntervalTicks = 4; p.stunSlamChance = 70; p.potIntervalSeconds = 0.4;
                p.webDrainDelaySeconds = 0.6; p.webEscapeDelaySeconds = 0.6; p.elytraMaceLevel = 3;
                p.reachFlips = 8; p.cartSkipChance = 40; p.cartCooldownTicks = 9;
                p.crystalCooldownTicks = 2; p.anchorCooldownTicks = 6; p.crystalPvpLevel = 3;
            }
            case EXPERT -> {
                p.missChance = 0.05; p.accuracy = 0.90; p.clutchAccuracy = 0.85;
                // With min equal to max the reaction roll is always 1 tick.
                p.reactionMinTicks = 1; p.reactionMaxTicks = 1;
                p.shieldReactionMs = 100; p.shieldReactionJitterMs = 50; p.shieldDisableCharge = 0.40;
                p.strafeAngle = 22; p.critThreshold = -0.01;
                p.anchorIntervalTicks = 3; p.stunSlamChance = 90; p.potIntervalSeconds = 0.2;
                p.webDrainDelaySeconds = 0.3; p.webEscapeDelaySeconds = 0.3; p.elytraMaceLevel = 4;
                p.reachFlips = 6; p.cartSkipChance = 20; p.cartCooldownTicks = 6;
                p.crystalCooldownTicks = 1; p.anchorCooldownTicks = 5; p.crystalPvpLevel = 4;
            }
            case PERFECT -> {
                p.missChance = 0.0; p.accuracy = 1.0; p.clutchAccuracy = 1.0;
                p.reactionMinTicks = 0; p.reactionMaxTicks = 0;
                // With zero jitter, 50 ms always rolls to 1 shield tick.
                p.shieldReactionMs = 50; p.shieldReactionJitterMs = 0; p.shieldDisableCharge = 0.10;
                p.strafeAngle = 18; p.critThreshold = 0.0;
                // A pot interval of 0.05 s rounds to exactly 1 tick, the floor potIntervalTicks
                // enforces, and the 0.1 s web delays become 2 ticks.
                p.anchorIntervalTicks = 2; p.stunSlamChance = 100; p.potIntervalSeconds = 0.05;
                p.webDrainDelaySeconds = 0.1; p.webEscapeDelaySeconds = 0.1; p.elytraMaceLevel = 5;
                p.reachFlips = 0; p.cartSkipChance = 0; p.cartCooldownTicks = 3;
                p.crystalCooldownTicks = 0; p.anchorCooldownTicks = 5; p.crystalPvpLevel = 5;
            }
            // An unlisted preset keeps the initial values: zero for the unannotated fields, plus
            // elytraMaceLevel 5, cartCooldownTicks 3, anchorCooldownTicks 5 and crystalPvpLevel 5.
            default -> {
            }
        }
        return p;
    }

    /** An independent copy of every field. */
    public DifficultyParams copy() {
        // All fields are primitives, so plain assignment is a full copy. A new field has to be
        // added here and in writeTo and readFrom.
        DifficultyParams p = new DifficultyParams();
        p.missChance = missChance; p.accuracy = accuracy; p.clutchAccuracy = clutchAccuracy;
        p.reactionMinTicks = reactionMinTicks; p.reactionMaxTicks = reactionMaxTicks;
        p.shieldReactionMs = shieldReactionMs; p.shieldReactionJitterMs = shieldReactionJitterMs;
        p.shieldDisableCharge = shieldDisableCharge;
        p.strafeAngle = strafeAngle; p.critThreshold = critThreshold;
        p.anchorIntervalTicks = anchorIntervalTicks; p.stunSlamChance = stunSlamChance;
        p.potIntervalSeconds = potIntervalSeconds;
        p.webDrainDelaySeconds = webDrainDelaySeconds; p.webEscapeDelaySeconds = webEscapeDelaySeconds;
        p.elytraMaceLevel = elytraMaceLevel; p.crystalPvpLevel = crystalPvpLevel;
        p.reachFlips = reachFlips;
        p.cartSkipChance = cartSkipChance; p.cartCooldownTicks = cartCooldownTicks;
        p.crystalCooldownTicks = crystalCooldownTicks; p.anchorCooldownTicks = anchorCooldownTicks;
        return p;
    }

    // ---- rolls ----

    /** Rolls a reaction delay uniformly in [reactionMinTicks, reactionMaxTicks]. */
    public int rollReactionTicks(Random rng) {
        // A max below min clamps the span to 0, so the roll returns reactionMinTicks. With span 0
        // no value is drawn from rng. MEDIUM's 3..7 gives span 4, so nextInt(5) picks from 3..7.
        int span = Math.max(0, reactionMaxTicks - reactionMinTicks);
        return reactionMinTicks + (span == 0 ? 0 : rng.nextInt(span + 1));
    }

    /** Rolls the shield reaction delay: milliseconds plus jitter, converted to ticks (50 ms each), at least 1. */
    public int rollShieldReactionTicks(Random rng) {
        // Jitter is uniform over [-jitter, +jitter] inclusive, since nextInt(2J+1) yields 0..2J. A
        // value of zero or below disables jitter and draws nothing from rng.
        int jitter = shieldReactionJitterMs <= 0 ? 0
                : rng.nextInt(shieldReactionJitterMs * 2 + 1) - shieldReactionJitterMs;
        // Ticks are 50 ms each, and Math.round rounds half up: EASY's 700 ± 150 ms gives 550..850
        // ms, so 11..17 ticks. The floor of 1 holds even when jitter drives the sum to zero or
        // below.
        return Math.max(1, Math.round((shieldReactionMs + jitter) / 50.0f));
    }

    // ---- persistence ----

    public void writeTo(JsonObject o) {
        // Every field is written, so readFrom on this output restores all of them and reads
        // crystalPvpLevel directly instead of inferring it. Other keys already in o are left
        // alone.
        o.addProperty("missChance", missChance);
        o.addProperty("accuracy", accuracy);
        o.addProperty("clutchAccuracy", clutchAccuracy);
        o.addProperty("reactionMinTicks", reactionMinTicks);
        o.addProperty("reactionMaxTicks", reactionMaxTicks);
        o.addProperty("shieldReactionMs", shieldReactionMs);
        o.addProperty("shieldReactionJitterMs", shieldReactionJitterMs);
        o.addProperty("shieldDisableCharge", shieldDisableCharge);
        o.addProperty("strafeAngle", strafeAngle);
        o.addProperty("critThreshold", critThreshold);
        o.addProperty("anchorIntervalTicks", anchorIntervalTicks);
        o.addProperty("stunSlamChance", stunSlamChance);
        o.addProperty("potIntervalSeconds", potIntervalSeconds);
        o.addProperty("webDrainDelaySeconds", webDrainDelaySeconds);
        o.addProperty("webEscapeDelaySeconds", webEscapeDelaySeconds);
        o.addProperty("elytraMaceLevel", elytraMaceLevel);
        o.addProperty("crystalPvpLevel", crystalPvpLevel);
        o.addProperty("reachFlips", reachFlips);
        o.addProperty("cartSkipChance", cartSkipChance);
        o.addProperty("cartCooldownTicks", cartCooldownTicks);
        o.addProperty("crystalCooldownTicks", crystalCooldownTicks);
        o.addProperty("anchorCooldownTicks", anchorCooldownTicks);
    }

    /** Overlay onto {@code this} from an object carrying any subset of keys (missing keys keep their
     *  current value). */
    public void readFrom(JsonObject o) {
        // A null object changes nothing. Keys are applied in order, so a value of the wrong type
        // throws partway through and leaves the earlier fields already overwritten.
        if (o == null) return;
        if (o.has("missChance")) missChance = o.get("missChance").getAsDouble();
        if (o.has("accuracy")) accuracy = o.get("accuracy").getAsDouble();
        if (o.has("clutchAccuracy")) clutchAccuracy = o.get("clutchAccuracy").getAsDouble();
        if (o.has("reactionMinTicks")) reactionMinTicks = o.get("reactionMinTicks").getAsInt();
        if (o.has("reactionMaxTicks")) reactionMaxTicks = o.get("reactionMaxTicks").getAsInt();
        if (o.has("shieldReactionMs")) shieldReactionMs = o.get("shieldReactionMs").getAsInt();
        if (o.has("shieldReactionJitterMs")) shieldReactionJitterMs = o.get("shieldReactionJitterMs").getAsInt();
        if (o.has("shieldDisableCharge")) shieldDisableCharge = o.get("shieldDisableCharge").getAsDouble();
        if (o.has("strafeAngle")) strafeAngle = o.get("strafeAngle").getAsDouble();
        if (o.has("critThreshold")) critThreshold = o.get("critThreshold").getAsDouble();
        if (o.has("anchorIntervalTicks")) anchorIntervalTicks = o.get("anchorIntervalTicks").getAsInt();
        if (o.has("stunSlamChance")) stunSlamChance = o.get("stunSlamChance").getAsInt();
        if (o.has("potIntervalSeconds")) potIntervalSeconds = o.get("potIntervalSeconds").getAsDouble();
        if (o.has("webDrainDelaySeconds")) webDrainDelaySeconds = o.get("webDrainDelaySeconds").getAsDouble();
        if (o.has("webEscapeDelaySeconds")) webEscapeDelaySeconds = o.get("webEscapeDelaySeconds").getAsDouble();
        if (o.has("elytraMaceLevel")) elytraMaceLevel = o.get("elytraMaceLevel").getAsInt();
        if (o.has("reachFlips")) reachFlips = o.get("reachFlips").getAsInt();
        if (o.has("cartSkipChance")) cartSkipChance = o.get("cartSkipChance").getAsInt();
        if (o.has("cartCooldownTicks")) cartCooldownTicks = o.get("cartCooldownTicks").getAsInt();
        if (o.has("crystalCooldownTicks")) crystalCooldownTicks = o.get("crystalCooldownTicks").getAsInt();
        if (o.has("anchorCooldownTicks")) anchorCooldownTicks = o.get("anchorCooldownTicks").getAsInt();
        // This must stay after the crystalCooldownTicks read, which it depends on. Unlike every
        // other key, a missing crystalPvpLevel does not keep its current value; it is recomputed.
        // Cooldowns of 8 or more map to 1, 5-7 to 2, 3-4 to 3, 1-2 to 4, and 0 or below to 5.
        // EASY's 12 gives 1, MEDIUM's 7 gives 2 and PERFECT's 0 gives 5.
        if (o.has("crystalPvpLevel"))
            crystalPvpLevel = o.get("crystalPvpLevel").getAsInt();
        else // no stored level: infer it from the crystal cooldown
            crystalPvpLevel = crystalCooldownTicks >= 8 ? 1 : crystalCooldownTicks >= 5 ? 2
                : crystalCooldownTicks >= 3 ? 3 : crystalCooldownTicks >= 1 ? 4 : 5;
    }
}
