package com.torvibex.dictionary;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evrivo.core.WordItem;

/**
 * The article pane (R.id.translation_fragment) that tablets show beside a list. Its view comes
 * with Part 7; the lists of history and notes hand it their entries by these names.
 */
public class TranslationFragment extends Fragment {

    /** Shows the entry handed over in the arguments (Utils.createItemArguments). */
    public void showItem(Bundle arguments) {
        WordItem item = (WordItem) arguments.getSerializable("item");
        LaunchApplication.getCurrentController().lookUpWord(item);
    }

    /** Shows the favourites state of the entry on show again. */
    public static void refreshFavourites(TranslationFragment fragment) {
        fragment.requireActivity().invalidateOptionsMenu();
    }
}
