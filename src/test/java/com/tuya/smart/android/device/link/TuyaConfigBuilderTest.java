/*
 * Checks that APConfigBuilder throws IllegalArgumentException from both build and buildUDP while
 * the target SSID is empty, and that both return a result, as EZConfigBuilder does, once an SSID
 * and password are set.
 */
package com.tuya.smart.android.device.link;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J21: the pairing builders refuse an empty SSID and build otherwise.
@RunWith(RobolectricTestRunner.class)
public class TuyaConfigBuilderTest {

    @Test
    public void buildersCheckTheSsid() {
        APConfigBuilder ap = new APConfigBuilder().setContext(RuntimeEnvironment.getApplication()).setTargetSSID("");
        try {
            ap.build();
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            ap.buildUDP();
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The same builder is reused, so the earlier failed builds must not keep it from building
        // now.
        ap.setTargetSSID("home").setTargetSSIDPasswd("pw");
        assertNotNull(ap.build());
        assertNotNull(ap.buildUDP());
        assertNotNull(new EZConfigBuilder(RuntimeEnvironment.getApplication()).setSsid("home").setPasswd("pw").build());
    }
}
