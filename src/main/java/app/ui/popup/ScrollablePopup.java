/*
 * Inflates a layout holding arrow and scroller views and sets it as the popup's content. On
 * dismissal it notifies the DismissTarget given as dismissCallback and unregisters that target's
 * local broadcast receiver, unless suppressDismiss is set.
 */
package app.ui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.base.flashcards.dismiss.DismissTarget;

import com.oup.elt.collocations.R;

/** Popup with up/down scroll arrows. */
public class ScrollablePopup extends PopupController implements PopupWindow.OnDismissListener {

    public final LayoutInflater layoutInflater;
    public View popupRoot;
    public ImageView arrowDownView;
    public ImageView arrowUpView;
    public View scrollerView;

    public int scrollOffset = 0;

    public DismissCallback dismissCallback;
    public boolean suppressDismiss;

    public ScrollablePopup(Context context, int layoutResId) {
        super(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent, so the layout params are set explicitly below
        // to wrap content.
        popupRoot = (ViewGroup) layoutInflater.inflate(layoutResId, null);
        arrowDownView = (ImageView) popupRoot.findViewById(R.id.arrow_down);
        arrowUpView = (ImageView) popupRoot.findViewById(R.id.arrow_up);
        scrollerView = popupRoot.findViewById(R.id.scroller);
        popupRoot.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView = popupRoot;
        popupWindow.setContentView(contentView);
    }

    @Override
    public void onDismiss() {
        // Lets the caller close the popup without firing the callback or unregistering the
        // receiver.
        if (suppressDismiss) return;
        if (dismissCallback != null) {
            // dismissCallback must be a DismissTarget because it is cast here. The receiver is
            // unregistered through the host's context after the target has been notified.
            DismissTarget target = (DismissTarget) dismissCallback;
            target.onPopupDismissed();
            LocalBroadcastManager.getInstance(target.host.requireContext()).unregisterReceiver(target.receiver);
        }
    }

    public interface DismissCallback {
    }
}
