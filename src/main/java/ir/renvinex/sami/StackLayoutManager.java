package ir.renvinex.sami;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Lays cards out as a pile: the front card whole, each card behind it moved space pixels toward
 * the align side and drawn smaller. A horizontal drag moves the front card off parallex times the
 * finger's distance and brings the next one forward.
 */
public class StackLayoutManager extends RecyclerView.LayoutManager {

    private final Config config;
    /** The finger's distance scrolled so far, from the first card. */
    private int offset;
    /** Until the first drag only initialStackCount cards are piled. */
    private boolean dragged;

    public StackLayoutManager(Config config) {
        this.config = config;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    private int cardWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - (config.maxStackCount - 1) * config.space);
    }

    /** The finger's distance that moves one card off. */
    private int unit() {
        return Math.max(1, Math.round(cardWidth() / config.parallex));
    }

    /** The offset kept between the first card and the last one. */
    private int clamp(int to) {
        return Math.max(0, Math.min((getItemCount() - 1) * unit(), to));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        offset = clamp(offset);
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int to = clamp(offset + dx);
        int consumed = to - offset;
        offset = to;
        if (consumed != 0) dragged = true;
        fill(recycler);
        return consumed;
    }

    private float scale(float depth) {
        if (depth <= 1) return 1 + (config.secondaryScale - 1) * depth;
        return config.secondaryScale * (float) Math.pow(1 - config.scaleRatio, depth - 1);
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int unit = unit();
        int first = offset / unit;
        float moved = (offset % unit) / (float) unit;
        int count = dragged || config.initialStackCount <= 0 ? config.maxStackCount : config.initialStackCount;
        int last = Math.min(getItemCount() - 1, first + count - 1);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = cardWidth();
        int height = getHeight() - top - getPaddingBottom();
        // The deepest card is added first, so that the front card is drawn over the others.
        for (int i = last; i >= first; i--) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, getWidth() - getPaddingLeft() - getPaddingRight() - width, 0);
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            view.setPivotX(view.getWidth());
            view.setPivotY(view.getHeight() / 2f);
            float depth = i == first ? 0 : i - first - moved;
            view.setScaleX(scale(depth));
            view.setScaleY(scale(depth));
            view.setTranslationX(i == first ? -moved * unit * config.parallex : depth * config.space);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
