/*
 * Opens or creates the stayon.db SQLite file at schema version 1, and defines the apps table when
 * the file is first created. package_name is UNIQUE, use defaults to 1 and screen_on to 0, and the
 * two date columns are set by AppDao's SQL. onUpgrade does nothing, so raising the version leaves
 * the existing table unchanged.
 */
package com.norritro.stayon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AppDbHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "stayon.db";
	private static final int DATABASE_VERSION = 1;
	
	public AppDbHelper(Context context) {
		
		// super로 DB명, cursor factory, DB version 전달
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//SQL문을 작성함. app 테이블에 대한 스키마를 정의함.
		StringBuilder sql = new StringBuilder();
		
		sql.append("CREATE TABLE apps (");
		sql.append("[_id] integer PRIMARY KEY AUTOINCREMENT,");
		sql.append("[use] int DEFAULT 1,");
		sql.append("[package_name] VARCHAR(255) UNIQUE,");
		sql.append("[name] VARCHAR(255),");
		sql.append("[screen_on] int DEFAULT 0,");
		sql.append("[dateInsert] datetime,");
		sql.append("[dateUpdate] datetime);");
		
		//SQL문 실행
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
