// Stand-in for Minecraft 1.21.11 class_2300 (EntitySelector): only the members the mod calls.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * A parsed {@code @p/@a/@r/@s/@e[...]} selector or plain player name, resolved against the
 * players online. Options kept: name, tag, limit, type=player, distance (..max).
 */
public class class_2300 {
	final char kind;
	final String playerName;
	final List<Predicate<class_3222>> filters = new ArrayList<>();
	int limit;
	double maxDistance = -1;

	class_2300(char kind, String playerName) {
		this.kind = kind;
		this.playerName = playerName;
		this.limit = kind == 'p' || kind == 'r' || kind == 's' ? 1 : Integer.MAX_VALUE;
	}

	/** getPlayers */
	public List<class_3222> method_9813(class_2168 source) throws CommandSyntaxException {
		// This resolves with no permission check, whereas the game's selector throws when a source
		// without the needed permission uses an @ selector.
		List<class_3222> out = new ArrayList<>();
		if (playerName != null) {
			class_3222 p = source.method_9211().method_3760().method_14566(playerName);
			if (p != null) out.add(p);
			return out;
		}
		if (kind == 's') {
			if (source.method_44023() != null) out.add(source.method_44023());
		} else {
			out.addAll(source.method_9211().method_3760().method_14571());
		}
		class_243 at = source.method_9222();
		out.removeIf(p -> !filters.stream().allMatch(f -> f.test(p)));
		if (maxDistance >= 0 && at != null) out.removeIf(p -> dist(p, at) > maxDistance);
		if (kind == 'p' && at != null) out.sort(Comparator.comparingDouble(p -> dist(p, at)));
		if (kind == 'r') java.util.Collections.shuffle(out);
		return out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
	}

	private static double dist(class_3222 p, class_243 at) {
		double dx = p.method_23317() - at.field_1352, dy = p.method_23318() - at.field_1351, dz = p.method_23321() - at.field_1350;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	static Predicate<class_3222> nameIs(String name) {
		return p -> p.method_5477().getString().equals(name);
	}

	static Predicate<class_3222> hasTag(String tag) {
		return p -> tag.isEmpty() ? p.method_5752().isEmpty() : p.method_5752().contains(tag);
	}

	/**
	 * A leading ! is not read as negation here, so type=!zombie matches no player, while in the
	 * game it keeps every player.
	 */
	static Predicate<class_3222> typeIs(String type) {
		String t = type.toLowerCase(Locale.ROOT);
		return p -> t.equals("player") || t.equals("minecraft:player");
	}
}
