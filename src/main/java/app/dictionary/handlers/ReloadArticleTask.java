/*
 * Shows a dialog for the fragment's current article, its dictionary name and the settings'
 * catalog, then reloads the host activity. Because the dialog call comes first, it receives the
 * article ID from before the reload.
 */
package app.dictionary.handlers;

import com.torvibex.dictionary.TranslationFragment;

import app.dictionary.ui.AppSettings;
import app.purchase.DialogUtils;

public class ReloadArticleTask implements Runnable {
    public final TranslationFragment fragment;

    public ReloadArticleTask(final TranslationFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        DialogUtils.showDialog(fragment.getContext(), fragment.getArticleId(),
                TranslationFragment.getDictionaryName(fragment), AppSettings.getInstance().getCatalog());
        fragment.getHostActivity().reload();
    }
}
