/*
 * Covers launch routing, registration, login and the forgot-password link. Registration stores a
 * user in Firestore, and the login screen then finds that user by phone and password. A successful
 * login saves the user id, name, phone and vet flag in SessionManager. The launch screen reads the
 * same session to choose between login and home.
 */
package com.valdavik.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.google.firebase.firestore.DocumentSnapshot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Launch routing, register, log in, forgot password. */
public class LoginTest extends HerdTestBase {

    @Test
    public void launchOpensLoginUntilLoggedInThenHome() {
        start(MainActivity.class);
        assertOpened(LoginActivity.class);

        // Putting a user in the session is enough to make launch skip the login screen.
        logIn("u1", "Wanjiru", "0711000001", false);
        start(MainActivity.class);
        assertOpened(HomeActivity.class);
    }

    @Test
    public void registerThenLogInWithTheNewAccount() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.textViewRegister);
        assertOpened(RegistrationActivity.class);

        RegistrationActivity registration = start(RegistrationActivity.class);
        type(registration, R.id.editTextFirstName, "Achieng");
        type(registration, R.id.editTextPhone, "0722000002");
        // Last name, email and password are still empty, so nothing is stored.
        click(registration, R.id.buttonRegister);
        assertEquals("Please enter first name, phone and password", toast());
        assertEquals(null, document("users", "phone", "0722000002"));

        type(registration, R.id.editTextLastName, "Otieno");
        type(registration, R.id.editTextEmail, "achieng@example.com");
        type(registration, R.id.editTextPassword, "s3cret");
        ((Spinner) registration.findViewById(R.id.spinnerCounty)).setSelection(16);
        // The county is stored as the name found at the chosen spinner position.
        click(registration, R.id.buttonRegister);
        assertOpened(LoginActivity.class);
        assertTrue(registration.isFinishing());
        DocumentSnapshot user = document("users", "phone", "0722000002");
        assertEquals("Achieng", user.getString("first_name"));
        assertEquals("Otieno", user.getString("lastname"));
        assertEquals("achieng@example.com", user.getString("email"));
        assertEquals("Kisumu", user.getString("county"));

        login = start(LoginActivity.class);
        type(login, R.id.editTextPhone, "0722000002");
        type(login, R.id.editTextPassword, "s3cret");
        click(login, R.id.buttonLogin);
        assertOpened(HomeActivity.class);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The session keeps the Firestore id of the registered document, and a new account is not
        // a vet.
        assertEquals(user.getId(), session.getUserId());
        assertEquals("Achieng", session.getFirstName());
        assertFalse(session.getVet());
    }

    @Test
    public void logInRefusesEmptyAndWrongInputAndKeepsTheVetFlag() {
        // A vet is seeded directly, and the session must keep the stored vet flag after login.
        String vetId = addUser("Kamau", "0733000003", "pass", true);
        LoginActivity login = start(LoginActivity.class);

        click(login, R.id.buttonLogin);
        assertEquals("Please enter phone and password", toast());

        type(login, R.id.editTextPhone, "0733000003");
        type(login, R.id.editTextPassword, "wrong");
        click(login, R.id.buttonLogin);
        assertEquals("Invalid phone or password", toast());
        // A refused login starts no activity, so opened() returns null.
        assertEquals(null, opened());

        type(login, R.id.editTextPassword, "pass");
        click(login, R.id.buttonLogin);
        assertOpened(HomeActivity.class);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertEquals(vetId, session.getUserId());
        assertEquals("0733000003", session.getPhone());
        assertTrue(session.getVet());
    }

    @Test
    public void forgotPasswordOpensWhatsAppWithTheMessage() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.textViewForgotPassword);
        Intent whatsApp = opened();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        // The link uses plain http, unlike the https chat link, and carries the message text in
        // its query.
        assertTrue(whatsApp.getDataString().startsWith("http://api.whatsapp.com/send?phone=+254700000000"));
        assertTrue(whatsApp.getDataString().contains("Forgot my password"));
    }
}
