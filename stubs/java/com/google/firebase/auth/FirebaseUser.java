// Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseUser, not the real SDK.
// FirebaseAuth's stand-in never signs anyone in, so no instance exists at run time.
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getPhoneNumber();
}
