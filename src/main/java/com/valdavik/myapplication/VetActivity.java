/*
 * Lets a logged-in vet record an artificial insemination for a farmer's cow, store it in the
 * Firestore "cows" collection and text the farmer a summary. On submit, the form is checked and
 * three follow-up dates are derived from the AI date. A query on cow name plus phone then decides
 * between adding a new document and updating the first match. Only after the write succeeds does a
 * background task post the SMS and the form get cleared. On start it also reads every cow tagged
 * with the session's user ID to show the total, this month's inseminations and their summed price.
 */
package com.valdavik.myapplication;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * View fields are bound once in onCreate and are then touched from Firestore success callbacks and
 * the SMS task's onPostExecute, all of which run on the main thread.
 */
public class VetActivity extends AppCompatActivity {

    private EditText editTextFirstName, editTextMobile, editTextBullName, editTextPrice, editTextCowName, editTextDate;
    private Spinner spinnerRepeat;
    private Button submitButton;
    private TextView totalCountTextView, monthCountTextView, incomeCountTextView;
    private SessionManager sessionManager;
    /**
     * Read from the session in onCreate and shown in the header; SendSMSTask also appends it to
     * every message as the vet's signature.
     */
    public String vetFirstName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vet);

        // Initialize SessionManager
        sessionManager = new SessionManager(this);

        TextView farmtext = findViewById(R.id.farm_text);
        vetFirstName = sessionManager.getFirstName();
        farmtext.setText(vetFirstName + " " + "vet");

        // Initialize views
        editTextFirstName = findViewById(R.id.editText_firstname);
        editTextMobile = findViewById(R.id.editText_mobile);
        editTextBullName = findViewById(R.id.editText_bullname);
        editTextPrice = findViewById(R.id.editText_price);
        editTextCowName = findViewById(R.id.editText_cowname);
        submitButton = findViewById(R.id.submit_button);
        totalCountTextView = findViewById(R.id.total_count);
        monthCountTextView = findViewById(R.id.month_count);
        incomeCountTextView = findViewById(R.id.income_count);
        editTextDate = findViewById(R.id.editText_date); // Initialize the date picker field
        spinnerRepeat = findViewById(R.id.spinner_repeat); // Initialize the repeat spinner

        // Set up the adapter for the repeat spinner
        String[] repeatOptions = {"No", "Yes"};
        // Index 0 is "No", so setSelection(0) here and in clearInputFields both mean no repeat;
        // the selected text itself is stored under "Repeat".
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, repeatOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRepeat.setAdapter(adapter);
        spinnerRepeat.setSelection(0); // Set "No" as default

        submitButton.setOnClickListener(v -> submitDataToFirestore());
        // Tapping the date field opens a picker, so the text normally arrives in the picker's
        // d/M/yyyy form.
        editTextDate.setOnClickListener(v -> showDatePickerDialog());

        // Retrieve and display total count, month count, and income count
        retrieveCountsFromFirestore();
    }

    /**
     * Validates the form, builds the cow record and hands it to addNewDocument or
     * updateExistingDocument depending on a duplicate lookup; nothing is written if any check
     * fails, and each failure is reported with a toast.
     */
    private void submitDataToFirestore() {
        // Get user inputs
        String firstName = editTextFirstName.getText().toString().trim();
        String mobile = editTextMobile.getText().toString().trim();
        String bullName = editTextBullName.getText().toString().trim();
        String priceStr = editTextPrice.getText().toString().trim();
        String cowName = editTextCowName.getText().toString().trim();
        String date = editTextDate.getText().toString().trim();
        String repeat = spinnerRepeat.getSelectedItem().toString();

        // Check for empty fields
        if (firstName.isEmpty() || mobile.isEmpty() || bullName.isEmpty() || priceStr.isEmpty() || cowName.isEmpty() || date.isEmpty()) {
            Toast.makeText(this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
            return;
        }

        // Check for string length exceeding 10 characters
        String errorField = null;
        // Only the first field over 10 characters, in this order, is reported. Ten is exactly the
        // length of a zero-padded dd/MM/yyyy date, so picker dates pass.
        if (firstName.length() > 10) {
            errorField = "First Name";
        } else if (mobile.length() > 10) {
            errorField = "Mobile";
        } else if (bullName.length() > 10) {
            errorField = "Bull Name";
        } else if (priceStr.length() > 10) {
            errorField = "Price";
        } else if (cowName.length() > 10) {
            errorField = "Cow Name";
        } else if (date.length() > 10) {
            errorField = "Date";
        }

        if (errorField != null) {
            Toast.makeText(this, errorField + " should not exceed 10 characters", Toast.LENGTH_SHORT).show();
            return;
        }

        // Calculate next heat dates, dry dates, and calving dates
        String[] nextHeatDates = calculateNextHeatDates(date);
        String[] dryDates = calculateDryDates(date);
        String[] calvingDates = calculateCalvingDates(date);

        // Prepare data to send
        Map<String, Object> data = new HashMap<>();
        // retrieveCountsFromFirestore filters on this same field to find this vet's records.
        data.put("userid", sessionManager.getUserId()); // Insert logged-in user ID
        data.put("FirstName", firstName);
        data.put("phone", mobile);
        data.put("bullcode", bullName);

        data.put("Price", priceStr);
        data.put("name", cowName);
        data.put("aidate", date);
        data.put("Repeat", repeat);
        data.put("NextHeat1", nextHeatDates[0]); // Use only the next heat date
        data.put("dry", dryDates[0]); // Use only the dry date
        data.put("calving", calvingDates[0]); // Use only the calving date
        // Initialize empty fields
        data.put("status", "");
        data.put("lastcalving", "");
        data.put("dob", "");
        // birthweight and nolact are stored as the number 0, the other farmer-side fields as empty
        // strings; all six are removed again before an update.
        data.put("birthweight", 0);
        data.put("dam", "");
        data.put("nolact", 0);
        data.put("vet", "vet");


        // Check if a document with the same cowName and phone already exists
        FirebaseFirestore.getInstance().collection("cows")
                .whereEqualTo("name", cowName)
                .whereEqualTo("phone", mobile)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // A cow is identified by name plus phone, so the same cow name under another
                    // phone becomes a separate document.
                    if (queryDocumentSnapshots.isEmpty()) {
                        // No matching document, add a new document
                        addNewDocument(data);
                    } else {
                        // Matching document exists, update it and keep what the farmer recorded of the cow
                        DocumentSnapshot document = queryDocumentSnapshots.getDocuments().get(0);
                        String docId = document.getId();
                        // removeAll on the key set removes those entries from the map itself, so
                        // update() writes only the vet-side fields.
                        data.keySet().removeAll(Arrays.asList("status", "lastcalving", "dob", "birthweight", "dam", "nolact"));
                        updateExistingDocument(docId, data);
                    }
                })
                .addOnFailureListener(e -> Toast.makeText(this, "Failed to query Firestore", Toast.LENGTH_SHORT).show());
    }

    /**
     * Adds data as a new auto-ID document; the SMS and form reset happen only in the success
     * callback, so a failed write leaves the inputs in place for another try.
     */
    private void addNewDocument(Map<String, Object> data) {
        // Perform the Firestore operation to add a new document
        FirebaseFirestore.getInstance().collection("cows").add(data)
                .addOnSuccessListener(documentReference -> {
                    // The execute() arguments below must stay in the order doInBackground reads
                    // them: phone at index 0 through calving date at index 8.
                    Toast.makeText(VetActivity.this, "Data submitted successfully", Toast.LENGTH_SHORT).show();

                    // Send SMS with insemination details
                    new SendSMSTask().execute(
                            data.get("phone").toString(), // Phone number
                            data.get("FirstName").toString(), // First name
                            data.get("bullcode").toString(), // Bull name
                            data.get("Price").toString(), // Price
                            data.get("name").toString(), // Cow name
                            data.get("aidate").toString(), // AI date
                            data.get("NextHeat1").toString(), // Next Heat date
                            data.get("dry").toString(), // Dry date
                            data.get("calving").toString() // Calving date
                    );


                    // Clear input fields
                    clearInputFields();
                })
                .addOnFailureListener(e -> Toast.makeText(VetActivity.this, "Failed to submit data", Toast.LENGTH_SHORT).show());
    }

    /**
     * Same follow-up as addNewDocument, but update() changes only the keys present in data and
     * fails if the document no longer exists.
     */
    private void updateExistingDocument(String docId, Map<String, Object> data) {
        // Perform the Firestore operation to update the existing document
        FirebaseFirestore.getInstance().collection("cows").document(docId)
                .update(data)
                .addOnSuccessListener(aVoid -> {
                    Toast.makeText(VetActivity.this, "Data updated successfully", Toast.LENGTH_SHORT).show();

                    // Send SMS with insemination details
                    new SendSMSTask().execute(
                            data.get("phone").toString(), // Phone number
                            data.get("FirstName").toString(), // First name
                            data.get("bullcode").toString(), // Bull name
                            data.get("Price").toString(), // Price
                            data.get("name").toString(), // Cow name
                            data.get("aidate").toString(), // AI date
                            data.get("NextHeat1").toString(), // Next Heat date
                            data.get("dry").toString(), // Dry date
                            data.get("calving").toString() // Calving date
                    );


                    // Clear input fields
                    clearInputFields();
                })
                .addOnFailureListener(e -> Toast.makeText(VetActivity.this, "Failed to update data", Toast.LENGTH_SHORT).show());
    }



    /**
     * Parses with dd/MM/yyyy, which also accepts the picker's unpadded d/M/yyyy, and adds 21 days
     * through Calendar so month and year roll over: day 15 of a 30-day month becomes day 6 of the
     * next month.
     */
    private String[] calculateNextHeatDates(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date initialDate = sdf.parse(dateStr);

            // Calculate the next heat date (21 days later)
            Calendar calendarNextHeat = Calendar.getInstance();
            calendarNextHeat.setTime(initialDate);
            calendarNextHeat.add(Calendar.DAY_OF_YEAR, 21);

            // Return only the next heat date
            return new String[]{sdf.format(calendarNextHeat.getTime())};
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("VetActivity", "Error parsing date: " + dateStr);
            return new String[]{"", ""};
        }
    }


    /**
     * Same parsing and Calendar roll-over as calculateNextHeatDates; only the offset differs, 223
     * days.
     */
    private String[] calculateDryDates(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date initialDate = sdf.parse(dateStr);

            // Calculate the dry date (223 days later)
            Calendar calendarDry = Calendar.getInstance();
            calendarDry.setTime(initialDate);
            calendarDry.add(Calendar.DAY_OF_YEAR, 223);

            // Return only the dry date
            return new String[]{sdf.format(calendarDry.getTime())};
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("VetActivity", "Error parsing date: " + dateStr);
            return new String[]{"", ""};
        }
    }

    /**
     * A 283-day offset puts calving 60 days after the dry date (283 - 223).
     */
    private String[] calculateCalvingDates(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date initialDate = sdf.parse(dateStr);

            // Calculate the calving date (283 days later)
            Calendar calendarCalving = Calendar.getInstance();
            calendarCalving.setTime(initialDate);
            calendarCalving.add(Calendar.DAY_OF_YEAR, 283);

            // Return only the calving date
            return new String[]{sdf.format(calendarCalving.getTime())};
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("VetActivity", "Error parsing date: " + dateStr);
            return new String[]{"", ""};
        }
    }


    /**
     * Opens on today's date; the chosen date replaces the field text.
     */
    private void showDatePickerDialog() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence +1; nothing is zero-padded, so day 5 of month
                // index 2 becomes "5/3/" followed by the year.
                editTextDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Posts one SMS per execute() call on a background thread and toasts the provider's reply or
     * an "Error: ..." string; params must be the nine values in the order addNewDocument passes
     * them.
     */
    private class SendSMSTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String mobile = params[0];
            String firstName = params[1];
            String bullName = params[2];
            String price = params[3];
            String cowName = params[4];
            String date = params[5];
            String nextHeatDate = params[6];
            String dryDate = params[7];
            String calvingDate = params[8];

            // Reads vetFirstName from the enclosing activity at send time to sign the message.
            String message = "Dear " + firstName + ", On " + date + ", COW" + " " + cowName + " was inseminated. bullname" + " " + bullName + ", " + "cost" + " " + price + ", next heat" + " " + nextHeatDate + ", dry date" + " " + dryDate + ", " + "Expected calving" + " " + calvingDate + ",VET "+vetFirstName +"  " +"Get APP https://farmapp.example/app";

            // Create JSON object with the message and recipient number
            String jsonInputString = "{\n" +
                    "    \"apikey\": \"YOUR_API_KEY\",\n" +
                    "    \"partnerID\": \"YOUR_PARTNER_ID\",\n" +
                    "    \"message\": " + JSONObject.quote(message) + ",\n" +
                    "    \"shortcode\": \"YOUR_SHORTCODE\",\n" +
                    "    \"mobile\": " + JSONObject.quote(mobile) + ",\n" +
                    "    \"pass_type\": \"plain\"\n" +
                    "}";

            try {
                // The sms.api.url system property, when set, replaces the default endpoint.
                URL url = new URL(System.getProperty("sms.api.url", "https://sms.textsms.co.ke/api/services/sendsms/"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                // setDoOutput(true) must be set before getOutputStream so the JSON can be sent as
                // the request body.
                conn.setDoOutput(true);

                try (OutputStream os = conn.getOutputStream()) {
                    // quote() above has already escaped quotes and control characters in the
                    // message and number, so the body stays valid JSON before being encoded as
                    // UTF-8.
                    byte[] input = jsonInputString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                // getResponseCode sends the request and waits; any status other than 200 is
                // returned as "Error: <code>" without reading the body.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Scanner scanner = new Scanner(conn.getInputStream());
                    // The \\A delimiter makes the whole body a single token; an empty body makes
                    // next() throw, and the catch below turns that into an error string.
                    String response = scanner.useDelimiter("\\A").next();
                    scanner.close();
                    return response;
                } else {
                    return "Error: " + responseCode;
                }

            } catch (Exception e) {
                // Network and I/O failures are logged and returned rather than thrown, so
                // onPostExecute always receives a string.
                Log.e("SendSMSTask", "Error sending SMS: " + e.getMessage());
                return "Error: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("SendSMSTask", "SMS response: " + result);
            // Runs on the main thread, so the raw provider reply can be shown directly.
            Toast.makeText(VetActivity.this, result, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Called once from onCreate; fetches every cow with this user's ID, shows the count, then
     * passes the same snapshot on for the monthly figures.
     */
    private void retrieveCountsFromFirestore() {
        String userId = sessionManager.getUserId();

        FirebaseFirestore.getInstance().collection("cows")
                .whereEqualTo("userid", userId)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    int totalCount = queryDocumentSnapshots.size();
                    totalCountTextView.setText(totalCount + "");

                    calculateMonthCountAndIncome(queryDocumentSnapshots);
                })
                .addOnFailureListener(e -> Log.e("VetActivity", "Failed to retrieve counts: " + e.getMessage()));
    }

    /**
     * Counts documents whose aidate falls in the current calendar month and sums their Price.
     * Bounds are built as d/M/yyyy strings and parsed with the same pattern, so all three dates
     * are at midnight and the check is inclusive at both ends: in a 30-day month, an aidate on day
     * 30 counts.
     */
    private void calculateMonthCountAndIncome(QuerySnapshot queryDocumentSnapshots) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH is zero-based

        String startDateStr = "01/" + currentMonth + "/" + currentYear;
        String endDateStr = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + currentMonth + "/" + currentYear;

        int monthCount = 0;
        double incomeCount = 0;

        for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
            String aiDateStr = document.getString("aidate");
            String priceStr = document.getString("Price");

            // Documents missing either field, or with a date that fails to parse, are skipped and
            // leave the totals unchanged.
            if (aiDateStr != null && priceStr != null) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    Date aiDate = sdf.parse(aiDateStr);
                    Date startDate = sdf.parse(startDateStr);
                    Date endDate = sdf.parse(endDateStr);

                    if (aiDate.compareTo(startDate) >= 0 && aiDate.compareTo(endDate) <= 0) {
                        monthCount++;
                        incomeCount += Double.parseDouble(priceStr);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // Update TextViews
        monthCountTextView.setText(" " + monthCount);
        // The sum is a double, so a total of 1500 shows as "1500.0".
        incomeCountTextView.setText(incomeCount + "");
    }

    /**
     * Runs only after a successful write; resets the spinner to index 0 ("No").
     */
    private void clearInputFields() {
        editTextFirstName.setText("");
        editTextMobile.setText("");
        editTextBullName.setText("");
        editTextPrice.setText("");
        editTextCowName.setText("");
        editTextDate.setText("");
        spinnerRepeat.setSelection(0);
    }
}
