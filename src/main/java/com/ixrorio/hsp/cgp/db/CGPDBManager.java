package com.ixrorio.hsp.cgp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local reward rows in SQLite (one table: promotion id, member number, status). Each call opens and closes the
 * database; values always go in as parameters.
 */
public class CGPDBManager {
	private static final String DB_NAME = "hsp_cgp.db";
	private static final String TABLE = "cgp_reward";
	private static final String COL_PROMO_ID = "promotion_id";
	private static final String COL_MEMBER_NO = "member_no";
	private static final String COL_STATUS = "status";
	/**
	 * The row key for select and update: promotion id and member number, both bound as text
	 * arguments.
	 */
	private static final String WHERE_ROW = COL_PROMO_ID + " = ? AND " + COL_MEMBER_NO + " = ?";

	private static final CGPDBManager instance = new CGPDBManager();

	private CGPDBManager() {
	}

	public static CGPDBManager getInstance() {
		return instance;
	}

	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// Schema version 1. onUpgrade does nothing, so raising this number leaves the table as
			// it is.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The member number is stored as text, matching the string it is bound with.
			db.execSQL("CREATE TABLE " + TABLE + " (" + COL_PROMO_ID + " INTEGER NOT NULL, " + COL_MEMBER_NO + " TEXT NOT NULL, "
					+ COL_STATUS + " INTEGER NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * The row of {promotion id, member no}; when none matches, a row with promotion id 0 and status 0.
	 */
	public synchronized CGPDBObject selectData(Context context, String[] keyData) {
		// Opened per call and closed in finally. The methods are synchronized on the single
		// instance, so no two calls use the database at once.
		Helper helper = new Helper(context);
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query(TABLE, new String[] { COL_PROMO_ID, COL_MEMBER_NO, COL_STATUS }, WHERE_ROW, keyData, null, null, null);
			try {
				// Only the first matching row is read.
				if (cursor.moveToFirst()) {
					return new CGPDBObject(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
				}
				// No match gives promotion id 0 and status 0, with the member number that was
				// asked for.
				return new CGPDBObject(0, keyData[1], 0);
			} finally {
				cursor.close();
			}
		} finally {
			helper.close();
		}
	}

	public synchronized void insert(Context context, CGPDBObject data) {
		ContentValues values = new ContentValues();
		values.put(COL_PROMO_ID, data.getPromoId());
		values.put(COL_MEMBER_NO, data.getMemberNo());
		values.put(COL_STATUS, data.getStatus());
		Helper helper = new Helper(context);
		try {
			// Adds a new row; it does not look for an existing row with the same key.
			helper.getWritableDatabase().insert(TABLE, null, values);
		} finally {
			helper.close();
		}
	}

	/** Sets the status of the row of the object's promotion id and member no. */
	public synchronized void update(Context context, CGPDBObject data) {
		ContentValues values = new ContentValues();
		values.put(COL_STATUS, data.getStatus());
		Helper helper = new Helper(context);
		try {
			helper.getWritableDatabase().update(TABLE, values, WHERE_ROW,
					new String[] { String.valueOf(data.getPromoId()), data.getMemberNo() });
		} finally {
			helper.close();
		}
	}

	/** Deletes the rows of that promotion. */
	public synchronized void delete(Context context, int promotionId) {
		Helper helper = new Helper(context);
		try {
			// Removes that promotion's rows for every member.
			helper.getWritableDatabase().delete(TABLE, COL_PROMO_ID + " = ?", new String[] { String.valueOf(promotionId) });
		} finally {
			helper.close();
		}
	}
}
