// Stand-in for Minecraft 1.21.11 class_2945 (DataTracker): only what the stand-ins need.
// Not on an owners line; the type of class_1297.field_6011. Values are kept per key.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2945 {
	private final Map<class_2940<?>, Object> values = new HashMap<>();

	/**
	 * An unregistered key yields its fallback here, where Minecraft's tracker fails.
	 */
	@SuppressWarnings("unchecked")
	public <T> T method_12789(class_2940<T> key) { return (T) values.getOrDefault(key, key.fallback()); }

	public <T> void method_12778(class_2940<T> key, T value) { values.put(key, value); }
}
