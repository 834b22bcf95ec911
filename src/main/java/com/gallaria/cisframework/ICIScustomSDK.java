package com.gallaria.cisframework;

import android.app.Activity;
import android.app.Application;

/**
 * An SDK bridge that CISApplication creates from the config. onCreate is called once at process
 * start; the activity methods follow the main activity's lifecycle.
 */
public interface ICIScustomSDK {
    void onCreate(Application app);

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
