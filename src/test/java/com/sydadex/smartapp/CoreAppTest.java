/*
 * Checks the application's LAN bookkeeping and its error texts. The first test stores two units
 * with CoreTestSupport.storedUnit, which also puts them on SimulatedLan, and puts a third unit
 * only on the LAN. It then calls initBLNetWork twice and probes twice, and compares
 * TuyaSmartApp.allDeviceList with the database by MAC order. The second test maps two result codes
 * through ErrCodeParseUnit to the exact texts the screens compare against.
 */
package com.sydadex.smartapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SimulatedLan;

import com.sydadex.smartapp.db.ManageDevice;
import com.sydadex.smartapp.utils.ResultCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreAppTest {

    @Before
    public void setUp() {
        CoreTestSupport.reset();
    }

    /**
     * Reduces devices to their MACs in list order, so the assertions check ordering as well as
     * membership.
     */
    private static List<String> macs(List<ManageDevice> devices) {
        List<String> macs = new ArrayList<>();
        for (ManageDevice d : devices) {
            macs.add(d.getDeviceMac());
        }
        return macs;
    }

    /** What the dashboard and the configuration screens rely on (notes/dashboard.md §2.3). */
    @Test
    public void networkUnitLoadsStoredUnitsAndAppendsProbedUnitsLast() throws Exception {
        TuyaSmartApp app = (TuyaSmartApp) RuntimeEnvironment.getApplication();
        CoreTestSupport.storedUnit(10, "b4430d0000b2", "Bed", 1);
        CoreTestSupport.storedUnit(20010, "b4430d0000a1", "Living", 0);
        SimulatedLan.addUnit(20010, "b4430d0000c3", "AUX AC");

        app.initBLNetWork();
        BLNetworkUnit unit = TuyaSmartApp.mBlNetworkUnit;
        // After one init only the two stored units are listed, a1 before b2, and the LAN-only c3
        // is not listed yet.
        assertEquals(Arrays.asList("b4430d0000a1", "b4430d0000b2"), macs(TuyaSmartApp.allDeviceList));

        // stored units are registered, so only the new one is reported, stored and appended
        app.initBLNetWork();
        unit.probeRestart();
        unit.probeRestart();
        // The second init must keep the same BLNetworkUnit instance rather than replace it.
        assertSame(unit, TuyaSmartApp.mBlNetworkUnit);
        assertEquals(Arrays.asList("b4430d0000a1", "b4430d0000b2", "b4430d0000c3"), macs(TuyaSmartApp.allDeviceList));
        List<ManageDevice> stored = CoreTestSupport.dao().queryAllDevices();
        assertEquals(macs(TuyaSmartApp.allDeviceList), macs(stored));
        // The probed unit is stored with the type it announced on the LAN, 20010.
        assertEquals(20010, stored.get(2).getDeviceType());

        // another instance of the same unit (from the database) removes it from the list
        assertTrue(TuyaSmartApp.allDeviceList.remove(stored.get(2)));
    }

    @Test
    public void resultCodesGiveTheTextsTheScreensRouteOn() {
        assertEquals("Device is offline, please check your network.",
                ErrCodeParseUnit.parser(RuntimeEnvironment.getApplication(), BLNetworkUnit.RESULT_OFFLINE));
        assertEquals("There is no network availability. Please check your WiFi or Data connection.",
                ErrCodeParseUnit.parser(RuntimeEnvironment.getApplication(), ResultCode.NETWORK_PAUSE));
    }
}
