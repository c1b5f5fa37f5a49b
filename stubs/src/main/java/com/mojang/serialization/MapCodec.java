// Stand-in for DataFixerUpper's MapCodec: the stand-in never serialises blocks through codecs, so
// a codec only keeps the function that rebuilds its value from its input.
package com.mojang.serialization;

import java.util.function.Function;

public final class MapCodec<A> {
    private final Function<Object, A> decoder;

    private MapCodec(Function<Object, A> decoder) {
        this.decoder = decoder;
    }

    /**
     * Only a decoder here; DataFixerUpper's MapCodec.of takes an encoder and a decoder.
     */
    public static <A> MapCodec<A> of(Function<Object, A> decoder) {
        return new MapCodec<>(decoder);
    }
}
