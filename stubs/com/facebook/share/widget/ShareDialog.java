// Stand-in for the Facebook SDK (not served by any registry here). Showing it starts the share
// page for a result, with the number of photos; the page's answer reaches the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.share.SHARE_PAGE";
    public static final String EXTRA_PHOTOS = "photos";
    public static final int REQUEST_CODE = 0xFB02;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> new Sharer.Result());
    }

    public void show(SharePhotoContent content) {
        activity.startActivityForResult(new Intent(ACTION_SHARE).putExtra(EXTRA_PHOTOS, content.photos.size()), REQUEST_CODE);
    }
}
