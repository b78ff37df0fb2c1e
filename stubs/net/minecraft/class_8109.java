// Stand-in for Minecraft 1.21.11 class_8109 (DamageSources): only the members the mod calls.
// Not on an owners line; the return type of the world's method_48963.
package net.minecraft;

public class class_8109 {
	private final class_1282 genericKill = of(class_8111.field_42347, "genericKill", false, null, null);
	private final class_1282 fall = of(class_8111.field_42336, "fall", false, null, null);

	private static class_1282 of(class_5321<class_8110> key, String msgId, boolean scaled, class_1297 source, class_1297 attacker) {
		// Every type here costs 0.1 exhaustion, while in the game generic_kill and fall cost none.
		return new class_1282(key, new class_8110(msgId, scaled, 0.1F), source, attacker, null);
	}

	public class_1282 method_48829() { return genericKill; }
	public class_1282 method_48827() { return fall; }
	public class_1282 method_48802(class_1657 attacker) { return of(class_8111.field_42320, "player", true, attacker, attacker); }
	/** explosion(source, attacker) */
	public class_1282 method_48807(class_1297 source, class_1297 attacker) { return of(class_8111.field_42334, "explosion", true, source, attacker); }
}
