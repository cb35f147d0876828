/*
 * Wraps one StringBuilder so the parts of a message can be chained. start appends its first
 * argument, and each append adds its argument's string form and returns the same builder.
 */
package common.text;

/**
 * Joins the parts of a message: TextBuilder.start(a).append(b).toString().
 */
public class TextBuilder {

    public final StringBuilder builder = new StringBuilder();

    public static TextBuilder start(Object text) {
        return new TextBuilder().append(text);
    }

    public TextBuilder append(Object text) {
        builder.append(text);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
