package com.gallaria.cisframework;

import android.content.Intent;

/**
 * Implemented by SDKs that need the main activity's results; CISActivity forwards each one.
 */
public interface ICISCustomSDKExtend_OnActivityResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
