// Stand-in for the resource viewer's even height distribution (host class): plain, veins spread evenly over a height band.
package jeresources.api.distributions;

public class DistributionSquare extends DistributionBase {
    public final int veinCount;
    public final int veinSize;
    public final int minY;
    public final int maxY;

    public DistributionSquare(int veinCount, int veinSize, int minY, int maxY) {
        this.veinCount = veinCount;
        this.veinSize = veinSize;
        this.minY = minY;
        this.maxY = maxY;
    }
}
