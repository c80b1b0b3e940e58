/*
 * Accepts broadcasts sent to it and ignores every one, because onReceive's body is empty.
 */
package com.ixlerel.dev538025.app769247;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing to do.
    }

}
