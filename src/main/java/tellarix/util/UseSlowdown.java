/*
 * Checked once per tick. It only acts while the bot is both using an item and sprinting. Items
 * with the piercing-weapon component are exempt, and every other item ends the sprint.
 */
package tellarix.util;

import net.minecraft.class_3222;
import net.minecraft.class_9334;

import tellarix.platform.Internals;

/**
 * The item-use movement rule for bots. A player using an item moves at a fifth of the speed
 * (the action pack scales the input) and cannot sprint; items with the piercing-weapon component
 * (spears) keep the sprint. This drops the sprint a bot would otherwise keep.
 */
public final class UseSlowdown {
    private UseSlowdown() {}

    /** Once per tick: ends the sprint while an item that forbids it is in use. */
    public static void tick(final class_3222 bot) {
        // Returns unless both are true, so a bot that is not using an item keeps its sprint.
        if (!bot.method_6115() || !bot.method_5624()) return;
        // Reads the component from the item currently in use.
        if (bot.method_6030().method_57826(class_9334.field_63632)) return;
        // Through the pack, so its own sprint key is released too and doesn't set it again.
        Internals.get().actionPack(bot).setSprinting(false);
    }
}
