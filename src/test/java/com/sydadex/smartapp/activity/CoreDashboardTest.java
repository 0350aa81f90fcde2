/*
 * Drives DashboardActivity under Robolectric against fixtures that each test seeds before the
 * screen opens: stored AUX units from storedUnit, cloud devices from signIn, and LAN units
 * answered through SimulatedLan. The lists are filled when the activity is set up, so data is
 * seeded first and open() (or an inline setup) comes after. The helpers act on the views open()
 * stores: swipe fires the refresh listener directly and times it, tap clicks an AUX row and waits
 * for the remote-screen intent, and okay presses the newest dialog's positive button. The tests
 * also check state the screen leaves in TuyaSmartApp and the stored-device DAO.
 */
package com.sydadex.smartapp.activity;

import static com.sydadex.smartapp.CoreTestSupport.idleUntil;
import static com.sydadex.smartapp.CoreTestSupport.signIn;
import static com.sydadex.smartapp.CoreTestSupport.storedUnit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SimulatedAuxUnit;
import cn.com.broadlink.blnetworkunit.SimulatedLan;

import com.norvidor.blauxparse.AuxInfo;
import com.norvidor.blauxparse.BLAuxParse;
import com.norvidor.blauxparse.DescWrapUnit;
import com.sydadex.smartapp.AcPeriodTaskUnit;
import com.sydadex.smartapp.CoreTestSupport;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.TuyaSmartApp;
import com.sydadex.smartapp.db.ManageDevice;
import com.sydadex.smartapp.utils.DataPassthroughtUnit;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.TuyaUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** J8 device list, J10 opening an AUX unit, J15 a hub's sub-units (dashboard side). */
@RunWith(RobolectricTestRunner.class)
public class CoreDashboardTest {

    /**
     * Assigned by open(), or inline in the test that skips it; every helper reads them, so they
     * stay null until one of those runs.
     */
    private DashboardActivity dashboard;
    private ListView aux;
    private ListView cloud;

    @Before
    public void setUp() {
        // Runs before each test, because later counts such as three or one stored devices assume
        // no units left from an earlier test.
        CoreTestSupport.reset();
        // The last test denies READ_PHONE_STATE and never waits for TuyaSmartApp.mBlNetworkUnit,
        // so these grants are what the other tests rely on when open() waits for that unit.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void open() throws Exception {
        dashboard = Robolectric.setupActivity(DashboardActivity.class);
        aux = dashboard.findViewById(R.id.lv_aux_device);
        cloud = dashboard.findViewById(R.id.lv_device_list);
        // The network unit is set after setup returns, and a tap before it exists takes the error
        // path the last test checks, so the wait comes before any tap.
        idleUntil(() -> TuyaSmartApp.mBlNetworkUnit != null);
    }

    /** Pulls to refresh; returns how long the refresh held the UI thread, in ms. */
    private long swipe() throws Exception {
        SwipeRefreshLayout layout = dashboard.findViewById(R.id.swipe_container);
        // mListener is SwipeRefreshLayout's private refresh listener; calling onRefresh through
        // reflection skips the gesture, so the measured time covers only the work done on this
        // thread.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        long start = System.nanoTime();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Nanoseconds to milliseconds: 250,000,000 ns gives 250. The looper is idled only after
        // this, so posted results are applied but not counted.
        long held = (System.nanoTime() - start) / 1000000;
        shadowOf(dashboard.getMainLooper()).idle();
        return held;
    }

    private void okay() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click, such as a delete and its result dialog, run before
        // the caller asserts.
        shadowOf(dashboard.getMainLooper()).idle();
    }

    /** Taps AUX row i and returns the remote screen's intent. */
    private Intent tap(int i) throws Exception {
        // Passes no view and uses i as both position and id, which is all the row listener reads
        // here.
        aux.performItemClick(null, i, i);
        final Intent[] started = new Intent[1];
        // The lambda stores into a one-element array because it cannot assign a local.
        // getNextStartedActivity takes the intent off the queue, so each tap sees only the start
        // it caused.
        idleUntil(() -> (started[0] = shadowOf(dashboard).getNextStartedActivity()) != null);
        assertEquals(AuxRemoteActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void listsStoredAuxUnitsAndCloudDevicesShowsTheEmptyStateAndRefreshesOnSwipe() throws Exception {
        signIn("list@example.com", "secret1");
        // Removing the account's only cloud device leaves both lists empty, which is what shows
        // the background tip.
        TuyaCloud.remove(TuyaUser.getDeviceInstance().getDevList().get(0).getDevId());
        open();
        View empty = dashboard.findViewById(R.id.list_background_tip);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, aux.getCount() + cloud.getCount());

        // A stored unit plus a second account that owns one cloud device; nothing on screen
        // changes until the swipe reloads both lists.
        storedUnit(10, "b4430d000010", "Living", 0);
        signIn("list2@example.com", "secret1");
        swipe();
        // The cloud list is filled later than the AUX list, so only its count is waited for.
        idleUntil(() -> cloud.getCount() == 1);
        assertEquals(1, aux.getCount());
        assertEquals("Living", ((ManageDevice) aux.getAdapter().getItem(0)).getDeviceName());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void tappingAnAuxUnitQueriesItAndOpensTheRemote() throws Exception {
        storedUnit(10, "b4430d000011", "Bed", 0);
        storedUnit(20010, "b4430d000012", "Hall", 1);
        open();
        // Both rows go through the same query: each tap makes the adapter's row
        // TuyaSmartApp.mControlDevice and fills its AuxInfo, with tem 26 and no period tasks.
        for (int i = 0; i < 2; i++) {
            tap(i);
            ManageDevice device = TuyaSmartApp.mControlDevice;
            assertEquals(aux.getAdapter().getItem(i), device);
            assertEquals(26, device.getAuxInfo().tem);
            assertTrue(device.getPeriodTaskList().isEmpty());
        }
        // a unit with an on timer, then one without: the second gets no times of the first
        new DataPassthroughtUnit(new BLNetworkUnit()).sendData("b4430d000012", (short) 20010,
                new BLAuxParse().addPeriodTask(2, new DescWrapUnit(2).put(new AuxInfo(), AcPeriodTaskUnit.getDefaultTimer(0, null))), true);
        // Row 1 is Hall, whose unit has just been sent a period task, so its intent carries an
        // ontime; row 0 (Bed) is tapped next to prove those extras do not carry over.
        assertNotNull(tap(1).getStringExtra("ontime"));
        Intent next = tap(0);
        assertNull(next.getStringExtra("ontime"));
        assertNull(next.getStringExtra("offtime"));
        SimulatedLan.setOnline("b4430d000011", false);
        // Clicks directly rather than through tap(), because an offline unit opens no screen and
        // tap() would wait for an intent that never comes.
        aux.performItemClick(null, 0, 0);
        idleUntil(() -> CoreTestSupport.alertText().length() > 0);
        assertEquals(dashboard.getString(R.string.content_device_offline), CoreTestSupport.alertText());
    }

    @Test
    public void aHubsSubUnitsAreDiscoveredListedAndOpened() throws Exception {
        storedUnit(SimulatedAuxUnit.TYPE_HUB, "b4430d000020", "Hub", 0);
        SimulatedAuxUnit hub = SimulatedLan.unit("b4430d000020");
        open();
        // The hub plus its two discovered sub-units make three stored rows.
        idleUntil(() -> CoreTestSupport.dao().queryForAll().size() == 3);
        assertEquals(0, aux.getCount()); // the hub itself is not listed
        // the hub's two sub-units are asked on a worker: the screen does not wait 200 ms for each
        assertTrue(swipe() < 300);
        assertEquals(2, aux.getCount());
        SimulatedAuxUnit.Sub second = hub.subUnits(true, null).get(1);
        ManageDevice row = (ManageDevice) aux.getAdapter().getItem(1);
        // A sub-unit row's MAC is the hub's MAC, a colon, then the sub-unit's did.
        assertEquals("b4430d000020:" + second.getDid(), row.getDeviceMac());
        assertEquals(second.getName(), row.getDeviceName());
        assertEquals(2, row.getSubDevice());

        // Puts error 1 on that sub-unit; each tap must carry it into the control device's AcInfo.
        second.setError(1);
        for (int i = 0; i < 2; i++) { // the second time with the error texts already read
            tap(1);
            assertEquals(row, TuyaSmartApp.mControlDevice);
            assertEquals(1, TuyaSmartApp.mControlDevice.getAcInfo().error);
        }
    }

    @Test
    public void withoutTheNetworkUnitATapShowsAnErrorAndARemovalGoesThrough() throws Exception {
        // Without this permission the network unit is not expected, so this test sets up the
        // activity itself instead of calling open(), which would wait for that unit.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        storedUnit(10, "b4430d000031", "Bed", 0);
        storedUnit(20010, "b4430d000032", "Hall", 1);
        dashboard = Robolectric.setupActivity(DashboardActivity.class);
        aux = dashboard.findViewById(R.id.lv_aux_device);
        idleUntil(() -> aux.getCount() == 2);
        aux.performItemClick(null, 0, 0);
        // With no network unit, a tap ends in the generic error alert instead of the remote
        // screen.
        idleUntil(() -> CoreTestSupport.alertText().equals("Something went wrong.Please try again."));

        // Calls the long-click listener directly; okay() then confirms the removal prompt.
        aux.getOnItemLongClickListener().onItemLongClick(aux, null, 0, 0);
        okay();
        assertEquals("Successfully Deleted the device.", CoreTestSupport.alertText());
        // The two stored units drop to one once the delete has run.
        idleUntil(() -> CoreTestSupport.dao().queryForAll().size() == 1);
        // Dismisses the success alert; the list shows one row only after that.
        okay();
        idleUntil(() -> aux.getCount() == 1);
    }

    @Test
    public void opensAfterACloudRemoteWasLeftWhileLoading() throws Exception {
        signIn("left@example.com", "secret1");
        Intent remote = new Intent(RuntimeEnvironment.getApplication(), RemoteActivity.class)
                .putExtra(RemoteActivity.INTENT_DEVID, TuyaUser.getDeviceInstance().getDevList().get(0).getDevId());
        // The remote is set up and torn down without idling, so it is left while still loading;
        // the dashboard must still list the device afterwards.
        Robolectric.buildActivity(RemoteActivity.class, remote).setup().pause().stop().destroy();
        open();
        assertEquals(1, cloud.getCount());
    }
}
