/*
 * Checks the reminder screen and log out, against cows written to the in-memory store. The switch
 * states on the reminder screen come from the logged-in farmer's first cow. Flipping a switch
 * writes that reminder on every cow with the farmer's phone, and on no cow with another phone.
 * Tests read cows back by name through document(...).
 */
package com.valdavik.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Reminders and log out. */
public class ReminderTest extends HerdTestBase {

    /**
     * Each test runs as user u1 with phone 0711000001, so cows added with that id and phone belong
     * to the farmer on screen.
     */
    @Before
    public void logInAsWanjiru() {
        logIn("u1", "Wanjiru", "0711000001", false);
    }

    @Test
    public void remindersShowTheFirstCowsFlagsAndASwitchWritesItOnEveryCow() {
        addCow("u1", "0711000001", "Daisy", "Deworming", true);
        addCow("u1", "0711000001", "Bella");
        addCow("u2", "0799000009", "Neighbour");

        ReminderActivity reminders = start(ReminderActivity.class);
        assertEquals("SMS Balance: ", ((TextView) reminders.findViewById(R.id.sms_balance)).getText().toString());
        RecyclerView list = reminders.findViewById(R.id.recyclerView);
        // The list holds 11 rows in all; rows 0 and 1 are the two cow reminders, and the later
        // rows are tips.
        assertEquals(11, list.getAdapter().getItemCount());
        View checkHeat = list.getChildAt(0);
        View deworming = list.getChildAt(1);
        // Check_Heat_1 is off because Daisy has no such field, while Deworming shows on because
        // Daisy stores true.
        assertEquals(List.of("Check_Heat_1", "Dairy nutrition"), texts(checkHeat).subList(0, 2));
        assertFalse(((Switch) checkHeat.findViewById(R.id.reminder_switch)).isChecked());
        assertTrue(((Switch) deworming.findViewById(R.id.reminder_switch)).isChecked());

        // One click sets Check_Heat_1 to true on Daisy and Bella alike, and Neighbour, which has
        // another phone, stays unset.
        click(checkHeat.findViewById(R.id.reminder_switch));
        assertEquals(Boolean.TRUE, document("cows", "name", "Daisy").getBoolean("Check_Heat_1"));
        assertEquals(Boolean.TRUE, document("cows", "name", "Bella").getBoolean("Check_Heat_1"));
        assertNull(document("cows", "name", "Neighbour").getBoolean("Check_Heat_1"));

        // Turning Deworming off writes false and leaves the Check_Heat_1 value written by the
        // earlier click alone.
        click(deworming.findViewById(R.id.reminder_switch));
        assertEquals(Boolean.FALSE, document("cows", "name", "Daisy").getBoolean("Deworming"));
        assertEquals(Boolean.TRUE, document("cows", "name", "Daisy").getBoolean("Check_Heat_1"));
    }

    /**
     * Row is a child index, so it reaches only rows the RecyclerView has laid out.
     */
    private static Switch reminderSwitch(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.reminder_switch);
    }

    @Test
    public void eachTipIsSwitchedAloneAndARecycledRowWritesOnlyItsOwnReminder() {
        addCow("u1", "0711000001", "Daisy", "Deworming", true);
        RecyclerView list = start(ReminderActivity.class).findViewById(R.id.recyclerView);
        assertEquals(List.of("Dairytips", "Fodder establishment"), texts(list.getChildAt(2)).subList(0, 2));
        // Row 2 is a tip, and it is switched on its own.
        click(reminderSwitch(list, 2));

        // A fresh activity rereads the store, so the tip in row 2 stays on while the tip in row 3
        // stays off.
        list = start(ReminderActivity.class).findViewById(R.id.recyclerView);
        assertTrue(reminderSwitch(list, 2).isChecked());
        assertFalse("another tip stays off", reminderSwitch(list, 3).isChecked());

        // Scrolling binds the row of Check_Heat_1 (off) to Deworming (on)
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 1);
        // idle() runs any pending writes, so the assert below would see a write caused by the
        // rebind; Check_Heat_1 must stay null.
        idle();
        assertNull(document("cows", "name", "Daisy").getBoolean("Check_Heat_1"));
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogin() {
        ReminderActivity reminders = start(ReminderActivity.class);
        click(reminders, R.id.buttonLogout);
        Intent login = opened();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // CLEAR_TASK on the login intent removes the screens behind it, so Back cannot return to
        // the reminders.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }
}
