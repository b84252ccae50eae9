/*
 * Signs the user in by querying the Firestore "users" collection for a document whose phone and
 * password both equal the entered values. On a match, it stores the document id, first name, phone
 * and vet flag in SessionManager and replaces itself with HomeActivity. Other links open
 * registration or a prefilled WhatsApp help message.
 */
package com.valdavik.myapplication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

public class LoginActivity extends AppCompatActivity {

    private EditText editTextPhone;
    private EditText editTextPassword;
    private Button buttonLogin;
    private TextView textViewRegister;
    private TextView textViewForgotPassword;
    private SessionManager sessionManager;
    private FirebaseFirestore firestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        sessionManager = new SessionManager(this);
        firestore = FirebaseFirestore.getInstance();

        editTextPhone = findViewById(R.id.editTextPhone);
        editTextPassword = findViewById(R.id.editTextPassword);
        buttonLogin = findViewById(R.id.buttonLogin);
        textViewRegister = findViewById(R.id.textViewRegister);
        textViewForgotPassword = findViewById(R.id.textViewForgotPassword);

        buttonLogin.setOnClickListener(view -> loginUser());

        textViewRegister.setOnClickListener(view -> openRegistrationActivity());

        textViewForgotPassword.setOnClickListener(view -> openWhatsAppWithMessage());
    }

    private void loginUser() {
        String phone = editTextPhone.getText().toString();
        String password = editTextPassword.getText().toString();

        // The query runs only when both fields are non-empty; input made only of spaces still
        // counts as non-empty and is sent as typed.
        if (!phone.isEmpty() && !password.isEmpty()) {
            // Both equality filters must match, and limit(1) fetches at most one document even if
            // several share the same phone and password.
            firestore.collection("users")
                    .whereEqualTo("phone", phone)
                    .whereEqualTo("password", password)
                    .limit(1)
                    .get()
                    .addOnSuccessListener(this::handleLoginSuccess)
                    .addOnFailureListener(e -> showToast("Failed to login"));
        } else {
            showToast("Please enter phone and password");
        }
    }

    /**
     * An empty result means no user matched; a missing first_name or vet becomes "" and false, so
     * saveUser never receives null for them.
     */
    private void handleLoginSuccess(QuerySnapshot querySnapshot) {
        if (!querySnapshot.isEmpty()) {
            DocumentSnapshot userDocument = querySnapshot.getDocuments().get(0);
            String userid = userDocument.getId();
            String firstName = userDocument.getString("first_name");
            if (firstName == null) {
                firstName = "";
            }
            // The phone comes from the input field, which equals the stored value because the
            // query matched on it exactly.
            String phone = editTextPhone.getText().toString();
            Boolean vet = userDocument.getBoolean("vet");
            if (vet == null) {
                vet = false;
            }
            sessionManager.saveUser(userid, firstName, phone, vet);
            openHomeActivity();
        } else {
            showToast("Invalid phone or password");
        }
    }

    private void openHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from HomeActivity does
        // not return here.
        finish();
    }

    private void openRegistrationActivity() {
        Intent intent = new Intent(this, RegistrationActivity.class);
        startActivity(intent);
    }

    /**
     * Opens a chat with the support number with the help text prefilled through the URL's text
     * parameter.
     */
    private void openWhatsAppWithMessage() {
        String phoneNumber = "+254700000000";
        String message = "Forgot my password. Please help!";

        Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
        String url = "http://api.whatsapp.com/send?phone=" + phoneNumber + "&text=" + message;
        whatsappIntent.setData(Uri.parse(url));
        startActivity(whatsappIntent);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
