// Stand-in for Minecraft 1.21.11 class_11212 (ServerWaypoint): only the members the mod calls.
package net.minecraft;

public interface class_11212 {
	/** Whether this waypoint is sent to others. */
	boolean method_70674();
}
