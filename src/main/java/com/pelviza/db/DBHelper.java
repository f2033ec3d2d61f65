/*
 * Manages the SQLite file cldmind.db through Android's SQLiteOpenHelper. onCreate builds all five
 * tables in their latest shape for a fresh install. onUpgrade walks an older file forward one
 * version at a time up to version 8. The one-argument constructor always opens at
 * DATABASE_VERSION_8, so the framework calls onUpgrade whenever the stored version is lower. The
 * close helpers let callers release a cursor and a database together, skipping any null argument.
 */
package com.pelviza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final int DATABASE_VERSION_2 = 2;
    public static final int DATABASE_VERSION_3 = 3;
    public static final int DATABASE_VERSION_4 = 4;
    public static final int DATABASE_VERSION_5 = 5;
    public static final int DATABASE_VERSION_6 = 6;
    public static final int DATABASE_VERSION_7 = 7;
    public static final int DATABASE_VERSION_8 = 8;
    public static final String DATABASE_NAME = "cldmind.db";

    public DBHelper(Context context) {
        // Version 8 here is what makes the framework run onUpgrade on files stored at versions 1
        // through 7, so raising it needs a matching step in onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION_8);
    }

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Name, factory and version are passed through unchanged, so the upgrade path depends
        // entirely on the version the caller chooses.
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get every column here directly and never pass through onUpgrade, so these
        // definitions must match the end state of the upgrade chain.
        db.execSQL("CREATE TABLE IF NOT EXISTS person(_id INTEGER PRIMARY KEY AUTOINCREMENT,userName VARCHAR,userIp VARCHAR,userYu VARCHAR,userDescripte VARCHAR,userPsw VARCHAR,userLiuliang VARCHAR,userPort VARCHAR,userYuancheng INTEGER, userZhuanfa INTEGER, userHwDecoder VARCHAR, userLockPsw INTEGER,userScreen VARCHAR,versionCode VARCHAR,backState INTEGER,token VARCHAR,uuid VARCHAR,deviceScreenResolution VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS hostIp(_id INTEGER PRIMARY KEY AUTOINCREMENT, ip VARCHAR,describe VARCHAR, windowsYu VARCHAR,port VARCHAR,isSelect INTEGER,backState INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS accountNumber(_id INTEGER PRIMARY KEY AUTOINCREMENT, nickName VARCHAR,passwrod VARCHAR)");
        // gameItem already includes visible, scaleX and scaleY here, which older files only gain
        // through ALTER TABLE in onUpgrade.
        db.execSQL("CREATE TABLE IF NOT EXISTS gameItem(_id INTEGER PRIMARY KEY AUTOINCREMENT,type VARCHAR,labe VARCHAR, top INTEGER,bottom INTEGER,rightPos INTEGER,leftPos INTEGER,tag VARCHAR,isCanMove INTEGER,getX INTEGER,getY INTEGER,visible INTEGER,scaleX VARCHAR,scaleY VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS autoKey(_id INTEGER PRIMARY KEY AUTOINCREMENT,tag VARCHAR,config VARCHAR,type VARCHAR,label VARCHAR,icon VARCHAR,scaleW VARCHAR,scaleH VARCHAR, alignLeft INTEGER,alignTop INTEGER,top INTEGER,leftPos INTEGER,rightPos INTEGER,bottom INTEGER,keyCode INTEGER,dirT VARCHAR,dirB VARCHAR,dirR VARCHAR,dirL VARCHAR,dirRCode INTEGER,dirLCode INTEGER,dirTCode INTEGER,dirBCode INTEGER,sensorSpeedX INTEGER,sensorSpeedY INTEGER,mouseSpeed FLOAT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("DBHelper", "onUpgrade:  oldversion = " + oldVersion + " ,   new = " + newVersion);
        // 历史版本升级
        if (oldVersion == DATABASE_VERSION) {
            // The version-1 gameItem lacks visible, scaleX and scaleY; the later ALTER TABLE steps
            // add them and rely on this table existing first.
            db.execSQL("CREATE TABLE IF NOT EXISTS gameItem(_id INTEGER PRIMARY KEY AUTOINCREMENT,type VARCHAR,labe VARCHAR, top INTEGER,bottom INTEGER,rightPos INTEGER,leftPos INTEGER,tag VARCHAR,isCanMove INTEGER,getX INTEGER,getY INTEGER)");
            oldVersion = DATABASE_VERSION_2;
        }
        if (oldVersion == DATABASE_VERSION_2) {
            db.execSQL("ALTER TABLE person ADD COLUMN uuid TEXT");
            oldVersion = DATABASE_VERSION_3;
        }
        // Going from version 3 to 4 changes no schema, but the version still advances so the chain
        // reaches the later steps.
        if (oldVersion == DATABASE_VERSION_3) {
            oldVersion = DATABASE_VERSION_4;
        }
        if (oldVersion == DATABASE_VERSION_4) {
            db.execSQL("ALTER TABLE person ADD COLUMN deviceScreenResolution TEXT");
            oldVersion = DATABASE_VERSION_5;
        }
        if (oldVersion == DATABASE_VERSION_5) {
            db.execSQL("ALTER TABLE gameItem ADD COLUMN visible INTEGER");
            oldVersion = DATABASE_VERSION_6;
        }
        if (oldVersion == DATABASE_VERSION_6) {
            db.execSQL("ALTER TABLE gameItem ADD COLUMN scaleX TEXT");
            db.execSQL("ALTER TABLE gameItem ADD COLUMN scaleY TEXT");
            oldVersion = DATABASE_VERSION_7;
        }
        if (oldVersion == DATABASE_VERSION_7) {
            // This is the last step and uses the same autoKey definition as onCreate; oldVersion
            // is not advanced because no step follows.
            db.execSQL("CREATE TABLE IF NOT EXISTS autoKey(_id INTEGER PRIMARY KEY AUTOINCREMENT,tag VARCHAR,config VARCHAR,type VARCHAR,label VARCHAR,icon VARCHAR,scaleW VARCHAR,scaleH VARCHAR, alignLeft INTEGER,alignTop INTEGER,top INTEGER,leftPos INTEGER,rightPos INTEGER,bottom INTEGER,keyCode INTEGER,dirT VARCHAR,dirB VARCHAR,dirR VARCHAR,dirL VARCHAR,dirRCode INTEGER,dirLCode INTEGER,dirTCode INTEGER,dirBCode INTEGER,sensorSpeedX INTEGER,sensorSpeedY INTEGER,mouseSpeed FLOAT)");
        }
    }

    public void closeCursor(Cursor cursor) {
        // A null cursor is ignored, so callers can pass the result of a query that never ran.
        if (cursor == null) {
            return;
        }
        cursor.close();
    }

    public void closeDataBase(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        db.close();
    }

    public void closeDbAndCursor(SQLiteDatabase db, Cursor cursor) {
        // The cursor is closed before the database it was read from.
        closeCursor(cursor);
        closeDataBase(db);
    }
}
