/*
 * Base for the Robolectric screen tests. Before each test it deletes every document in the users
 * and cows collections. It offers helpers that seed users and cows, put a user in the session,
 * start activities, click, type, and read back what the app showed or opened. The Firestore
 * helpers call getResult straight after get, so they need the store to answer at once in tests.
 * click and start idle the main looper so posted callbacks have run before the next assertion.
 */
package com.valdavik.myapplication;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the screens' tests share: an empty store, a logged-in farmer, and ways to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class HerdTestBase {
    /**
     * getInstance hands the screens this same default instance, so data seeded here is what they
     * read.
     */
    protected final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Before
    public void emptyStore() {
        // A subclass's own @Before runs after this one, so the logins and cows it adds are not
        // wiped.
        for (String collection : new String[]{"users", "cows"}) {
            for (DocumentSnapshot document : db.collection(collection).get().getResult()) {
                document.getReference().delete();
            }
        }
    }

    protected String addUser(String firstName, String phone, String password, boolean vet) {
        Map<String, Object> user = new HashMap<>();
        user.put("first_name", firstName);
        user.put("phone", phone);
        user.put("password", password);
        user.put("vet", vet);
        // add generates the id, so the user is found again by phone to return it. If two users
        // share a phone, this returns whichever is found first.
        db.collection("users").add(user);
        return document("users", "phone", phone).getId();
    }

    protected void logIn(String userId, String firstName, String phone, boolean vet) {
        new SessionManager(RuntimeEnvironment.getApplication()).saveUser(userId, firstName, phone, vet);
    }

    /** Adds a cow with the given fields (name first, then field/value pairs) for the user and phone given. */
    protected String addCow(String userId, String phone, String name, Object... fields) {
        // fields must hold an even number of items: a field name at each even index, with its
        // value right after it.
        Map<String, Object> cow = new HashMap<>();
        cow.put("userid", userId);
        cow.put("phone", phone);
        cow.put("name", name);
        for (int i = 0; i < fields.length; i += 2) {
            cow.put((String) fields[i], fields[i + 1]);
        }
        db.collection("cows").add(cow);
        // The id is found again by name, so seeded cow names must be unique across the store for
        // this to return the new cow.
        return document("cows", "name", name).getId();
    }

    protected DocumentSnapshot document(String collection, String field, Object value) {
        List<DocumentSnapshot> found = db.collection(collection).whereEqualTo(field, value).get().getResult().getDocuments();
        // Returns null rather than failing when nothing matches, so tests can assert that a
        // document is absent.
        return found.isEmpty() ? null : found.get(0);
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume. Idling then lets the work it
        // posted run.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Clicks as a user would; opened() then tells what the click opened. */
    protected static void click(View view) {
        // Earlier started intents are cleared first, so opened() afterwards reports only what this
        // click started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        view.performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the app asked to open, or null. */
    protected static Intent opened() {
        // Each call takes the next intent off the queue, so a second call returns the following
        // intent, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void assertOpened(Class<? extends Activity> screen) {
        Intent intent = opened();
        assertNotNull("nothing was opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Every text shown under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView, buttons included, yields its text. A group yields its children's texts depth
        // first. Any other view yields nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
