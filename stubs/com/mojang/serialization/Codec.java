// Stand-in for DataFixerUpper's Codec<A>: writes a value to a DynamicOps format and reads it back.
// The mod calls encodeStart and parse; the stand-in's codecs are written on the JSON tree (write and
// read, which throw on bad input), and the ops they get carry the registries where a value needs them.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> {
    /**
     * A JSON string such as "5" reads as 5 here, because Gson's getAsInt parses strings, and true
     * fails; DataFixerUpper's JsonOps reports such a string as not a number and reads true as 1.
     */
    Codec<Integer> INT = of((ops, v) -> new JsonPrimitive(v), (ops, json) -> json.getAsJsonPrimitive().getAsInt());

    /** The value as JSON (stand-in plumbing). */
    JsonElement write(DynamicOps<?> ops, A value);

    /** The value from JSON (stand-in plumbing). */
    A read(DynamicOps<?> ops, JsonElement json);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return attempt(() -> ops.fromJson(write(ops, input)));
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return attempt(() -> read(ops, ops.toJson(input)));
    }

    /** A JSON array of values. */
    default Codec<List<A>> listOf() {
        return of((ops, list) -> {
            JsonArray out = new JsonArray();
            for (A a : list) out.add(write(ops, a));
            return out;
        }, (ops, json) -> {
            List<A> out = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) out.add(read(ops, e));
            return out;
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of((ops, s) -> write(ops, from.apply(s)), (ops, json) -> to.apply(read(ops, json)));
    }

    static <A> Codec<A> of(BiFunction<DynamicOps<?>, A, JsonElement> write, BiFunction<DynamicOps<?>, JsonElement, A> read) {
        return new Codec<>() {
            @Override public JsonElement write(DynamicOps<?> ops, A value) { return write.apply(ops, value); }

            @Override public A read(DynamicOps<?> ops, JsonElement json) { return read.apply(ops, json); }
        };
    }

    private static <R> DataResult<R> attempt(Supplier<R> f) {
        try {
            return DataResult.success(f.get());
        } catch (RuntimeException e) {
            return DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }
}
