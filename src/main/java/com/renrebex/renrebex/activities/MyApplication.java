package com.renrebex.renrebex.activities;

import android.app.Application;
import android.content.Context;

import com.squareup.picasso.Picasso;

import app.database.StudyMaterialStore;

/**
 * The application: keeps its context for the classes that have none, and opens the local store
 * that every read goes through.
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
    }
}
