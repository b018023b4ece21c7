// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps (not the real interface): the reading half, as the stand-in codecs decode only.
package com.mojang.serialization;

import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();
    DataResult<Number> getNumberValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
    DataResult<Stream<T>> getStream(T input);
    /** The member called name of a map-shaped input; an error when the input is no map or lacks it. */
    DataResult<T> get(T input, String name);
}
