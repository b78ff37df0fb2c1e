/*
 * Keeps bot players connected: a disconnect request with a reason is dropped while the bot is
 * joining, or when the first caller outside this class is not under net.minecraft, com.mojang or
 * tellarix; otherwise it goes to the bot's own disconnect. For bots, method_76685 returns true and
 * method_76687 does nothing. After method_14360, extra calls run and the bot's path follower is
 * asked to recalculate.
 */
package tellarix.fakeplayer.bot.connection;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_10182;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2709;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.NonNull;

import tellarix.TellaRix;
import tellarix.fakeplayer.bot.BotPlayer;

public class BotPlayerNetHandler extends class_3244 {

	public BotPlayerNetHandler(MinecraftServer server, class_2535 connection, class_3222 player, class_8792 cookie) {
		super(server, connection, player, cookie);
	}

	@Override
	public void method_52396(final @NonNull class_2561 reason) {

		if (field_14140 instanceof BotPlayer bot) {

			if (bot.botJoining) {

				TellaRix.LOGGER.info(
						"[TellaRix] Ignored a join-time disconnect for bot '{}' (reason: {}) — a client-required mod tried to kick it; keeping the bot.",
						bot.method_7334().name(), reason.getString());

				return;
			}

			// Stack frames belonging to this handler are skipped, so the result names the code
			// that asked for the disconnect.
			final String caller = kickCaller();

			if (!trustedKicker(caller)) {

				// add returns false for a name and reason pair already seen, so each pair is
				// logged once; the set never shrinks.
				if (IGNORED_KICKS.add(bot.method_7334().name() + "|" + reason.getString())) {

					TellaRix.LOGGER.info(
							"[TellaRix] Ignored a disconnect for bot '{}' from {} (reason: {}) — bots have no client for mods to talk to; keeping the bot.",
							bot.method_7334().name(), caller, reason.getString());
				}

				return;
			}

			bot.botPlayerDisconnect(reason);

			return;
		}

		super.method_52396(reason);
	}

	private static final Set<String> IGNORED_KICKS = ConcurrentHashMap.newKeySet();

	private static String kickCaller() {

		// With no frame outside this class the result is "", which matches no prefix, so the
		// disconnect is ignored.
		return StackWalker.getInstance().walk(frames -> frames.map(StackWalker.StackFrame::getClassName)
				.filter(c -> !c.equals(BotPlayerNetHandler.class.getName())).findFirst().orElse(""));
	}

	private static boolean trustedKicker(final String caller) {
		return caller.startsWith("net.minecraft.")
				|| caller.startsWith("com.mojang.")
				|| caller.startsWith("tellarix.");
	}

	/**
	 * Always true for bots.
	 */
	@Override
	public boolean method_76685() {

		return field_14140 instanceof BotPlayer || super.method_76685();
	}

	@Override
	public void method_76687() {

		if (!(field_14140 instanceof BotPlayer)) {

			super.method_76687();
		}
	}

	@Override
	public void method_14360(@NonNull final class_10182 pos, @NonNull final Set<class_2709> relativeSet) {

		super.method_14360(pos, relativeSet);

		// The follow-up calls run only when the level still finds the player by method_5667.
		if (field_14140.method_51469().method_18470(field_14140.method_5667()) != null) {

			method_14372();

			field_14140.method_51469().method_14178().method_14096(field_14140);
		}

		BotPlayer botPlayer = (BotPlayer) field_14140;

		// The follower may be null; only an existing one is asked to recalculate.
		if (botPlayer.getPathFollower() != null) {

			botPlayer.getPathFollower().requestRecalc();
		}
	}
}
