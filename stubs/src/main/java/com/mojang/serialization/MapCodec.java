// Stand-in for the serialization library's map codec (host library): plain; nothing here decodes with it.
package com.mojang.serialization;

import java.util.function.Supplier;

public final class MapCodec<A> {
    private MapCodec() {
    }

    /** A codec that always gives the one value. */
    public static <A> MapCodec<A> unit(A value) {
        // The value is ignored in this stub, unlike the library, whose unit codec decodes to that
        // value.
        return new MapCodec<>();
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>();
    }
}
