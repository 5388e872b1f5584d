/*
 * Immutable holder of one prompt answer; callers test getText for null to detect that no answer
 * was given.
 */
package unnamed;

/** The text typed in answer to an input prompt; null when the prompt was left without one. */
public class InputResult {

    private final String text;

    public InputResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
