/*
 * Cannot be instantiated, because its only constructor is private.
 */
package xol.lostinfinity.item;

public final class LegacyArtifactEvents
{
    private LegacyArtifactEvents()
    {
    }
}
