package com.tuya.smart.android.device.link;

/**
 * A device pairing configuration, as EZConfigBuilder.build() returns it.
 */
public interface IConfig {
}
