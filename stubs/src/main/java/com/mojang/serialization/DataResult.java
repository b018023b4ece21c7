// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult (not the real class): a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    public record PartialResult<R>(String message) {}
    private final R value; private final String error;
    private DataResult(R value, String error) { this.value = value; this.error = error; }
    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message.get()); }
    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<PartialResult<R>> error() { return error == null ? Optional.empty() : Optional.of(new PartialResult<>(error)); }
    public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return error == null ? success(f.apply(value)) : new DataResult<>(null, error); }
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) { return error == null ? f.apply(value) : new DataResult<>(null, error); }
    public Optional<R> resultOrPartial(Consumer<String> onError) { if (error != null) onError.accept(error); return result(); }
    public R getOrThrow(boolean allowPartial, Consumer<String> onError) { if (error == null) return value; onError.accept(error); throw new RuntimeException(error); }
    @Override public String toString() { return error == null ? "DataResult.success[" + value + "]" : "DataResult.error[" + error + "]"; }
}
