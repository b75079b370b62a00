/*
 * Shows one book record read from the local database by the integer id in the launching intent. It
 * saves that id in shared preferences as the last viewed book, posts a view count to a server,
 * fills the views and wires the action buttons, and after a short delay fills two horizontal lists
 * of other books. Reading needs a per-book database file in the app's databases directory. When
 * that file is absent, the book is downloaded under a ".temp" name and renamed on completion,
 * after which the reader opens and the book is marked as a favourite. State is shared with other
 * screens through MainActivity statics (prefs, mAdView, mInterstitialAd, bookName, bookTitle) and
 * through the static instance field.
 */
package ir.renvinex.sami;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.bumptech.glide.Glide;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.MultipartFormDataBody;

import java.io.File;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DetailActivity extends AppCompatActivity {
    /**
     * Intent extra key for the integer book id; when the extra is missing, id 0 is passed to
     * getItm.
     */
    public static final String EXTRA_ID = "flower_name";
    public static SparseIntArray ids = new SparseIntArray();
    KenBurnsView backdrop;
    ImageView backdrop2, Action1, Action2, Action3;
    TextView txt0, txt1, txt2, txt3, txtuser, Action0, Action00;
    ScrollView scrollView;
    DBAdapter db;
    /**
     * Record loaded in onCreate; every click listener and the download callbacks read it, and the
     * favourite toggle changes its fav flag before writing it back to the database.
     */
    Sh_Flower this_flower;
    /**
     * Set in onCreate and returned by getInstance, so other code can reach or finish the open
     * detail screen.
     */
    static DetailActivity instance;
    Boolean sami = true;

    /**
     * Card that wraps the banner ad; showAd hides it when the ad fails to load.
     */
    CardView cardadView;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its custom fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        Intent intent = getIntent();

        // Assigned first so getInstance returns this screen even while the rest of onCreate is
        // still running.
        instance = this;

        int Flower_id = intent.getIntExtra(EXTRA_ID, 0);

        // Assigned here because the "savebook" write below goes through this static, which may not
        // have been set by another screen yet.
        MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        cardadView = (CardView)findViewById(R.id.cardadView);


        showAd();


        // The adapter is opened only around each query and closed again; showLists and the
        // favourite handlers reopen it in the same way.
        db = new DBAdapter(this);
        db.open();

        this_flower = db.getItm(Flower_id);

        db.close();

        // Fire-and-forget; the server reply is ignored and the screen does not wait for it.
        Add_View(String.valueOf(this_flower.getId()));

        // Stores the id of the last opened book under "savebook".
        MainActivity.prefs.edit().putInt("savebook", this_flower.getId()).apply();


        // findViews must run before showBook, because showBook reads the fields that findViews
        // assigns.
        findViews();
        showBook();

        // A Handler built without a looper uses the current (main) thread's looper, so showLists
        // and its database queries run on the UI thread 300 ms after onCreate.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        showLists();
                    }
                }, 300);
    }

    /**
     * Stores the banner view in MainActivity.mAdView and requests an ad; only the failure callback
     * acts, by hiding the surrounding card.
     */
    public void showAd() {
        MainActivity.mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        MainActivity.mAdView.loadAd(adRequest);
        MainActivity.mAdView.setAdListener(new AdListener() {

            public void onAdLoaded() {

            }

            public void onAdFailedToLoad(int errorCode) {
                cardadView.setVisibility(View.GONE);
            }

            public void onAdOpened() {

            }

            public void onAdLeftApplication() {

            }

            public void onAdClosed() {

            }
        });
    }

    /**
     * Sends a multipart POST with a single "id" field and a 15 s timeout; on error the stack trace
     * is printed, and on success the result string is discarded.
     */
    private void Add_View(String id) {

        AsyncHttpPost post = new AsyncHttpPost("http://books.example/books/roman/add_view.php");
        post.setTimeout(15000);
        MultipartFormDataBody body = new MultipartFormDataBody();
        body.addStringPart("id", id);
        post.setBody(body);
        AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(final Exception e, AsyncHttpResponse source, final String result) {
                if (e != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    e.printStackTrace();
                    return;
                }
            }
        });
    }


    /**
     * Returns the most recently created detail screen, or null if none has been created in this
     * process.
     */
    public static DetailActivity getInstance() {
        return instance;
    }

    /**
     * Finishes this activity; meant for callers that hold it through getInstance.
     */
    public void clear() {
        finish();
    }

    /**
     * Runs two queries, each with its own open and close: books whose content field equals this
     * book's (the value showBook shows after the author label), and a random selection. Each list
     * is bound to its own horizontal RecyclerView.
     */
    private void showLists() {

        List<Sh_Flower> MySh_Flowers = null;
        db.open();
        MySh_Flowers = db.findSh_FlowerByContent(this_flower.getContent());
        db.close();

        List<Sh_Flower> MySh_Flowers2 = null;
        db.open();
        MySh_Flowers2 = db.getRandomItms();
        db.close();

        RecyclerView recyclerView1 = findViewById(R.id.recyclerview1);


        final BookAdapters.RowAdapter adapter = new BookAdapters.RowAdapter(this, MySh_Flowers);

        // reverseLayout is true, so the first item of the list sits at the right end of the row.
        recyclerView1.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true));

        recyclerView1.setAdapter(adapter);
        // Stops the list from dispatching nested scroll events to the enclosing scrolling parent.
        recyclerView1.setNestedScrollingEnabled(false);

        RecyclerView recyclerView2 = findViewById(R.id.recyclerview2);


        final BookAdapters.RowAdapter adapter2 = new BookAdapters.RowAdapter(this, MySh_Flowers2);

        recyclerView2.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true));

        recyclerView2.setAdapter(adapter2);
        recyclerView2.setNestedScrollingEnabled(false);
    }


    /**
     * Binds the layout views to fields; every id must exist in activity_detail, or the later
     * setText and setOnClickListener calls fail on null.
     */
    private void findViews() {

        backdrop = (KenBurnsView) findViewById(R.id.backdrop);

        txt0 = (TextView) findViewById(R.id.txt0);
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        Action0 = (TextView) findViewById(R.id.action0);
        Action00 = (TextView) findViewById(R.id.action00);
        Action1 = (ImageView) findViewById(R.id.action1);
        Action2 = (ImageView) findViewById(R.id.action2);
        Action3 = (ImageView) findViewById(R.id.action3);


        txtuser = (TextView) findViewById(R.id.txtuser);

    }


    /**
     * Fills the text views from this_flower, loads the backdrop image, sets the initial favourite
     * icon and attaches the five click listeners.
     */
    private void showBook() {


        txt0.setText(this_flower.getTitle());
        txt1.setText(this_flower.getTitle());

        txt2.setText("نویسنده: " + this_flower.getContent());

        txt3.setText("خلاصه رمان: " + this_flower.getMore());

        txtuser.setText("رمان های " + this_flower.getContent());


        // Built once here and captured by the share listener, so the shared text always uses the
        // title as it was when the screen was shown.
        String share = "رمان زیبای " + this_flower.getTitle() + " رو داخل اپ زیر رایگان بخون\n Download: http://play.google.com/store/apps/details?id=YOUR_APP_ID";


        // The backdrop URL is the book's image address plus ".jpg": HTTPS on Android O and above,
        // plain HTTP below it. Exceptions thrown while setting up Glide are printed and not
        // rethrown.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Glide.with(this).load("https://download.books.example/roman/pic/" + this_flower.getImg_adrs() + ".jpg").into(backdrop);
            } else {
                Glide.with(this).load("http://download.books.example/roman/pic/" + this_flower.getImg_adrs() + ".jpg").into(backdrop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // The initial icon follows the stored flag; a value of 1 means favourite.
        if (this_flower.getfav() == 1) {
            Action2.setImageResource(R.drawable.ic_liked);
        }

        // Read button. If the book file (named by the image address, with no extension) already
        // exists, the reader opens directly; otherwise a download starts, or a toast is shown when
        // there is no connection.
        Action0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                File file = new File(("/data/data/" + getPackageName() + "/databases/" + DetailActivity.this.this_flower.getImg_adrs()));
                if (file.exists()) {

                    // ReadActivity receives the book through these MainActivity statics rather
                    // than intent extras, so they must be set before startActivity.
                    MainActivity.bookName = DetailActivity.this.this_flower.getImg_adrs();
                    MainActivity.bookTitle = DetailActivity.this.this_flower.getTitle() + " - " + DetailActivity.this.this_flower.getContent();

                    DetailActivity.this.startActivity(new Intent(DetailActivity.this, ReadActivity.class));

                    // Requires MainActivity.mInterstitialAd to be non-null; the ad is shown only
                    // once it has loaded.
                    if (MainActivity.mInterstitialAd.isLoaded()) {
                        MainActivity.mInterstitialAd.show();
                    }

                } else {

                    if (DetailActivity.this.isConnected()) {

                        // Saved under a ".temp" name and renamed only on completion, so the
                        // existence check above never finds a partial file at the final path.
                        DetailActivity.this.DownloadFile(DetailActivity.this.this_flower.getImg_adrs() + ".temp", "https://download.books.example/roman/db/" + DetailActivity.this.this_flower.getImg_adrs() + ".db");

                    } else {
                        Toast.makeText(DetailActivity.this.getApplicationContext(), "لطفا ارتباط اینترنتی خود را بررسی کنید", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        // Opens the comments screen, keyed by the book's image address, with the title passed as
        // "name".
        Action00.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(DetailActivity.this, CommentActivity.class);
                intent.putExtra("key", DetailActivity.this.this_flower.getImg_adrs());
                intent.putExtra("name", DetailActivity.this.this_flower.getTitle());
                DetailActivity.this.startActivity(intent);

            }
        });

        Action1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Goes through onBackPressed, so the interstitial check runs here as well.
                DetailActivity.this.onBackPressed();

            }
        });

        // Toggles the favourite: 1 becomes 0, and any other value becomes 1. The icon, the
        // in-memory record and the database row are updated together, and a snackbar confirms the
        // change.
        Action2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DetailActivity.this.db.open();

                if (DetailActivity.this.this_flower.getfav() == 1) {
                    DetailActivity.this.Action2.setImageResource(R.drawable.ic_like);

                    DetailActivity.this.this_flower.setfav(0);
                    DetailActivity.this.db.updateFavItem(DetailActivity.this.this_flower);

                    Snackbar.make(v, "از لیست من حذف شد!", Snackbar.LENGTH_SHORT).show();
                } else {
                    DetailActivity.this.Action2.setImageResource(R.drawable.ic_liked);
                    DetailActivity.this.this_flower.setfav(1);
                    DetailActivity.this.db.updateFavItem(DetailActivity.this.this_flower);
                    Snackbar.make(v, "به لیست من افزوده شد!", Snackbar.LENGTH_SHORT).show();
                }


                DetailActivity.this.db.close();

            }
        });

        Action3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Plain-text share with the title as subject, sent through a system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, DetailActivity.this.this_flower.getTitle());
                DetailActivity.this.startActivity(Intent.createChooser(sharingIntent, "اشتراک ..."));

            }
        });

    }


    public static final int progress_bar_type = 0;
    private ProgressDialog pDialog;

    /**
     * Downloads url into the app databases directory under the file name path, with a blocking
     * progress dialog. Cancel and error both delete the book's temp and final files. On success
     * the temp file is renamed to the book file, the reader opens, and the book is marked as a
     * favourite.
     */
    private void DownloadFile(String path, String url) {
        AndroidNetworking.initialize(this);
        AndroidNetworking.setParserFactory(new JacksonParserFactory());

        pDialog = new ProgressDialog(this);
        pDialog.setTitle("DOWNLOAD FILE");
        pDialog.setMessage("downloading...");
        pDialog.setIndeterminate(false);
        // Progress is reported in thousandths: the maximum of 1000 matches the scaling in
        // onProgress.
        pDialog.setMax(1000);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so back or an outside tap cannot dismiss it; only the cancel button or a
        // download callback closes it.
        pDialog.setCancelable(false);

        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "انصراف", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                pDialog.dismiss();
                // The tag must match the setTag value on the request below, or the cancel has
                // nothing to stop.
                AndroidNetworking.cancel("downloadTest");
                DeleteRoman();
            }
        });

        pDialog.show();

        String dirPath = "/data/data/" + getPackageName() + "/databases";
        // These paths must match the name the caller passes in path (image address plus ".temp")
        // and the name the read button checks.
        final File tempFile = new File(("/data/data/" + getPackageName() + "/databases/" + this_flower.getImg_adrs() + ".temp"));
        final File bookFile = new File(("/data/data/" + getPackageName() + "/databases/" + this_flower.getImg_adrs()));
        AndroidNetworking.download(url, /* Url to download*/
                dirPath, /* Directory Path*/
                path /* File name*/)
                .setTag("downloadTest")
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {

                        // Integer division by 1000; for example, 1,536,000 bytes shows as 1536KB.
                        pDialog.setMessage("downloading  " + bytesDownloaded / 1000 + "KB / " + totalBytes / 1000 + "KB");
                        // Scales the fraction done to 0..1000; for example, 250,000 of 1,000,000
                        // bytes gives 250.
                        int progress = (int) (bytesDownloaded * 1000.0F / totalBytes);
                        pDialog.setProgress(progress);

                    }
                })
                .startDownload(new DownloadListener() {

                    @Override
                    public void onDownloadComplete() {
                        pDialog.dismiss();

                        // The rename runs only when the temp file exists; if it is missing, the
                        // dialog simply closes and nothing else happens.
                        if (tempFile.exists()) {

                            tempFile.renameTo(bookFile);
                            MainActivity.bookName = DetailActivity.this.this_flower.getImg_adrs();
                            MainActivity.bookTitle = DetailActivity.this.this_flower.getTitle() + " - " + DetailActivity.this.this_flower.getContent();

                            DetailActivity.this.startActivity(new Intent(DetailActivity.this, ReadActivity.class));

                            Toast.makeText(DetailActivity.this.getApplicationContext(), "رمان با موفقیت دانلود شد و به لیست من اضافه شد", Toast.LENGTH_SHORT).show();
                            if (MainActivity.mInterstitialAd.isLoaded()) {
                                MainActivity.mInterstitialAd.show();
                            }
                            // A finished download also puts the book on the favourites list, with
                            // the same icon, record and row update as the favourite button.
                            DetailActivity.this.db.open();
                            DetailActivity.this.Action2.setImageResource(R.drawable.ic_liked);
                            DetailActivity.this.this_flower.setfav(1);
                            DetailActivity.this.db.updateFavItem(DetailActivity.this.this_flower);
                            DetailActivity.this.db.close();


                        }


                    }

                    @Override
                    public void onError(ANError error) {
                        // Removes any partial temp file, so a later tap starts a fresh download.
                        Toast.makeText(DetailActivity.this.getApplicationContext(), "دانلود با اشکال مواجه شد، لطفا دقایقی بعد مجددا امتحان کنید.", Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                        DeleteRoman();
                    }
                });


    }

    /**
     * Deletes the current book's temp file and final file when each exists. A missing file is
     * skipped.
     */
    private void DeleteRoman() {
        final File tempFile = new File(("/data/data/" + getPackageName() + "/databases/" + this_flower.getImg_adrs() + ".temp"));
        final File bookFile = new File(("/data/data/" + getPackageName() + "/databases/" + this_flower.getImg_adrs()));

        if (tempFile.exists()) {
            tempFile.delete();
        }
        if (bookFile.exists()) {
            bookFile.delete();
        }
    }

    /**
     * Returns true only when there is an active network that reports itself connected; with no
     * active network, getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (MainActivity.mInterstitialAd.isLoaded()) {
            MainActivity.mInterstitialAd.show();
        }

        finish();
    }

}
