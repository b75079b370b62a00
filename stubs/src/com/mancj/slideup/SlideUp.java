// Stand-in for the slide-up panel library: shows and hides a view at once, without animation or
// gestures, and tells its listeners where the panel is.
package com.mancj.slideup;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SlideUp {
    public enum State {
        HIDDEN
    }

    public interface Listener {
        void onSlide(float percent);

        void onVisibilityChanged(int visibility);
    }

    private final View view;
    private final List<Listener> listeners;

    SlideUp(Builder builder) {
        view = builder.view;
        listeners = builder.listeners;
        if (builder.startState == State.HIDDEN) view.setVisibility(View.GONE);
    }

    public void show() {
        move(0, View.VISIBLE);
    }

    public void hide() {
        move(100, View.GONE);
    }

    /**
     * Jumps straight to the end, reporting only 0 or 100; the library animates and reports the
     * steps between.
     */
    private void move(float percent, int visibility) {
        view.setVisibility(visibility);
        for (Listener listener : listeners) {
            listener.onSlide(percent);
            listener.onVisibilityChanged(visibility);
        }
    }

    public static class Builder {
        final View view;
        final List<Listener> listeners = new ArrayList<>();
        State startState;
        /**
         * Stored but never read: gravity, logging and gestures change nothing here.
         */
        int startGravity;
        boolean loggingEnabled;
        boolean gesturesEnabled;

        public Builder(View view) {
            this.view = view;
        }

        public Builder withListeners(Listener... listeners) {
            this.listeners.addAll(Arrays.asList(listeners));
            return this;
        }

        public Builder withStartGravity(int gravity) {
            startGravity = gravity;
            return this;
        }

        public Builder withLoggingEnabled(boolean enabled) {
            loggingEnabled = enabled;
            return this;
        }

        public Builder withGesturesEnabled(boolean enabled) {
            gesturesEnabled = enabled;
            return this;
        }

        public Builder withStartState(State state) {
            startState = state;
            return this;
        }

        public SlideUp build() {
            return new SlideUp(this);
        }
    }
}
