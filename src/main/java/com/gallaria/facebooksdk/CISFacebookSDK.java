/*
 * Bridges a cross-language message dispatcher to the Facebook Android SDK for login, photo sharing
 * and app-event analytics. onCreate registers this object under PROTOCOL and starts the SDK, and
 * onActivityCreated stores the activity that login, the share dialog and the analytics logger all
 * use. Fire-and-forget requests go through processMessage, and synchronous queries go through
 * processMessageCall, which returns a reply message or null. Login and share outcomes arrive later
 * through the shared CallbackManager, which only sees them if onActivityResult forwards activity
 * results. They are then sent back as new messages. Init has to run before InitLogin or
 * SharePhoto, because both register on m_callbackManger, which stays null until Init creates it.
 */
package com.gallaria.facebooksdk;

import static com.gallaria.cisframework.CISApiDispatcher.SendMessage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApiDispatcher.CISApiProtocol;
import com.gallaria.cisframework.Defines.AnalyticsSpecialEvent;
import com.gallaria.cisframework.ICISCustomSDKExtend_OnActivityResult;
import com.gallaria.cisframework.ICIScustomSDK;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * One instance serves as dispatcher receiver, activity-result listener and lifecycle hook, so its
 * fields are shared across all three entry paths.
 */
public class CISFacebookSDK implements CISApiProtocol,ICISCustomSDKExtend_OnActivityResult,ICIScustomSDK{
	/**
	 * Guard flags that let each Init method run its body once per instance; only m_analyticsInited
	 * is ever set back to false, in AnalyticsLogEvent.
	 */
	private boolean m_inited = false;
	private boolean m_loginInited = false;
	private boolean m_shareInited = false;
	private boolean m_analyticsInited = false;
	/**
	 * Key under which this object registers with the dispatcher, the protocol on every outgoing
	 * message, and the log tag.
	 */
	public static final String PROTOCOL =  "com.gallaria.facebook";
	/**
	 * Null until onActivityCreated runs; the login call, the share dialog and the analytics logger
	 * all take it as their context.
	 */
	private Activity m_mainActivity;
	
	/**
	 * Created by Init, then shared by the login callback and every share dialog callback;
	 * onActivityResult feeds it.
	 */
	private CallbackManager m_callbackManger;
	
	private AppEventsLogger m_analyticsLogger;
	
    public void Init()
    {
		if (m_inited) 
			return;
		
		// One manager for everything lets onActivityResult route any login or share result through
		// a single call.
		m_callbackManger = CallbackManager.Factory.create();
		m_inited = true;	
    }
    
    public void InitLogin()
    {
		if (m_loginInited) 
			return;
		
		// Each login outcome becomes an asynchronous "onLoginResult" message: success true with
		// userId and token, or success false with isCancelled or the exception text.
		LoginManager.getInstance().registerCallback(m_callbackManger, 
			new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                	CISApiMessage msg = CISApiMessage.create(PROTOCOL, "onLoginResult");
                	msg.putProperty("success", true);
                	AccessToken token =	loginResult.getAccessToken();
                	msg.putProperty("userId", token.getUserId());
                	msg.putProperty("token", token.getToken());
                	SendMessage(msg);
                }

                @Override
                public void onCancel() {
                	CISApiMessage msg = CISApiMessage.create(PROTOCOL, "onLoginResult");
                	msg.putProperty("success", false);
                	msg.putProperty("isCancelled", true);
                	SendMessage(msg);
                }

                @Override
                public void onError(FacebookException exception) {
                	CISApiMessage msg = CISApiMessage.create(PROTOCOL, "onLoginResult");
                	msg.putProperty("success", false);
                	msg.putProperty("error", exception.getMessage());
                	SendMessage(msg);
                }
		});
       	m_loginInited = true;
    }
    
    /**
     * Expects Data "permission" to hold a List of String; the cast is unchecked, so a missing
     * entry throws NullPointerException and non-String elements throw ClassCastException during
     * the loop.
     */
    public void LoginRequest(CISApiMessage msg) {
    	Object obj = msg.Data.get("permission");
    	ArrayList<String> permision = new ArrayList<String>();
    	for(String value : (List<String>)obj) {
    		permision.add(value);
    	}
    	// Opens the login UI on the stored activity; the outcome arrives later through the
    	// callback registered in InitLogin, not as a return value.
    	LoginManager.getInstance().logInWithReadPermissions(m_mainActivity, permision);
    }
    
    /**
     * Answered synchronously via processMessageCall under "GetCurrentAccessToken".
     */
    public CISApiMessage LoginGetCurrentAccessToken() {
    	AccessToken token = AccessToken.getCurrentAccessToken();
    	Map<String,Object> values = new HashMap<String, Object>();
    	if (token != null) {
    		values.put("UserId", token.getUserId());
    		values.put("TokenString", token.getToken());
    		values.put("Permissions", token.getPermissions());
    	}
    	// These keys ("UserId", "TokenString", "Permissions") differ from the ones in
    	// onLoginResult ("userId", "token"). Without a current token the reply carries none of
    	// them.
    	return CISApiMessage.create(PROTOCOL, "getAccessTokenResp", values, null);
    }
    
    public void LoginRefreshAccessToken() {
    	// Runs asynchronously; no message here reports the refreshed token back.
    	AccessToken.refreshCurrentAccessTokenAsync();
    }
    
    /**
     * Like IsLogined, answers synchronously through processMessageCall with a single boolean
     * property.
     */
    public CISApiMessage IsInitialized() {
    	boolean initialized = FacebookSdk.isInitialized();
	    CISApiMessage msg = CISApiMessage.create(PROTOCOL, "inited", null, null);
	    msg.putProperty("inited", initialized);
    	return msg;
    }
    
    public CISApiMessage IsLogined() {
    	boolean active = AccessToken.isCurrentAccessTokenActive();
	    CISApiMessage msg = CISApiMessage.create(PROTOCOL, "isLogined", null, null);
	    msg.putProperty("logined", active);
    	return msg;
    }
    
    public void Logout() {
    	LoginManager.getInstance().logOut();
    }
    
    public void ShareInit() {
		if (m_inited) 
			return;
		
       	m_shareInited = true;
    }
    
    public void SharePhoto(CISApiMessage message) {
    	// Data "image" is a local file path, and the request's MessageId is captured so every
    	// ShareResult reply can be matched to it.
    	String path = (String) message.Data.get("image");
    	final long shareID = message.MessageId;
    	// Load the local image into a bitmap and share it through a Facebook share dialog
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Requests 32-bit colour for the decoded image; decodeFile returns null when the file
        // can't be decoded.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap =
                BitmapFactory.decodeFile(path, options);

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        
        // A fresh dialog and callback are built for each share, each registered on the shared
        // manager.
        final ShareDialog sharePhotoDialog = new ShareDialog(m_mainActivity);
        
        sharePhotoDialog.registerCallback(m_callbackManger,
		        new FacebookCallback<Sharer.Result>() {
		            @Override
		            public void onSuccess(Sharer.Result result) {
		            	CISApiMessage message = CISApiMessage.create(PROTOCOL, "ShareResult", null, shareID);
		            	// Result states sent back: 1 for success, 3 for cancel, 2 for error with
		            	// the exception message.
		            	message.putProperty("state", 1);
		        		SendMessage(message);
		            }
		
		            @Override
		            public void onCancel() {
		            	CISApiMessage message = CISApiMessage.create(PROTOCOL, "ShareResult", null, shareID);
		            	message.putProperty("state", 3);
		        		SendMessage(message);
		            }
		
		            @Override
		            public void onError(FacebookException error) {
		            	CISApiMessage message = CISApiMessage.create(PROTOCOL, "ShareResult", null, shareID);
		            	message.putProperty("state", 2);
		            	message.putProperty("error",error.getMessage());
		        		SendMessage(message);
		            }
	        });
        
        
        
        // Returns at once; the outcome reaches the callback only after onActivityResult forwards
        // the activity result.
        sharePhotoDialog.show(content);
        
    	
    }
    
    public void InitAnalytics() {
    	if (m_analyticsInited) 
    		return;
    	
		// The logger is bound to m_mainActivity, so this depends on onActivityCreated having run
		// first.
		m_analyticsLogger = AppEventsLogger.newLogger(m_mainActivity);
		
		Log.d(PROTOCOL, "java facebook analytics init");
		
		m_analyticsInited = true;
    }
    
    /**
     * Each value in "data" is stringified; for example {"score": 42} puts the string "42" in the
     * bundle. A missing map or a null value throws NullPointerException.
     */
    public void AnalyticsLogEvent(CISApiMessage msg) {
    	String event = (String) msg.Data.get("event");
    	Map<String, Object> data = (Map<String, Object>) msg.Data.get("data");
    	Bundle bundle = new Bundle();
    	for (Entry<String, Object> entry : data.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue().toString());
		}
    	
    	// Clearing the flag makes InitAnalytics build the logger again instead of returning early.
    	if (m_analyticsLogger == null) {
    		m_analyticsInited = false;
    		InitAnalytics();
    	}
    	
    	Log.d(PROTOCOL, "java log eventName: "+ event+", data:"+bundle +", m_analyticsLogger "+(m_analyticsLogger == null ? "is null!": " not null"));
    	
    	if (m_analyticsLogger != null) {
    		m_analyticsLogger.logEvent(event, bundle);
    	}
    }
    
    public void AnalyticsLogSpecialEvent(CISApiMessage msg) {
    	// eventType is used as an index into AnalyticsSpecialEvent.values(), so 0 selects the
    	// first declared constant, and an out-of-range number throws
    	// ArrayIndexOutOfBoundsException.
    	int eventType = (Integer) msg.Data.get("eventType");    	
    	Map<String, Object> data = (Map<String, Object>) msg.Data.get("data");
    	
		// An event that arrives before InitAnalytics initializes it; InitAnalytics does nothing
		// once it has run.
		InitAnalytics();
		
		AnalyticsSpecialEvent eventTypeEnum = AnalyticsSpecialEvent.values()[eventType];
		// Each case copies named keys from "data" into a bundle; constants not listed reach
		// default and log nothing.
		switch (eventTypeEnum) {
	    	case AdClick:
	    	{
	    		Log.d(PROTOCOL, "AnalyticsLogSpecialEvent: adclick");
	    		
	    		String adType = (String)data.get("adType");
	    		
	    		Bundle bundle = new Bundle();
	    		bundle.putString("ad_type", adType);
	    		m_analyticsLogger.logEvent("AdClick", bundle);
	    		
	    		break;
	    	}
	    	case AdImpression:
	    	{
	    		Log.d(PROTOCOL, "AnalyticsLogSpecialEvent: adimpression");
	    		
	    		String adType = (String)data.get("adType");
	    		
	    		Bundle bundle = new Bundle();
	    		bundle.putString("ad_type", adType);
	    		m_analyticsLogger.logEvent("AdImpression", bundle);
	    		
	    		break;
	    	}
	    	case AchieveLevel:
	    	{
	    		Log.d(PROTOCOL, "AnalyticsLogSpecialEvent: achieveLevel");
	    		
	    		String level = (String)data.get("level");
	    		
	    		Bundle bundle = new Bundle();
	    		bundle.putString("fb_level", level);
	    		m_analyticsLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundle);
	    		
	    		break;
	    	}
	    	case CompletedTutorial:
	    	{
	    		Log.d(PROTOCOL, "AnalyticsLogSpecialEvent: completeTutorial");
	    		
	    		Bundle bundle = new Bundle();
	    		String content = (String)data.get("contentData");
	    		String contentid = (String)data.get("contentId");
	    		Boolean success = (Boolean)data.get("success");
	    		bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);
	    		bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentid);
	    		// Unboxing a null "success" throws NullPointerException; true is sent as 1 and
	    		// false as 0.
	    		bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);
	    		m_analyticsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, bundle);
	    		
	    		break;
	    	}
	    	case UnlockedAchievement:
	    	{
	    		Log.d(PROTOCOL, "AnalyticsLogSpecialEvent: unlock achievement");
	    		
	    		Bundle bundle = new Bundle();
	    		String description = (String) data.get("description"); 
	    		bundle.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
	    		m_analyticsLogger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, bundle);
	    		
	    		break;
	    	}
	    	default:
	    		break;
	    }
    }
    
	/**
	 * Dispatcher entry point for requests that expect no reply; unknown keys are ignored, and the
	 * photo share arrives under "SharePhone".
	 */
	@Override
	public void processMessage(String key, CISApiMessage message) {
		switch (key) {
		case "init":
			Init();
			break;
		case "InitLogin":
			InitLogin();
			break;
		case "LoginRequest":
			LoginRequest(message);
			break;
		case "LoginRefreshAccessToken":
			LoginRefreshAccessToken();
			break;
		case "Logout":
			Logout();
			break;
		case "InitShare":
			ShareInit();
			break;
		case "SharePhone":
			SharePhoto(message);
			break;
		case "InitAnalytics":
			InitAnalytics();
			break;
		//analytics
		case "AnalyticsLogEvent":
			AnalyticsLogEvent(message);
			break;
		case "AnalyticsLogSpecialEvent":
			AnalyticsLogSpecialEvent(message);
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatcher entry point for synchronous queries; any key not listed returns null.
	 */
	@Override
	public CISApiMessage processMessageCall(String key, CISApiMessage message) {
		CISApiMessage result = null;
		switch (key) {
		case "GetCurrentAccessToken":
			result = LoginGetCurrentAccessToken();
			break;
		case "IsInitialized":
			result =  IsInitialized();
			break;
		case "IsLogined":
			result =  IsLogined();
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * The host activity has to call this for login and share callbacks to fire; before Init
	 * creates the manager, results are dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (m_callbackManger != null) 
			m_callbackManger.onActivityResult(requestCode, resultCode, data);
	}

	// extend ICIScustomSDK
	@Override
	public void onCreate(Application ctx) {
		// Registers this instance for PROTOCOL messages, then turns on debug logging, auto-init,
		// automatic app events and advertiser ID collection before forcing full SDK
		// initialization.
		CISApiDispatcher.RegistReceiver(PROTOCOL, this);
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.setAutoInitEnabled(true);
		FacebookSdk.setAutoLogAppEventsEnabled(true);
		FacebookSdk.setAdvertiserIDCollectionEnabled(true);		
		FacebookSdk.fullyInitialize();
				
		// App activation is reported only if initialization succeeded.
		if (FacebookSdk.isInitialized()) {
			AppEventsLogger.activateApp(ctx);
		}
	}
	
	@Override
	public void onActivityCreated(Activity activity) {
		// Only the most recent activity is kept; each new one replaces the stored reference.
		m_mainActivity = activity;
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}
}
