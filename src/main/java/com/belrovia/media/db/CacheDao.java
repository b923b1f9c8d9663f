/*
 * Reads and writes the apppackage table of a SQLite database opened through DatabaseHelper and
 * returns the rows as UrlHistoryItem objects. Each method opens the database, runs one query or
 * statement with bound arguments, then closes the cursor and the database, so no handle stays open
 * between calls. Rows have an autoincrement id but can also be matched by name or by number.
 * insert does not check for an existing name; exists can be checked first to keep one row per
 * name.
 */
package com.belrovia.media.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * apppackage 表的读写
 */
public class CacheDao {

    private DatabaseHelper dbHelper;
    Context context;
    /**
     * The dbName argument becomes the database file name, so each distinct value opens a separate
     * database.
     */
    public CacheDao(Context context,String dbName){
        this.context=context;
        dbHelper=new DatabaseHelper(context,dbName);
    }


    /**
     * 获取所有数据  # 获取全部的信息
     * @return
     */
    public List<UrlHistoryItem> findAll(){

        Log.e("获取全部的查询信\ufffd?--findAll----","--------");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<UrlHistoryItem> result=new ArrayList<>();

        //查询表 apppackage 全部列，按 id 倒序
        Cursor cursor = db.query("apppackage", null, null, null, null, null, "id desc");
        while (cursor.moveToNext()){
            UrlHistoryItem item=new UrlHistoryItem();
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String numbers = cursor.getString(cursor.getColumnIndex("number"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String times = cursor.getString(cursor.getColumnIndex("times"));

            Log.e("获取全部的查询信\ufffd?--number----",numbers+"--"+name);
            item.setId(id);
            item.setName(name);
            item.setNumber(numbers);
            item.setUrl(url);
            item.setTimes(times);
            result.add(item);
        }
        cursor.close();
        db.close();
        return result;
    }

    //添加数据
    public void insert(String name, String numbers) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only name and number are written, so url and times stay NULL for this row.
        db.execSQL("insert into apppackage (name , number) values (?,?)", new Object[]{name, numbers});
        db.close();
    }


    public void insert(String name, String numbers,String urls,String times) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("insert into apppackage (name , number , url , times) values (?,?,?,?)", new Object[]{name, numbers,urls,times});
        db.close();
    }


    public boolean exists(String name) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from apppackage where name=?", new String[]{name});
        // moveToNext is true exactly when at least one row has this name.
        boolean result = cursor.moveToNext();
        cursor.close();
        db.close();
        return result;
    }

    public void deleteByName(String names) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from apppackage where name = ?", new Object[]{names});
        db.close();
    }

    public String getNumberByName(String names) {
        String number=null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String name;

        Cursor cursor = db.rawQuery("select * from apppackage where name=?", new String[]{names});
        // If several rows share the name, each match overwrites number, so the last row in cursor
        // order wins; with no match the method returns null.
        while (cursor.moveToNext()){
            name = cursor.getString(cursor.getColumnIndex("name"));
            if(names.equals(name)){
                number = cursor.getString(cursor.getColumnIndex("number"));
                Log.e("获取  names  ---",names+"---"+number);
            }
        }
        cursor.close();
        db.close();
        return number;
    }


    public void deleteById(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from apppackage where id = ?", new Object[]{id});
        db.close();
    }


    public void deleteByNumber(String numbers) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from apppackage where number = ?", new Object[]{numbers});
        db.close();
    }

    /**
     * Deletes the database file named by dbName through the Context, and that name need not be the
     * one this DAO was built with. The helper's handle is opened before the delete and closed
     * after it.
     */
    public void deleteDatabase(String dbName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        context.deleteDatabase(dbName);
        db.close();
    }


}
