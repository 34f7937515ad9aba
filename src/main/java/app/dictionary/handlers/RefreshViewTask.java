package app.dictionary.handlers;

import com.torvibex.dictionary.TranslationFragment;

/**
 * Shows the article screen's state again: its theme and menu.
 */
public class RefreshViewTask implements Runnable {
    public final ArticleBridge bridge;

    public RefreshViewTask(ArticleBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        bridge.fragment.applyStyles();
        TranslationFragment.refreshUi(bridge.fragment);
    }
}
