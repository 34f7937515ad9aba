package app.common.base.flashcards.dismiss;

import android.content.BroadcastReceiver;

import androidx.fragment.app.Fragment;

import app.ui.popup.ScrollablePopup;

/**
 * What a ScrollablePopup tells when it is dismissed: the fragment that showed it, and the local
 * receiver that lived as long as the popup (the popup unregisters it).
 */
public abstract class DismissTarget implements ScrollablePopup.DismissCallback {
    public final Fragment host;
    public final BroadcastReceiver receiver;

    /**
     * receiver must be the same instance that was registered, since the popup unregisters this
     * one.
     */
    public DismissTarget(Fragment host, BroadcastReceiver receiver) {
        this.host = host;
        this.receiver = receiver;
    }

    public abstract void onPopupDismissed();
}
