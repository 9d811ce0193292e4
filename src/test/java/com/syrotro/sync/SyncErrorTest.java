/*
 * Each test begins with one training synced and token-1 then expired on the sign-in server; it
 * then deletes that training and runs a sync. When AccountManager holds token-2, the token is
 * renewed, saved and the delete goes through, ending in state 2. Without a renewable token the
 * result counts an auth exception. With the servers stopped it counts an IO exception. Both
 * failures end in state 3 and keep the local row in the deleted list.
 */
package com.syrotro.sync;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.SyncResult;

import com.syrotro.common.export.FusionRemoteDaoBase;

/** A rejected token is renewed once through AccountManager; what still fails ends the sync in state 3. */
public class SyncErrorTest extends SyncTestBase {
	private int training;

	@Before
	public void firstSync() throws Exception {
		training = record(1000000, 10);
		// init queues the first sync, and runAll executes it.
		Synchronizer.getInstance(app).init();
		SyncHost.runAll();
		assertEquals(1, remote("T_TRAIN").size());
		// From here on, requests that still carry token-1 are rejected.
		servers.signIn.expire("token-1");
	}

	private SyncResult delete() throws Exception {
		Synchronizer.getInstance(app).deleteTrainingData(training);
		List<SyncResult> results = SyncHost.runAll();
		// The run holds a single sync, whose result is the first element.
		return results.get(0);
	}

	@Test
	public void anExpiredTokenIsRenewedAndTheRequestSentAgain() throws Exception {
		// the account's authenticator holds a new token by now
		servers.signIn.accept("token-2");
		// Renewal asks AccountManager for this token type on the Google account and stores what it
		// returns.
		AccountManager.get(app).setAuthToken(new Account(EMAIL, "com.google"), FusionRemoteDaoBase.AUTH_TOKEN_TYPE, "token-2");
		assertFalse(delete().hasError());
		assertEquals("token-2", settings.getGoogleOAuth2AccessToken());
		assertEquals(0, remote("T_TRAIN").size());
		assertNull(db.getTrainingDataOrNull(training));
		assertEquals(2, (int) states().get(states().size() - 1));
	}

	@Test
	public void aTokenThatCannotBeRenewedIsAnAuthError() throws Exception {
		// Without a new token in AccountManager the rejection is final, so the remote row stays.
		assertEquals(1, delete().stats.numAuthExceptions);
		assertEquals(3, (int) states().get(states().size() - 1));
		assertEquals(1, remote("T_TRAIN").size());
		assertEquals(1, db.getTrainingDataListDeleted().size());
	}

	@Test
	public void anUnreachableServerIsAnIoError() throws Exception {
		// Stopping the servers makes every request fail to connect.
		servers.stop();
		assertEquals(1, delete().stats.numIoExceptions);
		assertEquals(3, (int) states().get(states().size() - 1));
		assertEquals(1, db.getTrainingDataListDeleted().size());
	}
}
