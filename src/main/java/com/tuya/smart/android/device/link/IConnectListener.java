package com.tuya.smart.android.device.link;

/**
 * Listener handed to EZConfigBuilder for EZ-mode pairing.
 */
public interface IConnectListener {
}
