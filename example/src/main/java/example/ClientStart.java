package example;

/** Part of the example loader; see ExampleLoader. */
final class ClientStart {
    void start(ExampleLoader loader) {
    }

    void print() {
    }
}
