package app.dictionary.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.input.InputType;

import com.evrivo.core.Dictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * The words screen's word list: the entries of a dictionary's current list (a search's result list
 * after a search). The words screen itself comes with Part 6.
 */
public class DictionaryWordsFragment extends Fragment {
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
        return listView;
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
}
