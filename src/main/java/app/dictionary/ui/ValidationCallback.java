package app.dictionary.ui;

import com.torvibex.container.Utils;

/**
 * Notes whether a downloaded dictionary failed the check after an app update (update[0]).
 */
public class ValidationCallback implements Utils.Transformer<Boolean, Void> {
    public final boolean[] update;

    public ValidationCallback(EditionSettings settings, boolean[] update) {
        this.update = update;
    }

    @Override
    public Void convert(Boolean valid) {
        // Only a failure writes; a valid result never resets update[0], so one failure among
        // several checks stays recorded.
        if (!valid) {
            update[0] = true;
        }
        return null;
    }
}
