/*
 * Opens a history database at schema version 1. The first time a file is opened it creates the
 * single apppackage table: an autoincrement id plus name, number, url and times columns. onUpgrade
 * is empty, so raising the version keeps the existing table unchanged.
 */
package com.belrovia.media.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper  extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String cacheName) {

        super(context, cacheName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {


        //表名  字段名  字段类型
        String sql = "create table apppackage (id integer primary key autoincrement,name varchar(30)," +
                "number varchar(20),url varchar(30),times varchar(20))";
        sqLiteDatabase.execSQL(sql);

    }
    //版本改变的时候调用
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
