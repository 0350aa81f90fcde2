/*
 * Stand-in for the Tuya SDK's EZ-mode pairing config (obfuscated name com.tuya.smart.common.n),
 * built by EZConfigBuilder.build(): holds the builder's settings. Nothing in the app starts it.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.device.link.EZConfigBuilder;
import com.tuya.smart.android.device.link.IConfig;

public class n implements IConfig {

    private final EZConfigBuilder mBuilder;

    public n(EZConfigBuilder builder) {
        mBuilder = builder;
    }
}
