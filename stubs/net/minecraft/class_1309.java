// Stand-in for Minecraft 1.21.11 class_1309 (LivingEntity): only the members the mod calls, plus
// the targets of the mod's mixins (method_6078, method_20235, method_6095, method_64397,
// method_18802, method_5822, method_62821, method_49484, and the method_67346 call in method_64397).
// Health, absorption, equipment, effects, attributes, item use and knockback really store.
package net.minecraft;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 implements class_11212 {
	private float health;
	private float absorption;
	private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
	private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
	private final class_5131 attributes = new class_5131();
	private class_1268 activeHand = class_1268.field_5808;
	private class_1799 activeItem = class_1799.field_8037;
	private int itemUseTimeLeft;
	private boolean jumping;
	private boolean gliding;
	private class_1309 attacker;
	private int lastAttackedTime;
	private class_1309 attacking;
	private int lastAttackTime;
	/** Died (the death was handled). */
	protected boolean field_6272;

	/** The last damage source and the world time it hit. */
	private class_1282 field_6276;
	private long field_6226;
	/** Hurt animation ticks left and its length. */
	public int field_6235;
	public int field_6254;
	/** Ticks since death. */
	public int field_6213;
	/** The damage of the last hit, for the immunity window. */
	protected float field_6253;
	/** Ticks without a player near (despawn counter). */
	protected int field_6278;
	/** Head and body yaw. */
	public float field_6241;
	public float field_6283;
	/** Hand swing in progress. */
	public boolean field_6252;

	protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
		super(type, world);
		for (class_1304 s : class_1304.values()) equipment.put(s, class_1799.field_8037);
		this.health = (float) attributes.method_26852(class_5134.field_23716);
	}

	// ---- health ----
	public float method_6032() { return health; }
	/** Sets health (0..max); positive health also clears the dead flag, so a revived entity can die again. */
	public void method_6033(float health) {
		this.health = class_3532.method_15363(health, 0.0F, method_6063());
		if (this.health > 0.0F) field_6272 = false;
	}
	public float method_6063() { return (float) method_45325(class_5134.field_23716); }
	public float method_6067() { return absorption; }
	public void method_6073(float amount) { this.absorption = Math.max(0.0F, amount); }
	public boolean method_29504() { return health <= 0.0F; }
	@Override public boolean method_5805() { return !method_31481() && health > 0.0F; }

	// ---- equipment ----
	public class_1799 method_6118(class_1304 slot) { return equipment.get(slot); }
	public void method_5673(class_1304 slot, class_1799 stack) {
		class_1799 previous = equipment.put(slot, stack);
		method_6116(slot, previous, stack);
	}
	/**
	 * Does nothing here, unlike Minecraft, which plays the item's equip sound when a slot changes.
	 */
	public void method_6116(class_1304 slot, class_1799 previous, class_1799 stack) { }

	/** Notes equipment changes since the last tick (nothing is sent to clients here). */
	private void method_30128() { }
	public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
	public class_1799 method_6079() { return method_6118(class_1304.field_6171); }
	public class_1799 method_5998(class_1268 hand) { return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171); }
	public void method_6122(class_1268 hand, class_1799 stack) { method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack); }
	/**
	 * Always gives the same arm here, where Minecraft's living entity leaves the main arm to each
	 * subclass.
	 */
	public class_1306 method_6068() { return class_1306.field_6183; }

	// ---- item use ----
	public boolean method_6115() { return !activeItem.method_7960(); }
	public class_1799 method_6030() { return activeItem; }
	public class_1268 method_6058() { return activeHand; }

	public void method_6019(class_1268 hand) {
		class_1799 stack = method_5998(hand);
		if (stack.method_7960() || method_6115()) return;
		this.activeItem = stack;
		this.activeHand = hand;
		// Uses a fixed use time here, 72000 ticks for a blocking item and 32 for anything else,
		// where Minecraft asks the item for its maximum use time.
		this.itemUseTimeLeft = stack.method_57826(class_9334.field_56396) ? 72000 : 32;
	}

	public void method_6021() {
		if (method_6115()) activeItem.method_7909().method_7840(activeItem, method_73183(), this, itemUseTimeLeft);
		method_6075();
	}

	public void method_6075() {
		this.activeItem = class_1799.field_8037;
		this.itemUseTimeLeft = 0;
	}

	/** The item used to block, when it has the blocks-attacks component. */
	public class_1799 method_62821() {
		// Blocks from the first tick of use here, where Minecraft waits for the block delay of the
		// blocks-attacks component.
		return method_6115() && activeItem.method_57826(class_9334.field_56396) ? activeItem : null;
	}

	public boolean method_6039() { return method_62821() != null; }
	public boolean method_6123() { return false; }
	public boolean method_6128() { return gliding; }
	public void method_66281() { this.gliding = false; }
	public void method_23669() { this.gliding = true; }
	/**
	 * Never sleeping here, and method_18400 does nothing, where Minecraft tracks a sleeping
	 * position.
	 */
	public boolean method_6113() { return false; }
	public void method_18400() { }
	public void method_6100(boolean jumping) { this.jumping = jumping; }
	public void method_6104(class_1268 hand) { this.field_6252 = true; }

	/** Seconds a hit of this entity disables blocking: 5 with an axe in the main hand. */
	public float method_67125() { return method_6047().method_31573(class_3489.field_42612) ? 5.0F : 0.0F; }

	// ---- combat ----
	public class_1309 method_6065() { return attacker; }
	public void method_6015(class_1309 attacker) {
		this.attacker = attacker;
		this.lastAttackedTime = field_6012;
	}
	public int method_6117() { return lastAttackedTime; }
	public class_1309 method_6052() { return attacking; }
	public int method_6083() { return lastAttackTime; }
	public void method_6114(class_1297 target) {
		if (target instanceof class_1309 l) this.attacking = l;
		this.lastAttackTime = field_6012;
	}

	/** Line of sight, eyes to eyes: same world, within 128 blocks, no motion-blocking block between. */
	public boolean method_6057(class_1297 e) {
		if (e.method_73183() != method_73183()) return false;
		class_243 from = method_33571(), to = e.method_33571();
		double dist = from.method_1022(to);
		if (dist > 128.0) return false;
		class_2338.class_2339 pos = new class_2338.class_2339();
		// Samples the line every 0.2 blocks and tests whole block states, where Minecraft casts a
		// ray against collision shapes.
		for (double t = 0; t < dist; t += 0.2) {
			class_243 p = from.method_1019(to.method_1020(from).method_1021(t / dist));
			pos.method_10103(class_3532.method_15357(p.field_1352), class_3532.method_15357(p.field_1351), class_3532.method_15357(p.field_1350));
			if (method_73183().method_8320(pos).method_51366()) return false;
		}
		return true;
	}

	/** Remembers who hurt this entity. */
	protected void method_65344(class_1282 source) {
		if (source.method_5529() instanceof class_1309 l) method_6015(l);
	}

	/** Remembers the attacking player's hit time. */
	protected void method_65343(class_1282 source) {
		if (source.method_5529() instanceof class_1309 l) l.method_6114(this);
	}

	public boolean method_64397(class_3218 world, class_1282 source, float amount) {
		// Unlike Minecraft, nothing here wakes a sleeper, sends a damage packet or plays the hurt
		// sound.
		if (method_5679(world, source) || method_29504()) return false;
		if (source.method_48789(class_8103.field_42246) && method_6059(class_1294.field_5918)) return false;
		float blocked = method_67346(world, source, amount);
		amount -= blocked;
		if (field_6008 > 10 && !source.method_48789(class_8103.field_42969)) {
			if (amount <= field_6253) return false;
			method_6074(world, source, amount - field_6253);
			field_6253 = amount;
		} else {
			field_6253 = amount;
			field_6008 = 20;
			method_6074(world, source, amount);
			field_6254 = 10;
			field_6235 = field_6254;
		}
		method_65344(source);
		method_65343(source);
		this.field_6276 = source;
		this.field_6226 = method_73183().method_75260();
		if (blocked <= 0.0F && source.method_5510() != null && !source.method_48789(class_8103.field_45065)) {
			class_243 from = source.method_5510();
			method_6005(0.4, from.field_1352 - method_23317(), from.field_1350 - method_23321());
		}
		if (method_29504()) {
			if (!method_6095(source)) method_6078(source);
		}
		return blocked <= 0.0F || amount > 0.0F;
	}

	/**
	 * The part of a hit blocked by the blocking item: all of it when the hit comes from in front.
	 * A melee attacker then hits the shield (which may disable it).
	 */
	public float method_67346(class_3218 world, class_1282 source, float amount) {
		class_1799 blocking = method_62821();
		// Blocks the full amount here, with no reduction table from the blocks-attacks component
		// and no durability loss for the blocking item, unlike Minecraft.
		if (blocking == null || amount <= 0.0F || source.method_48789(class_8103.field_42242)) return 0.0F;
		class_243 from = source.method_5510();
		if (from != null) {
			class_243 look = method_5720(), to = from.method_1020(method_73189());
			if (look.field_1352 * to.field_1352 + look.field_1350 * to.field_1350 <= 0.0) return 0.0F;
		}
		if (source.method_5526() instanceof class_1309 attacker && source.method_5526() == source.method_5529()) method_6090(world, attacker);
		return amount;
	}

	/** Lowers absorption, then health, after armor and the resistance effect. */
	protected void method_6074(class_3218 world, class_1282 source, float amount) {
		if (method_5679(world, source)) return;
		if (!source.method_48789(class_8103.field_42242)) {
			// No protection enchantments, armor wear or damage-tracker entry here, unlike
			// Minecraft.
			float armor = (float) method_45325(class_5134.field_23724), toughness = (float) method_45325(class_5134.field_23725);
			float effective = class_3532.method_15363(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
			amount *= 1.0F - effective / 25.0F;
			class_1293 resistance = method_6112(class_1294.field_5907);
			if (resistance != null) amount = Math.max(amount * (1.0F - (resistance.method_5578() + 1) * 0.2F), 0.0F);
		}
		float left = Math.max(amount - absorption, 0.0F);
		method_6073(absorption - (amount - left));
		if (left != 0.0F) method_6033(method_6032() - left);
	}

	/** A totem of undying in either hand saves from death. */
	protected boolean method_6095(class_1282 source) {
		if (source.method_48789(class_8103.field_42242)) return false;
		for (class_1268 hand : class_1268.values()) {
			class_1799 stack = method_5998(hand);
			// Looks for the totem item itself, where Minecraft reads the death-protection
			// component, and sends no totem animation status.
			if (stack.method_31574(class_1802.field_8288)) {
				stack.method_7934(1);
				method_6033(1.0F);
				method_6012();
				method_6092(new class_1293(class_1294.field_5924, 900, 1));
				method_6092(new class_1293(class_1294.field_5898, 100, 1));
				method_6092(new class_1293(class_1294.field_5918, 800, 0));
				return true;
			}
		}
		return false;
	}

	public void method_6078(class_1282 source) {
		// Only marks the death and credits the killer here, where Minecraft also drops loot and
		// experience.
		if (field_6272) return;
		field_6272 = true;
		class_1297 killer = source.method_5529();
		if (killer instanceof class_1309 l) l.method_6114(this);
	}

	public void method_6005(double strength, double x, double z) {
		strength *= 1.0 - method_45325(class_5134.field_23718);
		if (strength <= 0.0) return;
		this.field_64356 = true;
		class_243 v = method_18798();
		while (x * x + z * z < 1.0E-5) {
			x = (field_5974.method_43058() - field_5974.method_43058()) * 0.01;
			z = (field_5974.method_43058() - field_5974.method_43058()) * 0.01;
		}
		class_243 dir = new class_243(x, 0.0, z).method_1029().method_1021(strength);
		method_18800(v.field_1352 / 2.0 - dir.field_1352, method_24828() ? Math.min(0.4, v.field_1351 / 2.0 + strength) : v.field_1351,
			v.field_1350 / 2.0 - dir.field_1350);
	}

	/** Fall damage: a point per block beyond the safe fall distance. */
	@Override
	public boolean method_5747(double fallDistance, float damagePerDistance, class_1282 source) {
		int damage = (int) Math.ceil((fallDistance - method_45325(class_5134.field_49079)) * damagePerDistance);
		if (damage <= 0 || !(method_73183() instanceof class_3218 world)) return false;
		return method_64397(world, source, damage);
	}

	/** Tilts the client's screen toward the hit (client-side effect; nothing to do here). */
	public void method_48761(double x, double z) { }

	/** The blocking entity takes a shield hit: the attacker is pushed back. */
	protected void method_6090(class_3218 world, class_1309 attacker) {
		attacker.method_6005(0.5, method_23317() - attacker.method_23317(), method_23321() - attacker.method_23321());
	}

	/** An equipped item broke. */
	public void method_20235(class_1792 item, class_1304 slot) { }

	/** The helmet takes a falling block's hit: it loses durability. */
	protected void method_36977(class_1282 source, float amount) {
		class_1799 helmet = method_6118(class_1304.field_6169);
		// Sets the damage directly, so unbreaking is not applied, unlike Minecraft.
		if (!helmet.method_7960()) helmet.method_7974(helmet.method_7919() + (int) Math.max(1.0F, amount / 4.0F));
	}

	protected class_3414 method_6002() { return DEATH_SOUND; }
	private static final class_3414 DEATH_SOUND = new class_3414(class_2960.method_60656("entity.generic.death"), java.util.Optional.empty());
	/** Plays a sound at the entity (no sound system here). */
	public void method_56078(class_3414 sound) { }
	/** Plays the hurt sound and the secondary hurt sound (no sound system here). */
	protected void method_6013(class_1282 source) { }
	protected void method_63592(class_1282 source) { }
	protected float method_49484() { return 1.0F; }

	public int method_6096() { return (int) Math.floor(method_45325(class_5134.field_23724)); }
	/**
	 * Never climbing here, where Minecraft checks for a climbable block at the entity's position.
	 */
	public boolean method_6101() { return false; }
	/** The last damage source, for 40 ticks of world time after the hit. */
	public class_1282 method_6081() {
		if (method_29504() || method_73183().method_75260() - field_6226 > 40L) field_6276 = null;
		return field_6276;
	}

	@Override
	public void method_5768(class_3218 world) { method_64397(world, world.method_48963().method_48829(), Float.MAX_VALUE); }

	// ---- effects ----
	public Collection<class_1293> method_6026() { return effects.values(); }
	public boolean method_6059(class_6880<class_1291> effect) { return effects.containsKey(effect); }
	public class_1293 method_6112(class_6880<class_1291> effect) { return effects.get(effect); }

	/** Adds the effect (instant health heals at once, absorption fills up) unless a stronger one is on. */
	public boolean method_6092(class_1293 effect) {
		int amp = effect.method_5578();
		if (effect.method_5579() == class_1294.field_5915) {
			method_6033(method_6032() + (4 << Math.min(amp, 8)));
			return true;
		}
		if (effect.method_5579() == class_1294.field_5898) method_6073(Math.max(method_6067(), 4 * (amp + 1)));
		class_1293 old = effects.get(effect.method_5579());
		// Unlike Minecraft, a weaker effect that lasts longer is dropped instead of kept hidden
		// under the stronger one.
		if (old == null || old.method_5578() < effect.method_5578()
			|| old.method_5578() == effect.method_5578() && old.method_5584() < effect.method_5584()) {
			effects.put(effect.method_5579(), effect);
			return true;
		}
		return false;
	}

	public boolean method_6012() {
		boolean any = !effects.isEmpty();
		effects.clear();
		return any;
	}

	// ---- attributes ----
	public class_5131 method_6127() { return attributes; }
	public class_1324 method_5996(class_6880<class_1320> attribute) { return attributes.method_45329(attribute); }
	/** The attribute's value with the modifiers of the equipped items for their slots. */
	public double method_45325(class_6880<class_1320> attribute) {
		double value = attributes.method_26852(attribute);
		for (class_1304 slot : class_1304.values()) {
			class_1799 stack = method_6118(slot);
			class_9285 mods = stack == null ? null : stack.method_58694(class_9334.field_49636);
			if (mods != null) value = mods.method_57481(attribute, value, slot);
		}
		class_1293 speed = effects.get(class_1294.field_5904), strength = effects.get(class_1294.field_5910);
		// Computed on each call from equipment and the speed and strength effects, where Minecraft
		// applies these as stored modifiers, so there the strength bonus is added before the
		// multipliers and clamped, while here it comes last.
		if (attribute == class_5134.field_23719 && speed != null) value *= 1.0 + 0.2 * (speed.method_5578() + 1);
		if (attribute == class_5134.field_23721 && strength != null) value += 3.0 * (strength.method_5578() + 1);
		return value;
	}
	protected void method_52540(class_6880<class_1320> attribute) { }

	/** Movement speed for the given slipperiness. */
	private float method_18802(float slipperiness) {
		float f = slipperiness * 0.91F;
		return method_24828() ? (float) method_45325(class_5134.field_23719) * (0.16277136F / (f * f * f)) : 0.02F;
	}

	@Override
	public boolean method_5822() { return !method_6113() && super.method_5822(); }

	/** Waypoint of this entity is sent to others (transmit range above zero). */
	public boolean method_70674() { return method_45325(class_5134.field_59673) > 0.0; }

	/** Elytra flight: the look steers, diving trades height for speed; landing ends it. */
	private void glide() {
		class_243 v = method_18798(), look = method_5720();
		float pitch = method_36455() * ((float) Math.PI / 180F);
		double hLook = Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350);
		double hVel = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
		double lift = Math.cos(pitch);
		lift = lift * lift * Math.min(1.0, look.method_1033() / 0.4);
		v = v.method_1031(0.0, 0.08 * (-1.0 + lift * 0.75), 0.0);
		if (v.field_1351 < 0.0 && hLook > 0.0) {
			double k = v.field_1351 * -0.1 * lift;
			v = v.method_1031(look.field_1352 * k / hLook, k, look.field_1350 * k / hLook);
		}
		if (pitch < 0.0F && hLook > 0.0) {
			double k = hVel * -Math.sin(pitch) * 0.04;
			v = v.method_1031(-look.field_1352 * k / hLook, k * 3.2, -look.field_1350 * k / hLook);
		}
		if (hLook > 0.0)
			v = v.method_1031((look.field_1352 / hLook * hVel - v.field_1352) * 0.1, 0.0, (look.field_1350 / hLook * hVel - v.field_1350) * 0.1);
		v = new class_243(v.field_1352 * 0.99, v.field_1351 * 0.98, v.field_1350 * 0.99);
		method_18799(v);
		method_5784(class_1313.field_6308, v);
		if (method_24828()) gliding = false;
	}

	/** Movement input: forward and sideways, in -1..1 (set by whoever steers the entity). */
	public float field_6250;
	public float field_6212;

	@Override
	public void method_5773() {
		method_5670();
		if (field_6235 > 0) field_6235--;
		class_1293 regen = effects.get(class_1294.field_5924), poison = effects.get(class_1294.field_5899);
		// Timed by entity age here, where Minecraft times regeneration and poison by the effect's
		// remaining duration.
		if (regen != null && field_6012 % Math.max(1, 50 >> regen.method_5578()) == 0) method_6033(method_6032() + 1.0F);
		if (poison != null && method_6032() > 1.0F && field_6012 % Math.max(1, 25 >> poison.method_5578()) == 0) method_6033(method_6032() - 1.0F);
		effects.values().removeIf(e -> !e.method_5585());
		if (method_6115() && --itemUseTimeLeft <= 0) {
			class_1799 done = activeItem.method_7910(method_73183(), this);
			method_6122(activeHand, done);
			method_6075();
		}
		if (method_29504()) field_6213++;
		else method_6007();
	}

	/** Movement for one tick: jump, input, move, then gravity and drag (water slows and lifts). */
	public void method_6007() {
		if (gliding) {
			glide();
			return;
		}
		class_243 v = method_18798();
		boolean water = method_5799();
		// No jump cooldown here, unlike Minecraft's ten-tick wait between ground jumps.
		if (jumping) {
			if (water) v = v.method_1031(0, 0.04, 0);
			else if (method_24828()) {
				double jump = 0.42 + (method_6059(class_1294.field_5913) ? 0.1 * (method_6112(class_1294.field_5913).method_5578() + 1) : 0);
				v = new class_243(v.field_1352, jump, v.field_1350);
				if (method_5624()) {
					float yaw = method_36454() * ((float) Math.PI / 180F);
					v = v.method_1031(-Math.sin(yaw) * 0.2, 0, Math.cos(yaw) * 0.2);
				}
			}
		}
		float speed = water ? 0.02F : method_18802(0.6F);
		if (method_5624()) speed *= 1.3F;
		double f = field_6250, s = field_6212, len = f * f + s * s;
		if (len > 1.0E-7) {
			if (len > 1.0) { f /= Math.sqrt(len); s /= Math.sqrt(len); }
			float yaw = method_36454() * ((float) Math.PI / 180F);
			double sin = Math.sin(yaw), cos = Math.cos(yaw);
			v = v.method_1031((s * cos - f * sin) * speed, 0, (f * cos + s * sin) * speed);
		}
		method_18799(v);
		method_5784(class_1313.field_6308, v);
		v = method_18798();
		// Lava, ladders, levitation and slow falling are not handled here.
		if (water) method_18800(v.field_1352 * 0.8, v.field_1351 * 0.8 - 0.02, v.field_1350 * 0.8);
		else {
			double drag = method_24828() ? 0.546 : 0.91;
			method_18800(v.field_1352 * drag, (v.field_1351 - 0.08) * 0.98, v.field_1350 * drag);
		}
	}
}
