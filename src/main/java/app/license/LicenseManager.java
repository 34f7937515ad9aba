/*
 * Runs the license check and records its outcome. checkLicense starts LicenseFetchTask, which
 * picks a callback through createChecker; that callback reports to a LicenseManager through a, b
 * or c, and those post to ResultHandler. The handler writes the lvl_allow preference read by
 * isAllowed. On a negative result it also sets notPurchased and opens the not-purchased page in
 * the activity given to setCurrentActivity.
 */
package app.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.purchase.ListType;
import app.catalog.Product2;
import app.catalog.ProductCatalog;
import app.dictionary.core.EngineType;

import c.c.a.b.a.l;

import com.oup.elt.collocations.R;
import com.torvibex.DismissibleActivityBase;
import com.torvibex.DismissibleSnackbar;
import com.torvibex.OpenMarketActivity;
import com.torvibex.dictionary.LaunchApplication;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LicenseManager implements c.c.a.b.a.f_2 {

    // obfuscator salt
    public static final byte[] key = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    static final int ERROR_NO_ACCOUNTS = 3;

    /**
     * Callbacks from LicenseFetchTask, held weakly. Any entry, even one whose callback was
     * collected, makes a non-forced checkLicense return early until a forced call drains the list.
     */
    public static final List<WeakReference<LicenseCallback>> pendingCallbacks = new ArrayList<>(1);

    public static WeakReference<Activity> activity;
    public static boolean notPurchased = false;

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. LicenseFetchTask
     * creates managers in onPostExecute, so results are handled on the main thread.
     */
    public final ResultHandler handler = new ResultHandler();

    public final Map<Integer,String> errorMessages = new TreeMap<>();
    public static final int snackbarId = DismissibleActivityBase.generateId();

    public LicenseManager() {
        errorMessages.put(1, "invalid package name");
        errorMessages.put(2, "non-matching UID");
        errorMessages.put(ERROR_NO_ACCOUNTS, "not market managed");
        errorMessages.put(4, "check in progress");
        errorMessages.put(5, "invalid public key");
        errorMessages.put(6, "missing permission");
    }

    public interface LicenseCallback {
        void a(c.c.a.b.a.f_2 callback);
        void onDestroy();
    }

    /**
     * Milliseconds DelayedLicenseCallback waits before reporting code 561.
     */
    static final long MSG_DELAY = 3000;

    /**
     * Returns 0 when the Base64 SHA digest of any signing certificate equals the catalog
     * fingerprint, 1 when none does, and -1 if anything throws. Both sides are trimmed because
     * Base64.DEFAULT ends its output with a newline.
     */
    public static int checkSignature(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = pInfo.signatures;
            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                final String currentSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);

                String expected = ProductCatalog.getInstance().fingerprint.trim();
                // the expected value is compared with the digest of the signing certificate
                if (TextUtils.equals(expected, currentSignature.trim())) {
                    return 0;
                }
            }
            return 1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * For engine ordinal 0, a signature mismatch gives the delayed callback; otherwise a premium
     * catalog gives a server callback built from the package name and ANDROID_ID. Ordinal 1 checks
     * only the signature. Every other path, including a signature result of -1, returns
     * DeniedLicenseCallback.
     */
    public static LicenseCallback createChecker(Context context, String key) {
        // ordinal of the current engine type
        switch (EngineType.current.ordinal()) {
            case 0:
                if( checkSignature(context) == 1 ) {
                    return new DelayedLicenseCallback(MSG_DELAY);
                }

                ProductCatalog catalog = ProductCatalog.getInstance();
                if( catalog.isPremium() ) {
                    String packageName = context.getPackageName();
                    String deviceId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    // Qualified with the class name because the key parameter hides this static
                    // field.
                    c.c.a.b.a.a_2 obfuscator = new c.c.a.b.a.a_2(LicenseManager.key, packageName, deviceId);
                    l checker = new l(context, obfuscator);
                    return new ServerLicenseCallback(context, checker, key);
                }
                break;
            case 1:
                if( checkSignature(context) == 1 ) {
                    return new DelayedLicenseCallback(MSG_DELAY);
                }
                break;
        }
        return new DeniedLicenseCallback();
    }

    private static class ServerLicenseCallback extends c.c.a.b.a.e_2 implements LicenseCallback {
        ServerLicenseCallback(Context context, l check, String key) {
            super(context, check, key);
        }
    }

    /**
     * Reports reason 256 at once. With the manager from LicenseFetchTask, that posts VT, so
     * lvl_allow becomes true.
     */
    private static class DeniedLicenseCallback implements LicenseCallback {

        @Override
        public void a(c.c.a.b.a.f_2 checker) {
            checker.a(256);
        }

        @Override
        public void onDestroy() {
            // do nothing
        }
    }

    /**
     * Each a call starts a LicenseRetryTask, which waits delay milliseconds and then reports code
     * 561, the not-purchased result.
     */
    static class DelayedLicenseCallback implements LicenseCallback {
        public final long delay;

        public DelayedLicenseCallback(long delay) {
            this.delay = delay;
        }

        @Override
        public void a(c.c.a.b.a.f_2 checker) {
            new LicenseRetryTask(this, checker).execute((Void)null, (Void)null);
        }

        @Override
        public void onDestroy() {
            // do nothing
        }
    }

    /**
     * Needs at least one standard product, otherwise List.get throws.
     */
    public static String getLvlKey() {
        List<Product2> products = ProductCatalog.getInstance().getStandardProducts();
        return products.get(0).genericVars.optString("android_lvl_key");
    }

    /**
     * Remembers the shown activity and, if the last check ended negatively, opens the
     * not-purchased page at once; null clears the reference.
     */
    public static void setCurrentActivity(Activity current) {
        if( current != null ) {
            activity = new WeakReference<Activity>(current);
            showNotPurchasedPage(current);
        } else {
            activity = null;
        }
    }

    /**
     * Without force, any pending entry skips the call. Otherwise each reachable pending callback
     * gets onDestroy, the list is emptied, notPurchased is reset and a new fetch task starts. The
     * key is read first, so if reading it throws, the pending callbacks are left untouched.
     */
    public static void checkLicense(Context context, boolean force) {
        if( !force && !pendingCallbacks.isEmpty() ) {
            return;
        }
        String key = getLvlKey();
        while( pendingCallbacks.size() > 0 ) {
            WeakReference<LicenseCallback> weakCallback = pendingCallbacks.remove(0);
            if( weakCallback != null ) {
                LicenseCallback callback = weakCallback.get();
                if( callback != null ) {
                    callback.onDestroy();
                }
            }
        }

        notPurchased = false;
        new LicenseFetchTask(context, key).execute();
    }

    /**
     * reason is ignored; every call ends with lvl_allow stored as true.
     */
    @Override
    public void a(int reason) {
        handler.obtainMessage(ResultHandler.VT).sendToTarget();
    }

    /**
     * Every error code, known or not, ends in the not-purchased state; for example, code 3 first
     * logs 'not market managed'.
     */
    @Override
    public void b(int errorCode) {
        String result = errorMessages.get(errorCode);
        Log.e("error", "code: " + (result == null ? "unknown" : result));

        LaunchApplication application = LaunchApplication.instance;
        String key = "ERROR_" + errorCode;
        handler.obtainMessage(ResultHandler.ALLOWED).sendToTarget();
    }

    @Override
    public void c(int ex) {
        LaunchApplication application = LaunchApplication.instance;
        String key = "FAIL_" + ex;
        // only response 561 leads to the not purchased state, other codes are ignored
        int msg = -1;
        if( ex == 561 ) {
            msg = ResultHandler.ALLOWED;
        }
        // A value of -1 matches no ResultHandler case, so for other codes the message is sent and
        // dropped.
        handler.obtainMessage(msg).sendToTarget();
    }

    /**
     * VT stores lvl_allow as true. ALLOWED stores it as false, passes false to initAnalytics, sets
     * notPurchased and queues message 17, which opens the not-purchased page in the remembered
     * activity.
     */
    private static class ResultHandler extends Handler {
        static final int VT = 0;
        static final int ALLOWED = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VT:
                    setAllowed(true);
                    break;
                case ALLOWED:
                    setAllowed(false);
                    LaunchApplication.instance.initAnalytics(false);
                    notPurchased = true;
                    obtainMessage(17).sendToTarget();
                    break;
                case 17:
                    showNotPurchasedPage(activity.get());
                    break;
            }
        }
    }

    /**
     * apply updates the in-memory preferences at once, so isAllowed sees the new value before the
     * disk write finishes.
     */
    public static void setAllowed(boolean value) {
        SharedPreferences prefs = ListType.getPreferences(LaunchApplication.instance, ListType.ProductState, true);
        prefs.edit().putBoolean("lvl_allow", value).apply();
    }

    /**
     * Acts only when notPurchased is set and the activity is not an OpenMarketActivity. The intent
     * is limited to this package, and REORDER_TO_FRONT brings an open page forward instead of
     * stacking another.
     */
    public static void showNotPurchasedPage(Activity activity) {
        if( notPurchased && !(activity instanceof OpenMarketActivity) ) {
            activity.startActivity(new Intent(activity.getPackageName() + ".NOT_PURCHASED_PAGE")
                    .setPackage(activity.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    public static void showNotPurchasedSnackbar(Context context) {
        LaunchApplication application = LaunchApplication.instance;
        String snackbarText = context.getString(R.string.lvl_message_body);
        String openStoreText = context.getString(R.string.lvl_message_open_store).toUpperCase();
        DismissibleSnackbar.show(context, snackbarId, snackbarText, openStoreText, null, new RateAppAction(context));
    }

    /**
     * Defaults to true, so the app counts as allowed until a check stores false.
     */
    public static boolean isAllowed() {
        return ListType.getPreferences(LaunchApplication.instance, ListType.ProductState, true).getBoolean("lvl_allow", true);
    }
}
