package com.ralterix.smoothieapp;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public class SmoothieApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // FirebaseInitProvider does this on a device; under Robolectric no provider starts.
        FirebaseApp.initializeApp(this);
    }
}
