/*
 * Checks the app's first and later starts, and the intro, under Robolectric. The first test starts
 * MainActivity on fresh app data. It expects the statics to be set, 9 catalog items in the
 * database, the intro and then NewActivity started, and the activity finished. It then marks item
 * 2 as a favourite and starts again, expecting only NewActivity and the mark kept. The second test
 * clicks through the intro, reaching its views by position.
 */
package ir.renvinex.sami;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the start, and the intro it opens on the first start only. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startPutsCatalogInPlaceAndOpensIntroOnFirstStartOnly() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(MainActivity.prefs);
        assertNotNull(MainActivity.User);
        // The stub interstitial never loads, so isLoaded is false here.
        assertFalse(MainActivity.mInterstitialAd.isLoaded());
        assertTrue(main.isFinishing());
        DBAdapter db = new DBAdapter(main).open();
        assertEquals(9, db.getAllItms().size());
        db.close();
        assertEquals(MainIntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(NewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());

        db.open();
        Sh_Flower book = db.getItm(2);
        book.setfav(1);
        db.updateFavItem(book);
        db.close();
        // Data from the first start stays within this test, so this build counts as a later start.
        // The favourite mark checked after it shows the catalog row was left as written.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(NewActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(1, db.open().getItm(2).getfav());
        db.close();
    }

    @Test
    public void introWalksFiveSlidesAndFinishesAfterTheLast() {
        MainIntroActivity intro = Robolectric.buildActivity(MainIntroActivity.class, new Intent()).setup().get();
        ViewGroup content = intro.findViewById(android.R.id.content);
        // Children are reached by position, in the order the stub IntroActivity adds them: image,
        // title, description, then the row holding back and next.
        LinearLayout slide = (LinearLayout) content.getChildAt(0);
        ImageView image = (ImageView) slide.getChildAt(0);
        TextView title = (TextView) slide.getChildAt(1);
        LinearLayout buttons = (LinearLayout) slide.getChildAt(3);
        Button back = (Button) buttons.getChildAt(0);
        Button next = (Button) buttons.getChildAt(1);

        assertEquals("رمان من", title.getText().toString());
        assertEquals(R.drawable.a4, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The stub shows back only past the first slide, and a GONE view is not shown.
        assertFalse(back.isShown());
        // Four clicks pass slides two to five, so the intro has five slides and the last repeats
        // the first title.
        for (String expected : new String[]{"زیبا", "رایگان", "خاص", "رمان من"}) {
            next.performClick();
            assertEquals(expected, title.getText().toString());
        }
        assertEquals(R.drawable.a1, shadowOf(image.getDrawable()).getCreatedFromResId());
        back.performClick();
        assertEquals("خاص", title.getText().toString());
        next.performClick();
        assertFalse(intro.isFinishing());
        // Next on the last slide finishes the intro instead of moving on.
        next.performClick();
        assertTrue(intro.isFinishing());
    }
}
