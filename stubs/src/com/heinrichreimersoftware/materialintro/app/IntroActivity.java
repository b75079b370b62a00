// Stand-in for the intro library's activity: shows the added slides one at a time, with a back and
// a next button; next on the last slide finishes it. Views are built in code.
package com.heinrichreimersoftware.materialintro.app;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    private final List<SimpleSlide> slides = new ArrayList<>();
    private int current;
    private LinearLayout page;
    private ImageView image;
    private TextView title;
    private TextView description;
    private Button back;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        image = new ImageView(this);
        title = new TextView(this);
        title.setTextSize(26);
        title.setGravity(Gravity.CENTER);
        description = new TextView(this);
        description.setTextSize(16);
        description.setGravity(Gravity.CENTER);
        description.setPadding(32, 16, 32, 48);
        back = new Button(this);
        back.setText("قبلی");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(current - 1);
            }
        });
        next = new Button(this);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current == slides.size() - 1) finish();
                else show(current + 1);
            }
        });
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(back);
        buttons.addView(next);
        page.addView(image);
        page.addView(title);
        page.addView(description);
        page.addView(buttons);
        // Slides change only through the two buttons, as the page is a plain layout; the library's
        // activity also lets the user swipe between slides in a view pager.
        setContentView(page);
    }

    public void addSlide(SimpleSlide slide) {
        slides.add(slide);
        show(current);
    }

    private void show(int index) {
        current = index;
        SimpleSlide slide = slides.get(index);
        int background = ContextCompat.getColor(this, slide.background);
        int text = ColorUtils.calculateLuminance(background) > 0.5 ? Color.BLACK : Color.WHITE;
        page.setBackgroundColor(background);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, slide.backgroundDark));
        }
        image.setImageResource(slide.image);
        title.setText(slide.title);
        title.setTextColor(text);
        description.setText(slide.description);
        description.setTextColor(text);
        back.setVisibility(index > 0 && slide.canGoBackward ? View.VISIBLE : View.GONE);
        next.setVisibility(slide.canGoForward ? View.VISIBLE : View.GONE);
        next.setText(index == slides.size() - 1 ? "شروع" : "بعدی");
    }
}
