package app.tasks.blocks;

/**
 * The sound buttons an article offers by default.
 */
public final class SoundButtons {
    private SoundButtons() {
    }

    /** The sound button is on by default; other buttons are on where the profile says. */
    public static boolean isEnabled(String buttonId) {
        // The constant comes first, so a null id gives false.
        return "sound_button".equals(buttonId);
    }
}
