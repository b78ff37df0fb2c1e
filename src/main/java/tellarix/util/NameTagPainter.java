/*
 * Runs every server tick. It builds the look string for each online bot, and repaints a bot only
 * when that string differs from the last tick's or the periodic repaint is due. Bots that went
 * offline drop out of the map, so they are painted again when they return.
 */
package tellarix.util;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.team.TeamManager;

/**
 * Paints each online bot's name tag in its team's {@code nameTagColour} (a teamless bot's in
 * the global one) through
 * {@link NameTagColour#apply}, with the bold BOT tag while the server-wide {@code tags} setting is
 * on; a bot with neither is cleared. A bot is painted when its look changes, and all are painted
 * again every {@link #REPAINT_TICKS} ticks in case the scoreboard was changed by hand.
 */
public final class NameTagPainter {
    private NameTagPainter() {}

    private static final int REPAINT_TICKS = 200;

    /** Bot name -> colour (and tag) last painted. */
    private static Map<String, String> painted = new HashMap<>();
    private static int ticks;

    public static void onServerTick(MinecraftServer server) {
        Map<String, String> now = new HashMap<>();
        // With REPAINT_TICKS at 200, every 200th call repaints every bot.
        boolean repaint = ++ticks % REPAINT_TICKS == 0;
        NameTagColour.Tag tag = BotSettings.tags ? NameTagColour.Tag.BOT : null;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!(p instanceof BotPlayer)) continue;
            String name = p.method_5820();
            TeamManager.BotTeam team = TeamManager.getTeamForBot(name);
            String colour = team == null ? BotSettings.nameTagColour : team.nameTagColour;
            // A colour C with the tag on gives "C+BOT" and without it just "C". Switching the tags
            // setting, the team or the colour therefore changes the string and triggers a paint.
            String look = tag == null ? colour : colour + "+" + tag;
            if (repaint || !look.equals(painted.get(name))) NameTagColour.apply(server, p, colour, tag);
            now.put(name, look);
        }
        // Swapping in the fresh map drops bots no longer online.
        painted = now;
    }
}
