/*
 * Builds a five-slide introduction with the material-intro library. onCreate adds the slides in
 * display order, each with a title, description, image and background colors, and
 * attachBaseContext wraps the context so Calligraphy can apply its fonts to the views.
 */
package ir.renvinex.sami;

import android.content.Context;
import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Slides appear in the order they are added, and none of them scroll because each one sets
 * scrollable(false).
 */
public class MainIntroActivity extends IntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first slide sets neither canGoForward nor canGoBackward, so it keeps whatever the
        // library uses by default.
        addSlide(new SimpleSlide.Builder()
                .title("رمان من")
                .description("مجموعه بی نظیر از رمانهای محبوب پارسی")
                .image(R.drawable.a4)
                .background(R.color.cv5)
                .backgroundDark(R.color.Black)
                .scrollable(false)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title("زیبا")
                .description("طراحی خاص و منحصر به فرد")
                .image(R.drawable.a2)
                .canGoForward(true)
                .canGoBackward(true)
                .background(R.color.cv5)
                .backgroundDark(R.color.Black)
                .scrollable(false)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title("رایگان")
                .description("بدون نیاز به پرداخت هزینه و حق اشتراک")
                .image(R.drawable.a5)
                .canGoForward(true)
                .canGoBackward(true)
                .background(R.color.cv5)
                .backgroundDark(R.color.Black)
                .scrollable(false)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title("خاص")
                .description("طراحی ویژه به همراه امکانات کامل برای خواندن رمان")
                .image(R.drawable.a3)
                .canGoForward(true)
                .canGoBackward(true)
                .background(R.color.cv5)
                .backgroundDark(R.color.Black)
                .scrollable(false)
                .build());

        // The last slide enables only going backward and uses a different background pair: the
        // earlier slides' main color becomes its dark variant.
        addSlide(new SimpleSlide.Builder()
                .title("رمان من")
                .description("به رمان من خوش آمدید")
                .image(R.drawable.a1)
                .canGoBackward(true)
                .background(R.color.c5)
                .backgroundDark(R.color.cv5)
                .scrollable(false)
                .build());
    }
    /**
     * Calligraphy needs the wrapped context installed here, before any view is inflated, or its
     * fonts are not applied.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
