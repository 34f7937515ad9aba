package app.dictionary.handlers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.evrivo.core.WordItem;
import com.torvibex.dictionary.ShareActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The share screen's selection panel: the headwords found in the shared text, the one shown on its
 * button (the shared text when the article shown is none of them). A word chosen in the list shows.
 */
public class DictionaryGroup implements AdapterView.OnItemClickListener {
    public final ShareActivity activity;
    public final Button button;
    public final ListView listView;
    /** The button's label while no offered word is shown. */
    public final String defaultLabel;
    public final List<WordItem> words = new ArrayList<>();
    /** The offered word shown; null for none. */
    public WordItem current;

    public DictionaryGroup(ShareActivity activity, Button button, ListView listView, String defaultLabel) {
        this.activity = activity;
        this.button = button;
        this.listView = listView;
        this.defaultLabel = defaultLabel;
        button.setText(defaultLabel);
        listView.setOnItemClickListener(this);
    }

    public void setWords(List<WordItem> found) {
        words.clear();
        // The found items are copied into words, so later changes to the caller's list do not
        // reach the panel.
        words.addAll(found);
        List<String> texts = new ArrayList<>();
        for (WordItem word : words) {
            texts.add(word.getText());
        }
        // Rows are built in the order of words, so a row position is also an index into words.
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_single_choice, texts));
        // Only one row can be checked at a time, which matches the single current word.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // With nothing found the button is disabled.
        button.setEnabled(!words.isEmpty());
    }

    /** Makes an offered word the current one; null drops the selection. */
    public void select(WordItem word) {
        current = word;
        // indexOf compares with WordItem.equals. A null word, or one that is not offered, clears
        // the check and restores defaultLabel.
        int position = word == null ? -1 : words.indexOf(word);
        if (position >= 0) {
            listView.setItemChecked(position, true);
            button.setText(word.getText());
        } else {
            listView.clearChoices();
            button.setText(defaultLabel);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes words directly because the adapter mirrors it row for row.
        activity.showWord(words.get(position));
    }
}
