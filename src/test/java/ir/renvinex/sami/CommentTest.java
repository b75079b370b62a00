/*
 * Robolectric tests of CommentActivity against an AppServer started once for the class and seeded
 * with four comments, three on book1 and one on book4. Each screen is built from an intent
 * carrying the book key under "key", and the tests poll with Support.waitFor because loading and
 * posting finish off the main thread. They cover the list and its four menu orderings, collapsed
 * reported rows, and retries after a failed load. They also cover posting's field checks and
 * result, the like button, and the offline case. The comment list and adapter are static fields of
 * CommentActivity, so reads always see the screen opened last.
 */
package ir.renvinex.sami;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 to 11: a book's comments, posting one, and a like, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    /**
     * Shared by all tests; the retry test stops it and then calls startServer again, which
     * replaces this reference and reseeds the comments.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Support.server();
        // Going by how the posting test reads a comment back, the arguments are name, book key,
        // text, likes and dislikes; Sara's 51 dislikes make hers the row expected to collapse.
        server.addComment("Ali", "book1", "Nice", "5", "0");
        server.addComment("Sara", "book1", "Bad", "0", "51");
        server.addComment("Mina", "book1", "Good", "9", "1");
        server.addComment("Nima", "book4", "Hi", "0", "0");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Each call runs Support.start first. With a positive rows value it waits until the adapter
     * holds that many comments, and with 0 it does not wait for loading at all; settle(100) then
     * lets the list lay out its rows.
     */
    private static CommentActivity open(String book, final int rows) throws Exception {
        Support.start();
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("key", book).putExtra("name", "Book")).setup().get();
        if (rows > 0) Support.waitFor(() -> CommentActivity.commentAdapter.getItemCount() == rows);
        Support.settle(100);
        return comments;
    }

    /**
     * Joins the Username values of the static comment list in its current order, giving for
     * example "Mina Ali Sara".
     */
    private static String names() {
        StringBuilder out = new StringBuilder();
        for (HashMap<String, Object> row : CommentActivity.comments) out.append(row.get("Username")).append(' ');
        return out.toString().trim();
    }

    /**
     * Passes a fake menu item with the filter id to the activity's own handler and polls until the
     * reordered names match.
     */
    private static void order(CommentActivity comments, int filter, String expected) throws Exception {
        comments.onMenuItemClick(new RoboMenuItem(filter));
        Support.waitFor(() -> names().equals(expected));
    }

    @Test
    public void listsTheBooksCommentsInFourOrdersAndCollapsesReportedOnes() throws Exception {
        CommentActivity comments = open("book1", 3);
        // The default order matches the seeded likes 9, 5 and 0 from high to low.
        assertEquals("Mina Ali Sara", names());
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.list_main_3);
        final View first = list.getChildAt(0);
        // The row's image arrives asynchronously, so the test waits for it before reading the row.
        Support.waitFor(() -> ((ImageView) first.findViewById(R.id.row_music_img)).getDrawable() != null);
        assertEquals("Mina", ((TextView) first.findViewById(R.id.row_music_name)).getText().toString());
        assertEquals("Good", ((TextView) first.findViewById(R.id.row_music_name2)).getText().toString());
        assertEquals("9", ((TextView) first.findViewById(R.id.textlike)).getText().toString());
        View reported = list.getChildAt(2);
        // Sara's row at index 2 hides its normal card and shows the second one.
        assertFalse(reported.findViewById(R.id.row_music_card).isShown());
        assertTrue(reported.findViewById(R.id.row_music_card2).isShown());

        // filter2 gives the seeding order reversed, filter3 gives it as seeded, filter4 leaves
        // only Ali, and filter1 restores the default order.
        order(comments, R.id.filter2, "Mina Sara Ali");
        order(comments, R.id.filter3, "Ali Sara Mina");
        order(comments, R.id.filter4, "Ali");
        order(comments, R.id.filter1, "Mina Ali Sara");
        // book2 has no comments, so the only sign that loading ended is the wait dialog closing.
        CommentActivity none = open("book2", 0);
        Support.waitFor(() -> !none.wait.isShowing());
    }

    @Test
    public void aFailedLoadIsTriedAgainAfterAPauseUntilTheScreenCloses() throws Exception {
        // With the server down, each load attempt fails with one toast. Exactly one toast shows
        // during the first 500 ms pause and then a second follows. After the screen is destroyed,
        // no third toast appears within 2.5 s.
        server.stop();
        try {
            Support.start();
            ActivityController<CommentActivity> screen = Robolectric.buildActivity(CommentActivity.class,
                    new Intent().putExtra("key", "book1")).setup();
            Support.waitFor(() -> ShadowToast.shownToastCount() >= 1);
            Support.settle(500);
            assertEquals(1, ShadowToast.shownToastCount());
            Support.waitFor(() -> ShadowToast.shownToastCount() >= 2);
            screen.pause().stop().destroy();
            Support.settle(2500);
            assertEquals(2, ShadowToast.shownToastCount());
        } finally {
            // Restarts and reseeds the server so the other tests see the same data whatever order
            // they run in.
            startServer();
        }
    }

    @Test
    public void postingChecksTheFieldsAndOkHidesTheFabForThatBook() throws Exception {
        // book3 starts with no comments. A send with an empty name and then one with an empty
        // comment each give their own toast, and neither adds a comment on the server.
        CommentActivity comments = open("book3", 0);
        View fab = comments.findViewById(R.id.fab);
        fab.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.search_text1);
        EditText text = (EditText) dialog.findViewById(R.id.search_text2);
        View send = dialog.findViewById(R.id.btn2);
        int before = server.comments().size();
        send.performClick();
        assertEquals("لطفا نام خود را وارد کنید!", ShadowToast.getTextOfLatestToast());
        name.setText("Reza");
        send.performClick();
        assertEquals("لطفا دیدگاه خود را وارد کنید!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.comments().size());

        text.setText("Lovely book");
        send.performClick();
        Support.waitFor(() -> "دیدگاه شما باموفقیت ثبت شد".equals(ShadowToast.getTextOfLatestToast()));
        // The new comment is appended after the existing ones, so index before holds it, with
        // likes and dislikes starting at 0.
        Map<String, String> posted = server.comments().get(before);
        assertEquals("Reza book3 Lovely book 0 0", posted.get("Username") + " " + posted.get("Password") + " "
                + posted.get("Answer") + " " + posted.get("likes") + " " + posted.get("dislikes"));
        Support.settle(500);
        assertFalse(fab.isShown());
        // The preference "user" plus the book key records the post; the fab stays hidden for that
        // book.
        assertEquals(1, MainActivity.prefs.getInt("userbook3", 0));

        // A second send for the same book gives a different toast, and reopening book3, which now
        // has one comment, keeps the fab hidden.
        fab.performClick();
        send.performClick();
        Support.waitFor(() -> "دیدگاه شما قبلا ثبت شده هست".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(open("book3", 1).findViewById(R.id.fab).isShown());
    }

    @Test
    public void likeHidesTheButtonsAndReachesTheServer() throws Exception {
        CommentActivity comments = open("book4", 1);
        View row = ((RecyclerView) comments.findViewById(R.id.list_main_3)).getChildAt(0);
        row.findViewById(R.id.row_music_like).performClick();
        assertFalse(row.findViewById(R.id.row_music_like).isShown() || row.findViewById(R.id.row_music_dislike).isShown());
        // book4's like is recorded under "userlike4"; index 3 on the server is Nima's comment, the
        // fourth seeded, whose likes must go from 0 to 1.
        assertEquals(1, MainActivity.prefs.getInt("userlike4", 0));
        Support.waitFor(() -> server.comments().get(3).get("likes").equals("1"));
    }

    @Test
    public void offlineShowsAToastAndCloses() {
        Support.start();
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network makes the activity finish during setup with a toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("key", "book1")).setup().get();
        assertTrue(comments.isFinishing());
        assertEquals("برای مشاهده کامنت ها لطفا ارتباط اینترنتی خود را وصل کنید", ShadowToast.getTextOfLatestToast());
    }
}
