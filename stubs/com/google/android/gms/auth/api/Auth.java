// Stand-in for Google Sign-In (not served by any registry here). The sign-in page answers in the
// activity result: an account (id, id token, email) is a success, no account a failure with the
// page's status message.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        public static final String EXTRA_ID = "id";
        public static final String EXTRA_ID_TOKEN = "id_token";
        public static final String EXTRA_EMAIL = "email";
        public static final String EXTRA_STATUS_MESSAGE = "status_message";

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra(EXTRA_ID) == null) {
                String message = data == null ? null : data.getStringExtra(EXTRA_STATUS_MESSAGE);
                return new GoogleSignInResult(null, new Status(message));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                    data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_EMAIL));
            return new GoogleSignInResult(account, new Status(null));
        }
    }
}
