package com.quavodor.school;

import com.google.firebase.FirebaseApp;
import com.quavodor.school.application.QuavodorApplication;

/**
 * The app as Android starts it: on a device, Firebase's content provider sets up FirebaseApp from the
 * app's configuration before Application.onCreate; Robolectric starts no providers, so this does it.
 */
public class TestQuavodorApplication extends QuavodorApplication {

    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
