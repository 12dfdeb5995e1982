/*
 * Walks the login tab through field validation, a rejected password, a successful login stored in
 * Prefs and logout from its tab.
 */
package com.calvitia.andoind.scan_n_track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import app.qrcode.LoginFragment;
import app.util.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTabTest extends AppTestBase {

    private void login(String email, String password) {
        type(R.id.input_mail, email);
        type(R.id.input_password, password);
        click(R.id.btn_login);
    }

    @Test
    public void loginValidatesThenStoresTheAccountAndLogoutClearsIt() throws Exception {
        launch();
        selectTab(R.id.navigation_login);
        assertTrue(current() instanceof LoginFragment);
        login("", "");
        // Both fields are checked on one press, so both errors show together.
        assertEquals("Invalid or Empty Email", ((EditText) view(R.id.input_mail)).getError());
        assertEquals("Password cannot be empty", ((EditText) view(R.id.input_password)).getError());
        ((EditText) view(R.id.input_password)).setError(null);
        login("not-an-email", "secret");
        assertEquals("Invalid or Empty Email", ((EditText) view(R.id.input_mail)).getError());
        assertNull(((EditText) view(R.id.input_password)).getError());

        login("owner@cafe.example", "wrong");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A wrong password shows this message in an alert and leaves the user logged out.
        assertEquals("Invalid User ID / Password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(Prefs.isLoggedIn(app));

        login("owner@cafe.example", "secret");
        waitFor(() -> Prefs.isLoggedIn(app));
        // The account id from this login, 1, is kept in Prefs, and logging out resets it to 0.
        assertEquals(1, Prefs.getAccountId(app));

        selectTab(R.id.navigation_logout);
        assertFalse(Prefs.isLoggedIn(app));
        assertEquals(0, Prefs.getAccountId(app));
    }
}
