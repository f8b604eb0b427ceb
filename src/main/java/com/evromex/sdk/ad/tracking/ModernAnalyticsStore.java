/*
 * Keeps pending analytics hits as rows of one SQLite table, hits2, in the file
 * tapinstallganalytics.db. putHit turns a parameter map into a URL-encoded query string and
 * inserts it with the current time. getHits reads every row back as Hit objects, newest first, and
 * deleteHits removes rows by hit_id. Each operation catches its own exceptions instead of
 * rethrowing them, so a failed read returns an empty or partial list.
 */
package com.evromex.sdk.ad.tracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evromex.sdk.utils.D;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * We save hits into sqlite database.
 */
public class ModernAnalyticsStore implements AnalyticsStore {

    /**
     * Created lazily by get and null until the first call.
     */
    private static ModernAnalyticsStore instance;

    private static final String HIT_TIME = "hit_time";

    private static final String HIT_URL = "hit_url";

    private static final String HIT_STRING = "hit_string";

    private static final String HIT_ID = "hit_id";

    private static final String HIT_APP_ID = "hit_app_id";

    /**
     * Filled by String.format in this order: table name, then the id, time, url, string and app-id
     * column names; hit_app_id is the only nullable column.
     */
    private static final String CREATE_HITS_TABLE = "CREATE TABLE IF NOT EXISTS %s ( '%s' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, '%s' INTEGER NOT NULL, '%s' TEXT NOT NULL, '%s' TEXT NOT NULL, '%s' INTEGER);";

    private static final String CREATE_HITS_TABLE2 = String.format(CREATE_HITS_TABLE, "hits2", HIT_ID, HIT_TIME, HIT_URL, HIT_STRING, HIT_APP_ID);

    private final Context context;
    private final String databaseName;
    private final SQLiteOpenHelper dbHelper;

    private ModernAnalyticsStore(Context ctx) {
        this.context = ctx;
        this.databaseName = "tapinstallganalytics.db";
        // The helper does not open or create the database yet; that waits for the first
        // getWritableDatabase call.
        this.dbHelper = new AnalyticsDatabaseHelper(ctx, databaseName);
    }

    /**
     * Later calls ignore their context and return the first instance, which holds only the
     * application context.
     */
    public static ModernAnalyticsStore get(Context context) {
        if (instance == null) {
            instance = new ModernAnalyticsStore(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Joins pairs as key=value with &, in the map's iteration order, and drops any entry whose key
     * or value is null. Only values are URL-encoded: {name=a b} gives name=a+b. The one-argument
     * encode uses the platform default charset.
     */
    public static String generateHitString(Map<String, String> parameters) {
        List<String> args = new ArrayList<>(parameters.size());
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null)
                args.add(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()));
        }
        return TextUtils.join("&", args);
    }

    private SQLiteDatabase getWriteableDb() {
        return dbHelper.getWritableDatabase();
    }

    @Override
    public void putHit(Map<String, String> extractedParameters) {
        try {
            SQLiteDatabase db = getWriteableDb();

            ContentValues values = new ContentValues();

            values.put(HIT_TIME, System.currentTimeMillis());
            // hit_url and hit_app_id get fixed values; only hit_time and hit_string carry data.
            values.put(HIT_URL, "not_used");
            values.put(HIT_STRING, generateHitString(extractedParameters));
            values.put(HIT_APP_ID, 0L);

            db.insert("hits2", null, values);
        } catch (Exception e) {
            D.printStackTrace(getClass().getSimpleName(), e);
        }
    }

    @Override
    public List<Hit> getHits() {
        List<Hit> hits = new ArrayList<>();
        try {
            SQLiteDatabase db = getWriteableDb();
            // Every column of every row, sorted by hit_time descending, so the newest hit comes
            // first.
            Cursor cursor = db.query("hits2", null, null, null, null,
                    null, "hit_time DESC");
            while (cursor != null && cursor.moveToNext()) {
                hits.add(new Hit(cursor.getLong(cursor.getColumnIndex(HIT_ID)),
                        cursor.getLong(cursor.getColumnIndex(HIT_TIME)),
                        cursor.getString(cursor.getColumnIndex(HIT_URL)),
                        cursor.getString(cursor.getColumnIndex(HIT_STRING))));
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            D.printStackTrace(this.getClass().getName(), e);
        }

        return hits;
    }

    @Override
    public void deleteHits(List<Hit> hits) {
        try {
            SQLiteDatabase db = getWriteableDb();
            String[] array = new String[hits.size()];
            for (int i = 0; i < hits.size(); i++) {
                array[i] = Long.toString((hits.get(i).hitId));
            }
            // Placeholders.
            String result = String.format("hit_id in (%s)", TextUtils.join(",", Collections.nCopies(array.length, "?")));
            // One bound argument per id: ids 4 and 9 give hit_id in (?,?) with arguments "4" and
            // "9".
            db.delete("hits2", result, array);
        } catch (Exception e) {
            D.printStackTrace(getClass().getName(), e);
        }
    }

    class AnalyticsDatabaseHelper extends SQLiteOpenHelper {
        AnalyticsDatabaseHelper(Context context, String name) {
            // Schema version 2; a database at a lower version goes through onUpgrade.
            super(context, name, null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_HITS_TABLE2);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping the table discards any hits not yet sent before the empty table is
            // recreated.
            db.execSQL("DROP TABLE IF EXISTS hits2");
            onCreate(db);
        }
    }
}
