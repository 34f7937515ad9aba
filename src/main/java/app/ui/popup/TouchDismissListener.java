/*
 * Dismisses the controller's popup on an outside touch and consumes that event; every other event
 * returns false so the window handles it as usual.
 */
package app.ui.popup;

import android.view.MotionEvent;
import android.view.View;

/** Dismisses the popup on outside touches. */
public class TouchDismissListener implements View.OnTouchListener {

    public final PopupController controller;

    public TouchDismissListener(PopupController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            controller.popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
