package tellarix.nick;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_2703;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3898;
import net.minecraft.class_7828;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.platform.Internals;

/**
 * Nicknames and skins for players (and bots), server-wide.
 *
 * <p>A nick swaps the live {@link GameProfile} object on the player, then rebuilds the player's
 * tab-list entry and destroy-respawns them for everyone in view.
 *
 * <p>The original profile is remembered, so a nick can be translated back to the real name by
 * {@link #realNameOf}.
 */
public final class NickManager {
    /** The player's real profile plus the nick name applied to them. */
    private record Nick(GameProfile original, String nickName) {}
    /**
     * Keyed by UUID. Across re-nicks it keeps the first real profile, not the previous nick.
     */
    private static final Map<UUID, Nick> ORIGINALS = new ConcurrentHashMap<>();
    /** Lowercased nick to player, so name lookups never walk the whole player list */
    private static final Map<String, UUID> BY_NICK = new ConcurrentHashMap<>();

    private NickManager() {}

    /** Bumped on every nick change. */
    private static final AtomicInteger VERSION = new AtomicInteger();
    /**
     * Lets callers detect any nick change by comparing a single int.
     */
    public static int version() { return VERSION.get(); }

    /** True only while the live profile still carries the nick name recorded for it. */
    private static boolean current(class_3222 p, Nick n) {
        // Case-sensitive. If something else replaced the profile, the record is stale and treated
        // as not nicked.
        return n != null && n.nickName().equals(p.method_7334().name());
    }

    public static boolean isNicked(class_3222 p) {
        return current(p, ORIGINALS.get(p.method_5667()));
    }

    /** Whether any nick is recorded on the server. */
    public static boolean anyNicked() { return !ORIGINALS.isEmpty(); }

    /** The player's real name (their current one, if they were never nicked) */
    public static String realName(class_3222 p) {
        Nick n = ORIGINALS.get(p.method_5667());
        // A stale record falls back to the current name.
        return current(p, n) ? n.original().name() : p.method_5820();
    }

    /** Translate a name that may be a nick back to the real one. Unknown names, stale nicks and
     *  nicks that are tracked bot names pass through unchanged. */
    public static String realNameOf(String name) {
        if (name == null || BY_NICK.isEmpty()) return name;
        UUID id = BY_NICK.get(name.toLowerCase(Locale.ROOT));
        if (id == null) return name;
        MinecraftServer server = TellaRix.SERVER;
        class_3222 p = server != null ? server.method_3760().method_14602(id) : null;
        Nick n = ORIGINALS.get(id);
        // A BY_NICK hit alone is not trusted: the player must be online, still carry that nick,
        // and the nick must match the asked name.
        if (p == null || !current(p, n) || !n.nickName().equalsIgnoreCase(name)) return name;
        // A nick equal to a tracked bot name resolves to the bot, not the nicked player.
        return BotManager.isTrackedBotName(name) ? name : n.original().name();
    }

    private static void unindex(UUID id, Nick n) {
        // The two-argument remove only drops the key while it still points at this player, so a
        // nick since taken by someone else stays indexed.
        if (n != null) BY_NICK.remove(n.nickName().toLowerCase(Locale.ROOT), id);
    }

    /**
     * Give the player a new name and (optionally) a skin. {@code skinTex} is a
     * {@code [value, signature]} texture pair, or null to keep the current skin. The profile is
     * rebuilt with name and texture swapped in.
     */
    public static void apply(class_3222 p, String newName, String[] skinTex) {
        Nick prev = ORIGINALS.get(p.method_5667());
        // A stale record is discarded, and the profile the player has now becomes the original.
        GameProfile original = current(p, prev) ? prev.original() : p.method_7334();
        unindex(p.method_5667(), prev); // a re-nick must not leave the old name resolving to them
        ORIGINALS.put(p.method_5667(), new Nick(original, newName));
        BY_NICK.put(newName.toLowerCase(Locale.ROOT), p.method_5667());

        GameProfile cur = p.method_7334();
        // Every property except textures (when a new skin is given) is carried over in its
        // original order.
        Multimap<String, Property> backing = LinkedHashMultimap.create();
        cur.properties().forEach((k, v) -> {
            if (skinTex != null && "textures".equals(k)) return; // swapped below
            backing.put(k, v);
        });
        if (skinTex != null) {
            backing.put("textures", new Property("textures", skinTex[0], skinTex[1]));
        }
        // Same UUID as before; only the name and properties change.
        GameProfile nicked = new GameProfile(cur.id(), newName, new PropertyMap(backing));
        Internals.get().setGameProfile(p, nicked);
        VERSION.incrementAndGet();
        refresh(p);
    }

    /** Restore the player's real identity. Returns false if they weren't nicked. */
    public static boolean stop(class_3222 p) {
        Nick n = ORIGINALS.remove(p.method_5667());
        unindex(p.method_5667(), n);
        // The version is bumped even when this returns false, since dropping a stale record is
        // still a change. A successful stop bumps it twice.
        VERSION.incrementAndGet();
        // If the profile no longer carries the nick, the stale entry is dropped and this reports failure
        if (!current(p, n)) return false;
        Internals.get().setGameProfile(p, n.original());
        VERSION.incrementAndGet();
        refresh(p);
        return true;
    }

    /** The player's real name if a nick is recorded for them, else null. */
    public static String originalName(UUID id) {
        Nick n = ORIGINALS.get(id);
        // Unlike realName, this does not check that the nick is still current.
        return n == null ? null : n.original().name();
    }

    /** Drop nick state for a player that is gone. */
    public static void forget(UUID id) {
        unindex(id, ORIGINALS.remove(id));
        VERSION.incrementAndGet();
    }

    /**
     * Make the new identity real for everyone: rebuild the tab-list entry, then destroy and
     * re-show the player entity to all current viewers.
     */
    private static void refresh(class_3222 p) {
        class_3218 level = p.method_51469();
        class_3324 playerList = level.method_8503().method_3760();
        playerList.method_14581(new class_7828(List.of(p.method_5667())));
        playerList.method_14581(class_2703.method_43886(List.of(p)));

        // Without a tracked entity, only the tab list is rebuilt.
        class_3898.class_3208 tracked = Internals.get().trackedEntity(level.method_14178().field_17254, p.method_5628());
        if (tracked == null) return;
        for (class_3222 viewer : playerList.method_14571()) {
            // The player is not a viewer of their own entity.
            if (viewer == p) continue;
            // For each viewer the entity is destroyed first and then re-shown, so the client
            // rebuilds it with the swapped profile.
            tracked.method_18733(viewer);
            tracked.method_18736(viewer);
        }
    }
}
