/*
 * Tests the Google sign-in path end to end in Robolectric. Sending StartGoogleSingin must start
 * the sign-in page for a result, with the demo server client id attached. Each test then plays the
 * page's answer back through the shadow activity and reads the single OnSigninResult that comes of
 * it. An OK answer carrying an id, token and email must give success with those three values,
 * while a cancelled answer must give failure with no id.
 */
package com.gallaria.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gallaria.cisframework.AppTestBase;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GoogleSignInTest extends AppTestBase {
    private static final String GOOGLE = "com.gallaria.google";

    /**
     * Shared first step of both tests; it returns the started request so the caller can answer
     * that same intent through receiveResult.
     */
    private ShadowActivity.IntentForResult startSignIn() throws Exception {
        send(GOOGLE, "StartGoogleSingin");
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, page.intent.getAction());
        assertEquals("cis-demo-client-id", page.intent.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID));
        return page;
    }

    @Test
    public void signInPageAnswerWithAnAccountIsASuccess() throws Exception {
        ShadowActivity.IntentForResult page = startSignIn();
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Auth.SignInApi.EXTRA_ID, "g-17").putExtra(Auth.SignInApi.EXTRA_ID_TOKEN, "id-token")
                .putExtra(Auth.SignInApi.EXTRA_EMAIL, "player@example.com"));
        JSONObject result = lastSent("OnSigninResult");
        assertTrue(result.getBoolean("success"));
        assertEquals("g-17", result.getString("id"));
        assertEquals("id-token", result.getString("token"));
        assertEquals("player@example.com", result.getString("mail"));

        // Signing out afterwards must not produce a second sign-in result, so the count of
        // OnSigninResult messages stays at 1.
        send(GOOGLE, "GoogleSignOut");
        assertEquals(1, sent("OnSigninResult").size());
    }

    @Test
    public void signInPageAnswerWithoutAnAccountIsAFailure() throws Exception {
        ShadowActivity.IntentForResult page = startSignIn();
        // A cancelled answer carries only a status message and no account extras.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra(Auth.SignInApi.EXTRA_STATUS_MESSAGE, "closed"));
        JSONObject result = lastSent("OnSigninResult");
        assertFalse(result.getBoolean("success"));
        // A failed result leaves the id field out entirely rather than sending it empty.
        assertFalse(result.has("id"));
    }
}
