/*
 * Reads app-wide boolean and dimension resources and resolves theme attributes to resource ids and
 * colours. Each TypedArray is recycled in a finally block, even when a lookup throws. The text
 * colour getters expect a context that already carries the wanted style, such as one made by
 * obtainThemeAttributes.
 */
package com.ixlerel.dev538025.app769247;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.view.ContextThemeWrapper;

/**
 * Theme and layout values read from the app's resources.
 */
public final class ThemeUtils {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private ThemeUtils() {
    }

    /** Whether grids add columns to fill a wide screen. */
    public static boolean useAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.use_adaptive_columns);
    }

    /** The width, in pixels, that a grid's base column count is designed for. */
    public static int getBaseGridWidth(Context context) {
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density, so the same resource gives more pixels on a denser screen.
        return context.getResources().getDimensionPixelSize(R.dimen.base_grid_width);
    }

    /** The resource id that a theme attribute of the context's theme points at, 0 if none. */
    public static int resolveResourceId(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        try {
            // Gives 0 when the theme leaves the attribute unset or its value is not a reference.
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** The colour of a theme attribute of the context's theme. */
    public static int resolveColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[] { attr });
        try {
            // Gives black when the theme does not define the attribute.
            return a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }
    }

    /** A context whose theme attributes are those of the given style over the context's theme. */
    public static Context obtainThemeAttributes(Context context, int styleResId) {
        return new ContextThemeWrapper(context, styleResId);
    }

    /** The theme's primary text colour: the colour of icons and text on the toolbar. */
    public static int getPrimaryTextColor(Context themed) {
        return resolveColor(themed, android.R.attr.textColorPrimary);
    }

    /**
     * The theme's secondary text colour, for icons that are off; without one, the given colour
     * at half its opacity.
     */
    public static int getSecondaryTextColor(Context themed, int color) {
        TypedArray a = themed.obtainStyledAttributes(new int[] { android.R.attr.textColorSecondary });
        try {
            // Without a secondary colour in the theme, the given colour's alpha is halved with
            // integer division, e.g. 0xFF336699 becomes 0x7F336699, because 255 / 2 is 127.
            return a.hasValue(0) ? a.getColor(0, color)
                    : Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color));
        } finally {
            a.recycle();
        }
    }
}
