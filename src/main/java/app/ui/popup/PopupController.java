/*
 * Creates a PopupWindow whose touch interceptor dismisses it on outside touches, and keeps the
 * window manager. ScrollablePopup supplies contentView and sets it on the window.
 */
package app.ui.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/** Base wrapper around a {@link PopupWindow}. */
public class PopupController {

    public final PopupWindow popupWindow;
    public View contentView;
    public final WindowManager windowManager;
    public Drawable background = null;

    public PopupController(Context context) {
        popupWindow = new PopupWindow(context);
        popupWindow.setTouchInterceptor(new TouchDismissListener(this));
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
