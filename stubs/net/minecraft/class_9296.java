// Stand-in for Minecraft 1.21.11 class_9296 (ResolvableProfile / ProfileComponent): only the members the mod calls.
package net.minecraft;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public final class class_9296 {
	/** Looks a profile up by id (the game's profile resolver, never named by the mod). */
	@FunctionalInterface
	public interface ProfileResolver {
		Optional<GameProfile> fetchById(UUID id);
	}

	/**
	 * CODEC: {"id":"<uuid>"} for a profile known by id only; a complete one adds "name" and
	 * "properties" ([{"name","value","signature"}]).
	 */
	static final Codec<class_9296> CODEC = Codec.of((ops, p) -> {
		JsonObject out = new JsonObject();
		out.addProperty("id", p.id.toString());
		if (p.profile == null) return out;
		out.addProperty("name", p.profile.name());
		JsonArray properties = new JsonArray();
		for (Property prop : p.profile.properties().values()) {
			JsonObject o = new JsonObject();
			o.addProperty("name", prop.name());
			o.addProperty("value", prop.value());
			if (prop.hasSignature()) o.addProperty("signature", prop.signature());
			properties.add(o);
		}
		out.add("properties", properties);
		return out;
	}, (ops, json) -> {
		JsonObject in = json.getAsJsonObject();
		UUID id = UUID.fromString(in.get("id").getAsString());
		// An id is always required here and a name makes the profile complete, while the game also
		// accepts a profile known only by name and resolves it by that name.
		if (!in.has("name")) return method_73312(id);
		Multimap<String, Property> properties = LinkedHashMultimap.create();
		if (in.has("properties")) for (JsonElement e : in.getAsJsonArray("properties")) {
			JsonObject o = e.getAsJsonObject();
			properties.put(o.get("name").getAsString(), new Property(o.get("name").getAsString(), o.get("value").getAsString(),
					o.has("signature") ? o.get("signature").getAsString() : null));
		}
		return method_73307(new GameProfile(id, in.get("name").getAsString(), new PropertyMap(properties)));
	});

	/** Set when the profile is already complete. */
	private final GameProfile profile;
	/** Set when only the id is known. */
	private final UUID id;

	private class_9296(GameProfile profile, UUID id) {
		this.profile = profile;
		this.id = id;
	}

	/** ofStatic: a complete profile (name, id, skin properties). */
	public static class_9296 method_73307(GameProfile profile) { return new class_9296(profile, profile.id()); }

	/** ofDynamic: just an id, resolved later. */
	public static class_9296 method_73312(UUID id) { return new class_9296(null, id); }

	/** resolve: the complete profile, asking the resolver when only the id is known (null if unknown). */
	public CompletableFuture<GameProfile> method_73306(ProfileResolver resolver) {
		if (profile != null) return CompletableFuture.completedFuture(profile);
		return CompletableFuture.supplyAsync(() -> resolver.fetchById(id).orElse(null));
	}
}
