// Stand-in for Minecraft 1.21.11 net.minecraft.server.MinecraftServer: only the members the mod calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import net.minecraft.class_11560;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3321;
import net.minecraft.class_3324;
import net.minecraft.class_3738;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_9296;

/**
 * The server: its worlds, player list, scoreboard, command manager, run folder and tick counter.
 * Work handed to it from other threads ({@link #execute}, {@link #method_63588}) runs on the
 * server thread during the next tick.
 */
public class MinecraftServer implements Executor {

	/** The outside services: the name-to-UUID cache and the profile resolver. */
	public record Services(class_3321 comp_4407, class_9296.ProfileResolver comp_4624) {
	}

	/**
	 * Keeps the worlds in insertion order and treats the first one added as the overworld, whereas
	 * the game looks the overworld up by its own key.
	 */
	private final Path runDirectory;
	private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
	private final class_3324 playerManager = new class_3324(this);
	private final class_2995 scoreboard = new class_2995();
	private final class_2170 commandManager = new class_2170();
	private final Services services;
	private final Queue<class_3738> tasks = new ConcurrentLinkedQueue<>();
	private volatile Thread serverThread = Thread.currentThread();
	private int ticks;

	public MinecraftServer(Path runDirectory) {
		this.runDirectory = runDirectory;
		class_3321 cache = new class_3321();
		this.services = new Services(cache, id -> Optional.ofNullable(cache.profile(id)));
	}

	/** Adds a world; the first one added is the overworld, where the console stands. */
	public void addWorld(class_3218 world) {
		worlds.put(world.method_27983(), world);
	}

	/** getRunDirectory */
	public Path method_3831() { return runDirectory; }

	/** getPlayerManager */
	public class_3324 method_3760() { return playerManager; }

	/** getScoreboard */
	public class_2995 method_3845() { return scoreboard; }

	/** getCommandManager */
	public class_2170 method_3734() { return commandManager; }

	/** getServices */
	public Services method_73550() { return services; }

	/** getTicks */
	public int method_3780() { return ticks; }

	/** getWorld */
	public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }

	/** getWorlds */
	public Iterable<class_3218> method_3738() { return worlds.values(); }

	/** getOverworld */
	public class_3218 method_30002() { return worlds.values().iterator().next(); }

	/** getRegistryManager */
	public class_5455 method_30611() { return class_5455.INSTANCE; }

	/** getAdvancementLoader: no advancements are loaded here. */
	public Object method_3851() { return null; }

	/** isDedicated */
	public boolean method_3816() { return true; }

	/** isOnlineMode: no authentication service here, so offline. */
	public boolean method_3828() { return false; }

	/** getCommandSource: the console, operator level 4, at the overworld's origin. */
	public class_2168 method_3739() {
		class_3218 overworld = worlds.isEmpty() ? null : method_30002();
		// The game places the console at the overworld's spawn point, not at the origin.
		return new class_2168(this, null, "Server", overworld, new class_243(0, 0, 0), 4, false);
	}

	/** getPermissionLevel: operators 4, everyone else 0. */
	public int method_3761(GameProfile profile) {
		// Any operator gets 4 here, while the game returns the level stored in that operator's
		// entry, which can be lower.
		return playerManager.method_14569(new class_11560(profile.id(), profile.name())) ? 4 : 0;
	}

	/** isOnThread */
	public boolean method_18854() { return Thread.currentThread() == serverThread; }

	/** send: queues a task for the server thread. */
	public void method_63588(class_3738 task) {
		tasks.add(task);
	}

	/** Queues work for the server thread. */
	@Override
	public void execute(Runnable runnable) {
		method_63588(new class_3738(ticks, runnable));
	}

	/** tick: counts the tick, runs the queued tasks that are due, ticks the worlds and connections. */
	public void method_3748(BooleanSupplier shouldKeepTicking) {
		serverThread = Thread.currentThread();
		ticks++;
		List<class_3738> later = new ArrayList<>();
		for (class_3738 task; (task = tasks.poll()) != null; ) {
			if (task.method_16338() > ticks) later.add(task);
			else task.run();
		}
		tasks.addAll(later);
		for (class_3218 world : worlds.values()) world.method_18765(shouldKeepTicking);
		playerManager.tick();
	}
}
