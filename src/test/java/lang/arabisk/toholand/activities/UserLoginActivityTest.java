/*
 * Robolectric tests of the login screen against an accounts list served through Host. A correct
 * email and password finish the screen, store the first name under MyAppPrefs and open the home
 * screen. A wrong password only shows a failure toast, and empty fields are rejected before
 * anything is sent. logIn fills both fields and clicks the button, and each test then waits for
 * the outcome of that click before checking it.
 */
package lang.arabisk.toholand.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lang.arabisk.toholand.ActivityMain;
import lang.arabisk.toholand.Host;
import lang.arabisk.toholand.R;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    /**
     * Application returned by Host.start, used to read the preferences the screen writes and the
     * string resources its toasts use.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        Host.emptyBackend();
        // A single account whose password matches only the first test's input; the empty-fields
        // test replaces it with its own.
        Host.serve("accounts.json", "[{\"email\": \"sara@example.org\", \"password\": \"tulp\", \"first_name\": \"Sara\"}]");
    }

    /**
     * Builds a fresh activity through its whole lifecycle, types into both fields and presses
     * login; the caller decides what to wait for afterwards.
     */
    private UserLoginActivity logIn(String email, String password) {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        activity.findViewById(R.id.buttonLogin).performClick();
        return activity;
    }

    @Test
    public void loginStoresTheFirstNameThatTheHomeGreetsWith() throws Exception {
        UserLoginActivity activity = logIn("sara@example.org", "tulp");

        // The login result arrives off the main thread, so the test waits until the activity
        // finishes before reading the preferences and the toast.
        Host.waitFor(activity::isFinishing);
        assertEquals("Sara", app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getString("first_name", null));
        assertEquals(app.getString(R.string.login_successful), ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), home.getComponent().getClassName());
        // Starting the home screen with the exact intent login produced checks that the stored
        // name reaches its greeting, "Welcome, " followed by the name.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, home).setup().get();
        assertEquals("Welcome, Sara", ((TextView) main.findViewById(R.id.userNameTextView)).getText().toString());
    }

    @Test
    public void aWrongPasswordIsRefusedAndStoresNothing() throws Exception {
        UserLoginActivity activity = logIn("sara@example.org", "roos");

        // A failed login does not finish the activity, so the wait keys on the failure toast
        // instead.
        Host.waitFor(() -> app.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).contains("first_name"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() throws Exception {
        // This account has an empty password, so a request that was sent would log in.
        Host.serve("accounts.json", "[{\"email\": \"sara@example.org\", \"password\": \"\", \"first_name\": \"Sara\"}]");
        UserLoginActivity activity = logIn("sara@example.org", "");

        // The fill-all-fields toast is already the latest one right after the click, with no
        // waiting, so the refusal happens synchronously.
        assertEquals(app.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
        // Gives any request that might have gone out half a second to return, then one more wait
        // lets pending work run; a toast count of one proves no login toast followed.
        Thread.sleep(500);
        Host.waitFor(() -> true);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
}
