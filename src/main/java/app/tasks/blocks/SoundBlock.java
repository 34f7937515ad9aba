package app.tasks.blocks;

/**
 * A sound in an article: the key the sound is stored under in its dictionary.
 */
public class SoundBlock extends Block {
    /**
     * Written into the page's shdd-sound attribute. Null writes an empty one.
     */
    public String soundUrl;
    public String dictionaryId;
    /** Whether the sound has been fetched; the engine sends it unloaded. */
    public boolean loaded;

    public SoundBlock() {
        blockType = BlockType.EBlockTypeSound;
    }
}
