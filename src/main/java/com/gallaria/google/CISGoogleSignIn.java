/*
 * Bridges a framework message channel to Google Sign-In. onCreate registers the object under
 * PROTOCOL with CISApiDispatcher and reads the client ID from config, and onActivityCreated stores
 * the activity that later sign-in calls run against. Receive_StartGoogleSingin launches the
 * sign-in intent for a result. onActivityResult then matches the request code, reads the
 * GoogleSignInResult and reports success with id, ID token and email, or failure, through
 * Send_OnSigninResult. The static instance, client ID and lazily built client are shared state, so
 * onCreate and onActivityCreated must run before any sign-in or sign-out message.
 */
package com.gallaria.google;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.ICISCustomSDKExtend_OnActivityResult;
import com.gallaria.cisframework.ICIScustomSDK;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class CISGoogleSignIn extends CISGoogleSignInSDKProtocol implements ICISCustomSDKExtend_OnActivityResult,ICIScustomSDK {

    /**
     * Request code passed to startActivityForResult; onActivityResult ignores any result whose
     * request code differs.
     */
    private static final int RC_SIGN_IN = 9001;
    //接收activity create
    private  Activity m_mainactivity;
    private static String Tag = "CISGoogle";
    /**
     * Set in onCreate; the sign-in paths reach the stored activity through it, so it must be set
     * before any message arrives.
     */
    private static CISGoogleSignIn s_instance;
    /**
     * Built on the first getClient call and then reused by both sign-in and sign-out.
     */
    private GoogleSignInClient m_client;

    /**
     * Read from config in onCreate and passed as the server client ID for the ID token request; a
     * client that is already built keeps the value it was built with.
     */
    private static String clientID;

    @Override
    public void onCreate(Application application) {
        s_instance = this;
        CISApiDispatcher.RegistReceiver(PROTOCOL,this);

        clientID = CISApplication.GetConfigData("com.gallaria.google.CISGoogleSignIn","Client_ID");
        Log.d(Tag,"clientid: " + clientID);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        m_mainactivity = activity;
        Log.d(Tag,"on create");
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Lazily builds the client with default sign-in plus the user id and an ID token for clientID,
     * bound to the stored activity, so onActivityCreated must have run first.
     */
    private GoogleSignInClient getClient() {
        if(m_client == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestIdToken(clientID)
                    .build();
            m_client = GoogleSignIn.getClient(s_instance.m_mainactivity , gso);
        }
        return m_client;
    }

    // 启动signin intent 到google sdk
    private void startSignInIntent() {
        Activity activity = s_instance.m_mainactivity;
        Log.d(Tag,"Signin : ");
        // The result comes back through onActivityResult under RC_SIGN_IN.
        activity.startActivityForResult(getClient().getSignInIntent() , RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RC_SIGN_IN)
        {
            // On success the result carries the account; otherwise only a status is available.
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (signInResult.isSuccess()) {
                //login success
                GoogleSignInAccount account = signInResult.getSignInAccount();
                Log.d(Tag,"interactive signin result success: " + account);
                sendSignInSuccess(account);
            } else //login failed
            {
                String failedMsg = signInResult.getStatus().getStatusMessage();
                // When the status gives no message, builds one from the activity result code and
                // the status; with resultCode 0 (Activity.RESULT_CANCELED) the text starts "signin
                // other error:0 " followed by the status.
                if(failedMsg == null || failedMsg.isEmpty())
                    failedMsg = "signin other error:"+resultCode+" "+signInResult.getStatus();
                Log.d(Tag,"interactive signin result: " + failedMsg);
                sendSignInFailed(failedMsg);
            }
        }
    }

    @Override
    void Receive_StartGoogleSingin() {
        Log.d(Tag , "start signin intent");
        s_instance.startSignInIntent();
    }

    @Override
    void Receive_GoogleSignOut() {
        // Signs out on the shared client; completion is only logged and no result message is sent.
        getClient().signOut()
                .addOnCompleteListener(m_mainactivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.d(Tag,"signout complete");
                    }
        });
    }

    // 发送result success给CIS
    private void sendSignInSuccess(GoogleSignInAccount account)
    {
        String id = account.getId();
        String token = account.getIdToken();
        String mail = account.getEmail();
        Log.d(Tag,"signin account id: " + id);
        // Logs only whether a token arrived, not the token itself.
        Log.d(Tag,"signin account token received: " + (token != null));
        Log.d(Tag,"signin account mail: " + mail);
        // Null fields, such as a missing token, are left out of the message by
        // Send_OnSigninResult.
        Send_OnSigninResult(true,id,token, mail);
    }

    // 发送result failed给CIS
    private  void sendSignInFailed(String failedMsg)
    {
        Log.d(Tag,"signin failed: " + failedMsg);
        // The failure text is only logged; the message carries success false and no id, token or
        // mail.
        Send_OnSigninResult(false,null,null, null);
    }
}
