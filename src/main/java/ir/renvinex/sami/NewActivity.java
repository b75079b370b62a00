/*
 * Loads random items from the local database and shows them as a stack of cards. The stack uses a
 * StackLayoutManager tuned by a Config and a BookAdapters.StackAdapter that holds the items.
 */
package ir.renvinex.sami;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NewActivity extends AppCompatActivity {

    /**
     * Opened only for the single read in onCreate and closed right after it.
     */
    DBAdapter db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);
        db = new DBAdapter(this);

        // The empty list is replaced by the query result two lines later. The database is opened
        // just before that read and closed once the list is in hand.
        List<Sh_Flower> MainItem = new ArrayList<>();
        db.open();
        MainItem = db.getRandomItms();
        db.close();


        // Layout settings for the stack: at most four cards stacked and three at first, aligned
        // right, with spacing taken in pixels from the item_space dimension.
        Config config = new Config();
        config.secondaryScale = 0.8f;
        config.scaleRatio = 0.4f;
        config.maxStackCount = 4;
        config.initialStackCount = 3;
        config.parallex = 1.5f;
        config.space = getResources().getDimensionPixelOffset(R.dimen.item_space);
        config.align = Align.RIGHT;

        RecyclerView rv = (RecyclerView)findViewById(R.id.recyclerview);
        BookAdapters.StackAdapter adapter = new BookAdapters.StackAdapter(this,
                MainItem);
        rv.setLayoutManager(new StackLayoutManager(config));
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
