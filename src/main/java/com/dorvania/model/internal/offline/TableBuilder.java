package com.dorvania.model.internal.offline;

import android.provider.BaseColumns;
import android.support.annotation.NonNull;

/**
 * Builds the CREATE TABLE statement for an offline table. Every table starts with the _ID column
 * of BaseColumns as its auto-incremented primary key, followed by the columns in the order added.
 * For example new TableBuilder("t").text("a").number("b").build() gives
 * "CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT, b INTEGER);".
 */
class TableBuilder {
    private static final String TYPE_TEXT = "TEXT";
    private static final String TYPE_NUMBER = "INTEGER";

    private final StringBuilder sql;

    TableBuilder(@NonNull String table) {
        sql = new StringBuilder("CREATE TABLE ")
                .append(table)
                .append(" (")
                .append(BaseColumns._ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT");
    }

    @NonNull
    TableBuilder text(@NonNull String column) {
        return column(column, TYPE_TEXT);
    }

    /**
     * Booleans, dates and colours are all stored in number columns.
     */
    @NonNull
    TableBuilder number(@NonNull String column) {
        return column(column, TYPE_NUMBER);
    }

    @NonNull
    String build() {
        return sql.toString() + ");";
    }

    @NonNull
    private TableBuilder column(@NonNull String column, @NonNull String type) {
        sql.append(", ").append(column).append(" ").append(type);
        return this;
    }
}
