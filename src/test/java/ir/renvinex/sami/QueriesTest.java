/*
 * Robolectric tests that insert rows straight into each adapter's "main" table through its db
 * field, then check the query methods by joining the result titles with spaces. The catalog test
 * uses 35 rows: four named books followed by 31 "Extra" rows in subject s3 with fav 0. The
 * book-file test uses 25 paragraphs, with only paragraph 7 marked favourite.
 */
package ir.renvinex.sami;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 12 and 13: the catalog's and a book file's queries, on rows in the app's own tables. */
@RunWith(RobolectricTestRunner.class)
public class QueriesTest {

    /**
     * Joins titles in result order, so assertions check order as well as membership; an empty
     * result gives "".
     */
    private static String titles(List<Sh_Flower> rows) {
        StringBuilder out = new StringBuilder();
        for (Sh_Flower row : rows) out.append(row.getTitle()).append(' ');
        return out.toString().trim();
    }

    @Test
    public void catalog() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        String[][] rows = {{"Rose", "Ann", "s1", "0"}, {"Tulip", "Rose Lee", "s2", "1"}, {"Lily", "Ann", "s1", "2"}, {"Iris", "Bo", "s1", "1"}};
        for (int i = 0; i < 35; i++) {
            // Indices past 3 reuse Iris's row, so the extras get content "Bo" and more "about
            // Iris", while their title, subject and fav are replaced.
            String[] row = rows[Math.min(i, 3)];
            ContentValues values = new ContentValues();
            values.put("id", i + 1);
            values.put("title", i < 4 ? row[0] : "Extra" + i);
            values.put("content", row[1]);
            values.put("more", "about " + row[0]);
            values.put("subject", i < 4 ? row[2] : "s3");
            values.put("img_adrs", "img" + (i + 1));
            values.put("fav", i < 4 ? Integer.parseInt(row[3]) : 0);
            db.db.insert("main", null, values);
        }

        // S1 returns the three s1 books in id order, and the newest-first query with SUB_FLOWER
        // returns the same three reversed.
        assertEquals("Rose Lily Iris", titles(db.getAllItms(DBAdapter.S1)));
        assertEquals("Iris Lily Rose", titles(db.getAllItmsNewestFirst(DBAdapter.SUB_FLOWER)));
        assertEquals(35, db.getAllItms().size());
        // The random query must return 30 of the 35 rows here.
        assertEquals(30, db.getRandomItms().size());
        assertEquals("Tulip Iris", titles(db.getFavItms()));
        // The two-argument search matches part of a title within one subject: "os" finds Rose in
        // s1, and Tulip, being in s2, is not found there. The one-argument search also matches
        // content, which is why Tulip, with content "Rose Lee", is found by "Rose".
        assertEquals("Rose", titles(db.findSh_Flower("os", "s1")));
        assertEquals("", titles(db.findSh_Flower("Tulip", "s1")));
        assertEquals("Rose Tulip", titles(db.findSh_Flower("Rose")));
        assertEquals("Tulip", titles(db.findSh_FlowerByContent("Rose")));

        Sh_Flower lily = db.getItm(3);
        assertEquals("Lily", lily.getTitle());
        assertEquals("Ann", lily.getContent());
        assertEquals("about Lily", lily.getMore());
        assertEquals("img3", lily.getImg_adrs());
        lily.setfav(1);
        // updateFavItem reports whether a row with that id changed: true for id 3, false for id
        // 99. getItm(99) then returns an object whose fields are unset.
        assertTrue(db.updateFavItem(lily));
        assertEquals(1, db.getItm(3).getfav());
        lily.setId(99);
        assertFalse(db.updateFavItem(lily));
        assertNull(db.getItm(99).getTitle());
        db.close();
    }

    @Test
    public void bookFile() {
        DBAdapters book = new DBAdapters(RuntimeEnvironment.getApplication(), "book").open();
        for (int i = 1; i <= 25; i++) {
            ContentValues values = new ContentValues();
            values.put("id", i);
            values.put("text", "paragraph " + i);
            values.put("fav", i == 7 ? 1 : 0);
            book.db.insert("main", null, values);
        }
        assertEquals(25, book.getAllItms().size());
        // The random query returns 20 of the 25 paragraphs, and the search for "2" returns every
        // text containing 2, in id order: 2, 12 and 20 to 25.
        assertEquals(20, book.getRandomItms().size());
        assertEquals("paragraph 7", titles(book.getFavItms()));
        assertEquals("paragraph 2 paragraph 12 paragraph 20 paragraph 21 paragraph 22 paragraph 23 paragraph 24 paragraph 25",
                titles(book.findSh_Flower("2")));
        Sh_Flower third = book.getItm(3);
        assertEquals("paragraph 3", third.getTitle());
        third.setfav(1);
        assertTrue(book.updateFavItem(third));
        assertEquals(1, book.getItm(3).getfav());
        assertNull(book.getItm(99).getTitle());
        book.close();
        // A database name that was never filled opens with an empty table.
        assertEquals(0, new DBAdapters(RuntimeEnvironment.getApplication(), "other").open().getAllItms().size());
    }
}
