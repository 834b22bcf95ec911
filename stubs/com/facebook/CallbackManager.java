// Stand-in for the Facebook SDK (not served by any registry here). The login and share pages
// answer through the activity result; onActivityResult hands that answer to the callback
// registered for the request code: OK is a success (or an error when it carries "error"), any
// other result a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManager {
    public static final String EXTRA_ERROR = "error";

    private final Map<Integer, BiConsumer<Integer, Intent>> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** toResult reads a successful answer; it throws FacebookException when the answer is unusable. */
    public <RESULT> void registerCallback(int requestCode, final FacebookCallback<RESULT> callback,
                                          final Function<Intent, RESULT> toResult) {
        callbacks.put(requestCode, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return;
            }
            RESULT result;
            try {
                if (data.hasExtra(EXTRA_ERROR)) {
                    throw new FacebookException(data.getStringExtra(EXTRA_ERROR));
                }
                result = toResult.apply(data);
            } catch (FacebookException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(result);
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.accept(resultCode, data == null ? new Intent() : data);
        return true;
    }
}
