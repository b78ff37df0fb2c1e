// Stand-in for DataFixerUpper's DynamicOps<T> (com.mojang.serialization): a data format codecs write
// to and read from. The mod only passes ops along; the stand-in's codecs work on the Gson tree, so
// each format here says how to turn its values into JSON and back.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    /** The value as a JSON tree (stand-in plumbing). */
    JsonElement toJson(T value);

    /** A JSON tree as a value of this format (stand-in plumbing). */
    T fromJson(JsonElement json);
}
