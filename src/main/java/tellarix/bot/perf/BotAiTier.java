package tellarix.bot.perf;

/** How much AI a bot runs this tick; chosen by {@link BotAiTierResolver}. */
public enum BotAiTier {
    /** Everything, including the special PvP engines. */
    FULL,
    /** The basic fight and movement logic only. */
    LIGHT,
    /** Nearly nothing: no target and nobody near. */
    SLEEP
}
