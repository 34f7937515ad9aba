/*
 * Asks an external licensing service, in the package given at construction, whether this app is
 * licensed, and hands a LicenseResponse to a callback. onResult binds to the service.
 * onServiceConnected then sends a request whose replyTo is a ResponseHandler, which parses the
 * reply, enforces the timeout and unbinds. The bound flag allows one request at a time and is
 * cleared when a reply, error or timeout is finished, or by demolish.
 */
package app.license2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import app.license2.LicenseResponse.LicenseResponseCode;

public class LicenseChecker implements ServiceConnection {
	public boolean bound;
	/**
	 * Read when the ResponseHandler is created, so a change counts only if made before the service
	 * connects.
	 */
	public long timeoutMillis = 15000L;
	public final Context context;
	public LicenseCallback listener;
	public ResponseHandler responseHandler = null;
	public final String servicePackage;

	public LicenseChecker(Context paramContext, String packageName) {
		context = paramContext;
		servicePackage = packageName;
		bound = false;
	}

	/**
	 * Unbinding can be attempted more than once, for example by finish and then cancel on timeout;
	 * exceptions are printed, not thrown.
	 */
	public final void unbindService() {
		try {
			context.unbindService(this);
			return;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public synchronized void demolish() {
		if (responseHandler != null) {
			responseHandler.cancel();
			responseHandler = null;
		}
		bound = false;
	}

	public interface LicenseCallback {
		void onResult(LicenseResponse paramLicenseStatus);
	}

	/**
	 * Returns false and does nothing while a request is in flight. Otherwise it returns true even
	 * when binding fails; in that case IPC_ERROR is posted as a LicenseErrorTask on a new Handler.
	 */
	public boolean onResult(LicenseChecker.LicenseCallback listener) {
		synchronized (this) {
			if (!bound) {
				bound = true;
				this.listener = listener;
				// The intent action is the service package plus ".ADrmInformerService"; the intent
				// is limited to that package and carries this app's package name.
				Intent intent = new Intent(servicePackage + ".ADrmInformerService")
						.putExtra("package", context.getPackageName())
						.setPackage(servicePackage);
				boolean bindResult = false;
				try {
					bindResult = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				if (!bindResult) {
					LicenseResponseCode licenseStatus = LicenseResponseCode.IPC_ERROR;
					new Handler().post(new LicenseErrorTask(this, licenseStatus));
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void onServiceConnected(ComponentName paramComponentName,
			IBinder paramIBinder) {
		synchronized (this) {
			// The handler posts its timeout in its constructor, so the timeout starts when the
			// service connects, not at bind time.
			responseHandler = new ResponseHandler(listener, this);
			Message message = Message.obtain();
			Uri.Builder localBuilder = new Uri.Builder();
			localBuilder.scheme("request").authority("drminfo");
			message.getData().putParcelable("extra_value", localBuilder.build());
			message.replyTo = new Messenger(responseHandler);
			try {
				new Messenger(paramIBinder).send(message);
			} catch (Exception localException) {
				unbindService();
				// A failed send goes through the same finish path, which removes the timeout,
				// unbinds and clears bound.
				responseHandler.deliverError(LicenseResponseCode.IPC_ERROR);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName paramComponentName) {
		synchronized (this) {
			unbindService();
		}
	}

	static class ResponseHandler extends Handler {
		public LicenseChecker.LicenseCallback callback;
		public final LicenseChecker checker;
		public final LicenseChecker.ResponseHandler.TimeoutTask timeoutTask;

		public ResponseHandler(LicenseChecker.LicenseCallback listener,
				LicenseChecker licenseChecker) {
			callback = null;
			checker = licenseChecker;
			callback = listener;
			timeoutTask = new TimeoutTask(this);
			postDelayed(timeoutTask, checker.timeoutMillis);
		}

		public void cancel() {
			callback = null;
			removeCallbacks(timeoutTask);
			checker.unbindService();
		}

		public void deliverError(LicenseResponseCode licenseStatus) {
			finish(LicenseResponse.forCode(licenseStatus));
		}

		/**
		 * Unbinding and the bound reset sit in finally, so they run even if the callback throws;
		 * after cancel, with a null callback, only they run.
		 */
		public final void finish(LicenseResponse licenseStatus) {
			try {
				if (callback != null) {
					removeCallbacks(timeoutTask);
					callback.onResult(licenseStatus);
				}
			} finally {
				checker.unbindService();
				checker.bound = false;
			}
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			Bundle localBundle = message.getData();
			String str1 = localBundle.getString("extra_response_code");
			Uri localUri = (Uri) localBundle.getParcelable("extra_value");
			LicenseResponse licResponse;
			// A missing code or "result_error" reads the numeric "error" query parameter, e.g.
			// "error=3" gives fromValue(3); a value that fails to parse becomes
			// STANDALONE_LIC_SERVICE_ERROR.
			if ((str1 == null) || ("result_error".equals(str1))) {
				String licError = localUri.getQueryParameter("error");
				LicenseResponseCode code;
				try {
					code = LicenseResponseCode.fromValue(Integer.valueOf(licError));
				} catch (Exception e) {
					code = LicenseResponseCode.STANDALONE_LIC_SERVICE_ERROR;
				}
				licResponse = new LicenseResponse(code, localUri, false);
			} else if ("result_ok".equals(str1)) {
				// Boolean.valueOf treats anything but "true", ignoring case, as false, including a
				// missing parameter.
				String licFlag = localUri.getQueryParameter("licensed");
				licResponse = new LicenseResponse(null, localUri, Boolean.valueOf(licFlag));
			} else {
				licResponse = LicenseResponse.forCode(LicenseResponseCode.INVALID_RESPONSE_FORMAT);
			}
			finish(licResponse);
		}

		static class TimeoutTask implements Runnable {
			public final LicenseChecker.ResponseHandler myHandler;

			public TimeoutTask(LicenseChecker.ResponseHandler responseHandler) {
				myHandler = responseHandler;
			}

			@Override
			public void run() {
				// Reports TIMEOUT, then cancel clears the callback, so a late reply finds no
				// callback to call.
				synchronized (myHandler) {
					LicenseResponseCode licenseStatus = LicenseResponseCode.TIMEOUT;
					LicenseResponse licenseResponse = LicenseResponse.forCode(licenseStatus);
					myHandler.finish(licenseResponse);
					myHandler.cancel();
				}
			}
		}
	}
}
