// Stand-in for Minecraft 1.21.11 class_11179 (ServerWaypointManager): only the members the mod
// calls, plus the targets of its mixin (method_70639, method_70648, method_70646). Tracks which
// waypoints exist and which players receive them; no packets.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_11179 {
	private final Set<class_11212> waypoints = new LinkedHashSet<>();
	private final Set<class_3222> receivers = new LinkedHashSet<>();

	/** A player moved: update its own waypoint and what it receives. */
	public void method_70639(class_3222 player) {
		if (player.method_70674()) method_70646(player);
	}

	/** A player joined: it receives every waypoint. */
	public void method_70648(class_3222 player) {
		receivers.add(player);
	}

	/** A waypoint moved or changed: (re)tracked, or dropped when it no longer transmits. */
	public void method_70646(class_11212 waypoint) {
		if (waypoint.method_70674()) waypoints.add(waypoint);
		else waypoints.remove(waypoint);
	}
}
