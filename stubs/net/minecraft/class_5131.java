// Stand-in for Minecraft 1.21.11 class_5131 (AttributeContainer): only the members the mod calls.
// Not on an owners line; the return type of class_1309.method_6127. Every attribute is present.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5131 {
	private final Map<class_6880<class_1320>, class_1324> instances = new HashMap<>();

	public class_1324 method_45329(class_6880<class_1320> attribute) {
		// The game gives null for attributes the entity lacks.
		return instances.computeIfAbsent(attribute, class_1324::new);
	}

	public double method_26852(class_6880<class_1320> attribute) { return method_45329(attribute).method_6194(); }
}
