/*
 * Checks the reader screen under Robolectric, reached the way a user reaches it. Before each test
 * a prepared copy of book 2's database goes to an absolute path, the app is started, and the
 * detail screen for id 2 is built. Its action0 view is then clicked, and the intent that click
 * started is kept for read(). After each test the copy is deleted. The checks read the reader
 * through static fields of the app's classes, so they always see the reader built last.
 */
package ir.renvinex.sami;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: a downloaded book opened from its detail screen, and the reader's panel. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private final File book = new File("/data/data/ir.renvinex.sami/databases/book2");
    private Intent reading;

    @Before
    public void openFromDetail() throws Exception {
        // Files.copy fails when the target's folder is missing, and without REPLACE_EXISTING a
        // file left by an earlier run would make it throw.
        book.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/files/book2.db").toPath(), book.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Support.start();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra(DetailActivity.EXTRA_ID, 2)).setup().get();
        detail.findViewById(R.id.action0).performClick();
        // This is null if the click started nothing; read() builds every reader from this one
        // intent.
        reading = shadowOf(detail).getNextStartedActivity();
    }

    @After
    public void removeBook() {
        book.delete();
    }

    private ReadActivity read() throws Exception {
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, reading).setup().get();
        // Runs the main looper for about 200 ms of real time, so results posted from other threads
        // are handled before any check.
        Support.settle(200);
        return reader;
    }

    private static int firstShown() {
        return ((LinearLayoutManager) ListFragments.rv.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void showsTheParagraphsAndReopensAtTheSavedPosition() throws Exception {
        read();
        RecyclerView rows = ListFragments.rv;
        assertEquals(40, rows.getAdapter().getItemCount());
        assertTrue(((TextView) rows.getChildAt(0)).getText().toString().startsWith("بخش 1."));
        assertEquals(40, MainActivity.prefs.getInt("last", 0));

        ((LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(20, 0);
        Support.settle(200);
        assertEquals(20, MainActivity.prefs.getInt("book2", 0));
        read();
        assertEquals(20, firstShown());
    }

    @Test
    public void panelControlsPositionSizeThemeAndTheBook() throws Exception {
        ReadActivity reader = read();
        reader.findViewById(R.id.fab).performClick();
        assertTrue(reader.findViewById(R.id.slideView).isShown());
        assertEquals(3900, ReadActivity.seekBar.getMax());
        // The listener is taken from the shadow and called as a drag would end, change then stop,
        // so the check holds whichever of the two calls moves the list.
        SeekBar.OnSeekBarChangeListener position = shadowOf(ReadActivity.seekBar).getOnSeekBarChangeListener();
        position.onProgressChanged(ReadActivity.seekBar, 1000, true);
        position.onStopTrackingTouch(ReadActivity.seekBar);
        Support.settle(200);
        // Row 10 has a view holder only once the list has laid it out.
        assertTrue(ListFragments.rv.findViewHolderForAdapterPosition(10) != null);

        // setProgress notifies the listener with fromUser false, unlike the drag above, and the
        // size must still be applied and saved.
        ReadActivity.seekBar2.setProgress(10);
        Support.settle(200);
        assertEquals(18, MainActivity.prefs.getInt("size", 0));
        // Converts 18 sp to pixels as TextView.setTextSize does by default; the 0.5 px tolerance
        // allows for rounding.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, reader.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) ListFragments.rv.getChildAt(0)).getTextSize(), 0.5f);

        reader.findViewById(R.id.c3).performClick();
        assertEquals(3, MainActivity.prefs.getInt("theme", 0));
        assertEquals(reader.getResources().getColor(R.color.c3), ((ColorDrawable) reader.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(reader.getResources().getColor(R.color.cv3), ((ColorDrawable) reader.findViewById(R.id.drawer_layout).getBackground()).getColor());
        assertFalse(reader.findViewById(R.id.slideView).isShown());

        reader.findViewById(R.id.fab).performClick();
        reader.findViewById(R.id.tv2).performClick();
        Support.settle(200);
        assertEquals(0, firstShown());
        reader.findViewById(R.id.fab).performClick();
        reader.onBackPressed();
        assertFalse(reader.findViewById(R.id.slideView).isShown());
        assertFalse(reader.isFinishing());

        reader.findViewById(R.id.tv1).performClick();
        assertFalse(book.exists());
        assertTrue(reader.isFinishing());
    }
}
