/*
 * Reads test catalogs through LegacyCatalog.load: a valid file yields trimmed ids in file order
 * with blank and comment lines dropped, while a missing, invalid, duplicate or empty catalog each
 * throws IllegalStateException.
 */
package xol.lostinfinity.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import org.junit.jupiter.api.Test;

class LegacyCatalogTest {
    @Test
    void readsTrimmedIdsInFileOrderSkippingBlanksAndComments() {
        assertEquals(List.of("first", "second/path"), LegacyCatalog.load("test_valid"));
    }

    @Test
    void rejectsMissingInvalidDuplicateAndEmptyCatalogs() {
        for (String name : List.of("test_missing", "test_invalid", "test_duplicate", "test_empty")) {
            assertThrows(IllegalStateException.class, () -> LegacyCatalog.load(name), name);
        }
    }
}
