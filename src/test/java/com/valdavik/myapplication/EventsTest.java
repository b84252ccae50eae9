/*
 * Tests the insemination, calving and other-event screens against a store seeded before each test
 * with two cows for the logged-in farmer and one for another user. choose picks a radio option by
 * its text. updateChosenCow walks a screen through its refusals before submitting. Each test then
 * reads the cow back to see which fields the event changed and which screen was opened next.
 */
package com.valdavik.myapplication;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Record insemination, record calving, other events. */
public class EventsTest extends HerdTestBase {

    @Before
    public void logInWithTwoCows() {
        // The other user's cow must never appear, and updateChosenCow checks that the list is
        // exactly these two, in this order.
        logIn("u1", "Wanjiru", "0711000001", false);
        addCow("u1", "0711000001", "Daisy", "status", "dry", "aidate", "01/01/2026", "pdtest", "confirmed",
                "lastcalving", "01/02/2025");
        addCow("u1", "0711000001", "Bella", "status", "heifer");
        addCow("u2", "0799000009", "Neighbour");
    }

    /**
     * Clicks the child of a radio group whose only text is the label, and fails the test if no
     * child matches.
     */
    private static void choose(Activity screen, int group, String text) {
        ViewGroup radios = screen.findViewById(group);
        for (int i = 0; i < radios.getChildCount(); i++) {
            if (texts(radios.getChildAt(i)).equals(List.of(text))) {
                click(radios.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    /** On the insemination or calving screen: the farmer's cows are listed, one must be chosen, and a date. */
    private static void updateChosenCow(Activity screen, String cow, int year, int month, int day) {
        // Refusals are checked in order, no cow and then no date, before the picker sets the date
        // and the update runs.
        assertEquals(List.of("Daisy", "Bella"), texts(screen.findViewById(R.id.radio_group_cow_name)));
        click(screen, R.id.btn_update);
        assertEquals("Please select a cow", toast());

        choose(screen, R.id.radio_group_cow_name, cow);
        click(screen, R.id.btn_update);
        assertEquals("Please select a date", toast());
        click(screen, R.id.btn_date_picker);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in the picker, so month 10 is stored as 11 in the date string.
        picker.updateDate(year, month, day);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        click(screen, R.id.btn_update);
    }

    @Test
    public void inseminationListsTheFarmersCowsAndSetsTheChosenCowsDate() {
        AiActivity ai = start(AiActivity.class);
        updateChosenCow(ai, "Bella", 2026, 10, 3);
        // The date is stored day first, with no leading zeros and with the month index plus one.
        assertEquals("3/11/2026", document("cows", "name", "Bella").getString("aidate"));
        assertOpened(HomeActivity.class);

        click(ai, R.id.missing_cow);
        assertOpened(AddCowActivity.class);
    }

    @Test
    public void calvingStartsANewLactationForTheChosenCow() {
        CalvingActivity calving = start(CalvingActivity.class);
        // Calving stores the picked date, blanks the A.I. date and PD test, and sets the cow to
        // milking, even though it was dry before.
        updateChosenCow(calving, "Daisy", 2026, 9, 8);
        DocumentSnapshot daisy = document("cows", "name", "Daisy");
        assertEquals("8/10/2026", daisy.getString("lastcalving"));
        assertEquals("", daisy.getString("aidate"));
        assertEquals("", daisy.getString("pdtest"));
        assertEquals("milking", daisy.getString("status"));
        assertOpened(HomeActivity.class);

        click(calving, R.id.missing_cow);
        assertOpened(AddCowActivity.class);
    }

    /**
     * A fresh screen for each event keeps earlier choices from carrying over. The event is
     * recorded for Daisy, and the cow is returned as stored.
     */
    private DocumentSnapshot recordEvent(int field) {
        OtherActivity other = start(OtherActivity.class);
        click(other, field);
        choose(other, R.id.radio_group_cow_name, "Daisy");
        click(other, R.id.btn_update);
        assertOpened(CowProfileActivity.class);
        return document("cows", "name", "Daisy");
    }

    @Test
    public void otherEventsUpdateTheCowAsEachFieldSays() {
        OtherActivity other = start(OtherActivity.class);
        // A field must be chosen before the cow is asked for.
        click(other, R.id.btn_update);
        assertEquals("Please select a field", toast());
        click(other, R.id.radio_dry);
        click(other, R.id.btn_update);
        assertEquals("Please select a cow", toast());

        // A negative PD test blanks the A.I. date and sets the cow to milking. The test still
        // expects the stored PD test to stay confirmed.
        DocumentSnapshot daisy = recordEvent(R.id.radio_P_dtestnegative);
        assertEquals("", daisy.getString("aidate"));
        assertEquals("milking", daisy.getString("status"));
        assertEquals("confirmed", daisy.getString("pdtest"));

        daisy = recordEvent(R.id.radio_dry);
        assertEquals("dry", daisy.getString("status"));

        // PD test is cleared first, so this step shows that a positive result writes confirmed and
        // keeps the dry status.
        db.collection("cows").document(daisy.getId()).update("pdtest", "");
        daisy = recordEvent(R.id.radio_P_dtestpositive);
        assertEquals("confirmed", daisy.getString("pdtest"));
        assertEquals("dry", daisy.getString("status"));

        // An A.I. date is restored first, so this step shows that an abortion clears it along with
        // the PD test and returns the cow to milking.
        db.collection("cows").document(daisy.getId()).update("aidate", "01/01/2026");
        daisy = recordEvent(R.id.radio_cowaborted);
        assertEquals("", daisy.getString("aidate"));
        assertEquals("", daisy.getString("pdtest"));
        assertEquals("milking", daisy.getString("status"));
    }
}
