/*
 * Checks a license by binding to a service in a separate option package, asking it to verify a
 * signature, and handing the returned license type to a caller-supplied callback. The constructor
 * checks that the package is installed and starts the bind. The connection then registers a reply
 * callback and requests the check. The service's answer is forwarded to
 * LicenseCheckFinishCallback. Callers must call onDestroy to release the binding.
 */
package com.syrotro.license;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.syrotro.R;
import com.syrotro.common.utils.GooglePlayHelper;
import com.syrotro.common.utils.Log;
import com.syrotro.diet.option.ILicenseService;
import com.syrotro.diet.option.ILicenseServiceCallback;

public class LicenseChecker {

	public static final String NO_OPTION_PACKAGE_FOUND = "NO_OPTION_PACKAGE_FOUND";
	public static final String NO_LICENSESERVICE_FOUND = "NO_LICENSESERVICE_FOUND";

	private LicenseCheckFinishCallback licenseCheckFinishCallback = null;
	private Context context;
	private String srcSignature;

	public LicenseChecker(Context c, String optSignature,
			LicenseCheckFinishCallback licenseCheckFinishCallback)
			throws Exception {
		context = c;
		srcSignature = optSignature;
		this.licenseCheckFinishCallback = licenseCheckFinishCallback;

		if (!GooglePlayHelper
				.isPackageInstalled(
						context,
						"com.syrotro.diet.option")) {
			// Failures are reported as exceptions whose message is one of the public constants
			// above, so callers can tell the cases apart.
			throw new Exception(NO_OPTION_PACKAGE_FOUND);
		}

		Intent licenseServiceIntent = new Intent();
		licenseServiceIntent.setClassName(
				"com.syrotro.diet.option",
				"com.syrotro.diet.option.LicenseService");
		// Binding is asynchronous; the license request is only sent later, in onServiceConnected.
		boolean bindSuccess = context.bindService(licenseServiceIntent,
				licenseServiceConnection, Context.BIND_AUTO_CREATE);

		if (!bindSuccess) {
			// Send the user to the market so the option package can be updated
			Uri uri = Uri
					.parse("market://search?q=pname:com.syrotro.diet.option");
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(i);
			Toast.makeText(context, R.string.message_update_option_package,
					Toast.LENGTH_LONG).show();

			context.unbindService(licenseServiceConnection);
			throw new Exception(NO_LICENSESERVICE_FOUND);

		}
	}

	public void onDestroy() {
		context.unbindService(licenseServiceConnection);
	}

	private ILicenseService licenseServiceBind = null;

	private ServiceConnection licenseServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				// The callback is registered before checkLicense so that the service has a target
				// for its reply.
				licenseServiceBind = ILicenseService.Stub.asInterface(service);
				licenseServiceBind
						.registerCallback(licenseServiceCallback);
				// The signature passed to the constructor is what the service is asked to verify.
				licenseServiceBind.checkLicense(srcSignature);
			} catch (RemoteException e) {
				Log.e("SmartTraining", "", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// A later reconnect gives a fresh binder, so the stale one is dropped here.
			licenseServiceBind = null;
		}
	};
	private ILicenseServiceCallback licenseServiceCallback = new ILicenseServiceCallback.Stub() {

		@Override
		public void gotLicense(String optSignature, int licenseType)
				throws RemoteException {
			// Only the license type is forwarded; the signature the service reports back is not
			// passed on.
			licenseCheckFinishCallback.OnGotLicense(licenseType);

		}
	};

	public interface LicenseCheckFinishCallback {
		public void OnGotLicense(int licenseType);
	}
}
