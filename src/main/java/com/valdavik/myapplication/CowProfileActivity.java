/*
 * Shows the signed-in user's cows as cards in a scrolling list, each built from a stored record
 * plus dates worked out from its insemination, calving and birth dates. onCreate wires the share,
 * chat and add-cow taps and calls displayCows. displayCows first reads the local SQLite cows table
 * synchronously, then appends cows from three Firestore queries once they all return. Every
 * record, from either source, goes through addCowToLayout, which fills a vertical card with the
 * date helpers and createTextView, then collapses it through updateVisibility. The viewMoreClicked
 * flag is shared by every card, and a delete goes through a confirm dialog to Firestore and then
 * relaunches this screen to rebuild the list.
 */
package com.valdavik.myapplication;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity that owns the card list; its helpers are instance methods because they build views with
 * this as the Context and start activities from it.
 */
public class CowProfileActivity extends AppCompatActivity {

    /**
     * Container that receives one card per cow; cards are only ever appended here, never removed,
     * so a fresh list needs a new activity instance, as deleteCowFromFirestore does.
     */
    private LinearLayout cowProfileLayout;
    /**
     * Helper for the local SQLite database; displayCows opens a readable database from it and
     * closes it again in the same call.
     */
    private MyDatabaseHelper databaseHelper;
    /**
     * Source of the user id and phone number that select which cows are shown, both from the local
     * table and from Firestore.
     */
    private SessionManager sessionManager;
    private TextView textViewTotalMilkVolume;
    private Button buttonReport, buttonMilk, buttonAddCow;
    /**
     * Activity-wide switch read by updateVisibility: false keeps cards collapsed, and the first
     * View More tap on any card sets it true; nothing in this class sets it back to false.
     */
    private AtomicBoolean viewMoreClicked = new AtomicBoolean(false);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_cow_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must be assigned before displayCows runs, since addCowToLayout appends every card to
        // this container.
        cowProfileLayout = findViewById(R.id.cow_profile_layout);
        databaseHelper = new MyDatabaseHelper(this);
        sessionManager = new SessionManager(this);

        // Share layout click listener
        LinearLayout shareLayout = findViewById(R.id.share_layout);
        // Tapping the share row opens the system share chooser with a text message built in
        // shareApp.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
        // Chat layout click listener
        LinearLayout chatLayout = findViewById(R.id.chat_layout);
        // Tapping the chat row hands a chat link to whatever app can view it; see openWhatsApp.
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhatsApp();
            }
        });

        LinearLayout addCowLayout = findViewById(R.id.layout_add_cow);

        // Get the user ID and phone number from session
        String userId = sessionManager.getUserId();
        String phone = sessionManager.getPhone();

        // Get the first and last day of the current month
        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);

        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date firstDayOfMonth = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDayOfMonth = calendar.getTime();

        // Runs on the main thread: local cards exist before onCreate returns, while Firestore
        // cards arrive later from the task listener. Cards are built only from here, so cows added
        // in AddCowActivity appear only when this activity is created again.
        displayCows(userId);

        // Opens AddCowActivity on top of this one without finishing it, so coming back shows the
        // existing list unchanged.
        addCowLayout.setOnClickListener(v -> {
            Intent intent = new Intent(CowProfileActivity.this, AddCowActivity.class);
            startActivity(intent);
        });

    }


    /**
     * Builds the whole list in two passes: local rows for this user first, then the merged result
     * of three Firestore queries. Each record becomes one card through addCowToLayout.
     */
    private void displayCows(String userId) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String[] projection = {
                "name", "cowstatus", "aidate", "nolact", "lastcalving",
                "dob", "birthweight", "bullcode", "dam"
        };
        // The user id is bound as an argument rather than joined into the SQL text, so any
        // character in it is matched as a literal value.
        String selection = "userid = ?";
        String[] selectionArgs = {userId};

        // No sort order is passed, so local cards appear in whatever order SQLite returns the
        // rows.
        Cursor cursor = db.query(
                "cows",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // Don't group the rows
                null,            // Don't filter by row groups
                null              // The sort order
        );

        // A null in nolact or birthweight reads as 0 through getInt; null text columns stay null,
        // and addCowToLayout skips the lines for them.
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String cowStatus = cursor.getString(cursor.getColumnIndexOrThrow("cowstatus"));
            String aiDate = cursor.getString(cursor.getColumnIndexOrThrow("aidate"));
            int numLactations = cursor.getInt(cursor.getColumnIndexOrThrow("nolact"));
            String lastCalving = cursor.getString(cursor.getColumnIndexOrThrow("lastcalving"));
            String dob = cursor.getString(cursor.getColumnIndexOrThrow("dob"));
            int birthWeight = cursor.getInt(cursor.getColumnIndexOrThrow("birthweight"));
            String bullCode = cursor.getString(cursor.getColumnIndexOrThrow("bullcode"));
            String dam = cursor.getString(cursor.getColumnIndexOrThrow("dam"));
            // These three names are not in the projection, so the cursor has no such columns and
            // each call yields null for every local row. With cowid null, the card's Edit passes a
            // null extra and its Delete only shows the cannot-be-deleted toast.
            String cowStat = getStringOrNull(cursor, "status");
            String pdTest = getStringOrNull(cursor, "pdtest");
            String cowid = getStringOrNull(cursor, "cowid");

            // Gives -1 for a null or unparsable date; addCowToLayout shows the days line only for
            // a non-empty lastCalving, so an unparsable date appears as -1 days.
            long daysInMilk = calculateDaysSinceLastCalving(lastCalving);

            addCowToLayout(name, cowStatus, aiDate, numLactations, lastCalving, dob, birthWeight, bullCode, dam, daysInMilk, pdTest, cowStat, cowid);
        }
        // The cursor is closed before its database, and both are released before the Firestore
        // work starts, so the async callbacks hold no database handle.
        cursor.close();
        db.close();

        // Fetch data from Firestore
        String phone = sessionManager.getPhone();

        // Firestore queries for each condition
        CollectionReference cowsRef = FirebaseFirestore.getInstance().collection("cows");
        // Three separate queries are used to match any of: cows with this user id, cows under one
        // fixed user id, and cows carrying this session's phone number.
        Query query1 = cowsRef.whereEqualTo("userid", userId);
        Query query2 = cowsRef.whereEqualTo("userid", "jtDT4IuldBkOR8Z1ehLu");
        Query query3 = cowsRef.whereEqualTo("phone", phone);

        // Combine all queries
        Tasks.whenAllSuccess(query1.get(), query2.get(), query3.get())
                .addOnSuccessListener(new OnSuccessListener<List<Object>>() {
                    @Override
                    public void onSuccess(List<Object> queryDocumentSnapshots) {
                        // whenAllSuccess hands back results in the order the tasks were passed, so
                        // documents gather as user-id matches, then the fixed id, then phone. If
                        // any one query fails, no Firestore card is shown and only the failure
                        // listener runs.
                        List<DocumentSnapshot> allDocuments = new ArrayList<>();
                        for (Object querySnapshot : queryDocumentSnapshots) {
                            // The results arrive typed as Object; the instanceof check narrows
                            // each entry before its documents are read.
                            if (querySnapshot instanceof QuerySnapshot) {
                                allDocuments.addAll(((QuerySnapshot) querySnapshot).getDocuments());
                            }
                        }

                        // Deduplication covers Firestore documents only, keyed by document id.
                        // Example: a document matching both userid and phone is shown at its first
                        // query and skipped at the third; a cow held both locally and in Firestore
                        // still gives two cards.
                        Set<String> shownCowIds = new HashSet<>();
                        for (DocumentSnapshot documentSnapshot : allDocuments) {
                            String cowId = documentSnapshot.getId();
                            if (!shownCowIds.add(cowId)) continue; // a cow found by more than one query is shown once
                            String name = documentSnapshot.getString("name");
                            String cowStatus = documentSnapshot.getString("cowstatus");
                            String aiDate = documentSnapshot.getString("aidate");
                            // Numbers are read as Long and narrowed with intValue; a missing or
                            // null field gives 0, the same as getInt on a null local column.
                            int numLactations = documentSnapshot.getLong("nolact") != null ? documentSnapshot.getLong("nolact").intValue() : 0;
                            String lastCalving = documentSnapshot.getString("lastcalving");
                            String dob = documentSnapshot.getString("dob");
                            int birthWeight = documentSnapshot.getLong("birthweight") != null ? documentSnapshot.getLong("birthweight").intValue() : 0;
                            String bullCode = documentSnapshot.getString("bullcode");
                            String dam = documentSnapshot.getString("dam");
                            // Unlike local rows, Firestore documents supply status, pdtest and
                            // their own id, so these cards pass a real id to Edit and Delete.
                            String cowStat = documentSnapshot.getString("status");
                            String pdTest = documentSnapshot.getString("pdtest");

                            long daysInMilk = calculateDaysSinceLastCalving(lastCalving);
                            // Task listeners run on the main thread by default, so adding views
                            // here is allowed; these cards always land after all the local ones.
                            addCowToLayout(name, cowStatus, aiDate, numLactations, lastCalving, dob, birthWeight, bullCode, dam, daysInMilk, pdTest, cowStat, cowId);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failure is only logged; the local cards stay on screen and the user gets
                        // no message.
                        Log.e("CowProfileActivity", "Error fetching cow data from Firestore: " + e.getMessage());
                    }
                });
    }

    // The local cows table has no status, pdtest or cowid column: those read as null there
    private String getStringOrNull(Cursor cursor, String column) {
        // getColumnIndex returns -1 for an absent column where getColumnIndexOrThrow would throw,
        // so one read serves cursors with or without the column.
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    /**
     * Counts whole days between lastCalving and now; -1 stands for a null or unparsable date, and
     * callers display it as a plain number.
     */
    private long calculateDaysSinceLastCalving(String lastCalving) {
        if (lastCalving == null) {
            Log.e("CowProfileActivity", "Last calving date is null");
            return -1;
        }

        // The formatter is lenient by default, so a day 31 in a 30-day month parses and rolls into
        // the first of the next month instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date calvingDate = sdf.parse(lastCalving);
            Date currentDate = new Date();
            // Math.abs makes a future date count the same as a past one. DAYS.convert truncates,
            // so 47 hours gives 1 day; the parsed date is midnight in the device time zone.
            long diffInMillis = Math.abs(currentDate.getTime() - calvingDate.getTime());
            return TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("CowProfileActivity", "Error parsing date: " + lastCalving);
            return -1; // Handle parsing error
        }
    }

    /**
     * Returns the whole-day distance, in either direction, between the given dd/MM/yyyy date and
     * now, or -1 if the text does not parse.
     */
    private long calculateDaysToDryDate(String lastCalving) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date dryDate = sdf.parse(lastCalving);
            Date currentDate = new Date();
            long diffInMillis = Math.abs(dryDate.getTime() - currentDate.getTime());
            return TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("CowProfileActivity", "Error parsing date: " + lastCalving);
            return -1; // Handle parsing error
        }
    }

    /**
     * Splits days since insemination into 30-day months and leftover days, so 75 days gives "2
     * months, 15 days"; an unparsable date gives an empty string and the card line ends after its
     * label.
     */
    private String calculatePregnancyDuration(String aiDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date inseminationDate = sdf.parse(aiDate);
            Date currentDate = new Date();
            long diffInMillis = Math.abs(currentDate.getTime() - inseminationDate.getTime());
            long diffInDays = TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);

            long months = diffInDays / 30;
            long days = diffInDays % 30;

            return months + " months, " + days + " days";
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("CowProfileActivity", "Error parsing date: " + aiDate);
            return ""; // Handle parsing error
        }
    }

    /**
     * The dry date is 223 days after insemination, which is the 283 days used for calving minus
     * 60, formatted back in the same dd/MM/yyyy pattern.
     */
    private String calculateDryDate(String aiDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date inseminationDate = sdf.parse(aiDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(inseminationDate);
            // Calendar.add carries into month and year, so an insemination late in a year gives a
            // dry date in the next year.
            calendar.add(Calendar.DAY_OF_YEAR, 283 - 60);
            return sdf.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("CowProfileActivity", "Error parsing date: " + aiDate);
            return ""; // Handle parsing error
        }
    }

    /**
     * Unlike the other helpers it adds its two lines straight to the card, at 21 and 42 days after
     * insemination; on a parse error it adds nothing, so the card has no heat lines.
     */
    private void calculateNextHeatDates(String aiDate, LinearLayout cowLayout) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date inseminationDate = sdf.parse(aiDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(inseminationDate);
            calendar.add(Calendar.DAY_OF_YEAR, 21);
            String nextHeat1Date = sdf.format(calendar.getTime());
            // The calendar is reset to the insemination date so the second line is 42 days from
            // it, not 42 days after the first heat date.
            calendar.setTime(inseminationDate);
            calendar.add(Calendar.DAY_OF_YEAR, 42);
            String nextHeat2Date = sdf.format(calendar.getTime());

            TextView nextHeat1 = createTextView("Check Heat 1: " + nextHeat1Date);
            TextView nextHeat2 = createTextView("Check Heat 2: " + nextHeat2Date);
            cowLayout.addView(nextHeat1);
            cowLayout.addView(nextHeat2);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("CowProfileActivity", "Error parsing date: " + aiDate);
        }
    }

    /**
     * Adds 90 days to the insemination date; an unparsable date gives an empty string.
     */
    private String calculateConfirmPregnancyDate(String aiDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date inseminationDate = sdf.parse(aiDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(inseminationDate);
            calendar.add(Calendar.DAY_OF_YEAR, 90);
            return sdf.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("CowProfileActivity", "Error parsing date: " + aiDate);
            return ""; // Handle parsing error
        }
    }

    /**
     * Adds 283 days to the insemination date; for example, insemination on day 10 of a year gives
     * calving on day 293 of that year, or later if it is a leap year.
     */
    private String calculateCalvingDate(String aiDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date inseminationDate = sdf.parse(aiDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(inseminationDate);
            calendar.add(Calendar.DAY_OF_YEAR, 283);
            return sdf.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("CowProfileActivity", "Error parsing date: " + aiDate);
            return ""; // Handle parsing error
        }
    }

    /**
     * Splits days since birth into 365-day years, then 30-day months and days: 800 days gives 2
     * years with 70 left, then 2 months and 10 days. Leap days and real month lengths are ignored,
     * so the parts drift slightly from calendar age.
     */
    private String calculateAge(String dob) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date birthDate = sdf.parse(dob);
            Date currentDate = new Date();
            long diffInMillis = Math.abs(currentDate.getTime() - birthDate.getTime());
            long diffInDays = TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS);

            long years = diffInDays / 365;
            long remainingDays = diffInDays % 365;
            long months = remainingDays / 30;
            long days = remainingDays % 30;

            return years + " years, " + months + " months, " + days + " days";
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("CowProfileActivity", "Error parsing date: " + dob);
            return ""; // Handle parsing error
        }
    }

    private void addCowToLayout(String name, String cowStatus, String aiDate, int numLactations, String lastCalving,
                                String dob, int birthWeight, String bullCode, String dam, long daysInMilk,
                                String pdTest, String cowStat, String cowid) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins and padding here are raw pixels, not dp, so they look smaller on denser screens.
        layoutParams.setMargins(10, 10, 10, 10);

        LinearLayout cowLayout = new LinearLayout(this);
        cowLayout.setLayoutParams(layoutParams);
        cowLayout.setOrientation(LinearLayout.VERTICAL);
        cowLayout.setBackgroundResource(R.drawable.cow_profile_background);
        cowLayout.setPadding(16, 16, 16, 16);

        TextView nameTextView = createTextView("Name: " + name);
        cowLayout.addView(nameTextView);

        // The days line and its dot sit in a nested horizontal row; updateVisibility checks only
        // direct children and this row is a LinearLayout, so it stays visible when the card is
        // collapsed.
        if (lastCalving != null && !lastCalving.isEmpty() ) {
            LinearLayout daysInMilkLayout = new LinearLayout(this);
            daysInMilkLayout.setOrientation(LinearLayout.HORIZONTAL);
            daysInMilkLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            TextView daysInMilkText = createTextView("Days Milked: " + daysInMilk + " / 305");
            daysInMilkLayout.addView(daysInMilkText);

            // Green when daysInMilk is at most 82, since 223 + 82 = 305; 83 turns red. An
            // unparsable calving date gives -1, which counts as green.
            int dotColor = (223 + daysInMilk <= 305) ? Color.GREEN : Color.RED; // Green if 223 + days in milk <= 305, red otherwise
            View dotView = createDotView(dotColor);
            daysInMilkLayout.addView(dotView);

            cowLayout.addView(daysInMilkLayout);
        }

        // This and the following aiDate blocks each re-check the value, so the card's order stays
        // pregnancy duration, age, A.I. date, two heat checks, confirm, dry and calving dates.
        if (aiDate != null && !aiDate.isEmpty()) {
            String pregnancyDuration = calculatePregnancyDuration(aiDate);
            TextView pregnancyDurationText = createTextView("Pregnancy Duration: " + pregnancyDuration);
            cowLayout.addView(pregnancyDurationText);
        }

        // Calculate and display age
        if (dob != null && !dob.isEmpty()) {
            String age = calculateAge(dob);
            TextView ageText = createTextView("Age: " + age);
            cowLayout.addView(ageText);
        }

        if (aiDate != null && !aiDate.isEmpty()) {
            TextView aiDateText = createTextView("A.I. Date: " + aiDate);
            cowLayout.addView(aiDateText);
        }

        if (aiDate != null && !aiDate.isEmpty()) {
            calculateNextHeatDates(aiDate, cowLayout);
        }

        if (aiDate != null && !aiDate.isEmpty()) {
            String confirmPregnancyDate = calculateConfirmPregnancyDate(aiDate);
            TextView confirmPregnancyDateText = createTextView("Confirm Pregnancy Date: " + confirmPregnancyDate);
            cowLayout.addView(confirmPregnancyDateText);
        }

        if (aiDate != null && !aiDate.isEmpty()) {
            String dryDate = calculateDryDate(aiDate);
            TextView dryDateText = createTextView("Dry Date: " + dryDate);
            cowLayout.addView(dryDateText);
        }

        if (aiDate != null && !aiDate.isEmpty()) {
            String expectedCalvingDate = calculateCalvingDate(aiDate);
            TextView expectedCalvingDateText = createTextView("Expected Calving Date: " + expectedCalvingDate);
            cowLayout.addView(expectedCalvingDateText);
        }
        if (dob != null && !dob.isEmpty()) {
            TextView dobText = createTextView("Date of Birth: " + dob);
            cowLayout.addView(dobText);
        }

        if (bullCode != null && !bullCode.isEmpty()) {
            TextView bullCodeText = createTextView("Bull Code: " + bullCode);
            cowLayout.addView(bullCodeText);
        }

        if (dam != null && !dam.isEmpty()) {
            TextView damText = createTextView("Dam: " + dam);
            cowLayout.addView(damText);
        }
        if (pdTest != null && !pdTest.isEmpty()) {
            TextView pdTestText = createTextView("Pregnancy Test result: " + pdTest);
            cowLayout.addView(pdTestText);
        }

        if (cowStat != null && !cowStat.isEmpty()) {
            TextView cowStatText = createTextView("Current Cow Status: " + cowStat);
            cowLayout.addView(cowStatText);
        }

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Edit, Delete and View More are Buttons, which extend TextView, so updateVisibility
        // treats them like text lines: Edit and Delete stay hidden until View More is tapped,
        // while View More is kept by its text prefix.
        Button editCowButton = new Button(this);
        LinearLayout.LayoutParams editButtonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        editCowButton.setLayoutParams(editButtonLayoutParams);
        editCowButton.setText("Edit");
        editCowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CowProfileActivity.this, EditCowActivity.class);
                // Passes this card's cowid, which is null for every card built from the local
                // table.
                intent.putExtra("cowid", cowid);
                startActivity(intent);
            }
        });
        cowLayout.addView(editCowButton);

        Button deleteCowButton = new Button(this);
        LinearLayout.LayoutParams deleteButtonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        deleteCowButton.setLayoutParams(deleteButtonLayoutParams);
        deleteCowButton.setText("Delete");
        deleteCowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete never acts at once; it goes through the confirm dialog first.
                confirmDeleteCow(cowid);
            }
        });
        cowLayout.addView(deleteCowButton);

        Button viewMoreButton = new Button(this);
        LinearLayout.LayoutParams viewMoreButtonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        viewMoreButton.setLayoutParams(viewMoreButtonLayoutParams);
        viewMoreButton.setText("View More");
        viewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared flag, then re-runs updateVisibility on this card only; other
                // cards already built stay collapsed, while any card built after this starts
                // expanded.
                viewMoreClicked.set(true); // Set the boolean to true when "View More" is clicked
                updateVisibility(cowLayout); // Update the visibility of views
            }
        });
        cowLayout.addView(viewMoreButton);

        // Runs after every child is added so the collapse reaches all of them; with the flag false
        // the card shows Name, Pregnancy Duration, Age, View More and the days row.
        updateVisibility(cowLayout); // Update visibility after adding all views

        // Appended at the end, so cards keep the order in which displayCows produced them.
        cowProfileLayout.addView(cowLayout);
    }

    /**
     * Shared builder for every text line: full width, 16sp text, padding in pixels. Its text is
     * what updateVisibility matches by prefix, so changing a label can change whether it is
     * hidden.
     */
    private TextView createTextView(String text) {
        TextView textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        textView.setText(text);
        textView.setPadding(16, 8, 16, 8);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return textView;
    }

    /**
     * A 16 by 16 pixel square in the given colour, pushed 20 pixels down and 8 right to sit beside
     * the days text.
     */
    private View createDotView(int color) {
        View dotView = new View(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(16, 16);
        layoutParams.setMargins(8, 20, 0, 0);
        dotView.setLayoutParams(layoutParams);
        dotView.setBackgroundColor(color);
        return dotView;
    }

    /**
     * No is given a null listener, which just closes the dialog; only Yes reaches deleteCow.
     */
    private void confirmDeleteCow(String cowid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to delete this cow?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCow(cowid);
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Refuses a null id, which every local-table card has, and one fixed document id with a toast;
     * any other id goes to Firestore.
     */
    private void deleteCow(String cowId) {
        // Check if the passed cowId matches the hardcoded value, or is missing (a cow kept only in the local database)
        if (cowId == null || "SV3pbseoByo5Tqc8IV6P".equals(cowId)) {
            // Show a toast message indicating this cow cannot be deleted
            Toast.makeText(this, "This cow cannot be deleted.", Toast.LENGTH_SHORT).show();
        } else {
            // Delete the cow from the Firestore database using the provided cowId
            deleteCowFromFirestore(cowId);
        }
    }

    private void deleteCowFromFirestore(String cowId) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The delete runs asynchronously; the card stays on screen until the success listener
        // replaces the activity.
        db.collection("cows").document(cowId)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Successfully deleted cow from Firestore
                        Intent intent = new Intent(CowProfileActivity.this, CowProfileActivity.class);
                        // Starting a new instance and then finishing this one rebuilds the whole
                        // list from both sources, since cards are never removed one by one.
                        startActivity(intent);
                        finish();

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // On failure the error is only logged and the card stays in place.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Error deleting cow from Firestore
                        Log.e("CowProfileActivity", "Error deleting cow from Firestore: " + e.getMessage());
                    }
                });
    }

    /**
     * Sends the store link as plain text through the system chooser; a null title leaves the
     * chooser's default heading.
     */
    private void shareApp() {
        String appLinkUrl = "https://play.google.com/store/apps/details?id=com.valdavik.myapplication";
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Check Out This Amazing Dairy App: " + appLinkUrl
        );
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, null));
    }

    private void openWhatsApp() {
        // Opens a chat link for a fixed number through ACTION_VIEW; startActivity throws
        // ActivityNotFoundException if no installed app can handle the link.
        String number = "+10000000000";
        String url = "https://api.whatsapp.com/send?phone=" + number;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Walks only the direct children of the given group, not nested rows. Non-TextView children,
     * such as the days row, are never changed.
     */
    private void updateVisibility(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                // Matching is case-sensitive and by prefix, so these strings must stay in step
                // with the labels built in addCowToLayout; any label without a match here is
                // hidden while collapsed.
                String text = textView.getText().toString();

                // Check if the text matches the specific lines to exclude
                if (text.startsWith("Name:") ||
                        text.startsWith("Days in milk:") ||
                        text.startsWith("Projected Days in Milk:") ||
                        text.startsWith("Pregnancy Duration:") ||
                        text.startsWith("Age:") ||
                        text.startsWith("View More")) {  // Exclude this line
                    continue; // Skip these views
                }
                // GONE rather than INVISIBLE, so hidden lines take no space and a collapsed card
                // shrinks to its kept lines.
                textView.setVisibility(viewMoreClicked.get() ? View.VISIBLE : View.GONE);
            }
        }
    }


}
