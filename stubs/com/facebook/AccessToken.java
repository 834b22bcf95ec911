// Stand-in for the Facebook SDK (not served by any registry here): the signed-in user's token.
// A login makes its token current; logging out clears it.
package com.facebook;

import java.util.Set;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        currentAccessToken = token;
    }

    public static boolean isCurrentAccessTokenActive() {
        return currentAccessToken != null;
    }

    /** There is no server to renew the token with, so the current token stays as it is. */
    public static void refreshCurrentAccessTokenAsync() {
    }
}
