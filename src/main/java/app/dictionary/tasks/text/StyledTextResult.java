package app.dictionary.tasks.text;

/**
 * A text as HTML for an article's title, with its subtitle (none when null).
 */
public class StyledTextResult {
    public final CharSequence text;
    /**
     * May be null when there is no subtitle, so readers must check it.
     */
    public final CharSequence subtitle;

    public StyledTextResult(CharSequence text, CharSequence subtitle) {
        this.text = text;
        this.subtitle = subtitle;
    }
}
