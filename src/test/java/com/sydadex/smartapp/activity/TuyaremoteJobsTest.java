/*
 * Drives RemoteActivity, RemoteService and SettingsActivity for the first cloud device of a newly
 * registered account, and checks each result against that device's data points (dps) and its
 * timers read back through TuyaTimerManager. The signIn step resets TuyaCloud, registers and logs
 * in, sets the "login" preference and records devId, which every helper uses. A remote screen
 * starts RemoteService and shows a loading dialog; serve() builds that service from the recorded
 * start intent and advances the main looper one second so its first poll ends the loading. Every
 * action is followed by idle() so that work the screens post to the main looper has run before the
 * assertions.
 */
package com.sydadex.smartapp.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sydadex.smartapp.CoreTestSupport;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.carousel.TempPage;
import com.sydadex.smartapp.services.RemoteService;
import com.sydadex.smartapp.utils.Constants;
import com.sydadex.smartapp.utils.ProgressUtil;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.TuyaTimerManager;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16–J18: the Tuya remote, its timers and RemoteService, and its settings screen, run against
 * the stand-in cloud's simulated AC.
 */
@RunWith(RobolectricTestRunner.class)
public class TuyaremoteJobsTest {

    /**
     * Set anew in the before-test step, so one test's device never reaches another.
     */
    private Application app;
    private String devId;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // Clears the cloud and any loading dialog left by the previous test, because several tests
        // assert on isShowLoading.
        TuyaCloud.reset();
        ProgressUtil.hideLoading();
        Account account = new Account();
        // One Account object serves both calls; its onError throws, so a failed registration or
        // login fails the test here rather than later.
        TuyaUser.getUserInstance().registerAccountWithEmail("91", "ac@example.com", "Secret#1", account);
        idle();
        TuyaUser.getUserInstance().loginWithEmail("91", "ac@example.com", "Secret#1", account);
        idle();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("login", true).commit();
        // The new account's first device is the one every helper addresses.
        devId = TuyaUser.getDeviceInstance().getDevList().get(0).getDevId();
    }

    @Test
    public void j16_dashboardOpensRemoteWhosePowerReachesTheDevice() {
        // Setup alone does not fill the device list; the idle below lets it load.
        DashboardActivity da = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        shadowOf((ListView) da.findViewById(R.id.lv_device_list)).performItemClick(0);
        Intent open = shadowOf(da).getNextStartedActivity();
        assertEquals(devId, open.getStringExtra(RemoteActivity.INTENT_DEVID));
        // The remote must be served before it leaves the loading state.
        RemoteActivity ra = serve(start(open));
        assertEquals("Air Conditioner", text(ra, R.id.tvTitle));
        assertEquals("Cooling Mode", text(ra, R.id.btnMode));
        assertEquals(R.drawable.power, icon(ra, R.id.btnpower));

        // Powering off writes 0 to data point "1" and disables the mode button while the unit is
        // off.
        click(ra, R.id.btnpower);
        assertEquals(0, dps().get("1"));
        assertEquals(R.drawable.power_off, icon(ra, R.id.btnpower));
        assertFalse(ra.findViewById(R.id.btnMode).isEnabled());
        assertEquals("AC has been switched OFF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteCommandsReportsAndRefusals() {
        RemoteActivity ra = openRemote();
        ViewPager pager = ((TempPage) ra.findViewById(R.id.pager_container)).getViewPager();
        // The pager starts at 16, so item 8 stands for 24.
        assertEquals(24, 16 + pager.getCurrentItem());
        assertEquals(24, CoreTestSupport.shownTemperature((TempPage) ra.findViewById(R.id.pager_container)));

        // Each press moves to the next mode; the values asserted below follow "2", then "4", "0"
        // and "1". Entering dry also sets data point "6" to 16.
        click(ra, R.id.btnMode);
        assertEquals("2", dps().get("5"));
        assertEquals(16, dps().get("6"));
        assertEquals("Dry Mode", text(ra, R.id.btnMode));
        assertEquals(R.drawable.dry, icon(ra, R.id.btnMode));
        assertEquals("AC is now working in Dry Mode", ShadowToast.getTextOfLatestToast());

        // Turbo is refused in dry mode, and data point "6" stays at 16.
        click(ra, R.id.btnTurbo);
        assertEquals(16, dps().get("6"));
        assertEquals("Can’t switch on turbo in dry mode", ShadowToast.getTextOfLatestToast());

        click(ra, R.id.btnMode);
        assertEquals("4", dps().get("5"));
        assertEquals("Fan Mode", text(ra, R.id.btnMode));
        // In fan mode a touch on a page starts a fake drag, which holds the pager, and shows a
        // refusal toast.
        touchPage(pager);
        assertTrue(pager.isFakeDragging());
        assertEquals("Can’t adjust temperature in fan mode", ShadowToast.getTextOfLatestToast());

        click(ra, R.id.btnMode);
        assertEquals("0", dps().get("5"));
        touchPage(pager);
        assertEquals("Can’t adjust temperature in auto mode", ShadowToast.getTextOfLatestToast());
        click(ra, R.id.btnTurbo);
        assertEquals("Can’t switch on turbo in auto mode", ShadowToast.getTextOfLatestToast());

        click(ra, R.id.btnMode);
        assertEquals("1", dps().get("5"));
        touchPage(pager);
        // In the "1" mode a touch starts no fake drag, so page 4 can be chosen: 16 + 4 = 20,
        // written to data point "9".
        assertFalse(pager.isFakeDragging());
        pager.setCurrentItem(4);
        idle();
        assertEquals(20, dps().get("9"));

        // Turbo in this mode sets "6" to 24 and "8" to "3", and shows the high-speed icon.
        click(ra, R.id.btnTurbo);
        assertEquals(24, dps().get("6"));
        assertEquals("3", dps().get("8"));
        assertEquals("Turbo On", text(ra, R.id.btnTurbo));
        assertEquals(R.drawable.turbo_on, icon(ra, R.id.btnTurbo));
        assertEquals(R.drawable.speed_high, icon(ra, R.id.btnspeed));

        // A speed press turns turbo off: "8" goes to "0" and "6" back to 16; the next press gives
        // "1" with the low-speed icon.
        click(ra, R.id.btnspeed);
        assertEquals("0", dps().get("8"));
        assertEquals(16, dps().get("6"));
        assertEquals("Turbo Off", text(ra, R.id.btnTurbo));
        assertEquals("Fan is now working at Auto Speed", ShadowToast.getTextOfLatestToast());
        click(ra, R.id.btnspeed);
        assertEquals("1", dps().get("8"));
        assertEquals(R.drawable.speed_low, icon(ra, R.id.btnspeed));

        click(ra, R.id.btnVswing);
        assertEquals("0", dps().get("3"));
        assertEquals(R.drawable.vertical_swing, icon(ra, R.id.btnVswing));
        assertEquals("Vertical Swing has been turned On", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineDeviceShowsOverlayAndDialog() {
        // A remote set up, served and destroyed first, so the dialog count below also proves that
        // the screen that was left adds no dialog.
        ActivityController<RemoteActivity> left = Robolectric.buildActivity(RemoteActivity.class, remoteIntent()).setup();
        serve(left.get());
        left.pause().stop().destroy();
        RemoteActivity ra = openRemote();
        // Count taken before going offline; exactly one more dialog is expected.
        int shown = ShadowDialog.getShownDialogs().size();
        TuyaCloud.setDeviceOnline(devId, false);
        idle();
        assertEquals(View.VISIBLE, ra.findViewById(R.id.v_off_line).getVisibility());
        assertEquals(ra.getString(R.string.device_offLine), text(ra, R.id.network_tip));
        // one dialog: not one per presenter the screen built, none from the screen left before
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(ra.getString(R.string.content_device_offline), message(ShadowDialog.getLatestDialog()));

        // a device that is already offline: a button sends nothing, the dialog's button closes
        RemoteActivity again = openRemote();
        click(again, R.id.btnpower);
        // Data point "1" is still 1, so the power press sent nothing to the offline device.
        assertEquals(1, dps().get("1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.content_device_offline), message(dialog));
        // The dialog's positive button closes the remote screen itself.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
    }

    @Test
    public void j17_timersSetAndRemovedAndServiceBroadcast() {
        // Started without serve(), so the loading dialog is still showing until the service below
        // makes its first poll.
        RemoteActivity ra = start(remoteIntent());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RemoteService.class.getName(), service.getComponent().getClassName());
        assertTrue(ProgressUtil.isShowLoading());
        // started again while running (e.g. the screen resumed twice): still one poll a minute
        Robolectric.buildService(RemoteService.class, service).create().startCommand(0, 1).startCommand(0, 2);
        // One second is enough for the first poll and no more; the next poll is a minute away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ProgressUtil.isShowLoading());

        // On timer two hours ahead; its stored task value is {"1":1}.
        String on = pick(ra, R.id.btnTimer, "timePicker", 2);
        assertEquals(on + " On", text(ra, R.id.btnTimer));
        assertEquals(R.drawable.timeron, icon(ra, R.id.btnTimer));
        assertEquals("{\"1\":1}", timers("Timer_on").get(0).getValue());
        // Off timer three hours ahead; the stored time is the same "HH:mm" that was set.
        String off = pick(ra, R.id.btnTimeroff, "timePickeroff", 3);
        assertEquals(off + " Off", text(ra, R.id.btnTimeroff));
        assertEquals(off, timers("Timer_off").get(0).getTime());
        assertTrue(text(ra, R.id.txtACTimer).contains("AC will turn ON in 0"));

        // The neutral button removes the on timer, leaving only the off countdown.
        picker(ra, R.id.btnTimer, "timePicker").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("Timer On", text(ra, R.id.btnTimer));
        assertTrue(timers("Timer_on").isEmpty());
        assertTrue(text(ra, R.id.txtACTimer).contains("AC will turn OFF in"));

        // a timer changed elsewhere reaches the buttons through the service's next poll
        new TuyaTimerManager().removeTimer("Timer_off", devId, timers("Timer_off").get(0).getTimerId(), new Status());
        new TuyaTimerManager().addTimerWithTask("Timer_on", devId, "0000000",
                Collections.<String, Object>singletonMap("1", 1), on, new Status());
        // Sixty seconds reach the service's next poll, which brings the changes made outside the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(on + " On", text(ra, R.id.btnTimer));
        assertEquals("Timer Off", text(ra, R.id.btnTimeroff));
        // One broadcast per poll so far, the first and the one at sixty seconds; the second
        // startCommand added none.
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void timerLoadingEndsWhenNothingToRemoveOrTheFetchFails() {
        RemoteActivity ra = openRemote();
        pick(ra, R.id.btnTimer, "timePicker", 2);
        pick(ra, R.id.btnTimeroff, "timePickeroff", 3);
        // both timers ended elsewhere while the screen still shows them: Remove finds none
        for (String task : new String[]{"Timer_on", "Timer_off"}) {
            new TuyaTimerManager().removeTimer(task, devId, timers(task).get(0).getTimerId(), new Status());
        }
        // Remove finds no timer on the device, and the loading dialog must still close.
        picker(ra, R.id.btnTimer, "timePicker").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(ProgressUtil.isShowLoading());
        picker(ra, R.id.btnTimeroff, "timePickeroff").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(ProgressUtil.isShowLoading());

        // the device leaves the account while the pickers are open: reading the task fails
        AlertDialog onPicker = picker(ra, R.id.btnTimer, "timePicker");
        AlertDialog offPicker = picker(ra, R.id.btnTimeroff, "timePickeroff");
        TuyaCloud.remove(devId);
        for (AlertDialog p : new AlertDialog[]{onPicker, offPicker}) {
            // Confirms with 5 or 6 hours ahead; the device is gone, so reading the task fails,
            // loading ends and the generic error appears.
            confirm(p, p == onPicker ? 5 : 6);
            assertFalse(ProgressUtil.isShowLoading());
            assertEquals("Something went wrong.Please try again", message(ShadowDialog.getLatestDialog()));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void timerPickRules() {
        RemoteActivity ra = openRemote();
        // Confirming without changing the picker sets the current time, which is refused.
        picker(ra, R.id.btnTimer, "timePicker").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Timer ON value can't be same as current time.", message(ShadowDialog.getLatestDialog()));
        String on = pick(ra, R.id.btnTimer, "timePicker", 5);
        AlertDialog off = picker(ra, R.id.btnTimeroff, "timePickeroff");
        // An off time equal to the on time is refused and no off timer is stored.
        setPicker(off, on);
        off.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("You have set timer on for this time."));
        assertTrue(timers("Timer_off").isEmpty());
    }

    @Test
    public void j18_settingsKeepsRoomRenamesAndRemovesDevice() {
        RemoteActivity ra = openRemote();
        click(ra, R.id.iv_settings);
        Intent settings = shadowOf(ra).getNextStartedActivity();
        SettingsActivity sa = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertEquals("Air Conditioner", text(sa, R.id.tv_add_device_name));
        // Picking living and finishing goes back to the dashboard and stores the group name in
        // lower case.
        click(sa, R.id.tv_living);
        click(sa, R.id.btn_finish);
        assertEquals(DashboardActivity.class.getName(), shadowOf(sa).getNextStartedActivity().getComponent().getClassName());
        assertEquals("living", Constants.get_Group_From_Shared_Prefs(app).getGroupName());

        sa = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // A reopened screen shows the saved room as selected.
        assertEquals(R.drawable.btn_rename_select, shadowOf(sa.findViewById(R.id.tv_living).getBackground()).getCreatedFromResId());
        click(sa, R.id.btn_rename);
        ((EditText) sa.findViewById(R.id.tv_add_device_name)).setText("Bedroom AC");
        click(sa, R.id.btn_finish);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Successfully renamed.", message(done));
        assertEquals("Bedroom AC", TuyaUser.getDeviceInstance().getDev(devId).getName());
        // Pressing OK on the rename result finishes the settings screen.
        press(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(sa.isFinishing());

        sa = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        click(sa, R.id.btn_delete);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Successfully Deleted the device.", message(ShadowDialog.getLatestDialog()));
        // After the delete the new dashboard lists no cloud device.
        DashboardActivity da = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        assertEquals(0, ((ListView) da.findViewById(R.id.lv_device_list)).getAdapter().getCount());

        // another account's device on this phone has no room yet: Default, and finish keeps that
        TuyaUser.getUserInstance().registerAccountWithEmail("91", "b@example.com", "Secret#1", new Account());
        TuyaUser.getUserInstance().loginWithEmail("91", "b@example.com", "Secret#1", new Account());
        idle();
        String other = TuyaUser.getDeviceInstance().getDevList().get(0).getDevId();
        // The same settings intent with the other account's device id.
        sa = Robolectric.buildActivity(SettingsActivity.class, new Intent(settings).putExtra("device_id", other)).setup().get();
        assertEquals(R.drawable.btn_rename_select, shadowOf(sa.findViewById(R.id.tv_default).getBackground()).getCreatedFromResId());
        click(sa, R.id.btn_finish);
        assertEquals("Default", Constants.get_Group_From_Shared_Prefs(app).getGroupName());
    }

    @Test
    public void settingsRefusalsAndLogout() {
        Intent settings = new Intent(app, SettingsActivity.class)
                .putExtra("device_id", devId).putExtra("device_name", "Air Conditioner");
        SettingsActivity sa = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        EditText name = sa.findViewById(R.id.tv_add_device_name);
        // A name of only spaces counts as empty.
        name.setText("   ");
        click(sa, R.id.btn_finish);
        assertEquals("Please enter device name.", message(ShadowDialog.getLatestDialog()));
        // This name is 27 characters, over the 25 limit; the stored name stays unchanged.
        name.setText("Air Conditioner in the hall");
        click(sa, R.id.btn_finish);
        assertEquals("Device name should not exceed 25 characters.", message(ShadowDialog.getLatestDialog()));
        assertEquals("Air Conditioner", TuyaUser.getDeviceInstance().getDev(devId).getName());

        click(sa, R.id.iv_logout);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(IotLogin.class.getName(), shadowOf(sa).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("login", true));
        assertFalse(TuyaUser.getUserInstance().isLogin());

        // Delete after logout is refused with a permission message.
        click(sa, R.id.btn_delete);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("You donot have permission to delete the device", message(ShadowDialog.getLatestDialog()));
    }

    // ---- helpers -------------------------------------------------------------------------

    private Intent remoteIntent() {
        return new Intent(app, RemoteActivity.class).putExtra(RemoteActivity.INTENT_DEVID, devId);
    }

    /**
     * Sets up the screen and idles once; the service it started is not run here.
     */
    private static RemoteActivity start(Intent intent) {
        RemoteActivity ra = Robolectric.buildActivity(RemoteActivity.class, intent).setup().get();
        idle();
        return ra;
    }

    private RemoteActivity openRemote() {
        return serve(start(remoteIntent()));
    }

    /** Runs the service the remote started until its first poll has hidden the loading dialog. */
    private RemoteActivity serve(RemoteActivity ra) {
        // getNextStartedService takes the start intent off the queue, so serve() has to be called
        // once for each remote screen started.
        Robolectric.buildService(RemoteService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ra;
    }

    private Map<String, Object> dps() {
        return TuyaUser.getDeviceInstance().getDev(devId).getDps();
    }

    /**
     * Collects the task's timers through the callback; idle() lets the call finish. An error
     * leaves the list empty.
     */
    private List<Timer> timers(String task) {
        final List<Timer> list = new ArrayList<>();
        new TuyaTimerManager().getTimerWithTask(task, devId, new IGetTimerWithTaskCallback() {
            @Override
            public void onSuccess(TimerTask t) {
                list.addAll(t.getTimerList());
            }

            @Override
            public void onError(String code, String msg) {
            }
        });
        idle();
        return list;
    }

    /** Opens a timer picker, sets it hours from now and confirms; returns the "HH:mm" set. */
    private static String pick(RemoteActivity ra, int button, String tag, int hours) {
        return confirm(picker(ra, button, tag), hours);
    }

    /**
     * Adding to HOUR_OF_DAY rolls over midnight: at 22:30 with 3 hours this gives 01:30.
     * Locale.ROOT keeps the digits ASCII so the string matches the stored time.
     */
    private static String confirm(AlertDialog dialog, int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hours);
        String time = String.format(Locale.ROOT, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        setPicker(dialog, time);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return time;
    }

    /**
     * The click shows a DialogFragment under the given tag, and its dialog is returned
     * unconfirmed.
     */
    private static AlertDialog picker(RemoteActivity ra, int button, String tag) {
        click(ra, button);
        return (AlertDialog) ((DialogFragment) ra.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Reads "HH:mm" by position: characters 0–1 are the hour and those after the colon are the
     * minute.
     */
    private static void setPicker(AlertDialog dialog, String time) {
        TimePicker p = find(dialog.getWindow().getDecorView());
        p.setHour(Integer.parseInt(time.substring(0, 2)));
        p.setMinute(Integer.parseInt(time.substring(3)));
    }

    /**
     * Depth-first search of the dialog's view tree; the loop does not run for views that are not
     * groups, and null means no TimePicker was found.
     */
    private static TimePicker find(View v) {
        if (v instanceof TimePicker) {
            return (TimePicker) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TimePicker p = find(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private static void touchPage(ViewPager pager) {
        // Sends only ACTION_DOWN, at 0,0, to the first page's button; that is enough to trigger
        // the mode checks.
        TextView page = ((RemoteActivity.CustomViewGroup) pager.getChildAt(0)).getButton();
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(android.app.Activity a, int id) {
        // Index 1 of getCompoundDrawables is the top drawable (left, top, right, bottom); the
        // shadow reports the resource it was built from.
        return shadowOf(((TextView) a.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(Dialog d, int which) {
        ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Ignores success and throws on error, so a failed registration or login fails the test at
     * once.
     */
    private static class Account implements ILoginCallback, IRegisterCallback {
        @Override
        public void onSuccess(User user) {
        }

        @Override
        public void onError(String code, String error) {
            throw new AssertionError(error);
        }
    }

    /**
     * Same rule for timer calls: any error fails the test where the call is made.
     */
    private static class Status implements IResultStatusCallback {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(String code, String msg) {
            throw new AssertionError(msg);
        }
    }
}
