// Stand-in for the serialization library's map codec (host library): plain, for building and running the mod.
package com.mojang.serialization;

import java.util.function.Supplier;

public abstract class MapCodec<A> {
    /** A codec that always gives the one value. */
    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public A decodeValue() {
                return value.get();
            }
        };
    }

    public abstract A decodeValue();
}
