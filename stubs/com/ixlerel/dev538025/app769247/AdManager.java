// Stand-in for the ad service, which is not rebuilt: it loads no ads and leaves the ad space empty.
package com.ixlerel.dev538025.app769247;

import android.content.Context;
import android.widget.LinearLayout;

public final class AdManager {

    private AdManager() {
    }

    /** Would load a content ad into the layout. */
    public static void loadContentAd(Context context, LinearLayout adLayout) {
    }

    /** Would reset the ad state when the screen comes back. */
    public static void reset() {
    }
}
