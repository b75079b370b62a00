package ir.renvinex.sami;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the README's start: starts MainActivity, then each activity the app started,
 * in turn, and writes a picture of each screen to target/. Not a test: surefire runs it only when
 * named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next;
        for (int n = 1; (next = shadowOf(activity).getNextStartedActivity()) != null; n++) {
            Class<?> type = Class.forName(next.getComponent().getClassName());
            Activity started = (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup().get();
            Support.settle(3000);
            View screen = started.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream("target/screen" + n + "-" + type.getSimpleName() + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screen " + n + ": " + type.getSimpleName() + ", target/screen" + n + "-" + type.getSimpleName() + ".png");
        }
    }
}
