// Stand-in for Minecraft 1.21.11 class_1799 (ItemStack): only the members the mod calls.
// A stack is an item, a count and a component map that starts as a copy of the item's defaults.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class class_1799 {
	/** EMPTY */
	public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);

	/**
	 * CODEC: {"id":"minecraft:<item>","count":n,"components":{"minecraft:<type>":<value>,...}}, the
	 * components being the changes from the item's defaults ("!minecraft:<type>":{} for one removed).
	 * An empty stack, an unknown item or a count outside 1..99 is an error.
	 */
	public static final Codec<class_1799> field_24671 = Codec.of(class_1799::write, class_1799::read);

	private final class_1792 item;
	private int count;
	private final Map<class_9334.Type<?>, Object> components;

	public class_1799(class_1792 item) { this(item, 1); }

	public class_1799(class_1792 item, int count) {
		this.item = item;
		this.count = count;
		this.components = item == null ? new LinkedHashMap<>() : new LinkedHashMap<>(item.defaults);
	}

	private class_1799(class_1799 from, int count) {
		this.item = from.item;
		this.count = count;
		this.components = new LinkedHashMap<>(from.components);
	}

	/** isEmpty */
	public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }

	/** getItem */
	public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

	/** isOf */
	public boolean method_31574(class_1792 other) { return method_7909() == other; }

	/** isIn (item tag) */
	public boolean method_31573(class_6862<class_1792> tag) { return class_3489.contains(tag, method_7909()); }

	/** getCount */
	public int method_7947() { return method_7960() ? 0 : count; }

	/** setCount */
	public void method_7939(int count) { if (this != field_8037) this.count = count; }

	/** increment */
	public void method_7933(int amount) { method_7939(count + amount); }

	/** decrement */
	public void method_7934(int amount) { method_7939(count - amount); }

	/** split: takes up to amount off this stack into a new one. */
	public class_1799 method_7971(int amount) {
		int n = Math.min(amount, method_7947());
		class_1799 out = method_46651(n);
		method_7934(n);
		return out;
	}

	/** copy */
	public class_1799 method_7972() { return method_7960() ? field_8037 : new class_1799(this, count); }

	/** copyWithCount */
	public class_1799 method_46651(int count) { return method_7960() ? field_8037 : new class_1799(this, count); }

	/** getMaxCount */
	public int method_7914() { return method_57825(class_9334.field_50071, 1); }

	/** isStackable */
	public boolean method_7946() { return method_7914() > 1 && !method_7963(); }

	/** get */
	@SuppressWarnings("unchecked")
	public <T> T method_58694(class_9334.Type<? extends T> type) { return (T) components.get(type); }

	/** getOrDefault */
	public <T> T method_57825(class_9334.Type<? extends T> type, T fallback) {
		T v = method_58694(type);
		return v != null ? v : fallback;
	}

	/** contains */
	public boolean method_57826(class_9334.Type<?> type) { return components.containsKey(type); }

	/** set: returns the previous value. */
	@SuppressWarnings("unchecked")
	public <T> T method_57379(class_9334.Type<? super T> type, T value) {
		if (this == field_8037) return null;
		return (T) (value == null ? components.remove(type) : components.put(type, value));
	}

	/** isDamageable */
	public boolean method_7963() { return method_57826(class_9334.field_50072) && !method_7960(); }

	/** getDamage */
	public int method_7919() { return method_57825(class_9334.field_49629, 0); }

	/** setDamage */
	public void method_7974(int damage) { method_57379(class_9334.field_49629, Math.max(0, damage)); }

	/** getMaxDamage */
	public int method_7936() { return method_57825(class_9334.field_50072, 0); }

	/** willBreakNextUse: one more point of damage breaks it. */
	public boolean method_63692() { return method_7963() && method_7919() >= method_7936() - 1; }

	/** use */
	public class_1269 method_7913(class_1937 world, class_1657 user, class_1268 hand) { return method_7909().method_7836(world, user, hand); }

	/** getMiningSpeedMultiplier */
	public float method_7924(class_2680 state) { return method_7909().method_7865(this, state); }

	/** finishUsing */
	public class_1799 method_7910(class_1937 world, class_1309 user) { return method_7909().method_7861(this, world, user); }

	/** getName: the custom name if set, else the item's name. */
	public class_2561 method_7964() {
		class_2561 custom = method_58694(class_9334.field_49631);
		return custom != null ? custom : method_7909().method_63680();
	}

	/** addEnchantment: into the enchantments component, keeping a higher level already there. */
	public void method_7978(class_6880<class_1887> enchantment, int level) {
		class_9304 enchantments = method_57825(class_9334.field_49633, class_9304.field_49385);
		int l = Math.min(Math.max(level, enchantments.method_57536(enchantment)), 255);
		method_57379(class_9334.field_49633, enchantments.with(enchantment, l));
	}

	/** areItemsAndComponentsEqual */
	public static boolean method_31577(class_1799 a, class_1799 b) {
		return a.method_7909() == b.method_7909() && (a.method_7960() && b.method_7960() || a.components.equals(b.components));
	}

	/** stacksEqual: same counts, items and components, slot by slot. */
	static boolean stacksEqual(List<class_1799> a, List<class_1799> b) {
		if (a.size() != b.size()) return false;
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i).method_7947() != b.get(i).method_7947() || !method_31577(a.get(i), b.get(i))) return false;
		}
		return true;
	}

	private static JsonElement write(DynamicOps<?> ops, class_1799 stack) {
		if (stack.method_7960()) throw new IllegalArgumentException("Item must not be minecraft:air");
		JsonObject out = new JsonObject();
		out.addProperty("id", stack.item.toString());
		out.addProperty("count", stack.count);
		JsonObject changes = new JsonObject();
		Set<class_9334.Type<?>> types = new LinkedHashSet<>(stack.item.defaults.keySet());
		types.addAll(stack.components.keySet());
		for (class_9334.Type<?> type : types) {
			if (!stack.components.containsKey(type)) changes.add("!" + type, new JsonObject());
			else if (!stack.item.defaults.containsKey(type) || !Objects.equals(stack.components.get(type), stack.item.defaults.get(type)))
				changes.add(type.toString(), writeComponent(ops, type, stack.components.get(type)));
		}
		if (changes.size() > 0) out.add("components", changes);
		return out;
	}

	@SuppressWarnings("unchecked")
	private static <T> JsonElement writeComponent(DynamicOps<?> ops, class_9334.Type<T> type, Object value) {
		return type.codec().write(ops, (T) value);
	}

	private static class_1799 read(DynamicOps<?> ops, JsonElement json) {
		JsonObject in = json.getAsJsonObject();
		class_2960 id = class_2960.method_60654(in.get("id").getAsString());
		// Only ids in the minecraft namespace resolve here; the game looks the id up in the full
		// item registry, so it also accepts items from other namespaces.
		class_1792 item = "minecraft".equals(id.method_12836()) ? class_1792.all().get(id.method_12832()) : null;
		if (item == null || item == class_1802.field_8162) throw new IllegalArgumentException("Unknown item: " + id);
		int count = in.has("count") ? in.get("count").getAsInt() : 1;
		if (count < 1 || count > 99) throw new IllegalArgumentException("Count out of range: " + count);
		class_1799 stack = new class_1799(item, count);
		JsonObject changes = in.has("components") ? in.getAsJsonObject("components") : new JsonObject();
		for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
			boolean removed = e.getKey().startsWith("!");
			class_9334.Type<?> type = class_9334.Type.byId(e.getKey().substring(removed ? 1 : 0));
			if (type == null) throw new IllegalArgumentException("Unknown component: " + e.getKey());
			if (removed) stack.components.remove(type);
			else stack.components.put(type, type.codec().read(ops, e.getValue()));
		}
		return stack;
	}

	@Override
	public String toString() {
		return method_7947() + " " + method_7909();
	}
}
