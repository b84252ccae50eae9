/*
 * Home dashboard for the logged-in user. It takes the user id and first name from SessionManager,
 * shows the farm name, and queries Firestore for the cows whose "userid" field matches. From the
 * results it fills a total count and counts for four statuses. The remaining tiles open the other
 * activities, share the app, start a chat, or open reminders.
 */
package com.valdavik.myapplication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

public class HomeActivity extends AppCompatActivity {

    /**
     * These four count views are filled only inside the query's success callback.
     */
    private TextView milkingCountTextView;
    private TextView dryCountTextView;
    private TextView heiferCountTextView;
    private TextView calfCountTextView;

    private FirebaseFirestore firestore;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Initialize Firestore
        firestore = FirebaseFirestore.getInstance();
        // Must be created before the user id and first name are read further down in onCreate.
        sessionManager = new SessionManager(this);

        // share
        LinearLayout shareLayout = findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });

        // chat
        LinearLayout chatLayout = findViewById(R.id.chat_layout);
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhatsApp();
            }
        });

        // Find the right icon by its ID
        ImageView rightIcon = findViewById(R.id.right_icon);

        // Set the click listener for the right icon
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReminderActivity();
            }
        });

        // Initialize TextViews
        milkingCountTextView = findViewById(R.id.milking_count);
        dryCountTextView = findViewById(R.id.dry_count);
        heiferCountTextView = findViewById(R.id.heifers_count);
        calfCountTextView = findViewById(R.id.calves_count);
        TextView totalCountTextView = findViewById(R.id.total_count);

        // Fetch cows from Firestore and count them based on their status
        String userid = sessionManager.getUserId(); // Retrieve the user ID from SessionManager
        TextView farmName = findViewById(R.id.farm_text);
        String firstName = sessionManager.getFirstName();
        String phone = sessionManager.getPhone();
        farmName.setText(firstName + " Dairy Farm");
        // The query runs in the background, so the counts appear when it completes; on failure
        // only a toast is shown and the views keep their layout values.
        firestore.collection("cows")
                .whereEqualTo("userid", userid) // Filter cows by user ID
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // The total counts every matching document, including those whose status is
                    // missing or not one of the four below, so it can exceed their sum: 3 milking,
                    // 1 dry and 1 "sold" give a total of 5 but categories adding up to 4.
                    int totalCount = queryDocumentSnapshots.size(); // Total number of cows
                    totalCountTextView.setText(String.valueOf(totalCount)); // Update total cow count TextView

                    int milkingCount = 0, dryCount = 0, heiferCount = 0, calfCount = 0;
                    for (DocumentSnapshot document : queryDocumentSnapshots) {
                        String status = document.getString("status");
                        Log.d("CowStatus", "Status: " + status);
                        // The null check is required because a switch on a null String throws
                        // NullPointerException.
                        if (status != null) {
                            // Cases match exact lowercase text, so a status such as "Milking"
                            // falls through to default and is counted only in the total.
                            switch (status) {
                                case "calf":
                                    calfCount++;
                                    break;
                                case "heifer":
                                    heiferCount++;
                                    break;
                                case "milking":
                                    milkingCount++;
                                    break;
                                case "dry":
                                    dryCount++;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    milkingCountTextView.setText(String.valueOf(milkingCount));
                    dryCountTextView.setText(String.valueOf(dryCount));
                    heiferCountTextView.setText(String.valueOf(heiferCount));
                    calfCountTextView.setText(String.valueOf(calfCount));
                })
                .addOnFailureListener(e -> Toast.makeText(HomeActivity.this, "Failed to fetch cow data", Toast.LENGTH_SHORT).show());


        // Find the buttons by their IDs
        LinearLayout insemination = findViewById(R.id.layout_insemination);
        LinearLayout calving = findViewById(R.id.layout_calving);
        // The tile with id layout_dry opens OtherActivity, and layout_reminders opens
        // VetCheckActivity.
        LinearLayout other = findViewById(R.id.layout_dry);
        LinearLayout vet = findViewById(R.id.layout_reminders);
        LinearLayout add = findViewById(R.id.layout_add_cow);
        TextView myCow = findViewById(R.id.my_cows_button);

        // Set onClickListeners for each button
        insemination.setOnClickListener(v -> {
            Intent aiInt = new Intent(HomeActivity.this, AiActivity.class);
            startActivity(aiInt);
        });

        calving.setOnClickListener(v -> {
            Intent calvingInt = new Intent(HomeActivity.this, CalvingActivity.class);
            startActivity(calvingInt);
        });

        other.setOnClickListener(v -> {
            Intent drycowInt = new Intent(HomeActivity.this, OtherActivity.class);
            startActivity(drycowInt);
        });

        vet.setOnClickListener(v -> {
            Intent vetInt = new Intent(HomeActivity.this, VetCheckActivity.class);
            startActivity(vetInt);
        });

        add.setOnClickListener(v -> {
            Intent addInt = new Intent(HomeActivity.this, AddCowActivity.class);
            startActivity(addInt);
        });

        myCow.setOnClickListener(v -> {
            Intent myInt = new Intent(HomeActivity.this, CowProfileActivity.class);
            startActivity(myInt);
        });
    }


    /**
     * Sends a plain-text store link through ACTION_SEND; the chooser, with no title, lets the user
     * pick which app shares it.
     */
    private void shareApp() {
        Intent myShare = new Intent(Intent.ACTION_SEND);
        myShare.putExtra(Intent.EXTRA_TEXT,
                "Check Out This Amazing Dairy App: https://play.google.com/store/apps/details?id=com.valdavik.myapplication");
        myShare.setType("text/plain");
        startActivity(Intent.createChooser(myShare, null));
    }


    /**
     * Opens a WhatsApp web send URL for a fixed support number with ACTION_VIEW, so the system
     * opens it in whichever app handles that link; if no app can, startActivity throws
     * ActivityNotFoundException.
     */
    private void openWhatsApp() {
        String formattedPhoneNumber = "+254700000000";
        String url = "https://api.whatsapp.com/send?phone=" + formattedPhoneNumber;

        Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
        whatsappIntent.setData(Uri.parse(url));
        startActivity(whatsappIntent);
    }

    /**
     * Opens the reminders screen on top of this one, so Back returns here.
     */
    private void openReminderActivity() {
        Intent intent = new Intent(this, ReminderActivity.class);
        startActivity(intent);
    }
}
