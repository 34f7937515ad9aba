package app.dictionary.handlers;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.torvibex.container.SettingsFontFragment;
import com.torvibex.dictionary.TranslationSwipeFragment;

/**
 * The article's font seek bar: when the finger lifts, the size of the chosen step is saved and the
 * article reloads.
 */
public class FontSeekTouchListener implements View.OnTouchListener {
    public final TranslationSwipeFragment fragment;

    public FontSeekTouchListener(TranslationSwipeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Size is saved only when the touch ends, and a cancelled drag counts too. Moving the bar
        // alone changes nothing.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int progress = ((SeekBar) v).getProgress();
            // The float product keeps the fraction until rounding. With, say, a minimum of 12, a
            // maximum of 24 and 6 steps, progress 3 gives 12 + round(3 * 12 / 6) = 18.
            int size = SettingsFontFragment.MIN_FONT_SIZE + Math.round((float) progress
                    * (SettingsFontFragment.MAX_FONT_SIZE - SettingsFontFragment.MIN_FONT_SIZE)
                    / SettingsFontFragment.FONT_SIZE_STEPS);
            TranslationSwipeFragment.setFontSize(fragment, size);
            fragment.refreshArticle();
        }
        // The seek bar handles the touch itself.
        return false;
    }
}
