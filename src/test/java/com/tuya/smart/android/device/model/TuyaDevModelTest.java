/*
 * Tests DevModel against the TuyaCloud, TuyaUser and TuyaDevice classes on the test classpath.
 * signIn resets the cloud, registers and logs in an account, and takes its first device. It also
 * registers a device listener that appends events to heard, the same list cb's callbacks append
 * to. heard therefore records callbacks and device events in the order they arrive, and each test
 * compares its toString against the sequence it expects. Results are delivered through the main
 * looper, so each step idles it before the assertions.
 */
package com.tuya.smart.android.device.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.TuyaDevice;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

// J21: DevModel's calls act on the stand-in cloud's device.
@RunWith(RobolectricTestRunner.class)
public class TuyaDevModelTest {

    /**
     * One ordered log for callbacks and listener events; toString gives the "[a, b]" form the
     * assertions compare against.
     */
    private final List<String> heard = new ArrayList<>();

    private IControlCallback cb() {
        return new IControlCallback() {
            public void onError(String code, String msg) { heard.add("error " + code + " " + msg); }
            public void onSuccess() { heard.add("ok"); }
        };
    }

    private static void idle() {
        // Runs everything posted to the main looper, which is where the callbacks and listener
        // events arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DeviceBean signIn(String email) {
        // Reset first, so each test's account and device list start fresh.
        TuyaCloud.reset();
        TuyaUser.getUserInstance().registerAccountWithEmail("91", email, "secret1", new IRegisterCallback() {
            public void onSuccess(User u) { }
            public void onError(String c, String e) { }
        });
        TuyaUser.getUserInstance().loginWithEmail("91", email, "secret1", new ILoginCallback() {
            public void onSuccess(User u) { }
            public void onError(String c, String e) { }
        });
        // A single idle after register and login lets both finish; get(0) then needs the account
        // to own at least one device.
        idle();
        DeviceBean dev = TuyaUser.getDeviceInstance().getDevList().get(0);
        new TuyaDevice(dev.getDevId()).registerDevListener(new IDevListener() {
            public void onDpUpdate(String id, String dps) { heard.add(dps); }
            public void onRemoved(String id) { heard.add("removed"); }
            public void onStatusChanged(String id, boolean on) { heard.add("online " + on); }
            public void onNetworkStatusChanged(String id, boolean s) { }
            public void onDevInfoUpdate(String id) { heard.add("info"); }
        });
        return dev;
    }

    @Test
    public void sendChangesDpsAndListenerHearsIt() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceBean dev = signIn("a@b.example");
        // The handler is on the main looper, so the results of send only arrive after idle().
        DevModel model = new DevModel(app, dev.getGwId(), dev.getDevId(), new SafeHandler(Looper.getMainLooper()));
        model.send("{\"1\":0,\"5\":\"2\"}", cb());
        idle();
        // For a send, the callback's ok comes before the listener's dp update.
        assertEquals("[ok, {\"1\":0,\"5\":\"2\"}]", heard.toString());
        // The dps map keeps the JSON types: 0 is stored as a number and "2" as a string.
        assertEquals(0, dev.getDps().get("1"));
        assertEquals("2", dev.getDps().get("5"));

        heard.clear();
        model.send("{\"9\":40}", cb());
        model.send("{\"7\":1}", cb());
        model.getDp("9", cb());
        idle();
        // Both sends are expected to fail with code 11001 and a null message. getDp then reports
        // dp 9 as 24, so the rejected 40 was not stored.
        assertEquals("[error 11001 null, error 11001 null, ok, {\"9\":24}]", heard.toString());

        heard.clear();
        // Idling here delivers the "online false" event before the send.
        TuyaCloud.setDeviceOnline(dev.getDevId(), false);
        idle();
        model.send("{\"1\":1}", cb());
        // No idle after this send: the GW_OFFLINE error is already in heard, so the offline
        // refusal must come without waiting on the looper.
        assertEquals("[online false, error GW_OFFLINE null]", heard.toString());
    }

    @Test
    public void renameAndRemoveActOnTheAccount() {
        DeviceBean dev = signIn("c@d.example");
        // This constructor takes no handler.
        DevModel model = new DevModel(RuntimeEnvironment.getApplication(), dev.getGwId(), dev.getDevId());
        model.renameGw(dev.getGwId(), "Bedroom AC", cb());
        idle();
        assertEquals("Bedroom AC", TuyaUser.getDeviceInstance().getDevList().get(0).getName());
        model.removeDevice(cb());
        idle();
        model.removeDevice(cb());
        idle();
        // Unlike send, rename and remove report the listener event (info, removed) before the ok.
        // The second remove of the same device must fail with NO_PERMISSION.
        assertEquals("[info, ok, removed, ok, error NO_PERMISSION has no permission]", heard.toString());
        assertTrue(TuyaUser.getDeviceInstance().getDevList().isEmpty());
    }
}
