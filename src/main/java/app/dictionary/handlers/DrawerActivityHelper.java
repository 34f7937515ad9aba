package app.dictionary.handlers;

import com.torvibex.dictionary.TranslationFragment;

/**
 * The article screen's listener of the settings that change its articles (font size, hidden
 * sections, My View, highlighting, speakers): when one is reported changed, the article loads again.
 */
public class DrawerActivityHelper implements Runnable {
    public final TranslationFragment fragment;

    public DrawerActivityHelper(TranslationFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Every reported setting reloads the article; the reload is posted so it runs on the UI
     * handler's thread.
     */
    public void onSettingChanged(String event) {
        TranslationFragment.getUiHandler(fragment).post(this);
    }

    @Override
    public void run() {
        // The posted run may come after the fragment's view is gone, so the reload is skipped
        // then.
        if (!TranslationFragment.isViewDestroyed(fragment)) {
            fragment.refreshArticle();
        }
    }
}
