// Stand-in for the command library's string reader view (host library): plain, for building and running the mod.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();
}
