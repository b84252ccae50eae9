package com.valdavik.myapplication;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher router with no layout. It sends the user to home or login by session state, then
 * finishes so it never stays on the back stack.
 */
public class MainActivity extends AppCompatActivity {

    private SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManager = new SessionManager(this);

        if (sessionManager.isLoggedIn()) {
            // Redirect to HomeActivity if the user is logged in
            openHomeActivity();
        } else {
            // Redirect to LoginActivity if the user is not logged in
            openLoginActivity();
        }
    }

    private void openHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
