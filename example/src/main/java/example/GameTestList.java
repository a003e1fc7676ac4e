package example;

/** Part of the example loader; see ExampleLoader. */
final class GameTestList {
    void start(ExampleLoader loader) {
    }

    void print() {
    }
}
