/*
 * Scans src/main/java as text, counting each @GameTest( occurrence and each file containing
 * @GameTestHolder(. It checks that the started example loader lists exactly that many tests and
 * holders, then spot-checks the templates of two named tests.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The started loader lists every game test the mod's sources declare, with its template. */
class GameTestListTest {
    @Test
    void listsEveryHolderAndGameTestWithItsTemplate() throws Exception {
        long declared = 0;
        long holders = 0;
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(path -> path.toString().endsWith(".java")).toList()) {
                String source = Files.readString(file);
                // With limit -1, split keeps trailing empty pieces, so n occurrences always give n
                // + 1 pieces, even when a file ends with a match.
                declared += source.split("@GameTest\\(", -1).length - 1;
                // A file counts once, however many holder annotations it contains.
                holders += source.contains("@GameTestHolder(") ? 1 : 0;
            }
        }
        GameTestList list = ExampleLoader.started().gameTests;
        // toMap throws on a duplicate name, so two tests sharing a name fail here instead of being
        // merged.
        Map<String, String> templates = list.tests().stream()
                .collect(Collectors.toMap(GameTestList.Test::name, GameTestList.Test::template));
        assertEquals(declared, templates.size());
        assertEquals(holders, list.holders.size());
        assertEquals("lostinfinity:contest/holodeckpiece",
                templates.get("GeolocatorTests.coreConsumesGlobeAndDropsInitializedSoulboundOrb"));
        assertEquals("lostinfinity:contest/contest_bombers1", templates.get("PortSmokeTests.recoveredUtilityToolsBehave"));
    }
}
