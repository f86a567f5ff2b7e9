/*
 * Wraps the apps table of the SQLite database opened through AppDbHelper: it reads rows as a
 * cursor, as AppRecord values or as a map, inserts rows, updates screen_on and clears the table. A
 * DAO must be opened, by the two-argument constructor or by open(), before use. Every query and
 * write first checks isOpen, and on a closed DAO it returns null, an empty value or false without
 * touching the database. close() releases both the database and the helper and clears the open
 * flag; a later open() reopens the database.
 */
package com.norritro.stayon.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;

/**
 * DAO Class
 * 
 * 1. Database에 접속해서 클래스가 가진 기능 수행 : DB Open, DB Close 등
 * 2. apps Table에 대한 CRUD 작업 수행 : 조회, 삽입, 수정, 전체 삭제
 */
public class AppDao {
	// DB 접근

	private final String tag = AppDao.class.getSimpleName();
	private final Context context;
	/**
	 * The flag records whether the database was open at the last open() and is reset by close();
	 * every method checks this flag, not database.isOpen().
	 */
	private boolean open = false;
	private SQLiteDatabase database = null;
	private AppDbHelper helper = null;

	public AppDao(Context context) {
		super();
		this.context = context;
	}

	public AppDao(Context context, boolean openDb) {
		this(context);

		if (openDb)
			this.open();
	}

	/**
	 * Passes the arguments straight to SQLiteDatabase.query on apps. The caller owns the returned
	 * cursor and must close it; the cursor is null when the DAO is not open.
	 */
	public Cursor queryApps(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {

		Cursor cursor = null;

		if (isOpen()) {
			cursor = database.query("apps", columns, selection, selectionArgs,
					groupBy, having, orderBy);
		}

		return cursor;
	}

	/**
	 * A record is always returned; when the DAO is closed or no row has this _id, none of its
	 * fields are assigned here.
	 */
	public AppRecord getAppById(int appId) {
		AppRecord app = new AppRecord();

		if (isOpen()) {

			Cursor cursor = database.query("apps", new String[] { "_id", "use",
					"package_name", "name", "screen_on" }, "_id=" + appId,
					null, null, null, null);

			if (cursor.getCount() <= 0) {
				cursor.close();
				// 검색된 Record가 없으면 빈 객체 리턴
				return app;
			}

			if (cursor.moveToFirst()) {
				app.id = cursor.getInt(cursor.getColumnIndex("_id"));
				app.use = cursor.getInt(cursor.getColumnIndex("use"));
				app.packageName = cursor.getString(cursor
						.getColumnIndex("package_name"));
				app.name = cursor.getString(cursor.getColumnIndex("name"));
				app.screenOn = cursor.getInt(cursor.getColumnIndex("screen_on"));
			}

			cursor.close();
		}

		return app;
	}

	/**
	 * Creates the helper only once and reuses it afterwards; the database is opened again when
	 * close() has closed it. open is set from database.isOpen().
	 */
	public AppDao open() {

		if (!open) {

			if (helper == null) {
				helper = new AppDbHelper(context);
			}

			if (database == null || !database.isOpen()) {
				database = helper.getWritableDatabase();
			}

			open = database.isOpen();
		}

		return this;
	}

	public boolean updateScreenOn(int id, int screenOn) {

		// Id 0 is refused up front; AUTOINCREMENT ids in this table start at 1, so no row has id
		// 0.
		if (id == 0) {
			return false;
		}

		// screen on 값을 1 또는 0으로 세팅
		screenOn = (screenOn == 0) ? 0 : 1;

		StringBuilder sql = new StringBuilder();

		if (isOpen()) {
			sql.append("UPDATE apps ");
			// Both values are ints, so they go into the SQL text without quoting; after clamping,
			// 5 and -3 both become 1 and only 0 stays 0.
			sql.append("SET ").append("screen_on=").append(screenOn);
			sql.append(",dateUpdate=datetime('now','localtime') ");
			sql.append("WHERE _id=").append(id);

			// execSQL reports no row count, so true means the statement ran, not that a row with
			// this id existed.
			database.execSQL(sql.toString());
		} else {
			return false;
		}

		return true;
	}

	public boolean insertApp(int use, String name, String packageName,
			int screenOn) {
		StringBuilder sql = new StringBuilder();
		boolean ok = false;

		// A null or blank package name is refused before trimming; name has no such check and must
		// not be null, or name.trim() throws NullPointerException.
		if (packageName == null || "".equals(packageName.trim())) {
			return false;
		}

		name = name.trim();
		packageName = packageName.trim();

		if (isOpen()) {

			// Bound arguments keep quotes in names from breaking the SQL. Because package_name is
			// UNIQUE, inserting a package that is already stored throws; the exception is caught
			// and logged, and the method returns false.
			try {
				sql.append("INSERT INTO ").append("apps");
				sql.append("(use,package_name,name,screen_on,dateInsert,dateUpdate)");
				sql.append(" VALUES(?,?,?,?");
				sql.append(",datetime('now','localtime'),");
				sql.append("datetime('now','localtime'))");

				// record 삽입
				database.execSQL(sql.toString(), new Object[] { use, packageName, name, screenOn });

				ok = true;
			} catch (Exception e) {
				Log.e(tag, "insApp execSQL 에러...", e);
			}
		}

		return ok;
	}

	/**
	 * With useChk set, only rows with use>0 are returned. Because package_name is UNIQUE, the
	 * array holds at most one record; a blank name, a closed DAO or no match gives an empty array.
	 */
	public AppRecord[] getAppsByPackage(String packageName, boolean useChk) {
		String where, sqlCnd = "";
		int i = 0, iPosIdxID = 0, iPosIdxUse = 0, iPosIdxPkg, iPosIdxName, iPosIdxScr;

		AppRecord[] recApp = new AppRecord[] {};

		if (packageName == null || "".equals(packageName.trim())) {
			return recApp;
		}

		if (useChk) {
			sqlCnd = " AND use>0";
		}

		packageName = packageName.trim();

		if (isOpen()) {
			where = new StringBuilder().append("package_name=?")
					.append(sqlCnd).toString();

			Cursor cursor = database.query("apps", new String[] { "_id", "use",
					"package_name", "name", "screen_on" }, where,
					new String[] { packageName }, null, null, null);

			if (cursor.getCount() <= 0) {
				cursor.close();
				// 검색된 Record가 없으면 빈 배열 리턴
				return recApp;
			}

			// The array is sized from getCount, so the index i fills it exactly.
			recApp = new AppRecord[cursor.getCount()];
			if (cursor.moveToFirst()) {
				iPosIdxID = cursor.getColumnIndex("_id");
				iPosIdxUse = cursor.getColumnIndex("use");
				iPosIdxPkg = cursor.getColumnIndex("package_name");
				iPosIdxName = cursor.getColumnIndex("name");
				iPosIdxScr = cursor.getColumnIndex("screen_on");

				do {
					recApp[i] = new AppRecord();
					recApp[i].id = cursor.getInt(iPosIdxID);
					recApp[i].use = cursor.getInt(iPosIdxUse);
					recApp[i].packageName = cursor.getString(iPosIdxPkg);
					recApp[i].name = cursor.getString(iPosIdxName);
					recApp[i].screenOn = cursor.getInt(iPosIdxScr);
					i++;
				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		return recApp;
	}

	/**
	 * Closing the helper also releases the database; open() afterwards reuses the same helper and
	 * gets a new database from it.
	 */
	public void close() {

		if (database != null) {
			database.close();
		}

		if (helper != null) {
			helper.close();
		}
		open = false;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Keys are package names, and since that column is UNIQUE each row gets its own entry. The
	 * empty selection adds no WHERE clause, so all rows are read.
	 */
	public HashMap getAppMap() {
		HashMap hmApp = new HashMap();
		int iPosIdxID = 0, iPosIdxUse = 0, iPosIdxPkg, iPosIdxName, iPosIdxScr;
		AppRecord recApp;

		if (isOpen()) {
			Cursor cursor = database.query("apps", new String[] { "_id", "use",
					"package_name", "name", "screen_on" }, "", null, null,
					null, null);

			if (cursor.getCount() <= 0) {
				cursor.close();
				// 검색된 Record가 없으면 빈 맵 리턴
				return hmApp;
			}

			if (cursor.moveToFirst()) {
				iPosIdxID = cursor.getColumnIndex("_id");
				iPosIdxUse = cursor.getColumnIndex("use");
				iPosIdxPkg = cursor.getColumnIndex("package_name");
				iPosIdxName = cursor.getColumnIndex("name");
				iPosIdxScr = cursor.getColumnIndex("screen_on");

				do {
					recApp = new AppRecord();
					recApp.id = cursor.getInt(iPosIdxID);
					recApp.use = cursor.getInt(iPosIdxUse);
					recApp.packageName = cursor.getString(iPosIdxPkg);
					recApp.name = cursor.getString(iPosIdxName);
					recApp.screenOn = cursor.getInt(iPosIdxScr);
					hmApp.put(recApp.packageName, recApp);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		return hmApp;
	}

	public boolean deleteAll() {
		if (isOpen()) {
			// Every row is removed but the table is kept; SQLite does not reset the AUTOINCREMENT
			// counter for a DELETE, so new ids continue above the highest id ever used.
			database.execSQL("DELETE FROM apps");
		} else {
			return false;
		}

		return true;
	}
}
