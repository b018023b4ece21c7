// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder (not the real class): records of one or two fields, decoded field by field.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter; private final MapCodec<F> decoder;
    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> decoder) { this.getter = getter; this.decoder = decoder; }
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) { return new RecordCodecBuilder<>(getter, codec); }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) { RecordCodecBuilder<O, O> b = builder.apply(new Instance<>()); return b.decoder.codec(); }

    public static final class Instance<O> {
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> t1) { return new P1<>(t1); }
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) { return new P2<>(t1, t2); }
    }

    public record P1<O, T1>(RecordCodecBuilder<O, T1> t1) {
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function<T1, R> f) {
            return new RecordCodecBuilder<>(null, new MapCodec<R>() { @Override public <T> DataResult<R> decode(DynamicOps<T> ops, T map) { return t1.decoder.decode(ops, map).map(f); } });
        }
    }
    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, BiFunction<T1, T2, R> f) {
            return new RecordCodecBuilder<>(null, new MapCodec<R>() { @Override public <T> DataResult<R> decode(DynamicOps<T> ops, T map) { return t1.decoder.decode(ops, map).flatMap(a -> t2.decoder.decode(ops, map).map(b -> f.apply(a, b))); } });
        }
    }
}
