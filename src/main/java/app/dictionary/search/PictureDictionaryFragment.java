/*
 * Shows the dictionary as a picture grid, with a two-button language switch that can sit above it.
 * createContentView wraps the inherited view in a vertical layout with that RadioGroup when the
 * current list is not the localization one, and attaches one CheckedChangeListener to its buttons.
 * search and updateCounts use getListMode to pick picture mode (white background, switch visible)
 * or word mode (theme list background, switch gone). In picture mode, search runs through
 * searchWithCallback with the checked button's InputType; in word mode it sets a
 * PictureDictionaryPresenter if needed. The static groupId lets all these methods find the switch
 * again with findViewById.
 */
package app.dictionary.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.dictionary.core.Language;
import app.dictionary.core.SearchPrefs;
import app.dictionary.core.list.FulltextWordAdapter;
import app.dictionary.core.list.ListView2;
import app.dictionary.core.list.WordListAdapter;
import app.dictionary.handlers.DictionaryWordsFragment;
import app.input.InputType;
import app.purchase.DialogUtils;
import app.purchase.util.ResourceUtils;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.WordsActivity;
import com.evrivo.core.Dictionary;

/**
 * Picture dictionary fragment.
 */
public class PictureDictionaryFragment extends DictionaryWordsFragment {

  /**
   * Id of the language RadioGroup.
   */
  public static final int groupId = View.generateViewId();

  public int selectedIndex = 0;

  /**
   * Static, so it is shared by all instances; set once createContentView has built its view.
   */
  public static boolean viewReady = false;

  @Override
  public void search(CharSequence wordToSearch, boolean simbols) {
    cancelSearch();

    String query = wordToSearch.toString().trim();
    // Passed to getListMode, which does not read it.
    String uiLanguage = "";
    currentQuery = query;
    SearchPrefs.setFtsTabFor(wordsActivity, query);
    SearchPrefs.saveState(wordsActivity);

    Dictionary dict = wordsActivity.getDictionary();

    // Non-zero list mode: white background and visible language switch
    WordsActivity activityTmp = wordsActivity;
    if(activityTmp != null) {
      Dictionary d = activityTmp.getDictionary();
      boolean isVisualDictionary = getListMode(d, query, uiLanguage) != 0;
      int color = isVisualDictionary ? Color.WHITE
        : wordsActivity.getResources().getColor(R.color.word_list_background);

      // Container, list and drawing cache get the same color so that cached frames drawn while
      // scrolling match the background.
      wordsActivity.findViewById(R.id.listc).setBackgroundColor(color);
      listView.view.setBackgroundColor(color);
      listView.view.setDrawingCacheBackgroundColor(color);
      // Null when createContentView added no switch, that is, when the current list is the
      // localization one.
      View radioView = wordsActivity.findViewById(groupId);
      if(radioView != null) {
        radioView.setVisibility(isVisualDictionary ? View.VISIBLE : View.GONE);
      }
    }

    // Same inputs as the check above, so the same mode now picks the search path; an empty query
    // such as "" gives 0 and takes the word-list branch.
    boolean visualDictionary = getListMode(dict, query, uiLanguage) != 0;
    if(visualDictionary) {
      InputType inputType = InputType.PICTURE_DICTIONARY_FROM;
      View view = wordsActivity.findViewById(groupId);
      if(view instanceof RadioGroup) {
        RadioGroup rg = (RadioGroup) view;
        // The checked button's tag chooses the search direction; PICTURE_DICTIONARY_FROM stays in
        // place when the group is absent or the tag is not an InputType.
        view = wordsActivity.findViewById(rg.getCheckedRadioButtonId());
        if(view.getTag() instanceof InputType) {
          inputType = (InputType) (view.getTag());
        }
      }
      searchWithCallback(inputType, query, null);
    } else {
      // An existing FulltextWordAdapter is kept; otherwise a new presenter over the current word
      // list is set.
      if(!(listView.getAdapter() instanceof FulltextWordAdapter)) {
        //create new adapter
        listView.setAdapter(new PictureDictionaryPresenter(this, wordsActivity, dict,
          dict.getCurrentWordlistIndex(), dict.getWordCount(), true));
      }
      // Same visibility steps as showResults: grid shown, empty, progress and tab views hidden.
      pendingSelection = null;
      listView.view.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
      progressView.setVisibility(View.GONE);
      tabScrollView.setVisibility(View.GONE);
      updateHeader();
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.words_view_dictionary;
  }

  @Override
  public ListView2.ItemClickListener createItemClickListener() {
    return new GridItemClickListener(this);
  }

  @Override
  public ListView2.ItemSelectListener createItemSelectListener() {
    return new GridItemSelectListener(this);
  }

  @Override
  public View createListView(Context context, AttributeSet attributeSet) {
    View grid = new GridView(context, attributeSet);
    // 7 dp converted to pixels serves as both grid spacings; padding is twice that on the left,
    // top and right, but only 3 px at the bottom. At density 2.0, spacing is 14 px and padding 28
    // px.
    int sp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
      getResources().getDisplayMetrics());
    ((GridView) grid).setHorizontalSpacing(sp);
    ((GridView) grid).setVerticalSpacing(sp);
    int padding = 2 * sp;
    grid.setPadding(padding, padding, padding, 3);
    return grid;
  }

  @Override
  public void applySpans(int[][] spans) {
    // A picture presenter gets the smaller spans {1,1}, {1,2}, {2,3}; any other adapter, or no
    // list yet, gets {2,3}, {3,4}, {3,4}.
    boolean isVisualDictionary = listView != null && listView.getAdapter() instanceof PictureDictionaryPresenter;
    if (isVisualDictionary) {
      spans[0][0] = 1;
      spans[0][1] = 1;

      spans[1][0] = 1;
      spans[1][1] = 2;

      spans[2][0] = 2;
      spans[2][1] = 3;
    } else {
      spans[0][0] = 2;
      spans[0][1] = 3;

      spans[1][0] = 3;
      spans[1][1] = 4;

      spans[2][0] = 3;
      spans[2][1] = 4;
    }
  }

  @Override
  public View createContentView(final LayoutInflater inflater, final ViewGroup root, Bundle savedInstanceState) {
    View v = super.createContentView(inflater, root, savedInstanceState);
    if(v != null && wordsActivity != null) {
      // This local current-list index, not the field of the same name, decides whether the switch
      // is added.
      int selectedIndex = wordsActivity.getDictionary().getCurrentListRealIndex();

      // Add a language switch above the list when the current list is not the localization one
      if(selectedIndex != SearchPrefs.localizationCode) {

        LinearLayout tl = new LinearLayout(wordsActivity);
        tl.setOrientation(LinearLayout.VERTICAL);

        String lang1 = languageName(selectedIndex);
        String lang2 = languageName(SearchPrefs.localizationCode);

        RadioGroup rg = new RadioGroup(wordsActivity);
        rg.setId(groupId);
        rg.setOrientation(RadioGroup.HORIZONTAL);

        RadioButton[] buttons = {new RadioButton(wordsActivity), new RadioButton(wordsActivity)};
        // Button 0 carries the current list's language and the FROM direction; button 1 carries
        // the localization language and the TO direction.
        buttons[0].setText(ResourceUtils.formatLabel(lang1, ""));
        buttons[0].setTag(InputType.PICTURE_DICTIONARY_FROM);

        buttons[1].setText(ResourceUtils.formatLabel(lang2, ""));
        buttons[1].setTag(InputType.PICTURE_DICTIONARY_TO);

        Context context = wordsActivity;

        Resources r = context.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        int bg = r.getColor(R.color.word_list_background);
        int checked_bg = Color.rgb(232, 217, 64);
        int text_color = Color.rgb(203, 234, 253);
        // Base unit of 2 dp: 10 dp top padding, 14 dp bottom padding, and 2 dp bottom inset for
        // the cover layer.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        int padding2 = padding * 5;
        int padding3 = padding * 7;

        for (RadioButton btn : buttons) {
          StateListDrawable stateListDrawable = new StateListDrawable();
          stateListDrawable.addState(new int[]{android.R.attr.state_checked},
            new ColorDrawable(checked_bg));
          stateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(bg));

          Drawable backgroundDrawble = new ColorDrawable(bg);
          LayerDrawable la = new LayerDrawable(new Drawable[]{stateListDrawable, backgroundDrawble});
          // The plain cover layer sits above the state layer and leaves only its bottom strip
          // uncovered, so a checked button shows the checked color as a thin underline.
          la.setLayerInset(1, 0, 0, 0, padding);

          // Label is upper-cased after formatting, for example "English" becomes "ENGLISH".
          btn.setText(btn.getText().toString().toUpperCase());
          btn.setGravity(Gravity.CENTER);
          // hide the default radio button indicator
          btn.setButtonDrawable(null);

          btn.setBackgroundDrawable(la);
          btn.setPadding(0, padding2, 0, padding3);

          // First matching state wins: text is white when pressed or checked, else text_color.
          btn.setTextColor(new ColorStateList(
            new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_checked}, StateSet.WILD_CARD},
            new int[]{
              Color.WHITE,
              Color.WHITE,
              text_color
            })
          );
        }
        // Zero width with weight 1 on both buttons splits the row into equal halves.
        rg.addView(buttons[0], new RadioGroup.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        rg.addView(buttons[1], new RadioGroup.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        // Checked before any listener is attached, so this initial selection triggers no
        // CheckedChangeListener.
        buttons[0].setChecked(true);

        tl.addView(rg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The inherited view fills the height left under the switch.
        tl.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        v = tl;
      }
    }

    // Finds the group only when it was added above.
    View view = v.findViewById(groupId);
    viewReady = true;

    if(view instanceof RadioGroup) {
      RadioGroup group = (RadioGroup) view;
      int childCount = group.getChildCount();
      // One listener instance serves both buttons.
      CheckedChangeListener listener = new CheckedChangeListener(this);
      for(int i = 0; i < childCount; ++i) {
        view = group.getChildAt(i);
        if(view instanceof RadioButton) {
          ((RadioButton)view).setOnCheckedChangeListener(listener);
        }
      }
    }
    return v;
  }

  @Override
  public WordListAdapter createHeadwordAdapter(Dictionary dictionary) {
    // Headword lists use the loader, while searches use the presenter from createSearchAdapter.
    return new PictureDictionaryLoader(this, wordsActivity, dictionary,
      dictionary.getCurrentWordlistIndex(), dictionary.getWordCount(), true, true);
  }

  @Override
  public WordListAdapter createSearchAdapter(ActionBarActivity activity, Dictionary dictionary) {
    WordListAdapter presenter = new PictureDictionaryPresenter(this, activity, dictionary,
      dictionary.getCurrentWordlistIndex(), dictionary.getWordCount(), true);
    return presenter;
  }

  @Override
  public void showResults() {
    pendingSelection = null;
    listView.view.setVisibility(View.VISIBLE);
    emptyView.setVisibility(View.GONE);
    progressView.setVisibility(View.GONE);
    tabScrollView.setVisibility(View.GONE);
    updateHeader();
  }

  @Override
  public void updateCounts(String text) {
    // Reapplies the background and switch visibility for the given text using the rule search
    // uses.
    WordsActivity activityTmp = wordsActivity;
    if(activityTmp != null) {
      Dictionary dict = activityTmp.getDictionary();
      // Uses the same coloring rule as search, with an empty UI language.
      boolean isVisualDictionary = getListMode(dict, text, "") != 0;
      int color = isVisualDictionary ? Color.WHITE
              : wordsActivity.getResources().getColor(R.color.word_list_background);

      wordsActivity.findViewById(R.id.listc).setBackgroundColor(color);
      listView.view.setBackgroundColor(color);
      listView.view.setDrawingCacheBackgroundColor(color);
      View radioView = wordsActivity.findViewById(groupId);
      if(radioView != null) {
        radioView.setVisibility(isVisualDictionary ? View.VISIBLE : View.GONE);
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Only when reloading on configuration change, a pre-draw listener receiving this fragment and
    // the observer is registered before the superclass handles the change.
    if (DialogUtils.reloadOnConfigChange) {
      final ViewTreeObserver observer = listView.view.getViewTreeObserver();
      observer.addOnPreDrawListener(new PreDrawListener(this, observer));
    }
    super.onConfigurationChanged(newConfig);
  }

  /**
   * The list mode of a query: 1 (pictures) when the dictionary's current list has entries with
   * pictures and there is a query to search, else 0 (the word list).
   */
  public static int getListMode(Dictionary dictionary, String query, String uiLanguage) {
    // A null or empty query always gives word mode.
    if (query == null || query.length() == 0) {
      return 0;
    }
    // The engine lock is held for the whole scan: the first entry with a picture index of 0 or
    // more returns 1 at once, and with no such entry every index is checked before 0 is returned.
    synchronized (dictionary.engine) {
      for (int i = 0; i < dictionary.getWordCount(); i++) {
        if (dictionary.getPictureIndex(i) >= 0) {
          return 1;
        }
      }
    }
    return 0;
  }

  /** The name of a language by its id; "" for an unknown one. */
  public static String languageName(int id) {
    Language language = Language.fromId(id);
    // A language that fromId does not know gives "" rather than null.
    return language == null ? "" : language.getName();
  }
}
