package com.torvibex.container;

import android.app.Activity;
import android.widget.Toast;

import app.dictionary.core.WordSearchController;
import app.dictionary.tasks.ArticleData;
import app.dictionary.tasks.ResultView;
import app.tasks.ResultCallback;

import com.evrivo.core.WordItem;
import com.oup.elt.collocations.R;
import com.torvibex.dictionary.LaunchApplication;

import java.util.List;

/**
 * Opens a dictionary entry from an information page: looks the word up in the open dictionary and
 * hands the rendered article to the page.
 */
public class ArticleOpener extends ResultView {
    /** Where the article goes. */
    public interface Target {
        void showArticle(String html);
    }

    private final Target target;

    public ArticleOpener(Activity activity, Target target) {
        super(activity);
        this.target = target;
    }

    public void openWord(WordItem item) {
        openWord(item.getText());
    }

    /** The entry of the word (or the nearest one) in the first dictionary list. */
    public void openWord(String word) {
        WordSearchController controller = LaunchApplication.getCurrentController();
        List<Integer> lists = controller.getCurrentDictionary() == null
                ? null : controller.dictionarySet.getDictionaryIndexes();
        if (lists == null || lists.isEmpty()) {
            showText(-1, word);
            return;
        }
        controller.setResultView(this);
        controller.sendWordMessage(word, lists.get(0), -1, null);
    }

    @Override
    public boolean isCached() {
        return false;
    }

    @Override
    public void showItem(WordItem item) {
    }

    @Override
    public void showText(int listId, String word) {
        Toast.makeText(activity, activity.getString(R.string.word_not_found, word), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showArticle(String html, ArticleData data) {
        target.showArticle(html);
    }

    @Override
    public void deliver(WordItem item, int listIndex, String word, ResultCallback listener) {
    }

    @Override
    public void deliver(String word, ResultCallback listener) {
    }
}
