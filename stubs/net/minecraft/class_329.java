// Stand-in for Minecraft 1.21.11 class_329 (InGameHud): only the members the mod calls.
package net.minecraft;

public class class_329 {

	/** getEffectTexture: the HUD sprite of a status effect, {@code mob_effect/<id>}. */
	public static class_2960 method_71644(class_6880<class_1291> effect) {
		// Drops the effect's namespace and names an unregistered effect by its value; Minecraft
		// keeps the namespace and gives the missing sprite.
		String id = effect.method_40230().map(k -> k.method_29177().method_12832()).orElse(String.valueOf(effect.comp_349()));
		return class_2960.method_60656("mob_effect/" + id);
	}
}
