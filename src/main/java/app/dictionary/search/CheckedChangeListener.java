package app.dictionary.search;

import android.widget.CompoundButton;

/**
 * The FROM/TO choice of the picture dictionary: the query is searched again in the chosen language.
 */
public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final PictureDictionaryFragment fragment;

    public CheckedChangeListener(PictureDictionaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Acting only on isChecked skips the event of the button that was unchecked.
        if (isChecked) {
            fragment.search(fragment.searchInput.getText(), false);
        }
    }
}
