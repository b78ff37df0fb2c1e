/*
 * Holds the settings for random gear rolls as public fields. RandomGearGenerator reads them
 * directly and handles ranges given in reverse or out of bounds itself.
 */
package tellarix.bot.loadout;

/**
 * What random loadouts roll: the armour and weapon tier range, how often a piece is enchanted and
 * how often extras (totems, pearls, potions, food) are added. Used for a team's random gear and
 * for the FFA loot chests (BotSettings.randomChestLootConfig).
 */
public class RandomGearConfig {

    /** Material tiers: 0 leather/wood, 1 gold, 2 chain/stone, 3 iron, 4 diamond, 5 netherite. */
    public int minTier = 3;
    /**
     * Tiers index arrays of six entries, so values outside 0..5 are clamped when rolled.
     */
    public int maxTier = 5;
    /** Percent chance for each piece to be enchanted. */
    public int enchantChance = 50;
    /** Percent chance for each extra item. */
    public int extrasChance = 50;

    /**
     * Copies each field by hand, so any field added later must be added here too.
     */
    public RandomGearConfig copy() {
        RandomGearConfig c = new RandomGearConfig();
        c.minTier = minTier;
        c.maxTier = maxTier;
        c.enchantChance = enchantChance;
        c.extrasChance = extrasChance;
        return c;
    }
}
