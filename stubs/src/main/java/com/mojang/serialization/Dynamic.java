// Stand-in for Mojang's com.mojang.serialization.Dynamic; not Mojang's code.
package com.mojang.serialization;

// A serialized value together with the ops that read it.
public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }
}
