package app.dictionary.handlers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.dictionary.ui.AppSettings;
import app.input.InputType;
import app.input.handlers.InputAction;
import app.input.handlers.PenReaderInput;
import app.input.handlers.VoiceInput;

import com.evrivo.core.Dictionary;
import com.torvibex.dictionary.LaunchApplication;
import com.torvibex.dictionary.WordsActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lib.penreader.ui.view.PenReaderView;

/**
 * The words screen's word list: the entries of a dictionary's current list (a search's result list
 * after a search). The words screen itself comes with Part 6.
 */
public class DictionaryWordsFragment extends Fragment implements ApplicationState, VoiceInput.VoiceCallback {
    public ResultTask pendingListTask;
    public ListView listView;
    public InputType mode;
    public Dictionary dictionary;

    /** A search started from the fragment: where its result goes and what runs when it finds nothing. */
    public static class PendingSearch {
        public final DictionaryWordsFragment fragment;
        public final boolean autoCancel;
        public final Runnable finishedCallback;

        public PendingSearch(DictionaryWordsFragment fragment, boolean autoCancel, Runnable finishedCallback) {
            this.fragment = fragment;
            this.autoCancel = autoCancel;
            this.finishedCallback = finishedCallback;
        }

        public static Runnable getFinishedCallback(PendingSearch pending) {
            return pending.finishedCallback;
        }
    }

    public static void setPendingListTask(DictionaryWordsFragment fragment, ResultTask task) {
        fragment.pendingListTask = task;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        showWordList();
        return createSearchLayout(inflater, listView);
    }

    /** The list to show next: the dictionary's current list, found by a search of that kind. */
    public void showWordListFor(InputType mode, Dictionary dictionary) {
        this.mode = mode;
        this.dictionary = dictionary;
    }

    /** Shows the words of the dictionary's current list. */
    public void showWordList() {
        if (listView == null || dictionary == null) {
            return;
        }
        List<String> words = new ArrayList<>();
        synchronized (dictionary.engine) {
            for (int i = 0; i < dictionary.getWordCount(); i++) {
                words.add(dictionary.getWordText(i));
            }
        }
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, words));
    }

    /** Shows the list from its first word; cancel drops a search still pending. */
    public void showFirstWordList(boolean cancel) {
        if (cancel) {
            pendingListTask = null;
        }
        showWordList();
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    // Part 11: the search box and its inputs besides typing (voice, handwriting, clipboard). The
    // words screen comes with Part 6, which names these members the same; it keeps its own search
    // box and shows the input actions in its list of input modes.

    public EditText searchInput;
    public ViewGroup inputBar;
    /** Set while the search box holds a recognised text, so the keyboard is not shown over it. */
    public boolean voiceResultHandled;
    /** The inputs the settings profile offers, enabled or not. */
    public final List<InputAction> inputActions = new ArrayList<>();

    /** The search box with the buttons of the enabled inputs above the list. */
    public View createSearchLayout(LayoutInflater inflater, View list) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        searchInput = new EditText(context);
        searchInput.setSingleLine();
        row.addView(searchInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        inputBar = new LinearLayout(context);
        row.addView(inputBar);
        root.addView(row);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        WordsActivity activity = (WordsActivity) getActivity();
        inputActions.clear();
        inputActions.addAll(AppSettings.getInstance().createExtraSections(activity, LaunchApplication.getCurrentController(), this));
        VoiceInput.listener = this;
        VoiceInput.checkRecognizer(context);
        refreshSearchLayout();
        return root;
    }

    @Override
    public void onDestroyView() {
        if (VoiceInput.listener == this) {
            VoiceInput.listener = null;
        }
        super.onDestroyView();
    }

    /** Shows a button for each input that can be used now (the recogniser's languages may have changed). */
    public void refreshSearchLayout() {
        if (inputBar == null) {
            return;
        }
        inputBar.removeAllViews();
        for (InputAction action : inputActions) {
            if (action.isEnabled()) {
                ImageButton button = new ImageButton(inputBar.getContext());
                button.setImageResource(action.getType().iconResId);
                button.setContentDescription(getString(action.getType().titleResId));
                button.setTag(action.getType());
                button.setOnClickListener(new InputClickListener(action));
                inputBar.addView(button);
            }
        }
    }

    /** The input of a type, enabled or not; null when the profile offers none. */
    public InputAction getInputAction(InputType type) {
        for (InputAction action : inputActions) {
            if (action.getType() == type) {
                return action;
            }
        }
        return null;
    }

    /** Shows the handwriting pad under the search box. */
    public void showPenReaderView() {
        PenReaderView view = PenReaderInput.cachedRef != null ? PenReaderInput.cachedRef.get() : null;
        if (view == null) {
            view = new PenReaderView(requireContext());
            PenReaderInput.cachedRef = new WeakReference<>(view);
        }
        if (view.getParent() == null && getView() instanceof ViewGroup) {
            ((ViewGroup) getView()).addView(view, 1);
        }
    }

    /** Puts text into the search box without searching it. */
    public void setInputText(String text) {
        searchInput.setText(text);
        searchInput.setSelection(searchInput.getText().length());
    }

    /** Moves the list to the entry of the text, or the nearest one. */
    public void search(CharSequence text, boolean isAutoType) {
        if (dictionary == null || listView == null) {
            return;
        }
        int index;
        synchronized (dictionary.engine) {
            index = AppSettings.getInstance().findWordIndex(dictionary, text.toString().trim());
        }
        if (index >= 0) {
            listView.setSelection(index);
        }
    }

    /** Runs an input when its button is pressed. */
    public static class InputClickListener implements View.OnClickListener {
        public final InputAction action;

        public InputClickListener(InputAction action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            action.perform(null);
        }
    }
}
