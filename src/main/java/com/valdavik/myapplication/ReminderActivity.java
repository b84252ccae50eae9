/*
 * Shows a list of reminder switches and stores each switch as a boolean field on the user's cow
 * documents in Firestore. onCreate attaches the inner adapter to the RecyclerView, and
 * loadRemindersForFirstCow then reads one of the user's cows. It sets each predefined reminder's
 * state from the field named by that reminder's key. Flipping a switch updates the Reminder object
 * held in reminderList and calls updateReminderForAllCows, which merges that key into every cow
 * the user owns. The logout button clears the session and restarts at LoginActivity.
 */
package com.valdavik.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReminderActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ReminderAdapter adapter;
    /**
     * Read directly by the adapter, so any change to it must be followed by a notify call for the
     * rows to match.
     */
    private List<Reminder> reminderList = new ArrayList<>();
    private FirebaseFirestore firestore;
    private TextView smsBalanceTextView;
    private SessionManager sessionManager;
    private Button buttonLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        // Initialize Firestore
        firestore = FirebaseFirestore.getInstance();

        // Initialize RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReminderAdapter();
        // Attached while reminderList is still empty; rows appear when the Firestore load calls
        // notifyDataSetChanged.
        recyclerView.setAdapter(adapter);

        // Initialize Toolbar and TextView for SMS balance
        Toolbar toolbar = findViewById(R.id.toolbar);
        smsBalanceTextView = findViewById(R.id.sms_balance);

        // Initialize session manager
        sessionManager = new SessionManager(this);

        // Set initial text in the toolbar

        smsBalanceTextView.setText("SMS Balance: ");

        // Load reminders for the first cow found in the database
        loadRemindersForFirstCow();

        // Initialize buttonLogout
        buttonLogout = findViewById(R.id.buttonLogout);
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle logout button click
                logoutUser();
            }
        });
    }

    private void logoutUser() {
        // Clear user session from SessionManager
        sessionManager.clearSession();

        // Redirect to LoginActivity
        openLoginActivity();
    }
    private void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK drops this activity and the rest of the task, so back cannot
        // return here after the session is cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // Clear back stack
        startActivity(intent);
    }


    /**
     * With no stored user id, as after logout, no query runs and the list stays empty.
     */
    private void loadRemindersForFirstCow() {
        String userId = sessionManager.getUserId(); // Get the user ID from SessionManager
        CollectionReference cowsCollection = firestore.collection("cows");

        if (userId != null) {
            Log.d("ReminderActivity", "Loading reminders for user ID: " + userId);
            // limit(1) means switch states come from a single cow, whichever Firestore returns
            // first, while toggles write to all of the user's cows.
            cowsCollection.whereEqualTo("userid", userId)
                    .limit(1)
                    .get()
                    .addOnSuccessListener(querySnapshot -> {
                        if (!querySnapshot.isEmpty()) {
                            DocumentSnapshot firstCowDocument = querySnapshot.getDocuments().get(0);
                            Map<String, Object> firstCowData = firstCowDocument.getData();

                            if (firstCowData != null) {
                                for (Reminder reminder : getPredefinedReminders()) {
                                    String reminderKey = reminder.getKey();
                                    Object value = firstCowData.get(reminderKey);
                                    // Only a stored Boolean true enables a reminder; a missing
                                    // key, a non-boolean value or false all leave it off.
                                    boolean isEnabled = firstCowData.containsKey(reminderKey) &&
                                            value instanceof Boolean && (Boolean) value;
                                    reminder.setEnabled(isEnabled);
                                    // Reminders are added only when a cow document with data
                                    // exists, so a user with no cows sees an empty list.
                                    reminderList.add(reminder);
                                }
                            }
                        }
                        // Runs whether or not a cow was found, keeping the RecyclerView in step
                        // with reminderList.
                        adapter.notifyDataSetChanged();
                    })
                    .addOnFailureListener(e -> {
                        Log.e("ReminderActivity", "Error loading reminders: " + e.getMessage());
                    });
        }
    }
    /**
     * Builds new Reminder objects on every call, so the states set during loading belong only to
     * the instances placed in reminderList.
     */
    private List<Reminder> getPredefinedReminders() {
        List<Reminder> reminders = new ArrayList<>();
        reminders.add(new Reminder("Check_Heat_1", "Dairy nutrition"));
        reminders.add(new Reminder("Deworming","Clean milk production"));
        reminders.add(new Reminder("Dairytips","Fodder establishment"));
        reminders.add(new Reminder("Dairytips", "Fodder presavation"));
        reminders.add(new Reminder("Dairytips", "Feed formulation"));
        reminders.add(new Reminder("Dairytips", "Animal housing"));
        reminders.add(new Reminder("Dairytips", "Dairy economic"));
        reminders.add(new Reminder("Dairytips", "Calf rearing"));
        reminders.add(new Reminder("Dairytips", "Transition cow management"));
        reminders.add(new Reminder("Dairytips", "Disease control"));
        reminders.add(new Reminder("Dairytips", "New dairy technologies"));
        return reminders;
    }

    /**
     * Writes the reminder's current state under its key to every cow of the current user.
     * SetOptions.merge() changes only that one field and adds it where absent, leaving the rest of
     * each cow's data intact. Each document is a separate write, so one can fail while others
     * succeed, with one toast per failed write.
     */
    private void updateReminderForAllCows(Reminder reminder) {
        String userId = sessionManager.getUserId();

        if (userId != null) {
            CollectionReference cowsCollection = firestore.collection("cows");
            Map<String, Object> updateData = new HashMap<>();
            // Built once and reused by every per-document write in the loop below.
            updateData.put(reminder.getKey(), reminder.isEnabled());

            // Update only the current user's cows
            cowsCollection.whereEqualTo("userid", userId)
                    .get()
                    .addOnSuccessListener(querySnapshot -> {
                        for (DocumentSnapshot document : querySnapshot.getDocuments()) {
                            document.getReference().set(updateData, SetOptions.merge())
                                    .addOnSuccessListener(aVoid -> {
                                    })
                                    .addOnFailureListener(e -> {
                                        Toast.makeText(this, "Failed to update reminder", Toast.LENGTH_SHORT).show();
                                    });
                        }
                    })
                    .addOnFailureListener(e -> {
                        Toast.makeText(this, "Failed to update reminder", Toast.LENGTH_SHORT).show();
                    });
        }
    }



    /**
     * Reads reminderList from the enclosing activity, so row count and content follow that list.
     */
    private class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> {

        @NonNull
        @Override
        public ReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_reminder, parent, false);
            return new ReminderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ReminderViewHolder holder, int position) {
            holder.bind(reminderList.get(position));
        }

        @Override
        public int getItemCount() {
            return reminderList.size();
        }

        class ReminderViewHolder extends RecyclerView.ViewHolder {
            TextView reminderName;
            TextView reminderDescription;
            Switch reminderSwitch;

            ReminderViewHolder(@NonNull View itemView) {
                super(itemView);
                reminderName = itemView.findViewById(R.id.reminder_name);
                reminderDescription = itemView.findViewById(R.id.reminder_description);
                reminderSwitch = itemView.findViewById(R.id.reminder_switch);
            }

            void bind(Reminder reminder) {
                reminderName.setText(reminder.getName());
                reminderDescription.setText(reminder.getDescription());
                reminderSwitch.setOnCheckedChangeListener(null); // a recycled row's listener belongs to its previous reminder
                // The state is set before the new listener is attached, so this programmatic
                // change triggers no Firestore write.
                reminderSwitch.setChecked(reminder.isEnabled());
                // Captures this row's Reminder, so each flip updates that object in reminderList
                // and then persists it to all cows.
                reminderSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    reminder.setEnabled(isChecked);
                    updateReminderForAllCows(reminder);
                });
            }
        }
    }
}
