/*
 * Lets the user edit one cow stored in the Firestore "cows" collection, identified by the "cowid"
 * Intent extra. onCreate binds the form and both spinners, then fetchCowData reads the document in
 * the background and fills the fields. On save, updateCow reads the current form values and
 * applies the PD test result to them. It then re-reads the stored document, clears the AI date if
 * the last calving date has changed, and writes the fields with update() before closing the
 * screen. The three date fields open a picker that writes the chosen date as day/month/year.
 */
package com.valdavik.myapplication;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class EditCowActivity extends AppCompatActivity {
    private EditText etName, etAIDate, etDOB, etLastCalving, etBullCode, etDam, etNoLact, etBirthWeight;
    private Spinner spinnerCowStatus;
    private Button btnSave;
    private SessionManager sessionManager;
    /**
     * Firestore document id from the Intent; when it is null, onCreate finishes the screen, and
     * updateCow relies on it being set.
     */
    private String cowid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cow);

        etName = findViewById(R.id.et_name);
        spinnerCowStatus = findViewById(R.id.spinner_cow_status2);
        etAIDate = findViewById(R.id.et_ai_date);
        etDOB = findViewById(R.id.et_dob);
        etLastCalving = findViewById(R.id.et_last_calving);
        etBullCode = findViewById(R.id.et_bull_code);
        etDam = findViewById(R.id.et_dam);
        btnSave = findViewById(R.id.btn_save);
        sessionManager = new SessionManager(this);

        // Populate Cow Status spinner using predefined array
        ArrayAdapter<CharSequence> adapterCowStatus = ArrayAdapter.createFromResource(this,
                R.array.spinner_cow_status, android.R.layout.simple_spinner_item);
        adapterCowStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // This adapter must be attached before fetchCowData's callback runs, because
        // getCowStatusPosition reads it back to turn the stored status text into a spinner index.
        spinnerCowStatus.setAdapter(adapterCowStatus);

        // Populate PD Test spinner
        Spinner spinnerPdTest = findViewById(R.id.spinner_pdtest);
        // The PD test spinner is only a local variable here, so updateCow finds it again by id.
        ArrayAdapter<CharSequence> adapterPdTest = ArrayAdapter.createFromResource(this,
                R.array.spinner_pdtest_options, android.R.layout.simple_spinner_item);
        adapterPdTest.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPdTest.setAdapter(adapterPdTest);

        // Retrieve the cowid from the Intent extras
        cowid = getIntent().getStringExtra("cowid");

        // Retrieve the cow data from Firestore using the cowid
        if (cowid != null) {
            // The read is asynchronous, so the fields stay empty until the success callback fills
            // them, and a failed read leaves the form blank.
            fetchCowData(cowid);
        } else { // a cow kept only in the local database has no document to edit
            Toast.makeText(this, "This cow cannot be edited.", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Saving takes whatever the fields show at click time, including edits made after the
        // fetch filled them.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCow();
            }
        });

        // Set OnClickListener for each EditText identifier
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
     * Reads the document once and copies its string fields into the form only when it exists and
     * has data; a missing key gives null, which setText shows as empty, while a stored non-string
     * value would make the cast throw ClassCastException.
     */
    private void fetchCowData(String cowid) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        DocumentReference cowRef = firestore.collection("cows").document(cowid);

        cowRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()) {
                    Map<String, Object> cowData = documentSnapshot.getData();
                    if (cowData != null) {
                        etName.setText((String) cowData.get("name"));
                        // The stored status text is mapped to its index in the spinner_cow_status
                        // array so the spinner shows the saved value.
                        spinnerCowStatus.setSelection(getCowStatusPosition((String) cowData.get("status")));
                        etAIDate.setText((String) cowData.get("aidate"));
                        etDOB.setText((String) cowData.get("dob"));
                        etLastCalving.setText((String) cowData.get("lastcalving"));
                        etBullCode.setText((String) cowData.get("bullcode"));
                        etDam.setText((String) cowData.get("dam"));
                    }
                }
            }

        });
    }

    /**
     * ArrayAdapter.getPosition returns the index of the first item equal to the argument, or -1 if
     * none matches, so the match is exact and case-sensitive.
     */
    private int getCowStatusPosition(String status) {
        ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) spinnerCowStatus.getAdapter();
        return adapter.getPosition(status);
    }


    private void updateCow() {
        String name = etName.getText().toString();
        // A one-element array lets the listener below change the AI date, because locals captured
        // by an anonymous class must be effectively final.
        final String[] aidate = {etAIDate.getText().toString()};
        String dob = etDOB.getText().toString();
        String lastcalving = etLastCalving.getText().toString();
        String bullcode = etBullCode.getText().toString();
        String dam = etDam.getText().toString();

        String cowstatus = spinnerCowStatus.getSelectedItem().toString();

        Spinner spinnerPdTest = findViewById(R.id.spinner_pdtest);
        String pdtest = spinnerPdTest.getSelectedItem().toString();

        // Example: "confirmed negative" writes an empty AI date, "confirmed positive" is stored as
        // "confirmed", and any other option is stored exactly as the spinner shows it.
        if (pdtest.equals("confirmed negative")) {
            aidate[0] = ""; // Reset aidate
        } else if (pdtest.equals("confirmed positive")) {
            pdtest = "confirmed"; // Change pdtest to "confirmed"
        }

        // Effectively final copy of the possibly renamed result, so the inner listener can capture
        // it.
        final String finalPdtest = pdtest;

        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        DocumentReference cowRef = firestore.collection("cows").document(cowid);

        // Check if cowid is equal to "SV3pbseoByo5Tqc8IV6P"
        if (!cowid.equals("SV3pbseoByo5Tqc8IV6P")) {
            // The stored document is read again before writing so that the form's last calving
            // date can be compared with the saved one.
            cowRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    // If the document no longer exists, nothing is written and a failure toast is
                    // shown.
                    if (documentSnapshot.exists()) {
                        // Retrieve the existing last calving date from Firestore
                        String existingLastCalving = (String) documentSnapshot.get("lastcalving");

                        // Check if the retrieved last calving date is different from the current last calving date
                        if (!lastcalving.equals(existingLastCalving)) {
                            // Clear the ai date if the last calving dates are different
                            aidate[0] = "";
                        }

                        // Create a map to hold the data to be updated
                        Map<String, Object> updateData = new HashMap<>();

                        // Add the updated fields to the map
                        updateData.put("name", name);
                        // The spinner's display text is stored, which is the same text
                        // getCowStatusPosition looks up when the form loads.
                        updateData.put("status", cowstatus);
                        // Empty when the PD test was negative or when the calving date in the form
                        // differs from the stored one; for example, a newly picked calving date
                        // wipes the AI date.
                        updateData.put("aidate", aidate[0]);
                        if (spinnerPdTest.getSelectedItemPosition() != 0) { // a PD test left on the spinner's default keeps the stored result
                            updateData.put("pdtest", finalPdtest);
                        }
                        // update() overwrites only the keys in this map; any other fields of the
                        // document keep their stored values.
                        updateData.put("dob", dob);
                        updateData.put("lastcalving", lastcalving);
                        updateData.put("bullcode", bullcode);
                        updateData.put("dam", dam);


                        // Update the Firestore document with the new data
                        cowRef.update(updateData)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Toast.makeText(EditCowActivity.this, "Cow information updated successfully", Toast.LENGTH_SHORT).show();
                                        // The screen closes only after a successful write; on
                                        // failure it stays open so the user can try again.
                                        finish();
                                    }
                                })
                                .addOnFailureListener(e -> Toast.makeText(EditCowActivity.this, "Failed to update cow information", Toast.LENGTH_SHORT).show());

                    } else {
                        Toast.makeText(EditCowActivity.this, "Failed to update cow information", Toast.LENGTH_SHORT).show();
                    }
                }

            }).addOnFailureListener(e -> Toast.makeText(EditCowActivity.this, "Failed to update cow information", Toast.LENGTH_SHORT).show());
        } else {
            // If cowid is "SV3pbseoByo5Tqc8IV6P", show a message and redirect to CowProfileActivity
            Toast.makeText(this, "This cow cannot be edited.", Toast.LENGTH_SHORT).show();
            finish();
            startActivity(new Intent(this, CowProfileActivity.class));
        }
    }

    /**
     * Opens a date dialog and writes the chosen date into the given field as day/month/year
     * without zero padding; the month gets 1 added because DatePicker months start at 0, so day 5
     * with monthOfYear 2 becomes "5/3/" followed by the year.
     */
    public void showDatePicker(final EditText editText) {
        // The dialog always starts at today's date, not at the date already in the field.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        editText.setText(date);
                    }
                }, year, month, day);
        datePickerDialog.show();
    }
}
