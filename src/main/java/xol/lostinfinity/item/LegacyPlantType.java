/*
 * Plant-type enum with one constant, named in locale-independent lowercase, here "crop".
 */
package xol.lostinfinity.item;

import java.util.Locale;

public enum LegacyPlantType {
    CROP;

    public String getName() {
        return this.name().toLowerCase(Locale.ROOT);
    }
}
