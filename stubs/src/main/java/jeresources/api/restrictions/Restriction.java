// Stand-in for the resource viewer's generation restriction (host class): plain, where something generates; nothing here reads it back.
package jeresources.api.restrictions;

public class Restriction {
    public Restriction(DimensionRestriction dimensionRestriction) {
    }
}
