package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import tellarix.compat.McCompat;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * Places two cobwebs at the bot's feet and head, heals, then throws an ender pearl.
 *
 * Order: place feet web -> place head web -> heal -> ender pearl -> resume combat.
 */
public final class BubbleWebController {
	/** Ticks to wait after facing before placing (lets rotation settle). */
	private static final int PLACE_WINDUP = 2;
	/** HP at which healing stops and the pearl phase begins. */
	private static final float HEAL_TARGET_HP = 16.0F;
	/** Max ticks to spend healing before moving on to the pearl. */
	private static final int HEAL_MAX_TICKS = 120; // 6s
	/** Ender-pearl throw timeout. */
	private static final int PEARL_MAX_TICKS = 40; // 2s
	/** Re-trigger cooldown. */
	private static final int COOLDOWN = 200; // 10s
	/** Max per-block place retries before bailing to combat. */
	private static final int PLACE_FAIL_CAP = 20;

	/**
	 * IDLE is an explicit phase here, and every other phase claims control.
	 */
	private enum Phase { IDLE, FEET, HEAD, HEAL, PEARL }

	private final class_3222 bot;
	private final MinecraftServer server;
	private final String botName;

	private Phase phase = Phase.IDLE;
	private int phaseTick = 0;
	private int placeFails = 0;
	private int cooldown = 0;
	/**
	 * The hotbar slot selected when the sequence starts. finish restores it only if it is 0 to 8.
	 */
	private int prevSlot = -1;

	public BubbleWebController(class_3222 bot, MinecraftServer server) {
		this.bot = bot;
		this.server = server;
		this.botName = bot.method_5820();
	}

	public boolean isActive() {
		return this.phase != Phase.IDLE;
	}

	/** Start-gate: not on cooldown, on ground, enough webs (>=2) and a pearl (>=1). */
	public boolean canStart() {
		// Counts sum stacks over the 36 main slots. The offhand is not counted.
		return this.cooldown == 0
				&& this.phase == Phase.IDLE
				&& this.bot.method_24828()
				&& this.countItem(class_1802.field_8786) >= 2
				&& this.countItem(class_1802.field_8634) >= 1;
	}

	/**
	 * Runs the AI for one tick. Returns true if it is active (claimed control).
	 */
	public boolean tick(class_1309 target, HealingController healingController, EnderPearlController enderPearlController) {
		if (this.cooldown > 0) this.cooldown--;

		if (this.phase == Phase.IDLE) {
			if (!this.canStart()) return false;
			// Capture starting slot and begin the sequence.
			this.prevSlot = InventoryUtils.selected(this.bot.method_31548());
			this.phase = Phase.FEET;
			this.phaseTick = 0;
		}

		// Runs on every active tick, so the bot never walks out of its webs.
		BotCommands.stopMoving(this.server, this.botName);

		return switch (this.phase) {
			// Place feet web at the bot's current position
			case FEET -> this.tickPlace(this.bot.method_24515(), Phase.HEAD);

			// Place head web directly above feet
			case HEAD -> this.tickPlace(this.bot.method_24515().method_10084(), Phase.HEAL);

			// Heal — move on if box breached or target lost
			case HEAL -> {
				// Losing the target or the webs skips to PEARL rather than ending the sequence.
				// PEARL then ends it if the target is gone.
				if (target == null || !target.method_5805() || !this.boxIntact()) {
					healingController.abortHealing();
					this.advance(Phase.PEARL);
					yield true;
				}

				boolean healed = healingController.tick(true, target, false);
				boolean full = this.bot.method_6032() >= HEAL_TARGET_HP;

				// Healing gets 8 ticks to take effect before a false result counts. HEAL_MAX_TICKS
				// caps the phase at 6 seconds.
				if (full || (!healed && this.phaseTick > 8) || this.phaseTick >= HEAL_MAX_TICKS) {
					healingController.abortHealing();
					this.advance(Phase.PEARL);
					yield true;
				}
				this.phaseTick++;
				yield true;
			}

			// Throw ender pearl; when thrown (or timed out), end the sequence and resume combat
			case PEARL -> {
				if (target == null || !target.method_5805()) {
					this.finish();
					yield false;
				}

				boolean thrown = enderPearlController.tryThrow(target);
				if (thrown) {
					this.finish();
					yield false;
				}

				// Up to 40 throw attempts; each false result keeps control for one more tick.
				if (++this.phaseTick >= PEARL_MAX_TICKS) {
					this.finish();
					yield false;
				}
				yield true;
			}

			default -> false;
		};
	}

	// --- helpers ---------------------------------------------------------

	/** Place a cobweb at the given position. Returns true while the sequence is still active. */
	private boolean tickPlace(class_2338 pos, Phase next) {
		class_1937 level = this.bot.method_51469();
		// An existing web counts as placed. advance zeroes phaseTick, so the next block gets its
		// own windup.
		if (level.method_8320(pos).method_27852(class_2246.field_10343)) {
			this.advance(next);
			return true;
		}

		int slot = this.equipCobweb();
		// Running out of webs ends the sequence with the full cooldown.
		if (slot < 0) {
			this.finish();
			return false;
		}

		InventoryUtils.select(this.bot.method_31548(), slot);
		this.lookAt(pos);

		// Ticks 0 and 1 only aim; placement starts on the third tick. After that, placeFails
		// counts the attempts instead of phaseTick.
		if (this.phaseTick < PLACE_WINDUP) {
			this.phaseTick++;
			return true;
		}

		this.placeWebAt(pos, slot);

		if (level.method_8320(pos).method_27852(class_2246.field_10343)) {
			this.advance(next);
		} else if (++this.placeFails >= PLACE_FAIL_CAP) {
			this.finish();
		}
		// finish may have run above, which sets the phase to IDLE.
		return this.phase != Phase.IDLE;
	}

	/**
	 * Place a cobweb at the given position using a right-click interaction on the
	 * top face of the block below it, if the position is empty.
	 */
	private void placeWebAt(class_2338 pos, int slot) {
		class_1937 level = this.bot.method_51469();
		class_1799 web = this.bot.method_31548().method_5438(slot);
		if (!web.method_31574(class_1802.field_8786)) return;

		// Clicks the top face of the block below at its centre, and only when the target state
		// passes method_26215.
		if (level.method_8320(pos).method_26215()) {
			class_2338 clicked = pos.method_10074();
			class_243 hitVec = new class_243(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
			class_3965 hit = new class_3965(hitVec, class_2350.field_11036, clicked, false);

			this.bot.field_13974.method_14262(this.bot, level, web, class_1268.field_5808, hit);
			McCompat.swing(this.bot, class_1268.field_5808);
		}
	}

	/** True while the web box is still intact (feet and head are still cobweb blocks). */
	private boolean boxIntact() {
		class_1937 level = this.bot.method_51469();
		class_2338 feet = this.bot.method_24515();
		return level.method_8320(feet).method_27852(class_2246.field_10343)
				&& level.method_8320(feet.method_10084()).method_27852(class_2246.field_10343);
	}

	/** Move a cobweb stack into the hotbar. Returns the hotbar slot index or -1. */
	private int equipCobweb() {
		class_1661 inv = this.bot.method_31548();
		for (int i = 0; i < 36; i++) {
			// Returns the hotbar index, not the inventory index i.
			if (inv.method_5438(i).method_31574(class_1802.field_8786)) {
				return InventoryUtils.moveToHotbarSafe(inv, i);
			}
		}
		return -1;
	}

	private int countItem(class_1792 item) {
		int n = 0;
		class_1661 inv = this.bot.method_31548();
		for (int i = 0; i < 36; i++) {
			if (inv.method_5438(i).method_31574(item)) n += inv.method_5438(i).method_7947();
		}
		return n;
	}

	/** Point the bot's eyes at the centre of a block position. */
	private void lookAt(class_2338 pos) {
		double dx = (pos.method_10263() + 0.5) - this.bot.method_33571().field_1352;
		double dy = (pos.method_10264() + 0.5) - this.bot.method_33571().field_1351;
		double dz = (pos.method_10260() + 0.5) - this.bot.method_33571().field_1350;
		double horiz = Math.sqrt(dx * dx + dz * dz);
		this.bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
		this.bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, horiz)));
		this.bot.field_6241 = this.bot.method_36454();
	}

	private void advance(Phase next) {
		this.phase = next;
		this.phaseTick = 0;
		this.placeFails = 0;
	}

	/** End the sequence: restore the slot, enter cooldown, resume combat. */
	private void finish() {
		if (this.prevSlot >= 0 && this.prevSlot < 9) {
			InventoryUtils.select(this.bot.method_31548(), this.prevSlot);
		}
		this.phase = Phase.IDLE;
		this.phaseTick = 0;
		this.placeFails = 0;
		this.prevSlot = -1;
		this.cooldown = COOLDOWN;
	}

	public void reset() {
		// Unlike finish, this neither restores the slot nor starts the cooldown.
		if (this.bot.method_6115()) this.bot.method_6021();
		this.phase = Phase.IDLE;
		this.phaseTick = 0;
		this.placeFails = 0;
		this.prevSlot = -1;
	}
}
