// Stand-in for the command library's context builder (host library): plain, for building and running the mod.
package com.mojang.brigadier.context;

public class CommandContextBuilder<S> {
    private final S source;

    public CommandContextBuilder(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
