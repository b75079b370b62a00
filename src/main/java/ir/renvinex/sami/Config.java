/*
 * Holds public tuning values with annotated ranges: space at least 2, two scales within 0 to 1,
 * parallex within 1 to 2.
 */
package ir.renvinex.sami;

import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;

public class Config {
    @IntRange(from = 2)
    public int space = 60;
    public int maxStackCount = 3;
    public int initialStackCount = 0;
    @FloatRange(from = 0f, to = 1f)
    public float scaleRatio;
    @FloatRange(from = 0f, to = 1f)
    public float secondaryScale;
    @FloatRange(from = 1f, to = 2f)
    public float parallex = 1f;

    Align align;
}
