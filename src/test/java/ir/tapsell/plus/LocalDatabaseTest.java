/*
 * Runs LocalDatabase against the Robolectric application, opening a fresh instance before each
 * test and closing it after. Covers all-or-nothing JSON import, category lookup by parent, the
 * followings list, like queues split by kind, URL cache replacement and expiry, and step lookup
 * for a recipe stored without steps.
 */
package ir.tapsell.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Import and query rules of the catfood database. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    private LocalDatabase db;

    @Before
    public void open() {
        db = new LocalDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void importCommitsAllRowsOrNone() {
        String sql = "INSERT INTO units (a ,b) VALUES(? , ?)";
        // Column a is accepted both as the string "1" and as the number 2, and is read back as the
        // string "2".
        assertTrue(db.L0("{\"c\":[{\"a\":\"1\",\"b\":\"gram\"},{\"a\":2,\"b\":\"cup\"}]}", sql));
        assertEquals("2", db.getUnitIdByName("cup"));
        // The second row lacks b, so the first row of this call is rolled back too.
        assertFalse(db.L0("{\"c\":[{\"a\":\"3\",\"b\":\"spoon\"},{\"a\":\"4\"}]}", sql));
        // "-1" is what an unknown unit name returns.
        assertEquals("-1", db.getUnitIdByName("spoon"));
        // An empty row array counts as success.
        assertTrue(db.L0("{\"c\":[]}", sql));
    }

    @Test
    public void categoriesOfAParentLeaveOut63() {
        db.insertCategory(cat("5", "0"));
        db.insertCategory(cat("63", "0"));
        db.insertCategory(cat("7", "5"));
        // Only direct children of "0" come back. 7 sits under 5, and 63 is expected to be left
        // out, so one row remains.
        ArrayList<HashMap<String, String>> top = db.getSubCategories("0");
        assertEquals(1, top.size());
        assertEquals("5", top.get(0).get("id"));
    }

    @Test
    public void followings() {
        db.addFollowing("u1");
        db.addFollowing("u2");
        assertTrue(db.isFollowing("u1"));
        db.removeFollowing("u1");
        assertFalse(db.isFollowing("u1"));
        assertTrue(db.isFollowing("u2"));
        db.clearFollowings();
        assertFalse(db.isFollowing("u2"));
    }

    @Test
    public void likesQueueByKind() {
        // As the asserts show, 0 as the third argument puts r1 in the send-like queue and 1 keeps
        // r2 out of it.
        db.addLike(LocalDatabase.LIKE_RECIPE, "r1", 0);
        db.addLike(LocalDatabase.LIKE_RECIPE, "r2", 1);
        // Same hid, different kind; it is stored apart and survives the removeAll of recipe likes.
        db.addLike(LocalDatabase.LIKE_PICTURE, "r1", 1);
        assertEquals(Collections.singletonList("r1"), db.get50LikeHidsToSend(LocalDatabase.LIKE_RECIPE));
        db.Update_OldState(LocalDatabase.LIKE_RECIPE, "r1", 1);
        assertTrue(db.get50LikeHidsToSend(LocalDatabase.LIKE_RECIPE).isEmpty());

        db.Update_NewState(LocalDatabase.LIKE_RECIPE, "r2", 0);
        assertEquals(Collections.singletonList("r2"), db.get50UnLikeHidsToSend(LocalDatabase.LIKE_RECIPE));
        // Every hid asked for gets an entry; an hid never stored, like r3, maps to false.
        HashMap<String, Boolean> likes = db.getLikesByHids(LocalDatabase.LIKE_RECIPE,
                new ArrayList<>(Arrays.asList("r1", "r2", "r3")));
        assertEquals(3, likes.size());
        assertTrue(likes.get("r1"));
        assertFalse(likes.get("r2"));
        assertFalse(likes.get("r3"));

        db.removeAll(LocalDatabase.LIKE_RECIPE);
        assertFalse(db.isLiked(LocalDatabase.LIKE_RECIPE, "r1"));
        assertTrue(db.isLiked(LocalDatabase.LIKE_PICTURE, "r1"));
    }

    @Test
    public void cacheReplacesAndExpires() {
        db.saveCache("https://h/a", "old", 60000);
        // A second save for the same URL replaces the first rather than adding a row.
        db.saveCache("https://h/a", "new", 60000);
        assertEquals("new", db.getCache("https://h/a"));
        // A negative lifetime makes the entry expire at once, so the read returns null.
        db.saveCache("https://h/b", "stale", -1);
        assertNull(db.getCache("https://h/b"));
        db.removeAllCaches();
        assertNull(db.getCache("https://h/a"));
    }

    @Test
    public void stepOfABriefRecipeIsEmpty() throws Exception {
        // The recipe JSON carries no steps.
        db.D("r9", new JSONObject("{\"name\":\"soup\",\"img_url\":\"u\",\"approved_date\":\"1\"}"),
                new JSONObject("{\"hid\":\"u1\",\"name\":\"sara\",\"color\":\"#fff\",\"pic_url\":\"p\"}"));
        // Asking r1 for step 1 of that recipe gives an empty string, not null.
        assertEquals("", db.r1("r9", 1));
    }

    /**
     * Row map for insertCategory; the name is "c" followed by the id.
     */
    private static HashMap<String, String> cat(String id, String parentId) {
        HashMap<String, String> cat = new HashMap<>();
        cat.put("id", id);
        cat.put("name", "c" + id);
        cat.put("parent_id", parentId);
        return cat;
    }
}
