// Stand-in for Minecraft 1.21.11 class_10707 (BlocksAttacksComponent): only the members the mod calls.
package net.minecraft;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

public final class class_10707 {
	/** CODEC: {"block_delay_seconds":0.25}. */
	static final Codec<class_10707> CODEC = Codec.of((ops, b) -> {
		JsonObject out = new JsonObject();
		out.addProperty("block_delay_seconds", b.blockDelaySeconds);
		return out;
	}, (ops, json) -> new class_10707(json.getAsJsonObject().get("block_delay_seconds").getAsFloat()));

	/** Seconds the item must be raised before it blocks. */
	private final float blockDelaySeconds;

	public class_10707(float blockDelaySeconds) { this.blockDelaySeconds = blockDelaySeconds; }

	/** playBlockSound: sound only, nothing to do without a client. */
	public void method_67199(class_3218 world, class_1309 from) {
	}

	/** applyShieldCooldown: a player's blocking item goes on cooldown for the given seconds. */
	public void method_67200(class_3218 world, class_1309 affected, float cooldownSeconds, class_1799 stack) {
		// The game also multiplies by its disable_cooldown_scale and stops the holder using the
		// item, and neither happens here.
		int ticks = Math.round(cooldownSeconds * 20.0F);
		if (ticks > 0 && affected instanceof class_1657 player) player.method_7357().method_62835(stack, ticks);
	}
}
