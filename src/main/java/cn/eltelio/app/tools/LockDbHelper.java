/*
 * Stores lock task records in one SQLite table named lock, through a single shared helper that
 * opens a writable database when it is built. Each LockTaskItem is turned into ContentValues for
 * insert and update, and rows are read back by column position into new items. Insert, update and
 * query reopen the database whenever close has cleared the field; update and close lock on the
 * database object.
 */
package cn.eltelio.app.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xd.sdk.utils.L;

import java.util.ArrayList;

import kf156.application.MyApplication;

import unnamed.LockTaskItem;

public final class LockDbHelper extends SQLiteOpenHelper {
	private static LockDbHelper instance;
	private SQLiteDatabase database;

	/**
	 * 获取实例
	 */
	public static synchronized LockDbHelper getInstance() {
		if (instance == null) {
			// The helper is built once with the application context, so all later callers share
			// one database handle.
			instance = new LockDbHelper(MyApplication.getContext());
		}
		return instance;
	}

	private LockDbHelper(Context paramContext) {
		super(paramContext, "zqb_lock", null, 4);
		database = getWritableDatabase();
		// The table is created on every construction, apart from onCreate, so it exists even when
		// the database file was already at version 4.
		database.execSQL(" create table if not exists lock(_id integer primary key autoincrement,aid integer,at integer,tn text,pn text,iu text,lm int,rm int,f bit,ap text,t text,e int) ");
		L.w("LockDBHelper");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs inside the first getWritableDatabase call for a new file; the constructor then
		// assigns the same database again.
		database = db;
		L.w("onCreate db");
	}

	/**
	 * 插入任务
	 */
	public void insert(LockTaskItem task) {
		ContentValues values = toValues(task);
		try {
			// close sets the field to null, so each entry point reopens the database before use.
			if (database == null) {
				database = getWritableDatabase();
			}
			if (database.isOpen()) {
				database.insert("lock", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把TaskItem的值赋给ContentValues
	 */
	private static ContentValues toValues(LockTaskItem task) {
		long task_id = task.itemId;
		int adType = task.adType;
		String appName = task.taskName;
		String packageName = task.packageName;
		String pic = task.iconUrl;
		int lockSize = task.lockMode;// 多少分钟解锁
		int unlockCount = task.remainMinutes;// 还要解锁多少次
		boolean needAct = task.fullScreen;
		String activatePackage = task.appName;
		String timesconfig = task.timeRange;
		int enable = task.enabledFlag;
		ContentValues values = new ContentValues();
		values.put("aid", task_id);
		values.put("at", adType);
		values.put("tn", appName);
		values.put("pn", packageName);
		values.put("iu", pic);
		values.put("lm", lockSize);
		values.put("rm", unlockCount);
		// The boolean is stored as 1 or 0; readCursor treats any value above 0 as true.
		values.put("f", (needAct ? 1 : 0));
		values.put("ap", activatePackage);
		values.put("t", timesconfig);
		values.put("e", enable);
		return values;

	}

	/**
	 * 更新任务
	 */
	public void update(LockTaskItem task) {
		long task_id = task.itemId;
		ContentValues values = toValues(task);
		try {
			if (database == null) {
				database = getWritableDatabase();
			}
			synchronized (database) {
				if (database.isOpen()) {
					// Rows are matched by aid, not by _id, so every row with this task id gets the
					// same values.
					database.update("lock", values, "aid=?", new String[] { String.valueOf(task_id) });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据任务id查询，多个id以逗号分隔
	 */
	public ArrayList<LockTaskItem> queryByIds(String task_ids) {
		ArrayList<LockTaskItem> result = null;
		Cursor cursor = null;
		if (database == null) {
			database = getWritableDatabase();
		}
		if (database.isOpen()) {
			// bind each id as a parameter instead of concatenating it into the SQL
			String[] ids = task_ids == null ? new String[0] : task_ids.split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int n = 0; n < ids.length; n++) {
				ids[n] = ids[n].trim();
				placeholders.append(n == 0 ? "?" : ",?");
			}
			cursor = database.rawQuery("select * from lock where aid in (" + placeholders + ")", ids);
			if (cursor != null) {
				// result stays null, not an empty list, when nothing matches or the database is
				// not open.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					result = readCursor(cursor);
				} else {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * Column 0 of select * is the autoincrement _id, so task fields start at index 1 in table
	 * order: aid, at, tn, pn, iu, lm, rm, f, ap, t, e.
	 */
	private static ArrayList<LockTaskItem> readCursor(Cursor cursor) {
		ArrayList<LockTaskItem> result = new ArrayList<LockTaskItem>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				LockTaskItem task = new LockTaskItem();
				task.itemId = cursor.getLong(1);
				task.adType = cursor.getInt(2);
				task.taskName = cursor.getString(3);
				task.packageName = cursor.getString(4);
				task.iconUrl = cursor.getString(5);
				task.lockMode = cursor.getInt(6);
				task.remainMinutes = cursor.getInt(7);
				task.fullScreen = cursor.getInt(8) > 0;
				task.appName = cursor.getString(9);
				task.timeRange = cursor.getString(10);
				task.enabledFlag = cursor.getInt(11);
				result.add(task);
				cursor.moveToNext();
			}
			// The cursor is closed here, which is why queryByIds closes it itself only when it has
			// no rows.
			cursor.close();
		}
		return result;
	}

	@Override
	public void close() {
		if (database != null) {
			synchronized (database) {
				if (database.isOpen()) {
					database.close();
				}
				// Clearing the field makes the next insert, update or query call
				// getWritableDatabase again.
				database = null;
			}
		}
	}
}
