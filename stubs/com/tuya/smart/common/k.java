/*
 * Stand-in for the Tuya SDK's AP-mode pairing config over UDP (obfuscated name
 * com.tuya.smart.common.k), built by APConfigBuilder.buildUDP(): holds the builder's settings.
 * Nothing in the app starts it.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.device.link.APConfigBuilder;

public class k {

    private final APConfigBuilder mBuilder;

    public k(APConfigBuilder builder) {
        mBuilder = builder;
    }
}
