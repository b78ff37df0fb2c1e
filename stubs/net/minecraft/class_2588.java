// Stand-in for Minecraft 1.21.11 class_2588 (TranslatableTextContent): only the members the mod calls.
package net.minecraft;

import java.util.Arrays;
import java.util.Map;

public class class_2588 {
	/** The few vanilla keys the mod sends, in English; others render as their key. */
	private static final Map<String, String> ENGLISH = Map.of(
			"multiplayer.player.left", "%s left the game",
			"multiplayer.player.joined", "%s joined the game",
			"multiplayer.disconnect.duplicate_login", "You logged in from another location",
			"death.attack.player", "%s was slain by %s",
			"death.attack.generic", "%s died",
			"death.attack.genericKill", "%s was killed",
			"death.attack.explosion", "%s blew up",
			"death.attack.explosion.player", "%s was blown up by %s",
			"death.attack.fall", "%s hit the ground too hard",
			"death.attack.fall.player", "%s hit the ground too hard whilst trying to escape %s");

	private final String key;
	private final Object[] args;

	public class_2588(String key, Object... args) {
		this.key = key;
		this.args = args;
	}

	/** getKey */
	public String method_11022() { return key; }

	Object[] args() { return args; }

	@Override public boolean equals(Object o) { return o instanceof class_2588 t && t.key.equals(key) && Arrays.equals(t.args, args); }
	@Override public int hashCode() { return 31 * key.hashCode() + Arrays.hashCode(args); }

	/**
	 * Text arguments become plain strings here, so their styles are lost, unlike Minecraft, which
	 * keeps argument text as styled parts.
	 */
	String render() {
		Object[] a = new Object[args.length];
		for (int i = 0; i < args.length; i++) a[i] = args[i] instanceof class_2561 t ? t.getString() : args[i];
		String fmt = ENGLISH.get(key);
		return fmt == null ? key : String.format(fmt, a);
	}
}
