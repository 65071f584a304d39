/*
 * Stand-in for the StartApp ad SDK, an ad service that is not rebuilt here: it shows no ad and
 * does nothing on the activity's lifecycle calls.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
    }
}
