/*
 * Tests the vet approval request and the vet's insemination record, with SMS sent to a loopback
 * gateway. Each test starts a fresh gateway and points the app at it through the sms.api.url
 * system property, then stops it and clears the property after the test. The app posts SMS on
 * background threads, so smsSent polls the gateway's message list before asserting on it. Cow and
 * user documents are read back from the in-memory store.
 */
package com.valdavik.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sms.SmsGateway;

/** Vet approval request and vet insemination record, against the SMS gateway stand-in. */
public class VetTest extends HerdTestBase {
    /**
     * Replaced for every test, so message counts start at zero in each test.
     */
    private SmsGateway gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = SmsGateway.start();
        // The property is the only link between the app and the gateway, and it is cleared in
        // stopGateway so that later tests do not inherit it.
        System.setProperty("sms.api.url", gateway.url());
    }

    @After
    public void stopGateway() {
        System.clearProperty("sms.api.url");
        gateway.stop();
    }

    /** Waits for the SMS tasks, which post on background threads, to reach the gateway. */
    private List<String[]> smsSent(int count) throws InterruptedException {
        // Polls for up to 100 rounds of 100 ms, about ten seconds, and stops once count messages
        // have arrived.
        for (int i = 0; i < 100 && gateway.messages().size() < count; i++) {
            Thread.sleep(100);
        }
        // idle() lets main-thread work that follows the reply run, such as the response toast,
        // before the caller checks it.
        idle();
        assertEquals(count, gateway.messages().size());
        return gateway.messages();
    }

    private static String shown(VetActivity vet, int id) {
        return ((TextView) vet.findViewById(id)).getText().toString();
    }

    @Test
    public void aFarmerRequestsVetApprovalWithAKvbNumber() throws Exception {
        // The id has no user document, so saving the KVB number fails.
        logIn("removed-user", "Kamau", "0733000003", false);
        VetCheckActivity check = start(VetCheckActivity.class);
        type(check, R.id.editTextKvbNumber, "KVB-4521");
        click(check, R.id.buttonRequestApproval);
        assertEquals("Failed to save KVB number", toast());

        String userId = addUser("Kamau", "0733000003", "pass", false);
        logIn(userId, "Kamau", "0733000003", false);
        check = start(VetCheckActivity.class);
        // A farmer's status shows as false until approved.
        assertEquals("Vet Status: false", ((TextView) check.findViewById(R.id.textViewVetStatus)).getText().toString());

        click(check, R.id.buttonRequestApproval);
        assertEquals("Please enter your KVB number", toast());

        type(check, R.id.editTextKvbNumber, "KVB-4521");
        click(check, R.id.buttonRequestApproval);
        assertEquals("KVB-4521", document("users", "phone", "0733000003").getString("kvb_number"));
        // One request sends two texts, first to 0700000000 and then to the farmer, both with the
        // same message.
        List<String[]> sms = smsSent(2);
        String message = "Request for approval received. Phone: 0733000003, KVB number: KVB-4521. Thank you";
        assertArrayEquals(new String[]{"0700000000", message}, sms.get(0));
        assertArrayEquals(new String[]{"0733000003", message}, sms.get(1));
        // The toast echoes the gateway's JSON body, which opens with the responses array.
        assertTrue(toast().startsWith("SMS response: {\"responses\""));
    }

    @Test
    public void aVetGoesStraightToTheVetScreen() {
        logIn("v1", "Otieno", "0744000004", true);
        VetCheckActivity check = start(VetCheckActivity.class);
        assertOpened(VetActivity.class);
        // A vet skips the request screen, which finishes itself.
        assertTrue(check.isFinishing());
    }

    private static void recordZawadi(VetActivity vet, String date) {
        type(vet, R.id.editText_firstname, "Achieng");
        type(vet, R.id.editText_mobile, "0722000002");
        type(vet, R.id.editText_bullname, "Bull7");
        type(vet, R.id.editText_price, "2000");
        type(vet, R.id.editText_cowname, "Zawadi");
        type(vet, R.id.editText_date, date);
        click(vet, R.id.submit_button);
    }

    @Test
    public void aVetRecordsAnInseminationAndTheFarmerIsToldAndSeesTheCow() throws Exception {
        logIn("v1", "Otieno", "0744000004", true);
        // The date is formatted as dd/MM/yyyy so that it counts as this month on the vet screen.
        String thisMonth = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        addCow("v1", "0755000005", "Earlier", "aidate", thisMonth, "Price", "1500");
        addCow("v1", "0755000005", "LastYear", "aidate", "01/01/2025", "Price", "900");

        VetActivity vet = start(VetActivity.class);
        assertEquals("Otieno vet", shown(vet, R.id.farm_text));
        // Both cows carry the vet's id and count toward the total, but only Earlier has this
        // month's date, so the month count is 1 and the income is its 1500 alone, shown as a
        // double.
        assertEquals("2", shown(vet, R.id.total_count));
        assertEquals(" 1", shown(vet, R.id.month_count));
        assertEquals("1500.0", shown(vet, R.id.income_count));

        click(vet, R.id.submit_button);
        assertEquals("Please fill in all fields", toast());

        // The test expects these dates from an AI date of 01/03/2026: next heat 21 days later on
        // 22/03, calving 283 days later on 09/12, and dry 60 days before calving on 10/10.
        recordZawadi(vet, "01/03/2026");

        DocumentSnapshot cow = document("cows", "name", "Zawadi");
        assertEquals("0722000002", cow.getString("phone"));
        assertEquals("01/03/2026", cow.getString("aidate"));
        assertEquals("22/03/2026", cow.getString("NextHeat1"));
        assertEquals("10/10/2026", cow.getString("dry"));
        assertEquals("09/12/2026", cow.getString("calving"));
        String[] sms = smsSent(1).get(0);
        assertEquals("0722000002", sms[0]);
        assertTrue(sms[1], sms[1].startsWith("Dear Achieng, On 01/03/2026, COW Zawadi was inseminated. bullname Bull7, cost 2000,"
                + " next heat 22/03/2026, dry date 10/10/2026, Expected calving 09/12/2026,VET Otieno"));
        // The cow name field is cleared after a save, while the other fields keep their text for
        // the second record.
        assertEquals("", shown(vet, R.id.editText_cowname));

        db.collection("cows").document(cow.getId()).update(Map.of("status", "milking", "dam", "Rosa", "nolact", 2));
        // Recording the same cow name again updates the stored Zawadi and keeps the fields the
        // farmer added.
        recordZawadi(vet, "01/04/2026");
        cow = document("cows", "name", "Zawadi");
        assertEquals("01/04/2026", cow.getString("aidate"));
        assertEquals("a new insemination keeps what the farmer recorded", "milking", cow.getString("status"));
        assertEquals("Rosa", cow.getString("dam"));
        assertEquals(Long.valueOf(2), cow.getLong("nolact"));
        // The second record sends one more text, which brings the total to two.
        smsSent(2);

        // The farmer sees Zawadi because the cow's phone matches the phone this login uses.
        logIn("u9", "Achieng", "0722000002", false);
        List<String> card = texts(((android.view.ViewGroup) start(CowProfileActivity.class)
                .findViewById(R.id.cow_profile_layout)).getChildAt(0));
        assertEquals("Name: Zawadi", card.get(0));
    }
}
