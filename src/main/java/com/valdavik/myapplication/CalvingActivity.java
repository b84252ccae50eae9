/*
 * Records a calving for one of the logged-in farmer's cows in Firestore. onCreate wires the views
 * and starts an asynchronous load of the farmer's cows, each shown as a radio button. The date
 * dialog writes the chosen date into the date button's own label, which is the only place the date
 * is kept. updateCowField needs both a checked button and a non-empty label. It then looks the cow
 * up again by user id and name, overwrites four fields to start a new lactation, and returns to
 * the home screen.
 */
package com.valdavik.myapplication;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CalvingActivity extends AppCompatActivity {
    private SessionManager sessionManager;
    private RadioGroup radioGroupCowName;
    private Button btnDatePicker;
    private FirebaseFirestore db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calving);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sessionManager = new SessionManager(this);
        radioGroupCowName = findViewById(R.id.radio_group_cow_name);
        btnDatePicker = findViewById(R.id.btn_date_picker);
        Button btnUpdate = findViewById(R.id.btn_update);
        db = FirebaseFirestore.getInstance();

        TextView missingCow = findViewById(R.id.missing_cow);
        // The link for a cow that is not listed yet opens the add-cow screen and leaves this
        // screen open underneath.
        missingCow.setOnClickListener(v -> startActivity(new Intent(CalvingActivity.this, AddCowActivity.class)));
        btnDatePicker.setOnClickListener(v -> showDatePicker());
        btnUpdate.setOnClickListener(v -> updateCowField());

        loadCowNames();
    }

    /**
     * The radio group stays empty until the success callback arrives. If the query fails it stays
     * empty and only a toast appears. Cows whose userid differs from the session's are filtered
     * out by the query itself.
     */
    private void loadCowNames() {
        db.collection("cows")
                .whereEqualTo("userid", sessionManager.getUserId())
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
                        // No id is set here. RadioGroup assigns one when the button is added, and
                        // updateCowField finds the checked button by that id. Only the name is
                        // shown, so two cows with the same name look identical.
                        RadioButton radioButton = new RadioButton(this);
                        radioButton.setText(document.getString("name"));
                        radioGroupCowName.addView(radioButton);
                    }
                })
                .addOnFailureListener(e -> Toast.makeText(this, "Failed to load cow names", Toast.LENGTH_SHORT).show());
    }

    private void showDatePicker() {
        // The dialog opens on today's date. The listener's month is zero-based, hence the +1. Day
        // and month are written without leading zeros, so day 8 with month index 9 becomes "8/10/"
        // followed by the year.
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, monthOfYear, dayOfMonth) -> btnDatePicker.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void updateCowField() {
        int selectedId = radioGroupCowName.getCheckedRadioButtonId();
        // RadioGroup reports -1 when no button is checked.
        if (selectedId == -1) {
            Toast.makeText(this, "Please select a cow", Toast.LENGTH_SHORT).show();
            return;
        }

        // The button label doubles as the chosen date, so an empty label means no date has been
        // picked yet.
        if (btnDatePicker.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please select a date", Toast.LENGTH_SHORT).show();
            return;
        }

        RadioButton selectedRadioButton = findViewById(selectedId);
        // The document id is not kept on the button, so the cow is found again by name among this
        // farmer's cows.
        String cowName = selectedRadioButton.getText().toString();
        // Fetch the cow document based on the selected name and userID
        db.collection("cows")
                .whereEqualTo("userid", sessionManager.getUserId())
                .whereEqualTo("name", cowName)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // If no cow matches, the callback does nothing and shows no message. If
                    // several cows share the name, only the first returned document is changed.
                    if (!queryDocumentSnapshots.isEmpty()) {
                        String cowDocId = queryDocumentSnapshots.getDocuments().get(0).getId();

                        // The cow calved: a new lactation starts
                        Map<String, Object> updates = new HashMap<>();
                        updates.put("lastcalving", btnDatePicker.getText().toString());
                        // The A.I. date and PD test belong to the previous pregnancy, so both are
                        // blanked with empty strings rather than deleted.
                        updates.put("aidate", "");
                        updates.put("pdtest", "");
                        updates.put("status", "milking");

                        // update changes only these four fields. It fails if the document no
                        // longer exists, which ends in the failure toast.
                        db.collection("cows").document(cowDocId)
                                .update(updates)
                                .addOnSuccessListener(aVoid -> {
                                    Toast.makeText(this, "Calving date updated successfully", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(CalvingActivity.this, HomeActivity.class));
                                    // finish removes this screen, so Back from home does not
                                    // return to a form that was already submitted.
                                    finish();
                                })
                                .addOnFailureListener(e -> Toast.makeText(this, "Failed to update calving date", Toast.LENGTH_SHORT).show());
                    }
                })
                .addOnFailureListener(e -> Toast.makeText(this, "Failed to fetch cow data", Toast.LENGTH_SHORT).show());
    }
}
