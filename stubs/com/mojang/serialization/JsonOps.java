// Stand-in for DataFixerUpper's JsonOps: the Gson JSON format.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    /**
     * Only this instance exists here; DataFixerUpper also has JsonOps.COMPRESSED.
     */
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public JsonElement toJson(JsonElement value) { return value; }

    @Override public JsonElement fromJson(JsonElement json) { return json; }
}
