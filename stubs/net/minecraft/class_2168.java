// Stand-in for Minecraft 1.21.11 class_2168 (ServerCommandSource): only the members the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/**
 * Who runs a command: the console (no entity) or an entity, with a world, a position and a
 * permission level. Feedback goes to the player behind it, or to the console.
 */
public class class_2168 implements class_2172 {
	private final MinecraftServer server;
	private final class_1297 entity;
	private final String name;
	private final class_3218 world;
	private final class_243 pos;
	private final int level;
	private final boolean silent;

	public class_2168(MinecraftServer server, class_1297 entity, String name, class_3218 world, class_243 pos,
			int level, boolean silent) {
		this.server = server;
		this.entity = entity;
		this.name = name;
		this.world = world;
		this.pos = pos;
		this.level = level;
		this.silent = silent;
	}

	/** getServer */
	public MinecraftServer method_9211() { return server; }

	/** getEntity */
	public class_1297 method_9228() { return entity; }

	/** getPlayer: the player behind this source, or null. */
	public class_3222 method_44023() { return entity instanceof class_3222 p ? p : null; }

	/** getName */
	public String method_9214() { return name; }

	/** getWorld */
	public class_3218 method_9225() { return world; }

	/** getPosition */
	public class_243 method_9222() { return pos; }

	/** withSilent */
	public class_2168 method_9217() {
		return new class_2168(server, entity, name, world, pos, level, true);
	}

	/** withEntity: the entity runs it, under its name and at its place. */
	public class_2168 method_9232(class_1297 entity) {
		// Besides the entity and its name, this also moves the source to the entity's world and
		// position, unlike Minecraft's withEntity, which keeps the source's world and position.
		class_3218 at = entity.method_73183() instanceof class_3218 w ? w : world;
		return new class_2168(server, entity, entity.method_5820(), at, entity.method_73189(), level, silent);
	}

	/** withLevel */
	public class_2168 method_9206(int level) {
		return new class_2168(server, entity, name, world, pos, level, silent);
	}

	/** withWorld */
	public class_2168 method_9227(class_3218 world) {
		return new class_2168(server, entity, name, world, pos, level, silent);
	}

	/** withPosition */
	public class_2168 method_9208(class_243 pos) {
		return new class_2168(server, entity, name, world, pos, level, silent);
	}

	/** sendFeedback; broadcastToOps also logs it on the console when a player ran it. */
	public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
		if (silent) return;
		class_2561 text = feedback.get();
		send(text);
		// Feedback reaches only the source and the console here, unlike Minecraft, which also
		// passes broadcast feedback on to the other online operators.
		if (broadcastToOps && entity != null) {
			System.out.println("[console] [" + name + ": " + text.getString() + "]");
		}
	}

	/** sendError */
	public void method_9213(class_2561 message) {
		if (silent) return;
		send(message);
	}

	private void send(class_2561 text) {
		if (entity instanceof class_3222 player) {
			player.method_7353(text, false);
		} else if (entity == null) {
			System.out.println("[console] " + text.printed());
		}
	}

	@Override
	public Collection<String> method_9262() {
		Collection<String> names = new ArrayList<>();
		if (server != null) {
			for (class_3222 p : server.method_3760().method_14571()) names.add(p.method_5477().getString());
		}
		return names;
	}
}
