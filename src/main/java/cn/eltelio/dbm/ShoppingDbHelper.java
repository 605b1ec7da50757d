/*
 * Stores shopping cart items in a local SQLite table, one row per CartItem. A single instance,
 * built from the application context, opens a writable database at construction and keeps it in a
 * field. Every public method reopens the database when that field is null, as it is after close().
 * toContentValues and toItem convert between CartItem fields and the table's columns.
 */
package cn.eltelio.dbm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xd.sdk.utils.L;

import java.util.ArrayList;

import kf156.application.MyApplication;

import unnamed.CartItem;

public final class ShoppingDbHelper extends SQLiteOpenHelper {

	private static ShoppingDbHelper instance;
	private SQLiteDatabase database;

	/**
	 * Synchronized so that two threads cannot both create an instance.
	 */
	public static synchronized ShoppingDbHelper getInstance() {
		if (instance == null) {
			instance = new ShoppingDbHelper(MyApplication.getContext());
		}
		return instance;
	}

	private ShoppingDbHelper(Context context) {
		super(context, "dbm", null, 1);
		database = getWritableDatabase();
		// This runs on every construction, so the table exists even though onCreate itself creates
		// nothing.
		database.execSQL(" create table if not exists shopping(_id integer primary key autoincrement,pid integer,np integer,pn text,iu text,tc int,rc int,c bit,bc int,pn2 text) ");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.database = db;
		L.w("onCreate db");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Adds a row without checking for an existing pid, so repeated inserts give duplicate rows;
	 * failures are printed and swallowed.
	 */
	public void insert(CartItem item) {
		ContentValues values = toContentValues(item);
		try {
			if (database == null) {
				database = getWritableDatabase();
			}
			if (database.isOpen())
				database.insert("shopping", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static ContentValues toContentValues(CartItem co) {
		final long productId = co.productId;
		final int totalPeople = co.period;
		final String productName = co.title;
		final String imageUrl = co.imageUrl;
		final int totalCount = co.totalCount;
		final int remainCount = co.remainCount;
		final boolean checked = co.checked;
		final int buyCount = co.count;
		final String subtitle = co.subtitle;

		ContentValues values = new ContentValues();
		values.put("pid", productId);
		values.put("np", totalPeople);
		values.put("pn", productName);
		values.put("iu", imageUrl);
		values.put("tc", totalCount);
		values.put("rc", remainCount);
		// Stored as 1 or 0; toItem reads any value above 0 as checked.
		values.put("c", checked ? 1 : 0);
		values.put("bc", buyCount);
		values.put("pn2", subtitle);
		return values;
	}

	/**
	 * Matches on pid, so every row with that pid is overwritten. Only update and close synchronize
	 * on the database object.
	 */
	public void update(final CartItem co) {
		long productId = co.productId;
		ContentValues values = toContentValues(co);
		try {
			if (database == null) {
				database = getWritableDatabase();
			}
			synchronized (database) {
				if (database.isOpen())
					database.update("shopping", values, "pid=?",
							new String[] { String.valueOf(productId) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an open cursor that the caller must close, or null when the database is not open.
	 */
	private Cursor queryByPid(long pid) {
		if (database == null) {
			database = getWritableDatabase();
		}
		if (database.isOpen()) {
			Cursor cursor = database.rawQuery("select * from shopping where pid=?",
					new String[] { String.valueOf(pid) });
			return cursor;
		} else {
			return null;
		}
	}

	public boolean exists(long pid) {
		Cursor cursor = queryByPid(pid);
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			return count > 0 ? true : false;
		} else {
			return false;
		}
	}

	/**
	 * When rows are duplicated, returns the first row the query yields; returns null when there is
	 * no match or the database is closed.
	 */
	public CartItem findByPid(long pid) {
		Cursor cursor = queryByPid(pid);
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToFirst();
				CartItem item = toItem(cursor);
				cursor.close();
				return item;
			} else {
				cursor.close();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Counts by loading every row and reading the cursor's count; returns 0 when the database is
	 * closed.
	 */
	public int count() {
		if (database == null) {
			database = getWritableDatabase();
		}
		if (database.isOpen()) {
			Cursor cursor = database.rawQuery("select * from shopping",
					null);
			if (cursor != null) {
				int count = cursor.getCount();
				cursor.close();
				return count;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	public ArrayList<CartItem> getAll() {
		ArrayList<CartItem> all = new ArrayList<CartItem>();
		if (database == null) {
			database = getWritableDatabase();
		}
		if (database.isOpen()) {
			Cursor cursor = database.rawQuery("select * from shopping",
					null);
			if (cursor != null) {
				// On an empty table, moveToFirst leaves the cursor after the last row, so the loop
				// never runs and an empty list is returned.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					all.add(toItem(cursor));
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return all;
	}

	/**
	 * Reads by column index, which depends on the column order in the create statement: index 0 is
	 * _id, so pid is 1 and pn2 is 9.
	 */
	private static CartItem toItem(Cursor cursor) {
		CartItem co = new CartItem();
		co.productId = cursor.getLong(1);
		co.period = cursor.getInt(2);
		co.title = cursor.getString(3);
		co.imageUrl = cursor.getString(4);
		co.totalCount = cursor.getInt(5);
		co.remainCount = cursor.getInt(6);
		co.checked = (cursor.getInt(7) > 0);
		co.count = cursor.getInt(8);
		co.subtitle = cursor.getString(9);
		return co;
	}

	public void delete(long pid) {
		try {
			if (database == null) {
				database = getWritableDatabase();
			}
			if (database.isOpen())
				database.delete("shopping", "pid=?",
						new String[] { String.valueOf(pid) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		if (database != null) {
			synchronized (database) {
				if (database.isOpen())
					database.close();
				// Nulling the field makes the next call reopen the database through
				// getWritableDatabase.
				database = null;
			}
		}
	}

}
