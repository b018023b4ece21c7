// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (not the real interface): decoding only, enough to build the mod's chunk generators from dimension JSON.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.function.Supplier;

public interface Codec<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input).map(Pair::getFirst); }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<A>() { @Override public <T> DataResult<A> decode(DynamicOps<T> ops, T map) { return ops.get(map, name).flatMap(v -> self.parse(ops, v)); } };
    }

    /** A missing field gives the default; a present one must decode. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return new MapCodec<A>() { @Override public <T> DataResult<A> decode(DynamicOps<T> ops, T map) { DataResult<T> v = ops.get(map, name); return v.result().isPresent() ? self.parse(ops, v.result().get()) : DataResult.success(defaultValue); } };
    }

    static <A> Codec<A> unit(A value) { return unit(() -> value); }
    static <A> Codec<A> unit(Supplier<A> value) {
        return new Codec<A>() { @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return DataResult.success(Pair.of(value.get(), input)); } };
    }

    Codec<Long> LONG = new Codec<Long>() { @Override public <T> DataResult<Pair<Long, T>> decode(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(n -> Pair.of(n.longValue(), ops.empty())); } };
}
