/*
 * Keeps one shared database helper and maps five tables (hostIp, accountNumber, person, gameItem,
 * autoKey) to and from plain data objects. Each public method gets a database from the helper and
 * runs one insert, update, delete or query. Most methods then pass the handle back to the helper's
 * close methods in a finally block. Writes build ContentValues through a private values method,
 * and reads turn each cursor row into a new object through a private cursor method, so the column
 * names in each such pair must stay in step. No state is kept between calls apart from the shared
 * instance and its helper.
 */
package com.pelviza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBSQLManager {

    /**
     * The one helper behind every call. It is created once in the constructor, so all methods
     * share the same database name and version.
     */
    private DBHelper openHelper;
    /**
     * Shared instance, set lazily by getDBManager. It is public and not final, so other code can
     * also read or replace it.
     */
    public static DBSQLManager dbsqlManager;

    /**
     * Private so that instances come only from getDBManager. The helper is built with the fixed
     * database name, a null cursor factory and DATABASE_VERSION_8.
     */
    private DBSQLManager(Context context) {
        openHelper = new DBHelper(context, DBHelper.DATABASE_NAME, null, DBHelper.DATABASE_VERSION_8);
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two helpers.
     * Only the Context of the first call is used; later calls ignore their argument and get the
     * same instance.
     */
    public static synchronized DBSQLManager getDBManager(Context context) {
        if (dbsqlManager == null) {
            dbsqlManager = new DBSQLManager(context);
        }
        return dbsqlManager;
    }

    /**
     * Adds one hostIp row from the object's fields. SQLiteDatabase.insert returns the new row id,
     * or -1 when the insert fails, so only a positive id counts as success. A thrown exception
     * leaves result at 0 and also yields false.
     */
    public boolean insertIp(HostIpData view) {
        long result = 0;
        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            result = db.insert("hostIp", null, ipValues(view));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.closeDataBase(db);
        }
        return result > 0;
    }

    /**
     * Column names here must match those read back in CursorToIp. The backStage property is stored
     * under the column "backState", and _id is left out, so updates never change the key.
     */
    private ContentValues ipValues(HostIpData data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ip", data.getIp());
        contentValues.put("describe", data.getDescribe());
        contentValues.put("port", data.getPort());
        contentValues.put("windowsYu", data.getWindowsYu());
        contentValues.put("isSelect", data.getIsSelect());
        contentValues.put("backState", data.getBackStage());
        return contentValues;
    }

    /**
     * Removes every hostIp row whose ip equals the argument and returns true when at least one row
     * went. String.valueOf turns a null ip into the text "null", so a null argument matches only
     * rows holding that literal text. There is no try block, so a database error reaches the
     * caller instead of being printed.
     */
    public boolean deleteIp(String ip) {
        SQLiteDatabase db = null;
        db = openHelper.getWritableDatabase();
        if (db.delete("hostIp", "ip=?", new String[]{String.valueOf(ip)}) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns all hostIp rows in the order the query yields them; an empty table gives an empty
     * list, never null. If reading a row throws, the rows already read are returned and the rest
     * are dropped.
     */
    public ArrayList<HostIpData> queryIP() {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.query("hostIp", null, null, null, null, null, null);
        ArrayList<HostIpData> ipDatas = new ArrayList<>();
        try {
            // The count check keeps the do-while from running its body once on a cursor that has
            // no rows.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    HostIpData ipData = CursorToIp(cursor);
                    ipDatas.add(ipData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.closeDbAndCursor(db, cursor);
        }
        return ipDatas;
    }

    /**
     * Reads only the cursor's current row, so callers must position the cursor first. On an empty
     * cursor it returns an object whose fields keep their defaults: null strings and zero ints.
     */
    private HostIpData CursorToIp(Cursor cursor) {
        HostIpData data = new HostIpData();
        if (cursor.getCount() != 0) {
            data.setIp(cursor.getString(cursor.getColumnIndex("ip")));
            data.setDescribe(cursor.getString(cursor.getColumnIndex("describe")));
            data.setIsSelect(cursor.getInt(cursor.getColumnIndex("isSelect")));
            data.setPort(cursor.getString(cursor.getColumnIndex("port")));
            data.setWindowsYu(cursor.getString(cursor.getColumnIndex("windowsYu")));
            // _id is read back here even though ipValues never writes it. This is how updateIp
            // later finds the same row.
            data.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            data.setBackStage(cursor.getInt(cursor.getColumnIndex("backState")));
        }
        return data;
    }

    /**
     * Rewrites every mapped column of the hostIp row whose _id equals view.get_id(); for id 3 the
     * clause becomes _id='3'. Returns true only when at least one row matched. An unknown id or an
     * exception gives false.
     */
    public boolean updateIp(HostIpData view) {
        boolean issuccess = false;
        SQLiteDatabase db = null;
        db = openHelper.getWritableDatabase();
        try {
            int result = db.update("hostIp", ipValues(view), "_id='" + view.get_id() + "'",
                    null);
            if (result > 0) {
                issuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.closeDataBase(db);
        }
        return issuccess;
    }

    /**
     * Same pattern as insertIp, for the accountNumber table: true only when insert returns a
     * positive row id.
     */
    public boolean insertAccount(AccountNumberData view) {
        long result = 0;
        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            result = db.insert("accountNumber", null, accountValues(view));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.closeDataBase(db);
        }
        return result > 0;
    }

    /**
     * Only nickName and passwrod are written. "passwrod" is the column name as used here and must
     * match CursorToAccount.
     */
    private ContentValues accountValues(AccountNumberData data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("nickName", data.getNickName());
        contentValues.put("passwrod", data.getPasswrod());
        return contentValues;
    }

    /**
     * Updates nickName and passwrod of the accountNumber row matching view.get_id(). Returns true
     * when at least one row changed.
     */
    public boolean updateNameData(AccountNumberData view) {
        boolean issuccess = false;
        SQLiteDatabase db = null;
        db = openHelper.getWritableDatabase();
        try {
            int result = db.update("accountNumber", accountValues(view), "_id='" + view.get_id() + "'",
                    null);
            if (result > 0) {
                issuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.closeDataBase(db);
        }
        return issuccess;
    }

    /**
     * Deletes the accountNumber row with the given _id; for id 7 the clause is _id='7'. Errors are
     * not caught here and reach the caller.
     */
    public boolean deleteAccount(int id) {
        SQLiteDatabase db = null;
        db = openHelper.getWritableDatabase();
        if (db.delete("accountNumber", "_id='" + id + "'", null) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same loop as queryIP, for accountNumber: each row becomes one object, an empty table gives
     * an empty list, and an error midway returns the rows read so far.
     */
    public ArrayList<AccountNumberData> queryAccount() {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.query("accountNumber", null, null, null, null, null, null);
        ArrayList<AccountNumberData> ipDatas = new ArrayList<>();
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    AccountNumberData ipData = CursorToAccount(cursor);
                    ipDatas.add(ipData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.closeDbAndCursor(db, cursor);
        }
        return ipDatas;
    }

    private AccountNumberData CursorToAccount(Cursor cursor) {
        AccountNumberData data = new AccountNumberData();
        if (cursor.getCount() != 0) {
            data.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
            data.setPasswrod(cursor.getString(cursor.getColumnIndex("passwrod")));
            data.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        }
        return data;
    }

    /**
     * Inserts one person row from all user fields and returns true only for a positive row id.
     * query reads only the row with _id 1, so a row inserted here is returned by query only if it
     * has that id.
     */
    public boolean insertUserInfo(UserInfoData view) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        long result = 0;
        try {
            result = db.insert("person", null, UserInfoValues(view));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.closeDataBase(db);
        }
        return result > 0;
    }

    /**
     * Seventeen columns are written. Some property names differ from the columns they fill:
     * getLockPsw fills userLockPsw, getScreen fills userScreen and getBackStage fills backState.
     * cursorToInfo must read the same names back. _id is not written.
     */
    private ContentValues UserInfoValues(UserInfoData data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("userDescripte", data.getUserDescripte());
        contentValues.put("userIp", data.getUserIp());
        contentValues.put("userLiuliang", data.getUserLiuliang());
        contentValues.put("userName", data.getUserName());
        contentValues.put("userPort", data.getUserPort());
        contentValues.put("userPsw", data.getUserPsw());
        contentValues.put("userYu", data.getUserYu());
        contentValues.put("userYuancheng", data.getUserYuancheng());
        contentValues.put("userZhuanfa", data.getUserZhuanfa());
        contentValues.put("userHwDecoder", data.getUserHwDecoder());
        contentValues.put("userLockPsw", data.getLockPsw());
        contentValues.put("userScreen", data.getScreen());
        contentValues.put("versionCode", data.getVersionCode());
        contentValues.put("backState", data.getBackStage());
        contentValues.put("token", data.getToken());
        contentValues.put("uuid", data.getUuid());
        contentValues.put("deviceScreenResolution", data.getDeviceScreenResolution());
        return contentValues;
    }

    /**
     * Replaces all seventeen mapped columns of the person row with the object's _id, not only the
     * changed ones. Returns true when at least one row changed.
     */
    public boolean updateUserInfo(UserInfoData view) {
        boolean issuccess = false;
        SQLiteDatabase db = null;
        db = openHelper.getWritableDatabase();
        try {
            int result = db.update("person", UserInfoValues(view), "_id='" + view.get_id() + "'",
                    null);
            if (result > 0) {
                issuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.closeDataBase(db);
        }
        return issuccess;
    }

    /**
     * Reads only the person row whose _id is 1. Returns null when that row does not exist or
     * reading fails, so callers must check for null before use.
     */
    public UserInfoData query() {
        UserInfoData data = null;
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.query("person", null, "_id='1'", null, null, null, null);
        try {
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    data = cursorToInfo(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.closeDbAndCursor(db, cursor);
        }
        return data;
    }

    /**
     * Maps the current person row. userYuancheng, userZhuanfa, userLockPsw and backState are read
     * as ints and the rest as strings, so these types must agree with the setters and with
     * UserInfoValues.
     */
    private UserInfoData cursorToInfo(Cursor cursor) {
        UserInfoData data = new UserInfoData();
        if (cursor.getCount() != 0) {
            data.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            data.setUserDescripte(cursor.getString(cursor.getColumnIndex("userDescripte")));
            data.setUserIp(cursor.getString(cursor.getColumnIndex("userIp")));
            data.setUserLiuliang(cursor.getString(cursor.getColumnIndex("userLiuliang")));
            data.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
            data.setUserPort(cursor.getString(cursor.getColumnIndex("userPort")));
            data.setUserPsw(cursor.getString(cursor.getColumnIndex("userPsw")));
            data.setUserYu(cursor.getString(cursor.getColumnIndex("userYu")));
            data.setUserYuancheng(cursor.getInt(cursor.getColumnIndex("userYuancheng")));
            data.setUserZhuanfa(cursor.getInt(cursor.getColumnIndex("userZhuanfa")));
            data.setUserHwDecoder(cursor.getString(cursor.getColumnIndex("userHwDecoder")));
            data.setLockPsw(cursor.getInt(cursor.getColumnIndex("userLockPsw")));
            data.setScreen(cursor.getString(cursor.getColumnIndex("userScreen")));
            data.setVersionCode(cursor.getString(cursor.getColumnIndex("versionCode")));
            data.setBackStage(cursor.getInt(cursor.getColumnIndex("backState")));
            data.setToken(cursor.getString(cursor.getColumnIndex("token")));
            data.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            data.setDeviceScreenResolution(cursor.getString(cursor.getColumnIndex("deviceScreenResolution")));
        }
        return data;
    }

    /**
     * Inserts each key layout as its own gameItem row, with no transaction and no result. insert
     * reports a failed row by returning -1, which is ignored, so later rows still go in. A thrown
     * exception instead stops the loop, and the rows before it stay stored. A null list throws
     * inside the inner try and is only printed.
     */
    public void insertGameInfo(ArrayList<GameKeyInfoData> vies) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            try {
                for (int i = 0; i < vies.size(); i++) {
                    db.insert("gameItem", null, gamesValues(vies.get(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            openHelper.closeDataBase(db);
        }
    }

    /**
     * Position properties go to the columns top, leftPos, rightPos and bottom. getX and getY here
     * are the fields of those names, not methods. id is not written.
     */
    private ContentValues gamesValues(GameKeyInfoData data) {
        ContentValues values = new ContentValues();
        values.put("type", data.type);
        values.put("labe", data.labe);
        values.put("top", data.topPos);
        values.put("leftPos", data.leftPos);
        values.put("rightPos", data.rightPos);
        values.put("bottom", data.bottomPos);
        values.put("tag", data.tag);
        values.put("isCanMove", data.isCanMove);
        values.put("getX", data.getX);
        values.put("getY", data.getY);
        values.put("visible", data.visible);
        values.put("scaleX", data.scaleX);
        values.put("scaleY", data.scaleY);
        return values;
    }

    /**
     * Deletes every gameItem row of one type and returns how many went; zero means no row had that
     * type. Errors propagate to the caller.
     */
    public int deleteGamesData(String type) {
        SQLiteDatabase db = null;
        db = openHelper.getWritableDatabase();
        return db.delete("gameItem", "type=?", new String[]{String.valueOf(type)});
    }

    /**
     * Returns each distinct type once, in order of first appearance; rows typed A, B, A give [A,
     * B]. Each row is fully mapped just to read its type. An error partway returns the types found
     * so far.
     */
    public ArrayList<String> queryGameType() {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.query("gameItem", null, null, null, null, null, null);
        ArrayList<String> vies = new ArrayList<>();
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    GameKeyInfoData key = CursorToGameTable(cursor);
                    if (!vies.contains(key.getType())) {
                        vies.add(key.getType());
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.closeDbAndCursor(db, cursor);
        }
        return vies;
    }

    /**
     * Returns all gameItem rows of one type in query order. An unknown type gives an empty list.
     */
    public ArrayList<GameKeyInfoData> queryGameView(String type) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.query("gameItem", null,
                "type=?", new String[]{String.valueOf(type)}, null, null, null);
        ArrayList<GameKeyInfoData> vies = new ArrayList<GameKeyInfoData>();
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    GameKeyInfoData key = CursorToGameTable(cursor);
                    vies.add(key);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.closeDbAndCursor(db, cursor);
        }
        return vies;
    }

    /**
     * Reads the current gameItem row. The table's _id goes into id, top and bottom go into topPos
     * and bottomPos, and scaleX and scaleY come back as strings.
     */
    private GameKeyInfoData CursorToGameTable(Cursor cursor) {
        GameKeyInfoData key = new GameKeyInfoData();
        if (cursor.getCount() != 0) {
            key.setType(cursor.getString(cursor.getColumnIndex("type")));
            key.setLabe(cursor.getString(cursor.getColumnIndex("labe")));
            key.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            key.setTopPos(cursor.getInt(cursor.getColumnIndex("top")));
            key.setLeftPos(cursor.getInt(cursor.getColumnIndex("leftPos")));
            key.setRightPos(cursor.getInt(cursor.getColumnIndex("rightPos")));
            key.setBottomPos(cursor.getInt(cursor.getColumnIndex("bottom")));
            key.setTag(cursor.getString(cursor.getColumnIndex("tag")));
            key.setIsCanMove(cursor.getInt(cursor.getColumnIndex("isCanMove")));
            key.setGetX(cursor.getInt(cursor.getColumnIndex("getX")));
            key.setGetY(cursor.getInt(cursor.getColumnIndex("getY")));
            key.setVisible(cursor.getInt(cursor.getColumnIndex("visible")));
            key.setScaleX(cursor.getString(cursor.getColumnIndex("scaleX")));
            key.setScaleY(cursor.getString(cursor.getColumnIndex("scaleY")));
        }

        return key;
    }

    /**
     * Matches rows by the object's own labe and type, not by id, and rewrites all mapped columns
     * of every match. Two keys sharing a label within one type are therefore both overwritten. A
     * null labe or type becomes the text "null" in the match.
     */
    public void updateGameKey(GameKeyInfoData data, String type) {
        SQLiteDatabase db = null;
        db = openHelper.getWritableDatabase();
        try {
            db.update("gameItem", gamesValues(data),
                    "labe=? AND type=?",
                    new String[]{String.valueOf(data.getLabe()), String.valueOf(data.getType())});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.closeDataBase(db);
        }
    }

    /**
     * Upserts by tag. For each item, a query checks whether any autoKey row already has its
     * viewTag; if so, every such row is updated, otherwise a new row is inserted. This method
     * therefore never adds a second row for a tag that already exists. The work is not in a
     * transaction, and an exception stops the loop with earlier items already saved.
     */
    public void insertAutoKey(ArrayList<AutoKeyboardData> list) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            for (int i = 0; i < list.size(); i++) {
                Cursor cursor = db.query("autoKey", null,
                        "tag=?", new String[]{String.valueOf(list.get(i).viewTag)}, null, null, null);
                boolean exists = cursor != null && cursor.getCount() > 0;
                // The probe cursor is closed as soon as its count is known, before the write, so
                // no cursor stays open across loop iterations.
                openHelper.closeCursor(cursor);
                if (exists) {
                    db.update("autoKey", autoKeyValues(list.get(i)),
                            "tag=?",
                            new String[]{String.valueOf(list.get(i).viewTag)});
                } else {
                    db.insert("autoKey", null, autoKeyValues(list.get(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.closeDataBase(db);
        }
    }

    /**
     * Several property names differ from their columns: viewTag to tag, keyIcon to icon, keyType
     * to type, keyLabel to label, topPos to top and bottomPos to bottom. CursorToAutoKey reverses
     * this mapping and must stay in step.
     */
    private ContentValues autoKeyValues(AutoKeyboardData data) {
        ContentValues values = new ContentValues();
        values.put("tag", data.viewTag);
        values.put("config", data.config);
        values.put("icon", data.keyIcon);
        values.put("type", data.keyType);
        values.put("label", data.keyLabel);
        values.put("top", data.topPos);
        values.put("leftPos", data.leftPos);
        values.put("rightPos", data.rightPos);
        values.put("bottom", data.bottomPos);
        values.put("alignLeft", data.alignLeft);
        values.put("alignTop", data.alignTop);
        values.put("scaleW", data.scaleW);
        values.put("scaleH", data.scaleH);
        values.put("keyCode", data.keyCode);
        values.put("dirB", data.dirB);
        values.put("dirL", data.dirL);
        values.put("dirR", data.dirR);
        values.put("dirT", data.dirT);
        values.put("dirTCode", data.dirTCode);
        values.put("dirRCode", data.dirRCode);
        values.put("dirLCode", data.dirLCode);
        values.put("dirBCode", data.dirBCode);
        values.put("sensorSpeedX", data.sensorSpeedX);
        values.put("sensorSpeedY", data.sensorSpeedY);
        values.put("mouseSpeed", data.mouseSpeed);
        return values;
    }

    /**
     * Deletes every autoKey row with the tag and returns the count removed. Errors propagate to
     * the caller.
     */
    public int deleteAutoKeyByTag(String tag) {
        SQLiteDatabase db = null;
        db = openHelper.getWritableDatabase();
        return db.delete("autoKey", "tag=?", new String[]{String.valueOf(tag)});
    }

    /**
     * Returns all autoKey rows saved under one config value. No matching rows gives an empty list.
     */
    public ArrayList<AutoKeyboardData> queryAutoKeyByConfig(String config) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.query("autoKey", null,
                "config=?", new String[]{String.valueOf(config)}, null, null, null);
        ArrayList<AutoKeyboardData> vies = new ArrayList<AutoKeyboardData>();
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    AutoKeyboardData key = CursorToAutoKey(cursor);
                    vies.add(key);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openHelper.closeDbAndCursor(db, cursor);
        }
        return vies;
    }

    /**
     * Reverses autoKeyValues for the current row. mouseSpeed is read as a float, and the position,
     * alignment, code and speed columns as ints. scaleW, scaleH and the four dir labels come back
     * as strings.
     */
    private AutoKeyboardData CursorToAutoKey(Cursor cursor) {
        AutoKeyboardData key = new AutoKeyboardData();
        if (cursor.getCount() != 0) {
            key.config = cursor.getString(cursor.getColumnIndex("config"));
            key.viewTag = cursor.getString(cursor.getColumnIndex("tag"));
            key.keyLabel = cursor.getString(cursor.getColumnIndex("label"));
            key.keyIcon = cursor.getString(cursor.getColumnIndex("icon"));
            key.keyType = cursor.getString(cursor.getColumnIndex("type"));
            key.scaleW = cursor.getString(cursor.getColumnIndex("scaleW"));
            key.scaleH = cursor.getString(cursor.getColumnIndex("scaleH"));
            key.alignLeft = cursor.getInt(cursor.getColumnIndex("alignLeft"));
            key.alignTop = cursor.getInt(cursor.getColumnIndex("alignTop"));
            key.rightPos = cursor.getInt(cursor.getColumnIndex("rightPos"));
            key.bottomPos = cursor.getInt(cursor.getColumnIndex("bottom"));
            key.topPos = cursor.getInt(cursor.getColumnIndex("top"));
            key.leftPos = cursor.getInt(cursor.getColumnIndex("leftPos"));
            key.keyCode = cursor.getInt(cursor.getColumnIndex("keyCode"));
            key.dirB = cursor.getString(cursor.getColumnIndex("dirB"));
            key.dirT = cursor.getString(cursor.getColumnIndex("dirT"));
            key.dirL = cursor.getString(cursor.getColumnIndex("dirL"));
            key.dirR = cursor.getString(cursor.getColumnIndex("dirR"));
            key.dirTCode = cursor.getInt(cursor.getColumnIndex("dirTCode"));
            key.dirBCode = cursor.getInt(cursor.getColumnIndex("dirBCode"));
            key.dirLCode = cursor.getInt(cursor.getColumnIndex("dirLCode"));
            key.dirRCode = cursor.getInt(cursor.getColumnIndex("dirRCode"));
            key.sensorSpeedX = cursor.getInt(cursor.getColumnIndex("sensorSpeedX"));
            key.sensorSpeedY = cursor.getInt(cursor.getColumnIndex("sensorSpeedY"));
            key.mouseSpeed = cursor.getFloat(cursor.getColumnIndex("mouseSpeed"));
        }
        return key;
    }
}
