/*
 * Stands in for the client side of elytra flight. beginGlide starts a glide only when canGlide
 * allows it. guard is meant to run repeatedly and stops a glide once canGlide fails, so the same
 * conditions decide both starting and ending.
 */
package tellarix.util;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

/**
 * Elytra rules for bots, which have no client to start or end a glide for them: a glide starts
 * only in the air, out of water and with a usable elytra worn, and ends as soon as any of that
 * stops holding.
 */
public final class ElytraFlight {
    private ElytraFlight() {}

    /** An elytra that can still fly: one more point of wear would not break it. */
    public static boolean isUsable(final class_1799 stack) {
        // Both conditions must hold: the stack must be an elytra, and the wear check must allow
        // one more use.
        return stack.method_31574(class_1802.field_8833) && !stack.method_63692();
    }

    /** Starts gliding, as the jump key does in the air; nothing happens if a glide can't start. */
    public static void beginGlide(final class_3222 bot) {
        // Does nothing if a glide is already on, so calling it repeatedly does not restart one.
        if (bot.method_6128() || !canGlide(bot)) return;
        bot.method_23669();
    }

    /** Ends a glide that can no longer go on (landed, in water, riding, elytra gone or worn out). */
    public static void guard(final class_3222 bot) {
        // Only acts on a glide already in progress; a bot that is not gliding is left alone.
        if (bot.method_6128() && !canGlide(bot)) bot.method_66281();
    }

    private static boolean canGlide(final class_3222 bot) {
        // These are the conditions named in guard's comment (landed, in water, riding), plus a
        // usable elytra in the worn slot read here.
        return !bot.method_24828() && !bot.method_5799() && !bot.method_5765()
                && isUsable(bot.method_6118(class_1304.field_6174));
    }
}
