package ir.tapsell.plus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages the app's local SQLite database of categories, recipes, ingredients,
 * units, notes, shopping cart items and messages.
 */
public class LocalDatabase extends SQLiteOpenHelper {

    /** Kinds of the likes table, column a. */
    public static final int LIKE_RECIPE = 1;
    public static final int LIKE_PICTURE = 2;
    public static final int LIKE_ARTICLE = 3;

    /**
     * Opens the database file "catfood" at schema version 11. Raising that number runs onUpgrade
     * on existing installs.
     */
    public LocalDatabase(Context context) {
        super(context, "catfood", null, 11);
    }

    /**
     * Imports the rows of the "c" array of a JSON string, binding the fields
     * a, b and c to the given insert statement.
     *
     * @param data      JSON string holding the rows.
     * @param sql       The SQL insert statement to execute.
     * @return  True for success, otherwise false.
     */
    public boolean G0(String data, String sql) {
        // Rules shared by the importers below: the statement is compiled once and all rows go in
        // one transaction. A row missing a key, or a failing insert, rolls back every row of this
        // call and returns false. An empty "c" array commits nothing and returns true. An invalid
        // sql string throws from compileStatement, before the try, instead of returning false.
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);

        db.beginTransaction();
        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONArray rows = jsonObj.getJSONArray("c");

            for (int i = 0; i < rows.length(); i++) {

                JSONObject jsonRow = rows.getJSONObject(i);
                statement.clearBindings();
                // getString also accepts numbers and booleans and binds their text, so numeric ids
                // arrive as TEXT.
                statement.bindString(1, jsonRow.getString("a"));
                statement.bindString(2, jsonRow.getString("b"));
                statement.bindString(3, jsonRow.getString("c"));

                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logSilently(e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Imports the rows of the "c" array of a JSON string, binding the fields
     * a to e to the given insert statement.
     *
     * @param data      JSON string holding the rows.
     * @param sql       The SQL insert statement to execute.
     * @return  True for success, otherwise false.
     */
    public boolean F0(String data, String sql) {
        // Same rules as G0; the sql needs five placeholders taking a to e in order.
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);

        db.beginTransaction();
        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONArray rows = jsonObj.getJSONArray("c");

            for (int i = 0; i < rows.length(); i++) {

                JSONObject jsonRow = rows.getJSONObject(i);
                statement.clearBindings();
                statement.bindString(1, jsonRow.getString("a"));
                statement.bindString(2, jsonRow.getString("b"));
                statement.bindString(3, jsonRow.getString("c"));
                statement.bindString(4, jsonRow.getString("d"));
                statement.bindString(5, jsonRow.getString("e"));

                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logSilently(e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Imports the rows of the "c" array of a JSON string, binding the fields
     * a to e to the given insert statement.
     *
     * @param data      JSON string holding the rows.
     * @param sql       The SQL insert statement to execute.
     * @return  True for success, otherwise false.
     */
    public boolean K0(String data, String sql) {
        // Same as F0: five placeholders taking a to e.
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);

        db.beginTransaction();
        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONArray rows = jsonObj.getJSONArray("c");

            for (int i = 0; i < rows.length(); i++) {

                JSONObject jsonRow = rows.getJSONObject(i);
                statement.clearBindings();
                statement.bindString(1, jsonRow.getString("a"));
                statement.bindString(2, jsonRow.getString("b"));
                statement.bindString(3, jsonRow.getString("c"));
                statement.bindString(4, jsonRow.getString("d"));
                statement.bindString(5, jsonRow.getString("e"));

                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logSilently(e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Imports the rows of the "c" array of a JSON string, binding the fields
     * a to e and a bundled asset image path built from field a.
     *
     * @param data      JSON string holding the rows.
     * @param sql       The SQL insert statement to execute.
     * @return  True for success, otherwise false.
     */
    public boolean C0(String data, String sql) {
        // Same as F0, plus a sixth placeholder for the image path.
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);

        db.beginTransaction();
        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONArray rows = jsonObj.getJSONArray("c");

            for (int i = 0; i < rows.length(); i++) {

                JSONObject jsonRow = rows.getJSONObject(i);
                statement.clearBindings();
                statement.bindString(1, jsonRow.getString("a"));
                statement.bindString(2, jsonRow.getString("b"));
                statement.bindString(3, jsonRow.getString("c"));
                statement.bindString(4, jsonRow.getString("d"));
                statement.bindString(5, jsonRow.getString("e"));
                statement.bindString(6, "file:///android_asset/imgs/c"
                        + jsonRow.getString("a") + ".jpg");

                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logSilently(e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Imports the rows of the "c" array of a JSON string, binding the fields
     * a to f to the given insert statement.
     *
     * @param data      JSON string holding the rows.
     * @param sql       The SQL insert statement to execute.
     * @return  True for success, otherwise false.
     */
    public boolean job_oitems(String data, String sql) {
        // Same rules as G0 with six placeholders, a to f. The oitems table is dropped since
        // version 10, so an insert into it fails at compileStatement.
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);

        db.beginTransaction();
        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONArray rows = jsonObj.getJSONArray("c");

            for (int i = 0; i < rows.length(); i++) {

                JSONObject jsonRow = rows.getJSONObject(i);
                statement.clearBindings();
                statement.bindString(1, jsonRow.getString("a"));
                statement.bindString(2, jsonRow.getString("b"));
                statement.bindString(3, jsonRow.getString("c"));
                statement.bindString(4, jsonRow.getString("d"));
                statement.bindString(5, jsonRow.getString("e"));
                statement.bindString(6, jsonRow.getString("f"));

                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logSilently(e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * One row of the oitems table that job_oitems fills: a id, b parent id, c name, d hid,
     * e picture number ("0" for none), f content. The table is dropped since version 10, so the
     * query throws and the callers report a database error. Null when no row has the id.
     */
    public HashMap getOitem(String id) {
        ArrayList<HashMap<String, String>> items = readOitems("a = ?", id);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The oitems rows under one parent id, in their stored order.
     */
    public ArrayList getOitems(String parentId) {
        return readOitems("b = ?", parentId);
    }

    private ArrayList<HashMap<String, String>> readOitems(String where, String arg) {
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM oitems WHERE " + where, new String[] { arg });

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("id", cursor.getString(cursor.getColumnIndex("a")));
                item.put("name", cursor.getString(cursor.getColumnIndex("c")));
                item.put("hid", cursor.getString(cursor.getColumnIndex("d")));
                item.put("img_url", cursor.getString(cursor.getColumnIndex("e")));
                item.put("content", cursor.getString(cursor.getColumnIndex("f")));
                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return items;
    }

    /**
     * The picture address ("smg") of every stored recipe that has one, for the bulk image download.
     */
    public ArrayList getImages() {
        ArrayList<HashMap<String, String>> images = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT e FROM recipes WHERE e IS NOT NULL", null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> image = new HashMap<String, String>();
                image.put("smg", cursor.getString(0));
                images.add(image);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return images;
    }

    /**
     * Imports recipe rows from the "c" array of a JSON string, adding fixed
     * author values to each row.
     *
     * @param data      JSON string holding the rows.
     * @param sql       The SQL insert statement to execute.
     * @return  True for success, otherwise false.
     */
    public boolean J0(String data, String sql) {
        // The sql must hold 20 placeholders in this order. Positions 17 to 20 get the same fixed
        // values for every row. A row missing any read key rolls back all rows and returns false.
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);

        db.beginTransaction();
        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONArray rows = jsonObj.getJSONArray("c");

            for (int i = 0; i < rows.length(); i++) {

                JSONObject jsonRow = rows.getJSONObject(i);
                statement.clearBindings();
                statement.bindString(1, jsonRow.getString("a"));
                statement.bindString(2, jsonRow.getString("b"));
                statement.bindString(3, jsonRow.getString("c"));
                statement.bindString(4, jsonRow.getString("d"));
                statement.bindString(5, jsonRow.getString("p"));

                statement.bindString(6, jsonRow.getString("f"));
                statement.bindString(7, jsonRow.getString("g"));
                statement.bindString(8, jsonRow.getString("h"));
                statement.bindString(9, jsonRow.getString("i"));
                statement.bindString(10, jsonRow.getString("j"));

                statement.bindString(11, jsonRow.getString("k"));
                statement.bindString(12, jsonRow.getString("l"));
                statement.bindString(13, jsonRow.getString("m"));
                statement.bindString(14, jsonRow.getString("n"));
                statement.bindString(15, jsonRow.getString("o"));

                statement.bindString(16, jsonRow.getString("p"));
                statement.bindString(17, "نمونه");
                statement.bindString(18, "sample");
                statement.bindString(19, "https://cdn.example/files/assets/icon.png");
                statement.bindString(20, "c44d47");

                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logSilently(e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
    /**
     * Imports the rows of the "c" array of a JSON string, binding the fields
     * a and b to the given insert statement.
     *
     * @param data      JSON string holding the rows.
     * @param sql       The SQL insert statement to execute.
     * @return  True for success, otherwise false.
     */
    public boolean L0(String data, String sql) {
        // Same rules as G0 with two placeholders, a and b.
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);

        db.beginTransaction();
        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONArray rows = jsonObj.getJSONArray("c");

            for (int i = 0; i < rows.length(); i++) {

                JSONObject jsonRow = rows.getJSONObject(i);
                statement.clearBindings();
                statement.bindString(1, jsonRow.getString("a"));
                statement.bindString(2, jsonRow.getString("b"));

                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logSilently(e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Imports the rows of the "c" array of a JSON string, binding the fields
     * a and b to the given insert statement.
     *
     * @param data      JSON string holding the rows.
     * @param sql       The SQL insert statement to execute.
     * @return  True for success, otherwise false.
     */
    public boolean z0(String data, String sql) {
        // Same as L0: two placeholders, a and b.
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);

        db.beginTransaction();
        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONArray rows = jsonObj.getJSONArray("c");

            for (int i = 0; i < rows.length(); i++) {

                JSONObject jsonRow = rows.getJSONObject(i);
                statement.clearBindings();
                statement.bindString(1, jsonRow.getString("a"));
                statement.bindString(2, jsonRow.getString("b"));

                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logSilently(e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Updates a shopping cart item, matched by its key_id.
     *
     * @param hashMap   The item data as a hashmap, including its key_id.
     *
     * @return  The number of affected rows
     */
    public int updateShoppingItem(HashMap<String, String> hashMap) {
        // Matched on key_id; putting key_id again writes the same value back. Fields missing from
        // the map are set to NULL.
        SQLiteDatabase db = this.getWritableDatabase();

        // Define values for updating the right row.
        ContentValues values = new ContentValues();
        values.put("key_id", hashMap.get("key_id"));
        values.put("name", hashMap.get("name"));
        values.put("num", hashMap.get("num"));
        values.put("unit", hashMap.get("unit"));

        // Updating row
        return db.update("shopping_cart", values, "key_id = ?",
                new String[] { hashMap.get("key_id") });
    }

    /**
     * Deletes the category links of a recipe.
     *
     * @param recipeId     ID of the recipe whose category links are deleted.
     */
    public void deleteRecipeCategories(String recipeId) {
        // Only the cat_recipe links go; the recipe row and its ingredient links stay.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("cat_recipe", "a = ?", new String[] { recipeId });
    }

    /**
     * Adds category links for a recipe.
     *
     * @param recipeId          The id of the recipe.
     * @param cats              JSON array of the categories, each with an "id".
     */
    public void F(String recipeId, JSONArray cats) {
        try {
            // No delete first and no transaction. Calling this twice for one recipe stores every
            // link twice. An element without "id" stops the loop with the earlier links already
            // inserted.
            SQLiteDatabase db = this.getWritableDatabase();

            for (int i = 0; i < cats.length(); i++) {
                ContentValues values = new ContentValues();
                values.put("b", cats.getJSONObject(i).getString("id"));
                values.put("a", recipeId);
                db.insert("cat_recipe", null, values);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Replaces the category links of a recipe.
     *
     * @param recipeId          The id of the recipe.
     * @param cats              JSON array of the categories, each with an "id".
     */
    public void G1(String recipeId, JSONArray cats) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // The delete and the inserts are separate statements, not one transaction. If an
            // element lacks "id", the old links are gone and only the elements before it are
            // linked. An empty array just removes all links.
            db.delete("cat_recipe", "a = ?", new String[] { recipeId });

            for (int i = 0; i < cats.length(); i++) {
                ContentValues values = new ContentValues();
                values.put("b", cats.getJSONObject(i).getString("id"));
                values.put("a", recipeId);
                db.insert("cat_recipe", null, values);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Inserts a new message into the database
     *
     * @param hashMap   The message to insert
     *
     */
    public void insertMessage(HashMap<String, String> hashMap) {
        // Missing keys are stored as NULL. Because messages.id is UNIQUE, an id already stored
        // makes the insert fail, and the old row keeps its values, including seen.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("id", hashMap.get("id"));
        values.put("type", hashMap.get("type"));
        values.put("seen", hashMap.get("seen"));
        values.put("message_title", hashMap.get("message_title"));
        values.put("message_text", hashMap.get("message_text"));
        values.put("message_image", hashMap.get("message_image"));
        values.put("message_date", hashMap.get("message_date"));
        values.put("message_json_todo", hashMap.get("message_json_todo"));
        values.put("message_toast", hashMap.get("message_toast"));
        values.put("message_has_auto_link", hashMap.get("message_has_auto_link"));
        values.put("message_is_html", hashMap.get("message_is_html"));

        values.put("notif_title", hashMap.get("notif_title"));
        values.put("notif_text", hashMap.get("notif_text"));
        values.put("notif_text_small", hashMap.get("notif_text_small"));
        values.put("notif_ticker", hashMap.get("notif_ticker"));
        values.put("notif_summary", hashMap.get("notif_summary"));

        values.put("notif_json_todo", hashMap.get("notif_json_todo"));
        values.put("notif_has_sound", hashMap.get("notif_has_sound"));

        db.insert("messages", null, values);
    }

    /**
     * Creates the list of message ids that are already stored locally.
     *
     * @return An ArrayList of the IDs that are already stored.
     */
    public ArrayList getMessageIds() {
        // Holds the ids of all stored messages of any type. An empty table gives an empty list.
        ArrayList<String> idList = new ArrayList<>();
        String query = "SELECT  id FROM messages";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                idList.add(cursor.getString(cursor.getColumnIndex("id")));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return idList;
    }

    /**
     * Lists all the notes items.
     */
    public ArrayList<HashMap> S() {
        // The hid column d is not copied here; A1 returns it.
        ArrayList<HashMap> notesList = new ArrayList<HashMap>();

        String query = "SELECT  * FROM snotes";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", cursor.getString(cursor.getColumnIndex("b")));
                map.put("id", cursor.getString(cursor.getColumnIndex("a")));
                map.put("content", cursor.getString(cursor.getColumnIndex("c")));
                map.put("type", cursor.getString(cursor.getColumnIndex("e")));
                notesList.add(map);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return notesList;
    }

    /**
     * Lists ingredients
     */
    public ArrayList<HashMap> R() {
        // Only id, name and is_group are returned. Description and thumb are left out; l0 returns
        // the thumb.
        ArrayList<HashMap> ingredientsList = new ArrayList<>();

        String query = "SELECT  * FROM ingredients";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", cursor.getString(cursor.getColumnIndex("a")));
                map.put("name", cursor.getString(cursor.getColumnIndex("b")));
                map.put("is_group", cursor.getString(cursor.getColumnIndex("c")));
                ingredientsList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return ingredientsList;
    }

    /**
     * Lists the messages of type 2 or 3, newest first.
     */
    public ArrayList<HashMap<String, String>> getMessages() {
        ArrayList<HashMap<String, String>> messageList = new ArrayList<>();

        // type is a TEXT column, so SQLite turns the literals 2 and 3 into text and matches only
        // values stored exactly as "2" or "3". message_date is TEXT too, so the order is by text.
        // Dates come out newest first only when every value has the same width and format.
        String selectQuery = "SELECT  * FROM messages WHERE type = 2 OR type = 3"
                + " ORDER BY message_date DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", cursor.getString(cursor.getColumnIndex("id")));
                map.put("type", cursor.getString(cursor.getColumnIndex("type")));
                map.put("seen", cursor.getString(cursor.getColumnIndex("seen")));
                map.put("message_title", cursor.getString(cursor.getColumnIndex("message_title")));
                map.put("message_text", cursor.getString(cursor.getColumnIndex("message_text")));
                map.put("message_image", cursor.getString(cursor.getColumnIndex("message_image")));
                map.put("message_date", cursor.getString(cursor.getColumnIndex("message_date")));
                map.put("message_json_todo", cursor.getString(cursor.getColumnIndex("message_json_todo")));
                map.put("message_toast", cursor.getString(cursor.getColumnIndex("message_toast")));
                map.put("message_has_auto_link", cursor.getString(cursor.getColumnIndex("message_has_auto_link")));
                map.put("message_is_html", cursor.getString(cursor.getColumnIndex("message_is_html")));

                map.put("notif_title", cursor.getString(cursor.getColumnIndex("notif_title")));
                map.put("notif_text", cursor.getString(cursor.getColumnIndex("notif_text")));
                map.put("notif_text_small", cursor.getString(cursor.getColumnIndex("notif_text_small")));
                map.put("notif_ticker", cursor.getString(cursor.getColumnIndex("notif_ticker")));
                map.put("notif_summary", cursor.getString(cursor.getColumnIndex("notif_summary")));

                map.put("notif_json_todo", cursor.getString(cursor.getColumnIndex("notif_json_todo")));
                map.put("notif_has_sound", cursor.getString(cursor.getColumnIndex("notif_has_sound")));

                messageList.add(map);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return messageList;
    }

    /**
     * Inserts a new shopping item
     *
     * @param hashMap   The shopping item
     *
     */
    public void addShoppingItem(HashMap<String, String> hashMap) {
        // key_id is left out so SQLite assigns the next rowid. It goes back into the item, as getShoppingItems
        // would return it, for updateShoppingItem and deleteShoppingItem.
        SQLiteDatabase db = this.getWritableDatabase();
        // Inserting Row
        ContentValues values = new ContentValues();
        values.put("name", hashMap.get("name"));
        values.put("num", hashMap.get("num"));
        values.put("unit", hashMap.get("unit"));

        hashMap.put("key_id", String.valueOf(db.insert("shopping_cart", null, values)));
    }

    /**
     * Lists all the shopping items.
     */
    public ArrayList<HashMap<String, String>> getShoppingItems() {
        ArrayList<HashMap<String, String>> itemsList = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM shopping_cart";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("key_id", cursor.getString(cursor.getColumnIndex("key_id")));
                map.put("name", cursor.getString(cursor.getColumnIndex("name")));
                map.put("num", cursor.getString(cursor.getColumnIndex("num")));
                map.put("unit", cursor.getString(cursor.getColumnIndex("unit")));
                itemsList.add(map);
            } while (cursor.moveToNext());
        }

        // Closing cursor
        cursor.close();

        return itemsList;
    }

    /**
     * Same function as insert, but for bulk insertion.
     *
     * @param itemsArray    A HashMap array of shopping items ready for insertion.
     *
     */

    public void addShoppingItems(ArrayList<HashMap<String, String>> itemsArray) {
        // Each insert commits on its own, so a failure midway keeps the items before it.
        SQLiteDatabase db = this.getWritableDatabase();

        // The loop
        for (int i = 0; i < itemsArray.size(); i++) {
            HashMap<String, String> hashMap = itemsArray.get(i);

            // Inserting Row
            ContentValues values = new ContentValues();
            values.put("name", hashMap.get("name"));
            values.put("num", hashMap.get("num"));
            values.put("unit", hashMap.get("unit"));

            db.insert("shopping_cart", null, values);
        }
    }

    /**
     * Deletes by the key_id returned from getShoppingItems; an unknown key_id deletes nothing.
     */
    public void deleteShoppingItem(String itemKeyId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("shopping_cart", "key_id = ?", new String[] { itemKeyId });
    }

    /**
     * Lists all recipes that have steps.
     */
    public ArrayList<OfflineRecipe> getRecipesWithSteps() {
        // Rows with NULL steps are brief rows, as written by D and i1, so only fully stored
        // recipes are listed. getInt gives 0 for a NULL column.
        ArrayList<OfflineRecipe> recipeDetails = new ArrayList<OfflineRecipe>();
        String selectQuery;

        selectQuery = "SELECT  * FROM recipes WHERE d IS NOT NULL";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                OfflineRecipe recipe = new OfflineRecipe();

                recipe.a = cursor.getString(cursor.getColumnIndex("a"));
                recipe.b = cursor.getString(cursor.getColumnIndex("b"));
                recipe.m = cursor.getString(cursor.getColumnIndex("c")); // Caption
                recipe.n = cursor.getString(cursor.getColumnIndex("d")); // Steps
                recipe.c = cursor.getString(cursor.getColumnIndex("e")); // Img url
                recipe.o = cursor.getString(cursor.getColumnIndex("f")); // Other notes
                recipe.p = cursor.getInt(cursor.getColumnIndex("h")); // Serving num
                recipe.q = cursor.getInt(cursor.getColumnIndex("g")); // Serving type
                recipe.r = cursor.getInt(cursor.getColumnIndex("j")); // Hardness
                recipe.s = cursor.getInt(cursor.getColumnIndex("l")); // Prep time
                recipe.t = cursor.getInt(cursor.getColumnIndex("m")); // bake time
                recipe.u = cursor.getString(cursor.getColumnIndex("n")); // Meal
                recipe.v = cursor.getInt(cursor.getColumnIndex("o")); // Updated at
                recipe.w = cursor.getString(cursor.getColumnIndex("p")); // img org

                // Both d and e of each item get the approved date.
                recipe.e = recipe.d = cursor.getString(cursor.getColumnIndex("k")); // Approved date
                recipe.i = cursor.getString(cursor.getColumnIndex("ua")); // user name
                recipe.k = cursor.getString(cursor.getColumnIndex("ud")); // user color
                recipe.j = cursor.getString(cursor.getColumnIndex("ub")); // user hid
                recipe.l = cursor.getString(cursor.getColumnIndex("uc")); // user pic

                recipeDetails.add(recipe);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return recipeDetails;
    }

    /**
     * Deletes a recipe by its id.
     *
     * @param recipeId   The recipeId we're deleting.
     */
    public void j1(String recipeId) {
        // Removes every row with this hid. Its cat_recipe and ingredient_recipe links stay until deleteRecipeCategories
        // and deleteRecipeIngredients remove them.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("recipes", "a = ?", new String[] { recipeId });
    }

    /**
     * Deletes all ingredient links of a recipe.
     *
     * @param recipeId   The recipe id whose ingredient links we're deleting.
     */
    public void deleteRecipeIngredients(String recipeId) {
        // Only the ingredient links go; the recipe row stays.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("ingredient_recipe", "a = ?", new String[] { recipeId });
    }

    /**
     * Adds an ingredient to a recipe.
     */
    public void addRecipeIngredient(String ingredientId, String comment,
                   String recipeId, String unitId, String unitNum) {
        // Parameters and columns differ in order: b is the ingredient, a the recipe, e the
        // comment, c the unit id and d the amount.
        SQLiteDatabase db = this.getWritableDatabase();
        // Inserting Row
        ContentValues values = new ContentValues();
        values.put("b", ingredientId);
        values.put("a", recipeId);
        values.put("e", comment);
        values.put("c", unitId);
        values.put("d", unitNum);

        db.insert("ingredient_recipe", null, values);
    }

    /**
     * No check for an existing id; ingredientExists tells whether one exists and s0 updates it. A null desc
     * stores NULL, not the column default '1'.
     */
    public void insertIngredient(String ingId, String ingName, String isGroup,
                   String thumbUrl, String desc) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Inserting Row
        ContentValues values = new ContentValues();
        values.put("a", ingId);
        values.put("b", ingName);
        values.put("c", isGroup);
        values.put("e", thumbUrl);
        values.put("d", desc);

        db.insert("ingredients", null, values);

    }

    /**
     * Get the categories a specific recipe belongs to.
     *
     * @param recipeId      ID of the recipe to search for.
     *
     * @return  An arrayList containing hashMaps with each category's id and name.
     */
    public ArrayList<HashMap<String, String>> k(String recipeId) {
        ArrayList<HashMap<String, String>> catNames = new ArrayList<HashMap<String, String>>();
        String selectQuery;

        // The inner join drops links whose category id has no row in cats. A category stored twice
        // in cats appears twice.
        selectQuery = "SELECT cats.a as id , cats.b as name FROM cats " +
                "INNER JOIN cat_recipe ON cats.a = cat_recipe.b " +
                "WHERE cat_recipe.a = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(recipeId) });

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", cursor.getString(cursor.getColumnIndex("id")));
                map.put("name", cursor.getString(cursor.getColumnIndex("name")));

                catNames.add(map);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return catNames;
    }

    /**
     * Get a single note by its id.
     *
     * @param noteId      ID of the note.
     *
     * @return  A hashMap with the note's content, name, type and hid.
     */
    public HashMap A1(String noteId) {
        String selectQuery = "SELECT  * FROM snotes WHERE a = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(noteId) });
        HashMap<String, String> note;

        if (cursor != null) {
            moveToFirstOrThrow(cursor);

            note = new HashMap<String, String>();
            note.put("content", cursor.getString(cursor.getColumnIndex("c")));
            note.put("name", cursor.getString(cursor.getColumnIndex("b")));
            note.put("type", cursor.getString(cursor.getColumnIndex("e")));
            note.put("hid", cursor.getString(cursor.getColumnIndex("d")));

            cursor.close();

            return note;
        }

        return new HashMap<String, String>();
    }

    /**
     * Get Ingredients map array that contain a specific recipe.
     * To be used in showing a recipe's ingredients in UI.
     *
     * @param recipeId      ID of the recipe to search for.
     *
     * @return  An arrayList containing hashMaps with each ingredient info.
     */
    public ArrayList<HashMap<String, String>> l0(String recipeId) {
        ArrayList<HashMap<String, String>> returningList = new ArrayList<HashMap<String, String>>();
        String selectQuery;

        // Both joins are inner, so a link whose ingredient or unit row is missing is left out. The
        // list can therefore be shorter than the count from U.
        selectQuery = "SELECT ingredients.b as ingredient_name , " +
                "ingredients.a as ingredient_id , " +
                "ingredients.c as ingredient_is_group , " +
                "ingredients.e as ingredient_img_thumb , " +
                "units.b as unit_name , units.a as unit_id , " +
                "ingredient_recipe.d as unit_num , " +
                "ingredient_recipe.e as ingredient_comment " +
                "FROM ingredient_recipe " +
                "INNER JOIN ingredients ON ingredients.a = ingredient_recipe.b " +
                "INNER JOIN units ON units.a = ingredient_recipe.c " +
                "WHERE ingredient_recipe.a = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(recipeId) });

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ingredient_id", cursor.getString(cursor.getColumnIndex("ingredient_id")));
                map.put("ingredient_name", cursor.getString(cursor.getColumnIndex("ingredient_name")));
                map.put("ingredient_is_group", cursor.getString(cursor.getColumnIndex("ingredient_is_group")));
                map.put("ingredient_img_thumb", cursor.getString(cursor.getColumnIndex("ingredient_img_thumb")));

                map.put("unit_name", cursor.getString(cursor.getColumnIndex("unit_name")));
                map.put("unit_id", cursor.getString(cursor.getColumnIndex("unit_id")));
                map.put("unit_num", cursor.getString(cursor.getColumnIndex("unit_num")));
                map.put("ingredient_comment", cursor.getString(cursor.getColumnIndex("ingredient_comment")));

                returningList.add(map);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return returningList;
    }

    /**
     * Select the recipe ids that belong to a category, each wrapped in single quotes.
     *
     * @param catId        ID of the category to search for.
     *
     * @return  Quoted recipe Ids array.
     */
    public ArrayList l(String catId) {
        ArrayList<String> recipeIds = new ArrayList<>();
        String query = "SELECT  * FROM cat_recipe WHERE b = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(catId) });

        if (cursor.moveToFirst()) {
            do {
                // Each id is wrapped in single quotes, e.g. 57 becomes "'57'". hidArgs strips them
                // again before p1 and q1 bind the ids. getRecipeIdsOfIngredient returns ids without quotes.
                recipeIds.add("'" + cursor.getString(cursor.getColumnIndex("a")) + "'");
            } while (cursor.moveToNext());
        }

        cursor.close();

        return recipeIds;
    }

    /**
     * Select the recipe ids that belong to an ingredient
     *
     * @param ingId        ID of the ingredient to search for.
     *
     * @return  recipe Ids array.
     */
    public ArrayList getRecipeIdsOfIngredient(String ingId) {
        ArrayList<String> recipeIds = new ArrayList<>();
        String selectQuery = "SELECT  a FROM ingredient_recipe WHERE b = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(ingId) });

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                recipeIds.add(cursor.getString(cursor.getColumnIndex("a")));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return recipeIds;
    }

    /**
     * Counts the number of ingredients that belong to a specific recipe.
     *
     * @param recipeId        ID of the recipe to search for.
     *
     * @return  The number of ingredient rows of the recipe.
     */
    public int U(String recipeId) {
        int count = 0;
        // Counts link rows directly, including the ones l0 drops for a missing ingredient or unit.
        String selectQuery = "SELECT  b FROM ingredient_recipe WHERE a = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(recipeId) });

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
            return count;
        } else {
            return 0;
        }
    }

    public boolean w(String catId) {
        String query = "SELECT  * FROM cats WHERE a = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(catId) });

        if (cursor != null) {
            boolean hasTheItem = cursor.getCount() > 0;
            cursor.close();
            return hasTheItem;
        }

        return false;
    }

    public boolean ingredientExists(String ingId) {
        String query = "SELECT  * FROM ingredients WHERE a = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(ingId) });

        if (cursor != null) {
            boolean hasTheItem = cursor.getCount() > 0;
            cursor.close();
            return hasTheItem;
        }

        return false;
    }

    /**
     * Columns a to f take id, name, parent_id, type, list_order and img_url. Inserting an id
     * already present adds a second row; w reports whether it exists.
     */
    public void insertCategory(HashMap<String, String> hashMap) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Inserting Row
        ContentValues values = new ContentValues();
        values.put("a", hashMap.get("id"));
        values.put("b", hashMap.get("name"));
        values.put("f", hashMap.get("img_url"));
        values.put("e", hashMap.get("list_order"));
        values.put("c", hashMap.get("parent_id"));
        values.put("d", hashMap.get("type"));
        db.insert("cats", null, values);
    }

    /**
     * Adds one link. The same pair can be stored twice, since cat_recipe has no unique constraint.
     */
    public void f(String catId, String recipeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Inserting Row
        ContentValues values = new ContentValues();
        values.put("b", catId);
        values.put("a", recipeId);

        db.insert("cat_recipe", null, values);
    }

    /**
     * Add a new recipe. The key is not part of the Map
     */
    public void insertRecipe(HashMap<String, String> hashMap) {
        // Missing keys are stored as NULL. A NULL steps value hides the recipe from getRecipesWithSteps, hasFullRecipe and o1.
        SQLiteDatabase db = this.getWritableDatabase();

        // Inserting Row
        ContentValues values = new ContentValues();
        values.put("a", hashMap.get("hid"));
        values.put("b", hashMap.get("name"));
        values.put("c", hashMap.get("caption"));
        values.put("d", hashMap.get("steps"));
        values.put("e", hashMap.get("img_url"));
        values.put("f", hashMap.get("other_notes"));

        values.put("h", hashMap.get("serving_num"));
        values.put("g", hashMap.get("serving_type"));
        values.put("i", hashMap.get("is_premium"));
        values.put("j", hashMap.get("hardness"));
        values.put("l", hashMap.get("prep_time"));

        values.put("m", hashMap.get("bake_time"));
        values.put("n", hashMap.get("meal"));
        values.put("o", hashMap.get("updated_at"));
        values.put("p", hashMap.get("img_org"));
        values.put("k", hashMap.get("approved_date"));

        values.put("ua", hashMap.get("u_name"));
        values.put("ud", hashMap.get("u_color"));
        values.put("ub", hashMap.get("u_hid"));
        values.put("uc", hashMap.get("u_pic_url"));

        db.insert("recipes", null, values);
    }

    /**
     * True for any stored row with this hid, brief rows included; hasFullRecipe counts only rows with steps.
     * Errors give false.
     */
    public boolean t0(String recipeId) {
        try {
            String query = "SELECT  * FROM recipes WHERE a = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(recipeId) });

            if (cursor != null) {
                boolean hasTheItem = cursor.getCount() > 0;
                cursor.close();
                return hasTheItem;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.recordException(e);
            return false;
        }
    }

    /**
     * True only when a row with this hid also has steps, so brief rows from D and i1 give false.
     */
    public boolean hasFullRecipe(String recipeId) {
        try {
            String query = "SELECT  * FROM recipes WHERE a = ?"
                    + " AND d IS NOT NULL";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(recipeId) });

            if (cursor != null) {
                boolean hasTheItem = cursor.getCount() > 0;
                cursor.close();
                return hasTheItem;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.recordException(e);
            return false;
        }
    }

    /**
     * Rows whose p is NULL get NULL in e as well.
     */
    public void t1() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String updateQuery = "UPDATE recipes SET e = p";
            // Copy img_org into img_url for every recipe.
            db.execSQL(updateQuery);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    public HashMap getRecipe(String recipeId) {
        String selectQuery = "SELECT  * FROM recipes WHERE a = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(recipeId) });
        HashMap<String, String> recipeDetail;

        if (cursor != null) {
            moveToFirstOrThrow(cursor);

            recipeDetail = new HashMap<String, String>();
            recipeDetail.put("hid", cursor.getString(cursor.getColumnIndex("a")));
            recipeDetail.put("name", cursor.getString(cursor.getColumnIndex("b")));
            recipeDetail.put("caption", cursor.getString(cursor.getColumnIndex("c")));
            recipeDetail.put("steps", cursor.getString(cursor.getColumnIndex("d")));
            recipeDetail.put("img_url", cursor.getString(cursor.getColumnIndex("e")));
            recipeDetail.put("other_notes", cursor.getString(cursor.getColumnIndex("f")));
            recipeDetail.put("serving_num", cursor.getString(cursor.getColumnIndex("h")));
            recipeDetail.put("serving_type", cursor.getString(cursor.getColumnIndex("g")));
            recipeDetail.put("is_premium", cursor.getString(cursor.getColumnIndex("i")));
            recipeDetail.put("hardness", cursor.getString(cursor.getColumnIndex("j")));
            recipeDetail.put("prep_time", cursor.getString(cursor.getColumnIndex("l")));
            recipeDetail.put("bake_time", cursor.getString(cursor.getColumnIndex("m")));
            recipeDetail.put("meal", cursor.getString(cursor.getColumnIndex("n")));
            recipeDetail.put("updated_at", cursor.getString(cursor.getColumnIndex("o")));
            recipeDetail.put("img_org", cursor.getString(cursor.getColumnIndex("p")));
            recipeDetail.put("editors_choice", "1"); // Every stored recipe is reported as editor's choice
            recipeDetail.put("approved_date", cursor.getString(cursor.getColumnIndex("k")));
            recipeDetail.put("u_name", cursor.getString(cursor.getColumnIndex("ua")));
            recipeDetail.put("u_color", cursor.getString(cursor.getColumnIndex("ud")));
            recipeDetail.put("u_hid", cursor.getString(cursor.getColumnIndex("ub")));
            recipeDetail.put("u_pic_url", cursor.getString(cursor.getColumnIndex("uc")));

            cursor.close();

            return recipeDetail;
        }

        return new HashMap<String, String>();
    }

    /**
     * No duplicate check; D1 tells whether the unit exists and E1 updates it.
     */
    public void insertUnit(String unitId, String unitName) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Inserting Row
        ContentValues values = new ContentValues();
        values.put("a", unitId);
        values.put("b", unitName);

        db.insert("units", null, values);
    }

    /**
     * Returns the number of rows changed, 0 when the id is unknown.
     */
    public int E1(String unitId, String unitName) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("a", unitId);
        values.put("b", unitName);

        // Updating row
        return db.update("units", values, "a = ?", new String[] { unitId });
    }

    public boolean D1(String unitId) {
        String query = "SELECT  * FROM units WHERE a = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(unitId) });

        if (cursor != null) {
            boolean hasTheItem = cursor.getCount() > 0;
            cursor.close();
            return hasTheItem;
        }

        return false;
    }

    /**
     * Writes a brief row: steps and the other detail columns stay NULL, so getRecipesWithSteps, hasFullRecipe and o1 skip it,
     * while t0 and p1 find it. All keys are read before the insert, so a missing key logs the
     * error and stores nothing.
     */
    public void D(String recipeId,
            JSONObject recipeInfo, JSONObject userInfo) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // Inserting Row
            ContentValues values = new ContentValues();

            values.put("a", recipeId); // Recipe id
            values.put("b", recipeInfo.getString("name")); // Recipe name
            values.put("e", recipeInfo.getString("img_url")); // Img url
            values.put("k", recipeInfo.getString("approved_date")); // Approved date

            values.put("ub",userInfo.getString("hid")); // User hid
            values.put("ua", userInfo.getString("name")); // User Name
            values.put("ud", userInfo.getString("color")); // Color
            values.put("uc", userInfo.getString("pic_url")); // PicUrl

            db.insert("recipes", null, values);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Updates the brief and user info of a recipe.
     *
     * @return  The number of affected rows, or -1 on error.
     */
    public int F1(String recipeId,
            JSONObject recipeInfo, JSONObject userInfo) {
        // -1 means a key was missing in one of the JSON objects and nothing was written. 0 means
        // no row has this id. Detail columns keep their values.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("b", recipeInfo.getString("name")); // Recipe name
            values.put("e", recipeInfo.getString("img_url")); // Img url
            values.put("k", recipeInfo.getString("approved_date")); // Approved date

            values.put("ub", userInfo.getString("hid")); // User hid
            values.put("ua", userInfo.getString("name")); // User Name
            values.put("ud", userInfo.getString("color")); // Color
            values.put("uc", userInfo.getString("pic_url")); // PicUrl

            // Updating row
            return db.update("recipes", values, "a = ?", new String[] { recipeId });
        } catch (Exception e) {
            Logger.recordException(e);
            return -1;
        }
    }

    /**
     * Only the four user columns change, on every row with this hid.
     */
    public int s1(String userName, String userId, String color,
            String picUrl, String recipeHid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Define columns with values.
        values.put("ua", userName);
        values.put("ud", color);
        values.put("ub", userId);
        values.put("uc", picUrl);

        // Updating row
        return db.update("recipes", values, "a = ?", new String[] { recipeHid });
    }

    /**
     * Updates a recipe saved in db.
     *
     * @param hashMap           Map containing recipe fields.
     * @param recipeId          ID of the recipe row to update.
     *
     */
    public int l1(HashMap<String, String> hashMap, String recipeId) {
        // Overwrites every column, hid included. A map without a key sets that column to NULL, and
        // a "hid" different from recipeId gives the row the new id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("a", hashMap.get("hid"));
        values.put("b", hashMap.get("name"));
        values.put("c", hashMap.get("caption"));
        values.put("d", hashMap.get("steps"));
        values.put("e", hashMap.get("img_url"));

        values.put("f", hashMap.get("other_notes"));
        values.put("h", hashMap.get("serving_num"));
        values.put("g", hashMap.get("serving_type"));
        values.put("i", hashMap.get("is_premium"));
        values.put("j", hashMap.get("hardness"));

        values.put("l", hashMap.get("prep_time"));
        values.put("m", hashMap.get("bake_time"));
        values.put("n", hashMap.get("meal"));
        values.put("o", hashMap.get("updated_at"));
        values.put("p", hashMap.get("img_org"));
        values.put("k", hashMap.get("approved_date"));

        values.put("ua", hashMap.get("u_name"));
        values.put("ud", hashMap.get("u_color"));
        values.put("ub", hashMap.get("u_hid"));
        values.put("uc", hashMap.get("u_pic_url"));

        return db.update("recipes", values, "a = ?", new String[] { recipeId });
    }

    /**
     * Replaces a recipe by deleting then inserting.
     *
     * @param recipeId     Recipe ID to be replaced.
     * @param hashMap           Map containing recipe fields.
     *
     */
    public void i1(String recipeId, HashMap<String, String> hashMap) {
        try {
            // Delete and insert run without a transaction. Every row with this hid is replaced by
            // one brief row, so a recipe that had steps drops out of getRecipesWithSteps, hasFullRecipe and o1.
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("recipes", "a = ?", new String[] { recipeId });

            ContentValues values = new ContentValues();
            values.put("a", recipeId);
            values.put("b", hashMap.get("name"));
            values.put("e", hashMap.get("img_url"));
            values.put("k", hashMap.get("approved_date"));

            values.put("ub", hashMap.get("u_hid"));
            values.put("ua", hashMap.get("u_name"));
            values.put("ud", hashMap.get("u_color"));
            values.put("uc", hashMap.get("u_pic_url"));

            db.insert("recipes", null, values);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Updates an ingredient saved in db.
     *
     * @param id        Ingredient ID.
     * @param name      Name.
     * @param isGroup   Whether the ingredient is a group.
     * @param imgUrl    The url of the ingredient image.
     * @param description The description field that comes with the ing. Can be null.
     *
     */
    public int s0(String id, String name, String isGroup, String imgUrl, String description) {
        // A null description leaves column d as it is; the other arguments are written even when
        // null. Returns the number of rows changed.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Define columns with values.
        values.put("a", id);
        values.put("b", name);
        values.put("c", isGroup);
        values.put("e", imgUrl);
        if (description != null) {
            values.put("d", description);
        }

        // Updating row
        return db.update("ingredients", values, "a = ?", new String[] { id });
    }

    /**
     * Returns the id of the first ingredient whose name matches exactly, or "-1" when none does.
     */
    public String X(String ingName) {
        String selectQuery = "SELECT  * FROM ingredients WHERE b = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(ingName) });
        String ingId = "-1";

        if (cursor != null) {
            if (cursor.getCount() > 0 ) {
                cursor.moveToFirst();
                ingId = cursor.getString(cursor.getColumnIndex("a"));
                cursor.close();
                return ingId;
            } else {
                cursor.close();
            }
        }

        return ingId;
    }

    /**
     * Returns the id of the first unit whose name matches exactly, or "-1" when none does.
     */
    public String getUnitIdByName(String unitName) {
        String selectQuery = "SELECT  * FROM units WHERE b = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(unitName) });
        String unitId = "-1";

        if (cursor != null) {
            if (cursor.getCount() > 0 ) {
                cursor.moveToFirst();
                unitId = cursor.getString(cursor.getColumnIndex("a"));
                cursor.close();
                return unitId;
            } else {
                cursor.close();
            }
        }

        return unitId;
    }

    /**
     * Returns one step of a recipe; steps are stored joined by "nnn".
     *
     * @param stepNum   1-based step number.
     */
    public String r1(String recipeId, int stepNum) {
        // Steps are split on "nnn". For example, "Boilnnnservennn" gives ["Boil", "serve"],
        // because split drops trailing empty strings, and stepNum 2 returns "serve". stepNum must
        // lie between 1 and the number of parts. A step whose own text holds "nnn" counts as two
        // steps. Returns "" when no recipe has this id or its row is brief (NULL steps).
        String selectQuery = "SELECT  d FROM recipes WHERE a = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(recipeId) });

        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("d"))) {
                String steps = cursor.getString(cursor.getColumnIndex("d"));
                String[] stepsArray = steps.split("nnn");
                cursor.close();
                return stepsArray[(stepNum - 1)];
            }
            cursor.close();
        }
        return "";
    }

    /**
     * Moves to the first row. An empty cursor is closed and still throws, as reading it did:
     * callers of an unknown id show their error for it.
     */
    private static void moveToFirstOrThrow(Cursor cursor) {
        if (!cursor.moveToFirst()) {
            cursor.close();
            throw new CursorIndexOutOfBoundsException(-1, 0);
        }
    }

    /**
     * Builds one "?" per argument for an IN list. For example, count 3 gives "[?, ?, ?]" from
     * Arrays.toString, then "(?, ?, ?)". Count 0 gives "()", which SQLite accepts as an empty list
     * matching no row.
     */
    private static String placeholderList(int count) {
        String[] marks = new String[count];
        Arrays.fill(marks, "?");
        return Arrays.toString(marks).replace("[", "(").replace("]", ")");
    }

    /**
     * Removes one pair of surrounding single quotes, so ids quoted by l can be bound as plain
     * values. For example, "'123'" becomes "123", while "123" and a lone "'" stay as they are.
     */
    private static String[] hidArgs(ArrayList<String> hids) {
        String[] args = new String[hids.size()];
        for (int i = 0; i < args.length; i++) {
            String hid = String.valueOf(hids.get(i));
            if (hid.length() >= 2 && hid.startsWith("'") && hid.endsWith("'")) {
                hid = hid.substring(1, hid.length() - 1);
            }
            args[i] = hid;
        }
        return args;
    }

    /**
     * Returns RecipeListItem items in the order SQLite yields the rows, not the order of hids. A hid listed
     * twice comes back once, and a hid stored in two rows comes back twice.
     */
    public ArrayList p1(ArrayList<String> hids) {
        ArrayList<RecipeListItem> recipeBriefs = new ArrayList<>();
        String[] idarray = hidArgs(hids);
        String hidList = placeholderList(idarray.length);

        String selectQuery = "SELECT * FROM recipes WHERE a in " + hidList;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, idarray);

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                RecipeListItem brief = new RecipeListItem();

                brief.a = cursor.getString(cursor.getColumnIndex("a")); // Hid
                brief.b = cursor.getString(cursor.getColumnIndex("b")); // Name
                brief.c = cursor.getString(cursor.getColumnIndex("e")); // Thumb url
                brief.e = brief.d = cursor.getString(cursor.getColumnIndex("k")); // Approved date
                brief.i = cursor.getString(cursor.getColumnIndex("ua")); // user name
                brief.k = cursor.getString(cursor.getColumnIndex("ud")); // user color
                brief.j = cursor.getString(cursor.getColumnIndex("ub")); // user hid
                brief.l = cursor.getString(cursor.getColumnIndex("uc")); // user pic url

                recipeBriefs.add(brief);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return recipeBriefs;
    }

    /**
     * Same selection and ordering as p1, but fills full OfflineRecipe items, including steps and the numeric
     * fields.
     */
    public ArrayList q1(ArrayList<String> hids) {
        ArrayList<OfflineRecipe> recipeFulls = new ArrayList<>();
        String[] idarray = hidArgs(hids);
        String hidList = placeholderList(idarray.length);

        String selectQuery = "SELECT * FROM recipes WHERE a in " + hidList;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, idarray);

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                OfflineRecipe recipe = new OfflineRecipe();

                recipe.a = cursor.getString(cursor.getColumnIndex("a"));
                recipe.b = cursor.getString(cursor.getColumnIndex("b"));
                recipe.m = cursor.getString(cursor.getColumnIndex("c")); // Caption
                recipe.n = cursor.getString(cursor.getColumnIndex("d")); // Steps
                recipe.c = cursor.getString(cursor.getColumnIndex("e")); // Img url
                recipe.o = cursor.getString(cursor.getColumnIndex("f")); // Other notes
                recipe.p = cursor.getInt(cursor.getColumnIndex("h")); // Serving num
                recipe.q = cursor.getInt(cursor.getColumnIndex("g")); // Serving type
                recipe.r = cursor.getInt(cursor.getColumnIndex("j")); // Hardness
                recipe.s = cursor.getInt(cursor.getColumnIndex("l")); // Prep time
                recipe.t = cursor.getInt(cursor.getColumnIndex("m")); // bake time
                recipe.u = cursor.getString(cursor.getColumnIndex("n")); // Meal
                recipe.v = cursor.getInt(cursor.getColumnIndex("o")); // Updated at
                recipe.w = cursor.getString(cursor.getColumnIndex("p")); // img org

                recipe.e = recipe.d = cursor.getString(cursor.getColumnIndex("k")); // Approved date
                recipe.i = cursor.getString(cursor.getColumnIndex("ua")); // user name
                recipe.k = cursor.getString(cursor.getColumnIndex("ud")); // user color
                recipe.j = cursor.getString(cursor.getColumnIndex("ub")); // user hid
                recipe.l = cursor.getString(cursor.getColumnIndex("uc")); // user pic

                recipeFulls.add(recipe);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return recipeFulls;
    }

    /**
     * Parent ids are matched as text. The row with id "63" is never returned, even when its parent
     * matches.
     */
    public ArrayList<HashMap<String, String>> getSubCategories(String ParentId) {
        ArrayList<HashMap<String, String>> cats = new ArrayList<>();
        String selectQuery = "SELECT  * FROM cats WHERE c = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(ParentId) });

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> cat = new HashMap<String, String>();
                String id = cursor.getString(cursor.getColumnIndex("a"));

                // Category 63 is left out of the list.
                if (!id.equals("63")) {
                    cat.put("id", id);
                    cat.put("list_order", cursor.getString(cursor.getColumnIndex("e")));
                    cat.put("img_url", cursor.getString(cursor.getColumnIndex("f")));
                    cat.put("name", cursor.getString(cursor.getColumnIndex("b")));
                    cat.put("parent_id", cursor.getString(cursor.getColumnIndex("c")));
                    cat.put("type", cursor.getString(cursor.getColumnIndex("d")));

                    cats.add(cat);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return cats;
    }

    public ArrayList<RecipeListItem> o1(int offset) {
        ArrayList<RecipeListItem> recipeDetails = new ArrayList<RecipeListItem>();
        String selectQuery;

        // Pages of 30, newest insert first by key_id. For example, offset 60 gives the 61st to
        // 90th recipe. Only recipes with steps count.
        selectQuery = "SELECT  * FROM recipes WHERE d IS NOT NULL ORDER BY key_id DESC LIMIT 30 OFFSET '" + offset + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                RecipeListItem recipe = new RecipeListItem();

                recipe.a = cursor.getString(cursor.getColumnIndex("a"));
                recipe.b = cursor.getString(cursor.getColumnIndex("b"));

                recipe.c = cursor.getString(cursor.getColumnIndex("e")); // Img url

                recipe.i = cursor.getString(cursor.getColumnIndex("ua")); // user name
                recipe.k = cursor.getString(cursor.getColumnIndex("ud")); // user color
                recipe.j = cursor.getString(cursor.getColumnIndex("ub")); // user hid
                recipe.l = cursor.getString(cursor.getColumnIndex("uc")); // user pic

                recipeDetails.add(recipe);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return recipeDetails;
    }

    /**
     * The recipes of a category for the old food lists, in the keys of getRecipe plus "ingredients_num".
     * A recipe linked to the category twice comes back once.
     */
    public ArrayList<HashMap<String, String>> getCategoryFoods(String catId) {
        return readFoods("a IN (SELECT a FROM cat_recipe WHERE b = ?)", new String[] { catId });
    }

    /**
     * The newest recipes with steps for the old latest-foods list, pages of 30 as in o1.
     */
    public ArrayList<HashMap<String, String>> getLatestFoods(int offset) {
        return readFoods("d IS NOT NULL ORDER BY key_id DESC LIMIT 30 OFFSET ?",
                new String[] { String.valueOf(offset) });
    }

    /**
     * Every recipe with steps, for the old popular-foods list, which orders them by like count.
     */
    public ArrayList<HashMap<String, String>> getFoodsWithSteps() {
        return readFoods("d IS NOT NULL", new String[0]);
    }

    /**
     * The stored recipes among the given ids, for the old feature and favourite lists.
     */
    public ArrayList<HashMap<String, String>> getFoods(ArrayList<String> hids) {
        return readFoods("a IN " + placeholderList(hids.size()), hids.toArray(new String[0]));
    }

    private ArrayList<HashMap<String, String>> readFoods(String where, String[] args) {
        ArrayList<HashMap<String, String>> foods = new ArrayList<>();
        String selectQuery = "SELECT *, (SELECT COUNT(*) FROM ingredient_recipe WHERE ingredient_recipe.a = recipes.a)"
                + " AS ingredients_num FROM recipes WHERE " + where;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, args);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> food = new HashMap<String, String>();
                food.put("hid", cursor.getString(cursor.getColumnIndex("a")));
                food.put("name", cursor.getString(cursor.getColumnIndex("b")));
                food.put("steps", cursor.getString(cursor.getColumnIndex("d")));
                food.put("img_url", cursor.getString(cursor.getColumnIndex("e")));
                food.put("serving_num", cursor.getString(cursor.getColumnIndex("h")));
                food.put("hardness", cursor.getString(cursor.getColumnIndex("j")));
                food.put("approved_date", cursor.getString(cursor.getColumnIndex("k")));
                food.put("prep_time", cursor.getString(cursor.getColumnIndex("l")));
                food.put("bake_time", cursor.getString(cursor.getColumnIndex("m")));
                food.put("ingredients_num", cursor.getString(cursor.getColumnIndex("ingredients_num")));
                foods.add(food);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return foods;
    }

    /**
     * Creates all tables that don't exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // CREATING TABLES
        String CREATE_CATS_TABLE = "CREATE TABLE IF NOT EXISTS cats(" +
                "key_id INTEGER PRIMARY KEY," +
                "a TEXT," + // ID
                "e TEXT," + // order
                "b TEXT," + // name
                "c TEXT," + // parent id
                "f TEXT," + // img url
                "d TEXT" + // type
                ")";

        // No unique constraint, so the same category and recipe pair can be stored more than once.
        // G removes such pairs.
        String CREATE_CAT_RECIPE_TABLE = "CREATE TABLE IF NOT EXISTS cat_recipe(" +
                "key_id INTEGER PRIMARY KEY," +
                "b TEXT," + // Category id
                "a TEXT" + // Recipe id
                ")";

        // key_id is the rowid alias; its growing value orders o1 and picks the row G keeps. All
        // other columns are TEXT, so numbers read through getInt are converted by SQLite. Rows
        // written by D and i1 leave c, d, f, g, h, i, j, l, m, n, o and p NULL.
        String CREATE_RECIPES_TABLE = "CREATE TABLE IF NOT EXISTS recipes(" +
                "key_id INTEGER PRIMARY KEY," +
                "a TEXT," + // Recipe hid
                "b TEXT," + // Name
                "c TEXT," + // Caption
                "d TEXT," + // Steps
                "e TEXT," + // Img url

                "f TEXT," + // Other notes
                "g TEXT," + // Serving Type
                "h TEXT," + // Serving Num
                "i TEXT," + // Is Premium
                "j TEXT," + // Hardness

                "k TEXT," + // Approved Date
                "l TEXT," + // Preparation Time
                "m TEXT," + // Bake Time
                "n TEXT," + // Meal
                "o TEXT," + // Updated at

                "p TEXT," + // Img org
                "ua TEXT," + // User name
                "ub TEXT," + // User HId
                "ud TEXT," + // User color
                "uc TEXT" + // User pic url
                ")";

        // d gets '1' only when an insert leaves the column out, matching the ALTER in onUpgrade.
        String CREATE_INGREDIENTS_TABLE = "CREATE TABLE IF NOT EXISTS ingredients(" +
                "key_id INTEGER PRIMARY KEY," +
                "a TEXT," + // ID
                "b TEXT," + // Name
                "c TEXT," + // IsGroup
                "d TEXT DEFAULT '1'," + // Description
                "e TEXT" + // Thumb url
                ")";

        String CREATE_INGREDIENT_RECIPE_TABLE = "CREATE TABLE IF NOT EXISTS ingredient_recipe(" +
                "key_id INTEGER PRIMARY KEY," +
                "b TEXT," + // Ingredient id
                "a TEXT," + // Recipe id
                "e TEXT," + // Comment
                "c TEXT," + // Unit id
                "d TEXT" + // Unit num
                ")";

        String CREATE_UNITS_TABLE = "CREATE TABLE IF NOT EXISTS units(" +
                "key_id INTEGER PRIMARY KEY," +
                "a TEXT," +
                "b TEXT" +
                ")";

        String CREATE_SHOPPING_ITEM_TABLE = "CREATE TABLE IF NOT EXISTS shopping_cart(" +
                "key_id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "num TEXT," +
                "unit TEXT" +
                ")";

        String CREATE_SNOTES_TABLE = "CREATE TABLE IF NOT EXISTS snotes(" +
                "key_id INTEGER PRIMARY KEY," +
                "a TEXT," +
                "b TEXT," +
                "c TEXT," +
                "e TEXT," +
                "d TEXT" +
                ")";

        String CREATE_FOLLOWINGS_TABLE = "CREATE TABLE IF NOT EXISTS followings(" +
                "key_id INTEGER PRIMARY KEY," +
                "fol_uid TEXT" + // uid only
                ")";

        // UNIQUE(id) makes an insert with an id already stored fail instead of adding a second
        // row.
        String CREATE_MESSAGES_TABLE = "CREATE TABLE IF NOT EXISTS messages(" +
                "key_id INTEGER PRIMARY KEY," +
                "id TEXT," +
                "type TEXT," +
                "seen TEXT," +

                "message_title TEXT," +
                "message_text TEXT," +
                "message_image TEXT," +
                "message_date TEXT," +
                "message_json_todo TEXT," +

                "message_toast TEXT," +
                "message_has_auto_link TEXT," +
                "message_is_html TEXT," +

                "notif_title TEXT," +
                "notif_text TEXT," +
                "notif_text_small TEXT," +
                "notif_ticker TEXT," +
                "notif_summary TEXT," +

                "notif_json_todo TEXT," +
                "notif_has_sound TEXT, UNIQUE( id ))";

        // One row per liked item: a the kind (LIKE_*), b the hid, c the state the user set (1 liked,
        // 0 unliked) and d the state the server has.
        String CREATE_LIKES_TABLE = "CREATE TABLE IF NOT EXISTS likes(" +
                "key_id INTEGER PRIMARY KEY," +
                "a INTEGER," +
                "b TEXT," +
                "c INTEGER," +
                "d INTEGER" +
                ")";

        // Response cache: a the url, b the body, c the time in milliseconds it expires at.
        String CREATE_CACHES_TABLE = "CREATE TABLE IF NOT EXISTS caches(" +
                "key_id INTEGER PRIMARY KEY," +
                "a TEXT UNIQUE," +
                "b TEXT," +
                "c INTEGER" +
                ")";

        // EXECUTING CREATION QUERIES
        db.execSQL(CREATE_CATS_TABLE);
        db.execSQL(CREATE_CAT_RECIPE_TABLE);
        db.execSQL(CREATE_RECIPES_TABLE);
        db.execSQL(CREATE_INGREDIENTS_TABLE);
        db.execSQL(CREATE_INGREDIENT_RECIPE_TABLE);
        db.execSQL(CREATE_UNITS_TABLE);
        db.execSQL(CREATE_SHOPPING_ITEM_TABLE);
        db.execSQL(CREATE_SNOTES_TABLE);
        db.execSQL(CREATE_FOLLOWINGS_TABLE);
        db.execSQL(CREATE_MESSAGES_TABLE);
        db.execSQL(CREATE_LIKES_TABLE);
        db.execSQL(CREATE_CACHES_TABLE);
    }

    /**
     * Version 11 adds the likes and caches tables; installs from 9 on get them from onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version before 9 loses its recipe data, while shopping_cart and messages keep
        // their rows. followings survives from every version except 7. onCreate then makes
        // whatever tables are missing, relying on its IF NOT EXISTS.
        if (oldVersion < 9) {
            db.execSQL("DROP TABLE IF EXISTS cats");
            db.execSQL("DROP TABLE IF EXISTS cat_recipe");
            db.execSQL("DROP TABLE IF EXISTS recipes");
            db.execSQL("DROP TABLE IF EXISTS ingredients");
            db.execSQL("DROP TABLE IF EXISTS ingredient_recipe");
            db.execSQL("DROP TABLE IF EXISTS units");
            db.execSQL("DROP TABLE IF EXISTS oitems");
            db.execSQL("DROP TABLE IF EXISTS snotes");

            if (oldVersion == 7) {
                db.execSQL("DROP TABLE IF EXISTS followings");
            }

            // Create as if the database was fresh.
            onCreate(db);
        } else if (oldVersion <= 9) {
            // Add the ingredient description and thumbnail columns; drop the oitems table.
            String UPDATE_TABLE_INGREDIENTS = "ALTER TABLE ingredients ADD COLUMN d TEXT DEFAULT '1'";
            String DELETE_TABLE_ITEM = "ALTER TABLE ingredients ADD COLUMN e TEXT";
            String DELETE_TABLE_OITEM = "DROP TABLE IF EXISTS oitems";

            // Version 9 keeps its rows. Existing ingredients get '1' in d through the DEFAULT, and
            // e starts as NULL. These columns must match what onCreate declares, since fresh
            // installs never run this branch.
            db.execSQL(UPDATE_TABLE_INGREDIENTS);
            db.execSQL(DELETE_TABLE_ITEM);
            db.execSQL(DELETE_TABLE_OITEM);
        }
        if (oldVersion >= 9) {
            onCreate(db);
        }
    }

    /**
     * Matched by category id. Every row with that id gets the same values, and missing keys become
     * NULL.
     */
    public int x(HashMap<String, String> hashMap) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Define values for updating the right row.
        ContentValues values = new ContentValues();
        values.put("a", hashMap.get("id"));
        values.put("b", hashMap.get("name"));
        values.put("c", hashMap.get("parent_id"));
        values.put("e", hashMap.get("list_order"));
        values.put("f", hashMap.get("img_url"));
        values.put("d", hashMap.get("type"));

        // Updating row
        return db.update("cats", values, "a = ?", new String[] { hashMap.get("id") });
    }

    /**
     * Deletes all categories, then inserts the given list in one transaction.
     *
     * It's like replacing the Cats table data.
     *
     * @param newCatList        List of categories to set in local DB table.
     *
     */

    public boolean u1(ArrayList<HashMap<String, String>> newCatList) {
        // The insert is compiled once, before the transaction, and reused for every category.
        SQLiteDatabase db = this.getWritableDatabase();
        String insertSql = "INSERT INTO cats (a ,b ,c ,d ,e ,f) VALUES(  ? , ? , ? , ? , ? , ?)";
        SQLiteStatement statement = db.compileStatement(insertSql);

        db.beginTransaction();
        try {
            // The delete runs in the same transaction as the inserts. A failure anywhere brings
            // back the previous categories and returns false. An empty list leaves the table empty
            // and returns true.
            String deleteSql = "DELETE FROM cats";
            SQLiteStatement truncateStatement = db.compileStatement(deleteSql);
            truncateStatement.execute();

            for (HashMap cat : newCatList) {
                statement.clearBindings();
                // Placeholders a to f take id, name, parent_id, type, list_order and img_url in
                // that order. Every value must be a String and not null: bindString rejects null
                // and the cast rejects other types, and either error rolls the whole replacement
                // back.
                statement.bindString(1, (String) cat.get("id"));
                statement.bindString(2, (String) cat.get("name"));
                statement.bindString(3, (String) cat.get("parent_id"));
                statement.bindString(4, (String) cat.get("type"));
                statement.bindString(5, (String) cat.get("list_order"));
                statement.bindString(6, (String) cat.get("img_url"));

                statement.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.recordException(e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Drops only the recipe tables. shopping_cart, followings and messages keep their rows, and
     * onCreate recreates the dropped tables empty.
     */
    public void L() {
        SQLiteDatabase db = this.getWritableDatabase();

        // Dropping old tables
        String DELETE_TABLES_CATS = "DROP TABLE IF EXISTS cats";
        String DELETE_TABLES_CAT_RECIPE = "DROP TABLE IF EXISTS cat_recipe";
        String DELETE_TABLES_RECIPES = "DROP TABLE IF EXISTS recipes";
        String DELETE_TABLES_INGREDIENTS = "DROP TABLE IF EXISTS ingredients";
        String DELETE_TABLES_INGREDIENT_RECIPE = "DROP TABLE IF EXISTS ingredient_recipe";
        String DELETE_TABLES_UNITS = "DROP TABLE IF EXISTS units";
        String DELETE_TABLES_ITEM = "DROP TABLE IF EXISTS oitems";
        String DELETE_TABLES_SNOTES = "DROP TABLE IF EXISTS snotes";

        // EXECUTING DELETION QUERIES
        db.execSQL(DELETE_TABLES_CATS);
        db.execSQL(DELETE_TABLES_CAT_RECIPE);
        db.execSQL(DELETE_TABLES_RECIPES);
        db.execSQL(DELETE_TABLES_INGREDIENTS);
        db.execSQL(DELETE_TABLES_INGREDIENT_RECIPE);
        db.execSQL(DELETE_TABLES_UNITS);
        db.execSQL(DELETE_TABLES_ITEM);
        db.execSQL(DELETE_TABLES_SNOTES);

        onCreate(db);
    }

    /**
     * If a recipe is stored twice, removes duplicate rows from the tables and
     * reloads the ingredient links of the recipes listed in the bundled data.
     */
    public void G(Context context) {
        // 1. Fetch some recipe.
        ArrayList<String> uniqueCandidates = new ArrayList<String>();
        try {
            // Reads at most 500 recipe rows in no set order. On a larger table the duplicate check
            // only sees whichever 500 rows SQLite returns first.
            String selectQuery = "SELECT  * FROM recipes limit 500";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // Loop through all rows and add to list
            if (cursor.moveToFirst()) {
                do {
                    uniqueCandidates.add(cursor.getString(cursor.getColumnIndex("a"))); // Recipe Hid
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            Logger.logSilently(e);
        }

        // Stays false when every sampled hid has one row, or when the sampling threw. In either
        // case nothing below runs.
        boolean needsUnpacking = false;
        // Only check; stop at the first duplicated recipe.
        try {
            for (int i = 0; i < uniqueCandidates.size(); i++) {
                // 2. See if they are double.
                SQLiteDatabase db = this.getReadableDatabase();
                String selectQuery = "SELECT  * FROM recipes WHERE a = ?";
                Cursor cursor = db.rawQuery(selectQuery,
                        new String[] { String.valueOf(uniqueCandidates.get(i)) });

                if (cursor != null) {
                    // Only a count of exactly 2 starts the cleanup. A hid stored three or more
                    // times is passed over, and the loop keeps looking.
                    if (cursor.getCount() == 2) {
                        cursor.close();
                        needsUnpacking = true;
                        break;
                    } else {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }

        if (needsUnpacking) {
            // 3. Delete duplicates.
            try {
                // Each DELETE keeps the row with the smallest key_id of every group, so the
                // earliest insert survives. For example, recipe rows with key_id 5 and 812 for the
                // same hid leave only 5. These statements run without a transaction, so a failure
                // in one leaves the tables before it already cleaned.
                SQLiteDatabase db = this.getWritableDatabase();
                String cleanCatsTable = "DELETE FROM cats WHERE key_id " +
                        "NOT IN (SELECT MIN(key_id) FROM cats GROUP BY a)";
                String cleanCatRecipesTable = "DELETE FROM cat_recipe WHERE key_id " +
                        "NOT IN (SELECT MIN(key_id) FROM cat_recipe GROUP BY b, a)";
                String cleanRecipesTable = "DELETE FROM recipes WHERE key_id " +
                        "NOT IN (SELECT MIN(key_id) FROM recipes GROUP BY a)";
                String cleanIngTable = "DELETE FROM ingredients WHERE key_id " +
                        "NOT IN (SELECT MIN(key_id) FROM ingredients GROUP BY a)";
                String cleanUnitsTable = "DELETE FROM units WHERE key_id " +
                        "NOT IN (SELECT MIN(key_id) FROM units GROUP BY a)";
                String cleanSnotesTable = "DELETE FROM snotes WHERE key_id " +
                        "NOT IN (SELECT MIN(key_id) FROM snotes GROUP BY a)";
                // Ingredient links count as duplicates only when all five columns match. Two links
                // of one ingredient with different amounts or comments both stay.
                String cleanIngRecipeTable = "DELETE FROM ingredient_recipe WHERE key_id " +
                        "NOT IN (SELECT MIN(key_id) FROM ingredient_recipe GROUP BY a, b, c, d, e)";

                // shopping_cart, followings and messages are not touched by this cleanup.
                db.execSQL(cleanCatsTable);
                db.execSQL(cleanCatRecipesTable);
                db.execSQL(cleanRecipesTable);
                db.execSQL(cleanIngTable);
                db.execSQL(cleanUnitsTable);
                db.execSQL(cleanSnotesTable);
                db.execSQL(cleanIngRecipeTable);
            } catch (Exception e) {
                Logger.logSilently(e);
            }

            HashSet<String> uniqueRecipeHids = new HashSet<>();
            // 4. Collect the recipe ids from the bundled data and remove their ingredient links.
            try {
                // The set is filled while the links are deleted. If a row of this asset throws,
                // the set holds only the hids read before it, and the reload below is limited to
                // those recipes.
                String alRecipes = NetworkUtils.readAsset(context, "data/b25");
                JSONObject jsonObject = new JSONObject(alRecipes);
                JSONArray recipeList = jsonObject.getJSONArray("c");
                SQLiteDatabase db = this.getWritableDatabase();
                for (int i = 0; i < recipeList.length(); i++) {
                    uniqueRecipeHids.add(recipeList.getJSONObject(i).getString("a"));
                    db.delete("ingredient_recipe", "a = ?", new String[]
                            {recipeList.getJSONObject(i).getString("a")});
                }
            } catch (Exception e) {
                Logger.logSilently(e);
            }

            // 5. Re-insert the ingredient links of those recipes from data/b16 to data/b18.
            for (int i = 16; i <= 18; i++) {
                try {
                    String dbData = NetworkUtils.readDecodedAsset(context, "data/b" + i);

                    String insertSql = "INSERT INTO ingredient_recipe" +
                            " (a ,b ,c ,d ,e )" +
                            " VALUES(  ? , ? , ? , ? , ?)";
                    SQLiteDatabase db = this.getWritableDatabase();
                    SQLiteStatement statement = db.compileStatement(insertSql);

                    db.beginTransaction();
                    try {
                        JSONObject jsonObj = new JSONObject(dbData);
                        JSONArray rows = jsonObj.getJSONArray("c");

                        for (int k = 0; k < rows.length(); k++) {
                            JSONObject jsonRow = rows.getJSONObject(k);
                            statement.clearBindings();
                            String recipeId = jsonRow.getString("a");
                            // Rows of recipes outside the set are skipped, so the links of recipes
                            // that were not deleted above are not stored a second time.
                            if (uniqueRecipeHids.contains(recipeId)) {
                                statement.bindString(1, recipeId);
                                statement.bindString(2, jsonRow.getString("b"));
                                statement.bindString(3, jsonRow.getString("c"));
                                statement.bindString(4, jsonRow.getString("d"));
                                statement.bindString(5, jsonRow.getString("e"));

                                statement.execute();
                            }
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        Logger.logSilently(e);
                    } finally {
                        db.endTransaction();
                    }
                } catch (Exception e) {
                    Logger.logSilently(e);
                    return;
                }
            }
        }
    }

    /**
     * Mark all the messages stored locally 'seen'.
     */
    public void X0() {
        // A null where clause updates every row, whatever its type.
        SQLiteDatabase db = this.getWritableDatabase();

        // New value for the 'seen' column.
        ContentValues messageData = new ContentValues();
        messageData.put("seen", "1");

        db.update("messages", messageData, null, null);
    }
    /**
     * Stores a followed user id. No check for an existing row; isFollowing tells whether one exists.
     */
    public void addFollowing(String userHid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fol_uid", userHid);
        db.insert("followings", null, values);
    }

    public boolean isFollowing(String userHid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM followings WHERE fol_uid = ?", new String[] { userHid });
        boolean isFollowing = cursor.getCount() > 0;
        cursor.close();
        return isFollowing;
    }

    public void clearFollowings() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("followings", null, null);
    }

    /**
     * Removes every row of this user id.
     */
    public void removeFollowing(String userHid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("followings", "fol_uid = ?", new String[] { userHid });
    }

    /**
     * Marks hid liked. serverState 1 means the server has the like already; 0 queues it for
     * get50LikeHidsToSend.
     */
    public void addLike(int kind, String hid, int serverState) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("likes", "a = ? AND b = ?", new String[] { String.valueOf(kind), hid });
        ContentValues values = new ContentValues();
        values.put("a", kind);
        values.put("b", hid);
        values.put("c", 1);
        values.put("d", serverState);
        db.insert("likes", null, values);
    }

    /**
     * Sets the state the user chose; 0 on a like the server has queues it for
     * get50UnLikeHidsToSend.
     */
    public void Update_NewState(int kind, String hid, int state) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("c", state);
        db.update("likes", values, "a = ? AND b = ?", new String[] { String.valueOf(kind), hid });
    }

    /**
     * Records the state the server has after a sync.
     */
    public void Update_OldState(int kind, String hid, int state) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("d", state);
        db.update("likes", values, "a = ? AND b = ?", new String[] { String.valueOf(kind), hid });
    }

    public void like_delete(int kind, String hid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("likes", "a = ? AND b = ?", new String[] { String.valueOf(kind), hid });
    }

    public void removeAll(int kind) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("likes", "a = ?", new String[] { String.valueOf(kind) });
    }

    public boolean isLiked(int kind, String hid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  b FROM likes WHERE a = ? AND b = ? AND c = 1",
                new String[] { String.valueOf(kind), hid });
        boolean liked = cursor.getCount() > 0;
        cursor.close();
        return liked;
    }

    /**
     * Every hid of the list gets an entry, true when it is liked.
     */
    public HashMap<String, Boolean> getLikesByHids(int kind, ArrayList<String> hids) {
        HashMap<String, Boolean> likes = new HashMap<>();
        for (String hid : hids) {
            likes.put(hid, false);
        }
        String[] args = new String[hids.size() + 1];
        args[0] = String.valueOf(kind);
        for (int i = 0; i < hids.size(); i++) {
            args[i + 1] = hids.get(i);
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  b FROM likes WHERE a = ? AND c = 1 AND b IN "
                + placeholderList(hids.size()), args);
        if (cursor.moveToFirst()) {
            do {
                likes.put(cursor.getString(0), true);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return likes;
    }

    /**
     * Up to 50 likes the server does not have yet.
     */
    public ArrayList<String> get50LikeHidsToSend(int kind) {
        return likeHids("SELECT  b FROM likes WHERE a = ? AND c = 1 AND d = 0 LIMIT 50", kind);
    }

    /**
     * Up to 50 unlikes of likes the server has.
     */
    public ArrayList<String> get50UnLikeHidsToSend(int kind) {
        return likeHids("SELECT  b FROM likes WHERE a = ? AND c = 0 AND d = 1 LIMIT 50", kind);
    }

    /**
     * Every hid the user has liked, sent or not.
     */
    public ArrayList<String> getLikedHids(int kind) {
        return likeHids("SELECT  b FROM likes WHERE a = ? AND c = 1", kind);
    }

    private ArrayList<String> likeHids(String query, int kind) {
        ArrayList<String> hids = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(kind) });
        if (cursor.moveToFirst()) {
            do {
                hids.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return hids;
    }

    /**
     * Stores a response body for timeToLive milliseconds, replacing the one stored for the url.
     */
    public void saveCache(String url, String response, int timeToLive) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("a", url);
        values.put("b", response);
        values.put("c", System.currentTimeMillis() + timeToLive);
        db.insertWithOnConflict("caches", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the body stored for the url, or null when there is none or it has expired.
     */
    public String getCache(String url) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  b FROM caches WHERE a = ? AND c > ?",
                new String[] { url, String.valueOf(System.currentTimeMillis()) });
        String response = null;
        if (cursor.moveToFirst()) {
            response = cursor.getString(0);
        }
        cursor.close();
        return response;
    }

    public void removeAllCaches() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("caches", null, null);
    }
}
