package app.purchase;

import android.widget.SeekBar;

import app.dictionary.ui.AppSettings;

import com.torvibex.container.SettingsFontFragment;

/**
 * Updates the font sample while the font size seek bar moves.
 */
public class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {


    public final SeekBar m_full_seekbar;
    public final SeekBar m_min_seekbar;

    public final SettingsFontFragment.FontSizeHolder owner;


    public FontSizeSeekListener(SettingsFontFragment.FontSizeHolder owner, SeekBar m_full_seekbar, SeekBar m_min_seekbar) {
        this.owner = owner;

        this.m_full_seekbar = m_full_seekbar;
        this.m_min_seekbar = m_min_seekbar;
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    /**
     * Maps seek bar progress linearly onto the font size range and shows it on the sample.
     */
    @Override
    public void onProgressChanged(SeekBar seek_bar, int progressValue, boolean fromUser) {
        // Size = (MAX - MIN) / STEPS * progress + MIN, so progress 0 gives MIN and progress STEPS
        // gives MAX. The constants are ints: the step is computed in float, or it would be cut to
        // a whole number.
        final float value = (float) (SettingsFontFragment.MAX_FONT_SIZE - SettingsFontFragment.MIN_FONT_SIZE)
            / SettingsFontFragment.FONT_SIZE_STEPS * progressValue + SettingsFontFragment.MIN_FONT_SIZE;

        // The size is a percentage of the sample's normal size.
        owner.sampleText
            .setTextSize(SettingsFontFragment.SAMPLE_TEXT_SIZE * value / 100);

        owner.sampleText.setText(
            AppSettings.getInstance()
                .formatFontSize(value));

        // Only user moves are saved; programmatic progress changes update the sample alone.
        if (fromUser) {
            SettingsFontFragment.FontSizeHolder.onSizeChanged(owner, m_full_seekbar, m_min_seekbar);
        }
    }
}
