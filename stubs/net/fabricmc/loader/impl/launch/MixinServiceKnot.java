// Stand-in for Fabric Loader's MixinServiceKnot: the Mixin library's view of the game's class
// loader. Classes are found through KnotClassLoader, class files are read from the class path.
// Registered in META-INF/services/org.spongepowered.asm.service.IMixinService.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class MixinServiceKnot extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
	static IMixinTransformerFactory transformerFactory;

	@Override public String getName() { return "Knot"; }
	@Override public boolean isValid() { return true; }

	@Override public void offer(IMixinInternal internal) {
		if (internal instanceof IMixinTransformerFactory factory) transformerFactory = factory;
		super.offer(internal);
	}

	/** The Mixin library's warnings and errors go to the console. */
	@Override protected ILogger createLogger(String name) {
		return new LoggerAdapterConsole(name) {
			@Override public void log(Level level, String message, Object... params) {
				// Fabric Loader also logs Mixin's info messages; here everything below WARN is
				// dropped.
				if (level.compareTo(Level.WARN) <= 0) super.log(level, message, params);
			}

			@Override public void log(Level level, String message, Throwable t) {
				if (level.compareTo(Level.WARN) <= 0) super.log(level, message, t);
			}
		};
	}

	@Override public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() { return MixinEnvironment.CompatibilityLevel.JAVA_22; }

	@Override public IClassProvider getClassProvider() { return this; }
	@Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
	@Override public ITransformerProvider getTransformerProvider() { return null; }
	@Override public IClassTracker getClassTracker() { return null; }
	@Override public IMixinAuditTrail getAuditTrail() { return null; }
	@Override public Collection<String> getPlatformAgents() { return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault"); }
	@Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }

	@Override public InputStream getResourceAsStream(String name) {
		return MixinServiceKnot.class.getClassLoader().getResourceAsStream(name);
	}

	// ---- IClassProvider ----
	@Override public URL[] getClassPath() { return new URL[0]; }

	@Override public Class<?> findClass(String name) throws ClassNotFoundException {
		return Class.forName(name, true, KnotClassLoader.instance);
	}

	@Override public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, KnotClassLoader.instance);
	}

	@Override public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
		return Class.forName(name, initialize, MixinServiceKnot.class.getClassLoader());
	}

	// ---- IClassBytecodeProvider ----
	@Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
		return getClassNode(name, true, 0);
	}

	@Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
		return getClassNode(name, runTransformers, 0);
	}

	@Override public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
		// runTransformers is ignored and the raw class file is always read; when it is true,
		// Fabric Loader gives the bytes after its pre-Mixin transforms, such as access widening.
		byte[] bytes = KnotClassLoader.rawBytes(name.replace('/', '.'));
		if (bytes == null) throw new ClassNotFoundException(name);
		ClassNode node = new ClassNode();
		new ClassReader(bytes).accept(node, readerFlags);
		return node;
	}
}
