// Stand-in for Mojang's com.mojang.serialization.Codec; not Mojang's code.
package com.mojang.serialization;

// Reads and writes values of A in a serialized form T given by its ops.
public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    default <T> DataResult<A> parse(Dynamic<T> input) {
        return parse(input.getOps(), input.getValue());
    }
}
