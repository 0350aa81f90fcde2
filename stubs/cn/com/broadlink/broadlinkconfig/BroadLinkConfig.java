// Stand-in for the Broadlink SDK's smart-config sender (cn.com.broadlink.broadlinkconfig.BroadLinkConfig).
// Cancelling stops a BLSmartHomeAPI.deviceEasyConfig that is running: it returns a failure and no
// unit joins the simulated LAN.
package cn.com.broadlink.broadlinkconfig;

import android.content.Context;

import cn.com.broadlink.blnetworkunit.SimulatedLan;

public class BroadLinkConfig {

	public BroadLinkConfig(Context context) {
	}

	public void SmartConfigCancel() {
		SimulatedLan.cancelConfig();
	}
}
