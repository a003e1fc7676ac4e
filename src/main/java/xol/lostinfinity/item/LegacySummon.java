package xol.lostinfinity.item;

/**
 * Implementing types are picked out with instanceof; the interface declares no methods.
 */
public interface LegacySummon {
    // Marker interface.
}
