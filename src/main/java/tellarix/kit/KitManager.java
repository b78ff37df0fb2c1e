/*
 * Stores kits as one pretty-printed JSON file each and moves them between those files and a
 * player's inventory and ender chest. Every path goes through file(), which accepts only names
 * made of letters, digits, _ and -. So create and importShared sanitize first, while update, give
 * and delete simply fail on other names. Reads never throw: read and loadList return null, and
 * callers turn that into false, 0, an empty stack or a skipped step. Stacks are stored slot by
 * slot through the game's item codec, and saves build the whole object before writing, so an
 * encoding failure leaves the old file as it was.
 */
package tellarix.kit;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;

/**
 * The server's kits: one {@code <kit>.json} file per kit in the world's {@code tellarix_kits/}
 * folder, {@code {"inventory": [...], "ender": [...], "icon": {...}}}. Each list holds only the
 * non-empty slots, as {@code {"slot": n, "item": <the game's item JSON>}}; the icon is optional.
 */
public final class KitManager {
    public static final String DIR = "tellarix_kits";
    /** Inventory slots in a kit: 0-8 hotbar, 9-35 main, 36-39 boots to helmet, 40 offhand. */
    public static final int SLOTS = 41;
    public static final int ENDER_SLOTS = 27;

    private KitManager() {}

    /** The kit folder, created if missing. */
    public static Path dir(MinecraftServer server) {
        // Folder creation runs on every call. A failure is only logged and the path is still
        // returned, so the read or write that follows fails and is caught there.
        Path dir = server.method_3831().resolve(DIR);
        try {
            Files.createDirectories(dir);
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Couldn't create {}: {}", DIR, e.toString());
        }
        return dir;
    }

    /**
     * Save the player's inventory and ender chest as kit {@code sanitize(name)}, replacing a kit of
     * that name but keeping its icon. Returns the name it was saved under, or null if it could not
     * be written.
     */
    public static String create(MinecraftServer server, class_3222 player, String name) {
        // Because of sanitize, "My Kit!" and "My_Kit_" name the same kit, and saving the second
        // overwrites the first.
        String kit = sanitize(name);
        return saveFrom(server, player, kit) ? kit : null;
    }

    /** Overwrite an existing kit from the player's inventory, keeping its icon; false if there is no such kit. */
    public static boolean update(MinecraftServer server, class_3222 player, String name) {
        // The name is not sanitized here. exists also rejects names that fail validName, so an
        // unsanitized typed name returns false rather than touching any file.
        return exists(server, name) && saveFrom(server, player, name);
    }

    private static boolean saveFrom(MinecraftServer server, class_3222 player, String name) {
        // The icon is read from the file before save replaces it. For a kit that does not exist
        // yet, loadIcon returns the empty stack and save writes no icon member.
        return save(server, name, contents(player.method_31548(), SLOTS), contents(player.method_7274(), ENDER_SLOTS),
                loadIcon(server, name));
    }

    /** Replace the player's inventory and ender chest with the kit; false if the kit is missing. */
    public static boolean give(MinecraftServer server, class_3222 player, String name) {
        // The inventory list decides success: if it is missing or any item fails to decode, the
        // player is left untouched and false is returned.
        class_1799[] stacks = load(server, name);
        if (stacks == null) return false;
        apply(player, stacks);
        // The ender list is optional. A file without one, or with an unreadable one, loads as
        // null, so the player's ender chest keeps its contents while give still returns true.
        class_1799[] ender = loadEnder(server, name);
        if (ender != null) applyEnder(player, ender);
        return true;
    }

    public static boolean exists(MinecraftServer server, String name) {
        // A name that fails validName gives a null path and so counts as missing.
        Path f = file(server, name);
        return f != null && Files.isRegularFile(f);
    }

    /** Kit names, sorted ignoring case. */
    public static List<String> list(MinecraftServer server) {
        // Only the folder's own entries are listed. Files whose base name fails validName, such as
        // one with a space, are left out because file() could never open them, and any I/O error
        // yields an empty list.
        try (Stream<Path> s = Files.list(dir(server))) {
            return s.map(p -> p.getFileName().toString())
                    .filter(f -> f.endsWith(".json"))
                    .map(f -> f.substring(0, f.length() - 5))
                    .filter(KitManager::validName)
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .toList();
        } catch (Exception e) {
            return List.of();
        }
    }

    /** Non-empty slots in the kit's inventory and ender chest; 0 for a missing kit. */
    public static int countItems(MinecraftServer server, String name) {
        JsonObject o = read(server, name);
        if (o == null) return 0;
        int n = 0;
        for (String key : new String[] {"inventory", "ender"}) {
            // Only array members count. Since saves write only non-empty slots, each element
            // stands for one filled slot, and a missing or non-array list adds nothing.
            if (o.get(key) instanceof JsonArray a) n += a.size();
        }
        return n;
    }

    /** The kit's 41 inventory slots (empty stacks, never null), or null if it is missing or unreadable. */
    public static class_1799[] load(MinecraftServer server, String name) {
        return loadList(server, name, "inventory", SLOTS);
    }

    /** The kit's 27 ender chest slots, or null if it is missing or unreadable. */
    static class_1799[] loadEnder(MinecraftServer server, String name) {
        return loadList(server, name, "ender", ENDER_SLOTS);
    }

    /** The kit's icon, or the empty stack when it has none. */
    public static class_1799 loadIcon(MinecraftServer server, String name) {
        JsonObject o = read(server, name);
        // A missing file, an absent icon and an icon this server cannot decode all give the empty
        // stack, so callers never see an exception.
        if (o == null || !o.has("icon")) return class_1799.field_8037;
        try {
            return decodeStack(server, o.get("icon"));
        } catch (Exception e) {
            return class_1799.field_8037;
        }
    }

    public static void saveIcon(MinecraftServer server, String name, class_1799 icon) {
        JsonObject o = read(server, name);
        // Only an existing, readable kit gets an icon; the rest of its JSON is kept as read and
        // rewritten with the new icon member.
        if (o == null) return;
        try {
            o.add("icon", encodeStack(server, icon));
            write(server, name, o);
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Couldn't save icon of kit {}: {}", name, e.toString());
        }
    }

    public static void deleteIcon(MinecraftServer server, String name) {
        JsonObject o = read(server, name);
        // The file is rewritten only when an icon member was actually removed, so deleting an icon
        // that is not there leaves the file alone.
        if (o != null && o.remove("icon") != null) write(server, name, o);
    }

    /** Delete the kit's file; false if there was none or it could not be deleted. */
    public static boolean delete(MinecraftServer server, String name) {
        Path f = file(server, name);
        try {
            // An invalid name short-circuits to false before touching the disk, and deleteIfExists
            // reports false when there was no file.
            return f != null && Files.deleteIfExists(f);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Save a decoded kit under its sanitized name, changing the name instead of clobbering a
     * different kit ({@code pvp_2} when {@code pvp} holds other items). A kit holding exactly the
     * same items is reused as it is. Returns the saved name, or null if it could not be saved.
     */
    public static String importShared(MinecraftServer server, KitShareCodec.SharedKit shared) {
        // The name is sanitized before the loop, so every candidate, from base through base_999,
        // passes validName.
        String base = sanitize(shared.preferredName());
        try {
            // The incoming kit is encoded once and compared as JSON against each stored kit's
            // lists. Both sides come from toJson, which writes slots in ascending order, so kits
            // with equal items give equal arrays.
            JsonArray inv = toJson(server, shared.stacks());
            JsonArray ender = toJson(server, shared.ender());
            String name = base;
            // Tries base, then base_2 onward. If pvp holds other items, i = 2 renames to pvp_2,
            // and if that also differs, i = 3 renames to pvp_3. An unreadable existing file never
            // matches, so it is skipped rather than overwritten.
            for (int i = 2; exists(server, name); i++) {
                JsonObject o = read(server, name);
                if (o != null && inv.equals(o.get("inventory")) && ender.equals(o.get("ender"))) return name;
                // When i reaches 1000, base_999 has just been checked, so the import gives up with
                // null after base and 998 suffixed names.
                if (i > 999) return null;
                name = base + "_" + i;
            }
            // An imported kit is always saved without an icon.
            return save(server, name, shared.stacks(), shared.ender(), class_1799.field_8037) ? name : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Set the player's 41 inventory slots to copies of the kit's. */
    public static void apply(class_3222 player, class_1799[] stacks) {
        fill(player.method_31548(), stacks);
    }

    /** Set the player's ender chest to copies of the kit's. */
    public static void applyEnder(class_3222 player, class_1799[] ender) {
        fill(player.method_7274(), ender);
    }

    /**
     * A safe kit name from whatever was typed: for example "My Kit!" becomes "My_Kit_", cut to 32
     * characters. An empty or all-underscore result becomes "kit".
     */
    public static String sanitize(String name) {
        // Characters outside A-Z, a-z, 0-9, _ and - become _, so ../x turns into ___x. strip runs
        // first, so surrounding spaces never become underscores.
        String c = name == null ? "" : name.strip().replaceAll("[^A-Za-z0-9_-]", "_");
        if (c.length() > 32) c = c.substring(0, 32);
        // Input such as !!! becomes ___ and then kit, and null or blank input gives kit too.
        return c.isEmpty() || c.chars().allMatch(ch -> ch == '_') ? "kit" : c;
    }

    // ── Files ─────────────────────────────────────────────────────────────

    private static boolean validName(String name) {
        // This is the same character set that sanitize produces, so every sanitized name is valid;
        // the + rejects the empty string.
        return name != null && name.matches("[A-Za-z0-9_-]+");
    }

    /** The kit's file, or null for a name that could not be a kit (so it never leaves the folder). */
    private static Path file(MinecraftServer server, String name) {
        // For example, ../x is rejected here because of its dots and slash.
        return validName(name) ? dir(server).resolve(name + ".json") : null;
    }

    /** The kit's JSON, or null when it is missing or unreadable. */
    static JsonObject read(MinecraftServer server, String name) {
        Path f = file(server, name);
        try {
            // Any failure ends as null: no file, bad UTF-8, invalid JSON, or JSON that is not an
            // object.
            return f == null ? null : JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean write(MinecraftServer server, String name, JsonObject o) {
        Path f = file(server, name);
        try {
            if (f == null) return false;
            // A new pretty-printing Gson is built for each write and a trailing newline is added;
            // Files.writeString replaces the whole file.
            Files.writeString(f, new GsonBuilder().setPrettyPrinting().create().toJson(o) + "\n", StandardCharsets.UTF_8);
            return true;
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Couldn't save kit {}: {}", name, e.toString());
            return false;
        }
    }

    private static boolean save(MinecraftServer server, String name, class_1799[] stacks, class_1799[] ender,
                                class_1799 icon) {
        try {
            // The whole object is built before write runs, so a stack that fails to encode throws
            // here and the existing file is left as it was.
            JsonObject o = new JsonObject();
            o.add("inventory", toJson(server, stacks));
            o.add("ender", toJson(server, ender));
            // An empty icon is left out entirely rather than stored.
            if (!icon.method_7960()) o.add("icon", encodeStack(server, icon));
            return write(server, name, o);
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Couldn't save kit {}: {}", name, e.toString());
            return false;
        }
    }

    private static class_1799[] loadList(MinecraftServer server, String name, String key, int size) {
        JsonObject o = read(server, name);
        try {
            // A missing list makes getAsJsonArray return null, and fromJson then throws. So an
            // absent list, an out-of-range slot and an unreadable item all end as null.
            return o == null ? null : fromJson(server, o.getAsJsonArray(key), size);
        } catch (Exception e) {
            return null;
        }
    }

    // ── Stacks ────────────────────────────────────────────────────────────

    private static class_1799[] contents(class_1263 inv, int size) {
        class_1799[] out = new class_1799[size];
        // Each slot is copied, so later changes to the player's inventory do not reach the saved
        // kit.
        for (int i = 0; i < size; i++) out[i] = inv.method_5438(i).method_7972();
        return out;
    }

    private static void fill(class_1263 inv, class_1799[] stacks) {
        // The loop follows the inventory's own slot count, not the array's length. Slots past the
        // array's end and null entries are cleared to the empty stack. Every stack set is a copy,
        // so the kit array is never shared with the player.
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = i < stacks.length && stacks[i] != null ? stacks[i] : class_1799.field_8037;
            inv.method_5447(i, s.method_7972());
        }
    }

    /** The non-empty stacks, each with its slot. */
    static JsonArray toJson(MinecraftServer server, class_1799[] stacks) {
        JsonArray arr = new JsonArray();
        for (int i = 0; i < stacks.length; i++) {
            // Empty and null stacks are skipped, but each kept stack records its own index, so
            // gaps survive the round trip.
            if (stacks[i] == null || stacks[i].method_7960()) continue;
            JsonObject e = new JsonObject();
            e.addProperty("slot", i);
            e.add("item", encodeStack(server, stacks[i]));
            arr.add(e);
        }
        return arr;
    }

    /**
     * {@code size} slots, empty where the list has nothing. Throws IllegalArgumentException on a
     * slot out of range or an item this server cannot read.
     */
    static class_1799[] fromJson(MinecraftServer server, JsonArray arr, int size) {
        class_1799[] out = new class_1799[size];
        // Starting from all-empty means slots absent from the list come back empty, never null.
        Arrays.fill(out, class_1799.field_8037);
        for (JsonElement el : arr) {
            JsonObject e = el.getAsJsonObject();
            // A repeated slot number is allowed and the later element wins. A missing slot member
            // makes e.get return null and throws, which callers catch just like the range error.
            int slot = e.get("slot").getAsInt();
            if (slot < 0 || slot >= size) throw new IllegalArgumentException("slot " + slot + " out of range");
            out[slot] = decodeStack(server, e.get("item"));
        }
        return out;
    }

    /** The game's item codec with the server's registries, so components round-trip. */
    private static DynamicOps<JsonElement> ops(MinecraftServer server) {
        return server.method_30611().method_57093(JsonOps.INSTANCE);
    }

    private static JsonElement encodeStack(MinecraftServer server, class_1799 stack) {
        // An encode with no result becomes an IllegalArgumentException, which each caller catches.
        return class_1799.field_24671.encodeStart(ops(server), stack).result()
                .orElseThrow(() -> new IllegalArgumentException("cannot encode " + stack));
    }

    private static class_1799 decodeStack(MinecraftServer server, JsonElement json) {
        // A failed parse throws instead of giving an empty stack, so one bad item makes the whole
        // list unreadable rather than silently dropping it.
        return class_1799.field_24671.parse(ops(server), json).result()
                .orElseThrow(() -> new IllegalArgumentException("unreadable item " + json));
    }
}
