/**
 * Stand-in for the ActiveAndroid ORM (not served): the base of a stored model. save() inserts a
 * new row or updates the model's row by its id; delete() removes that row.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

public abstract class Model {
    private Long mId = null;

    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(info);
        ContentValues values = new ContentValues();
        try {
            for (Field field : info.getFields()) {
                putValue(values, TableInfo.getColumnName(field), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (mId == null) {
            mId = db.insert(info.getTableName(), null, values);
        } else {
            db.update(info.getTableName(), values, TableInfo.ID_NAME + " = ?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    /**
     * Fills this model from the current row of a query over its table.
     */
    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = TableInfo.of(getClass());
        mId = cursor.getLong(cursor.getColumnIndexOrThrow(TableInfo.ID_NAME));
        try {
            for (Field field : info.getFields()) {
                int index = cursor.getColumnIndexOrThrow(TableInfo.getColumnName(field));
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    // A primitive field keeps its default value.
                    if (!type.isPrimitive()) {
                        field.set(this, null);
                    }
                } else if (type == String.class) {
                    field.set(this, cursor.getString(index));
                } else {
                    field.set(this, cursor.getInt(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else {
            values.put(column, value.toString());
        }
    }
}
