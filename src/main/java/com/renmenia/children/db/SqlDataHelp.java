/*
 * The open helper creates the single table on the first open of an account's file and rebuilds it
 * when VERSION changes. The query methods turn column names into WHERE text and always sort by id,
 * so rows come back in insertion order. The two batch methods run all their statements inside one
 * transaction.
 */
package com.renmenia.children.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * One database per account ("offline_<account>.db", characters other than letters, digits, '.',
 * '_' and '-' become '_') holding the readings not yet uploaded. Table and column names come from
 * the code; every value goes in as a parameter. Cursors are returned open: the caller closes them.
 */
public class SqlDataHelp extends SQLiteOpenHelper {

	private static final int VERSION = 1;
	public static final String TABLE_OFFLINE = "table_offline";

	public SqlDataHelp(Context context, String account) {
		super(context, dbName(account), null, VERSION);
	}

	private static String dbName(String account) {
		// Example: account "ab c@d" gives offline_ab_c_d.db, and a null account gives offline_.db.
		String name = account == null ? "" : account.replaceAll("[^A-Za-z0-9._-]", "_");
		return "offline_" + name + ".db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file has no database yet. AUTOINCREMENT makes ids keep rising and
		// never be reused, which the id ordering relies on.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_OFFLINE + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "userId INTEGER, "
				+ "account TEXT, "
				+ "deviceName TEXT, "
				+ "devicePart TEXT, "
				+ "measureTime INTEGER, "
				+ "temperature REAL, "
				+ "humidity REAL, "
				+ "roomTemperature REAL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising VERSION drops the table, including every unsent reading in it, and creates it
		// again empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE);
		onCreate(db);
	}

	// "a = ? AND b = ?"，没有条件时为 null
	private static String where(String[] names) {
		if (names == null || names.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			// Names are pasted in as raw SQL text and only the values are bound, so each name must
			// be a real column.
			sb.append(name).append(" = ?");
		}
		return sb.toString();
	}

	// 单条件查询（whereName 为 null 时查全部）
	public Cursor query(String table, String whereName, String whereValue) {
		if (whereName == null) {
			return getWritableDatabase().query(table, null, null, null, null, null, "id ASC");
		}
		return queryWhere(table, new String[] { whereName }, new String[] { whereValue });
	}

	// 多条件查询
	public Cursor queryWhere(String table, String[] whereNames, String[] whereValues) {
		// whereValues must match whereNames one to one, because the i-th ? takes the i-th value.
		return getWritableDatabase().query(table, null, where(whereNames), whereNames == null ? null : whereValues,
				null, null, "id ASC");
	}

	// 按 id 顺序取前 limit 条
	public Cursor queryCount(String table, String[] whereNames, String[] whereValues, int limit) {
		// The limit goes in as text, e.g. 50 becomes LIMIT 50. Together with id ASC this returns
		// the oldest matching rows.
		return getWritableDatabase().query(table, null, where(whereNames), whereNames == null ? null : whereValues,
				null, null, "id ASC", String.valueOf(limit));
	}

	public long insert(String table, ContentValues values) {
		// Returns the new row id, or -1 when SQLite rejects the row.
		return getWritableDatabase().insert(table, null, values);
	}

	// 批量插入（一个事务）
	public void batchInsert(String table, List<ContentValues> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (ContentValues values : list) {
				db.insert(table, null, values);
			}
			// Reached only if every insert returned normally. An exception skips this call, and
			// endTransaction then rolls back the whole batch.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// 批量删除 column 等于 ids 中各值的行（一个事务）
	public void batchDelete(String table, String column, List<Integer> ids) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Integer id : ids) {
				// One DELETE per id inside the shared transaction; an id that isn't present
				// matches no row.
				db.delete(table, column + " = ?", new String[] { String.valueOf(id) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
