/*
 * Keeps the city list in a local SQLite database. openDatabase opens it lazily, creates the city
 * table if needed and fills it from the asset only while the table is empty. getCities reads the
 * names back through openDatabase. closeDatabase drops the handle, so the next call opens it
 * again.
 */
package com.bradavan.jingshuiqiszs.weather;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市数据库。The city names ship as the text asset city.txt (one a line) and go into the city
 * table the first time the database is opened.
 */
public class DBManager {

    public static final String DB_NAME = "city.db";
    private static final String CITY_ASSET = "city.txt";
    private static final String TABLE_CITY = "city";

    private Context context;
    private SQLiteDatabase database;

    public DBManager(Context context) {
        this.context = context;
    }

    public SQLiteDatabase openDatabase() {
        // Reopens after closeDatabase or after the handle was closed elsewhere; otherwise the same
        // handle is reused.
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CITY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
            // Seeding only an empty table keeps later opens from inserting the names a second
            // time.
            if (DatabaseUtils.queryNumEntries(database, TABLE_CITY) == 0) {
                loadCities();
            }
        }
        return database;
    }

    private void loadCities() {
        // All inserts share one transaction, so the table ends up either with the whole list or
        // with nothing.
        database.beginTransaction();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CITY_ASSET), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) {
                    // A bound argument is used, so a name containing a quote cannot break the
                    // statement.
                    database.execSQL("INSERT INTO " + TABLE_CITY + " (name) VALUES (?)", new Object[]{line});
                }
            }
            // If reading throws, including a missing asset, this step is skipped and
            // endTransaction rolls back. The table stays empty, and the next open tries to load it
            // again.
            database.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * The city names in the order of the asset.
     */
    public List<String> getCities() {
        List<String> cities = new ArrayList<>();
        // Ordering by the autoincrement _id gives the insert order, which is the line order of the
        // asset.
        Cursor cursor = openDatabase().rawQuery("SELECT name FROM " + TABLE_CITY + " ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                cities.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return cities;
    }
}
