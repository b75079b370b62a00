/*
 * Binds a list of Sh_Flower books into RecyclerView rows through one shared adapter whose row
 * layout is picked by a subclass: RowAdapter inflates row_book and StackAdapter inflates
 * row_stack. Each bind sets the title and has Glide load a cover picture named after the book's
 * img_adrs. It also installs a click listener that starts DetailActivity with the book's id under
 * EXTRA_ID.
 */
package ir.renvinex.sami;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The book lists' adapters: each row shows a book's title and cover, and a tap opens its detail.
 */
public class BookAdapters {

    /**
     * Holds the cover and title views, looked up once per inflated row so binding does not search
     * the row again; any row layout used here needs views with ids cover and title, or binding
     * fails on a null view.
     */
    static class BookHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        BookHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.cover);
            title = view.findViewById(R.id.title);
        }
    }

    static class BookAdapter extends RecyclerView.Adapter<BookHolder> {
        private final Context context;
        private final List<Sh_Flower> books;
        private final int layout;

        /**
         * The list reference is stored as given, so the adapter shows whatever the list holds at
         * bind time; changes to it reach the screen only after a RecyclerView notify call.
         */
        BookAdapter(Context context, List<Sh_Flower> books, int layout) {
            this.context = context;
            this.books = books;
            this.layout = layout;
        }

        @Override
        public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with attachToRoot false gives the row the parent's layout params while
            // leaving the attaching to RecyclerView.
            return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(BookHolder holder, int position) {
            // The book is final so the click listener below can capture it; every bind replaces
            // the listener, so a recycled row opens the book it currently shows.
            final Sh_Flower book = books.get(position);
            holder.title.setText(book.getTitle());
            // The cover address is img_adrs wrapped in a fixed prefix and a .jpg suffix; Glide
            // loads it asynchronously into the reused ImageView.
            Glide.with(context).load("https://download.books.example/roman/pic/" + book.getImg_adrs() + ".jpg").into(holder.cover);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is built from the adapter's context and carries only the book id.
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra(DetailActivity.EXTRA_ID, book.getId());
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return books.size();
        }
    }

    /** The small items of the detail screen's two horizontal lists. */
    public static class RowAdapter extends BookAdapter {
        public RowAdapter(Context context, List<Sh_Flower> books) {
            super(context, books, R.layout.row_book);
        }
    }

    /** The cards of the stack. */
    public static class StackAdapter extends BookAdapter {
        public StackAdapter(Context context, List<Sh_Flower> books) {
            super(context, books, R.layout.row_stack);
        }
    }
}
