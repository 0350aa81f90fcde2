package com.sydadex.smartapp.activity;

import static com.sydadex.smartapp.CoreTestSupport.idleUntil;
import static com.sydadex.smartapp.CoreTestSupport.signIn;
import static com.sydadex.smartapp.CoreTestSupport.storedUnit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import cn.com.broadlink.blnetworkunit.SimulatedAuxUnit;
import cn.com.broadlink.blnetworkunit.SimulatedLan;

import com.sydadex.smartapp.CoreTestSupport;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.TuyaSmartApp;
import com.sydadex.smartapp.db.ManageDevice;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.TuyaUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** J8 device list, J10 opening an AUX unit, J15 a hub's sub-units (dashboard side). */
@RunWith(RobolectricTestRunner.class)
public class CoreDashboardTest {

    private DashboardActivity dashboard;
    private ListView aux;
    private ListView cloud;

    @Before
    public void setUp() {
        CoreTestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void open() throws Exception {
        dashboard = Robolectric.setupActivity(DashboardActivity.class);
        aux = dashboard.findViewById(R.id.lv_aux_device);
        cloud = dashboard.findViewById(R.id.lv_device_list);
        idleUntil(() -> TuyaSmartApp.mBlNetworkUnit != null);
    }

    private void swipe() throws Exception {
        SwipeRefreshLayout layout = dashboard.findViewById(R.id.swipe_container);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        shadowOf(dashboard.getMainLooper()).idle();
    }

    /** Taps AUX row i and returns the remote screen's intent. */
    private Intent tap(int i) throws Exception {
        aux.performItemClick(null, i, i);
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(dashboard).getNextStartedActivity()) != null);
        assertEquals(AuxRemoteActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void listsStoredAuxUnitsAndCloudDevicesShowsTheEmptyStateAndRefreshesOnSwipe() throws Exception {
        signIn("list@example.com", "secret1");
        TuyaCloud.remove(TuyaUser.getDeviceInstance().getDevList().get(0).getDevId());
        open();
        View empty = dashboard.findViewById(R.id.list_background_tip);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, aux.getCount() + cloud.getCount());

        storedUnit(10, "b4430d000010", "Living", 0);
        signIn("list2@example.com", "secret1");
        swipe();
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
        for (int i = 0; i < 2; i++) {
            tap(i);
            ManageDevice device = TuyaSmartApp.mControlDevice;
            assertEquals(aux.getAdapter().getItem(i), device);
            assertEquals(26, device.getAuxInfo().tem);
            assertTrue(device.getPeriodTaskList().isEmpty());
        }
        SimulatedLan.setOnline("b4430d000011", false);
        aux.performItemClick(null, 0, 0);
        idleUntil(() -> CoreTestSupport.alertText().length() > 0);
        assertEquals(dashboard.getString(R.string.content_device_offline), CoreTestSupport.alertText());
    }

    @Test
    public void aHubsSubUnitsAreDiscoveredListedAndOpened() throws Exception {
        storedUnit(SimulatedAuxUnit.TYPE_HUB, "b4430d000020", "Hub", 0);
        SimulatedAuxUnit hub = SimulatedLan.unit("b4430d000020");
        open();
        idleUntil(() -> CoreTestSupport.dao().queryForAll().size() == 3);
        assertEquals(0, aux.getCount()); // the hub itself is not listed
        swipe();
        assertEquals(2, aux.getCount());
        SimulatedAuxUnit.Sub second = hub.subUnits(true, null).get(1);
        ManageDevice row = (ManageDevice) aux.getAdapter().getItem(1);
        assertEquals("b4430d000020:" + second.getDid(), row.getDeviceMac());
        assertEquals(second.getName(), row.getDeviceName());
        assertEquals(2, row.getSubDevice());

        second.setError(1);
        for (int i = 0; i < 2; i++) { // the second time with the error texts already read
            tap(1);
            assertEquals(row, TuyaSmartApp.mControlDevice);
            assertEquals(1, TuyaSmartApp.mControlDevice.getAcInfo().error);
        }
    }
}
