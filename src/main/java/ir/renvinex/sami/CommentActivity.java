/*
 * Shows the comments posted for one item, whose key and display name arrive as intent extras, and
 * lets the user add a comment and like or report others. onCreate reads a per-item flag from the
 * default shared preferences. When a network is active, showComments binds a fresh adapter and
 * getComments fetches one of four server lists chosen by filterz. Server replies arrive on
 * background callbacks and are moved to the UI thread before touching views. The static comments
 * list and the commentItems array are shared with CommentAdapter, which takes its row count from
 * commentItems, so the two are resized together.
 */
package ir.renvinex.sami;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.MultipartFormDataBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the listener for its own popup menu, so onMenuItemClick receives the filter choices
 * opened by showMenu.
 */
public class CommentActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Item key from the "key" extra; it is sent with every request and forms the "user" + id
     * preference key.
     */
    String id;
    String name;

    /**
     * Only its length is used: CommentAdapter.getItemCount returns it, so it is recreated at
     * comments.size() after each parsed comment, and an empty list gives zero rows.
     */
    String[] commentItems;
    RecyclerView commentList;
    /**
     * Static, so each showComments call replaces the adapter and each getComments call replaces
     * the list seen by every holder of these fields.
     */
    public static CommentAdapter commentAdapter;
    public static List<HashMap<String, Object>> comments;
    /**
     * Selects the server list: 0 is the default, 1 to 3 are set by the popup entries, and any
     * other value falls back to the default endpoint.
     */
    int filterz;
    int Commentz;
    TextView textviewz;
    /**
     * Last row view inflated by the adapter, overwritten on every onCreateViewHolder call.
     */
    View view;
    MaterialDialog md;
    MaterialDialog wait;
    /**
     * Holds the latest list request built by getComments; postComment uses a separate local
     * request.
     */
    AsyncHttpPost post;
    FloatingActionButton fab;
    /**
     * Scratch values written by onBindViewHolder for the row being bound; 1 means this device
     * already voted on that comment.
     */
    int commentlike;
    int commentdislike;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // Every new screen starts on the default list.
        filterz = 0;

        Intent intent = getIntent();
        id = intent.getStringExtra("key");
        name = intent.getStringExtra("name");

        // Assigns MainActivity's static prefs before any read below; the adapter and the vote
        // handlers use this same instance.
        MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // 1 means the user has already posted a comment for this item
        Commentz = MainActivity.prefs.getInt("user" + id, 0);

        // Indeterminate progress dialog shown while requests run; it is cancelable so the user can
        // close it if no reply dismisses it.
        wait = new MaterialDialog.Builder(this)
                .content("لطفا صبر کنید ...")
                .progress(true, 0)
                .cancelable(true)
                .build();

        // Comment form dialog with a custom layout; its fields and buttons are looked up in
        // Comment.
        md = new MaterialDialog.Builder(this).customView(R.layout.custom_view, true).cancelable(true).build();

        textviewz = (TextView) findViewById(R.id.textviewz);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        textviewz.setText("نظرات کاربران - " + name);
        fab.setOnClickListener(view -> Comment());

        // Only a stored 1 hides the add button; the default 0 or any other value shows it.
        if (Commentz == 1) {
            fab.hide();
        } else {
            fab.show();
        }

        // Without an active network the screen closes right after a toast, so no list or ad is
        // loaded.
        if (isConnected()) {
            showComments();
            showAd();
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "برای مشاهده کامنت ها لطفا ارتباط اینترنتی خود را وصل کنید", Toast.LENGTH_SHORT);
            toast.show();
            finish();
        }
    }

    /**
     * Loads a banner into the view stored in MainActivity's static field, replacing whatever that
     * field held before.
     */
    public void showAd()
    {
        MainActivity.mAdView2 = (AdView) findViewById(R.id.adView2);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        MainActivity.mAdView2.loadAd(adRequest2);
    }

    /**
     * Takes a View so it fits the click-handler signature; it only delegates to onBackPressed.
     */
    public void Backclick(View view) {
        onBackPressed();
    }

    /**
     * Builds a new popup anchored at v on each call; its item clicks go to onMenuItemClick.
     */
    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.option_menu);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each filter entry sets filterz and calls showComments, which makes a new adapter and
        // refetches; returning false leaves unknown items unhandled.
        switch (item.getItemId()) {
            case R.id.filter1:
                filterz = 0;
                showComments();
                return true;
            case R.id.filter2:
                filterz = 1;
                showComments();
                return true;
            case R.id.filter3:
                filterz = 2;
                showComments();
                return true;
            case R.id.filter4:
                filterz = 3;
                showComments();
                return true;
            default:
                return false;
        }
    }

    /**
     * setOnClickListener replaces the earlier listener, so opening the dialog again does not stack
     * handlers on the buttons.
     */
    private void Comment() {
        md.show();
        CardView btn1 = (CardView) md.findViewById(R.id.btn1);
        CardView btn2 = (CardView) md.findViewById(R.id.btn2);
        final EditText editText1 = (EditText) md.findViewById(R.id.search_text1);
        final EditText editText2 = (EditText) md.findViewById(R.id.search_text2);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                md.dismiss();
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name field is checked first, then the comment; for example an empty name
                // shows the name toast even if the comment is filled, and the dialog stays open
                // for correction.
                if (!editText1.getText().toString().equals("")) {
                    if (!editText2.getText().toString().equals("")) {
                        postComment(editText1.getText().toString(), id, editText2.getText().toString());
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "لطفا دیدگاه خود را وارد کنید!", Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "لطفا نام خود را وارد کنید!", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });
    }

    /**
     * Sends the name, item key and text as multipart fields named Username, Password and Answer,
     * with zero like and dislike counts; the reply string alone decides the outcome.
     */
    private void postComment(final String name, final String bookId, final String comment) {
        wait.show();
        // Local request, separate from the post field that getComments fills.
        AsyncHttpPost post = new AsyncHttpPost("http://app.example/app/roman/comment.php");
        // Allows 15 seconds, longer than the 5 seconds used for loading the list.
        post.setTimeout(15000);
        MultipartFormDataBody body = new MultipartFormDataBody();
        body.addStringPart("Username", name);
        body.addStringPart("Password", bookId);
        body.addStringPart("Answer", comment);
        body.addStringPart("likes", "0");
        body.addStringPart("dislikes", "0");
        post.setBody(body);
        // The callback runs off the UI thread, so every toast, dialog and button change is wrapped
        // in runOnUiThread.
        AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, final String result) {
                // On a network failure md stays open so the typed text is kept; only the progress
                // dialog closes.
                if (e != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT);
                            toast.show();
                            wait.dismiss();
                        }
                    });
                    e.printStackTrace();
                    return;
                }
                if (result.equals("ok")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "دیدگاه شما باموفقیت ثبت شد", Toast.LENGTH_SHORT);
                            toast.show();
                            md.dismiss();
                            wait.dismiss();
                            // Writes 1 under the same key onCreate reads, so the add button stays
                            // hidden on later visits to this item.
                            MainActivity.prefs.edit().putInt("user" + id, 1).apply();
                            fab.hide();
                        }
                    });
                } else if (!result.equals("old")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "خطا در فرایند ثبت دیدگاه لطفا دوباره امتحان نمایید", Toast.LENGTH_SHORT);
                            toast.show();
                            wait.dismiss();
                        }
                    });
                } else if (result.equals("old")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "دیدگاه شما قبلا ثبت شده هست", Toast.LENGTH_SHORT);
                            toast.show();
                            wait.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * A fresh adapter also resets its lastPosition to -1, so rows of a newly chosen filter animate
     * in again from the top.
     */
    private void showComments() {
        wait.show();
        commentList = findViewById(R.id.list_main_3);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        commentList.setLayoutManager(layoutManager);
        commentList.setHasFixedSize(true);
        commentAdapter = new CommentAdapter(this);

        commentList.setAdapter(commentAdapter);
        commentList.setNestedScrollingEnabled(false);
        getComments();

    }

    /**
     * hash_list pins the list this request fills, and commentItems starts at length 0, so the
     * adapter shows no rows until the reply is parsed.
     */
    private void getComments() {
        comments = new ArrayList<>();
        final List<HashMap<String, Object>> hash_list = comments;
        commentItems = new String[comments.size()];
        // The endpoint depends on filterz; the built request is kept in the post field.
        if (filterz == 0) {
            post = new AsyncHttpPost("http://app.example/app/roman/getcomment.php");
        } else if (filterz == 1) {
            post = new AsyncHttpPost("http://app.example/app/roman/getcommentnew.php");
        } else if (filterz == 2) {
            post = new AsyncHttpPost("http://app.example/app/roman/getcommentold.php");
        } else if (filterz == 3) {
            post = new AsyncHttpPost("http://app.example/app/roman/getcommentno.php");
        } else {
            post = new AsyncHttpPost("http://app.example/app/roman/getcomment.php");
        }
        post.setTimeout(5000);
        MultipartFormDataBody body = new MultipartFormDataBody();
        // Always asks for page 0, with the item key and MainActivity's current user name.
        body.addStringPart("Page", "0");
        body.addStringPart("Text", id);
        body.addStringPart("Username", MainActivity.User);
        post.setBody(body);
        AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, final String result) {
                // The progress dialog is not dismissed here; it stays up while the delayed retry
                // below reissues the request.
                if (e != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT);
                            toast.show();
                            // Retry loading the comments after a pause, while the screen is open
                            commentList.postDelayed(() -> {
                                if (!isDestroyed()) getComments();
                            }, 3000);
                        }
                    });
                    e.printStackTrace();
                    return;
                }
                // An empty body or "[]" means no comments: only the progress dialog closes and the
                // list stays empty.
                if (!result.equals("") && !result.equals("[]")) {
                    final Runnable r = new Runnable() {
                        public void run() {
                            // A reply to an earlier request is dropped, so that two filters' comments don't mix
                            if (hash_list != comments) return;
                            try {
                                // Each element must carry the six fields read below; if one is
                                // missing, getString throws, the catch logs it, and the comments
                                // added before it stay listed.
                                JSONArray jsonArray = new JSONArray(result);
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject c = jsonArray.getJSONObject(j);
                                    HashMap<String, Object> hash_item = new HashMap<>();
                                    hash_item.put("ID", c.getString("ID"));
                                    hash_item.put("Username", c.getString("Username"));
                                    hash_item.put("Answer", c.getString("Answer"));
                                    hash_item.put("Password", c.getString("Password"));
                                    hash_item.put("likes", c.getString("likes"));
                                    hash_item.put("dislikes", c.getString("dislikes"));

                                    comments.add(hash_item);
                                    // Keeps getItemCount equal to comments.size() after each added
                                    // item; three objects give a length of 3.
                                    commentItems = new String[comments.size()];
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs at once, because r already executes on the UI thread;
                                    // the adapter then rebinds every row from comments.
                                    commentAdapter.notifyDataSetChanged();
                                }
                            });
                            wait.dismiss();
                        }
                    };
                    runOnUiThread(r);
                } else {
                    runOnUiThread(() -> wait.dismiss());
                }
            }
        });
    }

    /**
     * Checks only the active network; a null NetworkInfo counts as disconnected.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Rows come from the static comments list, while the count comes from commentItems; vote flags
     * are read from and written to MainActivity.prefs.
     */
    class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {
        Context context;
        /**
         * Highest position animated so far; starting at -1 lets position 0 animate.
         */
        private int lastPosition = -1;

        public CommentAdapter(Context context) {
            this.context = context;
        }

        @Override
        public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_musiccom, parent, false);
            return new CommentHolder(view);
        }

        @Override
        public void onBindViewHolder(final CommentHolder holder, int position) {
            // Raw HashMap whose values are all Strings put by getComments, so toString returns the
            // server text.
            final HashMap hash_get = comments.get(position);

            holder.row_music_name.setText(hash_get.get("Username").toString());
            holder.row_music_name2.setText(hash_get.get("Answer").toString());
            holder.textlike.setText(hash_get.get("likes").toString());
            holder.textdislike.setText(hash_get.get("dislikes").toString());
            try {
                // The avatar address is built from the comment's Password value plus ".jpg";
                // anything thrown here is logged and the row still binds.
                Glide.with(CommentActivity.this).load("http://download.app.example/roman/pic/" + hash_get.get("Password").toString() + ".jpg").into(holder.row_music_img);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Missing keys read as 0, meaning this device has not voted on the comment.
            commentlike = MainActivity.prefs.getInt("userlike" + hash_get.get("ID").toString(), 0);
            commentdislike = MainActivity.prefs.getInt("userdislike" + hash_get.get("ID").toString(), 0);

            // Comments reported by many users are collapsed
            if (Integer.parseInt(hash_get.get("dislikes").toString()) > 50) {
                // The threshold is strict: 50 dislikes keep the normal card, 51 show the collapsed
                // one; both branches set both cards because recycled holders keep the previous
                // row's state.
                holder.row_music_card.setVisibility(View.GONE);
                holder.row_music_card2.setVisibility(View.VISIBLE);
            } else {
                holder.row_music_card.setVisibility(View.VISIBLE);
                holder.row_music_card2.setVisibility(View.GONE);
            }

            // Either stored vote hides both buttons, so one vote per comment per device; every
            // branch sets visibility explicitly for recycled holders.
            if (commentlike == 1) {
                holder.row_music_dislike.setVisibility(View.GONE);
                holder.row_music_like.setVisibility(View.GONE);
            } else if (commentdislike == 1) {
                holder.row_music_dislike.setVisibility(View.GONE);
                holder.row_music_like.setVisibility(View.GONE);
            } else {
                holder.row_music_dislike.setVisibility(View.VISIBLE);
                holder.row_music_like.setVisibility(View.VISIBLE);
            }

            // The vote is saved and the buttons hidden before the request, so a second tap cannot
            // send it again; only a failed request is handled, and any reply text is ignored.
            holder.row_music_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.prefs.edit().putInt("userlike" + hash_get.get("ID").toString(), 1).apply();
                    holder.row_music_dislike.setVisibility(View.GONE);
                    holder.row_music_like.setVisibility(View.GONE);
                    Snackbar.make(holder.row_music_like, "لایک شما ثبت و به زودی منتشر خواهد شد", Snackbar.LENGTH_SHORT).show();
                    // Sends only the comment ID, with an 8 second timeout.
                    AsyncHttpPost post = new AsyncHttpPost("http://app.example/app/roman/getcommentlike.php");
                    post.setTimeout(8000);
                    MultipartFormDataBody body = new MultipartFormDataBody();
                    body.addStringPart("id", hash_get.get("ID").toString());
                    post.setBody(body);
                    AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
                        @Override
                        public void onCompleted(Exception e, AsyncHttpResponse source, final String result) {
                            if (e != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The vote did not reach the server, so it is taken back
                                        MainActivity.prefs.edit().putInt("userlike" + hash_get.get("ID").toString(), 0).apply();
                                        // Rebinding all rows makes onBindViewHolder read the
                                        // cleared flag and show the buttons again.
                                        commentAdapter.notifyDataSetChanged();
                                        Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                e.printStackTrace();
                                return;
                            }
                        }
                    });
                }
            });

            // Same flow as the like button, but under the "userdislike" key and a different
            // endpoint.
            holder.row_music_dislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.prefs.edit().putInt("userdislike" + hash_get.get("ID").toString(), 1).apply();
                    holder.row_music_dislike.setVisibility(View.GONE);
                    holder.row_music_like.setVisibility(View.GONE);
                    Snackbar.make(holder.row_music_dislike, "گزارش کامنت نامناسب ثبت و بررسی خواهد شد", Snackbar.LENGTH_SHORT).show();
                    AsyncHttpPost post = new AsyncHttpPost("http://app.example/app/roman/getcommentdislike.php");
                    post.setTimeout(8000);
                    MultipartFormDataBody body = new MultipartFormDataBody();
                    body.addStringPart("id", hash_get.get("ID").toString());
                    post.setBody(body);
                    AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
                        @Override
                        public void onCompleted(Exception e, AsyncHttpResponse source, final String result) {
                            if (e != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The vote did not reach the server, so it is taken back
                                        MainActivity.prefs.edit().putInt("userdislike" + hash_get.get("ID").toString(), 0).apply();
                                        // Rebinding restores the buttons for this comment now that
                                        // its flag is 0.
                                        commentAdapter.notifyDataSetChanged();
                                        Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                e.printStackTrace();
                                return;
                            }
                        }
                    });
                }
            });

            // Must run after binding so the row's final content slides in.
            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            // Tied to comments through the resizing in getComments, not to comments.size()
            // directly.
            return commentItems.length;
        }

        /**
         * Looks up each row view once so binding does not search the view tree again.
         */
        public class CommentHolder extends RecyclerView.ViewHolder {
            ImageView row_music_img;
            TextView row_music_name;
            TextView row_music_name2;
            TextView textlike;
            TextView textdislike;
            CardView row_music_card;
            CardView row_music_card2;
            CardView row_music_dislike;
            CardView row_music_like;

            public CommentHolder(View itemView) {
                super(itemView);
                row_music_img = (ImageView) itemView.findViewById(R.id.row_music_img);
                row_music_name = (TextView) itemView.findViewById(R.id.row_music_name);
                row_music_name2 = (TextView) itemView.findViewById(R.id.row_music_name2);
                row_music_card = (CardView) itemView.findViewById(R.id.row_music_card);
                row_music_card2 = (CardView) itemView.findViewById(R.id.row_music_card2);
                row_music_dislike = (CardView) itemView.findViewById(R.id.row_music_dislike);
                row_music_like = (CardView) itemView.findViewById(R.id.row_music_like);
                textlike = (TextView) itemView.findViewById(R.id.textlike);
                textdislike = (TextView) itemView.findViewById(R.id.textdislike);


            }
        }

        /**
         * Example: with lastPosition -1, binding 0, 1 and 2 animates each; rebinding 1 later does
         * nothing since 1 is not above 2.
         */
        private void setAnimation(View viewToAnimate, int position) {
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
