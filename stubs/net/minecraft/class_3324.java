// Stand-in for Minecraft 1.21.11 class_3324 (PlayerManager): only the members the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** The players online, the operators, and the saved data of players who left. */
public class class_3324 {
	private final MinecraftServer server;
	private final List<class_3222> players = new ArrayList<>();
	private final Map<UUID, class_3222> byId = new HashMap<>();
	/**
	 * Operators are kept here by lowercase name in memory only, while the game keeps an ops list
	 * of profiles with permission levels saved to ops.json.
	 */
	private final Set<String> operators = new HashSet<>();
	/**
	 * Player data lives only in this map and is gone with the server object, whereas the game
	 * writes each player's data to a file in the world's playerdata folder.
	 */
	private final Map<UUID, class_2487> savedData = new HashMap<>();

	public class_3324(MinecraftServer server) {
		this.server = server;
	}

	/** getPlayerList */
	public List<class_3222> method_14571() { return players; }

	/** getPlayer(name), ignoring case */
	public class_3222 method_14566(String name) {
		for (class_3222 p : players) {
			if (p.method_7334().name().equalsIgnoreCase(name)) return p;
		}
		return null;
	}

	/** getPlayer(uuid) */
	public class_3222 method_14602(UUID id) { return byId.get(id); }

	/** onPlayerConnect: the player gets its play handler, enters its world and is announced. */
	public void method_14570(class_2535 connection, class_3222 player, class_8792 clientData) {
		server.method_73550().comp_4407().method_14508(player.method_7334());
		new class_3244(server, connection, player, clientData);
		players.add(player);
		byId.put(player.method_5667(), player);
		player.method_51469().method_8649(player);
		method_14581(class_2703.method_43886(List.of(player)));
		method_43514(class_2561.method_43469("multiplayer.player.joined", player.method_5476()).method_27692(class_124.field_1054), false);
	}

	/** remove: the player's data is saved, then it leaves its world and the list. */
	public void method_14611(class_3222 player) {
		if (!players.contains(player)) return;
		method_14577(player);
		players.remove(player);
		byId.remove(player.method_5667());
		player.method_51469().method_76794(player);
		method_14581(new class_7828(List.of(player.method_5667())));
	}

	/**
	 * respawnPlayer: the player is replaced by a new player object, keeping its connection, where
	 * the old one stood (respawn points are not kept here).
	 */
	public class_3222 method_14556(class_3222 player, boolean alive, class_1297.class_5529 reason) {
		players.remove(player);
		byId.remove(player.method_5667());
		class_3218 world = player.method_51469();
		world.method_76794(player);
		class_3222 fresh = new class_3222(server, world, player.method_7334(), player.method_53823());
		fresh.field_13987 = player.field_13987;
		if (fresh.field_13987 != null) fresh.field_13987.field_14140 = fresh;
		fresh.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455());
		players.add(fresh);
		byId.put(fresh.method_5667(), fresh);
		world.method_8649(fresh);
		return fresh;
	}

	/** loadPlayerData: what was saved for this player, if anything. */
	public Optional<class_2487> method_14600(class_11560 player) {
		return Optional.ofNullable(savedData.get(player.id()));
	}

	/** savePlayerData: what the player writes of itself, kept (in memory) for method_14600. */
	public void method_14577(class_3222 player) {
		class_2487 data = new class_2487();
		player.method_5652(data::method_10569);
		savedData.put(player.method_5667(), data);
	}

	/** saveAllPlayerData */
	public void method_14617() {
		for (class_3222 p : players) method_14577(p);
	}

	/** addToOperators */
	public void method_14582(class_11560 player) {
		operators.add(player.name().toLowerCase(Locale.ROOT));
	}

	/** isOperator */
	public boolean method_14569(class_11560 player) {
		return operators.contains(player.name().toLowerCase(Locale.ROOT));
	}

	/** sendToAll */
	public void method_14581(class_2596<?> packet) {
		for (class_3222 p : players) {
			if (p.field_13987 != null) p.field_13987.method_14364(packet);
		}
	}

	/** sendToDimension */
	public void method_14589(class_2596<?> packet, class_5321<class_1937> world) {
		for (class_3222 p : players) {
			if (p.field_13987 != null && p.method_51469().method_27983() == world) p.field_13987.method_14364(packet);
		}
	}

	/** broadcast: to every player, and to the console log. */
	public void method_43514(class_2561 message, boolean overlay) {
		// Printed to standard output here, whereas the game passes the message to the server's
		// log.
		System.out.println("[console] " + message.getString());
		for (class_3222 p : new ArrayList<>(players)) p.method_7353(message, overlay);
	}

	/** Ticks each player's connection handler. */
	public void tick() {
		for (class_3222 p : new ArrayList<>(players)) {
			if (p.field_13987 != null) p.field_13987.method_76687();
		}
	}
}
