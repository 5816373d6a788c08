// Stand-in for Firebase's com.google.firebase.FirebaseApp, not the real SDK: there is no Google
// project here, so initialising only hands back one local instance.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
