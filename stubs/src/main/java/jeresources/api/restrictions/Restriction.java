// Stand-in for the resource viewer's generation restriction (host class): plain, where something generates.
package jeresources.api.restrictions;

public class Restriction {
    private final DimensionRestriction dimensionRestriction;

    public Restriction(DimensionRestriction dimensionRestriction) {
        this.dimensionRestriction = dimensionRestriction;
    }

    public DimensionRestriction getDimensionRestriction() {
        return dimensionRestriction;
    }
}
