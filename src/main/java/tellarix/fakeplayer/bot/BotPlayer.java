/*
 * Spawns and runs server-side player bots that no real client controls, and keeps the shared state
 * their spawning needs. createFake adds the name to spawning and resolves a UUID on a small thread
 * pool, checking the NO_ACCOUNT cache first. It then hands off on the server executor to
 * continueSpawn, which fetches profile properties, and to placeBot, which joins the bot through a
 * BotClientConnection and positions it. Static maps are shared by every bot: spawning,
 * pendingSkins, the file-backed NO_ACCOUNT cache and the SKINS cache. Per-bot overrides change
 * ticking, pose, collision, knockback timing, damage and death, where the bot either leaves or is
 * revived at its spawn point.
 */
package tellarix.fakeplayer.bot;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_10264;
import net.minecraft.class_10707;
import net.minecraft.class_11352;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_11560;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1320;
import net.minecraft.class_1657;
import net.minecraft.class_1686;
import net.minecraft.class_1702;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_247;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_259;
import net.minecraft.class_2596;
import net.minecraft.class_2598;
import net.minecraft.class_2680;
import net.minecraft.class_2703;
import net.minecraft.class_2726;
import net.minecraft.class_2799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3321;
import net.minecraft.class_3324;
import net.minecraft.class_3532;
import net.minecraft.class_3738;
import net.minecraft.class_3857;
import net.minecraft.class_4050;
import net.minecraft.class_4844;
import net.minecraft.class_5134;
import net.minecraft.class_5217;
import net.minecraft.class_5321;
import net.minecraft.class_5454;
import net.minecraft.class_6880;
import net.minecraft.class_7828;
import net.minecraft.class_8103;
import net.minecraft.class_8111;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.class_8942;
import net.minecraft.class_9296;
import net.minecraft.class_9334;
import net.minecraft.class_9812;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.NonNull;

import tellarix.EffectiveSettings;
import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.compat.CompatServerPlayer;
import tellarix.compat.LuckPermsCompat;
import tellarix.fakeplayer.bot.connection.BotClientConnection;
import tellarix.fakeplayer.bot.pathing.PathSettings;
import tellarix.i18n.VexText;
import tellarix.nick.NickManager;
import tellarix.platform.Internals;
import tellarix.util.MeleeWeaponGuard;

public class BotPlayer extends CompatServerPlayer
{

	/**
	 * Usernames whose spawn is in flight: added in createFake and removed either when no UUID can
	 * be found or when the profile fetch completes (or by cancelSpawn). Lookups are case-sensitive, so
	 * isSpawningPlayer must be given the name exactly as passed to createFake.
	 */
	private static final Set<String> spawning = ConcurrentHashMap.newKeySet();


	/**
	 * Written to saved data as "botPlayerPing" and read back. delayTicks turns it into a knockback
	 * delay of roughly ping / 25 ticks. The presence of that key is also how hasNonBotPlayerData
	 * recognises a bot's own save.
	 */
	public int ping = 0;
	/**
	 * Plain lists filled by the knockback helpers and drained by processPendingKBs during the
	 * tick; each entry holds the server tick at which it becomes due.
	 */
	private final List<DelayedKnockback> pendingKnockbacks = new ArrayList<>();
	private final List<DelayedExplosionKB> pendingExplosionKB = new ArrayList<>();
	/**
	 * Server tick at which vexBlockUsingItem last ran disableBlocking; -1 until that happens.
	 */
	private long shieldDisabledTick = -1;
	/**
	 * Defaults to a no-op so callers can run it unconditionally. placeBot replaces it with a call
	 * that puts the bot back at its requested spawn position and rotation.
	 */
	public Runnable fixStartingPosition = () -> {
			};

	/**
	 * Set only through the constructor; both factories in this class pass false.
	 */
	public boolean isAShadow;
	/**
	 * Recorded by placeBot together with spawnDimension. reviveInPlace uses both to send the bot
	 * back to where it was first placed.
	 */
	public class_243 spawnPos;
	private class_5321<class_1937> spawnDimension;
	public double spawnYaw;
	/** True while the bot's join is dispatched through the fake connection. */
	public boolean botJoining = false;

	/**
	 * Lets the bot's own inventory menu count as an open screen, even though field_7498 is always
	 * present; without the flag, getActiveMenu would only ever report a container that differs
	 * from field_7498.
	 */
	private boolean inventoryScreenOpen;
	/**
	 * The bot has at most one follower reference. The tick drops it once isDone reports true, and
	 * knockback and damage ask it to recalculate.
	 */
	private BotPathing pathFollower;
	private final PathSettings pathSettings = new PathSettings();

	public PathSettings getPathSettings()
	{
		return pathSettings;
	}

	public void setPathFollower(BotPathing follower)
	{
		// Stops the old follower before replacing it, so the replaced follower no longer drives
		// the bot.
		if (pathFollower != null)
			pathFollower.stop();
		pathFollower = follower;
	}

	public BotPathing getPathFollower()
	{
		return pathFollower;
	}

	public void clearPathFollower()
	{
		if (pathFollower != null)
		{
			pathFollower.stop();
			pathFollower = null;
		}
	}

	public boolean isScreenOpen()
	{
		// True when the own-inventory flag is set or when field_7512 holds a menu other than
		// field_7498.
		return inventoryScreenOpen || field_7512 != field_7498;
	}

	public boolean isContainerOpen()
	{
		return field_7512 != field_7498;
	}

	public void openInventoryScreen()
	{
		inventoryScreenOpen = true;
	}

	/**
	 * method_7346 runs only when a distinct menu is open; the inventory flag is cleared in either
	 * case.
	 */
	public void closeScreen()
	{
		if (field_7512 != field_7498)
			method_7346();

		inventoryScreenOpen = false;
	}

	/**
	 * A distinct container takes priority over the own inventory. The method returns null when
	 * neither is open, so callers must check for null.
	 */
	public class_1703 getActiveMenu()
	{
		if (field_7512 != field_7498)
			return field_7512;

		if (inventoryScreenOpen)
			return field_7498;

		return null;
	}


	/**
	 * Keyed by lower-cased name, with a value of {value, signature}. Each entry is consumed once
	 * by applyPendingSkin during placeBot, so a skin set for a name applies to that name's next
	 * placement only.
	 */
	private static final Map<String, String[]> pendingSkins = new ConcurrentHashMap<>();

	public static void setPendingSkin(String name, String value, String signature)
	{
		// Calls with a null name or a null or empty value are ignored. The signature may be null.
		// A later call for the same name (in any case) overwrites the earlier one.
		if (name == null || value == null || value.isEmpty())
			return;
		pendingSkins.put(name.toLowerCase(Locale.ROOT), new String[]{value, signature});
	}


	/**
	 * Rebuilds the profile with every property except "textures" copied over, then adds the
	 * pending texture. Example: a profile holding textures=T0 and X=x comes back with X=x and
	 * textures set to the pending value. A signed Property is made only when a non-empty signature
	 * was given. Any exception returns the profile unchanged and logs a warning.
	 */
	private static GameProfile applyPendingSkin(GameProfile profile)
	{
		if (profile == null || profile.name() == null)
			return profile;
		// remove rather than get, so a skin is used by one placement and then discarded.
		String[] skin = pendingSkins.remove(profile.name().toLowerCase(Locale.ROOT));
		if (skin == null)
			return profile;

		try
		{
			var backing = LinkedHashMultimap.<String, Property>create();
			profile.properties().forEach((k, v) -> {
				if (!"textures".equals(k))
					backing.put(k, v);
				}
			);
			Property p = skin[1] != null && !skin[1].isEmpty()
				? new Property("textures", skin[0], skin[1])
				: new Property("textures", skin[0]);
			backing.put("textures", p);
			return new GameProfile(profile.id(), profile.name(), new PropertyMap(backing));
		}
		catch (Throwable t)
		{
			TellaRix.LOGGER.warn("[TellaRix] Couldn't apply custom skin to '{}' — spawning without it: {}",
				profile.name(), t.toString());
			return profile;
		}
	}


	/**
	 * Convenience overload with no callback for the case where no UUID can be found.
	 */
	public static int createFake(String username, MinecraftServer server, class_243 pos,
								 double yaw, double pitch, class_5321<class_1937> dimensionId, class_1934 gamemode,
								 boolean flying)
	{
		return createFake(username, server, pos, yaw, pitch, dimensionId, gamemode, flying, null);
	}


	/**
	 * Returns 1 at once, whatever the outcome. The bot appears later, after the asynchronous
	 * lookup and profile fetch. onNoUuid runs on the server executor, and only when both the
	 * lookup and the fallback yield no UUID.
	 */
	public static int createFake(String username, MinecraftServer server, class_243 pos,
								 double yaw, double pitch, class_5321<class_1937> dimensionId, class_1934 gamemode,
								 boolean flying, Runnable onNoUuid)
	{
		// Resolved on the calling thread before any async step. An unknown dimension leaves this
		// null, and only the assert in placeBot checks it.
		class_3218 worldIn = server.method_3847(dimensionId);

		// Added before the async work so isSpawningPlayer reports the name while it is in flight.
		// cancelSpawn removes it, and continueSpawn then finds it gone and does not place the bot.
		spawning.add(username);

		// The lookup runs on UUID_LOOKUP; the continuation runs with the server as its Executor,
		// so continueSpawn starts on the server's task queue.
		CompletableFuture.supplyAsync(() -> lookupUuid(server, username), UUID_LOOKUP)
			.whenCompleteAsync((found, err) -> {
				// A failed lookup is treated the same as a name with no UUID.
				UUID uuid = (err != null) ? null : found;

				if (uuid == null)
				{
					// Before the fallback lookup through class_4844.method_43344, restores the
					// flag that lookupUuid cleared to the server's own method_3816() &&
					// method_3828() value.
					server.method_73550().comp_4407().method_72367(
						server.method_3816() && server.method_3828());
					uuid = class_4844.method_43344(username);
				}

				// Still no UUID: the name leaves spawning so isSpawningPlayer goes false, and the
				// optional callback is told.
				if (uuid == null)
				{
					spawning.remove(username);
					if (onNoUuid != null)
						onNoUuid.run();
					return;
				}

				continueSpawn(username, server, worldIn, uuid, pos, yaw, pitch,
					dimensionId, gamemode, flying);
			}, server);

		return 1;
	}


	/**
	 * Up to 12 lookups run at once. Daemon threads do not keep the JVM alive at shutdown.
	 */
	private static final ExecutorService UUID_LOOKUP =
		Executors.newFixedThreadPool(12, r -> {
			Thread t = new Thread(r, "TellaRix UUID lookup");
			t.setDaemon(true);
			return t;
		});


	/**
	 * A name recorded in NO_ACCOUNT within the last NO_ACCOUNT_DAYS returns null without calling
	 * class_3321.method_14546. A new null result records today's epoch day, unless the cache
	 * already holds 200,000 entries, and asks for a throttled save.
	 */
	private static UUID lookupUuid(MinecraftServer server, String username)
	{
		loadNoAccount();
		String key = username.toLowerCase(Locale.ROOT);
		if (NO_ACCOUNT.containsKey(key))
			return null;

		server.method_73550().comp_4407().method_72367(false);
		UUID uuid = class_3321.method_14546(server, username);
		if (uuid == null && NO_ACCOUNT.size() < 200_000)
		{
			NO_ACCOUNT.put(key, java.time.LocalDate.now().toEpochDay());
			saveNoAccount(false);
		}
		return uuid;
	}

	/**
	 * Maps a lower-cased name to the epoch day when no UUID was found for it.
	 */
	private static final Map<String, Long> NO_ACCOUNT = new ConcurrentHashMap<>();
	/**
	 * Used only when loading. Example: an entry from day 19000 read on day 19029 is kept (29 <
	 * 30), but on day 19030 it is dropped.
	 */
	private static final long NO_ACCOUNT_DAYS = 30;
	/**
	 * Set before the read is attempted, so a missing or unreadable file is not retried.
	 * saveNoAccount refuses to write until this is set, which stops an unloaded, empty map from
	 * overwriting the file.
	 */
	private static volatile boolean noAccountLoaded;
	private static volatile long noAccountSavedAt;

	private static java.nio.file.Path noAccountFile()
	{
		return tellarix.platform.Platform.get().configDir().resolve("tellarix_noaccount.json");
	}

	/**
	 * Synchronized and guarded by the flag, so the file is parsed at most once per run. Entries
	 * past the age limit are not loaded and so vanish from the file at the next save.
	 */
	private static synchronized void loadNoAccount()
	{
		if (noAccountLoaded)
			return;
		noAccountLoaded = true;
		try
		{
			java.nio.file.Path file = noAccountFile();
			if (!java.nio.file.Files.isRegularFile(file))
				return;
			long today = java.time.LocalDate.now().toEpochDay();
			com.google.gson.JsonObject root = com.google.gson.JsonParser
				.parseString(java.nio.file.Files.readString(file)).getAsJsonObject();
			for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : root.entrySet())
			{
				long day = e.getValue().getAsLong();
				if (today - day < NO_ACCOUNT_DAYS)
					NO_ACCOUNT.put(e.getKey(), day);
			}
		}
		catch (Exception e)
		{
			TellaRix.LOGGER.warn("[TellaRix] Could not read tellarix_noaccount.json: {}", e.toString());
		}
	}

	/**
	 * Without force, writes at most once per 5 seconds. Example: a save at t and another at t+3000
	 * ms skips the second, and its entry waits in memory for a later save. The whole map is
	 * serialised as one JSON object of name → day. Read or write errors are only logged.
	 */
	public static synchronized void saveNoAccount(boolean force)
	{
		long now = System.currentTimeMillis();
		if (!noAccountLoaded || (!force && now - noAccountSavedAt < 5_000))
			return;
		noAccountSavedAt = now;
		try
		{
			com.google.gson.JsonObject o = new com.google.gson.JsonObject();
			NO_ACCOUNT.forEach(o::addProperty);
			java.nio.file.Files.writeString(noAccountFile(), o.toString());
		}
		catch (Exception e)
		{
			TellaRix.LOGGER.warn("[TellaRix] Could not write tellarix_noaccount.json: {}", e.toString());
		}
	}

	/**
	 * skinId keeps the looked-up UUID for the profile fetch even when the bot itself is given a
	 * different UUID below. The bot then wears that name's skin while its own save stays separate.
	 */
	private static void continueSpawn(String username, MinecraftServer server, class_3218 worldIn,
									  UUID uuid, class_243 pos, double yaw, double pitch, class_5321<class_1937> dimensionId,
									  class_1934 gamemode, boolean flying)
	{
		UUID skinId = uuid;
		// A save under this UUID without the bot marker belongs to someone else, so the bot gets a
		// derived UUID instead.
		if (hasNonBotPlayerData(server, uuid, username))
		{
			uuid = botOnlyUuid(username);
			TellaRix.LOGGER.info("[TellaRix] '{}' is a real player's name here — spawning the bot as {} to keep their save untouched.", username, uuid);
		}
		GameProfile gameprofile = new GameProfile(uuid, username);
		String name = gameprofile.name();
		GameProfile offlineProfile = gameprofile;
		UUID botId = uuid;

		// Completes on the server executor. The remove both checks for cancellation and ends the
		// in-flight state, so a cancelled or repeated completion places nothing.
		fetchGameProfile(server, skinId).whenCompleteAsync((p, t) -> {
			// A spawn cancelled (the bot killed) before now is not placed.
			if (!spawning.remove(name))
				return;
			GameProfile current;
			// Fetched properties are used only when the fetch succeeded with a non-empty name. The
			// id and name always come from the bot's own profile, and otherwise it spawns with no
			// properties.
			if (t == null && p != null && !p.name().isEmpty())
				current = new GameProfile(botId, offlineProfile.name(), p.properties());
			else
				current = offlineProfile;
			try
			{
				// Placement errors are caught and logged so they do not propagate out of the
				// server task.
				placeBot(server, worldIn, current, pos, yaw, pitch, dimensionId, gamemode, flying);
			}
			catch (Throwable placeError)
			{
				TellaRix.LOGGER.error("[TellaRix] Failed to place bot '{}': {}", name, placeError.toString(), placeError);
			}
		}, server);
	}


	/**
	 * Order matters. The pending skin is applied before the player object is built, and the join
	 * runs with botJoining set. Saved data is loaded after the join, and then the position,
	 * health, gamemode and respawn point are set. Because the method_48105 call with pos, yaw and
	 * pitch comes after loadPlayerData, the requested spawn point wins over anything the load
	 * sets.
	 */
	private static void placeBot(MinecraftServer server, class_3218 worldIn, GameProfile current,
		class_243 pos, double yaw, double pitch, class_5321<class_1937> dimensionId,
		class_1934 gamemode, boolean flying)
	{
		current = applyPendingSkin(current);
		BotPlayer instance = new BotPlayer(server, worldIn, current, class_8791.method_53821(), false);
		instance.fixStartingPosition = () ->
			instance.method_5808(pos.field_1352, pos.field_1351, pos.field_1350,
				(float) yaw, (float) pitch);

		LuckPermsCompat.preloadUser(current.id(), current.name());

		// Set only for the duration of the join call. The finally block clears it even when a join
		// handler throws.
		instance.botJoining = true;
		try
		{
			server.method_3760().method_14570(
				new BotClientConnection(class_2598.field_11941),
				instance,
				class_8792.method_53824(current, false)
			);
		}
		catch (Throwable joinError)
		{
			// Join errors are logged and placement continues, so the bot still gets positioned and
			// configured.
			TellaRix.LOGGER.warn("[TellaRix] A mod's player-join handler errored while spawning bot '{}' — keeping the bot alive.", current.name(), joinError);
		}
		finally
		{
			instance.botJoining = false;
		}

		loadPlayerData(instance);
		instance.method_5848();
		// Only checked when assertions are enabled; a null world otherwise reaches method_48105.
		assert worldIn != null;
		instance.method_48105(worldIn, pos.field_1352, pos.field_1351, pos.field_1350, java.util.Set.of(), (float) yaw, (float) pitch, true);
		instance.method_6033(20.0f);
		instance.method_31482();
		// Requires this attribute instance to exist; requireNonNull throws rather than silently
		// skipping the value.
		Objects.requireNonNull(instance.method_5996(class_5134.field_47761))
			.method_6192(0.6F);
		instance.field_13974.method_30118(gamemode);
		instance.spawnPos = pos;
		instance.spawnDimension = dimensionId;
		instance.method_26284(new class_3222.class_10766(
			class_5217.class_12064.method_74895(dimensionId, class_2338.method_49638(pos), (float) yaw, (float) pitch), true), false);
		instance.ping = 0;
		instance.spawnYaw = yaw;
		// Scales the angle from degrees into one byte: 90 gives 64, 180 gives 128, and 270 gives
		// 192, which the byte cast stores as -64 with the same bits.
		server.method_3760().method_14589(
			new class_2726(instance, (byte) (instance.field_6241 * 256 / 360)),
			dimensionId
		);
		server.method_3760().method_14589(
			class_10264.method_64558(instance),
			dimensionId
		);
		// 0x7F is 127, the sum of all seven SKIN_* masks, so every skin part starts enabled.
		instance.field_6011.method_12778(field_62514, (byte) 0x7F);
		instance.method_31549().field_7479 = flying;
	}

	/**
	 * Caches profiles by UUID for fetchGameProfile. Only profiles with a name and properties are
	 * stored, and the cache stops growing at 5000 entries.
	 */
	private static final Map<UUID, GameProfile> SKINS = new ConcurrentHashMap<>();
	/**
	 * Single-bit masks for field_62514. They can be OR-ed together for isSkinPartEnabled and
	 * toggleSkinPart.
	 */
	public static final byte SKIN_CAPE = 1;
	public static final byte SKIN_JACKET = 2;
	public static final byte SKIN_LEFT_SLEEVE = 4;
	public static final byte SKIN_RIGHT_SLEEVE = 8;
	public static final byte SKIN_LEFT_PANT = 16;
	public static final byte SKIN_RIGHT_PANT = 32;
	public static final byte SKIN_HAT = 64;
	/**
	 * Read once, when the class is loaded, from the JVM system property tellarix.debugHurt.
	 */
	private static final boolean DEBUG_HURT = Boolean.getBoolean("tellarix.debugHurt");

	private static CompletableFuture<GameProfile> fetchGameProfile(MinecraftServer server, UUID uuid)
	{
		// Name-based (version 3) UUIDs, the kind UUID.nameUUIDFromBytes makes, skip the fetch and
		// complete with null, so continueSpawn falls back to the profile without properties.
		if (uuid.version() == 3)
			return CompletableFuture.completedFuture(null);
		GameProfile known = SKINS.get(uuid);
		if (known != null)
			return CompletableFuture.completedFuture(known);
		class_9296 resolvableProfile = class_9296.method_73312(uuid);
		return resolvableProfile.method_73306(server.method_73550().comp_4624()).thenApply(profile -> {
			// Only complete profiles are cached. A failed or empty fetch is still passed to the
			// caller, which rejects it there.
			if (profile != null && !profile.name().isEmpty() && !profile.properties().isEmpty() && SKINS.size() < 5000)
				SKINS.put(uuid, profile);
			return profile;
		});
	}

	private static UUID botOnlyUuid(String username)
	{
		// The same name in any case always yields the same UUID, so a bot that shares a real
		// player's name keeps one stable save of its own.
		return UUID.nameUUIDFromBytes(("TellaRixBot:" + username.toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8));
	}

	private static boolean hasNonBotPlayerData(MinecraftServer server, UUID uuid, String username)
	{
		try
		{
			// True only when a save exists for this id and name and lacks "botPlayerPing", which
			// method_5652 writes for every bot. A missing save or any error gives false, and the
			// UUID is kept.
			return server.method_3760().method_14600(new class_11560(uuid, username))
				.map(tag -> !tag.method_10545("botPlayerPing"))
				.orElse(false);
		}
		catch (Throwable t)
		{
			return false;
		}
	}

	private static void loadPlayerData(BotPlayer player)
	{
		// Does nothing when no save exists. Otherwise the same input is fed to three readers in
		// turn.
		player.method_51469().method_8503().method_3760().method_14600(player.method_72498())
			.map(tag -> class_11352.method_71417(class_8942.field_60348, player.method_56673(), tag))
			.ifPresent(valueInput -> {
				player.method_5651(valueInput);
				player.method_64131(valueInput);
				player.method_64125(valueInput);
			}
		);
	}

	/**
	 * Returns without changes if either action pack is missing. Otherwise the pack state is
	 * copied, then the bot's inventory is cleared and refilled slot by slot with method_7972
	 * copies of the other player's stacks, so the two inventories do not share stack objects. The
	 * slot count comes from the other player's inventory.
	 */
	public void copycat(class_3222 otherPlayer)
	{
		BotPlayerActionPack srcPack = Internals.get().actionPack(otherPlayer);
		if (srcPack == null) return;
		BotPlayerActionPack dstPack = Internals.get().actionPack(this);
		if (dstPack == null) return;

		dstPack.copyFrom(srcPack);

		this.method_31548().method_5448();

		for (int i = 0; i < otherPlayer.method_31548().method_5439(); ++i)
			this.method_31548().method_5447(i, otherPlayer.method_31548().method_5438(i).method_7972());

		this.field_7498.method_34252();
	}

	public static BotPlayer respawnFake(MinecraftServer server, class_3218 level, GameProfile profile, class_8791 cli)
	{
		// Public route to the private constructor; the bot made here is never a shadow.
		return new BotPlayer(server, level, profile, cli, false);
	}

	public static boolean isSpawningPlayer(String username)
	{
		// Exact, case-sensitive match against the name given to createFake.
		return spawning.contains(username);
	}

	/** Cancels a spawn in flight: the bot is not placed. */
	public static void cancelSpawn(String username)
	{
		// If the spawn is still in the UUID lookup stage, continueSpawn still runs and starts the
		// profile fetch, but its spawning.remove check then fails and nothing is placed.
		spawning.remove(username);
	}


	private BotPlayer(MinecraftServer server, class_3218 worldIn, GameProfile profile, class_8791 cli, boolean shadow)
	{
		super(server, worldIn, profile, cli);
		isAShadow = shadow;
	}


	public void toggleSkinPart(byte mask)
	{
		// XOR flips exactly the masked bits. Example: 0x7F with SKIN_HAT (64) becomes 0x3F, and a
		// second call restores 0x7F.
		byte current = this.field_6011.method_12789(field_62514);
		this.field_6011.method_12778(field_62514, (byte) (current ^ mask));
	}

	public boolean isSkinPartEnabled(byte mask)
	{
		// With a combined mask this is true when any one of the masked bits is set.
		return (this.field_6011.method_12789(field_62514) & mask) != 0;
	}


	public java.util.concurrent.CompletableFuture<Boolean> forceLoadSkin()
	{
		// method_5667 yields the bot's UUID here, so this calls the UUID overload and reloads the
		// skin for the bot's own id.
		return forceLoadSkin(this.method_5667());
	}

	/**
	 * Resolves the name off the server thread, on the common pool since no executor is given,
	 * using the same fallback chain as createFake but without the NO_ACCOUNT cache. With no UUID
	 * it completes with false; otherwise it chains into the UUID overload.
	 */
	public java.util.concurrent.CompletableFuture<Boolean> forceLoadSkin(String name)
	{
		MinecraftServer server = this.method_51469().method_8503();
		return java.util.concurrent.CompletableFuture
			.supplyAsync(() -> {
				server.method_73550().comp_4407().method_72367(false);
				UUID uuid = class_3321.method_14546(server, name);
				if (uuid == null)
				{
					server.method_73550().comp_4407().method_72367(
						server.method_3816() && server.method_3828());
					uuid = class_4844.method_43344(name);
				}
				return uuid;
			})
			.thenCompose(uuid -> {
				if (uuid == null)
					return java.util.concurrent.CompletableFuture.completedFuture(false);
				return this.forceLoadSkin(uuid);
			});
	}

	/**
	 * Requests the UUID without hyphens from the public session-server profile endpoint with
	 * unsigned=false, with 5-second connect and read timeouts. A non-200 status or any exception
	 * gives null, and the result is false. On success the properties are rebuilt on the server
	 * thread and the player is re-announced.
	 */
	public java.util.concurrent.CompletableFuture<Boolean> forceLoadSkin(java.util.UUID skinUUID)
	{
		MinecraftServer server = this.method_51469().method_8503();
		String uuidStr = skinUUID.toString().replace("-", "");

		return java.util.concurrent.CompletableFuture
			.supplyAsync(() -> {
				try
				{
					java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
						java.net.URI.create(
							"https://sessionserver.mojang.com/session/minecraft/profile/" + uuidStr + "?unsigned=false"
						).toURL().openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);

					if (connection.getResponseCode() != 200)
						return null;

					try (var reader = new java.io.InputStreamReader(connection.getInputStream()))
					{
						return JsonParser.parseReader(reader).getAsJsonObject();
					}
				}
				catch (Exception e)
				{
					return null;
				}
			})
			.thenApplyAsync(json -> {
				if (json == null)
					return false;

				var builder = ImmutableMultimap.<String, Property>builder();
				JsonArray properties = json.getAsJsonArray("properties");
				if (properties != null)
				{
					for (JsonElement element : properties)
					{
						JsonObject prop = element.getAsJsonObject();
						String propName = prop.get("name").getAsString();
						String value = prop.get("value").getAsString();
						// A property without a signature is stored with a null signature.
						String signature = prop.has("signature") ?
							prop.get("signature").getAsString() : null;
						builder.put(propName, new Property(propName, value, signature));
					}
				}

				String botName = this.method_7334().name();
				// Only the properties change; the bot keeps its own id and current name, whoever's
				// skin was fetched.
				GameProfile newProfile = new GameProfile(
					this.method_5667(), botName,
					new PropertyMap(builder.build())
				);

				Internals.get().setGameProfile(this, newProfile);

				class_3324 playerList = server.method_3760();
				// Sends the removal packet before the add packet so receivers drop the old entry
				// and take the new properties. method_18753 is then called before method_18755 on
				// the chunk source, in that order.
				playerList.method_14581(new class_7828(List.of(this.method_5667())));
				playerList.method_14581(class_2703.method_43886(List.of(this)));

				class_3218 level = this.method_51469();
				level.method_14178().method_18753(this);
				level.method_14178().method_18755(this);

				return true;
			}, server);
	}

	public void setMainHand(class_1306 arm)
	{
		// Stores the arm in the tracked data entry field_62513.
		field_6011.method_12778(field_62513, arm);
	}


	/**
	 * Builds the horizontal input vector from the action pack's forward and strafing values,
	 * rotated by yaw converted from degrees. Example: yaw 0 with forward 1 gives (0, 0, 1); yaw 90
	 * with forward 1 gives (-1, 0, 0). With no input it returns the shared class_243.field_1353
	 * constant.
	 */
	public @NonNull
	class_243 method_63563()
	{
		BotPlayerActionPack ap = Internals.get().actionPack(this);
		float forward = ap.getForward();
		float strafing = ap.getStrafing();

		if (forward == 0.0F && strafing == 0.0F)
			return class_243.field_1353;

		float yawRad = this.method_36454() * ((float) Math.PI / 180F);
		double sin = Math.sin(yawRad);
		double cos = Math.cos(yawRad);

		return new class_243(
			strafing * cos - forward * sin,
			0.0,
			forward * cos + strafing * sin
		);
	}

	/**
	 * Measures the x/z distance actually covered after super's move, not the distance requested. A
	 * move blocked by a wall therefore gives updateAutoJump small values.
	 */
	@Override
	public void method_5784(@NonNull class_1313 moverType, @NonNull class_243 movement)
	{
		double oldX = this.method_23317();
		double oldZ = this.method_23321();
		super.method_5784(moverType, movement);
		float movedX = (float) (this.method_23317() - oldX);
		float movedZ = (float) (this.method_23321() - oldZ);
		Internals.get().actionPack(this).updateAutoJump(movedX, movedZ);
	}

	@Override
	public void method_7318()
	{

		// In these three states the super implementation picks the pose unchanged.
		if (this.method_6113() || this.method_7325() || this.method_5765())
		{
			super.method_7318();
			return;
		}

		// Checked in priority order: method_5681, then method_6128, then method_6123, then
		// method_5715 when not flying, else field_18076. A bot that is flying never gets the
		// field_18081 pose from the method_5715 branch.
		class_4050 wanted = this.method_5681() ? class_4050.field_18079 :
			(this.method_6128() ? class_4050.field_18077 :
				(this.method_6123() ? class_4050.field_18080 :
					(this.method_5715() && !this.method_31549().field_7479 ? class_4050.field_18081 : class_4050.field_18076)));
		// If the wanted pose does not fit but field_18079 does, the pose becomes field_18081 when
		// that fits, otherwise field_18079. If neither fits, the pose stays as it was.
		if (this.method_52558(wanted))
			this.method_18380(wanted);
		else if (this.method_52558(class_4050.field_18079))
			this.method_18380(this.method_52558(class_4050.field_18081) ? class_4050.field_18081 : class_4050.field_18079);
	}

	@Override
	protected boolean method_52558(@NonNull class_4050 pose)
	{
		// The pose box is placed at method_73189 and shrunk by 1e-7. A sweep result of 2 defers to
		// super. Result 0 also needs both level checks to pass, and any other result means the
		// pose does not fit.
		if (BotCollisionSweep.ENABLED)
		{
			class_238 box = this.method_18377(pose).method_30757(this.method_73189()).method_1011(1.0E-7);
			class_3218 level = this.method_51469();
			int sweep = BotCollisionSweep.sweep(level, this, box, false);
			if (sweep != 2)
				return sweep == 0 && level.method_76792(this, box) && level.method_76793(this, box);
		}
		return super.method_52558(pose);
	}

	@Override
	protected void method_51703(boolean onGround, class_243 movement)
	{
		// The probe is a slab 1e-6 tall directly under the bounding box.
		if (onGround && BotCollisionSweep.ENABLED)
		{
			class_238 box = this.method_5829();
			class_238 feet = new class_238(
				box.field_1323, box.field_1322 - 1.0E-6, box.field_1321,
				box.field_1320, box.field_1322, box.field_1324);
			Optional<class_2338> support = BotCollisionSweep.supportingBlock(this.method_51469(), this, feet);
			// A null result, as opposed to an empty Optional, hands the whole decision to super
			// with onGround forced true.
			if (support == null)
			{

				super.method_51703(true, movement);
				return;
			}

			Internals internals = Internals.get();
			// No support found and the bot was not already marked as standing without blocks: the
			// probe is retried shifted back against this move's x/z. If the sweep gives null,
			// method_51718 is tried. With a null movement the stored support is left as it was.
			if (!support.isPresent() && !internals.onGroundNoBlocks(this))
			{
				if (movement != null)
				{
					class_238 moved = feet.method_989(-movement.field_1352, 0.0, -movement.field_1350);

					support = BotCollisionSweep.supportingBlock(this.method_51469(), this, moved);
					if (support == null)
						support = this.method_51469().method_51718(this, moved);
					this.field_44784 = support;
				}
			}
			else
				this.field_44784 = support;
			// Records whether the bot ended up grounded without a supporting block, which the
			// check above reads next time.
			internals.setOnGroundNoBlocks(this, support.isEmpty());
			return;
		}
		super.method_51703(onGround, movement);
	}

	@Override
	public boolean method_5757()
	{
		if (!BotCollisionSweep.ENABLED)
			return super.method_5757();
		if (this.method_6113() || this.field_5960)
			return false;

		// The probe is 80% of method_17681 wide and 1e-6 tall, centred on method_33571. For
		// example, 0.6 becomes 0.48.
		float width = this.method_17681() * 0.8F;
		class_238 eyes = class_238.method_30048(
			this.method_33571(), (double) width, 1.0E-6D, (double) width);

		// Floors each bound to block coordinates, so only the few blocks the thin box touches are
		// tested.
		int minX = class_3532.method_15357(eyes.field_1323);
		int minY = class_3532.method_15357(eyes.field_1322);
		int minZ = class_3532.method_15357(eyes.field_1321);
		int maxX = class_3532.method_15357(eyes.field_1320);
		int maxY = class_3532.method_15357(eyes.field_1325);
		int maxZ = class_3532.method_15357(eyes.field_1324);

		class_2338.class_2339 pos = new class_2338.class_2339();
		for (int z = minZ; z <= maxZ; ++z)
			for (int y = minY; y <= maxY; ++y)
				for (int x = minX; x <= maxX; ++x)
				{
					pos.method_10103(x, y, z);
					class_2680 state = this.method_51469().method_8320(pos);
					// A block counts only if method_26215 is false, method_26228 passes, and its
					// shape, moved to pos, overlaps the probe. The first match returns true.
					if (!state.method_26215()
						&& state.method_26228(this.method_51469(), pos)
						&& class_259.method_1074(
							state.method_26220(this.method_51469(), pos).method_66507(pos),
							class_259.method_1078(eyes), class_247.field_16896))
						return true;
				}
		return false;
	}

	@Override
	public @NonNull Iterable<class_1297> method_5736()
	{
		// Returns an empty list instead of calling super when method_5685 reports no entries.
		return (this.method_5685().isEmpty() ? Collections.emptyList() : super.method_5736());
	}

	@Override
	public void method_6116(@NonNull class_1304 slot, @NonNull class_1799 previous, @NonNull class_1799 stack)
	{
		// The slot-change handling in super is skipped entirely while method_6115 is true.
		if (!this.method_6115())
			super.method_6116(slot, previous, stack);
	}

	public void method_5768(@NonNull class_3218 level)
	{
		// Routed through kill, so riders are shaken off first and the damage path below applies.
		kill(VexText.literal("Killed"));
	}

	@Override
	public void method_7324(@NonNull class_1297 target)
	{
		// ensureWeapon runs first, so the checks on the next line see the held item it may have
		// switched to.
		if (target instanceof class_1309)
			MeleeWeaponGuard.ensureWeapon(this);
		// Attacks on class_1309 targets are dropped when the main-hand stack has component
		// field_50075 or is the field_8574 item.
		if ((target instanceof class_1309)
			&& (this.method_6047().method_57826(class_9334.field_50075) || this.method_6047().method_31574(class_1802.field_8574)))
			return;
		super.method_7324(target);
	}

	public void botPlayerDisconnect(class_2561 reason)
	{
		// Scheduled as a server task at the current tick rather than run in the caller, so the
		// disconnect happens on the server's task queue.
		this.method_51469().method_8503().method_63588(new class_3738(this.method_51469().method_8503().method_3780(),
			() -> this.field_13987.method_10839(new class_9812(reason))
		));
	}

	public void kill(class_2561 reason)
	{
		this.shakeOff();
		// Only the duplicate-login translation key disconnects through the connection. Every other
		// reason deals Float.MAX_VALUE damage from the method_48829 source, which method_64397
		// accepts even in the two gamemodes it otherwise protects.
		if (reason.method_10851() instanceof class_2588 text
			&& text.method_11022().equals("multiplayer.disconnect.duplicate_login"))
			this.field_13987.method_10839(new class_9812(reason));
		else
			this.method_64397(this.method_51469(), this.method_51469().method_48963().method_48829(), Float.MAX_VALUE);
	}

	@Override
	public void method_6019(@NonNull class_1268 hand)
	{
		class_1799 stack = this.method_5998(hand);
		// Using an item with the field_56396 component is refused while method_7904 reports it on
		// cooldown.
		if (stack.method_57826(class_9334.field_56396) && method_7357().method_7904(stack))
		{
			return;
		}
		super.method_6019(hand);
	}

	@Override
	public void method_5773()
	{
		// Each bot does this every 10 ticks, at the offset given by its id, which spreads bots
		// over different ticks. Example: id 23 runs when tick % 10 == 3, and floorMod maps id -7
		// to offset 3 as well.
		if (this.method_51469().method_8503().method_3780() % 10 == Math.floorMod(this.method_5628(), 10))
		{
			this.field_13987.method_14372();
			this.method_51469().method_14178().method_14096(this);
		}

		this.field_7512.method_34256();

		// Stops using an item whose field_56396 component is on cooldown, matching the refusal in
		// method_6019.
		if (this.method_6115())
		{
			class_1799 use = this.method_6030();
			if (use.method_57826(class_9334.field_56396) && this.method_7357().method_7904(use))
				this.method_6021();
		}
		// A NullPointerException anywhere in this block ends the tick's remaining steps silently,
		// with no rethrow or log.
		try
		{

			// The starting position is recorded so the whole tick's displacement, including pushes
			// and path following, reaches method_52208 below.
			double startX = this.method_23317();
			double startY = this.method_23318();
			double startZ = this.method_23321();

			super.method_5773();

			// Skipped while field_5960 is set. Each call probes one corner 0.35 × width from the
			// centre and may set a 0.1 horizontal velocity; a later corner can overwrite an
			// earlier one on the same axis.
			if (!this.field_5960 && this.cornerColumnsSuffocate())
			{
				moveTowardsClosestSpace(this.method_23317() - this.method_17681() * 0.35, this.method_23321() + this.method_17681() * 0.35);
				moveTowardsClosestSpace(this.method_23317() - this.method_17681() * 0.35, this.method_23321() - this.method_17681() * 0.35);
				moveTowardsClosestSpace(this.method_23317() + this.method_17681() * 0.35, this.method_23321() - this.method_17681() * 0.35);
				moveTowardsClosestSpace(this.method_23317() + this.method_17681() * 0.35, this.method_23321() + this.method_17681() * 0.35);
			}
			this.method_14226();

			// Due knockbacks are applied after super's tick, so a knockback queued by ping delay
			// lands on the tick it is due.
			this.processPendingKBs();

			if (pathFollower != null)
			{
				// The follower ticks after physics and knockback. A finished follower is dropped
				// without stop being called.
				pathFollower.tick();
				if (pathFollower.isDone())
					pathFollower = null;
			}

			class_243 movement = new class_243(this.method_23317() - startX, this.method_23318() - startY, this.method_23321() - startZ);
			this.method_52208(movement);
			// method_14234 runs only when method_1027 of the tick's displacement exceeds 1e-5.
			if (movement.method_1027() > 1.0E-5F)
				this.method_14234();
		}
		catch (NullPointerException ignored)
		{
		}
	}

	/**
	 * When the block column at (x, feet y, z) suffocates, the bot looks at the four horizontal
	 * faces. It picks the face nearest the point whose neighbouring column is clear, and sets
	 * velocity on that face's axis to 0.1 × its step. Example: offsets xd=0.2, zd=0.5 make the
	 * negative-x face nearest (0.2 versus 0.8 for positive x), giving an x velocity of -0.1.
	 */
	private void moveTowardsClosestSpace(double x, double z)
	{
		class_2338 pos = class_2338.method_49637(x, this.method_23318(), z);
		if (this.suffocatesAt(pos))
		{
			double xd = x - (double) pos.method_10263();
			double zd = z - (double) pos.method_10260();

			class_2350 dir = null;
			double closest = Double.MAX_VALUE;

			for (class_2350 direction : new class_2350[]{class_2350.field_11039, class_2350.field_11034, class_2350.field_11043, class_2350.field_11035})
			{
				double axisDistance = direction.method_10166().method_10172(xd, 0.0, zd);
				// For a positive-direction face the distance to its edge is 1 minus the offset,
				// and for a negative one it is the offset itself.
				double distanceToEdge = direction.method_10171() == class_2350.class_2352.field_11056 ? 1.0 - axisDistance : axisDistance;
				if (distanceToEdge < closest)
				{
					if (!this.suffocatesAt(pos.method_10093(direction)))
					{
						closest = distanceToEdge;
						dir = direction;
					}
				}
			}

			if (dir != null)
			{
				class_243 oldMovement = method_18798();
				if (dir.method_10166() == class_2350.class_2351.field_11048)
					method_18800(0.1 * (double) dir.method_10148(), oldMovement.field_1351, oldMovement.field_1350);
				else
					method_18800(oldMovement.field_1352, oldMovement.field_1351, 0.1 * (double) dir.method_10165());
			}
		}
	}

	private boolean cornerColumnsSuffocate()
	{
		// The area covers every whole block column touched by the four corner points at ±0.35 ×
		// width, over the bounding box's height, shrunk by 1e-7 so faces that only touch do not
		// count.
		double r = this.method_17681() * 0.35;
		class_238 boundingBox = this.method_5829();
		class_238 area = new class_238(
			class_3532.method_15357(this.method_23317() - r),
			boundingBox.field_1322,
			class_3532.method_15357(this.method_23321() - r),
			class_3532.method_15357(this.method_23317() + r) + 1,
			boundingBox.field_1325,
			class_3532.method_15357(this.method_23321() + r) + 1
		).method_1011(1.0E-7);
		if (BotCollisionSweep.ENABLED)
		{
			int sweep = BotCollisionSweep.sweep(this.method_51469(), this, area, true);
			// Sweep result 1 means suffocating and 0 means clear. Result 2 falls through to
			// method_39454.
			if (sweep != 2)
				return sweep == 1;
		}
		return this.method_51469().method_39454(this, area);
	}

	@Override
	protected void method_52540(class_6880<class_1320> attribute)
	{
		// After super updates the attribute, a field_59673 value of 0 or less triggers the level's
		// method_70646 for this bot, but only when method_70674 is true.
		super.method_52540(attribute);
		if (attribute.method_55838(class_5134.field_59673))
			if (this.method_70674() && this.method_6127().method_26852(class_5134.field_59673) <= 0D)
				this.method_51469().method_70636().method_70646(this);
	}

	private boolean suffocatesAt(class_2338 pos)
	{
		class_238 boundingBox = this.method_5829();
		// One block column at pos, as tall as the bot's bounding box and shrunk by 1e-7.
		class_238 testArea = new class_238(
			pos.method_10263(), boundingBox.field_1322, pos.method_10260(),
			pos.method_10263() + 1, boundingBox.field_1325, pos.method_10260() + 1
		).method_1011(1.0E-7);
		return this.method_51469().method_39454(this, testArea);
	}

	/**
	 * Queued entries for processPendingKBs; tick is the server tick from which the entry is due.
	 */
	private record DelayedKnockback(long tick, double strength, double x, double z, double horizontalScale) { }
	private record DelayedExplosionKB(long tick, class_243 explosionKB) { }

	/**
	 * Applies every due entry in insertion order and removes it; entries not yet due stay queued.
	 * Explosion entries go straight to super.method_60491, not through this class's knockback
	 * handling.
	 */
	private void processPendingKBs()
	{
		long currentTick = this.method_51469().method_8503().method_3780();

		if (!this.pendingKnockbacks.isEmpty())
		{
			this.pendingKnockbacks.removeIf(kb -> {
				if (currentTick >= kb.tick())
				{
					applyKnockbackWithScale(kb.strength(), kb.x(), kb.z(), kb.horizontalScale());
					return true;
				}
				return false;
			});
		}

		if (!this.pendingExplosionKB.isEmpty())
		{
			this.pendingExplosionKB.removeIf(delayed -> {
				if (currentTick >= delayed.tick())
				{
					super.method_60491(delayed.explosionKB());
					return true;
				}
				return false;
			});
		}
	}

	public void delayedExplosionKB(class_243 explosionKB)
	{
		// delayTicks gives 0 whenever ping is below 25 (with this multiplier), and the knockback
		// is then applied at once.
		int delayTicks = delayTicks(2);
		if (delayTicks <= 0)
		{
			super.method_60491(explosionKB);
		}
		else
		{
			long executeAt = this.method_51469().method_8503().method_3780() + delayTicks;
			this.pendingExplosionKB.add(new DelayedExplosionKB(executeAt, explosionKB));
		}
	}

	/**
	 * Overridden to do nothing for the bot.
	 */
	@Override
	protected void method_5785()
	{
	}

	@Override
	protected void vexKnockback(double strength, double x, double z)
	{
		// Ignored entirely when field_7480 is set on method_31549, so no path recalculation
		// happens either.
		if (this.method_31549().field_7480)
			return;

		this.superKnockback(strength, x, z);
		if (pathFollower != null && !pathFollower.isDone())
			pathFollower.recalcPath();
	}

	private void scaledKnockback(double strength, double x, double z, double horizontalScale)
	{
		int delayTicks = delayTicks(2);
		if (delayTicks <= 0)
			applyKnockbackWithScale(strength, x, z, horizontalScale);
		else
		{
			long executeAt = this.method_51469().method_8503().method_3780() + delayTicks;
			this.pendingKnockbacks.add(new DelayedKnockback(executeAt, strength, x, z, horizontalScale));
		}
		// The path is recalculated at once, even when the knockback itself is deferred.
		if (pathFollower != null && !pathFollower.isDone())
			pathFollower.recalcPath();
	}

	private void applyKnockbackWithScale(double strength, double x, double z, double horizontalScale)
	{
		// A scale of 1 or more uses the unscaled superKnockback.
		if (horizontalScale >= 1.0)
		{
			this.superKnockback(strength, x, z);
			return;
		}
		// Strength is reduced by the field_23718 attribute value. A force of 0 or less changes
		// nothing.
		double force = strength * (1.0D - this.method_45325(class_5134.field_23718));
		if (!(force <= 0.0D))
		{
			this.field_64356 = true;
			// A near-zero direction is replaced by small random x/z values until it can be
			// normalised.
			while (x * x + z * z < 1.0E-5F)
			{
				x = (this.field_5974.method_43058() - this.field_5974.method_43058()) * 0.01D;
				z = (this.field_5974.method_43058() - this.field_5974.method_43058()) * 0.01D;
			}
			// Example: strength 0.4, attribute 0, scale 0.5, x=1, z=0 and zero velocity give dir
			// (0.2, 0, 0), so velocity x = -0.2; on the ground, y = min(0.4, 0 + 0.4) = 0.4. Off
			// the ground, y keeps its current value.
			class_243 dir = (new class_243(x, 0.0D, z)).method_1029().method_1021(force * horizontalScale);
			class_243 vel = this.method_18798();
			this.method_18800(
				vel.field_1352 / 2.0D - dir.field_1352,
				this.method_24828() ? Math.min(0.4, vel.field_1351 / 2.0D + force) : vel.field_1351,
				vel.field_1350 / 2.0D - dir.field_1350
			);
		}
	}

	/**
	 * The base is ping / 25 ticks. When ping is not a multiple of 25 × multiplier, one extra tick
	 * is added with probability remainder / 25. Example (multiplier 2): ping 60 gives remainder
	 * 10, so 2 ticks, or 3 with chance 10/25. Ping 100 gives remainder 0, so exactly 4. Ping 90
	 * gives remainder 40, which every draw from 0–24 is below, so always 4.
	 */
	public int delayTicks(int p2tMultiplier)
	{
		int pingToTicks = 25;
		int remainder = this.ping % (pingToTicks * p2tMultiplier);
		if (remainder == 0)
			return this.ping / pingToTicks;
		int random = ThreadLocalRandom.current().nextInt(pingToTicks);
		return random < remainder ? this.ping / pingToTicks + 1 : this.ping / pingToTicks;
	}

	@Override
	public boolean method_64397(@NonNull class_3218 serverLevel, @NonNull class_1282 damageSource, float finalDamage)
	{
		// In these two gamemodes only the method_48829 source, the one kill uses, gets through.
		if (this.field_13974.method_14257() == class_1934.field_9220 || this.field_13974.method_14257() == class_1934.field_9219)
		{
			if (damageSource != this.method_51469().method_48963().method_48829())
				return false;
		}

		// Projectiles of type class_3857 do no damage unless they are also class_1686.
		if (damageSource.method_5526() instanceof class_3857 && !(damageSource.method_5526() instanceof class_1686))
			return false;

		if (this.method_5679(serverLevel, damageSource))
		{
			// Diagnostics only, behind the tellarix.debugHurt property; the hit is refused either
			// way.
			if (DEBUG_HURT)
				TellaRix.LOGGER.info("[TellaRix-hurt] {} refused {}: changingDimension={} clientLoaded={} creativeOrSpectator={} invulnerableFlag={}",
					this.method_5820(), damageSource.method_5525(), this.method_14208(),
					this.field_13987.method_76685(),
					this.method_68878() || this.method_7325(),
					this.method_5655());
			return false;
		}

		if (this.method_29504()) return false;

		if (damageSource.method_48789(class_8103.field_42246) &&
			this.method_6059(class_1294.field_5918))
			return false;

		// Tagged field_42249 damage goes through super directly, skipping the wake step,
		// vexHurtServer and path recalculation. Its stats are counted only when the loader is not
		// Fabric.
		if (damageSource.method_48789(class_8103.field_42249))
		{
			float hpBefore = statsHpBefore(damageSource);
			boolean hurt = super.method_64397(serverLevel, damageSource, finalDamage);
			if (!"Fabric".equals(tellarix.platform.Platform.get().loaderName()))
				statsDamageDealt(hpBefore);
			return hurt;
		}

		if (this.method_6113()) this.method_18400();

		float hpBefore = statsHpBefore(damageSource);
		// Absorption and health are read on both sides of vexHurtServer, so the stats count what
		// actually landed.
		boolean hurt = vexHurtServer(serverLevel, damageSource, finalDamage);
		statsDamageDealt(hpBefore);
		if (pathFollower != null)
			pathFollower.requestRecalc();
		return hurt;
	}

	// Health plus absorption before the hit, taken only for hits from another bot; -1 otherwise.
	private float statsHpBefore(class_1282 damageSource)
	{
		if (!tellarix.stats.Stats.enabled())
			return -1;
		if (!(damageSource.method_5529() instanceof BotPlayer) || damageSource.method_5529() == this)
			return -1;
		return method_6032() + method_6067();
	}

	/**
	 * Example: 20 before and 14.5 after gives 5.5, recorded as 6. A loss of 0.4 is positive but
	 * rounds to 0.
	 */
	private void statsDamageDealt(float hpBefore)
	{
		if (hpBefore < 0) return;
		// Count the damage that actually landed (health plus absorption lost).
		float lost = hpBefore - method_6032() - method_6067();
		if (lost > 0)
			tellarix.stats.Stats.add("damage_dealt", Math.round(lost));
	}

	private void shakeOff()
	{
		if (this.method_5854() instanceof class_1657)
			this.method_5848(); // the bot rides a player: get off

		for (class_1297 passenger : this.method_5736())
			if (passenger instanceof class_1657)
				passenger.method_5848(); // shake off any player riding the bot
	}

	@Override
	public void method_6078(@NonNull class_1282 cause)
	{
		// Riders are separated before super handles the death.
		shakeOff();
		super.method_6078(cause);
		MinecraftServer server = Objects.requireNonNull(this.method_51469().method_8503());

		String name = NickManager.realName(this);
		// Settings are looked up under the bot's real name from NickManager, not any nickname it
		// shows.
		if (new EffectiveSettings(name).botLeaveOnDeath())
		{
			// The bot leaves on death: drop it from tracking and remove it next tick.
			BotManager.releaseTrackedBot(server, name);
			// Removal is deferred one tick, after super's death handling has finished. The left
			// message is broadcast before the player is removed, and failures are logged, not
			// rethrown.
			server.method_63588(new class_3738(server.method_3780() + 1, () -> {
				try
				{
					server.method_3760().method_43514(class_2561.method_43469("multiplayer.player.left", this.method_5476())
						.method_27692(class_124.field_1054), false);
					server.method_3760().method_14611(this);
				}
				catch (Throwable t)
				{
					TellaRix.LOGGER.warn("[TellaRix] Error removing dead bot '{}': {}", name, t.getMessage());
				}
			}));
			return;
		}

		// botleaveondeath off: keep the bot logged in and revive it next tick.
		server.method_63588(new class_3738(server.method_3780() + 1, () -> {
			try
			{
				this.reviveInPlace();
			}
			catch (Throwable t)
			{
				TellaRix.LOGGER.warn("[TellaRix] Could not revive bot '{}': {}", this.method_7334().name(), t.getMessage());
			}
		}));
	}


	private void reviveInPlace()
	{
		// Restores full health, a fresh class_1702, counters, air and timers, undoes the removed
		// state if set, and dismounts before moving the bot.
		this.method_6033(this.method_6063());
		this.field_7493 = new class_1702();
		this.method_14252(0);
		this.method_14228(0);
		this.method_6012();
		this.method_20803(0);
		this.method_5855(this.method_5748());
		this.method_6073(0f);
		this.field_6213 = 0;
		this.field_6235 = 0;
		this.field_6254 = 0;
		if (this.method_31481())
			this.method_31482();
		this.method_5848();

		class_3218 level = (this.method_51469() instanceof class_3218 sl) ? sl : null;
		if (level == null) return;
		MinecraftServer server = level.method_8503();

		// Goes back to the original spawn dimension when it is recorded and still loaded;
		// otherwise the bot stays in its current level.
		if (spawnPos != null && spawnDimension != null)
		{
			class_3218 spawnLevel = server.method_3847(spawnDimension);
			if (spawnLevel != null) level = spawnLevel;
		}
		class_243 where = respawnOrWorldSpawn(level);
		this.method_48105(level, where.field_1352, where.field_1351, where.field_1350, java.util.Set.of(), this.method_36454(), this.method_36455(), true);

		// Sent only to players in the level the bot now occupies.
		server.method_3760().method_14589(class_10264.method_64558(this), level.method_27983());

		if (pathFollower != null) pathFollower.requestRecalc();
		TellaRix.LOGGER.info("[TellaRix] '{}' respawned in place (botleaveondeath off).", this.method_7334().name());
	}

	private class_243 respawnOrWorldSpawn(class_3218 level)
	{
		// The level argument is not used. Without a recorded spawnPos, the position from
		// method_73189 is used.
		return spawnPos != null ? spawnPos : this.method_73189();
	}

	public @NonNull String method_14209()
	{
		// Always the loopback address, since no real client address exists.
		return "127.0.0.1";
	}

	public boolean method_39426()
	{
		return true;
	}

	@Override
	public boolean method_5679(@NonNull class_3218 serverLevel, @NonNull class_1282 damageSource)
	{
		// Adds invulnerability while method_14208 is true, for every damage type except
		// field_52432.
		return super.method_5679(serverLevel, damageSource) ||
			(this.method_14208() && !damageSource.method_49708(class_8111.field_52432));
	}

	public void method_60594()
	{
		// Only sets field_13969.
		this.field_13969 = true;
	}

	@Override
	public class_3222 method_61275(@NonNull class_5454 serverLevel)
	{

		// The result of super is ignored. What is returned is the player now held by the
		// connection (field_14140), which can be a different object from this one.
		super.method_61275(serverLevel);
		if (this.field_13989)
		{
			class_2799 packet = new class_2799(class_2799.class_2800.field_12774);
			this.field_13987.method_12068(packet);
		}
		// If that player reports method_14208, method_14240 is called before it is returned.
		if (this.field_13987.field_14140.method_14208())
			this.field_13987.field_14140.method_14240();
		return this.field_13987.field_14140;
	}

	@Override
	public void method_5652(@NonNull class_11372 output)
	{
		super.method_5652(output);
		// Every bot save gets this key, and hasNonBotPlayerData uses it to tell bot saves from
		// real players' saves.
		output.method_71465("botPlayerPing", this.ping);
	}

	@Override
	public void method_5749(@NonNull class_11368 input)
	{
		super.method_5749(input);
		// Saves without the key load a ping of 0.
		this.ping = input.method_71424("botPlayerPing", 0);
	}

	@Override
	protected void vexBlockUsingItem(class_3218 serverLevel, class_1309 livingEntity)
	{
		class_1799 itemStack = this.method_62821();
		class_10707 blocksAttacks = itemStack != null ? itemStack.method_58694(class_9334.field_56396) : null;
		float amount = livingEntity.method_67125();
		// Only a positive amount with a field_56396 component on the stack calls disableBlocking
		// and records the tick.
		if (amount > 0.0F && blocksAttacks != null)
		{
			Internals.get().disableBlocking(blocksAttacks, serverLevel, this, amount, itemStack, livingEntity);
			shieldDisabledTick = serverLevel.method_8503().method_3780();
		}
	}

	@Override
	public class_1297 method_5731(@NonNull class_5454 level)
	{
		// Delegates to method_61275, so both paths share the same packet and follow-up handling.
		return this.method_61275(level);
	}
}
