package example;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Part of the example loader; see ExampleLoader. Lists the game tests the host would register. */
final class GameTestList {
    /** A game test as the host registers it: "Class.method" and its template id. */
    record Test(String name, String template) {}

    final List<Class<?>> holders = new ArrayList<>();
    final List<Test> tests = new ArrayList<>();

    /** The tests, found once: each holder's public static methods that take a helper. */
    List<Test> tests() throws IOException, URISyntaxException {
        // An empty list means the holders have not been searched yet. A mod with no holders
        // searches again on each call.
        if (holders.isEmpty()) {
            holders.addAll(ExampleLoader.annotated(GameTestHolder.class));
            for (Class<?> holder : holders) {
                String type = holder.getSimpleName();
                // In the holder's namespace, prefixed with the class name in lower case unless turned off.
                PrefixGameTestTemplate prefix = holder.getAnnotation(PrefixGameTestTemplate.class);
                // For a holder Foo with value "lostinfinity", the path is "lostinfinity:foo.". A
                // method Spawns with an empty template then gets "lostinfinity:foo.spawns".
                String path = holder.getAnnotation(GameTestHolder.class).value() + ":"
                        + (prefix == null || prefix.value() ? type.toLowerCase(Locale.ROOT) + "." : "");
                for (Method method : holder.getDeclaredMethods()) {
                    // Only public static methods that take exactly one GameTestHelper count. Any
                    // other annotated method is passed over without a word.
                    if (method.isAnnotationPresent(GameTest.class) && Modifier.isPublic(method.getModifiers())
                            && Modifier.isStatic(method.getModifiers())
                            && List.of(method.getParameterTypes()).equals(List.of(GameTestHelper.class))) {
                        String template = method.getAnnotation(GameTest.class).template();
                        // The name keeps the simple class name and the method's own case, while
                        // the template id is lower case.
                        tests.add(new Test(type + "." + method.getName(),
                                path + (template.isEmpty() ? method.getName().toLowerCase(Locale.ROOT) : template)));
                    }
                }
            }
        }
        return tests;
    }

    void print() {
        try {
            System.out.println("game tests: " + tests().size() + " in " + holders.size() + " holders");
        } catch (IOException | URISyntaxException e) {
            // print declares no checked exceptions, so a failed search is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        tests.stream().limit(3).forEach(test -> System.out.println("  " + test.name() + " -> " + test.template()));
    }
}
