/*
 * Robolectric tests that drive SubDevManageActivity through its buttons against a simulated LAN
 * holding one hub. setUp rebuilds the LAN before each test, and open starts the activity from an
 * intent whose DevicePairInfo carries the MAC. The clicks start work that does not finish within
 * the click, so click keeps running the main looper until a check passes: the latest toast, the
 * sub-device the activity has picked (read from a private field), or the size of the hub's list.
 * One test runs a full scan, add, stop, query and delete cycle on the hub; the other opens a MAC
 * with no unit and expects the scan requests to fail.
 */
package com.sydadex.smartapp.modelnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.com.broadlink.blnetworkunit.SimulatedAuxUnit;
import cn.com.broadlink.blnetworkunit.SimulatedLan;

import com.sydadex.smartapp.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J19: the sub-device manager, started by intent with a hub, against the simulated hub. */
@RunWith(RobolectricTestRunner.class)
public class AuxconfigSubDevManageTest {

    /**
     * MAC of the one simulated hub; the second test opens a different MAC to get the failure
     * toasts.
     */
    private static final String HUB = "b4430dff0001";
    private SimulatedAuxUnit hub;

    @Before
    public void setUp() {
        // The simulated LAN is shared static state, so it is rebuilt before each test and units or
        // scan state from an earlier test do not carry over.
        SimulatedLan.reset();
        hub = SimulatedLan.addUnit(SimulatedAuxUnit.TYPE_HUB, HUB, "Hub");
    }

    private static SubDevManageActivity open(String mac) {
        DevicePairInfo pair = new DevicePairInfo();
        pair.setMac(mac);
        Intent intent = new Intent().putExtra("devicePairInfo", pair);
        // setup() takes the activity through create, start and resume, so the pair info under
        // "devicePairInfo" is in place before any button is clicked.
        return Robolectric.buildActivity(SubDevManageActivity.class, intent).setup().get();
    }

    /** Clicks a button and waits (bounded) until its worker has done what the check reads. */
    private static void click(SubDevManageActivity a, int id, Callable<Boolean> done) throws Exception {
        a.findViewById(id).performClick();
        // The wait is bounded at 200 rounds of 10 ms, about 2 s, and each round idles the main
        // looper so that toasts and UI updates posted from the worker take effect.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop, so a timeout fails the test instead of passing
        // unnoticed.
        assertTrue(done.call());
    }

    private static Callable<Boolean> toast(final String text) {
        // Only the latest toast counts, so a matching toast that is followed by another fails;
        // before any toast the text is null and equals gives false.
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static String selected(SubDevManageActivity a) {
        SubDevInfo info = ReflectionHelpers.getField(a, "subDevInfo");
        // Gives null while nothing is selected, so the checks above simply keep waiting.
        return info == null ? null : info.getDid();
    }

    @Test
    public void scanAddListDelete() throws Exception {
        final SubDevManageActivity a = open(HUB);
        // found is the first entry the hub gives for false and first is the first entry it gives
        // for true; the later size checks (3 after add, 2 after delete) show that the true list
        // starts with two entries.
        final String found = hub.subUnits(false, null).get(0).getDid();
        final String first = hub.subUnits(true, null).get(0).getDid();

        // Add with nothing scanned does not run a worker, so one looper idle is enough before the
        // toast that asks for a scan first is read.
        a.findViewById(R.id.subdev_add).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请先扫描子设备", ShadowToast.getTextOfLatestToast());

        click(a, R.id.subdev_start_scan, toast("网关已开启子设备扫描"));
        click(a, R.id.subdev_scan_list, () -> found.equals(selected(a)));
        click(a, R.id.subdev_add, () -> hub.subUnits(true, null).size() == 3);
        click(a, R.id.subdev_stop_scan, toast("网关已关闭子设备扫描"));
        assertFalse(hub.isScanning());

        click(a, R.id.subdev_query_list, () -> first.equals(selected(a)));
        click(a, R.id.subdev_del, () -> hub.subUnits(true, null).size() == 2);
        // The deleted entry must no longer head the list, so the delete removed the selected entry
        // and not just any one.
        assertFalse(first.equals(hub.subUnits(true, null).get(0).getDid()));
    }

    @Test
    public void scanRefusedWithoutHub() throws Exception {
        // No unit has this MAC, so both scan requests are expected to end in failure toasts and
        // the real hub must stay idle.
        SubDevManageActivity a = open("b4430dff0099");
        click(a, R.id.subdev_start_scan, toast("开启子设备扫描失败"));
        click(a, R.id.subdev_stop_scan, toast("关闭子设备扫描失败"));
        assertFalse(hub.isScanning());
    }
}
