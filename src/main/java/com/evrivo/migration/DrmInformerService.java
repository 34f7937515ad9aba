/*
 * Serves license status to other processes through a bound Messenger service. A client binds, gets
 * the binder of the service's single messenger, and sends a Message whose Bundle holds a Uri under
 * "extra_value"; only the authority "drminfo" is accepted. The handler picks a license checker
 * based on whether the catalog reports a premium product, then passes a DrmInfoCallback to it, and
 * that callback's a, b and c methods turn outcomes into replies sent to msg.replyTo. Every reply
 * carries "extra_response_code" ("result_ok" or "result_error") and a Uri in "extra_value";
 * failures before the check are mapped to error codes by the handler.
 */
package com.evrivo.migration;

import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.catalog.ProductCatalog;
import app.license.LicenseCheck;
import app.license.LicenseManager;
import app.license2.LicenseResponse;

public class DrmInformerService extends Service {
    /**
     * The handler receives the service itself as its context and passes it on to each license
     * checker it creates.
     */
    public final Messenger messenger = new Messenger(new DrmMessageHandler(this));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Answers "drminfo" requests with the result of a license check.
     */
    public static class DrmMessageHandler extends Handler {
        public final ContextWrapper context;

        public DrmMessageHandler(ContextWrapper context) {
            this.context = context;
        }

        /**
         * Sends "result_error" with the code turned into a Uri by LicenseResponse.toUri; a
         * RemoteException means the client can no longer be reached, so it is dropped.
         */
        public final void sendError(LicenseResponse.LicenseResponseCode code, Messenger replyTo) {
            Message msg = Message.obtain();
            msg.getData().putString("extra_response_code", "result_error");
            msg.getData().putParcelable("extra_value", LicenseResponse.toUri(code.code));
            try {
                replyTo.send(msg);
            } catch (RemoteException ex) {
                // ignoring
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The request kind is the Uri's authority; a missing Uri throws
                // NullPointerException and a non-Uri value throws ClassCastException, and both are
                // handled by the catch clauses below.
                String uuid = ((Uri)msg.getData().getParcelable("extra_value")).getAuthority();

                LicenseManager.LicenseCallback licenseInfo;

                // The checker is built before the authority test, so errors while building it are
                // reported even for requests that would have been rejected.
                if (ProductCatalog.getInstance().isPremium()) {
                    licenseInfo = LicenseManager.createChecker(context, LicenseManager.getLvlKey());
                } else {
                    licenseInfo = new LicenseCheck(context);
                }

                if ("drminfo".equals(uuid)) {
                    DrmInfoCallback callback = new DrmInfoCallback(msg.replyTo, licenseInfo);
                    callback.licenseInfo.a(callback);
                } else {
                    sendError(LicenseResponse.LicenseResponseCode.INVALID_RESPONSE_FORMAT, msg.replyTo);
                }
            } catch (IllegalStateException ex) {
                // IllegalStateException maps to STANDALONE_NOT_SUPPORTED_LIC_SERVICE, a missing
                // Uri to INVALID_RESPONSE_FORMAT, and anything else, such as a parcelable of the
                // wrong type, to UNDEFINED_ERROR.
                sendError(LicenseResponse.LicenseResponseCode.STANDALONE_NOT_SUPPORTED_LIC_SERVICE, msg.replyTo);
            } catch (NullPointerException ex) {
                sendError(LicenseResponse.LicenseResponseCode.INVALID_RESPONSE_FORMAT, msg.replyTo);
            } catch (Exception ex) {
                sendError(LicenseResponse.LicenseResponseCode.UNDEFINED_ERROR, msg.replyTo);
            }
        }

        /**
         * Relays the license check result to the requesting messenger.
         */
        public static class DrmInfoCallback implements c.c.a.b.a.f_2 {
            public final Messenger replyTo;
            public final LicenseManager.LicenseCallback licenseInfo;

            public DrmInfoCallback(Messenger replyTo, LicenseManager.LicenseCallback licenseInfo) {
                this.replyTo = replyTo;
                this.licenseInfo = licenseInfo;
            }

            /**
             * a and c both reply "result_ok", with licensed=true and licensed=false respectively,
             * so clients must read the query parameter rather than the response code to learn the
             * outcome.
             */
            @Override
            public void a(int i) {
                replyLicensed(true);
            }

            @Override
            public void b(int code) {
                sendReply(LicenseResponse.toUri(code), "result_error");
            }

            @Override
            public void c(int i) {
                replyLicensed(false);
            }

            public final void sendReply(Uri uri, String res) {
                Message msg = Message.obtain();
                msg.getData().putString("extra_response_code", res);
                msg.getData().putParcelable("extra_value", uri);
                try {
                    replyTo.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public final void replyLicensed(boolean isLicensed) {
                // response://drminfo?licensed=<isLicensed>
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("response").authority("drminfo")
                        .appendQueryParameter("licensed", String.valueOf(isLicensed));
                sendReply(builder.build(), "result_ok");
            }
        }
    }
}
