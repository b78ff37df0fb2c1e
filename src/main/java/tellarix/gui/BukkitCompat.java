package tellarix.gui;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1661;
import net.minecraft.class_1703;

/**
 * Hybrid servers (a Bukkit API on top of the game) build an inventory view for every open menu and
 * need the viewing player's inventory for it. Such a server adds a setter for it to every menu; on
 * any other server this class does nothing.
 */
public final class BukkitCompat {
    private BukkitCompat() {}

    /** Checked once: only a hybrid server ships the Bukkit API. */
    private static final boolean BUKKIT = present("org.bukkit.Bukkit");

    /** The setter found per menu class, or empty when that class has none. */
    private static final Map<Class<?>, Optional<Method>> SETTERS = new ConcurrentHashMap<>();

    /**
     * Tells a hybrid server which player's inventory the menu belongs to. Called first in every
     * menu constructor. Without the Bukkit API, or when the menu has no such setter, nothing
     * happens, and a failing setter is ignored: the menu still works, only the Bukkit view lacks
     * its owner.
     */
    public static void setMenuPlayer(class_1703 menu, class_1661 playerInventory) {
        if (!BUKKIT || menu == null || playerInventory == null) return;
        Optional<Method> setter = SETTERS.computeIfAbsent(menu.getClass(),
                c -> find(c, playerInventory.getClass()));
        if (setter.isEmpty()) return;
        try {
            setter.get().invoke(menu, playerInventory);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // See the method comment: the menu works without it.
        }
    }

    /**
     * A one-argument method taking the inventory whose name ends in "setPlayerInventory" (any
     * case, so a bridge prefix such as "bridge$" matches too), searched from the menu class up.
     */
    private static Optional<Method> find(Class<?> menuClass, Class<?> inventoryClass) {
        for (Class<?> c = menuClass; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isAssignableFrom(inventoryClass)
                        && m.getName().toLowerCase(Locale.ROOT).endsWith("setplayerinventory")) {
                    try {
                        m.setAccessible(true);
                        return Optional.of(m);
                    } catch (RuntimeException e) {
                        return Optional.empty();
                    }
                }
            }
        }
        return Optional.empty();
    }

    private static boolean present(String className) {
        try {
            Class.forName(className, false, BukkitCompat.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
