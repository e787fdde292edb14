/*
 * Converts dp to pixels by the display density: for example, 10 dp at density 2.0 gives 20.
 */
package com.tormedex.framelibrary.util;

import android.content.Context;

public class DensityUtils {

    public static float dp2px(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
