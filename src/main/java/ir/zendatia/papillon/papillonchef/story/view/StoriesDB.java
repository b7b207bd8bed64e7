/*
 * Keeps per-type story statistics in one SQLite table and tracks whether each row has been
 * uploaded. Rows are inserted unsynced by create, read in batches by getStatsToSend, flagged by
 * setSynced, and removed by delete, deleteOldStats or deleteAll. The column b holds a composite
 * key of id, key and type, built by buildKey, and every lookup by id and key goes through it.
 * Public methods catch and log exceptions, then return an empty list, a zero count or nothing.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import ir.zendatia.papillon.papillonchef.Logger;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.zendatia.papillon.papillonchef.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class StoriesDB extends SQLiteOpenHelper {

    public StoriesDB(Context context){
        // Database "stories" at version 1; onUpgrade does nothing, so raising the version alone
        // leaves the schema as it is.
        super(context, "stories", null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // a is the stat type, b the unique composite key, c the id, d the key, e the sync flag (0
        // pending, 1 sent), and f the creation time in milliseconds.
        db.execSQL("CREATE TABLE IF NOT EXISTS stats("
                + "key_id INTEGER PRIMARY KEY,"
                + "a INTEGER,"
                + "b TEXT not null unique,"
                + "c TEXT,"
                + "d TEXT,"
                + "e INTEGER,"
                + "f TEXT"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns at most count pending rows of the given type. Column c is exposed as "user_id" and d
     * as "id", so passing them back as setSynced(type, user_id, id) rebuilds the same b value.
     */
    public ArrayList<HashMap<String,String>> getStatsToSend(int type, int count){
        ArrayList<HashMap<String,String>> data = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT c, d FROM stats WHERE a = " + type + " and e = 0 limit " + count, null);
            // moveToFirst is false on an empty result, which leaves the list empty; an exception
            // part way through returns the rows gathered so far.
            if (cursor.moveToFirst()) {
                do {
                    HashMap<String, String> item = new HashMap<>();
                    item.put("id", cursor.getString(cursor.getColumnIndex("d")));
                    item.put("user_id", cursor.getString(cursor.getColumnIndex("c")));
                    data.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            Logger.recordException(e);
        }
        return data;
    }

    /**
     * Counts pending rows of the type by stepping through the cursor; returns 0 when none match or
     * the query fails.
     */
    public int getStatsToSendCount(int type){
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT key_id FROM stats WHERE a = " + type + " and e = 0", null);
            if (cursor.moveToFirst()) {
                do {
                    count++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            Logger.recordException(e);
        }
        return count;
    }

    /**
     * Same count as getStatsToSendCount but includes rows already synced.
     */
    public int getStatsCount(int type){
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT key_id FROM stats WHERE a = " + type, null);
            if (cursor.moveToFirst()) {
                do {
                    count++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            Logger.recordException(e);
        }
        return count;
    }

    public void create(int o, String id, String key, long current_time) {
        try {
            // The existence check keeps a repeated create for the same id, key and type from
            // inserting a second row; a duplicate that still reached insert would hit the unique
            // constraint on b.
            if (!hasStat(o, id, key)) {
                SQLiteDatabase database = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("a", o);
                values.put("b", buildKey(id, key, o));
                values.put("c", id);
                values.put("d", key);
                // New rows start pending; f is the timestamp deleteOldStats later compares
                // against.
                values.put("e", 0);
                values.put("f", current_time);
                database.insert("stats", null, values);
            }
        }catch (Exception e){
            Logger.recordException(e);
        }
    }

    /**
     * Not wrapped in its own try, so a query failure propagates to create's catch and no row is
     * inserted.
     */
    private boolean hasStat(int o, String id, String key){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT * FROM stats WHERE a = " + o + " and b = ?", new String[]{buildKey(id, key, o)});
        if (cur != null && cur.getCount() > 0) {
            cur.close();
            return true;
        } else {
            if(cur != null)
                cur.close();
            return false;
        }
    }

    public void setSynced(int o, String id, String key) {
        try {
            // Setting e to 1 drops the row from getStatsToSend and makes it eligible for
            // deleteOldStats.
            String sql = "UPDATE stats SET e = 1 WHERE a = " + o + " and b = ?";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql, new Object[]{buildKey(id, key, o)});
            db.close();
        }catch (Exception e){
            Logger.recordException(e);
        }
    }

    public void delete(int o, String id, String key) {
        try {
            String sql = "DELETE FROM stats WHERE a = " + o + " and b = ?";
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql, new Object[]{buildKey(id, key, o)});
            db.close();
        }catch (Exception e){
            Logger.recordException(e);
        }
    }

    public void deleteOldStats(int o, long time_diff) {
        try {
            // Only synced rows older than the cutoff go; pending rows are never removed here
            // however old they are.
            String sql = "DELETE FROM stats WHERE a = " + o + " and e = 1 and f < " + time_diff;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
            db.close();
        }catch (Exception e){
            Logger.recordException(e);
        }
    }

    public void deleteAll(){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Clears rows of every type, synced or not.
            db.delete("stats", null, null);
        }catch (Exception e){
            Logger.recordException(e);
        }
    }

    private String buildKey(String id, String key, int o){
        // For example id "u7", key "s42" and type 1 give "u7:s42:1", so the same id and key under
        // another type is a separate row.
        return id + ":" + key + ":" + o;
    }
}
