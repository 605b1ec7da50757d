/*
 * Stores one row per app in the SQLite table "app" through a lazily created singleton. buildValues
 * flattens a ProgramRecord into ContentValues on writes, and readApp rebuilds it on reads by
 * column position, so it depends on the column order fixed in onCreate. Each query method reopens
 * the shared connection if close has cleared it, and returns null instead of a cursor when the
 * connection is not open. onUpgrade moves older schemas forward to version 4.
 */
package cn.eltelio.app.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

import kf156.application.MyApplication;

import unnamed.ProgramRecord;

public final class AppDatabase extends SQLiteOpenHelper {

	private static AppDatabase instance;
	/**
	 * Field initializers run after the super constructor, so building the singleton opens the
	 * database and runs onCreate or onUpgrade at once; close sets this to null, and later calls
	 * reopen it.
	 */
	private SQLiteDatabase database = getWritableDatabase();

	public final static synchronized AppDatabase getInstance() {
		if (instance == null) {
			instance = new AppDatabase(MyApplication.getContext());
		}
		return instance;
	}

	private AppDatabase(final Context context) {
		super(context, "zqb", null, 4);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		database = db;
		db.execSQL(" create table app(_id integer primary key autoincrement,an text,pn text,vi integer,tp integer,up bit,dp bit,dl bit,su bit,aid integer) ");
	}

	/**
	 * No duplicate check is made and pn has no unique constraint, so inserting the same package
	 * twice leaves two rows; failures are printed and swallowed.
	 */
	public final void insertApp(ProgramRecord pa) {
		ContentValues cv = buildValues(pa.id, pa.title, pa.packageName, pa.versionCode, pa.type, pa.flagB, pa.flag, pa.deleted, pa.supported);
		try {
			if (database == null) {
				database = this.getWritableDatabase();
			}
			if (database.isOpen()) {
				database.insert("app", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Booleans are stored as 1 or 0 in the bit columns; the record id goes to aid, not to the
	 * autoincrement _id.
	 */
	private final static ContentValues buildValues(long id, String title, String pn, int vi, int tp, boolean b, boolean d, boolean dl, boolean su) {
		ContentValues cv = new ContentValues();
		cv.put("aid", id);
		cv.put("an", title);
		cv.put("pn", pn);
		cv.put("vi", vi);
		cv.put("tp", tp);
		cv.put("up", b ? 1 : 0);
		cv.put("dp", d ? 1 : 0);
		cv.put("dl", dl ? 1 : 0);
		cv.put("su", su ? 1 : 0);
		return cv;
	}

	/**
	 * Matches on package name, so every row sharing that pn is overwritten and none is written
	 * when nothing matches; locking the connection object pairs with close, which locks the same
	 * object.
	 */
	public final void updateApp(ProgramRecord pa) {
		String pn = pa.packageName;
		ContentValues cv = buildValues(pa.id, pa.title, pa.packageName, pa.versionCode, pa.type, pa.flagB, pa.flag, pa.deleted, pa.supported);
		try {
			if (database == null) {
				database = this.getWritableDatabase();
			}
			synchronized (database) {
				if (database.isOpen()) {
					database.update("app", cv, "pn=?", new String[]{pn});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	private final Cursor queryByPackage(String pn) {
		final SQLiteDatabase db;
		if (database == null) {
			database = getWritableDatabase();
		}
		db = database;
		if (!db.isOpen()) {
			return null;
		}
		return db.rawQuery("select * from app where pn=?", new String[]{pn});
	}

	/**
	 * A null or empty name returns false without querying; the finally block closes the cursor
	 * whether or not a row was found.
	 */
	public final boolean hasApp(String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			Cursor cursor = null;
			try {
				cursor = queryByPackage(packageName);
				if (cursor != null) {
					return cursor.getCount() > 0;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return false;
	}

	/**
	 * Only the first matching row is returned; the result is null when the cursor is null or
	 * empty.
	 */
	public final ProgramRecord findApp(String packageName) {
		Cursor cursor = queryByPackage(packageName);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ProgramRecord pa = readApp(cursor);
				cursor.close();
				return pa;
			} else {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Selects rows whose upload flag is 0 and leaves the cursor open, for example for toAppList to
	 * drain and close.
	 */
	public final Cursor queryNotUploaded() {
		final SQLiteDatabase db;
		if (database == null) {
			database = this.getWritableDatabase();
		}
		db = database;
		if (!db.isOpen()) {
			return null;
		}
		return db.rawQuery("select * from app where up=?", new String[]{"0"});
	}

	/**
	 * Consumes and closes the cursor, and a null cursor yields an empty list; with zero rows the
	 * cursor already reports after-last, so the loop body never runs.
	 */
	public final static ArrayList<ProgramRecord> toAppList(Cursor cursor) {
		ArrayList<ProgramRecord> appList = new ArrayList<>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				appList.add(readApp(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return appList;
	}

	/**
	 * Index 0 is _id and is skipped; indexes 1 to 9 follow the create statement, so reordering
	 * columns there breaks this mapping.
	 */
	private final static ProgramRecord readApp(final Cursor cursor) {
		ProgramRecord pa = new ProgramRecord();
		pa.title = cursor.getString(1);
		pa.packageName = cursor.getString(2);
		pa.versionCode = cursor.getInt(3);
		pa.type = cursor.getInt(4);
		pa.flagB = cursor.getInt(5) > 0;
		pa.flag = cursor.getInt(6) > 0;
		pa.deleted = cursor.getInt(7) > 0;
		pa.supported = cursor.getInt(8) > 0;
		pa.id = cursor.getLong(9);
		return pa;
	}

	public final Cursor queryAllOrdered() {
		final SQLiteDatabase db;
		if (database == null) {
			database = this.getWritableDatabase();
		}
		db = database;
		if (db.isOpen()) {
			return db.rawQuery("select * from app ORDER BY tp DESC", null);
		}
		return null;
	}

	@Override
	public final void close() {
		if (database != null) {
			synchronized (database) {
				if (database.isOpen()) {
					database.close();
				}
				database = null;
			}
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Trace from 1: su is added, rows with dp=1 get su=1, the next pass runs case 2, which
		// adds aid and sets version to 4. From 3, a table whose "id" column sits past index 1 is
		// rebuilt and its rows are copied by position; otherwise aid is added.
		int version = oldVersion;
		while (version < newVersion) {
			switch (version) {
				case 1:
					db.execSQL("ALTER TABLE app ADD COLUMN su bit");
					db.execSQL("UPDATE app SET su = 1 WHERE dp = 1");
					version = 2;
					continue;
				case 2:
					db.execSQL("ALTER TABLE app ADD COLUMN aid integer");
					break;
				case 3:
					if (getColumnIndex(db, "id") > 1) {
						db.execSQL("ALTER TABLE app RENAME TO app_tmp");
						db.execSQL(" create table app(_id integer primary key autoincrement,an text,pn text,vi integer,tp integer,up bit,dp bit,dl bit,su bit,aid integer) ");
						db.execSQL("insert into app select * from app_tmp");
						db.execSQL("DROP TABLE IF EXISTS app_tmp");
					} else {
						db.execSQL("ALTER TABLE app ADD COLUMN aid integer");
					}
					break;
				default:
					continue;
			}
			// versions 2 and 3 both end at the current schema
			version = 4;
		}
	}

	/**
	 * Reads only the column layout through a LIMIT 0 query; returns -1 when the column is absent
	 * or the query throws.
	 */
	private final static int getColumnIndex(SQLiteDatabase db, String columnName) {
		int colindex = -1;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM app LIMIT 0", null);
			if (cursor != null) {
				int index = cursor.getColumnIndex(columnName);
				if (index != -1) {
					colindex = index;
				}
			}
		} catch (Exception e) {
			// ignore
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return colindex;
	}

}
