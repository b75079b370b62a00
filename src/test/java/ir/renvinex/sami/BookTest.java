/*
 * Robolectric tests that build a fresh NewActivity after Support.start for each test, then drive
 * its card RecyclerView by drags and taps. A tap's started intent is fed to a new DetailActivity,
 * and the main looper is idled for 400 ms so the detail screen's delayed work runs before the
 * assertions. The tests check the pile's scales and offsets and the detail's fields and lists.
 * They also check its share chooser and close button, and the favourite toggle in both the icon
 * and the catalog database.
 */
package ir.renvinex.sami;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 to 6: the card stack, a book's detail reached by a tap, its favourite and share. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

    private NewActivity stack;
    private RecyclerView cards;

    @Before
    public void start() {
        Support.start();
        stack = Robolectric.buildActivity(NewActivity.class).setup().get();
        cards = (RecyclerView) stack.findViewById(R.id.recyclerview);
    }

    /**
     * StackLayoutManager adds the deepest card first, so the highest child index is the card on
     * top.
     */
    private View front() {
        return cards.getChildAt(cards.getChildCount() - 1);
    }

    private DetailActivity tapFront() {
        front().performClick();
        Intent intent = shadowOf(stack).getNextStartedActivity();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return detail;
    }

    @Test
    public void stackPilesCardsAndADragBringsTheNextForward() {
        // Three children before any drag show that only initialStackCount cards are piled at
        // first. Depth 1 scales to secondaryScale, 0.8 here, and depth 2 to 0.8 × (1 −
        // scaleRatio), so 0.48 means a scaleRatio of 0.4.
        assertEquals(3, cards.getChildCount());
        View behind = cards.getChildAt(1);
        View third = cards.getChildAt(0);
        assertEquals(0, cards.getChildAdapterPosition(front()));
        assertEquals(1f, front().getScaleX(), 0f);
        assertEquals(0f, front().getTranslationX(), 0f);
        assertEquals(0.8f, behind.getScaleY(), 0.001f);
        assertEquals(0.48f, third.getScaleY(), 0.001f);
        assertTrue(0 < behind.getTranslationX() && behind.getTranslationX() < third.getTranslationX());

        int space = stack.getResources().getDimensionPixelOffset(R.dimen.item_space);
        // Recomputes StackLayoutManager.unit(), which takes the inner width less (maxStackCount −
        // 1) spaces and divides it by parallex; the 3 and 1.5 match maxStackCount 4 and parallex
        // 1.5. For example, an inner width of 1000 and a space of 40 give (1000 − 120) / 1.5 ≈
        // 587.
        int unit = Math.round((cards.getWidth() - cards.getPaddingLeft() - cards.getPaddingRight() - 3 * space) / 1.5f);
        // Half a unit of finger travel moves the front card left by that distance times parallex;
        // the 2 px tolerance absorbs the integer halving and rounding.
        cards.scrollBy(unit / 2, 0);
        assertEquals(-unit / 2 * 1.5f, front().getTranslationX(), 2f);
        cards.scrollBy(unit - unit / 2, 0);
        assertEquals(1, cards.getChildAdapterPosition(front()));
        // After the first drag the pile grows to maxStackCount, so four cards are attached.
        assertEquals(4, cards.getChildCount());
        // Overscrolling is clamped both ways: back to position 0, and forward to position 8, the
        // last book, where only one card remains.
        cards.scrollBy(-100 * unit, 0);
        assertEquals(0, cards.getChildAdapterPosition(front()));
        cards.scrollBy(100 * unit, 0);
        assertEquals(8, cards.getChildAdapterPosition(front()));
        assertEquals(1, cards.getChildCount());
    }

    @Test
    public void tapOpensTheBooksDetailWithBothLists() {
        DetailActivity detail = tapFront();
        Sh_Flower book = detail.this_flower;
        DBAdapter db = new DBAdapter(detail).open();
        int byAuthor = 0;
        // Counts the catalog books whose content equals this book's; the first list is expected to
        // hold that many.
        for (Sh_Flower other : db.getAllItms()) if (other.getContent().equals(book.getContent())) byAuthor++;
        assertEquals(book.getTitle(), db.getItm(book.getId()).getTitle());
        db.close();
        assertEquals(book.getTitle(), ((TextView) detail.findViewById(R.id.txt0)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.txt2)).getText().toString().endsWith(book.getContent()));
        assertTrue(((TextView) detail.findViewById(R.id.txt3)).getText().toString().endsWith(book.getMore()));
        assertEquals(byAuthor, ((RecyclerView) detail.findViewById(R.id.recyclerview1)).getAdapter().getItemCount());
        assertEquals(9, ((RecyclerView) detail.findViewById(R.id.recyclerview2)).getAdapter().getItemCount());

        // action3 must start a chooser around an intent whose EXTRA_TEXT contains the title, and
        // action1 must finish the detail screen.
        detail.findViewById(R.id.action3).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String share = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(share.contains(book.getTitle()));
        detail.findViewById(R.id.action1).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void favouriteFlipsIconAndStoredFlagBothWays() {
        DetailActivity detail = tapFront();
        ImageView fav = (ImageView) detail.findViewById(R.id.action2);
        // The database is reopened after each click so every check reads the stored flag afresh.
        DBAdapter db = new DBAdapter(detail);
        int id = detail.this_flower.getId();
        fav.performClick();
        assertEquals(R.drawable.ic_liked, shadowOf(fav.getDrawable()).getCreatedFromResId());
        assertEquals(1, db.open().getItm(id).getfav());
        db.close();
        fav.performClick();
        assertEquals(R.drawable.ic_like, shadowOf(fav.getDrawable()).getCreatedFromResId());
        assertEquals(0, db.open().getItm(id).getfav());
        db.close();
    }
}
