package xol.lostinfinity.item;

/**
 * Marks legacy items that use a custom hold pose.
 */
public interface LegacyCustomHoldPose {
}
