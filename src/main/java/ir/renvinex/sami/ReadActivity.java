/*
 * Shows one book for reading in a single-page ViewPager holding a ListFragments page, with a
 * slide-up settings panel opened by a floating button. onCreate binds the views and sets the
 * shared MainActivity.prefs, then init builds the pager and the panel, and calls Themes to apply
 * the saved colors and wire every control. State between calls lives in preferences under theme,
 * size, last and the key named by MainActivity.bookName. Theme buttons run Themes and init again,
 * so each choice rebuilds pager and panel. The seek bars drive the list through the static
 * ListFragments.rv.
 */
package ir.renvinex.sami;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mancj.slideup.SlideUp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReadActivity extends AppCompatActivity {

    ViewPager viewPager;
    Toolbar toolbar;
    /**
     * These public static view references are overwritten by each onCreate, so they point to the
     * views of the newest instance.
     */
    public static TextView texttoolbar;
    public static TextView texttoolbar0;
    public static SeekBar seekBar;
    public static SeekBar seekBar0;
    public static SeekBar seekBar1;
    public static SeekBar seekBar2;
    FancyButton tv1;
    float brightness;
    FancyButton tv2;
    DrawerLayout drawer_layout;
    CircleImageView c1;
    CircleImageView c2;
    CircleImageView c3;
    CircleImageView c4;
    CircleImageView c5;
    CircleImageView c6;
    CircleImageView c7;
    public static ProgressBar simpleProgressBar;

    /**
     * Built anew by each SlideUp call. The theme buttons, tv2 and onBackPressed hide whichever
     * instance is current.
     */
    private SlideUp slideUp;
    private View dim;
    private View dim2;
    private View sliderView;
    FloatingActionButton fab;
    /**
     * True while the panel was opened through the fab. onBackPressed reads it to decide whether
     * back only closes the panel.
     */
    boolean slideUpShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        // Keeps the screen from turning off while the book is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must be set before init, since Themes reads the theme, size and position values from
        // these preferences.
        MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        texttoolbar = (TextView)findViewById(R.id.texttoolbar);
        texttoolbar0 = (TextView)findViewById(R.id.texttoolbar0);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        seekBar0 = (SeekBar)findViewById(R.id.seekBar0);
        seekBar1 = (SeekBar)findViewById(R.id.seekBar1);
        seekBar2 = (SeekBar)findViewById(R.id.seekBar2);
        tv1 = (FancyButton)findViewById(R.id.tv1);
        tv2 = (FancyButton)findViewById(R.id.tv2);
        simpleProgressBar = (ProgressBar) findViewById(R.id.simpleProgressBar);
        drawer_layout = (DrawerLayout)findViewById(R.id.drawer_layout);
        texttoolbar.setText(MainActivity.bookTitle);
        init();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    /**
     * Builds a fresh adapter with one ListFragments page, tagged by the FRG argument s1, and
     * replaces any previous adapter. The font-size listener calls this again so the page is
     * recreated after each size change.
     */
    private void setupViewPager(ViewPager viewPager) {
        Bundle bundle1 = new Bundle();
        bundle1.putString("FRG", "s1");
        ListFragments fragment1 = new ListFragments();
        fragment1.setArguments(bundle1);
        Adapter adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(fragment1, "");
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Sets up the pager, then the panel, then Themes. SlideUp must run before Themes, because
     * Themes uses fab and slideUp. With no pager in the layout, the screen shows an error toast
     * and closes.
     */
    public void init() {
        if (viewPager != null) {
            setupViewPager(viewPager);
            SlideUp();
            Themes();
        } else {
            Toast.makeText(getApplicationContext(), R.string.problam, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * Binds the fab and panel views and builds a SlideUp that starts hidden at the bottom. Calling
     * it again, as init does after a theme change, replaces the panel object and its listeners.
     */
    public void SlideUp(){
        fab = (FloatingActionButton) findViewById(R.id.fab);

        sliderView = findViewById(R.id.slideView);
        dim = findViewById(R.id.dim);
        dim2 = findViewById(R.id.dim2);
        slideUpShown = false;
        fab.show();

        slideUp = new SlideUp.Builder(sliderView)
                .withListeners(new SlideUp.Listener() {
                    @Override
                    public void onSlide(float percent) {
                        // Fades the dim view as the panel moves: percent 0 gives alpha 1, percent
                        // 25 gives 0.75, and percent 100 gives 0.
                        dim.setAlpha(1 - (percent / 100));
                    }

                    @Override
                    public void onVisibilityChanged(int visibility) {
                        // Once the panel is fully gone, the fab comes back and the flag is
                        // cleared. This also covers a panel closed by gesture.
                        if (visibility == View.GONE) {
                            fab.show();
                            slideUpShown = false;
                        }
                    }
                })
                .withStartGravity(Gravity.BOTTOM)
                .withLoggingEnabled(true)
                .withGesturesEnabled(true)
                .withStartState(SlideUp.State.HIDDEN)
                .build();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                slideUp.show();
                fab.hide();
                slideUpShown = true;
                // Reapplied on each opening so the seek bars show the currently saved values.
                Themes();
            }
        });
    }
    /**
     * Reads the saved theme (default 1), sets up the page and font-size seek bars, and colors the
     * toolbar, background and status bar. It then attaches listeners to the theme, delete and
     * go-to-start buttons. Each call replaces the previous listeners, so calling it again is how
     * the controls are refreshed.
     */
    public void Themes(){
        int theme = MainActivity.prefs.getInt("theme", 1);
        // Each page position is worth 100 seek-bar units: with last 5 the max is 400, and a saved
        // position of 3 sets progress to 300.
        seekBar.setMax(Math.round(MainActivity.prefs.getInt("last", 1) * 100)-100);
        seekBar.setProgress(MainActivity.prefs.getInt(MainActivity.bookName, 1) * 100);
        // A new listener object is made on each call, so progressChangedValue starts at 0 every
        // time Themes runs.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressChangedValue = 0;

            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seek, int progresValue, boolean fromUser) {
                // Only stores the value; the list moves when the touch ends.
                progressChangedValue = progresValue;
            } 	@Override
            public void onStartTrackingTouch(SeekBar arg0) {
            } 	@Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Turns units back into a list position by integer division: progress 250 scrolls
                // to position 2.
                ListFragments.rv.scrollToPosition(Math.round(progressChangedValue)/100);
            }
        });
        // Font sizes are stored offset by 8: the default size 14 gives progress 6, and progress 10
        // saves size 18.
        seekBar2.setProgress(MainActivity.prefs.getInt("size", 14)-8);
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressChangedValue = 0;

            @Override
            public void onProgressChanged(SeekBar seek, int progresValue, boolean fromUser) {
                // Every change, not only the final one, saves the size and at once rebuilds the
                // pager and reruns Themes.
                progressChangedValue = progresValue;
                SharedPreferences.Editor editor = MainActivity.prefs.edit();
                editor.putInt("size", progressChangedValue+8);
                editor.apply();
                // Same null check as init: without a pager, the screen shows the error toast and
                // closes.
                if (viewPager != null) {
                    setupViewPager(viewPager);
                    Themes();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.problam,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            } 	@Override
            public void onStartTrackingTouch(SeekBar arg0) {
            } 	@Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }
        });
        // Themes 1 to 7 each pick their own colors, and any other stored value falls to the last
        // branch. Only themes 1 to 3 also color the fab.
        if (theme==1){
            texttoolbar.setTextColor(getResources().getColor(R.color.c6));
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            drawer_layout.setBackgroundColor(getResources().getColor(R.color.cv2));
            fab.setBackgroundColor((getResources().getColor(R.color.colorPrimaryDark)));
            // Window.setStatusBarColor exists only from API 21, which is why every branch has this
            // version check.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }else if (theme==2){
            texttoolbar.setTextColor(getResources().getColor(R.color.c5));
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            drawer_layout.setBackgroundColor(getResources().getColor(R.color.cv2));
            fab.setBackgroundColor((getResources().getColor(R.color.colorPrimaryDark)));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor((getResources().getColor(R.color.colorPrimaryDark)));
            }
        }else if (theme==3){
            texttoolbar.setTextColor(getResources().getColor(R.color.cv3));
            toolbar.setBackgroundColor(getResources().getColor(R.color.c3));
            drawer_layout.setBackgroundColor(getResources().getColor(R.color.cv3));
            fab.setBackgroundColor((getResources().getColor(R.color.c3)));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor((getResources().getColor(R.color.c3)));
            }
        }else if (theme==4){
            texttoolbar.setTextColor(getResources().getColor(R.color.c4));
            toolbar.setBackgroundColor(getResources().getColor(R.color.cv4));
            drawer_layout.setBackgroundColor(getResources().getColor(R.color.cv5));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor((getResources().getColor(R.color.cv4)));
            }
        }else if (theme==5){
            texttoolbar.setTextColor(getResources().getColor(R.color.c5));
            toolbar.setBackgroundColor(getResources().getColor(R.color.cv5));
            drawer_layout.setBackgroundColor(getResources().getColor(R.color.cv4));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor((getResources().getColor(R.color.cv5)));
            }
        }else if (theme==6){
            texttoolbar.setTextColor(getResources().getColor(R.color.cv0));
            toolbar.setBackgroundColor(getResources().getColor(R.color.c0));
            drawer_layout.setBackgroundColor(getResources().getColor(R.color.cv0));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor((getResources().getColor(R.color.c0)));
            }
        }else if (theme==7){
            texttoolbar.setTextColor(getResources().getColor(R.color.c5));
            toolbar.setBackgroundColor(getResources().getColor(R.color.cv7));
            drawer_layout.setBackgroundColor(getResources().getColor(R.color.cd7));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor((getResources().getColor(R.color.cv7)));
            }
        } else {
            texttoolbar.setTextColor(getResources().getColor(R.color.c1));
            toolbar.setBackgroundColor(getResources().getColor(R.color.cv1));
            drawer_layout.setBackgroundColor(getResources().getColor(R.color.cv2));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor((getResources().getColor(R.color.cv1)));
            }
        }
        // The seven circles store the theme numbers 1 to 7 in order.
        c1 = (CircleImageView) findViewById(R.id.c1);
        c2 = (CircleImageView) findViewById(R.id.c2);
        c3 = (CircleImageView) findViewById(R.id.c3);
        c4 = (CircleImageView) findViewById(R.id.c4);
        c5 = (CircleImageView) findViewById(R.id.c5);
        c6 = (CircleImageView) findViewById(R.id.c6);
        c7 = (CircleImageView) findViewById(R.id.c7);
        // A theme click saves the choice, recolors, and hides the current panel. init then
        // rebuilds the pager and a new hidden panel, which runs Themes a second time.
        c1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = MainActivity.prefs.edit();
                editor.putInt("theme", 1);
                editor.apply();
                Themes();
                slideUp.hide();
                slideUpShown = false;
                init();
            }
        });
        c2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = MainActivity.prefs.edit();
                editor.putInt("theme", 2);
                editor.apply();
                Themes();
                slideUp.hide();
                slideUpShown = false;
                init();
            }
        });
        c3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = MainActivity.prefs.edit();
                editor.putInt("theme", 3);
                editor.apply();
                Themes();
                slideUp.hide();
                slideUpShown = false;
                init();
            }
        });
        c4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = MainActivity.prefs.edit();
                editor.putInt("theme", 4);
                editor.apply();
                Themes();
                slideUp.hide();
                slideUpShown = false;
                init();
            }
        });
        c5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = MainActivity.prefs.edit();
                editor.putInt("theme", 5);
                editor.apply();
                Themes();
                slideUp.hide();
                slideUpShown = false;
                init();
            }
        });
        c6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = MainActivity.prefs.edit();
                editor.putInt("theme", 6);
                editor.apply();
                Themes();
                slideUp.hide();
                slideUpShown = false;
                init();
            }
        });
        c7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = MainActivity.prefs.edit();
                editor.putInt("theme", 7);
                editor.apply();
                Themes();
                slideUp.hide();
                slideUpShown = false;
                init();
            }
        });
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the database file named by MainActivity.bookName from this app's databases
                // folder, then closes the screen.
                File destFile = new File("/data/data/" + getPackageName() + "/databases/" + MainActivity.bookName);
                if (destFile.exists()) destFile.delete();
                // The screen closes whether or not a file was found.
                finish();
            }
        });
        // Scrolls the list back to its first item and closes the panel.
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListFragments.rv.scrollToPosition(0);
                slideUp.hide();

            }
        });
    }

    /**
     * Pager adapter over two parallel lists. addFragment keeps each fragment and its title at the
     * same index, and a position past the end makes getItem or getPageTitle throw
     * IndexOutOfBoundsException.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
    /**
     * While the panel is marked open, back only hides it. Otherwise the default back handling runs
     * and the screen is finished.
     */
    @Override
    public void onBackPressed() {
        if (slideUpShown) {
            slideUp.hide();
        }else {
            super.onBackPressed();
            finish();
        }
    }
}
