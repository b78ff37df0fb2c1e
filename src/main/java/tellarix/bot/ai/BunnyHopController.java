/*
 * Makes the bot jump after landing, following a random wait: tick notes when the bot leaves the
 * ground, each landing draws a new delay and skip roll, and a jump is sent once enough grounded
 * ticks pass, if the mode allows, the bot sprints and no skip was rolled.
 */
package tellarix.bot.ai;

import java.util.Random;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;

/**
 * Makes the sprinting bot jump repeatedly while on the ground, with a random delay
 * before each hop and a chance to skip a hop.
 */
public final class BunnyHopController {
	private static final Random RNG = new Random();
	private static final int MAX_HOP_DELAY = 4;
	private static final double SKIP_CHANCE = 0.18;

	private final class_3222 bot;
	private final MinecraftServer server;

	private boolean wasAirborne = false;
	private int groundTicks = 0;
	private int nextHopDelay = 0;
	private boolean skipThisHop = false;

	public BunnyHopController(class_3222 bot, MinecraftServer server) {
		this.bot = bot;
		this.server = server;
	}

	private void startHopCycle() {
		this.groundTicks = 0;
		// The exclusive bound gives a delay of 0 to 4 grounded ticks.
		this.nextHopDelay = RNG.nextInt(MAX_HOP_DELAY + 1);
		this.skipThisHop = RNG.nextDouble() < SKIP_CHANCE;
	}

	public static boolean runsInsteadOfHopping(class_3222 bot) {
		if (!EffectiveSettings.of(bot.method_5820()).speedNoJump()) return false;
		class_1293 speed = bot.method_6112(class_1294.field_5904);
		return speed != null && speed.method_5578() >= 1;
	}

	public void tick(boolean smartAllowed) {
		// This returns before airborne tracking, so a landing that happens while it holds does not
		// restart the cycle.
		if (this.bot.method_6115()
				&& !this.bot.method_6047().method_57826(class_9334.field_63632)) return;

		boolean shouldHop = switch (EffectiveSettings.of(
				this.bot.method_5820()).bunnyHopMode()) {
			case OFF -> false;
			case ON -> true;
			case SMART -> smartAllowed;
		};
		if (BunnyHopController.runsInsteadOfHopping(this.bot)) shouldHop = false;

		if (!this.bot.method_24828()) {
			this.wasAirborne = true;
			return;
		}

		if (this.wasAirborne) {
			this.wasAirborne = false;
			this.startHopCycle();
		}
		this.groundTicks++;

		// Counting comes first, so delays of 0 and 1 both act on the first grounded tick.
		if (this.groundTicks < this.nextHopDelay) return;

		if (shouldHop && this.bot.method_5624() && !this.skipThisHop) {
			BotCommands.jumpOnce(this.server, this.bot.method_5820());
		} else {
			// A refused or skipped hop redraws both the delay and the skip, so the next try waits
			// again.
			this.startHopCycle();
		}
	}
}
