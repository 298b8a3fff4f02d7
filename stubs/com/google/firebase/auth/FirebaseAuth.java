// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase.auth), which Maven Central does not
// serve. The app only declares fields of these types and never signs in through them.
package com.google.firebase.auth;

public class FirebaseAuth {

    private FirebaseAuth() {
    }

    public interface AuthStateListener {
    }
}
