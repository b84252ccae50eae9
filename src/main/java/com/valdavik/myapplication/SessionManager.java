/*
 * Keeps the logged-in user's id, first name, phone and vet flag in the private SharedPreferences
 * file UserSession, which every instance reads and writes. A user counts as logged in only when an
 * id is stored, and clearSession and logout both erase every key.
 */
package com.valdavik.myapplication;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private static final String PREF_NAME = "UserSession";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_VET = "vet";

    private SharedPreferences sharedPreferences;
    /**
     * A single editor serves all writes; apply updates the in-memory values at once and saves to
     * disk in the background.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    public SessionManager(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Returns false when no flag was saved or after the session is cleared.
     */
    public boolean getVet(){
        return sharedPreferences.getBoolean(KEY_VET, false);
    }
    public void saveUser(String userId, String firstName, String phone, boolean vet) {
        editor.putString(KEY_USER_ID, userId);
        editor.putString(KEY_FIRST_NAME, firstName);
        editor.putString(KEY_PHONE, phone);
        editor.putBoolean(KEY_VET, vet); // Save vet as boolean
        editor.apply();
    }

    public void clearSession() {
        editor.clear();
        editor.apply();
    }

    public String getUserId() {
        return sharedPreferences.getString(KEY_USER_ID, null);
    }

    public String getFirstName() {
        return sharedPreferences.getString(KEY_FIRST_NAME, null);
    }

    public String getPhone() {
        return sharedPreferences.getString(KEY_PHONE, null);
    }

    public boolean isLoggedIn() {
        return getUserId() != null;
    }
    // Method to clear session data
    public void logout() {
        editor.clear();
        editor.apply();
    }
}
