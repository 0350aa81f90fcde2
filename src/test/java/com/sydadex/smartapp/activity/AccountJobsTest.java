/*
 * Drives the account screens end to end: sign-up through the OTP screen, forgot and change
 * password, login, and the checks each form makes before any request. Each test builds activities
 * with Robolectric, fills fields by id and clicks. It then waits for the next started activity or
 * a dialog text while real background threads talk to the servers. The helpers chain: toOtp feeds
 * signUp, toChange starts from a stored user, and every wait goes through until. Fresh addresses
 * and numbers on every call keep tests apart on a shared server.
 */
package com.sydadex.smartapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sydadex.smartapp.R;
import com.tuya.smart.sdk.TuyaCloud;

import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import vendorserver.AccountServer;

/**
 * Jobs J3-J6 over real HTTP to the vendor server stand-in and the Tuya stand-in. Constants reads
 * smartapp.rootUrl once, when its class loads, and Robolectric shares a sandbox (and its loaded
 * classes) between test classes of the same configuration: the extra instrumented package gives
 * this class its own sandbox, so Constants loads here, after startServer() set the property.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "vendorserver")
public class AccountJobsTest {

    /**
     * Shared by email() and phone(), so two calls made in the same nanosecond still give different
     * values.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    /**
     * Matched as a substring by waitAlert after signing up a second time with an email that is
     * already registered.
     */
    private static final String EXISTS = "The user details entered exist with us already";
    /**
     * Stays null when smartapp.rootUrl was already set from outside; then no local server runs and
     * the test that stops it is skipped.
     */
    private static AccountServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("smartapp.rootUrl") == null) {
            server = AccountServer.start(0);
            // The URL uses the port the started server reports through getPort(), not the 0 passed
            // in.
            System.setProperty("smartapp.rootUrl", "http://127.0.0.1:" + server.getPort() + "/api/user");
        }
    }

    @Before
    public void online() {
        // Robolectric's default network info has no state; the screens need a connected one.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void signUpReachesOtpScreenWithServersOtp() throws Exception {
        String email = email();
        Intent i = toOtp(email, phone(), "secret12").getIntent();
        // The OTP issued by the server reaches the OTP screen as an intent extra and must be
        // exactly six digits.
        assertTrue(i.getStringExtra("otp").matches("\\d{6}"));
        assertEquals("signup", i.getStringExtra("type"));
        assertEquals(email, i.getStringExtra("email"));
    }

    @Test
    public void otpRefusesWrongOneResendsAndCreatesAccount() throws Exception {
        String email = email();
        OtpActivity otp = toOtp(email, phone(), "secret12");
        String first = otp.getIntent().getStringExtra("otp");
        // Clicking the edit icon must unlock the phone field.
        click(otp, R.id.ivedit);
        assertTrue(otp.findViewById(R.id.etphoneno).isEnabled());

        // Picks a code sure to differ from the real one: 000000, or 111111 when the real code is
        // 000000.
        type(otp, R.id.etotp, first.equals("000000") ? "111111" : "000000");
        click(otp, R.id.btnSubmit);
        // Read at once with alert(), so this refusal must come without any server round trip,
        // unlike the waits that follow.
        assertEquals("Please enter valid OTP.", alert());

        click(otp, R.id.tvresend);
        waitAlert("OTP has been sent to your registered mobile number.");
        // Resending must replace the screen's otp field with a new code, and that new code then
        // completes sign-up and opens the dashboard.
        assertNotEquals(first, otp.otp);
        type(otp, R.id.etotp, otp.otp);
        click(otp, R.id.btnSubmit);
        next(DashboardActivity.class);

        // Signing up again with the same email and a new phone still reaches the OTP step, but
        // submitting the code gives the EXISTS alert.
        OtpActivity again = toOtp(email, phone(), "secret12");
        type(again, R.id.etotp, again.getIntent().getStringExtra("otp"));
        click(again, R.id.btnSubmit);
        waitAlert(EXISTS);
    }

    @Test
    public void forgotPasswordFindsStoredUserOrNone() throws Exception {
        String email = email();
        String phone = phone();
        signUp(email, phone, "secret12");
        // Looking the user up by phone finds the account stored at sign-up; the extras carry back
        // both its email and its phone.
        Intent change = toChange(phone);
        assertEquals(email, change.getStringExtra("email"));
        assertEquals(phone, change.getStringExtra("phone"));

        ForgotPassword fp = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        // A freshly made email that was never registered.
        type(fp, R.id.etphoneno, email());
        click(fp, R.id.btnSubmit);
        waitAlert("does not exist with us");
    }

    @Test
    public void changePasswordRefusesWrongCodeThenNewPasswordLogsIn() throws Exception {
        String email = email();
        signUp(email, phone(), "secret12");
        ChangePassword cp = Robolectric.buildActivity(ChangePassword.class, toChange(email)).setup().get();
        type(cp, R.id.etnewPswd, "newpass9");
        type(cp, R.id.etconfirmpswd, "newpass9");
        // The expected code is read from TuyaCloud for this email, so the test knows the right
        // code and can build a wrong one.
        String code = TuyaCloud.getEmailCode(email);
        type(cp, R.id.etverificationcode, code.equals("000000") ? "111111" : "000000");
        click(cp, R.id.btnSubmit);
        waitAlert("Please enter the valid verification code sent to your registered email ID.");

        type(cp, R.id.etverificationcode, code);
        click(cp, R.id.btnSubmit);
        waitAlert("Password changed successfully.");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        IotLogin login = Robolectric.buildActivity(IotLogin.class, next(IotLogin.class)).setup().get();
        type(login, R.id.etEmail, email);
        type(login, R.id.etpassword, "secret12");
        click(login, R.id.btnLogin);
        // The old password must now be refused before the new one logs in.
        waitAlert("password error");
        type(login, R.id.etpassword, "newpass9");
        click(login, R.id.btnLogin);
        next(DashboardActivity.class);
    }

    @Test
    public void serverDownAfterTuyaStepShowsAnAlert() throws Exception {
        // Skipped when no local server was started, because this test stops and restarts it.
        Assume.assumeNotNull(server);
        String email = email();
        signUp(email, phone(), "secret12");
        // Both screens are brought up while the server is running, so only the final submits meet
        // the stopped server.
        ChangePassword cp = Robolectric.buildActivity(ChangePassword.class, toChange(email)).setup().get();
        OtpActivity otp = toOtp(email(), phone(), "secret12");
        int port = server.getPort();
        server.stop();
        try {
            type(cp, R.id.etnewPswd, "newpass9");
            type(cp, R.id.etconfirmpswd, "newpass9");
            type(cp, R.id.etverificationcode, TuyaCloud.getEmailCode(email));
            click(cp, R.id.btnSubmit);
            // The change-password submit gets through its TuyaCloud step and then fails on the
            // stopped server, which must end in this generic alert.
            waitAlert("Something went wrong.Please Try again!");

            type(otp, R.id.etotp, otp.getIntent().getStringExtra("otp"));
            click(otp, R.id.btnSubmit);
            waitAlert("Something went wrong.Please Try again!");
            // No progress dialog may stay on screen after either failure.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertFalse(d instanceof ProgressDialog && d.isShowing());
            }
        } finally {
            // Restarting on the same port keeps smartapp.rootUrl, which Constants has already
            // read, valid for the tests that follow.
            server = AccountServer.start(port);
        }
    }

    @Test
    public void signUpChecks() throws Exception {
        RegistrationActivity r = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Each row breaks exactly one field and keeps the others valid, so each alert comes from a
        // single check; the same screen is refilled every round.
        String[][] cases = {
                // name, email, mobile, password, confirm, alert
                {"", "a@b.co", "9876543210", "secret12", "secret12", "Please enter name."},
                {"A", "a@b", "9876543210", "secret12", "secret12", "Please enter valid email ID. "},
                {"A", "a@b.co", "98765", "secret12", "secret12", "Please enter a valid 10 digit number without the country code."},
                {"A", "a@b.co", "9876543210", "abc", "abc", "Password should be minimum of 6 characters & maximum of 12 characters."},
                {"A", "a@b.co", "9876543210", "secret12", "Secret12", "Confirm password must match with password."},
        };
        for (String[] c : cases) {
            type(r, R.id.etName, c[0]);
            type(r, R.id.etEmail, c[1]);
            type(r, R.id.etMobile, c[2]);
            type(r, R.id.etpassword, c[3]);
            type(r, R.id.etConfirmpswd, c[4]);
            click(r, R.id.btnSignUp);
            assertEquals(c[5], alert());
        }
        // No case may get past the checks to a new screen.
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    @Test
    public void forgotAndChangePasswordChecks() throws Exception {
        ForgotPassword fp = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        type(fp, R.id.etphoneno, "12345");
        click(fp, R.id.btnSubmit);
        assertEquals("Please enter valid email ID /10 digit mobile number without the country code.", alert());

        Intent in = new Intent().putExtra("email", "a@b.co").putExtra("phone", "9876543210");
        ChangePassword cp = Robolectric.buildActivity(ChangePassword.class, in).setup().get();
        // A verification code is filled in first so that the rows exercise the password fields.
        type(cp, R.id.etverificationcode, "123456");
        String[][] cases = {
                // a differently-cased confirmation and a short password padded with spaces are refused
                {"secret12", "SECRET12", "Confirm password must match with new password."},
                {"  abc  ", "  abc  ", "Password should be minimum of 6 characters & maximum of 12 characters."},
                {"", "", "Please enter new password."},
        };
        for (String[] c : cases) {
            type(cp, R.id.etnewPswd, c[0]);
            type(cp, R.id.etconfirmpswd, c[1]);
            click(cp, R.id.btnSubmit);
            assertEquals(c[2], alert());
        }
    }

    // ---- flows ---------------------------------------------------------------------------

    private static OtpActivity toOtp(String email, String phone, String pw) throws Exception {
        RegistrationActivity r = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(r, R.id.etName, "Asha");
        type(r, R.id.etEmail, email);
        type(r, R.id.etMobile, phone);
        type(r, R.id.etpassword, pw);
        type(r, R.id.etConfirmpswd, pw);
        click(r, R.id.btnSignUp);
        return Robolectric.buildActivity(OtpActivity.class, next(OtpActivity.class)).setup().get();
    }

    private static void signUp(String email, String phone, String pw) throws Exception {
        OtpActivity otp = toOtp(email, phone, pw);
        type(otp, R.id.etotp, otp.getIntent().getStringExtra("otp"));
        click(otp, R.id.btnSubmit);
        next(DashboardActivity.class);
    }

    /** Forgot password for a known user, up to the intent of the change-password screen. */
    private static Intent toChange(String id) throws Exception {
        ForgotPassword fp = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        type(fp, R.id.etphoneno, id);
        click(fp, R.id.btnSubmit);
        waitAlert("A one time verification code has been sent");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return next(ChangePassword.class);
    }

    // ---- helpers -------------------------------------------------------------------------

    private static String email() {
        return "user" + SEQ.incrementAndGet() + "." + System.nanoTime() % 100000 + "@mail.test";
    }

    private static String phone() {
        // Ten digits starting with 9: nanoTime in microseconds plus the sequence, taken mod 10^9
        // and zero-padded to nine digits; 12345 gives 9000012345.
        return String.format("9%09d", (System.nanoTime() / 1000 + SEQ.incrementAndGet()) % 1000000000L);
    }

    /**
     * Sets the text directly, without key events or focus changes.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs the work the click posted to the main looper before the
        // caller checks any result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Message of the latest dialog if it is showing, else "". */
    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts, so an earlier alert that was dismissed cannot satisfy a
        // later check.
        if (d == null || !d.isShowing()) {
            return "";
        }
        // A dialog without a platform message view gives an empty string instead of throwing.
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    private static void waitAlert(final String part) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return alert().contains(part);
            }
        }, "alert: " + part);
    }

    /** Waits for the next started activity, which must be of the given class. */
    private static Intent next(Class<?> cls) throws Exception {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        until(new Callable<Boolean>() {
            public Boolean call() {
                return app.peekNextStartedActivity() != null;
            }
        }, cls.getSimpleName() + " (alert: " + alert() + ")");
        // peek only looks at the queue; get takes the intent off it, so the next wait sees the
        // activity started after this one.
        Intent i = app.getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Idles the main looper while AsyncTask threads and the servers work, up to 15 s. */
    private static void until(Callable<Boolean> done, String what) throws Exception {
        // 750 polls with 20 ms sleeps make up the 15 s. Results posted back to the main thread are
        // delivered only when the looper idles, which is why each poll idles first.
        for (int n = 0; n < 750; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
