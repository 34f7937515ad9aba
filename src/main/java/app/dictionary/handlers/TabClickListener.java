/*
 * Handles taps on the dictionary tab buttons. The tapped tab's list name is saved as the full-text
 * search tab. The tab is then scrolled to if it is already current, or selected otherwise, and the
 * word of the day is updated.
 */
package app.dictionary.handlers;

import android.view.View;

import com.torvibex.dictionary.WordsActivity;
import com.evrivo.widget.TabButton;

import app.dictionary.core.SearchPrefs;

public class TabClickListener implements View.OnClickListener {
  public final DictionaryWordsFragment host;

  public TabClickListener(DictionaryWordsFragment host) {
    this.host = host;
  }

  @Override public void onClick(View v) {
    TabButton tabButton = (TabButton) v;
    WordsActivity wordsActivity = host.wordsActivity;
    String listName = tabButton.getListName();
    // The name is saved before the view changes, so any code reading the stored tab afterwards
    // sees the new one.
    SearchPrefs.getStore().setFtsTab(wordsActivity, listName);

    if (tabButton.isCurrentTab()) {
      DictionaryWordsFragment.scrollToTab(host, tabButton);
    } else {
      DictionaryWordsFragment.selectTabView(host, (View) tabButton);
    }
    // Runs on both branches, after the scroll or the selection.
    DictionaryWordsFragment.updateWordOfDay(host);
  }
}
