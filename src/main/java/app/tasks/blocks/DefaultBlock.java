package app.tasks.blocks;

/**
 * The separator added between two articles shown one after the other.
 */
public class DefaultBlock extends Block {
    public DefaultBlock() {
        // A break renders as <br/> and as a newline in the plain text.
        blockType = BlockType.EBlockTypeBreak;
    }
}
