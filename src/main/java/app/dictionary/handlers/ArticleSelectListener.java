/*
 * Turns a word picked in a word list into an article link carrying the word's list index and
 * global index, with a null last argument, and hands it to the link listener of the fragment's
 * article controller.
 */
package app.dictionary.handlers;

import com.torvibex.dictionary.TranslationFragment;
import com.evrivo.core.WordItem;

import app.tasks.ArticleLink;
import app.tasks.LinkType;
import app.common.ui.words.WordListView;

public class ArticleSelectListener implements WordListView.WordSelectListener {
  public final TranslationFragment fragment;

  public ArticleSelectListener(TranslationFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onWordSelected(WordItem word) {
    fragment.getArticleController().listener
      .onLink(new ArticleLink(LinkType.ARTICLE, word.getListIndex(), word.getGlobalIndex(), null));
  }
}
