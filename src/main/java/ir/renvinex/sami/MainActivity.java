/*
 * Runs once at launch and then finishes itself. It puts the default shared preferences into a
 * static field the other screens read and starts loading an interstitial ad. It copies the catalog
 * database out of the assets when no file exists yet. It then starts NewActivity and, only on the
 * first launch, MainIntroActivity on top of it.
 */
package ir.renvinex.sami;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Launcher. Holds what the other screens share, puts the shipped catalog in place on the first
 * start, and opens the card stack, with the intro over it on the first start.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static state set in onCreate and read by other screens; it outlives this activity, which
     * finishes right away.
     */
    public static SharedPreferences prefs;
    public static AdView mAdView;
    public static AdView mAdView2;
    public static InterstitialAd mInterstitialAd;
    public static String User = "";
    /** The open book's file name (its img_adrs) and its "title - author" line. */
    public static String bookName;
    public static String bookTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        File catalog = getDatabasePath(DBAdapter.DATABASE_NAME);
        // The copy happens only when the file is absent, so later changes to the copied catalog,
        // such as favourite flags, survive restarts; a failed copy is only printed.
        if (!catalog.exists()) {
            try {
                copy(getAssets().open(DBAdapter.DATABASE_NAME), catalog);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        startActivity(new Intent(this, NewActivity.class));
        // The flag is cleared before the intro starts, so the intro appears once; it is started
        // after NewActivity so it opens over the stack.
        if (prefs.getBoolean("first", true)) {
            prefs.edit().putBoolean("first", false).apply();
            startActivity(new Intent(this, MainIntroActivity.class));
        }
        finish();
    }

    private static void copy(InputStream in, File to) throws IOException {
        // The parent directory is created first because FileOutputStream fails when it is missing;
        // the finally block closes both streams whether or not the copy completes.
        to.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
