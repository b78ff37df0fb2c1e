// Stand-in for Minecraft 1.21.11 class_1297 (Entity): only the members the mod calls.
// Position, velocity, rotation, pose, riding and tags really store; tick moves by velocity, stopped
// by blocks that block motion, each taken as a full cube (no finer collision shapes).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final class_1299<?> type;
	private class_1937 world;
	private final int id = NEXT_ID.incrementAndGet();
	protected UUID field_6021 = UUID.randomUUID();
	private double x, y, z;
	private class_243 velocity = class_243.field_1353;
	private float yaw, pitch;
	private boolean onGround;
	private class_4050 pose = class_4050.field_18076;
	private boolean removed;
	private boolean sprinting, sneaking, invulnerable;
	private class_1297 vehicle;
	private final List<class_1297> passengers = new ArrayList<>();
	private final Set<String> commandTags = new HashSet<>();
	private int air = 300;
	private int fireTicks;

	/** Horizontal collision in the last move. */
	public boolean field_5976;
	/** No-clip. */
	public boolean field_5960;
	/** Ticks alive. */
	public int field_6012;
	/** Fall distance. */
	public double field_6017;
	/** Ticks of damage immunity left. */
	public int field_6008;
	/** Velocity must be re-sent. */
	public boolean field_6037;
	/** Set after knockback (velocity changed by a hit). */
	public boolean field_64356;
	/** The block supporting the entity, if any. */
	public Optional<class_2338> field_44784 = Optional.empty();
	/** On ground without any supporting block. */
	protected boolean field_44873;
	protected final class_5819 field_5974 = class_5819.method_43047();
	protected final class_2945 field_6011 = new class_2945();

	public class_1297(class_1299<?> type, class_1937 world) {
		this.type = type;
		this.world = world;
	}

	public class_1299<?> method_5864() { return type; }
	public class_1937 method_73183() { return world; }
	public int method_5628() { return id; }
	public UUID method_5667() { return field_6021; }

	// ---- position ----
	public double method_23317() { return x; }
	public double method_23318() { return y; }
	public double method_23321() { return z; }
	public int method_31478() { return class_3532.method_15357(y); }
	public class_243 method_73189() { return new class_243(x, y, z); }
	public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
	/** The block the entity stands on (the supporting block, else the one under its feet). */
	public class_2338 method_23312() { return field_44784.orElseGet(() -> class_2338.method_49637(x, y - 0.2, z)); }
	public double method_23323(double heightScale) { return y + method_17682() * heightScale; }
	public float method_5751() { return method_18381(pose); }
	public double method_23320() { return y + method_5751(); }
	public class_243 method_33571() { return new class_243(x, method_23320(), z); }
	public float method_17681() { return method_18377(pose).comp_2185(); }
	public float method_17682() { return method_18377(pose).comp_2186(); }
	protected float method_18381(class_4050 pose) { return method_18377(pose).comp_2186() * 0.85F; }
	public class_4048 method_18377(class_4050 pose) { return class_4048.method_18384(type.method_17685(), type.method_17686()); }

	public void method_5814(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void method_5808(double x, double y, double z, float yaw, float pitch) {
		method_5814(x, y, z);
		method_36456(yaw);
		method_36457(pitch);
	}

	public class_238 method_5829() {
		double w = method_17681() / 2.0;
		return new class_238(x - w, y, z - w, x + w, y + method_17682(), z + w);
	}

	/** Teleports within or across worlds; moves the entity to the target world's entity list. */
	public boolean method_48105(class_3218 world, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch, boolean resetCamera) {
		// flags and resetCamera are ignored, so the coordinates are always absolute; the game
		// treats the flagged ones as relative.
		method_5808(x, y, z, yaw, pitch);
		if (world != this.world) {
			if (this.world != null) this.world.method_76794(this);
			this.world = world;
			world.method_8649(this);
		}
		return true;
	}

	public class_1297 method_5731(class_5454 target) {
		// Returns this same entity; across worlds the game instead copies the entity into the
		// target world and removes this one, and it also applies the target's velocity.
		method_48105(target.comp_2820(), target.comp_2821().field_1352, target.comp_2821().field_1351, target.comp_2821().field_1350,
			Set.of(), target.comp_2823(), target.comp_2824(), false);
		return this;
	}

	public boolean method_5822() { return true; }

	// ---- velocity & movement ----
	public class_243 method_18798() { return velocity; }
	public void method_18799(class_243 v) { this.velocity = v; }
	public void method_18800(double vx, double vy, double vz) { this.velocity = new class_243(vx, vy, vz); }
	public void method_5762(double dx, double dy, double dz) { this.velocity = velocity.method_1031(dx, dy, dz); }
	/** The movement of the last tick. */
	public class_243 method_60478() { return velocity; }
	public void method_60491(class_243 v) { method_5762(v.field_1352, v.field_1351, v.field_1350); field_6037 = true; }
	protected void method_5785() { field_6037 = true; }

	/**
	 * Moves by the given amount, stopped by blocks that block motion (each taken as a full cube):
	 * first along y, then x, then z. A stopped axis loses its velocity.
	 */
	public void method_5784(class_1313 type, class_243 movement) {
		double dx = movement.field_1352, dy = movement.field_1351, dz = movement.field_1350;
		if (field_5960 || world == null) {
			method_5814(x + dx, y + dy, z + dz);
			return;
		}
		// There is no stepping up onto blocks within the step height, and x always goes before z;
		// the game steps up and resolves the larger horizontal axis first.
		class_238 box = method_5829();
		dy = clip(box, 1, dy);
		box = box.method_989(0, dy, 0);
		dx = clip(box, 0, dx);
		box = box.method_989(dx, 0, 0);
		dz = clip(box, 2, dz);
		boolean hitX = dx != movement.field_1352, hitZ = dz != movement.field_1350, hitY = dy != movement.field_1351;
		boolean ground = hitY && movement.field_1351 < 0;
		field_5976 = hitX || hitZ;
		method_5814(x + dx, y + dy, z + dz);
		if (ground) {
			if (field_6017 > 0 && world instanceof class_3218 sw) method_5747(field_6017, 1.0F, sw.method_48963().method_48827());
			field_6017 = 0;
		}
		else if (dy < 0) field_6017 -= dy;
		if (hitX || hitY || hitZ) method_18800(hitX ? 0 : velocity.field_1352, hitY ? 0 : velocity.field_1351, hitZ ? 0 : velocity.field_1350);
		this.onGround = ground;
		method_51703(ground, movement);
	}

	/** How far the box may move along the axis (0 x, 1 y, 2 z) before a blocking cell. */
	private double clip(class_238 b, int axis, double d) {
		if (d == 0) return 0;
		double e = 1.0E-7;
		double[] min = {b.field_1323, b.field_1322, b.field_1321}, max = {b.field_1320, b.field_1325, b.field_1324};
		double[] lo = min.clone(), hi = max.clone();
		if (d < 0) lo[axis] += d; else hi[axis] += d;
		class_2338.class_2339 pos = new class_2338.class_2339();
		for (int cx = class_3532.method_15357(lo[0] + e); cx <= class_3532.method_15357(hi[0] - e); cx++)
			for (int cy = class_3532.method_15357(lo[1] + e); cy <= class_3532.method_15357(hi[1] - e); cy++)
				for (int cz = class_3532.method_15357(lo[2] + e); cz <= class_3532.method_15357(hi[2] - e); cz++) {
					pos.method_10103(cx, cy, cz);
					class_2680 state = world.method_8320(pos);
					if (state.method_26215() || !state.method_51366()) continue;
					int c = axis == 0 ? cx : axis == 1 ? cy : cz;
					if (d < 0 && c + 1 <= min[axis] + e) d = Math.max(d, c + 1 - min[axis]);
					else if (d > 0 && c >= max[axis] - e) d = Math.min(d, c - max[axis]);
				}
		return d;
	}

	/** updateSupportingBlockPos: the block under the feet after a move (onGround itself is set by the move). */
	protected void method_51703(boolean onGround, class_243 movement) {
		this.field_44873 = false;
		// Takes the cell just under the feet's center; the game searches the blocks under the
		// whole box for the nearest supporting one.
		this.field_44784 = onGround ? Optional.of(class_2338.method_49637(x, y - 1.0E-4, z)) : Optional.empty();
	}

	/** Landing after a fall (only living entities take damage). */
	public boolean method_5747(double fallDistance, float damagePerDistance, class_1282 source) { return false; }

	public boolean method_24828() { return onGround; }

	/** Ticks the entity: ages it and moves it by its velocity. */
	public void method_5773() {
		// The game's base entity tick does only the base work and leaves movement to subclasses;
		// this stub moves every entity by its velocity.
		method_5670();
		if (velocity.method_1027() > 0 || !onGround) method_5784(class_1313.field_6308, velocity);
	}

	/** The per-tick base work: age, immunity (a server player's counts down in its own tick) and fire. */
	public void method_5670() {
		field_6012++;
		if (field_6008 > 0 && !(this instanceof class_3222)) field_6008--;
		if (fireTicks > 0) fireTicks--;
		// The limit is fixed at -128 here; the game discards below its world's bottom minus 64,
		// which is -128 only when the bottom is -64.
		if (y < -128 && world instanceof class_3218 sw) method_5768(sw);
	}

	// ---- rotation ----
	public float method_36454() { return yaw; }
	public float method_36455() { return pitch; }
	public void method_36456(float yaw) { this.yaw = yaw; }
	public void method_36457(float pitch) { this.pitch = class_3532.method_15363(pitch, -90.0F, 90.0F); }
	/**
	 * Returns the yaw; the game's base entity returns 0 here, and living entities override it.
	 */
	public float method_5791() { return yaw; }
	public void method_5847(float headYaw) { }
	public void method_5636(float bodyYaw) { }

	/** Unit look vector for the given pitch and yaw (degrees). */
	protected final class_243 method_5631(float pitch, float yaw) {
		float p = pitch * ((float) Math.PI / 180F), w = -yaw * ((float) Math.PI / 180F);
		double cp = Math.cos(p);
		return new class_243(Math.sin(w) * cp, -Math.sin(p), Math.cos(w) * cp);
	}

	public class_243 method_5720() { return method_5631(method_36455(), method_36454()); }
	/**
	 * tickDelta is ignored; the game interpolates between the last and the current rotation.
	 */
	public class_243 method_5828(float tickDelta) { return method_5720(); }

	// ---- interaction and damage ----
	public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }
	public class_1269 method_5664(class_1657 player, class_243 hitPos, class_1268 hand) { return class_1269.field_5811; }
	/** Damages the entity; false when it took none. Plain entities other than living ones ignore damage. */
	public boolean method_64397(class_3218 world, class_1282 source, float amount) { return false; }
	public void method_5768(class_3218 world) { method_31472(); }
	public class_5819 method_59922() { return field_5974; }

	// ---- saved data ----
	/** Loads saved data (here: only the subclass's own part). */
	public void method_5651(class_11368 view) { method_5749(view); }
	protected void method_5749(class_11368 view) { }
	protected void method_5652(class_11372 view) { }
	public class_5455 method_56673() { return world.method_30349(); }

	// ---- distance ----
	public float method_5739(class_1297 e) {
		return (float) Math.sqrt(method_5858(e));
	}

	public double method_5858(class_1297 e) { return method_5649(e.x, e.y, e.z); }
	public double method_5707(class_243 v) { return method_5649(v.field_1352, v.field_1351, v.field_1350); }

	public double method_5649(double px, double py, double pz) {
		double dx = x - px, dy = y - py, dz = z - pz;
		return dx * dx + dy * dy + dz * dz;
	}

	// ---- state flags ----
	public boolean method_5805() { return !removed; }
	public boolean method_31481() { return removed; }
	public void method_31482() { removed = false; }
	public void method_31472() { removed = true; }
	public boolean method_5624() { return sprinting; }
	public void method_5728(boolean sprinting) { this.sprinting = sprinting; }
	public boolean method_5715() { return sneaking; }
	public void method_5660(boolean sneaking) { this.sneaking = sneaking; }
	public boolean method_5681() { return sprinting && method_5869(); }
	public boolean method_7325() { return false; }
	public boolean method_5655() { return invulnerable; }
	public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }
	public boolean method_5679(class_3218 world, class_1282 source) {
		// The game also lets a creative player's damage pierce invulnerability and spares
		// fire-immune entities from fire damage; neither is checked here.
		return removed || invulnerable && !source.method_48789(class_8103.field_42242);
	}

	public boolean method_5799() { return world != null && !world.method_8316(method_24515()).method_15769(); }
	public boolean method_5869() { return world != null && !world.method_8316(class_2338.method_49637(x, method_23320(), z)).method_15769(); }
	public boolean method_5721() { return method_5799(); }
	/**
	 * Always false in this stub; the game checks whether the entity touches lava.
	 */
	public boolean method_5771() { return false; }
	/** Inside a wall: the block at the eyes blocks motion. */
	public boolean method_5757() { return !field_5960 && world != null && world.method_8320(class_2338.method_49637(x, method_23320(), z)).method_51366(); }
	public int method_5669() { return air; }
	public void method_5855(int air) { this.air = air; }
	public int method_5748() { return 300; }
	public boolean method_5809() { return fireTicks > 0; }
	public void method_20803(int ticks) { this.fireTicks = ticks; }
	public void method_18380(class_4050 pose) { this.pose = pose; }

	// ---- naming & tags ----
	public class_2561 method_5477() { return method_5864().method_5897(); }
	public class_2561 method_5476() { return method_5477(); }
	public String method_5820() { return method_5477().getString(); }
	public Set<String> method_5752() { return commandTags; }
	public boolean method_5780(String tag) { return commandTags.size() < 1024 && commandTags.add(tag); }

	// ---- riding ----
	public class_1297 method_5854() { return vehicle; }
	public boolean method_5765() { return vehicle != null; }
	public List<class_1297> method_5685() { return Collections.unmodifiableList(passengers); }

	/** Every passenger, passengers of passengers included. */
	public Iterable<class_1297> method_5736() {
		List<class_1297> all = new ArrayList<>();
		for (class_1297 p : passengers) {
			all.add(p);
			p.method_5736().forEach(all::add);
		}
		return all;
	}

	public boolean method_5873(class_1297 vehicle, boolean force, boolean emitEvent) {
		// Only riding itself or the current vehicle is refused; the game also refuses riding
		// within its own passenger chain and asks both entities whether riding is allowed.
		if (vehicle == this || vehicle == this.vehicle) return false;
		method_5848();
		this.vehicle = vehicle;
		vehicle.passengers.add(this);
		return true;
	}

	public void method_5848() {
		if (vehicle != null) {
			vehicle.passengers.remove(this);
			vehicle = null;
		}
	}

	public enum class_5529 { field_26998 }
}
