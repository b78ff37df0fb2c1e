// Stand-in for Minecraft 1.21.11 class_11352 (NbtReadView): only the members the mod calls.
package net.minecraft;

/** Reads saved data out of an NBT compound. */
public class class_11352 implements class_11368 {
	private final class_2487 nbt;

	private class_11352(class_2487 nbt) {
		this.nbt = nbt;
	}

	/** create(reporter, registries, nbt) */
	public static class_11368 method_71417(class_8942 reporter, class_5455 registries, class_2487 nbt) {
		// The reporter and registries are dropped in this stub; the game's read view keeps them
		// for decoding registry-based values and for reporting errors.
		return new class_11352(nbt);
	}

	@Override
	public int method_71424(String key, int fallback) {
		return nbt.method_68083(key, fallback);
	}
}
