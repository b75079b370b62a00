/*
 * Robolectric tests of DetailActivity's download button against an AppServer started once for the
 * class. A book is written to the app's databases directory, with a .temp file beside it while
 * downloading. Each test's files are deleted afterwards. One test checks a successful download:
 * the file size, no temp file left, the reader started, the book made the open one and marked
 * favourite. The other checks three paths that leave no file: a book the server lacks, a cancel
 * before the server answers, and no network.
 */
package ir.renvinex.sami;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 7 and the view count, against the server stand-in on the app's own host names. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The package's databases path, so the test can inspect the files the activity writes there.
     */
    private static final File DIR = new File("/data/data/ir.renvinex.sami/databases");
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Support.server();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void removeBooks() {
        // Runs after every test, including failed ones, so leftover files cannot affect the next
        // test's checks; deleting a file that was never created just returns false.
        for (String name : new String[]{"book1", "book1.temp", "book2", "book2.temp", "book9", "book9.temp"}) new File(DIR, name).delete();
    }

    private static DetailActivity open(int id) {
        Support.start();
        return Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra(DetailActivity.EXTRA_ID, id)).setup().get();
    }

    @Test
    public void downloadSavesTheBookOpensTheReaderAndMarksItFavourite() throws Exception {
        final DetailActivity detail = open(1);
        // Opening book 1's detail must register exactly one view on the server.
        Support.waitFor(() -> server.views("1") == 1);
        detail.findViewById(R.id.action0).performClick();
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Support.waitFor(() -> !progress.isShowing());
        // The progress bar ends at 1000, and the saved file must hold the 24576 bytes served for
        // book1.
        assertEquals(1000, progress.getProgress());
        assertEquals(24576, new File(DIR, "book1").length());
        assertFalse(new File(DIR, "book1.temp").exists());
        assertEquals(ReadActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals("book1", MainActivity.bookName);
        assertEquals(1, new DBAdapter(detail).open().getItm(1).getfav());
    }

    @Test
    public void missingBookCancelOrNoNetworkLeavesNoFile() throws Exception {
        // Book 9 has no file on the server, so the download fails with a toast, leaves neither
        // file behind and starts no reader.
        DetailActivity detail = open(9);
        detail.findViewById(R.id.action0).performClick();
        Support.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("دانلود با اشکال مواجه شد، لطفا دقایقی بعد مجددا امتحان کنید.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(DIR, "book9").exists() || new File(DIR, "book9.temp").exists());
        assertNull(shadowOf(detail).getNextStartedActivity());

        detail = open(2);
        synchronized (server) { // the server answers no one while it is held: the cancel comes first
            detail.findViewById(R.id.action0).performClick();
            ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // Two seconds let the cancelled download end after the server is released, before the
        // files are checked.
        Support.settle(2000);
        assertFalse(new File(DIR, "book2").exists() || new File(DIR, "book2.temp").exists());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // With no active network the click shows its toast at once, so the check needs no waiting.
        shadowOf((ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        detail.findViewById(R.id.action0).performClick();
        assertEquals("لطفا ارتباط اینترنتی خود را بررسی کنید", ShadowToast.getTextOfLatestToast());
    }
}
