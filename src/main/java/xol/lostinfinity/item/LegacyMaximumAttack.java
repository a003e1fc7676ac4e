package xol.lostinfinity.item;

/**
 * Marks weapons whose attacks deal maximum-health damage; callers only check instanceof, so the
 * interface declares no methods.
 */
public interface LegacyMaximumAttack {
}
