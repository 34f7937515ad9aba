/*
 * Handles taps in the notes list. A valid word is stored through the notes DAO, then opened in the
 * side translation fragment in tablet mode or in a separate translation screen otherwise. The
 * tapped row is then highlighted.
 */
package app.dictionary.handlers;

import android.view.View;
import android.widget.BaseAdapter;

import com.oup.elt.collocations.R;
import com.torvibex.container.Utils;
import com.torvibex.dictionary.NotesActivity;
import com.torvibex.dictionary.TranslationFragment;
import com.evrivo.core.WordItem;

import app.dictionary.core.list.ListView2;
import app.dictionary.ui.AppSettings;
import app.purchase.DialogUtils;

public class NotesItemClickListener implements ListView2.ItemClickListener {
  public final NotesActivity activity;

  public NotesItemClickListener(NotesActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(ListView2 parent, View _fview, int position, long id) {
    WordItem witem = (WordItem) ((BaseAdapter) parent.getAdapter()).getItem(position);
    // A null item or an index of -1 ends the tap with nothing stored, opened or highlighted.
    if (witem == null || witem.getIndex() == -1) {
      return;
    }
    // From here on the code works on the result of copy() rather than the adapter's item.
    witem = witem.copy();
    DialogUtils.getNotesDatabase(activity).getNotesDao().addWord(witem);
    // In tablet mode the translation fragment is looked up by id and cast without a null check.
    if (DialogUtils.tabletMode) {
      TranslationFragment translationFragment =
        (TranslationFragment) activity.getSupportFragmentManager().findFragmentById(
          R.id.translation_fragment);
      translationFragment.showItem(Utils.createItemArguments(witem));
    } else {
      AppSettings.getInstance().openTranslation(
        activity, witem, activity.getString(R.string.notes_title));
    }

    // The highlight uses the list position, not the word, and runs on both branches.
    AppSettings.getInstance().highlightItem(parent, position);
  }
}
