/*
 * Lets the signed-in user register a cow as a document in the Firestore "cows" collection, tagged
 * with the session's user id and phone. A submit click runs a chain of steps: insertCow reads and
 * checks the form and the network, checkForDuplicateCow queries for the same name under this user,
 * and checkAndRegisterCowWithCheckHeat queries for cows flagged Check_Heat_1 before adding the new
 * document. Each step starts the next one only from its Firestore success callback, so the order
 * is fixed. The submit button stays disabled while the chain runs; every failure or rejection
 * turns it back on. On success the form is cleared and the app moves to CowProfileActivity.
 */
package com.valdavik.myapplication;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AddCowActivity extends AppCompatActivity {
    /**
     * Form inputs. The three date fields are filled by showDatePicker when tapped, and the two
     * count fields are parsed as ints when the form is submitted.
     */
    private EditText etName, etNoLact, etAIDate, etLastCalving, etDOB, etBirthWeight, etBullCode, etDam;
    private Button btnSubmit;
    private Spinner spinnerCowStatus;
    /**
     * Supplies the user id that scopes both duplicate queries and is stored on the new document,
     * plus the phone that is stored with it.
     */
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_add_cow);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        etName = findViewById(R.id.et_name);
        spinnerCowStatus = findViewById(R.id.spinner_cow_status2);
        etNoLact = findViewById(R.id.et_no_lact);
        etAIDate = findViewById(R.id.et_ai_date);
        etDOB = findViewById(R.id.et_dob);
        etLastCalving = findViewById(R.id.et_last_calving);
        etBirthWeight = findViewById(R.id.et_birth_weight);
        etBullCode = findViewById(R.id.et_bull_code);
        etDam = findViewById(R.id.et_dam);
        btnSubmit = findViewById(R.id.btn_submit);

        sessionManager = new SessionManager(this);

        // Populate the spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.spinner_cow_status, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCowStatus.setAdapter(adapter);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertCow();
            }
        });

        etAIDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(etAIDate);
            }
        });

        etDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(etDOB);
            }
        });

        etLastCalving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(etLastCalving);
            }
        });
    }

    /**
     * Reads the whole form once and passes the values as parameters through both Firestore steps,
     * so later edits to the form do not change what gets saved.
     */
    private void insertCow() {
        // Disable the button to prevent multiple clicks
        btnSubmit.setEnabled(false);

        String name = etName.getText().toString();
        String cowStatus = spinnerCowStatus.getSelectedItem().toString();
        String aiDate = etAIDate.getText().toString();
        // An empty box is stored as 0, not rejected; for example, a blank lactation count saves
        // nolact = 0. The same rule applies to birth weight below.
        int noLact = etNoLact.getText().toString().isEmpty() ? 0 : Integer.parseInt(etNoLact.getText().toString());
        String lastCalving = etLastCalving.getText().toString();
        String dob = etDOB.getText().toString();
        int birthWeight = etBirthWeight.getText().toString().isEmpty() ? 0 : Integer.parseInt(etBirthWeight.getText().toString());
        String bullCode = etBullCode.getText().toString();
        String dam = etDam.getText().toString();

        // Only name and status are required; every other field may be saved as an empty string or
        // 0.
        if (name.isEmpty() || cowStatus.isEmpty()) {
            Toast.makeText(this, "Please fill in all required fields", Toast.LENGTH_SHORT).show();
            // Each early exit turns the button back on, because it was disabled at the start of
            // this method.
            btnSubmit.setEnabled(true);
            return;
        }

        // Check for internet connection
        if (isNetworkAvailable()) {
            // Check for duplicate cow name
            checkForDuplicateCow(name, cowStatus, aiDate, noLact, lastCalving, dob, birthWeight, bullCode, dam);
        } else {
            Toast.makeText(AddCowActivity.this, "No internet connection. Please try again later.", Toast.LENGTH_SHORT).show();
            btnSubmit.setEnabled(true);
        }
    }

    /**
     * Uses Firestore's equality filters on userid and name, so a cow with the same name under a
     * different user does not count as a duplicate. Names are compared exactly as typed, including
     * case and surrounding spaces.
     */
    private void checkForDuplicateCow(final String name, final String cowStatus, final String aiDate, final int noLact,
                                      final String lastCalving, final String dob, final int birthWeight, final String bullCode, final String dam) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("cows")
                .whereEqualTo("userid", sessionManager.getUserId())
                .whereEqualTo("name", name)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Any match, even one, blocks the insert. Registration continues only when
                        // the query result is empty.
                        if (!queryDocumentSnapshots.isEmpty()) {
                            Toast.makeText(AddCowActivity.this, "A cow with the same name already exists. Please use a different name.", Toast.LENGTH_SHORT).show();
                            btnSubmit.setEnabled(true);
                        } else {
                            checkAndRegisterCowWithCheckHeat(name, cowStatus, aiDate, noLact, lastCalving, dob, birthWeight, bullCode, dam);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed query is reported as a failed add, and the user can then submit
                        // again.
                        Toast.makeText(AddCowActivity.this, "Failed to add cow", Toast.LENGTH_SHORT).show();
                        btnSubmit.setEnabled(true);
                    }
                });
    }

    /**
     * Decides whether the new document gets the Check_Heat_1 flag. The flag is set to true only
     * when this user already has at least one cow with Check_Heat_1 equal to true; otherwise the
     * key is left out entirely, not stored as false. Both branches write the same other fields and
     * share the same success and failure handling.
     */
    private void checkAndRegisterCowWithCheckHeat(final String name, final String cowStatus, final String aiDate, final int noLact,
                                                  final String lastCalving, final String dob, final int birthWeight, final String bullCode, final String dam) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("cows")
                .whereEqualTo("userid", sessionManager.getUserId())
                .whereEqualTo("Check_Heat_1", true)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (!queryDocumentSnapshots.isEmpty()) {
                            // Another cow is already flagged for heat checking; flag the new cow as well
                            Map<String, Object> cow = new HashMap<>();
                            cow.put("userid", sessionManager.getUserId());
                            cow.put("phone", sessionManager.getPhone());
                            cow.put("name", name);
                            cow.put("status", cowStatus);
                            cow.put("aidate", aiDate);
                            cow.put("nolact", noLact);
                            cow.put("lastcalving", lastCalving);
                            cow.put("dob", dob);
                            cow.put("birthweight", birthWeight);
                            cow.put("bullcode", bullCode);
                            cow.put("dam", dam);
                            cow.put("Check_Heat_1", true);

                            db.collection("cows").add(cow)
                                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                        @Override
                                        public void onSuccess(DocumentReference documentReference) {
                                            Toast.makeText(AddCowActivity.this, "Cow added successfully", Toast.LENGTH_SHORT).show();
                                            // Clearing before leaving matters only if the activity
                                            // is shown again, because openCowProfileActivity
                                            // finishes it right after.
                                            clearFormFields();
                                            openCowProfileActivity();
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(AddCowActivity.this, "Failed to add cow", Toast.LENGTH_SHORT).show();
                                            // Failure to write the document turns the button back
                                            // on so the same form values can be sent again.
                                            btnSubmit.setEnabled(true);
                                        }
                                    });
                        } else {
                            // No other cow is being heat checked, proceed with registration
                            Map<String, Object> cow = new HashMap<>();
                            cow.put("userid", sessionManager.getUserId());
                            cow.put("phone", sessionManager.getPhone());
                            cow.put("name", name);
                            cow.put("status", cowStatus);
                            cow.put("aidate", aiDate);
                            cow.put("nolact", noLact);
                            cow.put("lastcalving", lastCalving);
                            cow.put("dob", dob);
                            cow.put("birthweight", birthWeight);
                            cow.put("bullcode", bullCode);
                            cow.put("dam", dam);

                            db.collection("cows").add(cow)
                                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                        @Override
                                        public void onSuccess(DocumentReference documentReference) {
                                            Toast.makeText(AddCowActivity.this, "Cow added successfully", Toast.LENGTH_SHORT).show();
                                            clearFormFields();
                                            openCowProfileActivity();
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(AddCowActivity.this, "Failed to add cow", Toast.LENGTH_SHORT).show();
                                            btnSubmit.setEnabled(true);
                                        }
                                    });
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(AddCowActivity.this, "Failed to add cow", Toast.LENGTH_SHORT).show();
                        btnSubmit.setEnabled(true);
                    }
                });
    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then gives null,
     * and also when a network exists but is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    private void clearFormFields() {
        etName.setText("");
        spinnerCowStatus.setSelection(0);
        etNoLact.setText("");
        etAIDate.setText("");
        etLastCalving.setText("");
        etDOB.setText("");
        etBirthWeight.setText("");
        etBullCode.setText("");
        etDam.setText("");
    }

    /**
     * finish() takes this form off the back stack, so pressing back from the profile screen does
     * not return to a submitted form.
     */
    private void openCowProfileActivity() {
        Intent intent = new Intent(AddCowActivity.this, CowProfileActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens a calendar set to today. The chosen date is written as text into the given field, with
     * no zero padding.
     */
    public void showDatePicker(final EditText editText) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, hence the +1. For example, day 5,
                        // monthOfYear 2, year Y gives "5/3/Y".
                        String selectedDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        editText.setText(selectedDate);
                    }
                }, year, month, day);
        datePickerDialog.show();
    }
}
