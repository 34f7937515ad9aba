package app.engine;

import app.tasks.blocks.Block;

/**
 * Receives an article from the engine: position 0 starts it, then each of its blocks follows.
 */
public interface EngineCallback {
    /**
     * Called with 0 before an article's first block arrives.
     */
    void onPositionChanged(int position);

    /** False when the block is left out of the article. */
    boolean onBlockReady(Block block);
}
