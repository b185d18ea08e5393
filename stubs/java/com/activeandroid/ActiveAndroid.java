/**
 * Stand-in for the ActiveAndroid ORM (not served): one SQLite database for all models. A model's
 * table is created from its annotated fields the first time the model is used, so no manifest
 * meta-data lists the models.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static final String DB_NAME = "Application.db";

    private static SQLiteOpenHelper sHelper;
    private static final Set<String> sCreatedTables = new HashSet<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        // A second initialize (a new Application, as in each test) starts over on its own database.
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created per model on first use, see getDatabase.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only version 1 exists.
            }
        };
        sCreatedTables.clear();
    }

    /**
     * The database, with the table of the given model created if it is not there yet.
     */
    public static synchronized SQLiteDatabase getDatabase(TableInfo tableInfo) {
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (sCreatedTables.add(tableInfo.getTableName())) {
            db.execSQL(tableInfo.getCreateSql());
        }
        return db;
    }
}
