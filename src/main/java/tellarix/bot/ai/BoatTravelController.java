package tellarix.bot.ai;

import java.util.List;

import net.minecraft.class_10255;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1749;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

import tellarix.compat.McCompat;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * Travel toward a target across water by boat. Places a boat, rides it toward the
 * target, then gets off, breaks the boat and picks up its drop on foot.
 *
 * State machine: PLACE -> MOUNT -> DRIVE -> BREAK -> PICKUP -> done.
 */
public final class BoatTravelController {
	/** Only consider a ride when the target is at least this far away... */
	private static final double MIN_DIST = 6.0;
	/** ...and no farther than this. */
	private static final double MAX_DIST = 32.0;
	/** Maximum height difference between the bot and the target to start a ride. */
	private static final double MAX_DY = 2.5;
	/** Minimum number of water samples toward the target before the bot will embark. */
	private static final int WATER_SAMPLES = 5;
	/** Within this distance of the target we disembark for a melee fight. */
	private static final double ARRIVE_DIST = 3.5;

	// Lead-pursuit tuning (steer at a predicted intercept point).
	private static final double LEAD_ARRIVE = 2.0;     // close enough to the lead point to get off
	private static final double BOAT_SPEED = 0.35;     // rough boat blocks/tick for intercept estimate
	private static final int MAX_LEAD_TICKS = 40;      // cap on how far ahead we project
	private static final double LEAD_EXTRA = 1.5;      // extra blocks ahead of the projected position
	private static final int DRIVE_STUCK_TICKS = 80;   // ticks of no gain -> disembark and go on foot

	/** Ticks allowed for the boat to appear after placing. */
	private static final int MOUNT_TIMEOUT = 20;
	/** Ticks allowed to reach the broken boat's drop. */
	private static final int PICKUP_TIMEOUT = 20;
	/** Within this distance of the target the pickup is skipped in favour of the fight. */
	private static final double FIGHT_FIRST = 4.5;

	/** Re-try delay after an aborted or failed ride. */
	private static final int ABORT_COOLDOWN = 200;
	/** Shorter re-try delay after a completed ride. */
	private static final int DONE_COOLDOWN = 60;

	/**
	 * A null phase, not a constant, marks the idle state; isActive and the return value of tick
	 * both rest on that.
	 */
	private enum Phase { PLACE, MOUNT, DRIVE, BREAK, PICKUP }

	private final class_3222 bot;
	private final MinecraftServer server;
	private final String botName;

	private Phase phase = null;
	private class_10255 boat = null;
	private int phaseTicks = 0;
	/**
	 * Counts down on every tick call, even while idle, and only blocks starting a new ride, never
	 * one in progress. reset leaves it as it is.
	 */
	private int cooldown = 0;

	// Drive dead-man's switch — disembark if we stop closing the gap.
	private double bestDist = Double.POSITIVE_INFINITY;
	/**
	 * Drive ticks since bestDist last improved by more than 0.25 blocks.
	 */
	private int noProgress = 0;

	// Break-up bookkeeping for the pickup phase.
	private class_243 breakPos = null;

	// Moving-target tracking so the drive AI can lead a moving target.
	private class_243 lastTargetPos = null;
	/**
	 * Per-tick displacement of the target; stays the zero vector until two positions have been
	 * seen.
	 */
	private class_243 targetVel = class_243.field_1353;

	public BoatTravelController(class_3222 bot, MinecraftServer server) {
		this.bot = bot;
		this.server = server;
		this.botName = bot.method_5820();
	}

	public boolean isActive() {
		return phase != null;
	}

	public void reset() {
		// World side effects happen only while a ride is in progress; the fields below are cleared
		// either way.
		if (phase != null) {
			BotCommands.stopMoving(this.server, this.botName);
			// Scuttle any boat we own so teardown leaves no stranded boats.
			if (this.bot.method_5854() instanceof class_10255 b) {
				// The bot is taken off before the boat is hit, so the scuttle never runs with the
				// bot still riding it.
				this.bot.method_5848();
				scuttle(b);
			} else if (this.boat != null && this.boat.method_5805()) {
				scuttle(this.boat);
			}
		}
		this.phase = null;
		this.boat = null;
		this.phaseTicks = 0;
		this.bestDist = Double.POSITIVE_INFINITY;
		this.noProgress = 0;
		this.breakPos = null;
		this.lastTargetPos = null;
		this.targetVel = class_243.field_1353;
	}

	/**
	 * @return true while the bot is claimed by a boat ride — callers should skip all
	 *         other movement that tick.
	 */
	public boolean tick(class_1309 target, double dist) {
		// Decremented before the early returns, so it keeps running down while there is no target.
		if (this.cooldown > 0) this.cooldown--;

		// A null target, or one failing method_5805, tears down any ride through reset, which
		// scuttles the boat.
		if (target == null || !target.method_5805()) {
			this.reset();
			return false;
		}

		// Tracked every tick, even while idle, so the velocity estimate is already warm when a
		// ride starts.
		this.trackTarget(target);

		// Start a ride only while idle, off cooldown, at a suitable distance and height.
		if (this.phase == null) {
			// For example, dist 10 passes, while 5 or 40 returns false.
			if (this.cooldown > 0 || dist < MIN_DIST || dist > MAX_DIST) return false;
			if (Math.abs(target.method_23318() - this.bot.method_23318()) > MAX_DY) return false;
			if (!this.bot.method_24828() && !this.bot.method_5799()) return false;
			if (this.findBoatItemSlot() < 0) return false;
			if (!this.openWaterToward(target)) return false;
			this.phase = Phase.PLACE;
			this.phaseTicks = 0;
		}

		// Incremented before the handler runs, so the first tick of every phase sees 1.
		// tickBreak's first hit relies on this.
		this.phaseTicks++;
		switch (this.phase) {
			case PLACE -> this.tickPlace(target);
			case MOUNT -> this.tickMount();
			case DRIVE -> this.tickDrive(target);
			case BREAK -> this.tickBreak();
			case PICKUP -> this.tickPickup(target);
			default -> {}
		}
		// A handler may set the phase to null through abort or finish, which releases the bot on
		// that same tick.
		return this.phase != null;
	}

	// --- phases ----------------------------------------------------------

	private void tickPlace(class_1309 target) {
		BotCommands.stopMoving(this.server, this.botName);
		// Re-checked because the inventory can change between the start check and this tick.
		int slot = this.findBoatItemSlot();
		if (slot < 0) {
			this.abort();
			return;
		}

		this.faceToward(target.method_73189(), 30.0F);

		// Offhand is slot 40; anything else is moved to the hotbar and selected.
		net.minecraft.class_1268 hand = net.minecraft.class_1268.field_5808;
		if (slot == 40) {
			hand = net.minecraft.class_1268.field_5810;
		} else {
			net.minecraft.class_1661 inv = this.bot.method_31548();
			// moveToHotbarSafe yields the hotbar index that is then selected.
			InventoryUtils.select(inv, InventoryUtils.moveToHotbarSafe(inv, slot));
		}

		class_1799 stack = hand == net.minecraft.class_1268.field_5810
				? this.bot.method_6079() : this.bot.method_6047();
		// Even if nothing usable is held, the phase still moves on to MOUNT, and its timeout ends
		// the attempt.
		if (stack.method_7909() instanceof class_1749) {
			McCompat.swing(this.bot, hand);
			this.bot.field_13974.method_14256(this.bot, this.bot.method_51469(), stack, hand);
		}
		this.phase = Phase.MOUNT;
		this.phaseTicks = 0;
	}

	private void tickMount() {
		// Prefer the empty boat we just placed (spawned within the last few ticks).
		class_10255 b = this.nearestEmptyBoat(4.0, this.phaseTicks + 5);
		if (b != null && this.bot.method_5873(b, true, true)) {
			this.boat = b;
			this.phase = Phase.DRIVE;
			this.phaseTicks = 0;
			this.bestDist = Double.POSITIVE_INFINITY;
			this.noProgress = 0;
			return;
		}
		// After 21 ticks without mounting, the ride is aborted and any placed boat is left where
		// it is.
		if (this.phaseTicks > MOUNT_TIMEOUT) this.abort();
	}

	private void tickDrive(class_1309 target) {
		if (!(this.bot.method_5854() instanceof class_10255 b)) {
			// If the bot is no longer riding, a live remembered boat still gets broken. Otherwise
			// the ride ends here with the long cooldown, without going through abort.
			this.phase = (this.boat != null && this.boat.method_5805()) ? Phase.BREAK : null;
			if (this.phase == null) this.cooldown = ABORT_COOLDOWN;
			this.phaseTicks = 0;
			return;
		}
		// Refreshed from the ridden entity, so later phases act on the boat actually under the
		// bot.
		this.boat = b;

		// Measured here from the bot. The dist argument given to tick is not used in this phase.
		double dist = this.bot.method_5739(target);

		// Dead-man's switch — if the gap stops closing, we're stuck. Get off the boat.
		if (dist < this.bestDist - 0.25) {
			this.bestDist = dist;
			this.noProgress = 0;
		} else if (++this.noProgress > DRIVE_STUCK_TICKS) {
			this.disembark();
			return;
		}

		class_243 lead = this.leadPoint(target, dist);
		double toLead = Math.hypot(lead.field_1352 - b.method_23317(), lead.field_1350 - b.method_23321());

		// Close enough to the target or its lead point, or land ahead -> get off.
		if (dist <= ARRIVE_DIST || (toLead <= LEAD_ARRIVE && dist <= 8.0) || this.shoreAhead(b, lead)) {
			this.disembark();
			return;
		}

		// Steer the boat: full throttle, strafe to turn toward the lead point, and face the target.
		double dx = lead.field_1352 - b.method_23317();
		double dz = lead.field_1350 - b.method_23321();
		// Yaw 0 faces +z: dx 0, dz 1 gives 0 degrees, and dx 1, dz 0 gives -90.
		float desiredYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
		float diff = net.minecraft.class_3532.method_15393(desiredYaw - b.method_36454());
		// A 5-degree dead band stops oscillation. A diff of -20 strafes 1, a diff of +20 strafes
		// -1.
		float strafe = diff < -5.0F ? 1.0F : (diff > 5.0F ? -1.0F : 0.0F);
		BotCommands.setMovement(this.server, this.botName, 1.0F, strafe);
		this.faceToward(target.method_73189(), 10.0F);
	}

	private void tickBreak() {
		BotCommands.stopMoving(this.server, this.botName);
		if (this.boat == null || !this.boat.method_5805()) {
			this.phase = Phase.PICKUP;
			this.phaseTicks = 0;
			return;
		}
		// Face the boat and hit it every few ticks; an axe deals the most damage, a sword less.
		this.faceToward(this.boat.method_73189(), 25.0F);
		// Re-recorded on every tick the boat still exists, so PICKUP searches around its last seen
		// position.
		this.breakPos = this.boat.method_73189();
		// 15 with no tool, 45 with an axe, 25 otherwise. findBoatBreakTool only returns an axe or
		// a sword, so 25 means a sword.
		float dmg = 15.0F;
		int tool = this.findBoatBreakTool();
		if (tool >= 0) {
			net.minecraft.class_1661 inv = this.bot.method_31548();
			InventoryUtils.select(inv, InventoryUtils.moveToHotbarSafe(inv, tool));
			dmg = WeaponSelector.getType(inv.method_5438(
							InventoryUtils.selected(inv)))
					== WeaponSelector.WeaponType.AXE ? 45.0F : 25.0F;
		}
		// Hits land on phaseTicks 1, 5, 9 and so on. Because disembark zeroes the counter, the
		// first hit comes on the first BREAK tick.
		if (this.phaseTicks % 4 == 1) {
			McCompat.swing(this.bot, net.minecraft.class_1268.field_5808);
			this.boat.method_64397(
					this.bot.method_51469(),
					this.bot.method_51469().method_48963().method_48802(this.bot),
					dmg);
		}
		// After 40 ticks, which is 10 hits, the boat is dropped from tracking and the short
		// cooldown applies.
		if (this.phaseTicks > 40) {
			// Couldn't break it — abandon it.
			this.boat = null;
			this.finish();
		}
	}

	/** Inventory slot (0-35) of a tool for breaking a boat: prefer axe, else sword, else -1. */
	private int findBoatBreakTool() {
		net.minecraft.class_1661 inv = this.bot.method_31548();
		int sword = -1;
		// Only the 36 main slots are searched. A tool in the offhand is ignored.
		for (int i = 0; i < 36; i++) {
			WeaponSelector.WeaponType t =
					WeaponSelector.getType(inv.method_5438(i));
			if (t == WeaponSelector.WeaponType.AXE) return i;
			if (t == WeaponSelector.WeaponType.SWORD && sword < 0) sword = i;
		}
		return sword;
	}

	private void tickPickup(class_1309 target) {
		// Walk to the dropped boat item unless the pickup timed out or the target is close.
		net.minecraft.class_1542 drop = this.ourBoatDrop();
		// The walk ends when the drop is gone, 20 ticks pass, or the target comes within 4.5
		// blocks.
		if (drop != null && this.phaseTicks <= PICKUP_TIMEOUT && this.bot.method_5739(target) > FIGHT_FIRST) {
			class_243 dpos = drop.method_73189();
			// Within 1.1 blocks the bot stands still and waits. The phase only ends through the
			// checks above.
			if (this.bot.method_73189().method_1022(dpos) > 1.1) {
				this.faceToward(dpos, 20.0F);
				BotCommands.setMovement(this.server, this.botName, 1.0F, 0.0F);
			} else {
				BotCommands.stopMoving(this.server, this.botName);
			}
			return;
		}

		// Done — either picked up, timed out, or the fight closed in.
		this.finish();
	}

	// --- helpers ---------------------------------------------------------

	/** Leave the boat and switch to breaking it on foot. */
	private void disembark() {
		// The boat currently ridden takes precedence over the remembered one.
		class_10255 b = this.bot.method_5854() instanceof class_10255 vb ? vb : this.boat;
		BotCommands.stopMoving(this.server, this.botName);
		this.bot.method_5848();
		this.boat = b;
		this.phase = Phase.BREAK;
		this.phaseTicks = 0;
	}

	private void finish() {
		this.phase = null;
		this.boat = null;
		this.breakPos = null;
		// Clearing breakPos makes ourBoatDrop return null until the next BREAK.
		this.cooldown = DONE_COOLDOWN;
		BotCommands.stopMoving(this.server, this.botName);
	}

	/** Abort: leave any boat in place, stop moving, and back off before retrying. */
	private void abort() {
		// Unlike finish, breakPos is kept; it is overwritten at the next BREAK.
		this.phase = null;
		this.boat = null;
		this.cooldown = ABORT_COOLDOWN;
		BotCommands.stopMoving(this.server, this.botName);
	}

	/** Break an owned boat immediately with a large hit — used only from {@link #reset}. */
	private void scuttle(class_10255 b) {
		// Throwable is swallowed, so reset always completes and this.boat is always cleared.
		try {
			b.method_64397(
					this.bot.method_51469(),
					this.bot.method_51469().method_48963().method_48802(this.bot),
					100.0F);
		} catch (Throwable ignored) {}
		this.boat = null;
	}

	/**
	 * True when enough water lies in the direction of the target: water at foot level
	 * or up to two blocks below, for at least {@link #WATER_SAMPLES} of the samples ahead.
	 */
	private boolean openWaterToward(class_1309 target) {
		double dx = target.method_23317() - this.bot.method_23317();
		double dz = target.method_23321() - this.bot.method_23321();
		double len = Math.sqrt(dx * dx + dz * dz);
		// With no horizontal offset there is no direction to sample, so the check returns false
		// instead of dividing by zero.
		if (len < 0.001) return false;
		dx /= len;
		dz /= len;
		int water = 0;
		// Skip the first couple blocks, then sample out.
		for (int i = 2; i <= 8; i++) {
			class_2338 p = class_2338.method_49637(
					this.bot.method_23317() + dx * i, this.bot.method_23318(),
					this.bot.method_23321() + dz * i);
			if (this.isWaterAt(p) || this.isWaterAt(p.method_10074()) || this.isWaterAt(p.method_10087(2))) {
				water++;
			}
		}
		return water >= WATER_SAMPLES;
	}

	/** Land two blocks ahead, or the boat has hit something horizontally. */
	private boolean shoreAhead(class_10255 b, class_243 toward) {
		double dx = toward.field_1352 - b.method_23317();
		double dz = toward.field_1350 - b.method_23321();
		double len = Math.sqrt(dx * dx + dz * dz);
		// If the boat is already on the lead point, there is no direction to look, so no shore is
		// reported.
		if (len < 0.001) return false;
		dx /= len;
		dz /= len;
		class_2338 ahead = class_2338.method_49637(
				b.method_23317() + dx * 2.0, b.method_23318(), b.method_23321() + dz * 2.0);
		// Land means no water at, or one block under, the point two blocks ahead, plus a shape
		// check on the block under it.
		boolean landAhead = !this.isWaterAt(ahead)
				&& !this.isWaterAt(ahead.method_10074())
				&& !this.bot.method_51469().method_8320(ahead.method_10074())
						.method_26220(this.bot.method_51469(), ahead.method_10074()).method_1110();
		return landAhead || b.field_5976;
	}

	private boolean isWaterAt(class_2338 p) {
		return this.bot.method_51469().method_8316(p).method_15767(class_3486.field_15517);
	}

	/** Inventory slot (0-35) holding a boat, or 40 for the offhand, or -1. */
	private int findBoatItemSlot() {
		net.minecraft.class_1661 inv = this.bot.method_31548();
		for (int i = 0; i < 36; i++) {
			if (inv.method_5438(i).method_7909() instanceof class_1749) return i;
		}
		// The main inventory is searched before the offhand. 40 is the value tickPlace maps to the
		// offhand.
		if (this.bot.method_6079().method_7909() instanceof class_1749) return 40;
		return -1;
	}

	/** Nearest empty boat within {@code r}; {@code maxAge} limits to recently spawned ones. */
	private class_10255 nearestEmptyBoat(double r, int maxAge) {
		List<class_10255> boats = this.bot.method_51469().method_8390(
				class_10255.class,
				this.bot.method_5829().method_1014(r),
				b -> b.method_5805() && b.method_5685().isEmpty() && b.field_6012 <= maxAge);
		class_10255 best = null;
		double bestD = Double.MAX_VALUE;
		for (class_10255 b : boats) {
			double d = this.bot.method_5858(b);
			if (d < bestD) {
				bestD = d;
				best = b;
			}
		}
		return best;
	}

	/** A recently-dropped boat item near our break position, if any. */
	private net.minecraft.class_1542 ourBoatDrop() {
		if (this.breakPos == null) return null;
		List<net.minecraft.class_1542> items = this.bot.method_51469().method_8390(
				net.minecraft.class_1542.class,
				new class_238(this.breakPos, this.breakPos).method_1014(2.0),
				it -> it.method_5805()
						&& it.field_6012 < 60
						&& it.method_6983().method_7909() instanceof class_1749);
		net.minecraft.class_1542 best = null;
		double bestD = Double.MAX_VALUE;
		for (net.minecraft.class_1542 it : items) {
			double d = it.method_73189().method_1025(this.breakPos);
			if (d < bestD) {
				bestD = d;
				best = it;
			}
		}
		return best;
	}

	/** Smoothed (exponential moving average) estimate of the target's per-tick movement. */
	private void trackTarget(class_1309 target) {
		class_243 now = target.method_73189();
		if (this.lastTargetPos != null) {
			class_243 step = now.method_1020(this.lastTargetPos);
			if (step.method_37268() > 4.0) step = class_243.field_1353; // teleport/respawn spike
			// Blend of 0.7 old and 0.3 new. A steady 0.2 blocks per tick from rest reads 0.06,
			// then 0.102, then 0.131.
			this.targetVel = this.targetVel.method_1021(0.7).method_1019(step.method_1021(0.3));
		}
		this.lastTargetPos = now;
	}

	/**
	 * The point to steer the boat at so it intercepts a moving target. Projects the target's
	 * smoothed velocity forward by our approach time plus a fixed clearance ({@link #LEAD_EXTRA}
	 * blocks) ahead of wherever it's going — so we cut in front rather than chase its tail.
	 */
	private class_243 leadPoint(class_1309 target, double dist) {
		class_243 pos = target.method_73189();
		double vx = this.targetVel.field_1352, vz = this.targetVel.field_1350;
		double speed = Math.sqrt(vx * vx + vz * vz);
		// Below 0.03 blocks per tick the target counts as stationary, which also avoids dividing
		// by a near-zero speed.
		if (speed < 0.03) return pos; // standing still -> just go to it
		// The projection is capped at 40 ticks. At dist 7 and 0.1 blocks per tick along x, t is
		// 20, so the point lies 2.0 + 1.5 = 3.5 blocks ahead of the target.
		double t = Math.min(MAX_LEAD_TICKS, dist / BOAT_SPEED);
		return new class_243(
				pos.field_1352 + vx * t + (vx / speed) * LEAD_EXTRA,
				pos.field_1351,
				pos.field_1350 + vz * t + (vz / speed) * LEAD_EXTRA);
	}

	/** Turn the bot's body and head toward a world point horizontally, with a fixed pitch. */
	private void faceToward(class_243 pos, float pitch) {
		double dx = pos.field_1352 - this.bot.method_23317();
		double dz = pos.field_1350 - this.bot.method_23321();
		float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
		this.bot.method_36456(yaw);
		this.bot.field_6241 = yaw;
		this.bot.method_36457(pitch);
	}
}
