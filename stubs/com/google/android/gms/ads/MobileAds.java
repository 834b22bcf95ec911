// Stand-in for Google Mobile Ads (not served by any registry here): the SDK start-up call.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Nothing is set up in the stand-in: its ads need no start-up. */
    public static void initialize(Context context) {
    }
}
