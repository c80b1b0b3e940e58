// Stand-in for an obfuscated support-library name: ContextCompat calls, handing on to the served
// android.support.v4.content.ContextCompat.
package android.support.v4.content;

import android.content.Context;

public final class a_2 {

    private a_2() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
