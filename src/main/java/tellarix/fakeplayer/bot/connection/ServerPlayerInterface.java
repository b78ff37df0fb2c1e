/*
 * Declares one accessor through which callers reach a player's BotPlayerActionPack.
 */
package tellarix.fakeplayer.bot.connection;

import tellarix.fakeplayer.bot.BotPlayerActionPack;

/** Mixed into every server player: its scripted-input pack. */
public interface ServerPlayerInterface {
    BotPlayerActionPack getActionPack();
}
