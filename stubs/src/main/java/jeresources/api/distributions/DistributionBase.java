// Stand-in for the resource viewer's height distribution (host class): plain.
package jeresources.api.distributions;

public abstract class DistributionBase {
}
