/*
 * Shows the current word list as a reorderable grid inside a scroll view instead of a searchable
 * list. search ignores its text and only opens the item at an index taken from SearchPrefs, if one
 * is pending. restoreFocus hides the search bar, and automatic keyboard display is off.
 * onStopFragment stores the list state in savedState and, under low memory, drops the adapter;
 * onPauseFragment restores whatever the last stop saved.
 */
package app.dictionary.search;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.dictionary.core.SearchPrefs;
import app.dictionary.core.list.WordListAdapter;
import app.dictionary.handlers.DictionaryWordsFragment;
import app.dictionary.ui.ListViewHelper;
import app.navigation.DrawerBase;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.WordsActivity;
import com.pons.bildwoerterbuch.view.ReorderGridLayout;
import com.evrivo.core.Dictionary;
import com.evrivo.core.WordItem;

/**
 * Ordered dictionary fragment
 */
public class ReorderFragment extends DictionaryWordsFragment {

  /**
   * List state written by onStopFragment and handed back in onPauseFragment; null until the first
   * stop.
   */
  public Parcelable savedState;

  @Override
  public void search(CharSequence wordToSearch, boolean simbols) {
    cancelSearch();
    // show the item at the pending index, if any
    Integer index = SearchPrefs.takePendingIndex();
    WordsActivity activity = wordsActivity;
    // Nothing is shown when no index is pending or the activity is gone.
    if (activity != null && index != null) {
      Dictionary dictionary = activity.getDictionary();
      WordItem wordItem = dictionary.getItemAt(dictionary.getCurrentWordlistIndex(), index);
      showResultItem(wordItem, true, index, false);
    }
  }

  @Override
  public void applySpans(int[][] spans) {
    setGridSpans(spans);
  }

  /**
   * Grid spans for this layout: {4,6}, {2,3}, {3,4}.
   */
  public static void setGridSpans(int[][] spans) {
    spans[0][0] = 4;
    spans[0][1] = 6;

    spans[1][0] = 2;
    spans[1][1] = 3;

    spans[2][0] = 3;
    spans[2][1] = 4;
  }

  @Override
  public View createListView(Context context, AttributeSet attrs) {
    // The grid sits in a scroll view, and both get the empty-space color so gaps around cells
    // match the surrounding area.
    View result = new ReorderGridLayout(context, attrs);
    ScrollView sv = new ScrollView(context);
    result.setBackgroundResource(R.color.empty_space_fill_color);
    sv.addView(result, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    sv.setBackgroundResource(R.color.empty_space_fill_color);
    return sv;
  }

  @Override
  public WordListAdapter createSearchAdapter(ActionBarActivity activity, Dictionary dictionary) {
    int listIndex = dictionary.getCurrentWordlistIndex();
    // Makes the activity's dictionary the one passed in before the presenter is built on it.
    wordsActivity.setDictionary(dictionary);
    return new ReorderPresenter(this, activity, dictionary, listIndex, dictionary.getWordCount(), false);
  }

  @Override
  public boolean isAutoFocusEnabled() {
    // With this false, restoreFocus never posts the keyboard runnable and leaves firstLaunch
    // unchanged.
    return false;
  }

  @Override
  public void restoreFocus() {
    if(searchInput != null) {
      DrawerBase drawer = wordsActivity.getDrawer();
      if(drawer == null || !drawer.isOpen()) {
        searchInput.requestFocus();
        if(isAutoFocusEnabled() && !voiceResultHandled) {
          contentView.postDelayed(showKeyboardRunnable, DictionaryWordsFragment.firstLaunch ? 1000L : 500L);
          DictionaryWordsFragment.firstLaunch = false;
        }
        // Reset whenever focus is restored with the drawer closed.
        voiceResultHandled = false;
      }
    }
    if(wordsActivity != null) {
      // The search bar is hidden each time focus is restored, since this view is not searched by
      // text.
      View v = wordsActivity.findViewById(R.id.search_bar);
      if(v != null) {
        v.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onPauseFragment() {
    paused = true;
    hideKeyboard();
    listView.restoreState(savedState);
  }

  @Override
  public void onStopFragment() {
    paused = true;
    // List state is saved before a low-memory check may remove the adapter.
    savedState = listView.saveState();
    ActivityManager activityManager = (ActivityManager)LaunchApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(info);
    // Under low memory the adapter is set to null so its items can be released while stopped.
    if (info.lowMemory)
      listView.setAdapter((WordListAdapter)null);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // The helper handles the list first, then the superclass handles the change.
    ListViewHelper.handleConfigurationChange(listView);
    super.onConfigurationChanged(newConfig);
  }
}
