// Stand-in for Minecraft 1.21.11 class_1511 (EndCrystalEntity): only the members the mod calls, and
// what sets it off: any damage removes it and, unless the damage is an explosion's, a power-6
// explosion (class_9892, breaking blocks) follows at its position, credited to the attacker.
package net.minecraft;

public class class_1511 extends class_1297 {
	public class_1511(class_1299<? extends class_1511> type, class_1937 world) { super(type, world); }

	/** damage */
	@Override
	public boolean method_64397(class_3218 world, class_1282 source, float amount) {
		// Unlike Minecraft, dragon hits and removed crystals are not skipped.
		if (method_5679(world, source)) return false;
		method_31472();
		if (!source.method_48789(class_8103.field_42249)) {
			new class_9892(world, this, world.method_48963().method_48807(this, source.method_5529()), method_73189(), 6.0F, true).explode();
		}
		return true;
	}
}
