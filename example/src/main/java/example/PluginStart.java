package example;

/** Part of the example loader; see ExampleLoader. */
final class PluginStart {
    void start(ExampleLoader loader) {
    }

    void print() {
    }
}
