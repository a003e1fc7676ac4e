// Stand-in for the command library's string reader (host library): plain, for building and running the mod.
package com.mojang.brigadier;

public class StringReader implements ImmutableStringReader {
    private final String string;

    public StringReader(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }
}
