/*
 * Runs the registration wizard inside RegistrationFragment, whose steps replace each other in its
 * child container reg_container. The steps cover sign-up of a new account, choosing a code type,
 * editing or creating a code, the pet and message steps, and the completion step with the code
 * image. step and waitForStep read that child container, so tests wait for a step to be resumed
 * with a view before touching its fields. Some tests set login state in Prefs directly to start on
 * the edit tab.
 */
package com.calvitia.andoind.scan_n_track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.qrcode.LoginFragment;
import app.qrcode.RegistrationFragment;
import app.ui.AccountFragment;
import app.ui.CodeCreationFragment;
import app.ui.MessagePreferenceFragment;
import app.ui.PetStepFragment;
import app.ui.RegistrationCompleteFragment;
import app.util.Prefs;

import com.squareup.picasso.PicassoProvider;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTestBase {

    private void openTab(int id) {
        launch();
        selectTab(id);
    }

    private Fragment step() {
        return ((RegistrationFragment) current()).getChildFragmentManager().findFragmentById(R.id.reg_container);
    }

    private void waitForStep(Class<?> type) throws Exception {
        // A step counts as shown only when it is of the type, has its view and is resumed, so its
        // fields can be typed into.
        waitFor(() -> type.isInstance(step()) && step().getView() != null && step().isResumed());
    }

    /** Robolectric installs no provider from the manifest; the completion step needs Picasso's. */
    private void installPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.calvitia.andoind.scan_n_track.com.squareup.picasso");
    }

    private void loggedIn() {
        installPicasso();
        // These keys mark account 1 as logged in, so the edit tab opens without a login request.
        Prefs.putInt(app, "user.account.pk", 1);
        Prefs.putInt(app, "user.pk", 1);
        Prefs.putInt(app, "user.login.status", 1);
    }

    private void chooseQr(int position) throws Exception {
        waitFor(() -> view(R.id.gridView) != null && ((GridView) view(R.id.gridView)).getAdapter() != null);
        GridView grid = view(R.id.gridView);
        // The item view is built from the adapter and clicked directly; position 0 is an existing
        // code here and position 4 opens an empty new one.
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    private void openCodeTypeStep() throws Exception {
        openTab(R.id.navigation_signup);
        // This LoginFragment is the wizard's first step, a different class from the login tab's
        // app.qrcode.LoginFragment.
        waitForStep(app.ui.LoginFragment.class);
        click(R.id.btn_signup);
        waitForStep(app.ui.CodeTypeFragment.class);
    }

    @Test
    public void signUpCreatesTheAccountThenShowsTheSummary() throws Exception {
        openCodeTypeStep();
        assertEquals("What kind of QR code do you need?", text(R.id.label));
        click(R.id.business);
        waitForStep(AccountFragment.class);
        type(R.id.input_name, "Bob");
        type(R.id.input_email, "owner@cafe.example");
        type(R.id.input_pwd, "pw");
        serverDown(true);
        click(R.id.btn_done);
        waitFor(() -> "Something went wrong, please try again later".equals(ShadowToast.getTextOfLatestToast()));
        // A failed request must also close the progress dialog, not just show the toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        serverDown(false);
        click(R.id.btn_done);
        waitFor(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        // A duplicate email keeps the wizard on the account step.
        assertTrue(step() instanceof AccountFragment);

        type(R.id.input_email, "bob@bakery.example");
        click(R.id.btn_done);
        waitForStep(CodeCreationFragment.class);
        assertEquals("Your business QR code", text(R.id.label));
        assertTrue(Prefs.isLoggedIn(app));
        // Sign-up logs the new account in with an id above 1, the id of the account the server
        // already knows.
        assertTrue(Prefs.getAccountId(app) > 1);
    }

    @Test
    public void loginStepOpensTheLoginTab() throws Exception {
        openTab(R.id.navigation_signup);
        waitForStep(app.ui.LoginFragment.class);
        click(R.id.btn_login);
        assertTrue(current() instanceof LoginFragment);
    }

    @Test
    public void existingCodeIsCheckedAndEditedAndBackWalksBack() throws Exception {
        loggedIn();
        openTab(R.id.navigation_edit);
        chooseQr(0);
        waitForStep(CodeCreationFragment.class);
        waitFor(() -> view(R.id.input_code) != null);
        // The first code's tracking code fills the field; renaming it to another existing code is
        // refused on the field.
        assertEquals("CAFE-TEXT", text(R.id.input_code));
        type(R.id.input_code, "CAFE-PLAIN");
        click(R.id.btn_done);
        waitFor(() -> ((EditText) view(R.id.input_code)).getError() != null);
        assertEquals("This code is already taken", ((EditText) view(R.id.input_code)).getError());

        type(R.id.input_code, "CAFE-FRONT");
        click(R.id.btn_done);
        waitForStep(PetStepFragment.class);
        type(R.id.input_breed, "Poodle");
        click(R.id.btn_done);
        waitForStep(MessagePreferenceFragment.class);
        assertEquals("Welcome to Corner Cafe", text(R.id.input_text_msg));
        // Back returns to the previous step with its typed breed kept, and the message step is
        // reached again from there.
        activity.onBackPressed();
        waitForStep(PetStepFragment.class);
        assertEquals("Poodle", text(R.id.input_breed));
        click(R.id.btn_done);
        waitForStep(MessagePreferenceFragment.class);
        type(R.id.input_text_msg, "Hello again");
        click(R.id.btn_done);
        waitForStep(RegistrationCompleteFragment.class);
        assertEquals("CAFE-FRONT", backend.qrByCode("CAFE-FRONT").getString("TRACKING_CODE"));
        // The rename keeps the code's primary key 101 and its fields while taking the new message.
        assertEquals(101, backend.qrByCode("CAFE-FRONT").getInt("PK_QR_MASTER"));
        assertEquals("Hello again", backend.qrByCode("CAFE-FRONT").getString("RETURN_MSG"));
        assertEquals("Name", backend.qrByCode("CAFE-FRONT").getJSONArray("INPUT_FIELDS").getJSONObject(0).getString("LABEL"));
    }

    @Test
    public void newCodeIsCreatedAndItsImageShownAndSaved() throws Exception {
        loggedIn();
        openTab(R.id.navigation_edit);
        chooseQr(4);
        waitForStep(CodeCreationFragment.class);
        waitFor(() -> view(R.id.input_code) != null);
        type(R.id.input_code, "cafe-new");
        click(R.id.add_input);
        click(R.id.btn_done);
        waitForStep(PetStepFragment.class);
        click(R.id.btn_done);
        waitForStep(MessagePreferenceFragment.class);
        click(R.id.btn_done);
        waitForStep(RegistrationCompleteFragment.class);
        assertEquals(1, backend.qrByCode("cafe-new").getJSONArray("INPUT_FIELDS").length());
        // The code is shown in upper case though typed in lower case, and the backend stores it as
        // typed.
        assertTrue(text(R.id.label).contains("\n\nCAFE-NEW\n\nto check in."));
        // The progress view goes away once the code image has loaded.
        waitFor(() -> view(R.id.homeprogress).getVisibility() == View.GONE);

        click(R.id.qr_image_download);
        // Without the storage permission the download saves nothing and asks for it. Granting it
        // and delivering the result writes one non-empty image named after the code into
        // Downloads.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Image is saved"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        waitFor(() -> downloads.list() != null && downloads.list().length == 1 && new File(downloads, downloads.list()[0]).length() > 0);
        assertTrue(downloads.list()[0].startsWith("CAFE-NEW_"));

        Prefs.putInt(app, "user.login.status", 0);
        click(R.id.btn_done);
        // Done on the completion step logs the user in again, even after the status was reset to
        // 0.
        assertTrue(Prefs.isLoggedIn(app));
    }

    @Test
    public void petCodeSkipsTheCodeCheckAndNamesThePet() throws Exception {
        installPicasso();
        openCodeTypeStep();
        click(R.id.pet);
        waitForStep(AccountFragment.class);
        type(R.id.input_email, "pat@pets.example");
        click(R.id.btn_done);
        waitForStep(CodeCreationFragment.class);
        assertEquals("Your pet's QR code", text(R.id.label));
        waitFor(() -> view(R.id.input_code) != null);
        // For a pet code the code is not checked, so an existing code is accepted. The first added
        // field holds the pet's name, which is shown upper-cased on completion.
        type(R.id.input_code, "CAFE-TEXT");
        click(R.id.add_input);
        ((EditText) ((android.view.ViewGroup) view(R.id.custom_input_layout)).getChildAt(0)).setText("Rex");
        click(R.id.btn_done);
        waitForStep(RegistrationCompleteFragment.class);
        assertTrue(text(R.id.label).startsWith("The QR code for \n\nREX\n\nis ready."));
        // The new code's id is read straight from the snt.prefs file and must exceed 1000.
        assertTrue(app.getSharedPreferences("snt.prefs", 0).getInt("user.account.qr.id", 0) > 1000);
    }
}
