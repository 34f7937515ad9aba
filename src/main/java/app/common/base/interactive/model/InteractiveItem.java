package app.common.base.interactive.model;

/**
 * A link of an article into an interactive-info list: the list, the link's id and its text.
 */
public class InteractiveItem {
    public final int listIndex;
    public final int linkId;
    public final String text;

    /**
     * Immutable once built; text is not checked and may be null.
     */
    public InteractiveItem(int listIndex, int linkId, String text) {
        this.listIndex = listIndex;
        this.linkId = linkId;
        this.text = text;
    }
}
