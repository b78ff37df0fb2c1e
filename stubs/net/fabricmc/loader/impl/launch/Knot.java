// Stand-in for Fabric Loader's Knot launcher (its main class): reads the mods' fabric.mod.json,
// sets up the Mixin library with the mods' mixin configs, then starts the game (ServerLauncher)
// inside KnotClassLoader.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Knot {
	/** Every mod's fabric.mod.json found on the class path, in class-path order. */
	public static final List<JsonObject> MODS = new ArrayList<>();

	private Knot() {
	}

	public static void main(String[] args) throws Throwable {
		// The run folder (Fabric's game folder): run/ unless -Dfabric.gameDir says otherwise.
		System.setProperty("fabric.gameDir", Path.of(System.getProperty("fabric.gameDir", "run")).toAbsolutePath().normalize().toString());
		init();
		try {
			Class.forName(Knot.class.getPackageName() + ".ServerLauncher", true, KnotClassLoader.instance)
					.getMethod("main", String[].class).invoke(null, (Object) args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** Applies the mods' mixins from here on; every mixin target is loaded now, so a missing one fails at start. */
	public static synchronized void init() throws Exception {
		if (KnotClassLoader.transformer != null) return;
		if (KnotClassLoader.instance == null || ClassLoader.getSystemClassLoader() != KnotClassLoader.instance) {
			throw new IllegalStateException("Start Java with -Djava.system.class.loader=" + KnotClassLoader.class.getName());
		}
		System.setProperty("mixin.debug.strict.targets", "true"); // a @Mixin target that is not there is an error
		// Access wideners named in these files are never applied here, unlike Fabric Loader.
		for (URL url : Collections.list(Knot.class.getClassLoader().getResources("fabric.mod.json"))) {
			try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				MODS.add(JsonParser.parseReader(in).getAsJsonObject());
			}
		}
		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide("client".equalsIgnoreCase(System.getProperty("fabric.side"))
				? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
		IMixinTransformer transformer = MixinServiceKnot.transformerFactory.createTransformer();
		MixinExtrasBootstrap.init(); // needs the transformer made
		for (JsonObject mod : MODS) {
			if (!mod.has("mixins")) continue;
			for (JsonElement config : mod.getAsJsonArray("mixins")) {
				// Unlike Fabric Loader, an object entry's environment field is ignored, so a
				// client-only mixin config is added on the server side too.
				Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
			}
		}
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		KnotClassLoader.transformer = transformer;
		// The first class through the transformer makes Mixin read its configs; the audit then
		// loads every target, so a missing target or a failed injection stops the start here.
		Class.forName("net.minecraft.server.MinecraftServer", false, KnotClassLoader.instance);
		KnotClassLoader.transformer.audit(MixinEnvironment.getCurrentEnvironment());
	}
}
