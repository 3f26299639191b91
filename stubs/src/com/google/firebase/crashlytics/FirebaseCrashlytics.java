/*
 * Stand-in for Firebase Crashlytics (crash reporting). Maven Central serves only recent
 * firebase-crashlytics releases; they pull in about fifteen more artifacts (installations,
 * sessions, data transport, coroutines, datastore) and getInstance() throws unless a Firebase
 * project is configured (google_app_id and API key resources), so it cannot start offline under
 * Robolectric. This stand-in writes reports and breadcrumbs to the log while collection is on.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) Log.e(TAG, "non-fatal", throwable);
    }

    public void log(String message) {
        if (collectionEnabled) Log.i(TAG, message);
    }
}
