/*
 * Checks the entry flow: where SplashActivity sends the user, IotLogin's field checks and links,
 * and logout from DashboardActivity. Routing depends on two separate things that the tests set one
 * at a time: the "login" flag in default SharedPreferences, and whether the Tuya user session is
 * live. signIn starts a session, setLoginFlag writes the flag, and logoutTuya ends only the
 * session. next() waits for the activity an activity starts and returns that activity's class
 * name.
 */
package com.sydadex.smartapp.activity;

import static com.sydadex.smartapp.CoreTestSupport.alertText;
import static com.sydadex.smartapp.CoreTestSupport.idleUntil;
import static com.sydadex.smartapp.CoreTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.sydadex.smartapp.CoreTestSupport;
import com.sydadex.smartapp.R;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.sdk.TuyaUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J1 start, J2 login, J7 logout from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class CoreLoginTest {

    @Before
    public void setUp() {
        // Each test then signs in its own account, so it starts without a session or flag left
        // from an earlier test.
        CoreTestSupport.reset();
    }

    private static String next(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so repeated calls on one activity
        // return successive starts; the login test relies on this for its sign-up and
        // forgot-password links.
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0].getComponent().getClassName();
    }

    private static void setLoginFlag(boolean value) {
        // commit writes synchronously, so the next SplashActivity already reads the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("login", value).commit();
    }

    private static void logoutTuya() throws Exception {
        // Both callbacks are empty and errors are ignored; the outcome is observed only through
        // the isLogin wait below.
        TuyaUser.getUserInstance().logout(new ILogoutCallback() {
            public void onSuccess() {
            }

            public void onError(String code, String error) {
            }
        });
        idleUntil(() -> !TuyaUser.getUserInstance().isLogin());
    }

    @Test
    public void startOpensLoginForANewUserAndTheDashboardForALoggedInOne() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(IotLogin.class.getName(), next(splash));
        // A new user is sent to login, and the splash finishes so it does not stay in the back
        // stack.
        assertTrue(splash.isFinishing());

        signIn("start@example.com", "secret1");
        // Session and flag are both set here, which is the case that opens the dashboard.
        setLoginFlag(true);
        assertEquals(DashboardActivity.class.getName(), next(Robolectric.setupActivity(SplashActivity.class)));

        // the flag alone is not enough once the Tuya session has ended
        logoutTuya();
        assertEquals(IotLogin.class.getName(), next(Robolectric.setupActivity(SplashActivity.class)));
    }

    @Test
    public void loginChecksFieldsRefusesAWrongPasswordAndOpensTheDashboard() throws Exception {
        signIn("user@example.com", "secret1");
        // The account exists but has no session, so the last login in this test has to succeed on
        // its own.
        logoutTuya();
        IotLogin login = Robolectric.setupActivity(IotLogin.class);
        EditText email = login.findViewById(R.id.etEmail);
        EditText password = login.findViewById(R.id.etpassword);
        // Each row holds an email, a password and the expected alert; a single-space password
        // counts as empty, and a wrong password is refused with the message shown in the last row.
        String[][] cases = {
                {"", "", "Please enter email ID."},
                {"user@", "", "Please enter valid email ID. "},
                {"user@example.com", " ", "Please enter password."},
                {"user@example.com", "wrong1", "password error."},
        };
        for (String[] c : cases) {
            email.setText(c[0]);
            password.setText(c[1]);
            login.findViewById(R.id.btnLogin).performClick();
            // Waits for a dialog that is showing, because the wrong-password refusal arrives later
            // and the previous dialog, now dismissed, may still be the latest one.
            idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(c[2], alertText());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // None of the refused cases may have started a session.
        assertFalse(TuyaUser.getUserInstance().isLogin());

        login.findViewById(R.id.tvSignup).performClick();
        assertEquals(RegistrationActivity.class.getName(), next(login));
        login.findViewById(R.id.tvForgotPassword).performClick();
        assertEquals(ForgotPassword.class.getName(), next(login));

        // The email field still holds the address from the last case, so only the password needs
        // changing.
        password.setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(DashboardActivity.class.getName(), next(login));
        assertTrue(TuyaUser.getUserInstance().isLogin());
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutFromTheDashboardEndsTheSessionAndReturnsToLogin() throws Exception {
        signIn("out@example.com", "secret1");
        // Same permissions the dashboard tests grant before opening DashboardActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        dashboard.findViewById(R.id.iv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(IotLogin.class.getName(), next(dashboard));
        assertTrue(dashboard.isFinishing());
        // The default is true, so reading false proves the flag was written as false rather than
        // simply missing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(dashboard).getBoolean("login", true));
        // Waited for separately, since the session may end after the screen change.
        idleUntil(() -> !TuyaUser.getUserInstance().isLogin());
    }
}
