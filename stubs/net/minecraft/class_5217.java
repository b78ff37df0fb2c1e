// Stand-in for Minecraft 1.21.11 class_5217 (WorldProperties) and class_5217$class_12064 (its
// spawn point record): only the members the mod calls.
package net.minecraft;

public interface class_5217 {

	/** A spawn point: world, block position and facing. */
	record class_12064(class_5321<class_1937> dimension, class_2338 pos, float yaw, float pitch) {

		/** create */
		public static class_12064 method_74895(class_5321<class_1937> dimension, class_2338 pos, float yaw, float pitch) {
			return new class_12064(dimension, pos, yaw, pitch);
		}
	}
}
