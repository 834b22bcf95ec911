// Stand-in for the Facebook SDK (not served by any registry here). Logging in starts the login
// page for a result; its answer, OK with a user id and a token, becomes the current access token
// with the permissions asked for.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN_PAGE";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "access_token";
    public static final int REQUEST_CODE = 0xFB01;

    private static LoginManager instance;
    private Collection<String> requestedPermissions = new ArrayList<>();

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> {
            String userId = data.getStringExtra(EXTRA_USER_ID);
            String token = data.getStringExtra(EXTRA_TOKEN);
            if (userId == null || token == null) {
                throw new FacebookException("login page gave no access token");
            }
            // The new token gets every permission that was asked for, whatever the login page
            // answered; the real SDK takes the granted set from the login answer.
            AccessToken accessToken = new AccessToken(token, userId, new HashSet<>(requestedPermissions));
            AccessToken.setCurrentAccessToken(accessToken);
            return new LoginResult(accessToken);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions = permissions;
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        // Only the access token is cleared here; the real LoginManager also clears the current
        // profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
