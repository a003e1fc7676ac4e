// Stand-in for the resource viewer's drop condition (host class): plain, a described condition.
package jeresources.api.conditionals;

public class Conditional {
    private final String text;

    public Conditional(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
