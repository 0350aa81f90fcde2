/*
 * Drives the AUX remote and its settings screen under Robolectric against simulated units on a
 * simulated LAN, and checks both what the screen shows and the bytes the unit ends up holding.
 * Each test stores a unit and may put a state into it through the app's own frame and transport.
 * It then opens the remote by tapping the dashboard row, so the shared TuyaSmartApp control-device
 * fields are filled the same way the app fills them. The helpers share the `remote` controller
 * field, which tearDown closes. Waits go through CoreTestSupport.idleUntil, which keeps checking a
 * condition while work finishes off the main thread.
 */
package com.sydadex.smartapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;
import cn.com.broadlink.blnetworkunit.SimulatedAuxUnit;
import cn.com.broadlink.blnetworkunit.SimulatedLan;

import com.norvidor.blauxparse.AuxInfo;
import com.norvidor.blauxparse.AuxPeriodTaskInfo;
import com.norvidor.blauxparse.BLAuxParse;
import com.norvidor.blauxparse.BLDataPassthroughPeriodTaskInfo;
import com.norvidor.blauxparse.DescWrapUnit;
import com.sydadex.smartapp.AcPeriodTaskUnit;
import com.sydadex.smartapp.CoreTestSupport;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.TuyaSmartApp;
import com.sydadex.smartapp.carousel.TempPager;
import com.sydadex.smartapp.db.ManageDevice;
import com.sydadex.smartapp.time.RadialPickerLayout;
import com.sydadex.smartapp.utils.Constants;
import com.sydadex.smartapp.utils.DataPassthroughtUnit;

import com.tuya.smart.sdk.TuyaUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The AUX remote and settings screens against simulated units: opening (J10), commands (J11),
 * timers (J12), offline (J13), settings (J14), a hub's sub-unit (J15).
 */
@RunWith(RobolectricTestRunner.class)
public class AuxremoteRemoteTest {

    /**
     * Address of the simulated unit most tests store; the hub test builds its own addresses.
     */
    static final String MAC = "b4430d000101";
    /**
     * Controller of the remote opened by remote(); tearDown takes it through pause, stop and
     * destroy so its timers end, and tests that close it themselves set it to null first.
     */
    ActivityController<AuxRemoteActivity> remote;

    @Before
    public void setUp() throws Exception {
        // Reset comes before the sign-in, so the account is created in the freshly cleared state
        // rather than being wiped by it.
        CoreTestSupport.reset();
        CoreTestSupport.signIn("aux@example.com", "secret12");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Null when the test opened no remote or already destroyed it itself.
        if (remote != null) {
            remote.pause().stop().destroy();
        }
    }

    /** Taps the dashboard's AUX row of that name and returns the intent it starts. */
    static Intent tapRow(final String name) throws Exception {
        // setup() runs create through resume, so the dashboard starts loading its list; the rows
        // arrive later, which is why the search below waits.
        final DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        final ListView list = (ListView) dash.findViewById(R.id.lv_aux_device);
        // A one-element array lets the anonymous Callable write the row; -1 means not found yet,
        // and if two rows share the name the last one wins.
        final int[] row = {-1};
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (name.equals(((ManageDevice) list.getAdapter().getItem(i)).getDeviceName())) {
                        row[0] = i;
                    }
                }
                return row[0] >= 0;
            }
        });
        // The click fills TuyaSmartApp.mControlDevice before this method returns; the hub test
        // reads it right after tapRow.
        shadowOf(list).performItemClick(row[0]);
        final Intent[] started = new Intent[1];
        // Started intents are taken one at a time, and any that is not for AuxRemoteActivity is
        // passed over until the remote's own intent appears.
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = shadowOf(dash).getNextStartedActivity();
                if (i != null && i.getComponent() != null
                        && i.getComponent().getClassName().equals(AuxRemoteActivity.class.getName())) {
                    started[0] = i;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Opens the remote with the dashboard's intent and waits for its first poll. */
    AuxRemoteActivity remote(Intent intent) throws Exception {
        // Kept by reference, so the wait below can tell when a poll has replaced this object.
        final AuxInfo read = TuyaSmartApp.mControlDevice.getAuxInfo();
        remote = Robolectric.buildActivity(AuxRemoteActivity.class, intent).setup();
        final AuxRemoteActivity a = remote.get();
        // the first poll has put the unit's state in place of the one the dashboard read
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // An identity check: any new AuxInfo counts, even one whose fields equal the old
                // one.
                return a.getAuxInfo() != read;
            }
        });
        return a;
    }

    AuxRemoteActivity open(String name) throws Exception {
        return remote(tapRow(name));
    }

    /**
     * Index 1 of getCompoundDrawables is the top drawable, and its source resource id is returned
     * so asserts can compare it with R.drawable ids.
     */
    static int icon(AuxRemoteActivity a, int id) {
        return shadowOf(((Button) a.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    static String text(AuxRemoteActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Tests read these bytes by position: index 0 follows the power tap, 1 the mode, 2 the
     * temperature.
     */
    static byte[] stateOf(String mac) {
        return SimulatedLan.unit(mac).getState();
    }

    /**
     * Fields not set here keep AuxInfo's defaults; the Fahrenheit test sets tempUnit itself after
     * this call.
     */
    static AuxInfo aux(int open, int mode, int tem, int wind, int panMode, int panType) {
        AuxInfo info = new AuxInfo();
        info.open = open;
        info.mode = mode;
        info.tem = tem;
        info.windSpeed = wind;
        info.panMode = panMode;
        info.panType = panType;
        return info;
    }

    /** Puts the unit in a state through the app's own frame and transport. */
    static void setUnitState(String mac, int type, AuxInfo info) {
        // A new BLNetworkUnit is used, not TuyaSmartApp.mBlNetworkUnit, so a LossyLan installed by
        // a test cannot drop this write.
        new DataPassthroughtUnit(new BLNetworkUnit()).sendData(mac, (short) type, new BLAuxParse().controlAux(info));
    }

    /** Taps the button and waits until the screen shows the toast. */
    static void tap(AuxRemoteActivity a, int id, final String toast) throws Exception {
        // performClick runs at once, but the toast follows the unit's answer, hence the wait; if
        // the latest toast already holds the same text, the wait ends immediately, so consecutive
        // taps expect different texts.
        a.findViewById(id).performClick();
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void dashboardTapOpensRemoteShowingUnitState() throws Exception {
        // The state is written before the dashboard is opened, so the dashboard reads power on,
        // fan mode, 22 degrees and wind speed 2.
        CoreTestSupport.storedUnit(SimulatedAuxUnit.TYPE_V2, MAC, "Bedroom AC", 0);
        setUnitState(MAC, SimulatedAuxUnit.TYPE_V2, aux(1, 6, 22, 2, 0, 0));
        Intent intent = tapRow("Bedroom AC");
        // onCreate draws the state the dashboard read, before any poll
        ActivityController<AuxRemoteActivity> created = Robolectric.buildActivity(AuxRemoteActivity.class, intent).create();
        // Wind speed 2 written above draws speed_medium straight away.
        assertEquals(R.drawable.speed_medium, icon(created.get(), R.id.btnspeed));
        // This created-only copy is destroyed before the real one is opened, so a single instance
        // of the screen keeps running.
        created.destroy();
        AuxRemoteActivity a = remote(intent);
        assertEquals("Bedroom AC", text(a, R.id.tvTitle));
        assertEquals(MAC, TuyaSmartApp.mControlDevice.getDeviceMac());
        assertEquals(R.drawable.power, icon(a, R.id.btnpower));
        assertEquals("Fan Mode", text(a, R.id.btnMode));
        assertEquals(R.drawable.fan, icon(a, R.id.btnMode));
        assertEquals(R.drawable.speed_medium, icon(a, R.id.btnspeed));
        assertEquals(R.drawable.vertical_swing, icon(a, R.id.btnVswing));
        assertEquals(R.drawable.horizontal_swing, icon(a, R.id.btnhswing));
        assertEquals("Turbo Off", text(a, R.id.btnTurbo));
        ViewPager pager = ((TempPager) a.findViewById(R.id.pager_container)).getViewPager();
        // A carousel page is the temperature minus 16: 22 degrees shows page 6.
        assertEquals(22 - 16, pager.getCurrentItem());
        // version, info and timer queries went before
        assertEquals(Constants.HW_PLATFORM.HW_7681, TuyaSmartApp.mControlDevice.getHwPlatform());
        assertEquals(0, TuyaSmartApp.mControlDevice.getAcInfo().error);
        assertTrue(TuyaSmartApp.mControlDevice.getPeriodTaskList().isEmpty());
    }

    /** Touches a temperature page. */
    static void touchTemperature(AuxRemoteActivity a) {
        ViewPager pager = ((TempPager) a.findViewById(R.id.pager_container)).getViewPager();
        // The first page of the pager is an AuxRemoteActivity.CustomViewGroup, and its label is
        // what takes the touch.
        TextView label = ((AuxRemoteActivity.CustomViewGroup) pager.getChildAt(0)).getButton();
        // Only ACTION_DOWN is sent, and the callers read the toast with no idling in between, so
        // the refusal must be shown during this dispatch.
        label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void commandsChangeUnitAndScreenAndRefusalsHold() throws Exception {
        // A V1 unit with no state written starts switched off, and its cooling temperature later
        // shows as 26.
        CoreTestSupport.storedUnit(SimulatedAuxUnit.TYPE_V1, MAC, "Hall AC", 0);
        AuxRemoteActivity a = open("Hall AC");
        assertEquals(Constants.HW_PLATFORM.HW_8782, TuyaSmartApp.mControlDevice.getHwPlatform());
        assertEquals(R.drawable.power_off, icon(a, R.id.btnpower));
        // Mode cannot be chosen while the unit is off; the power tap below enables it.
        assertFalse(a.findViewById(R.id.btnMode).isEnabled());

        tap(a, R.id.btnpower, "AC has been switched ON");
        assertEquals(1, stateOf(MAC)[0]);
        assertEquals(R.drawable.power, icon(a, R.id.btnpower));
        assertTrue(a.findViewById(R.id.btnMode).isEnabled());

        // Byte 6 follows the speed tap and holds 3 after this one.
        tap(a, R.id.btnspeed, "Fan is now working at Low Speed");
        assertEquals(3, stateOf(MAC)[6]);
        // Successive mode taps go Dry, Fan, Auto, Cooling, as the toasts and byte 1 show.
        tap(a, R.id.btnMode, "AC is now working in Dry Mode");
        assertEquals(2, stateOf(MAC)[1]);
        assertEquals(R.drawable.dry, icon(a, R.id.btnMode));

        // Turbo is refused in dry, fan and auto mode; byte 7 stays 0 through all three, which the
        // assert after auto confirms.
        tap(a, R.id.btnTurbo, "Can’t switch on turbo in dry mode");
        tap(a, R.id.btnMode, "AC is now working in Fan Mode");
        assertEquals(6, stateOf(MAC)[1]);
        assertEquals("Fan Mode", text(a, R.id.btnMode));
        touchTemperature(a);
        assertEquals("Can’t adjust temperature in fan mode", ShadowToast.getTextOfLatestToast());
        tap(a, R.id.btnTurbo, "Can’t switch on turbo in fan mode");
        tap(a, R.id.btnMode, "AC is now working in Auto Mode");
        assertEquals(0, stateOf(MAC)[1]);
        touchTemperature(a);
        assertEquals("Can’t adjust temperature in auto mode", ShadowToast.getTextOfLatestToast());
        tap(a, R.id.btnTurbo, "Can’t switch on turbo in auto mode");
        assertEquals(0, stateOf(MAC)[7]);

        // Entering cooling moves the carousel to the unit's 26, page 10.
        tap(a, R.id.btnMode, "AC is now working in Cooling Mode");
        // the carousel shows the unit's 26
        assertEquals(26 - 16, ((TempPager) a.findViewById(R.id.pager_container)).getViewPager().getCurrentItem());
        tap(a, R.id.btnTurbo, "Turbo Mode has been turned On");
        assertEquals(1, stateOf(MAC)[7]);
        // Turning turbo on also writes 1 into byte 6, the byte the speed tap changed.
        assertEquals(1, stateOf(MAC)[6]);
        assertEquals("Turbo On", text(a, R.id.btnTurbo));
        assertEquals(R.drawable.turbo_on, icon(a, R.id.btnTurbo));
        tap(a, R.id.btnVswing, "Vertical Swing has been turned On");
        // Each swing switched on is seen as 0 in its byte, 8 for vertical and 9 for horizontal.
        assertEquals(0, stateOf(MAC)[8]);
        assertEquals(R.drawable.vertical_swing, icon(a, R.id.btnVswing));
        tap(a, R.id.btnhswing, "Horizontal Swing has been turned On");
        assertEquals(0, stateOf(MAC)[9]);
        assertEquals(R.drawable.horizontal_swing, icon(a, R.id.btnhswing));

        ((TempPager) a.findViewById(R.id.pager_container)).getViewPager().setCurrentItem(24 - 16);
        // Page 8 is 24 degrees; the screen sends it without a tap, so the test waits until the
        // unit holds 24.
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return stateOf(MAC)[2] == 24;
            }
        });

        tap(a, R.id.btnpower, "AC has been switched OFF");
        assertEquals(0, stateOf(MAC)[0]);
        assertEquals(R.drawable.power_off, icon(a, R.id.btnpower));
        // Turbo is disabled again while the unit is off, like mode at the start.
        assertFalse(a.findViewById(R.id.btnTurbo).isEnabled());
    }

    /**
     * The fixed qualifiers give the carousel a known width, so the half-width drag below covers
     * the same distance on every run.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void carouselShowsUnitTemperatureAndASlowDragStepsOneDegree() throws Exception {
        CoreTestSupport.storedUnit(SimulatedAuxUnit.TYPE_V2, MAC, "Bedroom AC", 0);
        setUnitState(MAC, SimulatedAuxUnit.TYPE_V2, aux(1, 1, 22, 2, 0, 0));
        TempPager carousel = (TempPager) open("Bedroom AC").findViewById(R.id.pager_container);
        assertEquals(22, CoreTestSupport.shownTemperature(carousel));

        // a slow drag of half the screen to the left, one move each 100 ms
        long down = SystemClock.uptimeMillis();
        // The drag starts at mid-width; move i goes to x - x*i/10, so with x = 540 the points run
        // 540, 486, ... down to 0 after ten moves.
        float x = carousel.getWidth() / 2f;
        for (int i = 0; i <= 10; i++) {
            carousel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x - x * i / 10, 100, 0));
            // 100 ms of clock between moves keeps the drag slow, so its release is not taken as a
            // fling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        carousel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 100, 0));
        // Waiting for any change and then asserting exactly 23 proves the drag moved one degree,
        // not several.
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return stateOf(MAC)[2] != 22;
            }
        });
        assertEquals(23, stateOf(MAC)[2]);
        assertEquals(23, CoreTestSupport.shownTemperature(carousel));
    }

    @Test
    public void unitOfflineShowsBannerAndDialog() throws Exception {
        CoreTestSupport.storedUnit(SimulatedAuxUnit.TYPE_V2, MAC, "Bedroom AC", 0);
        AuxRemoteActivity a = open("Bedroom AC");
        // The active network is kept so it can be restored after the offline case.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast makes the screen's receiver look at the now-missing network and show the
        // banner.
        a.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_off_line).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        // Refresh checks the network again after it is restored and hides the banner before
        // returning.
        a.findViewById(R.id.tvRefresh).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.v_off_line).getVisibility());

        tap(a, R.id.btnpower, "AC has been switched ON");
        // With the unit offline, the next power tap ends in the offline dialog, whose positive
        // button closes the screen.
        SimulatedLan.setOnline(MAC, false);
        a.findViewById(R.id.btnpower).performClick();
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals(a.getString(R.string.content_device_offline), CoreTestSupport.alertText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    /** A LAN on which a V1 unit's answers get lost (null) while lost is set. */
    static class LossyLan extends BLNetworkUnit {
        /**
         * Volatile because the test thread sets it while sends run on other threads.
         */
        volatile boolean lost;

        @Override
        public SendDataResultInfo oldSendData(String mac, byte[] data, short cmd, int l, int r, int n) {
            // A null result stands for an answer that never arrives; every other send goes through
            // unchanged.
            return lost ? null : super.oldSendData(mac, data, cmd, l, r, n);
        }
    }

    @Test
    public void refusedOrLostCommandsLeaveTheButtonsFree() throws Exception {
        CoreTestSupport.storedUnit(SimulatedAuxUnit.TYPE_V1, MAC, "Hall AC", 0);
        Intent intent = tapRow("Hall AC");
        LossyLan lan = new LossyLan();
        // Installed after tapRow, so the dashboard used the normal LAN while the remote sends
        // through this one.
        TuyaSmartApp.mBlNetworkUnit = lan;
        final AuxRemoteActivity a = remote(intent);
        // without a network each tap is refused, none is left waiting
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Two taps in a row: the second is refused too, which shows the first did not stay
        // pending.
        a.findViewById(R.id.btnpower).performClick();
        a.findViewById(R.id.btnpower).performClick();
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // an answer that never comes shows the banner, and the next tap is sent
        lan.lost = true;
        a.findViewById(R.id.btnpower).performClick();
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.v_off_line).getVisibility() == View.VISIBLE;
            }
        });
        lan.lost = false;
        a.findViewById(R.id.btnpower).performClick();
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The prefix matches either ON or OFF, since the lost tap may or may not have
                // changed the unit.
                return ShadowToast.getTextOfLatestToast().startsWith("AC has been switched");
            }
        });
    }

    /** The screen's poll timer; null while none is set. */
    static Object pollTimer(AuxRemoteActivity a) {
        // Read by reflection through the private field's name, so renaming that field breaks this
        // helper.
        return ReflectionHelpers.getField(a, "mRefreshEairTimer");
    }

    @Test
    public void leftScreenKeepsNoPollNorTimerCheck() throws Exception {
        CoreTestSupport.storedUnit(SimulatedAuxUnit.TYPE_V2, MAC, "Bedroom AC", 0);
        final AuxRemoteActivity a = open("Bedroom AC");
        // a command answered after the screen paused starts no poll; resuming does
        a.findViewById(R.id.btnpower).performClick();
        remote.pause();
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // clickCount returning to 0 marks the answer as handled, after the pause.
                return a.clickCount == 0;
            }
        });
        assertEquals(1, stateOf(MAC)[0]);
        // The answer came after the pause, so no poll timer was set.
        assertNull(pollTimer(a));
        remote.resume();
        assertTrue(pollTimer(a) != null);
        // the timer buttons' 500 ms check ends with the screen
        remote.pause().stop().destroy();
        // Null so tearDown does not destroy the screen a second time.
        remote = null;
        // Message 0 on queryTimeHandler is the timer buttons' repeating check; none may be left
        // once the screen is destroyed.
        assertFalse(a.queryTimeHandler.hasMessages(0));
    }

    /** Opens the picker by its button, sets the time (unless hour < 0) and presses which. */
    static void pick(AuxRemoteActivity a, int button, String tag, int hour, int minute, int which) {
        // The button shows a DialogFragment under the given tag; idling lets that transaction run
        // before the lookup.
        a.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog d = (android.app.AlertDialog)
                ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
        // A negative hour leaves the picker on the time it opened with.
        if (hour >= 0) {
            RadialPickerLayout picker = find(d.getWindow().getDecorView());
            picker.setHour(hour);
            picker.setMinute(minute);
        }
        // The tests press POSITIVE to set a timer and NEUTRAL to remove it.
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search of the view tree; it returns the first picker found, or null.
     */
    static RadialPickerLayout find(View v) {
        if (v instanceof RadialPickerLayout) {
            return (RadialPickerLayout) v;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group ends the
        // loop without a cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RadialPickerLayout p = find(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** The unit's period tasks, read through the app's parser: onOrOff per task, -1 if disabled. */
    static String tasksOf(String mac, int type) {
        // Like setUnitState, this uses a fresh BLNetworkUnit so a test's LossyLan cannot hide the
        // list.
        SendDataResultInfo r = new DataPassthroughtUnit(new BLNetworkUnit())
                .sendData(mac, (short) type, new BLAuxParse().querryPeriodTaskList(), true);
        StringBuilder sb = new StringBuilder();
        for (BLDataPassthroughPeriodTaskInfo t : new BLAuxParse().parsePeriodTaskList(r.data)) {
            // For example "1 0" is an enabled on task then an enabled off task, "-1 0" the same
            // with the on task disabled, and "" no tasks at all.
            sb.append(t.isEnable ? DescWrapUnit.get(t).onOrOff : -1).append(' ');
        }
        return sb.toString().trim();
    }

    /** Runs the screen's 500 ms timer poll until the button shows the text. */
    static void waitText(final AuxRemoteActivity a, final int id, final String expected) throws Exception {
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each check moves the main clock 500 ms, so the screen's timer check runs and can
                // update the button text.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return expected.equals(text(a, id));
            }
        });
    }

    @Test
    public void timersBecomeUnitPeriodTasks() throws Exception {
        CoreTestSupport.storedUnit(SimulatedAuxUnit.TYPE_V2, MAC, "Bedroom AC", 0);
        AuxRemoteActivity a = open("Bedroom AC");
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        // Two hours ahead keeps the on time in the future, and the countdown may read 01:59 or
        // 02:00 depending on the seconds, hence the 0[12] in the pattern below.
        Calendar on = Calendar.getInstance();
        on.add(Calendar.HOUR_OF_DAY, 2);
        pick(a, R.id.btnTimer, "timePicker", on.get(Calendar.HOUR_OF_DAY), on.get(Calendar.MINUTE), DialogInterface.BUTTON_POSITIVE);
        waitText(a, R.id.btnTimer, hm.format(on.getTime()) + " On");
        // The one task written is an on task.
        assertEquals("1", tasksOf(MAC, SimulatedAuxUnit.TYPE_V2));
        assertTrue(text(a, R.id.txtACTimer).matches(" +AC will turn ON in 0[12]:\\d\\d Hrs +"));

        Calendar off = Calendar.getInstance();
        // Three hours ahead gives the off timer a time different from the on timer's.
        off.add(Calendar.HOUR_OF_DAY, 3);
        pick(a, R.id.btnTimeroff, "timePickeroff", off.get(Calendar.HOUR_OF_DAY), off.get(Calendar.MINUTE), DialogInterface.BUTTON_POSITIVE);
        waitText(a, R.id.btnTimeroff, hm.format(off.getTime()) + " Off");
        assertEquals("1 0", tasksOf(MAC, SimulatedAuxUnit.TYPE_V2));

        // refusals: the same time again, and the off timer's time
        pick(a, R.id.btnTimer, "timePicker", -1, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Timer ON value can't be same as current time.", CoreTestSupport.alertText());
        // Picking the off timer's time for the on timer is refused with its own message.
        pick(a, R.id.btnTimer, "timePicker", off.get(Calendar.HOUR_OF_DAY), off.get(Calendar.MINUTE), DialogInterface.BUTTON_POSITIVE);
        assertEquals("You have set timer off for this time. Please set the timer for a different time.", CoreTestSupport.alertText());

        // a new on time edits the on task
        on.add(Calendar.HOUR_OF_DAY, -1);
        // One hour earlier than before; the assert below shows the task list still holds one on
        // and one off task.
        pick(a, R.id.btnTimer, "timePicker", on.get(Calendar.HOUR_OF_DAY), on.get(Calendar.MINUTE), DialogInterface.BUTTON_POSITIVE);
        waitText(a, R.id.btnTimer, hm.format(on.getTime()) + " On");
        assertEquals("1 0", tasksOf(MAC, SimulatedAuxUnit.TYPE_V2));

        // removing: the on task is disabled while the off timer stays, then both go
        pick(a, R.id.btnTimer, "timePicker", -1, 0, DialogInterface.BUTTON_NEUTRAL);
        // Removing the on timer resets its button text and leaves the task on the unit, disabled.
        waitText(a, R.id.btnTimer, "Timer On");
        assertEquals("-1 0", tasksOf(MAC, SimulatedAuxUnit.TYPE_V2));
        pick(a, R.id.btnTimeroff, "timePickeroff", -1, 0, DialogInterface.BUTTON_NEUTRAL);
        waitText(a, R.id.btnTimeroff, "Timer Off");
        // Each check also moves the clock 500 ms, so the screen's removals can go out until the
        // list is empty.
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return tasksOf(MAC, SimulatedAuxUnit.TYPE_V2).isEmpty();
            }
        });
        // With no timers left, the countdown text is hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.txtACTimer).getVisibility());
    }

    @Test
    public void hubSubUnitOpensWithItsOwnQueries() throws Exception {
        // A sub-unit's address is the hub's address, a colon and the sub-unit's did.
        String hub = "b4430d000202";
        CoreTestSupport.storedUnit(SimulatedAuxUnit.TYPE_HUB, hub, "Hub", 0);
        // Index 1 is the second sub-unit, listed as "Sub-unit 2" with sub-device number 2.
        SimulatedAuxUnit.Sub sub = SimulatedLan.unit(hub).subUnits(true, null).get(1);
        // Error 4 is set on the sub-unit alone, so the assert below shows the error is read per
        // sub-unit.
        sub.setError(4);
        final String subMac = hub + ":" + sub.getDid();
        // the first dashboard reads the hub's sub-units into the database, the next one lists them
        Robolectric.buildActivity(DashboardActivity.class).setup();
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return CoreTestSupport.dao().getDeviceByMac(subMac) != null;
            }
        });
        // tapRow builds a second dashboard, which lists the sub-units just stored.
        Intent intent = tapRow("Sub-unit 2");
        assertEquals(subMac, TuyaSmartApp.mControlDevice.getDeviceMac());
        assertEquals(2, TuyaSmartApp.mControlDevice.getSubDevice());
        // The sub-unit's error is already known after the tap, before the remote opens.
        assertEquals(4, TuyaSmartApp.mControlDevice.getAcInfo().error);
        AuxRemoteActivity a = remote(intent);
        assertEquals("Sub-unit 2", text(a, R.id.tvTitle));
    }
    /** Opens the settings screen from the remote. */
    AuxSettingActivity settings(AuxRemoteActivity a) {
        // The click only records the started intent; the settings screen is built from it by hand
        // below.
        a.findViewById(R.id.iv_settings).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(AuxSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AuxSettingActivity.class, intent).setup().get();
    }

    /** Enters the name and presses Finish. */
    static void finishWith(AuxSettingActivity s, String name) {
        ((EditText) s.findViewById(R.id.tv_add_device_name)).setText(name);
        // Finish checks the name first and renames only if it passes.
        s.findViewById(R.id.btn_finish).performClick();
    }

    /**
     * Presses the positive button of the latest dialog and runs what it posted.
     */
    static void okay() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsRenameRoomDeleteAndLogout() throws Exception {
        CoreTestSupport.storedUnit(SimulatedAuxUnit.TYPE_V2, MAC, "Bedroom AC", 0);
        AuxRemoteActivity a = open("Bedroom AC");
        final AuxSettingActivity s = settings(a);
        EditText field = (EditText) s.findViewById(R.id.tv_add_device_name);
        assertEquals("Bedroom AC", field.getText().toString());
        // The name field stays disabled until Rename is pressed.
        assertFalse(field.isEnabled());
        s.findViewById(R.id.btn_rename).performClick();
        assertTrue(field.isEnabled());

        // Blank, 26 letters (one over 25) and an emoji are each refused; the unit's name is
        // unchanged afterwards.
        finishWith(s, "  ");
        assertEquals("Please enter device name.", CoreTestSupport.alertText());
        finishWith(s, "abcdefghijklmnopqrstuvwxyz");
        assertEquals("Device name should not exceed 25 characters.", CoreTestSupport.alertText());
        finishWith(s, "AC \uD83D\uDE00");
        assertEquals("Device name should not contain special characters.", CoreTestSupport.alertText());
        assertEquals("Bedroom AC", SimulatedLan.unit(MAC).getName());

        // Choosing the living-room option before Finish saves that group with the rename.
        s.findViewById(R.id.tv_living).performClick();
        finishWith(s, "Guest AC");
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Successfully renamed.".equals(CoreTestSupport.alertText());
            }
        });
        assertEquals("Guest AC", SimulatedLan.unit(MAC).getName());
        assertEquals("Guest AC", CoreTestSupport.dao().getDeviceByMac(MAC).getDeviceName());
        // The group is stored in the app's shared preferences and read back through Constants.
        assertEquals("living", Constants.get_Group_From_AuxShared_Prefs(s).getGroupName());
        okay();
        // Confirming the rename returns to the dashboard.
        assertEquals(DashboardActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        AuxSettingActivity again = settings(a);
        // Reopened settings mark the saved living-room choice with the selected background.
        assertEquals(R.drawable.btn_rename_select,
                shadowOf(again.findViewById(R.id.tv_living).getBackground()).getCreatedFromResId());
        again.findViewById(R.id.btn_delete).performClick();
        // Confirms the delete; the database row goes after the success message, hence the wait.
        okay();
        assertEquals("Successfully Deleted the device.", CoreTestSupport.alertText());
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return CoreTestSupport.dao().getDeviceByMac(MAC) == null;
            }
        });
        assertTrue(TuyaSmartApp.allDeviceList.isEmpty());

        // Logout, once confirmed, starts IotLogin, clears the login flag and signs out of the Tuya
        // account, the last off the main thread.
        again.findViewById(R.id.iv_logout).performClick();
        okay();
        assertEquals(IotLogin.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The default of true means only an explicitly stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(again).getBoolean("login", true));
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !TuyaUser.getUserInstance().isLogin();
            }
        });
    }
    @Test
    public void fahrenheitUnitKeepsItsCelsiusTemperature() throws Exception {
        CoreTestSupport.storedUnit(SimulatedAuxUnit.TYPE_V2, MAC, "Bedroom AC", 0);
        // tempUnit 1 marks the unit as Fahrenheit while its temperature byte stays a Celsius 24.
        AuxInfo info = aux(1, 1, 24, 5, 7, 7);
        info.tempUnit = 1;
        setUnitState(MAC, SimulatedAuxUnit.TYPE_V2, info);
        AuxRemoteActivity a = open("Bedroom AC");
        // the polls compare the unit's Celsius value with the screen's; nothing is written back
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of idling with 25 ms sleeps give about half a second of real time for
            // polls finishing off the main thread.
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Still 24, so no poll wrote a converted value back.
        assertEquals(24, stateOf(MAC)[2]);
        assertEquals(24 - 16, ((TempPager) a.findViewById(R.id.pager_container)).getViewPager().getCurrentItem());
    }

    @Test
    public void openedWithoutUnitStateSendsOnlyAChosenTemperature() throws Exception {
        CoreTestSupport.storedUnit(SimulatedAuxUnit.TYPE_V1, MAC, "Hall AC", 0);
        Intent intent = tapRow("Hall AC");
        LossyLan lan = new LossyLan();
        TuyaSmartApp.mBlNetworkUnit = lan;
        // the dashboard got no state of the unit: the first poll shows the unit's 26 and sends none
        TuyaSmartApp.mControlDevice.setAuxInfo(null);
        remote = Robolectric.buildActivity(AuxRemoteActivity.class, intent).setup();
        final ViewPager pager = ((TempPager) remote.get().findViewById(R.id.pager_container)).getViewPager();
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Page 10 is the unit's 26.
                return pager.getCurrentItem() == 26 - 16;
            }
        });
        assertEquals(26, stateOf(MAC)[2]);
        // Closed by hand so a second screen can be built into the same field.
        remote.pause().stop().destroy();

        // again, with the unit's answers lost for now: a tap is ignored, a swipe is sent once it answers
        TuyaSmartApp.mControlDevice.setAuxInfo(null);
        lan.lost = true;
        remote = Robolectric.buildActivity(AuxRemoteActivity.class, intent).setup();
        // Without state or an answer, this power tap is ignored rather than queued.
        remote.get().findViewById(R.id.btnpower).performClick();
        ((TempPager) remote.get().findViewById(R.id.pager_container)).getViewPager().setCurrentItem(24 - 16);
        lan.lost = false;
        CoreTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return stateOf(MAC)[2] == 24;
            }
        });
        // Power stays 0, so the ignored tap never reached the unit, while the swipe did.
        assertEquals(0, stateOf(MAC)[0]);
    }

    @Test
    public void removingBeforeTheTaskListIsReadSendsNothing() throws Exception {
        CoreTestSupport.storedUnit(SimulatedAuxUnit.TYPE_V2, MAC, "Bedroom AC", 0);
        // The default on timer is moved two hours later, wrapping past midnight with % 24: hour 23
        // becomes 1.
        AuxPeriodTaskInfo task = AcPeriodTaskUnit.getDefaultTimer(0, null);
        task.hour = (task.hour + 2) % 24;
        // Written to the unit before the screen opens, so only the dashboard's read knows of this
        // task.
        new DataPassthroughtUnit(new BLNetworkUnit()).sendData(MAC, (short) SimulatedAuxUnit.TYPE_V2,
                new BLAuxParse().addPeriodTask(2, new DescWrapUnit(2).put(new AuxInfo(), task)), true);
        AuxRemoteActivity a = open("Bedroom AC");
        assertTrue(text(a, R.id.btnTimer).endsWith(" On"));
        // the dashboard's extra shows the on timer; the screen's own list is read 1 s later
        final Throwable[] crash = new Throwable[1];
        // Catches a crash on any thread during the early removal, which would not otherwise fail
        // the test.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                crash[0] = e;
            }
        });
        // The remove comes before the screen has read its own task list.
        pick(a, R.id.btnTimer, "timePicker", -1, 0, DialogInterface.BUTTON_NEUTRAL);
        // Gives background work time to run, or crash, before the handler is put back.
        Thread.sleep(300);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash[0]);
        // The task is still there, so the early remove sent nothing.
        assertEquals("1", tasksOf(MAC, SimulatedAuxUnit.TYPE_V2));
        // After one more second the screen has read its list, so the same remove now deletes the
        // task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        pick(a, R.id.btnTimer, "timePicker", -1, 0, DialogInterface.BUTTON_NEUTRAL);
        waitText(a, R.id.btnTimer, "Timer On");
        assertEquals("", tasksOf(MAC, SimulatedAuxUnit.TYPE_V2));
    }
}
