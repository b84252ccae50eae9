/*
 * Drives the cow screens end to end against a store that the base class empties before each test,
 * with one farmer put in the session. Each test fills views and clicks. It then checks the latest
 * toast, the screen the app asked to open, and the cow document as stored. The helpers find My
 * Cows cards and a card's buttons by their visible text, and daysAgo builds dates relative to
 * today so the computed day counts stay fixed.
 */
package com.valdavik.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Add a cow, my cows, edit a cow, delete a cow. */
public class CowTest extends HerdTestBase {

    @Before
    public void logInAsWanjiru() {
        // JUnit runs the base class's emptyStore first, so each test starts with no cows and this
        // user logged in.
        logIn("u1", "Wanjiru", "0711000001", false);
    }

    /**
     * Builds dd/MM/yyyy strings relative to today, so values counted from these dates, such as
     * days milked, come out the same whatever day the test runs.
     */
    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    /**
     * The container whose direct children are the cow cards, one per cow.
     */
    private static ViewGroup cards(CowProfileActivity myCows) {
        return myCows.findViewById(R.id.cow_profile_layout);
    }

    /**
     * Matches only a child whose texts amount to exactly this one label; a child holding other or
     * additional text is skipped. Fails the test when no child matches.
     */
    private static View button(ViewGroup card, String text) {
        for (int i = 0; i < card.getChildCount(); i++) {
            if (texts(card.getChildAt(i)).equals(List.of(text))) {
                return card.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void addCowSavesTheFormAndOpensMyCows() {
        AddCowActivity add = start(AddCowActivity.class);
        type(add, R.id.et_name, "Daisy");
        type(add, R.id.et_no_lact, "2");
        click(add, R.id.et_ai_date);
        // Clicking the A.I. date field opens a picker, taken here as the latest dialog Robolectric
        // recorded.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 0 is the first month. The stored A.I. date is expected day first, without
        // leading zeros.
        picker.updateDate(2026, 0, 5);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        type(add, R.id.et_birth_weight, "30");
        type(add, R.id.et_bull_code, "B-77");
        click(add, R.id.btn_submit);

        assertEquals("Cow added successfully", toast());
        // userid and phone come from the session, not the form, and a new cow starts as milking.
        // Numeric fields are read back as longs.
        assertOpened(CowProfileActivity.class);
        DocumentSnapshot cow = document("cows", "name", "Daisy");
        assertEquals("u1", cow.getString("userid"));
        assertEquals("0711000001", cow.getString("phone"));
        assertEquals("milking", cow.getString("status"));
        assertEquals("5/1/2026", cow.getString("aidate"));
        assertEquals(Long.valueOf(2), cow.getLong("nolact"));
        assertEquals(Long.valueOf(30), cow.getLong("birthweight"));
        assertEquals("B-77", cow.getString("bullcode"));
        assertNull("no cow was flagged for heat checks yet", cow.getBoolean("Check_Heat_1"));
    }

    @Test
    public void addCowFollowsTheFirstCowsHeatCheckFlag() {
        // A new cow is expected to take the Check_Heat_1 value of the farmer's existing cow.
        addCow("u1", "0711000001", "Daisy", "Check_Heat_1", true);
        AddCowActivity add = start(AddCowActivity.class);
        type(add, R.id.et_name, "Bella");
        click(add, R.id.btn_submit);
        assertEquals(Boolean.TRUE, document("cows", "name", "Bella").getBoolean("Check_Heat_1"));
    }

    @Test
    public void addCowRefusesAnEmptyNameADuplicateNameAndNoNetwork() {
        addCow("u1", "0711000001", "Daisy");
        AddCowActivity add = start(AddCowActivity.class);

        // With every field empty, the form is refused before anything else is checked.
        click(add, R.id.btn_submit);
        assertEquals("Please fill in all required fields", toast());

        // type replaces the field's text, so the same form is reused for each case.
        type(add, R.id.et_name, "Daisy");
        click(add, R.id.btn_submit);
        assertEquals("A cow with the same name already exists. Please use a different name.", toast());

        type(add, R.id.et_name, "Bella");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app reports no connection. The cow must not be stored, and
        // the submit button must be enabled again so the farmer can retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(add, R.id.btn_submit);
        assertEquals("No internet connection. Please try again later.", toast());
        assertNull(document("cows", "name", "Bella"));
        assertTrue(add.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void myCowsShowsEachCowOnceWithItsComputedDates() {
        // The expected lines put Check Heat 1, Check Heat 2 and pregnancy confirmation 21, 42 and
        // 90 days after the A.I. date. The dry date falls 223 days after it, and expected calving
        // 60 days after the dry date. Days milked counts from last calving, 10 here, against 305,
        // and a birth 770 days back must read as 2 years, 1 month and 10 days.
        addCow("u1", "0711000001", "Daisy", "status", "milking", "aidate", "01/01/2026",
                "lastcalving", daysAgo(10), "dob", daysAgo(770), "dam", "Rosa", "nolact", 2);
        addCow("u1", "0711000001", "Bella", "status", "heifer");

        CowProfileActivity myCows = start(CowProfileActivity.class);
        // Two cards for two cows: each cow appears once, and the order here is the order the
        // asserts below rely on.
        assertEquals(2, cards(myCows).getChildCount());
        List<String> daisy = texts(cards(myCows).getChildAt(0));
        assertEquals("Name: Daisy", daisy.get(0));
        assertTrue(daisy.contains("Days Milked: 10 / 305"));
        assertTrue(daisy.contains("Check Heat 1: 22/01/2026"));
        assertTrue(daisy.contains("Check Heat 2: 12/02/2026"));
        assertTrue(daisy.contains("Confirm Pregnancy Date: 01/04/2026"));
        assertTrue(daisy.contains("Dry Date: 12/08/2026"));
        assertTrue(daisy.contains("Expected Calving Date: 11/10/2026"));
        assertTrue(daisy.contains("Dam: Rosa"));
        assertTrue(daisy.contains("Age: 2 years, 1 months, 10 days"));
        assertEquals("Name: Bella", texts(cards(myCows).getChildAt(1)).get(0));

        ViewGroup card = (ViewGroup) cards(myCows).getChildAt(0);
        // Edit stays hidden until View More expands the card.
        assertEquals(View.GONE, button(card, "Edit").getVisibility());
        click(button(card, "View More"));
        assertEquals(View.VISIBLE, button(card, "Edit").getVisibility());
        click(button(card, "Edit"));
        Intent edit = opened();
        assertEquals(EditCowActivity.class.getName(), edit.getComponent().getClassName());
        // Edit passes the cow's Firestore document id in the cowid extra.
        assertEquals(document("cows", "name", "Daisy").getId(), edit.getStringExtra("cowid"));
    }

    @Test
    public void myCowsShowsACowKeptInTheLocalDatabase() {
        // A cow inserted straight into the local SQLite table has no Firestore document, yet it is
        // still listed. The edit screen it opens finishes at once with a refusal.
        ContentValues row = new ContentValues();
        row.put("userid", "u1");
        row.put("name", "Rosa");
        new MyDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("cows", null, row);
        ViewGroup card = (ViewGroup) cards(start(CowProfileActivity.class)).getChildAt(0);
        assertEquals("Name: Rosa", texts(card).get(0));
        click(button(card, "Edit"));
        assertTrue(start(EditCowActivity.class, opened()).isFinishing());
        assertEquals("This cow cannot be edited.", toast());
    }

    /**
     * Opens the edit screen the way My Cows does, with the document id in the cowid extra.
     */
    private EditCowActivity edit(String cowId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCowActivity.class).putExtra("cowid", cowId);
        return start(EditCowActivity.class, intent);
    }

    @Test
    public void editSavesTheFieldsAndAppliesThePregnancyTestAndCalvingRules() {
        // Each step below reopens the edit screen and reads the cow back, so every step starts
        // from what the previous save stored.
        String daisy = addCow("u1", "0711000001", "Daisy", "status", "milking", "aidate", "01/01/2026",
                "lastcalving", "01/03/2025");
        EditCowActivity edit = edit(daisy);
        assertEquals("01/01/2026", ((TextView) edit.findViewById(R.id.et_ai_date)).getText().toString());
        // The spinners below are set by position, so the expected status and PD test values depend
        // on the order of the spinner entries.
        type(edit, R.id.et_bull_code, "B-12");
        ((Spinner) edit.findViewById(R.id.spinner_cow_status2)).setSelection(1);
        ((Spinner) edit.findViewById(R.id.spinner_pdtest)).setSelection(1);
        click(edit, R.id.btn_save);
        assertEquals("Cow information updated successfully", toast());
        assertTrue(edit.isFinishing());
        DocumentSnapshot cow = document("cows", "name", "Daisy");
        assertEquals("confirmed", cow.getString("pdtest"));
        assertEquals("dry", cow.getString("status"));
        assertEquals("B-12", cow.getString("bullcode"));
        // A confirmed pregnancy keeps the A.I. date. The negative result in the next step clears
        // it.
        assertEquals("01/01/2026", cow.getString("aidate"));

        edit = edit(daisy);
        ((Spinner) edit.findViewById(R.id.spinner_pdtest)).setSelection(2);
        click(edit, R.id.btn_save);
        cow = document("cows", "name", "Daisy");
        assertEquals("confirmed negative", cow.getString("pdtest"));
        assertEquals("", cow.getString("aidate"));

        edit = edit(daisy);
        // Dates are typed here rather than picked. A new last-calving date clears the A.I. date
        // typed in the same save.
        type(edit, R.id.et_ai_date, "02/02/2026");
        type(edit, R.id.et_last_calving, "20/03/2026");
        click(edit, R.id.btn_save);
        cow = document("cows", "name", "Daisy");
        assertEquals("20/03/2026", cow.getString("lastcalving"));
        assertEquals("a new calving date clears the A.I. date", "", cow.getString("aidate"));

        // The PD test is set directly in the store. The form is then saved with only the name
        // changed, to show that an untouched PD spinner does not overwrite the stored result.
        db.collection("cows").document(daisy).update("pdtest", "confirmed");
        edit = edit(daisy);
        type(edit, R.id.et_name, "Daisy May");
        click(edit, R.id.btn_save);
        cow = document("cows", "name", "Daisy May");
        assertNotNull("the new name is saved", cow);
        assertEquals("a PD test left as it was keeps the stored result", "confirmed", cow.getString("pdtest"));
    }

    @Test
    public void theProtectedCowIsNotEditedOrDeleted() {
        // Merge creates the document with only these two fields. The app refuses to edit or delete
        // this id, and a refused edit leads back to My Cows.
        db.collection("cows").document("SV3pbseoByo5Tqc8IV6P").set(Map.of("userid", "u1", "name", "Demo"), SetOptions.merge());
        EditCowActivity edit = edit("SV3pbseoByo5Tqc8IV6P");
        type(edit, R.id.et_dam, "Changed");
        click(edit, R.id.btn_save);
        assertEquals("This cow cannot be edited.", toast());
        assertOpened(CowProfileActivity.class);

        CowProfileActivity myCows = start(CowProfileActivity.class);
        click(button((ViewGroup) cards(myCows).getChildAt(0), "Delete"));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("This cow cannot be deleted.", toast());
        DocumentSnapshot demo = document("cows", "name", "Demo");
        assertEquals("SV3pbseoByo5Tqc8IV6P", demo.getId());
        // The dam typed before the refused save was never written.
        assertNull(demo.getString("dam"));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheCowAndRefreshesTheList() {
        addCow("u1", "0711000001", "Daisy");
        CowProfileActivity myCows = start(CowProfileActivity.class);
        ViewGroup card = (ViewGroup) cards(myCows).getChildAt(0);

        click(button(card, "Delete"));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirmation leaves the cow in place.
        click(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertNotNull(document("cows", "name", "Daisy"));

        // The same card is used again, since cancelling did not rebuild the list.
        click(button(card, "Delete"));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(document("cows", "name", "Daisy"));
        // After a delete, My Cows starts itself again and finishes the old instance, and a fresh
        // start shows no cards.
        assertOpened(CowProfileActivity.class);
        assertTrue(myCows.isFinishing());
        assertEquals(0, cards(start(CowProfileActivity.class)).getChildCount());
    }
}
