/*
 * Walks through adding a unit from the configuration screens on SimulatedLan. The dashboard's add
 * dialog hands the SSID and password to AuxConfiguration, and the screen waits until a unit joins.
 * Naming the unit and choosing a room then update the unit, its database row and the group in
 * shared preferences. Every screen built is kept in screens so that tearDown can end its progress
 * thread.
 */
package com.sydadex.smartapp.activity;

import static com.sydadex.smartapp.CoreTestSupport.alertText;
import static com.sydadex.smartapp.CoreTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.broadlink.blnetworkunit.SimulatedAuxUnit;
import cn.com.broadlink.blnetworkunit.SimulatedLan;

import com.sydadex.smartapp.CoreTestSupport;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.db.ManageDevice;
import com.sydadex.smartapp.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J9: adding an AUX unit through the Wi-Fi configuration screens, on the simulated LAN. */
@RunWith(RobolectricTestRunner.class)
public class AuxconfigConfigurationTest {

    @Before
    public void setUp() {
        CoreTestSupport.reset();
        // Both permissions are granted up front; nameChecks takes one of them back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private final List<Activity> screens = new ArrayList<>();

    /** The screens' progress-ring threads run on for 100 s: end them with the test. */
    @After
    public void tearDown() {
        for (Activity a : screens) {
            // Sets the private mTime field to 100 by reflection, the value the thread runs up to;
            // the field name must match the screens' code.
            ReflectionHelpers.setField(a, "mTime", 100);
        }
    }

    private Activity configure(Class<? extends Activity> screen, Intent intent) {
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        screens.add(a);
        return a;
    }

    private Activity configure(Class<? extends Activity> screen, String ssid) {
        return configure(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("config_ssid", ssid).putExtra("config_password", "secret"));
    }

    /**
     * Types the name and clicks finish, then idles the looper so the click's work and its dialog
     * are in place before the caller reads the alert.
     */
    private static void finishWith(Activity a, String name) {
        ((EditText) a.findViewById(R.id.tv_add_device_name)).setText(name);
        a.findViewById(R.id.tv_finish_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses the positive button of the dialog shown last (its click arrives through the looper). */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The id of the device that the stored room belongs to. */
    private static String groupDevice(Activity a) {
        // Reads the group back from shared preferences and gets its private id field by
        // reflection.
        return ReflectionHelpers.getField(Constants.get_Group_From_AuxShared_Prefs(a), "id");
    }

    @Test
    public void addFromDashboard() throws Exception {
        Activity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        dashboard.findViewById(R.id.btnaddDevice).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_ssid)).setText("HomeNet");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_wifi_password)).setText("secret");
        ok();
        // OK in the add dialog must start AuxConfiguration with the typed SSID and password as
        // extras.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AuxConfiguration.class.getName(), next.getComponent().getClassName());
        assertEquals("HomeNet", next.getStringExtra("config_ssid"));
        assertEquals("secret", next.getStringExtra("config_password"));
        Activity a = configure(AuxConfiguration.class, next);

        // rl becomes visible once configuration has succeeded; idleUntil lets the screen's worker
        // thread run meanwhile.
        idleUntil(() -> a.findViewById(R.id.rl).getVisibility() == View.VISIBLE);
        // The first online unit is the one just configured, and it must have joined the given
        // SSID.
        SimulatedAuxUnit unit = SimulatedLan.onlineUnits().get(0);
        assertEquals("HomeNet", unit.getSsid());
        a.findViewById(R.id.btn_rename).performClick();
        a.findViewById(R.id.tv_living).performClick();
        finishWith(a, "Living AC");
        // Success must reach three places: the unit on the LAN, the database row keyed by MAC, and
        // the living group whose id is the unit's MAC.
        idleUntil(() -> "Successfully updated.".equals(alertText()));
        assertEquals("Living AC", unit.getName());
        assertEquals("Living AC", CoreTestSupport.dao().queryForId(unit.getMac()).getDeviceName());
        assertEquals("living", Constants.get_Group_From_AuxShared_Prefs(a).getGroupName());
        assertEquals(unit.getMac(), groupDevice(a));

        // OK on the success dialog goes back to the dashboard, whose list must then show the
        // single renamed unit.
        ok();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(DashboardActivity.class, home).setup().get().findViewById(R.id.lv_aux_device);
        idleUntil(() -> list.getCount() == 1);
        assertEquals("Living AC", ((ManageDevice) list.getAdapter().getItem(0)).getDeviceName());
    }

    @Test
    public void newScreenConfiguresToo() throws Exception {
        Activity a = configure(AuxConfigurationNew.class, "HomeNet");
        idleUntil(() -> a.findViewById(R.id.rl).getVisibility() == View.VISIBLE);
        // The newer screen reports success with a toast that ends in the joined unit's MAC, and
        // the whole text is compared exactly.
        assertEquals("设备配置成功！Mac：" + SimulatedLan.onlineUnits().get(0).getMac(), ShadowToast.getTextOfLatestToast());
        finishWith(a, "Hall AC");
        idleUntil(() -> "Successfully updated.".equals(alertText()));
        assertEquals(SimulatedLan.onlineUnits().get(0).getMac(), groupDevice(a));
    }

    /** Empty, over-long and special-character names are refused; the room is kept anyway. */
    @Test
    public void nameChecks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity a = configure(AuxConfiguration.class, "HomeNet");
        // A name made only of spaces gets the empty-name alert.
        finishWith(a, "   ");
        assertEquals("Please enter device name.", alertText());
        // This name has 32 characters, over the limit of 25.
        finishWith(a, "An air conditioner name too long");
        assertEquals("Device name should not exceed 25 characters.", alertText());
        // This name is within 25 characters, so the refusal comes from the character check alone.
        finishWith(a, "Bedroom \uD83D\uDE00");
        assertEquals("Device name should not contain special characters.", alertText());
        assertEquals("Default", Constants.get_Group_From_AuxShared_Prefs(a).getGroupName());
    }

    /** A network the unit cannot join ends in the connection-error dialog, which closes the screen. */
    @Test
    public void emptySsidFails() throws Exception {
        Activity a = configure(AuxConfiguration.class, "");
        // Waits for any dialog to be showing; here it is the connection error, the ring stays
        // invisible and no unit joins.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Connection error.Please try again.", alertText());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.rl).getVisibility());
        assertTrue(SimulatedLan.onlineUnits().isEmpty());
        ok();
        // OK on the error dialog must finish the screen.
        assertTrue(a.isFinishing());
    }
}
