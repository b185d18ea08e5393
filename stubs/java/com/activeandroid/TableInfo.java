/**
 * Stand-in for the ActiveAndroid ORM (not served): a model class's table name and its @Column
 * fields, read once by reflection.
 */
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    /** Every table has this row id column, as in ActiveAndroid. */
    public static final String ID_NAME = "Id";

    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<>();

    private final String mTableName;
    private final List<Field> mFields = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        // A model without a `@Table` annotation throws `NullPointerException` here, unlike
        // ActiveAndroid, which falls back to the class's simple name.
        mTableName = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    mFields.add(field);
                }
            }
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        return info;
    }

    public String getTableName() {
        return mTableName;
    }

    public List<Field> getFields() {
        return mFields;
    }

    public static String getColumnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
                .append(" (").append(ID_NAME).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : mFields) {
            sql.append(", ").append(getColumnName(field)).append(' ').append(sqlType(field.getType()));
        }
        return sql.append(')').toString();
    }

    /**
     * The models hold String and int columns only.
     */
    private static String sqlType(Class<?> type) {
        // Every non-`String` field gets an `INTEGER` column here, unlike ActiveAndroid, which maps
        // float and double fields to `REAL`.
        return type == String.class ? "TEXT" : "INTEGER";
    }
}
