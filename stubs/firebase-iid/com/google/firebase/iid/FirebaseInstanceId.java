package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (firebase-iid), whose token needs Google Play services and
 * Google's push servers. It hands out one token per install and keeps it in the app's preferences,
 * under TOKEN_KEY in PREFERENCES, where the device (here the console) puts a refreshed token.
 */
public class FirebaseInstanceId {

    public static final String PREFERENCES = "firebase_instance_id";
    public static final String TOKEN_KEY = "token";

    private static FirebaseInstanceId sInstance;

    private final SharedPreferences mPreferences;

    private FirebaseInstanceId(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    public String getToken() {
        String token = mPreferences.getString(TOKEN_KEY, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            mPreferences.edit().putString(TOKEN_KEY, token).apply();
        }
        return token;
    }
}
