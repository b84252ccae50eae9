/*
 * Shows a sign-up form (names, email, phone, password and a county picker) and, when Register is
 * tapped, stores the entries as a new document in the Firestore users collection. onCreate must
 * run first, because it binds the view fields and the firestore instance that registerUser reads.
 * Only first name, phone and password are required. A successful write or a tap on the login link
 * starts LoginActivity and finishes this activity, so Back does not return to the form.
 */
package com.valdavik.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class RegistrationActivity extends AppCompatActivity {

    private EditText editTextFirstName, editTextLastName, editTextEmail, editTextPhone, editTextPassword;
    private Spinner spinnerCounty;
    private FirebaseFirestore firestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        firestore = FirebaseFirestore.getInstance();

        editTextFirstName = findViewById(R.id.editTextFirstName);
        editTextLastName = findViewById(R.id.editTextLastName);
        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPhone = findViewById(R.id.editTextPhone);
        editTextPassword = findViewById(R.id.editTextPassword);
        spinnerCounty = findViewById(R.id.spinnerCounty);
        Button buttonRegister = findViewById(R.id.buttonRegister);
        TextView textViewLogin = findViewById(R.id.textViewLogin);

        // Set up the adapter for the county spinner
        String[] counties = {"Baringo", "Bomet", "Bungoma", "Busia", "Elgeyo-Marakwet", "Embu", "Garissa",
                "Homa Bay", "Isiolo", "Kajiado", "Kakamega", "Kericho", "Kiambu", "Kilifi", "Kirinyaga", "Kisii",
                "Kisumu", "Kitui", "Kwale", "Laikipia", "Lamu", "Machakos", "Makueni", "Mandera", "Marsabit",
                "Meru", "Migori", "Mombasa", "Murang'a", "Nairobi", "Nakuru", "Nandi", "Narok", "Nyamira",
                "Nyandarua", "Nyeri", "Samburu", "Siaya", "Taita-Taveta", "Tana River", "Tharaka-Nithi",
                "Trans Nzoia", "Turkana", "Uasin Gishu", "Vihiga", "Wajir", "West Pokot"};
        // The closed spinner shows the chosen county with simple_spinner_item, and the open list
        // uses the dropdown layout. The adapter is never empty, so the first county is selected
        // until the user picks another, and getSelectedItem in registerUser always has a value.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, counties);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCounty.setAdapter(adapter);

        // Both listeners call private methods of this activity, so they depend on the fields bound
        // above.
        buttonRegister.setOnClickListener(view -> registerUser());
        textViewLogin.setOnClickListener(view -> openLoginActivity());
    }

    private void registerUser() {
        String firstName = editTextFirstName.getText().toString().trim();
        String phone = editTextPhone.getText().toString().trim();
        // The password is not trimmed, unlike the other fields, so its spaces are kept and a
        // password of only spaces passes the empty check below.
        String password = editTextPassword.getText().toString();

        // Last name and email may be empty; they are stored as empty strings rather than left out.
        if (firstName.isEmpty() || phone.isEmpty() || password.isEmpty()) {
            showToast("Please enter first name, phone and password");
            return;
        }

        // These keys are what readers of users documents must match exactly, for example
        // first_name but lastname.
        Map<String, Object> user = new HashMap<>();
        user.put("first_name", firstName);
        user.put("lastname", editTextLastName.getText().toString().trim());
        user.put("email", editTextEmail.getText().toString().trim());
        user.put("phone", phone);
        user.put("password", password);
        user.put("county", spinnerCounty.getSelectedItem().toString());

        // add lets Firestore choose the document id, so registering the same phone twice stores
        // two documents. Only the success listener moves on to login; a failure leaves the form
        // filled in.
        firestore.collection("users").add(user)
                .addOnSuccessListener(documentReference -> {
                    showToast("Registration successful. Please log in");
                    openLoginActivity();
                })
                .addOnFailureListener(e -> showToast("Registration failed"));
    }

    private void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
