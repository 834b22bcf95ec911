/*
 * Drives the Facebook bridge's login, share and analytics paths as Unity would, playing the
 * device's part for the pages the bridge opens. For login and share the bridge starts an activity
 * for a result; the test takes that intent from the shadow activity, answers it with a result code
 * and extras, and checks what the bridge then sent to Unity. Analytics calls are checked through
 * AppEventsLogger.events, a list of event names and parameter bundles. Each login and share test
 * sends init and then the matching Init message first.
 */
package com.gallaria.facebooksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.gallaria.cisframework.AppTestBase;
import com.gallaria.cisframework.CISApiDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

public class FacebookSdkTest extends AppTestBase {
    private static final String FACEBOOK = "com.gallaria.facebook";

    /** The page the bridge started for a result, as the device would show it. */
    private ShadowActivity.IntentForResult startedPage(String action) {
        // Takes the next activity started for a result and fails at once if its action is not the
        // one expected.
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, page.intent.getAction());
        return page;
    }

    private void answer(ShadowActivity.IntentForResult page, int resultCode, Intent data) {
        // Answers through the page's own intent, so the result comes back under the request code
        // the bridge used; the idle then runs anything that answer queued.
        shadowOf(activity).receiveResult(page.intent, resultCode, data);
        idle();
    }

    @Test
    public void loginPageAnswersReachUnityAndSetTheCurrentToken() throws Exception {
        send(FACEBOOK, "init");
        send(FACEBOOK, "InitLogin");
        // init followed by InitLogin leaves the bridge reporting itself initialized.
        assertTrue(call(FACEBOOK, "IsInitialized").getBoolean("inited"));

        send(FACEBOOK, "LoginRequest", "permission", Arrays.asList("public_profile"));
        ShadowActivity.IntentForResult page = startedPage(LoginManager.ACTION_LOGIN);
        // The permissions Unity asked for are passed to the login page as a string list.
        assertEquals(Arrays.asList("public_profile"), page.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        // RESULT_OK with a user id and token counts as a successful login, and Unity receives both
        // values.
        answer(page, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "1001")
                .putExtra(LoginManager.EXTRA_TOKEN, "token-1"));
        JSONObject result = lastSent("onLoginResult");
        assertTrue(result.getBoolean("success"));
        assertEquals("1001", result.getString("userId"));
        assertEquals("token-1", result.getString("token"));

        assertTrue(call(FACEBOOK, "IsLogined").getBoolean("logined"));
        // After a refresh, the current token repeats the login's user id, token and permissions.
        send(FACEBOOK, "LoginRefreshAccessToken");
        JSONObject token = call(FACEBOOK, "GetCurrentAccessToken");
        assertEquals("getAccessTokenResp", token.getString(CISApiDispatcher.KEY_METHOD));
        assertEquals("1001", token.getString("UserId"));
        assertEquals("token-1", token.getString("TokenString"));
        assertEquals("[\"public_profile\"]", token.getJSONArray("Permissions").toString());

        // After logout, the token call still answers getAccessTokenResp, but without token fields.
        send(FACEBOOK, "Logout");
        assertFalse(call(FACEBOOK, "IsLogined").getBoolean("logined"));
        token = call(FACEBOOK, "GetCurrentAccessToken");
        assertEquals("getAccessTokenResp", token.getString(CISApiDispatcher.KEY_METHOD));
        assertFalse(token.has("UserId"));
    }

    @Test
    public void cancelledAndFailedLoginsAreReported() throws Exception {
        send(FACEBOOK, "init");
        send(FACEBOOK, "InitLogin");
        send(FACEBOOK, "LoginRequest", "permission", Arrays.asList("email"));
        // RESULT_CANCELED with no data is reported as cancelled, not as an error.
        answer(startedPage(LoginManager.ACTION_LOGIN), Activity.RESULT_CANCELED, null);
        JSONObject cancelled = lastSent("onLoginResult");
        assertFalse(cancelled.getBoolean("success"));
        assertTrue(cancelled.getBoolean("isCancelled"));

        send(FACEBOOK, "LoginRequest", "permission", Arrays.asList("email"));
        // RESULT_OK carrying an "error" extra is reported as a failure with that text, and leaves
        // no one logged in.
        answer(startedPage(LoginManager.ACTION_LOGIN), Activity.RESULT_OK, new Intent().putExtra("error", "not allowed"));
        JSONObject failed = lastSent("onLoginResult");
        assertFalse(failed.getBoolean("success"));
        assertEquals("not allowed", failed.getString("error"));
        assertFalse(call(FACEBOOK, "IsLogined").getBoolean("logined"));
    }

    @Test
    public void anActivityResultWithAnotherRequestCodeIsNotALoginOrShare() throws Exception {
        send(FACEBOOK, "init");
        send(FACEBOOK, "InitLogin");
        // A result under a request code the bridge did not use is ignored: neither onLoginResult
        // nor OnSigninResult is sent.
        shadowOf(activity).callOnActivityResult(4242, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "1001").putExtra(LoginManager.EXTRA_TOKEN, "token-1"));
        assertTrue(sent("onLoginResult").isEmpty());
        assertTrue(sent("OnSigninResult").isEmpty());
    }

    @Test
    public void sharedPhotoAnswersUnderTheRequestsId() throws Exception {
        // A real 4x4 PNG on disk, so the share request has an image it can read.
        File image = File.createTempFile("share", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        send(FACEBOOK, "init");
        send(FACEBOOK, "InitShare");
        // Three answers in turn: OK, OK with an error, and cancelled; the expected state is i + 1,
        // so 1, 2 and 3.
        int[] answers = {Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_CANCELED};
        Intent[] data = {new Intent(), new Intent().putExtra("error", "no network"), null};
        for (int i = 0; i < answers.length; i++) {
            // Each request carries its own id, 60, 61 and 62, and each ShareResult must return it.
            send(FACEBOOK, "SharePhone", "image", image.getPath(), CISApiDispatcher.KEY_MID, 60 + i);
            ShadowActivity.IntentForResult page = startedPage(ShareDialog.ACTION_SHARE);
            // One photo per share request.
            assertEquals(1, page.intent.getIntExtra(ShareDialog.EXTRA_PHOTOS, 0));
            answer(page, answers[i], data[i]);
            JSONObject result = lastSent("ShareResult");
            assertEquals(60 + i, result.getLong(CISApiDispatcher.KEY_MID));
            assertEquals(i + 1, result.getInt("state"));
        }
        // The second answer's error text is passed on to Unity.
        assertEquals("no network", sent("ShareResult").get(1).getString("error"));
    }

    private static Pair<String, Bundle> lastEvent() {
        return AppEventsLogger.events.get(AppEventsLogger.events.size() - 1);
    }

    @Test
    public void analyticsEventsReachTheLoggerEvenBeforeInitAnalytics() throws Exception {
        // Events are logged even before InitAnalytics; type 1 becomes the achieved-level event,
        // with level sent as fb_level.
        send(FACEBOOK, "AnalyticsLogSpecialEvent", "eventType", 1, "data", data("level", "2"));
        assertEquals(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, lastEvent().first);
        assertEquals("2", lastEvent().second.getString("fb_level"));

        // A plain event keeps its own name; the integer 3 is expected as the string "3".
        send(FACEBOOK, "AnalyticsLogEvent", "event", "level_start", "data", data("level", 3));
        assertEquals("level_start", lastEvent().first);
        assertEquals("3", lastEvent().second.getString("level"));

        send(FACEBOOK, "InitAnalytics");
        send(FACEBOOK, "AnalyticsLogSpecialEvent", "eventType", 1, "data", data("level", "9"));
        assertEquals(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, lastEvent().first);
        assertEquals("9", lastEvent().second.getString("fb_level"));

        // Types 2 and 3 become AdClick and AdImpression, with adType sent as ad_type.
        send(FACEBOOK, "AnalyticsLogSpecialEvent", "eventType", 2, "data", data("adType", "video"));
        assertEquals("AdClick", lastEvent().first);
        assertEquals("video", lastEvent().second.getString("ad_type"));

        send(FACEBOOK, "AnalyticsLogSpecialEvent", "eventType", 3, "data", data("adType", "banner"));
        assertEquals("AdImpression", lastEvent().first);
        assertEquals("banner", lastEvent().second.getString("ad_type"));

        // Type 4 becomes the completed-tutorial event; success true is stored as the integer 1.
        send(FACEBOOK, "AnalyticsLogSpecialEvent", "eventType", 4,
                "data", data("contentData", "intro", "contentId", "t1", "success", true));
        assertEquals(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, lastEvent().first);
        assertEquals("intro", lastEvent().second.getString(AppEventsConstants.EVENT_PARAM_CONTENT));
        assertEquals("t1", lastEvent().second.getString(AppEventsConstants.EVENT_PARAM_CONTENT_ID));
        assertEquals(1, lastEvent().second.getInt(AppEventsConstants.EVENT_PARAM_SUCCESS));

        // Type 5 becomes the unlocked-achievement event, with its description.
        send(FACEBOOK, "AnalyticsLogSpecialEvent", "eventType", 5, "data", data("description", "first win"));
        assertEquals(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, lastEvent().first);
        assertEquals("first win", lastEvent().second.getString(AppEventsConstants.EVENT_PARAM_DESCRIPTION));

        int logged = AppEventsLogger.events.size();
        // Type 0 logs nothing, so the event count must stay the same.
        send(FACEBOOK, "AnalyticsLogSpecialEvent", "eventType", 0, "data", Collections.emptyMap());
        assertEquals(logged, AppEventsLogger.events.size());
    }
}
