/*
 * Shared helpers for the core tests. reset clears the application's static state, SimulatedLan,
 * TuyaCloud and the ORMLite helper, so each test starts empty. storedUnit then seeds a unit into
 * both the LAN and the database through dao. signIn and idleUntil drive asynchronous work by
 * pumping the main looper, and alertText and shownTemperature read what the screens display.
 */
package com.sydadex.smartapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.broadlink.blnetworkunit.SimulatedLan;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sydadex.smartapp.carousel.TempPager;
import com.sydadex.smartapp.db.DatabaseHelper;
import com.sydadex.smartapp.db.ManageDevice;
import com.sydadex.smartapp.db.ManageDeviceDao;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.TuyaUser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Test helper of the core area: fresh app state, stored units, an account, waiting. */
public class CoreTestSupport {

    /** Forgets what the previous test's application left in static fields. */
    public static void reset() {
        TuyaSmartApp.mBlNetworkUnit = null;
        TuyaSmartApp.mControlDevice = null;
        // The lists are cleared in place rather than replaced, so code that already holds
        // allDeviceList or subIDs sees the empty list.
        TuyaSmartApp.allDeviceList.clear();
        TuyaSmartApp.subIDs.clear();
        TuyaSmartApp.errorList = null;
        SimulatedLan.reset();
        TuyaCloud.reset();
        // With the cached helper dropped, the next getHelper call in dao() builds a helper again
        // for the current application instead of reusing the previous test's.
        OpenHelperManager.setHelper(null);
    }

    public static ManageDeviceDao dao() throws Exception {
        return new ManageDeviceDao(OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class));
    }

    /** A unit on the simulated LAN that is also stored, as a configured unit is. */
    public static ManageDevice storedUnit(int type, String mac, String name, int order) throws Exception {
        SimulatedLan.addUnit(type, mac, name);
        ManageDevice device = new ManageDevice();
        device.setDeviceMac(mac);
        device.setDeviceName(name);
        // The type is narrowed to short, so a value above 32767 would wrap; 20010 fits unchanged.
        device.setDeviceType((short) type);
        device.setOrder(order);
        dao().create(device);
        return device;
    }

    /** A new account (with its simulated cloud AC), logged in. */
    public static void signIn(final String email, final String password) throws Exception {
        // Login starts only from the registration success callback, and both error callbacks do
        // nothing, so any failure shows up only as the timeout of idleUntil below.
        TuyaUser.getUserInstance().registerAccountWithEmail("91", email, password, new IRegisterCallback() {
            public void onSuccess(User user) {
                TuyaUser.getUserInstance().loginWithEmail("91", email, password, new ILoginCallback() {
                    public void onSuccess(User user) {
                    }

                    public void onError(String code, String error) {
                    }
                });
            }

            public void onError(String code, String error) {
            }
        });
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return TuyaUser.getUserInstance().isLogin();
            }
        });
    }

    /** Runs the main looper until the condition holds (worker and Timer threads are real). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Polls up to 200 times with 25 ms sleeps, about 5 s plus the idling time. The condition
        // is checked after each idle, so callbacks posted to the main looper are delivered first.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The message of the dialog shown last. */
    public static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must exist and hold a TextView with the platform message id; otherwise
        // the call or cast throws.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The temperature on the carousel page drawn nearest the middle of the carousel. */
    public static int shownTemperature(TempPager carousel) {
        ViewPager pager = carousel.getViewPager();
        int shown = 0;
        float nearest = Float.MAX_VALUE;
        // Picks the page whose centre is nearest the carousel's centre. A page's position is the
        // pager's left plus the page's left minus the scroll, and half of each width is added or
        // subtracted so that centres are compared.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            float distance = Math.abs(pager.getLeft() + page.getLeft() - pager.getScrollX()
                    + page.getWidth() / 2f - carousel.getWidth() / 2f);
            if (distance < nearest) {
                nearest = distance;
                // Every non-digit is stripped, so a label like 24°C yields 24, a minus sign is
                // lost, and a label with no digits makes parseInt throw.
                shown = Integer.parseInt(((TextView) ((ViewGroup) page).getChildAt(0)).getText().toString().replaceAll("\\D", ""));
            }
        }
        // Returns 0 when the pager has no children.
        return shown;
    }
}
