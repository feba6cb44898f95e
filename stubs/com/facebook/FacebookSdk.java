/* Stand-in for the Facebook SDK (com.facebook), a sign-in and social service that cannot be had here. */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context applicationContext;

    /** Initialises the SDK for the application. */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
