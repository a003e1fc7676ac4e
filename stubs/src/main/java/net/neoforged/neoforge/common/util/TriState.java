// Stand-in for NeoForge's three-way flag (host class): plain, for building and running the mod.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE,
    DEFAULT,
    FALSE
}
