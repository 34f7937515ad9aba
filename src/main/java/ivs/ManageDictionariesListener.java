/*
 * Dismiss callback that navigates to MY_DICTIONARIES_MANAGE through DialogUtils, using the
 * activity that DialogHost.getActivity returns for the host given at construction; the dismissed
 * dialog and wasAdded are ignored.
 */
package ivs;

import android.app.Dialog;

import app.navigation.ActivityNavigator;
import app.purchase.DialogUtils;
import app.flow.purchase.account.dialog.DialogDismissCallback;

public class ManageDictionariesListener implements DialogDismissCallback {
    public final DialogHost host;

    public ManageDictionariesListener(DialogHost host) {
        this.host = host;
    }

    @Override
    public void onDismiss(Dialog dialog, boolean wasAdded) {
        DialogUtils.navigate(null, 
DialogHost.getActivity(host),
                ActivityNavigator.MY_DICTIONARIES_MANAGE, null);
    }
}
