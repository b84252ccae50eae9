/*
 * Checks the home dashboard for a logged-in farmer: the farm title, the cow counts by status,
 * which exclude another user's cow, and the screen each tile opens. Also checks that both home and
 * My Cows open a share chooser and a WhatsApp chat link.
 */
package com.valdavik.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

/** Home dashboard, share and chat. */
public class HomeTest extends HerdTestBase {

    /**
     * Reads the text a TextView currently shows.
     */
    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardCountsTheFarmersCowsByStatusAndOpensEachScreen() {
        logIn("u1", "Wanjiru", "0711000001", false);
        addCow("u1", "0711000001", "Daisy", "status", "milking");
        addCow("u1", "0711000001", "Bella", "status", "milking");
        addCow("u1", "0711000001", "Rosa", "status", "dry");
        addCow("u1", "0711000001", "Tumaini", "status", "heifer");
        addCow("u1", "0711000001", "Baraka", "status", "calf");
        // The other user's milking cow must not be counted: two milking and five cows in all are
        // expected.
        addCow("u2", "0799000009", "Neighbour", "status", "milking");

        HomeActivity home = start(HomeActivity.class);
        assertEquals("Wanjiru Dairy Farm", shown(home, R.id.farm_text));
        assertEquals("2", shown(home, R.id.milking_count));
        assertEquals("1", shown(home, R.id.dry_count));
        assertEquals("1", shown(home, R.id.heifers_count));
        assertEquals("1", shown(home, R.id.calves_count));
        assertEquals("5", shown(home, R.id.total_count));

        // click clears earlier intents, so each assertOpened sees only the screen the tile just
        // clicked opened.
        click(home, R.id.layout_insemination);
        assertOpened(AiActivity.class);
        click(home, R.id.layout_calving);
        assertOpened(CalvingActivity.class);
        click(home, R.id.layout_dry);
        assertOpened(OtherActivity.class);
        click(home, R.id.layout_reminders);
        assertOpened(VetCheckActivity.class);
        click(home, R.id.layout_add_cow);
        assertOpened(AddCowActivity.class);
        click(home, R.id.my_cows_button);
        assertOpened(CowProfileActivity.class);
        click(home, R.id.right_icon);
        assertOpened(ReminderActivity.class);
    }

    @Test
    public void shareAndChatOpenTheirIntentsFromHomeAndMyCows() {
        logIn("u1", "Wanjiru", "0711000001", false);
        // Both screens are started before the loop, and each must offer the same share and chat
        // behaviour.
        for (Activity screen : new Activity[]{start(HomeActivity.class), start(CowProfileActivity.class)}) {
            click(screen, R.id.share_layout);
            Intent chooser = opened();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The share intent travels inside the chooser, and its text must contain the app's
            // package id.
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.valdavik.myapplication"));

            click(screen, R.id.chat_layout);
            Intent chat = opened();
            assertEquals(Intent.ACTION_VIEW, chat.getAction());
            // Chat opens a WhatsApp send link over https.
            assertTrue(chat.getDataString().startsWith("https://api.whatsapp.com/send?phone="));
        }
    }
}
