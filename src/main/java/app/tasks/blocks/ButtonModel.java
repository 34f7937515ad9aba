package app.tasks.blocks;

import android.text.TextUtils;

/**
 * A button of an article (sound, word forms): its id and the sound it plays.
 */
public class ButtonModel {
    public final String id;
    public final String soundName;

    public ButtonModel(String id, String soundName) {
        this.id = id;
        this.soundName = soundName;
    }

    /** Whether a sound of that name can be played. */
    public static boolean hasSound(String soundName) {
        // Null and empty both mean no sound.
        return !TextUtils.isEmpty(soundName);
    }
}
