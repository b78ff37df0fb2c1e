// Stand-in for Minecraft 1.21.11 class_2115 (PlayerHurtEntityCriterion): only what the stand-ins need.
// Not on an owners line; the type of class_174.field_1199. No advancements are loaded, so a
// trigger only counts.
package net.minecraft;

public class class_2115 {
	private int triggered;

	public void method_9097(class_3222 player, class_1297 entity, class_1282 source, float dealt, float taken, boolean blocked) { triggered++; }
}
