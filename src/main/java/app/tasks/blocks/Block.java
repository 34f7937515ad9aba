package app.tasks.blocks;

/**
 * One piece of an article as the engine sends it: text in a style, a link to another entry, a
 * picture, a sound or a line break. Style n is CSS class "S" + n.
 */
public class Block {
    public enum BlockType {
        EBlockTypeText,
        EBlockTypeLink,
        EBlockTypePicture,
        EBlockTypeSound,
        EBlockTypeBreak
    }

    /**
     * Defaults: a text block of style 0 with empty text, no link target and no picture.
     */
    public BlockType blockType = BlockType.EBlockTypeText;
    /**
     * An index into the article's style list. sectionLabel ignores styles out of range.
     */
    public int style;
    public String text = "";
    /** A link's target: its list and the entry's global index in it; -1 when none. */
    public int listIndex = -1;
    public int wordIndex = -1;
    /** A picture block's picture id; -1 when none. */
    public int pictureIndex = -1;

    public Block() {
    }
}
