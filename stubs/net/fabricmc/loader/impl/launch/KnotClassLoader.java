// Stand-in for Fabric Loader's KnotClassLoader: the class loader the game and its mods run in. It is
// child-first for every class found in a class-path folder (the mod, the stand-ins, the tests) and
// hands each one's bytes to the Mixin transformer before defining it; library jars go to the parent.
// Installed as the system class loader with -Djava.system.class.loader=net.fabricmc.loader.impl.launch.KnotClassLoader.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Set;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class KnotClassLoader extends ClassLoader {
	static {
		registerAsParallelCapable();
	}

	/** The launcher's own plumbing, shared with the Mixin library through the parent. */
	private static final Set<String> SHARED = Set.of(KnotClassLoader.class.getName(), Knot.class.getName(),
			MixinServiceKnot.class.getName(), FabricGlobalPropertyService.class.getName());

	static volatile KnotClassLoader instance;
	static volatile IMixinTransformer transformer;

	public KnotClassLoader(ClassLoader parent) {
		super("knot", parent);
		instance = this;
	}

	/** The class file of a class, as found on the class path, or null. */
	static byte[] rawBytes(String name) throws IOException {
		try (InputStream in = KnotClassLoader.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
			return in == null ? null : in.readAllBytes();
		}
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null && !SHARED.contains(name) && !name.startsWith("java.")) {
				URL url = getParent().getResource(name.replace('.', '/') + ".class");
				IMixinTransformer t = transformer;
				if (url != null ? "file".equals(url.getProtocol()) : t != null) {
					byte[] bytes;
					try {
						bytes = url == null ? null : rawBytes(name);
					} catch (IOException e) {
						throw new UncheckedIOException("Could not read " + url, e);
					}
					// Mixin errors (a missing target, a failed injection) are thrown from here, loudly.
					if (t != null) bytes = t.transformClassBytes(name, name, bytes);
					// Only Mixin changes the bytes here; Fabric Loader's class loader also applies
					// access wideners and strips members marked @Environment for the other side.
					if (bytes != null) c = defineClass(name, bytes, 0, bytes.length);
				}
			}
			if (c == null) c = getParent().loadClass(name);
			if (resolve) resolveClass(c);
			return c;
		}
	}
}
