/*
 * Carries the arguments for one sound request so the confirm dialog's OK action can later run
 * SoundHelper.playSound with them, which also clears the first-time dialog flag.
 */
package app.sound;

import androidx.fragment.app.FragmentActivity;

public final class SoundRunnable implements Runnable {
  public final FragmentActivity activity;
  public final String baseId;
  public final int mode;
  public final String soundText;

  public SoundRunnable(FragmentActivity activity, String baseId, int mode, String soundText) {
    this.activity = activity;
    this.baseId = baseId;
    this.mode = mode;
    this.soundText = soundText;
  }

  @Override
  public void run() {
    SoundHelper.playSound(activity, baseId, mode, soundText);
  }
}
