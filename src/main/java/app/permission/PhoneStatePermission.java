/*
 * Asks for read-phone-state access for two kinds of sender, IVS and SERIAL, each with its own
 * holder and request code. request shows an explanation dialog when the permission is missing and
 * the user has not refused before; otherwise it reports ALREADY_GRANTED. The answer returns
 * through handleResult or onDialogResult, which persist any refusal and report GRANTED or DENIED
 * to the holder for that code.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import app.dialog.AnalyticsTag;
import app.dialog.CommonDialog;
import app.base.purchase.dialog.ExplanationDialog;
import app.purchase.util.ResourceUtils;
import app.dictionary.ui.AppSettings;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;
import com.torvibex.dictionary.LaunchApplication;

public class PhoneStatePermission extends PermissionRequest {

    private static final int READ_SERIAL = 65520;
    private static final int READ_IVS_ID = 65521;

    /**
     * Holders are kept per sender type, so an answer for one flow goes only to that flow's holder.
     * A new request of the same type replaces the old holder.
     */
    public PermissionHolder serialHolder;
    public PermissionHolder ivsHolder;

    public PhoneStatePermission() {
        super("denied_by_user_read_phone_state", Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    public void request(final PermissionHolder callback) {
        final PermissionHolder.SenderType senderType = callback.getSenderType();
        int grantResult;
        // The IVS flow skips the dialog when the shared 'ivs-component' preferences already hold a
        // deviceId. MODE_MULTI_PROCESS is used so that a value written by another process is read.
        if( PermissionHolder.SenderType.IVS.equals(senderType) ) {
            ivsHolder = callback;
            Context appContext = LaunchApplication.instance.getApplicationContext();
            SharedPreferences ivsPrefs = LaunchApplication.instance
                    .getApplicationContext()
                    .getSharedPreferences("ivs-component", Context.MODE_MULTI_PROCESS);
            boolean hasIvsID = ivsPrefs.getString("deviceId", null) != null;
            grantResult = ContextCompat.checkSelfPermission(appContext, permission);
            // The holder gets ALREADY_GRANTED even when the permission is missing, if a deviceId
            // exists or the user refused before; these cases give the same result as a real grant.
            if( grantResult != PackageManager.PERMISSION_GRANTED && !hasIvsID && !isDenied() ) {
                // Builds part one with %ivs_my% replaced by the IVS value from AppSettings, then a
                // blank line, then part two.
                String message = ResourceUtils.getString(R.string.explanation_read_phone_state_for_ivs_1)
                        .replace("%ivs_my%", AppSettings.getInstance().getIvsMy(appContext))
                        + "\n\n"
                        + ResourceUtils.getString(R.string.explanation_read_phone_state_for_ivs_2);
                showExplanation(ivsHolder.getActivity(), message, READ_IVS_ID);
            } else {
                ivsHolder.setResult(PermissionHolder.PermissionResult.ALREADY_GRANTED);
            }
        } else if( PermissionHolder.SenderType.SERIAL.equals(senderType) ) {
            serialHolder = callback;
            grantResult = ContextCompat.checkSelfPermission(LaunchApplication.instance.getApplicationContext(), permission);
            // The serial flow has no stored-id shortcut; only an earlier refusal or an existing
            // grant skips the dialog.
            if( !isDenied() && grantResult != PackageManager.PERMISSION_GRANTED ) {
                String message = ResourceUtils.getString(R.string.explanation_read_phone_state_for_serial_1)
                        + "\n\n"
                        + ResourceUtils.getString(R.string.explanation_read_phone_state_for_serial_2);
                showExplanation(serialHolder.getActivity(), message, READ_SERIAL);
            } else {
                serialHolder.setResult(PermissionHolder.PermissionResult.ALREADY_GRANTED);
            }
        } else {
            // Any other sender type, including null, throws here.
            throw new IllegalArgumentException(
                    "Undefined behaviour for holder with sender type : " + senderType);
        }
    }

    /**
     * The dialog is built non-cancelable with only an OK button. The ExplanationReceiver is given
     * the request code that later routes the answer.
     */
    public final void showExplanation(ActionBarActivity activity, String message, final int requestCode) {
        ExplanationDialog.Builder builder = new ExplanationDialog.Builder();
        builder.cancelable = false;
        builder.setMessage((CharSequence) message);
        builder.setButtons(new CommonDialog.ButtonSpec[]{CommonDialog.ButtonSpec.OK});

        new ExplanationDialog().show(activity, builder,
                AnalyticsTag.PHONE_STATE_EXPLANATION_TAG,
                new ExplanationReceiver(this, activity, requestCode));
    }

    /**
     * Persists a refusal when OK was not confirmed and reports GRANTED or DENIED. A missing holder
     * throws only after the flag is already saved.
     */
    public final void onDialogResult(final boolean okPressed, final PermissionHolder callback) {
        setDenied(!okPressed);

        if( callback != null ) {
            callback.setResult(okPressed
                    ? PermissionHolder.PermissionResult.GRANTED
                    : PermissionHolder.PermissionResult.DENIED);
        } else {
            throw new IllegalStateException("Cant find serial dialog after runtime permission request");
        }
    }

    @Override
    public boolean handleResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean okPressed = isPermissionGranted(permissions, grantResults, permission);
        PermissionHolder callback = null;
        // Only the two phone-state codes are claimed; any other code returns false, so
        // dispatchResult keeps looking.
        if( READ_SERIAL == requestCode ) {
            callback = serialHolder;
        } else if( READ_IVS_ID == requestCode ) {
            callback = ivsHolder;
        } else {
            return false;
        }

        onDialogResult(okPressed, callback);
        return true;
    }
}
