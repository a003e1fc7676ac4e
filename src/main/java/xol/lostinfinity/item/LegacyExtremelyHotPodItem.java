package xol.lostinfinity.item;

/**
 * Activates fungal blockages instead of melting honey gel, at the cost of a third of the user's
 * max health (see LegacyHotPodItem).
 */
public final class LegacyExtremelyHotPodItem extends LegacyHotPodItem implements LegacyMaximumAttack {
    public LegacyExtremelyHotPodItem(Properties properties) {
        super(properties);
    }

    /**
     * Returning true is what switches the shared hot-pod logic to its extremely hot behaviour.
     */
    @Override
    protected boolean isExtremelyHot() {
        return true;
    }
}
