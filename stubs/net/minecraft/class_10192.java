// Stand-in for Minecraft 1.21.11 class_10192 (EquippableComponent): only the members the mod calls.
package net.minecraft;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

public record class_10192(class_1304 comp_3174) {
	/** CODEC: {"slot":"head"}. */
	static final Codec<class_10192> CODEC = Codec.of((ops, e) -> {
		JsonObject out = new JsonObject();
		// Only slot is written and read here, while the game's codec also carries optional fields
		// such as equip_sound and asset_id.
		out.addProperty("slot", e.comp_3174.id());
		return out;
	}, (ops, json) -> new class_10192(class_1304.byId(json.getAsJsonObject().get("slot").getAsString())));
}
