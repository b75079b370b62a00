// Stand-in for the intro library's slide: what one intro page shows, and where it lets the user go.
package com.heinrichreimersoftware.materialintro.slide;

public class SimpleSlide {
    public CharSequence title;
    public CharSequence description;
    public int image;
    public int background;
    public int backgroundDark;
    public boolean scrollable;
    public boolean canGoForward = true;
    public boolean canGoBackward = true;

    public static class Builder {
        private final SimpleSlide slide = new SimpleSlide();

        public Builder title(CharSequence title) {
            slide.title = title;
            return this;
        }

        public Builder description(CharSequence description) {
            slide.description = description;
            return this;
        }

        public Builder image(int imageRes) {
            slide.image = imageRes;
            return this;
        }

        public Builder background(int colorRes) {
            slide.background = colorRes;
            return this;
        }

        public Builder backgroundDark(int colorRes) {
            slide.backgroundDark = colorRes;
            return this;
        }

        public Builder scrollable(boolean scrollable) {
            slide.scrollable = scrollable;
            return this;
        }

        public Builder canGoForward(boolean canGoForward) {
            slide.canGoForward = canGoForward;
            return this;
        }

        public Builder canGoBackward(boolean canGoBackward) {
            slide.canGoBackward = canGoBackward;
            return this;
        }

        /**
         * Returns the one slide this builder fills, without checking that a background was set;
         * the library's builder throws when it is missing and builds a new slide.
         */
        public SimpleSlide build() {
            return slide;
        }
    }
}
