package app.dictionary.handlers;

import android.view.View;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.ShareActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Swaps the arrow image as the sliding panel changes state.
 */
public class SlidingPanelArrowListener extends SlidingUpPanelLayout.SimplePanelSlideListener {
  public final ShareActivity activity;

  public SlidingPanelArrowListener(ShareActivity activity) {
    this.activity = activity;
  }

  /**
   * Shows the up arrow.
   */
  @Override public void a(View panel) {
    ShareActivity.getArrowButton(activity).setImageResource(R.drawable.slide_up_button);
  }

  /**
   * Shows the down arrow.
   */
  @Override public void b(View panel) {
    ShareActivity.getArrowButton(activity).setImageResource(R.drawable.slide_down_button);
  }
}
