package com.renrebex.renrebex.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.squareup.picasso.Picasso;

import com.renrebex.renrebex.helpers.study_material.PreferencesManager;

import app.database.StudyMaterialStore;
import app.session.UserSession;

/**
 * The application: keeps its context for the classes that have none, opens the local store that
 * every read goes through, and restores the logged-in user.
 */
public class MyApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Picasso's own provider, which would set its context, is not started here. Its instance
        // lives as long as the process, which may create the application more than once (tests).
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // keep the first one
        }
        new StudyMaterialStore(this).openDatabase();
        // A user who logged in before is logged in again, once the first activity is created:
        // a stale login is sent to the login screen, which only an activity can start.
        if (new PreferencesManager(this).getLoggedInUserId() != 0) {
            registerActivityLifecycleCallbacks(new SessionRestorer());
        }
    }

    private final class SessionRestorer implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            unregisterActivityLifecycleCallbacks(this);
            UserSession.restoreSession(activity);
        }

        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
