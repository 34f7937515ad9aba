/*
 * Switches the share screen's arrow button image as the sliding panel settles. A collapsed panel
 * shows the up-arrow drawable, and an expanded panel shows the down-arrow drawable.
 */
package app.dictionary.handlers;

import android.view.View;

import com.oup.elt.collocations.R;
import com.torvibex.dictionary.ShareActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlidingPanelArrowListener extends SlidingUpPanelLayout.SimplePanelSlideListener {
  public final ShareActivity activity;

  public SlidingPanelArrowListener(ShareActivity activity) {
    this.activity = activity;
  }

  /**
   * Shows the up arrow once the panel is collapsed and the down arrow once it is expanded.
   */
  @Override public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
      SlidingUpPanelLayout.PanelState newState) {
    // Any other new state, such as a dragging or anchored panel, leaves the current image
    // unchanged.
    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
      ShareActivity.getArrowButton(activity).setImageResource(R.drawable.slide_up_button);
    } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
      ShareActivity.getArrowButton(activity).setImageResource(R.drawable.slide_down_button);
    }
  }
}
