// Stand-in for an obfuscated support-library name: the menu item action view calls that start (b)
// and stop (a) a refresh spinner, handing on to the served MenuItemCompat. The menu item is to
// declare the spinner as a collapsible action view (actionViewClass ProgressBar, collapseActionView).
package android.support.v4.view;

import android.view.MenuItem;

public final class g {

    private g() {
    }

    /** Stops the spinner: the item shows its icon again. */
    public static boolean a(MenuItem item) {
        return MenuItemCompat.collapseActionView(item);
    }

    /** Starts the spinner: the item shows its action view. */
    public static boolean b(MenuItem item) {
        return MenuItemCompat.expandActionView(item);
    }
}
