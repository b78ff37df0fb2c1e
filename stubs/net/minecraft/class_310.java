// Stand-in for Minecraft 1.21.11 class_310 (MinecraftClient): only the members the mod calls.
// There is no game window here: the client only knows its player, camera and integrated server.
package net.minecraft;

public class class_310 {
	private static final class_310 INSTANCE = new class_310();

	/** player (the local player) */
	public class_1657 field_1724;
	/** textRenderer: no fonts here */
	public final Object field_1772 = null;
	private class_1297 camera;
	private class_1132 server;

	/** getInstance */
	public static class_310 method_1551() { return INSTANCE; }

	/** getCameraEntity */
	public class_1297 method_1560() { return camera; }

	/**
	 * Only stores the entity; Minecraft also refreshes its crosshair target.
	 */
	public void setCameraEntity(class_1297 camera) { this.camera = camera; }

	/** getServer: the integrated server, when one runs. */
	public class_1132 method_1576() { return server; }

	public void setServer(class_1132 server) { this.server = server; }
}
