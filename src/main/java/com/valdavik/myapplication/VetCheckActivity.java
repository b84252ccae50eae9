/*
 * Routes the session's user: an approved vet goes straight to VetActivity, and anyone else gets a
 * form to submit a KVB number for approval. The number is written to the user's document in the
 * Firestore "users" collection. Only when that write succeeds are two SMS messages queued, one to
 * a fixed number and one to the user's own phone.
 */
package com.valdavik.myapplication;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class VetCheckActivity extends AppCompatActivity {

    private TextView textViewVetStatus;
    private SessionManager sessionManager;
    private FirebaseFirestore firestore;
    private EditText editTextKvbNumber;
    private Button buttonRequestApproval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vet_check);

        sessionManager = new SessionManager(this);
        firestore = FirebaseFirestore.getInstance();

        // The flag is read from the stored session, not looked up in Firestore.
        boolean isVet = sessionManager.getVet();

        textViewVetStatus = findViewById(R.id.textViewVetStatus);
        // Set before the branch, though a vet leaves this screen immediately.
        textViewVetStatus.setText("Vet Status: " + isVet);

        if (isVet) {
            openVetActivity();
        } else {
            initializeRequestApprovalUI();
        }
    }

    /**
     * Binds the request form only for non-vets, so these fields stay null when openVetActivity
     * runs instead.
     */
    private void initializeRequestApprovalUI() {
        editTextKvbNumber = findViewById(R.id.editTextKvbNumber);
        buttonRequestApproval = findViewById(R.id.buttonRequestApproval);

        buttonRequestApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestApproval();
            }
        });
    }

    private void requestApproval() {
        String kvbNumber = editTextKvbNumber.getText().toString();

        // Only an empty entry is rejected; any other text is saved as typed.
        if (kvbNumber.isEmpty()) {
            showToast("Please enter your KVB number");
            return;
        }

        // update() changes only kvb_number and fails if the user document does not exist, which
        // shows the failure toast and sends no SMS.
        String userId = sessionManager.getUserId();
        String phoneNumber = sessionManager.getPhone();

        // Save KVB number in Firestore
        firestore.collection("users").document(userId)
                .update("kvb_number", kvbNumber)
                .addOnSuccessListener(aVoid -> {
                    showToast("KVB number saved successfully");

                    // Send SMS for approval request
                    sendApprovalSMS(phoneNumber, kvbNumber);
                })
                .addOnFailureListener(e -> showToast("Failed to save KVB number"));
    }

    /**
     * Both messages carry the same text; each execute() starts its own task, and AsyncTask's
     * default serial executor runs them one after the other.
     */
    private void sendApprovalSMS(String phoneNumber, String kvbNumber) {
        // Construct SMS message
        String message = "Request for approval received. Phone: " + phoneNumber + ", KVB number: " + kvbNumber + ". Thank you";

        // Notify the approver and the requesting user
        new SendSMSTask().execute("0700000000", message);
        new SendSMSTask().execute(phoneNumber, message);
    }

    /**
     * Same POST as VetActivity's task but takes a recipient and a ready-made message; failures are
     * returned as "Error: ..." strings without being logged.
     */
    private class SendSMSTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String recipientNumber = params[0];
            String message = params[1];
            String jsonInputString = "{\n" +
                    "    \"apikey\": \"YOUR_API_KEY\",\n" +
                    "    \"partnerID\": \"YOUR_PARTNER_ID\",\n" +
                    "    \"message\": " + JSONObject.quote(message) + ",\n" +
                    "    \"shortcode\": \"YOUR_SHORTCODE\",\n" +
                    "    \"mobile\": " + JSONObject.quote(recipientNumber) + ",\n" +
                    "    \"pass_type\": \"plain\"\n" +
                    "}";

            try {
                // The sms.api.url system property can override the default endpoint.
                URL url = new URL(System.getProperty("sms.api.url", "https://sms.textsms.co.ke/api/services/sendsms/"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);

                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = jsonInputString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                int responseCode = conn.getResponseCode();
                // Only HTTP 200 reads the body, which the \\A delimiter returns whole.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Scanner scanner = new Scanner(conn.getInputStream());
                    String response = scanner.useDelimiter("\\A").next();
                    scanner.close();
                    return response;
                } else {
                    return "Error: " + responseCode;
                }
            } catch (Exception e) {
                return "Error: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Handle the result on the main thread
            Toast.makeText(VetCheckActivity.this, "SMS response: " + result, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * finish() removes this screen, so Back from VetActivity does not return to the check.
     */
    private void openVetActivity() {
        Intent intent = new Intent(this, VetActivity.class);
        startActivity(intent);
        finish();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
