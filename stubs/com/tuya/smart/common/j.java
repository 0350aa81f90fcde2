/*
 * Stand-in for the Tuya SDK's AP-mode pairing config (obfuscated name com.tuya.smart.common.j),
 * built by APConfigBuilder.build(): holds the builder's settings. Nothing in the app starts it.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.device.link.APConfigBuilder;

public class j {

    private final APConfigBuilder mBuilder;

    public j(APConfigBuilder builder) {
        mBuilder = builder;
    }
}
