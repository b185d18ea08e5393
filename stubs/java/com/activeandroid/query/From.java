/**
 * Stand-in for the ActiveAndroid ORM (not served): the table and where clause of a Select or a
 * Delete. The clause's "?" are filled from the arguments as SQLite parameters.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private String[] mArguments;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArguments = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            mArguments[i] = String.valueOf(args[i]);
        }
        return this;
    }

    /**
     * A Select gives the matching models in row order; a Delete removes the matching rows and
     * gives null.
     */
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(mType);
        SQLiteDatabase db = ActiveAndroid.getDatabase(info);
        if (mDelete) {
            db.delete(info.getTableName(), mWhere, mArguments);
            return null;
        }
        List<T> models = new ArrayList<>();
        Cursor cursor = db.query(info.getTableName(), null, mWhere, mArguments, null, null, TableInfo.ID_NAME);
        try {
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T model = (T) mType.newInstance();
                model.loadFromCursor(cursor);
                models.add(model);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * The first matching model, or null.
     */
    public <T extends Model> T executeSingle() {
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }
}
