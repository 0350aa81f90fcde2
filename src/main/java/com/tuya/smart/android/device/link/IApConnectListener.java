package com.tuya.smart.android.device.link;

/**
 * Listener handed to APConfigBuilder for AP-mode pairing.
 */
public interface IApConnectListener {
}
