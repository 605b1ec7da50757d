package com.dalrozo.vj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrozo.vj.download.DownloadBlock;
import com.dalrozo.vj.model.DownloadData;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the task wall's app downloads: one row per package with its download state
 * (1 downloading, 3 downloaded, 4 failed, 5 opened and counting down), and the block progress of
 * each download URL so an interrupted download resumes. One instance per process.
 */
public class DownloadDao {

    private static final String DB_NAME = "vj_download.db";
    /**
     * onUpgrade is empty, so raising DB_VERSION alone changes no table.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_DOWNLOAD = "download";
    private static final String TABLE_BLOCK = "download_block";

    private static DownloadDao instance;

    private final SQLiteOpenHelper helper;

    private DownloadDao(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The primary key on package_name is what makes insert's REPLACE keep one row per
                // package.
                db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " (package_name TEXT PRIMARY KEY, adunit_id TEXT,"
                        + " url TEXT, file_name TEXT, save_path TEXT, app_name TEXT, report_url TEXT, status INTEGER)");
                // This table has no key: saving the same url and thread id twice keeps both rows,
                // and updateBlock then changes both.
                db.execSQL("CREATE TABLE " + TABLE_BLOCK + " (url TEXT, thread_id INTEGER, download_length INTEGER,"
                        + " complete_flag INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DownloadDao getInstance(Context context) {
        if (instance == null) {
            // The application context is held, so the singleton keeps no Activity alive.
            instance = new DownloadDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores a download row; a row for the same package is replaced.
     */
    public synchronized void insert(DownloadData data) {
        // Every public method synchronizes on the single instance, so calls from download threads
        // never interleave.
        ContentValues values = new ContentValues();
        values.put("package_name", data.getPackageName());
        values.put("adunit_id", data.getAdunitId());
        values.put("url", data.getUrl());
        values.put("file_name", data.getFileName());
        values.put("save_path", data.getSavePath());
        values.put("app_name", data.getAppName());
        values.put("report_url", data.getReportUrl());
        values.put("status", data.getDownloadStatus());
        // REPLACE deletes the old row and inserts a new one, so every column, including status,
        // takes the new value.
        helper.getWritableDatabase().insertWithOnConflict(TABLE_DOWNLOAD, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The row of a package, or null.
     */
    public synchronized DownloadData findByPackageName(String packageName) {
        List<DownloadData> rows = query("SELECT * FROM " + TABLE_DOWNLOAD + " WHERE package_name = ?",
                new String[] { String.valueOf(packageName) });
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Every row with the status; an empty list when there is none.
     */
    public synchronized List<DownloadData> findByStatus(int status) {
        return query("SELECT * FROM " + TABLE_DOWNLOAD + " WHERE status = ?",
                new String[] { String.valueOf(status) });
    }

    public synchronized void updateState(String packageName, int status) {
        // An unknown package matches no row; nothing changes and no error is raised.
        helper.getWritableDatabase().execSQL("UPDATE " + TABLE_DOWNLOAD + " SET status = ? WHERE package_name = ?",
                new Object[] { status, packageName });
    }

    public synchronized void deleteByPackageName(String packageName) {
        helper.getWritableDatabase().execSQL("DELETE FROM " + TABLE_DOWNLOAD + " WHERE package_name = ?",
                new Object[] { packageName });
    }

    private List<DownloadData> query(String sql, String[] args) {
        List<DownloadData> rows = new ArrayList<DownloadData>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                DownloadData data = new DownloadData();
                // Columns are looked up by name, so SELECT * must still return each of them, or
                // IllegalArgumentException is thrown.
                data.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("package_name")));
                data.setAdunitId(cursor.getString(cursor.getColumnIndexOrThrow("adunit_id")));
                data.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                data.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
                data.setSavePath(cursor.getString(cursor.getColumnIndexOrThrow("save_path")));
                data.setAppName(cursor.getString(cursor.getColumnIndexOrThrow("app_name")));
                data.setReportUrl(cursor.getString(cursor.getColumnIndexOrThrow("report_url")));
                data.setDownloadStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                rows.add(data);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * The stored blocks of a URL, ordered by thread id.
     */
    public synchronized ArrayList<DownloadBlock> getBlocks(String url) {
        ArrayList<DownloadBlock> blocks = new ArrayList<DownloadBlock>();
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT url, thread_id, download_length, complete_flag FROM "
                + TABLE_BLOCK + " WHERE url = ? ORDER BY thread_id", new String[] { String.valueOf(url) });
        try {
            while (cursor.moveToNext()) {
                DownloadBlock block = new DownloadBlock();
                // The indices follow the order of the SELECT list above; reordering that list
                // shifts them.
                block.setUrl(cursor.getString(0));
                block.setThreadId(cursor.getInt(1));
                block.setDownloadLength(cursor.getInt(2));
                block.setCompleteFlag(cursor.getInt(3));
                blocks.add(block);
            }
        } finally {
            cursor.close();
        }
        return blocks;
    }

    public synchronized void saveBlocks(ArrayList<DownloadBlock> blocks) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Stored in one transaction, so a block set is saved whole or not at all.
        db.beginTransaction();
        try {
            for (DownloadBlock block : blocks) {
                db.execSQL("INSERT INTO " + TABLE_BLOCK + " (url, thread_id, download_length, complete_flag) VALUES (?, ?, ?, ?)",
                        new Object[] { block.getUrl(), block.getThreadId(), block.getDownloadLength(), block.getCompleteFlag() });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteBlocks(String url) {
        helper.getWritableDatabase().execSQL("DELETE FROM " + TABLE_BLOCK + " WHERE url = ?", new Object[] { url });
    }

    /**
     * Records the progress of block blockNo (its thread id) of the URL.
     */
    public synchronized void updateBlock(String url, int blockNo, int downloadLength, int completed) {
        // blockNo is matched against thread_id. An unknown url or block updates nothing.
        helper.getWritableDatabase().execSQL("UPDATE " + TABLE_BLOCK
                + " SET download_length = ?, complete_flag = ? WHERE url = ? AND thread_id = ?",
                new Object[] { downloadLength, completed, url, blockNo });
    }

    /**
     * True when the URL has stored blocks and every one of them is complete.
     */
    public synchronized boolean isFinished(String url) {
        // Any flag other than 1, including NULL, counts as unfinished. For example, 3 blocks with
        // one open give (3, 1), which is false; 3 complete blocks give (3, 0), which is true.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*), SUM(CASE WHEN complete_flag = 1 THEN 0 ELSE 1 END) FROM "
                + TABLE_BLOCK + " WHERE url = ?", new String[] { String.valueOf(url) });
        try {
            // With no rows, SUM is NULL and reads as 0. The count check keeps a URL with no blocks
            // from counting as finished.
            return cursor.moveToFirst() && cursor.getInt(0) > 0 && cursor.getInt(1) == 0;
        } finally {
            cursor.close();
        }
    }
}
