// Stand-in for the Minecraft dedicated server's start (its main class and console) with Fabric's
// entrypoint calls: makes the server with its run folder, calls the mods' entrypoints, fires the
// Fabric server events, ticks 20 times a second and reads console lines from standard input.
// Players are driven from the console through a stand-in client (see Client below).
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.util.ReferenceCountUtil;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerLoginConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11560;
import net.minecraft.class_1132;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1533;
import net.minecraft.class_1713;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_22;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2598;
import net.minecraft.class_2683;
import net.minecraft.class_2735;
import net.minecraft.class_2813;
import net.minecraft.class_2824;
import net.minecraft.class_2828;
import net.minecraft.class_2868;
import net.minecraft.class_2879;
import net.minecraft.class_2885;
import net.minecraft.class_2886;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3248;
import net.minecraft.class_332;
import net.minecraft.class_3620;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4844;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

public final class ServerLauncher {
	private static final int FLOOR = 48; // half the side of the bedrock floor the players stand on (y = -1)

	/** Run as a game client (-Dfabric.side=client): an integrated server, and the HUD drawn every tick. */
	private static final boolean CLIENT = FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;

	private final MinecraftServer server;
	private final Map<String, Client> clients = new HashMap<>();
	private List<String> hud = List.of();
	private int waitTicks;
	private boolean stopping;

	private ServerLauncher(MinecraftServer server) {
		this.server = server;
	}

	public static void main(String[] args) throws Exception {
		Path run = FabricLoader.getInstance().getGameDir();
		Files.createDirectories(run);
		WebServices.start(run.resolve("services"));

		for (JsonObject mod : Knot.MODS) {
			JsonObject entry = mod.getAsJsonObject("entrypoints");
			if (entry == null) continue;
			// Each mod's main and then client entrypoints run before the next mod's; Fabric Loader
			// runs all main entrypoints before any client one, and also calls server entrypoints
			// on a dedicated server.
			for (String name : entrypoints(entry, "main")) ((ModInitializer) instance(name)).onInitialize();
			if (CLIENT) {
				for (String name : entrypoints(entry, "client")) ((ClientModInitializer) instance(name)).onInitializeClient();
			}
		}

		MinecraftServer server = CLIENT ? new class_1132(run) : new MinecraftServer(run);
		if (CLIENT) class_310.method_1551().setServer((class_1132) server);
		for (var key : List.of(class_1937.field_25179, class_1937.field_25180)) server.addWorld(new class_3218(server, key));
		class_3218 overworld = server.method_30002();
		for (int x = -FLOOR; x <= FLOOR; x++) {
			for (int z = -FLOOR; z <= FLOOR; z++) overworld.method_8501(new class_2338(x, -1, z), class_2246.field_9987.method_9564());
		}
		CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), new net.minecraft.class_7157() { },
				class_2170.class_5364.field_25420);
		// The worlds already exist when SERVER_STARTING fires here, though Fabric API fires it
		// before any world is loaded.
		ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
		ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
		System.out.println("[server] Done: type a command, \"@<name> /<command>\" for a player, \"wait <ticks>\" or \"stop\"");
		new ServerLauncher(server).loop();
		System.exit(0);
	}

	private static List<String> entrypoints(JsonObject entry, String kind) {
		List<String> out = new ArrayList<>();
		if (entry.has(kind)) {
			// Only value is read: adapter is ignored and Class::member values are not supported,
			// so each entrypoint is a new instance made with the no-argument constructor.
			for (JsonElement e : entry.getAsJsonArray(kind)) out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
		}
		return out;
	}

	private static Object instance(String name) throws ReflectiveOperationException {
		return Class.forName(name).getDeclaredConstructor().newInstance();
	}

	/** Ticks 20 times a second; between ticks runs the console lines that came in. */
	private void loop() throws InterruptedException {
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) lines.add(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add("stop");
		}, "Console reader");
		reader.setDaemon(true);
		reader.start();
		long next = System.nanoTime();
		while (!stopping) {
			while (waitTicks == 0 && !stopping && !lines.isEmpty()) {
				String line = lines.poll().strip();
				try {
					if (!line.isEmpty() && !line.startsWith("#")) command(line);
				} catch (IllegalArgumentException | IllegalStateException e) {
					System.out.println("[server] " + line + ": " + e.getMessage());
				} catch (RuntimeException e) {
					System.out.println("[server] " + line + ": " + e);
					e.printStackTrace(System.out);
				}
			}
			if (stopping) break;
			server.method_3748(() -> true);
			ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
			if (CLIENT) drawHud();
			if (waitTicks > 0) waitTicks--;
			next += 50_000_000L;
			// An overrun restarts the schedule from now, so lost time is never made up, while the
			// game's server runs late ticks back to back.
			long sleep = next - System.nanoTime();
			if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
			else next = System.nanoTime();
		}
		System.out.println("[server] Stopping the server");
		ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
		server.method_3760().method_14617();
	}

	/** The client's frame: the HUD callbacks draw, and what they drew is printed when it changes. */
	private void drawHud() {
		// The scaled screen size is fixed at 427 by 240 here; the game client's depends on its
		// window and GUI scale.
		class_332 frame = new class_332(427, 240);
		HudRenderCallback.EVENT.invoker().onHudRender(frame, new class_9779() { });
		if (frame.drawn().equals(hud)) return;
		hud = frame.drawn();
		System.out.println("[hud]" + (hud.isEmpty() ? " (nothing)" : "\n  " + String.join("\n  ", hud)));
	}

	private void command(String line) {
		String[] w = line.split("\\s+");
		switch (w[0]) {
			case "stop" -> stopping = true;
			case "wait" -> waitTicks = Integer.parseInt(w[1]);
			case "give" -> {
				class_3222 p = player(w[1]);
				class_1792 item = class_1792.all().get(w[2].replace("minecraft:", ""));
				if (item == null) throw new IllegalArgumentException("unknown item " + w[2]);
				int count = w.length > 3 ? Integer.parseInt(w[3]) : 1;
				p.method_31548().method_7394(new class_1799(item, count));
				System.out.println("[server] Gave " + count + " " + item.id() + " to " + p.method_5820());
			}
			case "tp" -> {
				class_3222 p = player(w[1]);
				p.method_5808(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), p.method_36454(), p.method_36455());
				if (p.field_13987 != null) p.field_13987.method_14372();
				System.out.println("[server] Teleported " + p.method_5820() + " to " + w[2] + " " + w[3] + " " + w[4]);
			}
			case "camera" -> {
				if (!CLIENT) throw new IllegalStateException("camera needs a client (-Dfabric.side=client)");
				class_310.method_1551().setCameraEntity(player(w[1]));
				System.out.println("[server] The camera is on " + w[1]);
			}
			case "frame" -> {
				class_3222 p = player(w[1]);
				class_2350 facing = java.util.Arrays.stream(class_2350.values()).filter(d -> d.method_10151().equals(w[5])).findFirst()
						.orElseThrow(() -> new IllegalArgumentException("facing is one of down, up, north, south, west, east"));
				class_1533 frame = new class_1533(class_1299.field_6043, p.method_51469());
				frame.method_6892(facing);
				frame.method_6933(p.method_31548().method_7391().method_7971(1), false);
				// Hung in the block at x y z, against the block behind it.
				frame.method_5814(Integer.parseInt(w[2]) + 0.5 - facing.method_10148() * 0.46875, Integer.parseInt(w[3]) + 0.5 - facing.method_10164() * 0.46875,
						Integer.parseInt(w[4]) + 0.5 - facing.method_10165() * 0.46875);
				p.method_51469().method_8649(frame);
				System.out.println("[server] " + p.method_5820() + " hung a frame with " + frame.method_6940().method_7909() + " at " + w[2] + " " + w[3] + " " + w[4] + " facing " + w[5]);
			}
			default -> {
				if (w[0].startsWith("@") && w.length > 1) player(w[0].substring(1), line.substring(w[0].length()).strip());
				else server.method_3734().method_44252(server.method_3739(), line);
			}
		}
	}

	/** An online player (a bot, or a console player), or a console player who joins now. */
	private class_3222 player(String name) {
		class_3222 p = server.method_3760().method_14566(name);
		if (p != null) return p;
		Client client = new Client(name, null);
		clients.put(name.toLowerCase(), client);
		return client.player();
	}

	/** A line for one player's client. */
	private void player(String name, String input) {
		String[] w = input.split("\\s+");
		Client client = clients.get(name.toLowerCase());
		if (w[0].equals("join")) {
			if (client != null && client.online()) throw new IllegalStateException(name + " is already online");
			clients.put(name.toLowerCase(), new Client(name, w.length > 1 ? w[1] : null));
			return;
		}
		if (client == null || !client.online()) clients.put(name.toLowerCase(), client = new Client(name, null));
		class_3222 p = client.player();
		switch (w[0]) {
			case "click" -> client.send(new class_2813(p.field_7512.field_7763, Integer.parseInt(w[1]), w.length > 2 && w[2].equals("right") ? 1 : 0,
					w.length > 2 && w[2].equals("shift") ? class_1713.field_7794 : class_1713.field_7790));
			case "swing" -> client.send(new class_2879(class_1268.field_5808));
			case "respawn" -> client.send(new net.minecraft.class_2799(net.minecraft.class_2799.class_2800.field_12774));
			case "scroll" -> client.send(new class_2868(client.selected = Integer.parseInt(w[1])));
			case "use" -> { // as the game client: on the aimed block what acts on one (a block, an end crystal), else the item
				class_3965 block = aimed(p, 4.5);
				class_1792 held = p.method_6047().method_7909();
				// The game client sends a block use for any held item aimed at a block, then an
				// item use if that passes; here other items go straight to the item packet.
				if (block.method_17783() == class_239.class_240.field_1332 && (held instanceof class_1747 || held == class_1802.field_8301)) {
					client.send(new class_2885(class_1268.field_5808, block));
				} else client.send(new class_2886(class_1268.field_5808, p.method_36454(), p.method_36455()));
			}
			case "attack" -> { // as the game client: the first entity on the look ray, within reach (3) and before any block
				class_243 eye = p.method_33571(), look = p.method_5720();
				// Reach is fixed here, 4.5 for blocks and 3 for entities, where the game client
				// reads the player's interaction range attributes.
				double reach = aimed(p, 3.0).method_17784().method_1022(eye);
				class_1297 target = null;
				// Points 0.05 apart along the ray are tested here, where the game client
				// intersects the ray with each hitbox exactly.
				for (double t = 0; t <= reach && target == null; t += 0.05) {
					class_243 at = eye.method_1019(look.method_1021(t));
					target = p.method_51469().method_8335(p, new class_238(at, at), e -> true).stream().findFirst().orElse(null);
				}
				if (target == null) throw new IllegalStateException(name + " looks at no entity in reach");
				client.send(new class_2824(target.method_5628(), p.method_5715()));
			}
			case "rename" -> client.send(new net.minecraft.class_2855(input.substring(w[0].length()).strip()));
			case "look" -> client.send(new class_2828.class_2831(Float.parseFloat(w[1]), Float.parseFloat(w[2])));
			case "map" -> client.writeMap(Integer.parseInt(w[1]), Path.of(w.length > 2 ? w[2] : "map_" + w[1] + ".png"));
			case "leave" -> p.field_13987.method_52396(class_2561.method_43470("Disconnected"));
			default -> {
				if (!input.startsWith("/")) throw new IllegalArgumentException("unknown player input: " + input);
				server.method_3734().method_44252(p.method_64396(), input);
			}
		}
	}

	/** The block the player's look ray hits within reach (or a miss at its end), as the client finds it. */
	private static class_3965 aimed(class_3222 p, double reach) {
		class_243 eye = p.method_33571();
		return p.method_51469().method_17742(new class_3959(eye, eye.method_1019(p.method_5720().method_1021(reach)),
				class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
	}

	/**
	 * The stand-in client of one player: logs in (answering the server's login queries as a client
	 * with the mod at {@code version} does, or as one without it when null), joins through the
	 * player list, sends its input as packets into the server's end of the connection, and keeps
	 * what the server sends it that a client shows: the selected hotbar slot and map pixels.
	 */
	private final class Client extends ChannelOutboundHandlerAdapter {
		private final class_2535 connection = new class_2535(class_2598.field_11941);
		private final EmbeddedChannel channel;
		private final Map<Integer, byte[]> maps = new HashMap<>();
		private int selected;

		Client(String name, String version) {
			channel = new EmbeddedChannel(this, connection);
			try {
				Field f = class_2535.class.getDeclaredField("field_11651");
				f.setAccessible(true);
				f.set(connection, channel);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			GameProfile profile = new GameProfile(class_4844.method_43344(name), name);
			class_3248 login = new class_3248();
			List<Future<?>> waits = new ArrayList<>();
			List<Object[]> queries = new ArrayList<>();
			PacketSender sender = (ch, buf) -> queries.add(new Object[]{ch, buf});
			ServerLoginConnectionEvents.QUERY_START.invoker().onLoginStart(login, server, sender, waits::add);
			for (int i = 0; i < queries.size(); i++) {
				var channelId = (net.minecraft.class_2960) queries.get(i)[0];
				ServerLoginNetworking.LoginQueryResponseHandler receiver = ServerLoginNetworking.getGlobalReceiver(channelId);
				if (receiver == null) continue;
				class_2540 answer = new class_2540(Unpooled.buffer());
				// A client with the mod answers every query alike, with just the version string,
				// whatever the channel; a real client's answer comes from the handler its mod
				// registered.
				if (version != null) answer.method_10814(version);
				receiver.receive(server, login, version != null, answer, waits::add, sender);
			}
			// Waits on each future in turn and so holds up the tick loop; the game's server keeps
			// ticking while a login waits.
			for (Future<?> f : waits) {
				try {
					f.get();
				} catch (Exception e) {
					throw new IllegalStateException("login of " + name + " failed", e);
				}
			}
			WebServices.account(profile.id(), name);
			class_3222 player = new class_3222(server, server.method_30002(), profile, class_8791.method_53821());
			player.method_5808(0.5, 0, 0.5, 0, 0);
			server.method_3760().method_14582(new class_11560(profile.id(), name));
			server.method_3760().method_14570(connection, player, class_8792.method_53824(profile, false));
			if (CLIENT && class_310.method_1551().field_1724 == null) { // the first to join plays on this client
				class_310.method_1551().field_1724 = player;
				class_310.method_1551().setCameraEntity(player);
			}
		}

		class_3222 player() { return connection.listener() instanceof net.minecraft.class_3244 h ? h.field_14140 : null; }

		boolean online() {
			class_3222 p = player();
			return p != null && server.method_3760().method_14571().contains(p);
		}

		void send(class_2596<?> packet) {
			channel.writeInbound(packet);
		}

		/** What the server sends this client. */
		@Override
		public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
			if (msg instanceof class_2735 slot) selected = slot.slot();
			if (msg instanceof class_2683 map && map.updateData().isPresent()) {
				map.updateData().get().applyTo(maps.computeIfAbsent(map.mapId().comp_2315(), id -> new byte[128 * 128]));
			}
			ReferenceCountUtil.release(msg);
			promise.setSuccess();
		}

		void writeMap(int id, Path file) {
			byte[] colors = maps.get(id);
			if (colors == null) throw new IllegalArgumentException("this client was sent no map " + id);
			BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
			for (int i = 0; i < colors.length; i++) img.setRGB(i % 128, i / 128, class_3620.argb(colors[i]));
			try {
				ImageIO.write(img, "png", file.toFile());
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
			System.out.println("[server] Wrote map " + id + " as " + player().method_5820() + " sees it to " + file.toAbsolutePath());
		}
	}
}
