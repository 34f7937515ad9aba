/*
 * Checks a serial key with the license server off the main thread and reports the outcome to the
 * owning OnlineSerialActivation. doInBackground waits briefly, builds a LicenseRequest from the
 * device id, the device model and the serial key, and sends it. Any failure while building or
 * sending becomes a response with an UNKNOWN error, while an exception outside that block is
 * returned as the result itself. onPostExecute runs on the main thread: it dismisses the owner's
 * progress dialog and maps the result to a PurchaseResult with message strings for
 * owner.onActivationResult.
 */
package app.purchase;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.oup.elt.collocations.R;

import app.dictionary.ui.AppSettings;
import app.purchase.util.AppUtils;

import net.license.client.serial.api.ClientContext;
import net.license.client.serial.api.LicenseClient;
import net.license.client.serial.api.LicenseRequest;
import net.license.client.serial.api.LicenseResponse;
import net.license.client.serial.api.LicenseStatus;
import net.license.client.serial.api.ParamEncoder;
import net.license.client.serial.api.ProtocolVersion;
import net.license.client.serial.api.SerialActivation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SerialCheckTask extends AsyncTask<Void, Void, Object> {

    public final SerialManager.OnlineSerialActivation owner;

    public SerialCheckTask(SerialManager.OnlineSerialActivation owner) {
        this.owner = owner;
    }

    @Override
    public Object doInBackground(Void... params) {

        try {

            // short pause before contacting the server
            synchronized (this) {
                // The wait is on this task's own monitor, which is why it needs the synchronized
                // block. An interruption reaches the outer catch and is returned as the result.
                this.wait(789);
            }

            ClientContext context =
                    this.owner.createRequest(owner.activity);

            String serialKey = owner.serialKey;

            ProtocolVersion version = ProtocolVersion.V5;

            LicenseResponse response;

            try {
                LicenseRequest request = new LicenseRequest();
                request.protocol = version;
                // The context from createRequest must be a SerialContextHolder, which is cast back
                // to reach the Android Context for the device id.
                String deviceId = AppUtils.getDeviceId(((SerialContextHolder) context).context);
                int ordinal = version.ordinal();
                // protocol number sent for each version
                request.addParam("protocol", String.valueOf(ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? -1 : 5 : 4 : 3), false);
                // The device id and the serial key pass through ParamEncoder and are flagged true,
                // unlike the plain protocol, model and platform values.
                request.addParam("p1", ParamEncoder.encode(deviceId), true);
                request.addParam("p2", Build.MODEL, false);
                request.addParam("p3", ParamEncoder.encode(serialKey), true);
                if (version == ProtocolVersion.V5) {
                    request.addParam("platform", "android", false);
                }
                LicenseClient client = new LicenseClient();
                response = client.new Connection(null).send(request);
            } catch (Exception e) {
                // Turns any request failure into a response, so this path always returns a
                // LicenseResponse.
                response = new LicenseResponse();
                response.error = LicenseResponse.ErrorType.UNKNOWN;
            }

            return response;

        } catch (Exception e) {
            return e;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        // The progress dialog is dismissed before any outcome is reported, errors included.
        owner.progressDialog.dismiss();

        Pair<PurchaseResult, String[]> details;

        LicenseStatus status = null;

        // A status is read only from an error-free response whose result is a LicenseStatus; every
        // other result falls to the error branches below.
        if (result instanceof LicenseResponse
                && ((LicenseResponse) result).error == LicenseResponse.ErrorType.NO_ERROR
                && ((LicenseResponse) result).result instanceof LicenseStatus) {
            status = (LicenseStatus) ((LicenseResponse) result).result;
        }

        if (status != null) {
            if (status.serverError) {
                details = new Pair<PurchaseResult, String[]>(
                        PurchaseResult.ERROR,
                        new String[] { owner.activity.getString(R.string.enter_serial_server_error)});
            } else if (status.state != SerialActivation.Status.ACCEPTED) {
                // the key was not accepted
                details = new Pair<PurchaseResult, String[]>(
                        PurchaseResult.ERROR,
                        AppSettings.getInstance().getLicenseErrorMessages(owner.activity, status));
            } else {
                // Success without an expiry date reports two strings: the congratulation text and
                // the accepted message built with a null expiry.
                if (status.expiryDate == null) {
                    // accepted without an expiry date
                    owner.onActivationResult(
                            new Pair<PurchaseResult, String[]>(
                                    PurchaseResult.SUCCESS, new String[]{
                                    owner.activity.getString(R.string.enter_serial_congratulations),
                                    AppSettings.getInstance().getSerialAcceptedMessage(owner.activity, null,
                                            owner.products)
                            }));

                    return;
                }

                // Starts as the current time. A parse failure only prints the stack trace, so the
                // accepted message then gets the current time as its expiry.
                Calendar expiry =
                        Calendar.getInstance();

                try {
                    // The expiry date is parsed as yyyy-MM-dd with the US locale, and the raw
                    // string is also passed as the third message element.
                    expiry.setTimeInMillis(
                            new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                                    .parse(status.expiryDate).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // accepted with an expiry date
                owner.onActivationResult(
                        new Pair<PurchaseResult, String[]>(
                                PurchaseResult.SUCCESS, new String[]{
                                owner.activity.getString(R.string.enter_serial_congratulations),
                                AppSettings.getInstance().getSerialAcceptedMessage(owner.activity, expiry,
                                        owner.products),
                                status.expiryDate
                        }));

                // Both success branches report and return directly, skipping the shared report at
                // the end.
                return;
            }
        } else if (!(result instanceof LicenseResponse)) {
            // Reached when doInBackground returned an exception rather than a response.
            details = new Pair<PurchaseResult, String[]>(
                    PurchaseResult.ERROR, new String[]{owner.activity.getString(R.string.enter_serial_server_error)});
        } else if (((LicenseResponse) result).error == LicenseResponse.ErrorType.IO_ERROR) {
            // Only IO_ERROR is shown as a missing network connection. UNKNOWN and other errors,
            // and an error-free response without a status, show the generic server error.
            details = new Pair<PurchaseResult, String[]>(
                    PurchaseResult.ERROR, new String[]{owner.activity.getString(R.string.enter_serial_no_network_connection)});
        } else {
            details = new Pair<PurchaseResult, String[]>(
                    PurchaseResult.ERROR, new String[]{owner.activity.getString(R.string.enter_serial_server_error)});
        }

        owner.onActivationResult(details);
    }
}
