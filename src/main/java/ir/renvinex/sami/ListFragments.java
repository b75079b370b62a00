/*
 * Builds the reader screen from the current book's database file, which is opened under the app's
 * databases directory, read whole into memory and closed before the list is built. An inline
 * adapter shows each row's title as a TextView sized in sp from the "size" preference, 14 by
 * default. The list first scrolls to the position stored under the book's name, and a scroll
 * listener keeps writing the first visible position back there. MainActivity.prefs and
 * MainActivity.bookName must be set before this view is created.
 */
package ir.renvinex.sami;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The reader's page: the open book's paragraphs, one a row, at the stored text size. It stores
 * the number of rows under "last" and the reached position under the book's name, and opens the
 * book at that position.
 */
public class ListFragments extends Fragment {

    /**
     * Static and reassigned on every onCreateView, so it points at the most recently created list.
     */
    public static RecyclerView rv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DBAdapters db = new DBAdapters(getActivity(), "/data/data/" + getActivity().getPackageName() + "/databases/" + MainActivity.bookName);
        db.open();
        final List<Sh_Flower> rows = db.getAllItms();
        db.close();
        // Records the paragraph count under "last"; an empty book stores 0.
        MainActivity.prefs.edit().putInt("last", rows.size()).apply();
        final int size = MainActivity.prefs.getInt("size", 14);

        rv = (RecyclerView) inflater.inflate(R.layout.fragment_read, container, false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView text = (TextView) holder.itemView;
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                text.setText(rows.get(position).getTitle());
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        // Position 0 is used when the book has no stored position; the scroll takes effect at the
        // next layout pass.
        rv.scrollToPosition(MainActivity.prefs.getInt(MainActivity.bookName, 0));
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int position = layoutManager.findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition returns NO_POSITION when no row is laid out, as
                // with an empty book; skipping that value keeps -1 from overwriting the saved
                // position.
                if (position != RecyclerView.NO_POSITION) {
                    MainActivity.prefs.edit().putInt(MainActivity.bookName, position).apply();
                }
            }
        });
        return rv;
    }
}
