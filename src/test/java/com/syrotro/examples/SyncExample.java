package com.syrotro.examples;

import java.util.Map;

import org.junit.Test;

import com.syrotro.sync.SyncHost;
import com.syrotro.sync.SyncTestBase;
import com.syrotro.sync.Synchronizer;

/**
 * Cloud sync against the replacement Fusion Tables server on 127.0.0.1: the app asks for each
 * sync with ContentResolver.requestSync, and SyncHost does the sync manager's part (binds
 * SyncAdapterService and starts the adapter). Turns sync on with one recorded training, records a
 * second, and prints the server's tables and training rows.
 * Run: mvn -B -ntp test -Dtest=SyncExample
 */
public class SyncExample extends SyncTestBase {

	@Test
	public void sync() throws Exception {
		record(1700000000000L, 4200);
		Synchronizer.getInstance(app).init();
		System.out.println("sync on: " + SyncHost.runAll());
		Synchronizer.getInstance(app).putTrainingData(record(1700090000000L, 6100));
		System.out.println("training stored: " + SyncHost.runAll());
		for (Map.Entry<String, String> table : servers.fusion.getTables().entrySet()) {
			System.out.println(table.getValue() + ": " + servers.fusion.getRows(table.getKey()).size() + " rows");
		}
		System.out.println(servers.fusion.getRows(servers.fusion.getTables().keySet().iterator().next()));
	}
}
