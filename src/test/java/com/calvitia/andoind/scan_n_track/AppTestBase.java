/*
 * Shared base for the app's Robolectric tests. Before each test it starts a BackendServer, points
 * ApiTask at it and grants location and camera permissions; after each test it stops the server
 * and closes and clears the SNTDatabase singleton. Subclasses call launch first, since the view
 * and fragment helpers all read the activity field it sets. They then drive the UI through click,
 * type and selectTab, and poll with waitFor for work that finishes on other threads.
 */
package com.calvitia.andoind.scan_n_track;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.net.ApiTask;

import backend.BackendServer;

import com.calvitia.andoind.scan_n_track.db.SNTDatabase;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the backend stand-in for each test and drives MainActivity from its own start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;
    protected MainActivity activity;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        System.setProperty(ApiTask.SERVER_SETTING, backend.origin());
        app = RuntimeEnvironment.getApplication();
        // Granted up front so location and camera flows run without a permission prompt; tests
        // that need a refusal deny a permission themselves.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    @After
    public void stopBackend() {
        backend.stop();
        SNTDatabase.getInstance(app).close();
        // Clearing the cached instance makes the next test build a new database rather than reuse
        // the closed one.
        SNTDatabase.clearInstance();
    }

    /** Points the app at a port where nothing listens, so each request fails, or back at the backend. */
    protected void serverDown(boolean down) {
        System.setProperty(ApiTask.SERVER_SETTING, down ? "http://127.0.0.1:1" : backend.origin());
    }

    protected MainActivity launch() {
        // setup drives the activity through create, start and resume; the idle then runs whatever
        // those steps posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    protected void locate() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.52);
        location.setLongitude(13.405);
        // The location is delivered to registered location listeners; the tests expect its
        // latitude to appear as the string "52.52".
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper until the condition holds, while requests finish on their threads; the
     * clock moves on 10 ms a round, for the delayed messages of Picasso's dispatcher.
     */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // Reached after 500 rounds, which is at least five seconds of real sleep.
        fail("timed out");
    }

    protected Fragment current() {
        // The fragment in contentframe is what the tests treat as the current page.
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentframe);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void selectTab(int id) {
        ((BottomNavigationView) view(R.id.navigation)).setSelectedItemId(id);
        ShadowLooper.idleMainLooper();
    }

    protected void click(int id) {
        view(id).performClick();
        // Idling after the click lets any fragment transaction or posted work it started run
        // before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
