/*
 * Lets the signed-in user pick one of their cows and an event from a fixed list, then rewrites
 * that cow's status fields in the Firestore cows collection. onCreate wires the views and starts
 * loadCowNames. That method queries the cows whose userid equals the session's user id, and when
 * the result arrives createRadioButtons turns each name into a radio button. Pressing update reads
 * both selections and looks the cow up again by user id and name. It then applies an
 * event-specific set of field changes to the first match, and on success opens CowProfileActivity
 * for that cow and closes this screen.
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

public class OtherActivity extends AppCompatActivity {

    private SessionManager sessionManager;
    private RadioGroup radioGroupField;
    private RadioGroup radioGroupCowName;
    private Button btnDatePicker;
    private Button btnUpdate;
    private FirebaseFirestore db;
    /**
     * Stays null until the first cow query succeeds; createRadioButtons is only called after it
     * has been assigned, so it never iterates a null list.
     */
    private List<String> cowNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Initialize session manager
        sessionManager = new SessionManager(this);
        // Initialize views
        radioGroupField = findViewById(R.id.radio_group_field);
        radioGroupCowName = findViewById(R.id.radio_group_cow_name);
        btnDatePicker = findViewById(R.id.btn_date_picker);
        btnUpdate = findViewById(R.id.btn_update);
        // db must be assigned before loadCowNames runs at the end of onCreate, since that method
        // queries through it immediately.
        db = FirebaseFirestore.getInstance();

        // Set onClickListener for missing_cow TextView to navigate to AddCowActivity
        TextView missingCowTextView = findViewById(R.id.missing_cow);
        // loadCowNames runs only from onCreate, so coming back from AddCowActivity does not
        // refresh the cow list unless this activity is recreated.
        missingCowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OtherActivity.this, AddCowActivity.class);
                startActivity(intent);
            }
        });

        btnDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCowField();
            }
        });

        loadCowNames();
    }

    /**
     * Fetches the names of all cows whose userid matches the session. Task listeners run on the
     * main thread, so the callback can build views directly. A document without a name field
     * contributes null. On failure a toast is shown and the cow group stays empty.
     */
    private void loadCowNames() {
        db.collection("cows")
                .whereEqualTo("userid", sessionManager.getUserId()) // Filter by user_id
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // A fresh list per result, so it holds exactly the names from this query.
                        cowNames = new ArrayList<>();
                        for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
                            String cowName = document.getString("name");
                            cowNames.add(cowName);
                        }
                        createRadioButtons();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(OtherActivity.this, "Failed to load cow names", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Buttons are added without an explicit id; RadioGroup assigns one to a child that lacks it,
     * which is what lets getCheckedRadioButtonId and findViewById find the chosen cow later. The
     * group is never cleared, so a second call would append duplicate buttons.
     */
    private void createRadioButtons() {
        for (String cowName : cowNames) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(cowName);
            radioGroupCowName.addView(radioButton);
        }
    }

    /**
     * Opens a picker preset to the device's current date; the chosen date only changes the button
     * label.
     */
    private void showDatePicker() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        // DatePicker months are zero-based, so selectedDay 7 with selectedMonth 11
                        // produces the label 7/12/ followed by the year.
                        btnDatePicker.setText(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);
                    }
                }, year, month, day);
        datePickerDialog.show();
    }

    private void updateCowField() {
        int selectedFieldId = radioGroupField.getCheckedRadioButtonId();
        int selectedCowNameId = radioGroupCowName.getCheckedRadioButtonId();

        // -1 is RadioGroup's value for no checked button; each missing choice stops the update
        // with its own message before any query runs.
        if (selectedFieldId == -1) {
            Toast.makeText(this, "Please select a field", Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedCowNameId == -1) {
            Toast.makeText(this, "Please select a cow", Toast.LENGTH_SHORT).show();
            return;
        }

        RadioButton selectedFieldRadioButton = findViewById(selectedFieldId);
        RadioButton selectedCowNameRadioButton = findViewById(selectedCowNameId);
        // The field button's label text, not its view id, decides which fields change, so the
        // layout text must equal one of the four strings compared below, ignoring case.
        String field = selectedFieldRadioButton.getText().toString();
        String cowName = selectedCowNameRadioButton.getText().toString();

        // Matches by name within the user's own cows; if several cows share a name, only the first
        // returned document is changed.
        db.collection("cows")
                .whereEqualTo("userid", sessionManager.getUserId()) // Filter by user_id
                .whereEqualTo("name", cowName)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // An empty result ends here silently, with no write and no message.
                        if (!queryDocumentSnapshots.isEmpty()) {
                            DocumentSnapshot document = queryDocumentSnapshots.getDocuments().get(0);
                            String documentId = document.getId();

                            // update changes only the keys put in this map; every other field of
                            // the cow document keeps its value.
                            Map<String, Object> updates = new HashMap<>();

                            // A negative test or an abortion returns the cow to milking and blanks
                            // aidate, and an abortion also blanks pdtest; the fields are set to
                            // empty strings rather than deleted.
                            if (field.equalsIgnoreCase("Pregnancy test positive")) {
                                updates.put("pdtest", "confirmed");
                            } else if (field.equalsIgnoreCase("Pregnancy test negative")) {
                                updates.put("aidate", "");
                                updates.put("status", "milking");
                            } else if (field.equalsIgnoreCase("Cow proceeded To Dry")) {
                                updates.put("status", "dry");
                            } else if (field.equalsIgnoreCase("Cow Aborted")) {
                                updates.put("aidate", "");
                                updates.put("pdtest", "");
                                updates.put("status", "milking");
                            }

                            db.collection("cows").document(documentId)
                                    .update(updates)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            Toast.makeText(OtherActivity.this, "Cow field updated successfully", Toast.LENGTH_SHORT).show();
                                            // cowName travels as the extra that the profile screen
                                            // receives; finish removes this form, so pressing back
                                            // does not return to it.
                                            Intent intent = new Intent(OtherActivity.this, CowProfileActivity.class);
                                            intent.putExtra("cowName", cowName);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(OtherActivity.this, "Failed to update cow field", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(OtherActivity.this, "Failed to fetch cow data", Toast.LENGTH_SHORT).show();
                    }
                });
    }


}
