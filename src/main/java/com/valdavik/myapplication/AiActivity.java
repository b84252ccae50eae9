/*
 * Records an artificial insemination date for one of the signed-in user's cows in Firestore. On
 * start, loadCowNames queries the "cows" documents with this user's userid and adds one radio
 * button per name. The user picks a cow and a date; the date is kept only as the date button's
 * label text. On update, the activity looks up the cow by userid and name, writes the label into
 * that document's "aidate" field, then opens HomeActivity and finishes. A link lets the user go to
 * AddCowActivity to add a cow that is not in the list.
 */
package com.valdavik.myapplication;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AiActivity extends AppCompatActivity {
    private SessionManager sessionManager;
    private RadioGroup radioGroupField;
    private RadioGroup radioGroupCowName;
    private Button btnDatePicker;
    private Button btnUpdate;
    private FirebaseFirestore db;
    /**
     * Filled only by the success callback of loadCowNames, so it stays null until that query
     * returns.
     */
    private List<String> cowNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sessionManager = new SessionManager(this);
        radioGroupField = findViewById(R.id.radio_group_field);
        radioGroupCowName = findViewById(R.id.radio_group_cow_name);
        btnDatePicker = findViewById(R.id.btn_date_picker);
        btnUpdate = findViewById(R.id.btn_update);
        db = FirebaseFirestore.getInstance();

        TextView missingCow = findViewById(R.id.missing_cow);
        // Opens the add-cow form without finishing this screen. The radio list is built only in
        // onCreate, so a cow added there appears after this activity is created again.
        missingCow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AiActivity.this, AddCowActivity.class);
                startActivity(intent);
            }
        });

        btnDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCowField();
            }
        });

        loadCowNames();
    }

    /**
     * Runs once per onCreate. A document without a "name" field adds null to the list, and the
     * order of the buttons is the order Firestore returns the documents.
     */
    private void loadCowNames() {
        db.collection("cows")
                .whereEqualTo("userid", sessionManager.getUserId())
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        cowNames = new ArrayList<>();
                        for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
                            String name = document.getString("name");
                            cowNames.add(name);
                        }
                        createRadioButtons();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(AiActivity.this, "Failed to load cow names", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Adds buttons to the group without removing any, so each call appends a full new set of
     * names.
     */
    private void createRadioButtons() {
        for (String cowName : cowNames) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(cowName);
            radioGroupCowName.addView(radioButton);
        }
    }

    /**
     * The chosen date is shown as the button's label and is also where updateCowField reads it
     * from, formatted day/month/year with a one-based month.
     */
    private void showDatePicker() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String selectedDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        btnDatePicker.setText(selectedDate);
                    }
                }, year, month, day);
        datePickerDialog.show();
    }

    private void updateCowField() {
        // -1 is the value RadioGroup reports when no button is checked.
        int selectedId = radioGroupCowName.getCheckedRadioButtonId();
        if (selectedId == -1) {
            Toast.makeText(this, "Please select a cow", Toast.LENGTH_SHORT).show();
            return;
        }

        // This check only rejects empty label text.
        if (btnDatePicker.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please select a date", Toast.LENGTH_SHORT).show();
            return;
        }

        // The checked button's label is the cow name, which is then used as a query key. Two cows
        // with the same name under one user would match together.
        RadioButton selectedRadioButton = findViewById(selectedId);
        String cowName = selectedRadioButton.getText().toString();
        // Fetch the cow document based on the selected name and userID
        db.collection("cows")
                .whereEqualTo("userid", sessionManager.getUserId())
                .whereEqualTo("name", cowName)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // When no document matches, nothing is written and no message is shown.
                        // When several match, only the first one returned is updated.
                        if (!queryDocumentSnapshots.isEmpty()) {
                            DocumentSnapshot cowDocument = queryDocumentSnapshots.getDocuments().get(0);
                            String cowDocId = cowDocument.getId();

                            // Update the aidate field
                            Map<String, Object> updates = new HashMap<>();
                            // Writes the date text exactly as shown on the button, in the same
                            // day/month/year text format that AddCowActivity stores.
                            updates.put("aidate", btnDatePicker.getText().toString());

                            // update() changes only the aidate field and leaves the other stored
                            // fields of the cow as they are.
                            db.collection("cows").document(cowDocId)
                                    .update(updates)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            Toast.makeText(AiActivity.this, "AI Date updated successfully", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(AiActivity.this, HomeActivity.class);
                                            startActivity(intent);
                                            // Finishing removes this screen from the back stack
                                            // after a successful save. On failure the user stays
                                            // here and can try again.
                                            finish();
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(AiActivity.this, "Failed to update AI Date", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(AiActivity.this, "Failed to fetch cow data", Toast.LENGTH_SHORT).show();
                    }
                });

    }
}
