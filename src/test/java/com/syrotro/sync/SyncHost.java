package com.syrotro.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.syrotro.common.export.FusionRemoteDaoBase;

/**
 * The part of Android's sync manager that a run needs: it keeps each sync that
 * ContentResolver.requestSync asks for and runs it as the sync manager does, by binding the app's
 * SyncAdapterService and calling startSync on the adapter's binder, then waiting for onFinished.
 * Test classes that use it name {@link Requests} in {@code @Config(shadows = ...)}.
 */
public class SyncHost {

	/** Robolectric keeps only the last extras of a requestSync; this keeps every request. */
	@Implements(ContentResolver.class)
	public static class Requests extends ShadowContentResolver {
		static final List<Object[]> QUEUE = new ArrayList<Object[]>();

		@Implementation
		protected static void requestSync(Account account, String authority, Bundle extras) {
			ShadowContentResolver.requestSync(account, authority, extras);
			synchronized (QUEUE) {
				QUEUE.add(new Object[] { account, authority, extras });
			}
		}

		@Resetter
		public static void reset() {
			ShadowContentResolver.reset();
			synchronized (QUEUE) {
				QUEUE.clear();
			}
		}
	}

	/** The device's Google account with the name, holding the token for the Fusion Tables scope. */
	public static Account addAccount(String name, String token) {
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = new Account(name, "com.google");
		shadowOf(accounts).addAccount(account);
		accounts.setAuthToken(account, FusionRemoteDaoBase.AUTH_TOKEN_TYPE, token);
		return account;
	}

	/** Runs every sync asked for, in order (also those asked for meanwhile); returns their results. */
	public static List<SyncResult> runAll() throws Exception {
		List<SyncResult> results = new ArrayList<SyncResult>();
		while (true) {
			Object[] r;
			synchronized (Requests.QUEUE) {
				if (Requests.QUEUE.isEmpty()) {
					return results;
				}
				r = Requests.QUEUE.remove(0);
			}
			results.add(run((Account) r[0], (String) r[1], (Bundle) r[2]));
		}
	}

	/** One sync: bind the service, startSync on its binder, wait for onFinished, deliver the broadcasts. */
	public static SyncResult run(Account account, String authority, Bundle extras) throws Exception {
		SyncAdapterService service = Robolectric.buildService(SyncAdapterService.class).create().get();
		IBinder binder = service.onBind(new Intent("android.content.SyncAdapter"));
		final SyncResult[] result = new SyncResult[1];
		final CountDownLatch done = new CountDownLatch(1);
		// The sync manager calls from the system uid; the adapter ignores any other caller.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult syncResult) {
				result[0] = syncResult;
				done.countDown();
			}
		}, authority, account, extras);
		ShadowBinder.reset();
		if (!done.await(60, TimeUnit.SECONDS)) {
			throw new IllegalStateException("sync did not finish");
		}
		ShadowLooper.idleMainLooper();
		service.onDestroy();
		return result[0];
	}
}
