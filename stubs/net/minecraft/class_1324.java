// Stand-in for Minecraft 1.21.11 class_1324 (EntityAttributeInstance): only the members the mod calls.
// The value is base, plus ADD_VALUE modifiers, times (1 + sum of ADD_MULTIPLIED_BASE), times each
// (1 + ADD_MULTIPLIED_TOTAL), clamped by the attribute.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
	private final class_6880<class_1320> attribute;
	private double base;
	private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

	public class_1324(class_6880<class_1320> attribute) {
		this.attribute = attribute;
		this.base = attribute.comp_349().method_6194();
	}

	public double method_6201() { return base; }
	/**
	 * Sends no change notice, unlike Minecraft, which marks the attribute dirty for syncing.
	 */
	public void method_6192(double base) { this.base = base; }
	public void method_55696(class_1322 modifier) {
		if (modifiers.putIfAbsent(modifier.comp_2447(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
	}
	public boolean method_6200(class_2960 id) { return modifiers.remove(id) != null; }

	public double method_6194() {
		double v = base;
		for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6328) v += m.comp_2449();
		double r = v;
		for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6330) r += v * m.comp_2449();
		for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6331) r *= 1.0 + m.comp_2449();
		return attribute.comp_349().method_6165(r);
	}
}
