/*
 * Initialises the SQLDataManager singleton for one account and saves a reading, then initialises
 * it again for a second account and saves another. It then counts the table_offline rows in each
 * account's own offline_<account>.db file.
 */
package com.renmenia.children.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.renmenia.children.obj.UploadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLDataManagerTest {

	@Test
	public void readingsGoToTheDatabaseOfTheAccountSignedInLast() {
		Application app = RuntimeEnvironment.getApplication();
		SQLDataManager data = SQLDataManager.getInstance();
		data.init(app, "13970000004");
		data.saveTempInfo(reading(36.8));
		// Signed out, and in again with another account.
		data.init(app, "13970000005");
		data.saveTempInfo(reading(37.9));

		// One row in each file shows that the second reading went to the second account only.
		assertEquals(1, rows("13970000004"));
		assertEquals(1, rows("13970000005"));
	}

	private static UploadData reading(double temp) {
		UploadData u = new UploadData();
		u.temperature = temp;
		u.measure_time = System.currentTimeMillis();
		return u;
	}

	private static long rows(String account) {
		String path = RuntimeEnvironment.getApplication().getDatabasePath("offline_" + account + ".db").getPath();
		// Opens the file read-only by path; closing in finally frees it even when counting fails.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, "table_offline");
		} finally {
			db.close();
		}
	}
}
