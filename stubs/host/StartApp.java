package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.net.ApiTask;

import backend.BackendServer;

import com.calvitia.andoind.scan_n_track.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of a start, and no more: Robolectric stands in for the device. Starts the
 * backend stand-in, points the app's "snt.server" setting at it, launches MainActivity and prints
 * what the first screen shows. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        System.setProperty(ApiTask.SERVER_SETTING, backend.origin());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Backend stand-in at " + backend.origin() + "; the first screen shows:");
        print(activity.getWindow().getDecorView());
        backend.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
