// Stand-in for the Broadlink SDK's device record (cn.com.broadlink.blnetworkunit.ScanDevice):
// what a probe reports about a unit on the LAN, and what the app hands to BLNetworkUnit.addDevice.
package cn.com.broadlink.blnetworkunit;

public class ScanDevice {

	public String mac;
	public short deviceType;
	public String deviceName;
	/** Terminal id the unit gave the phone. */
	public int id;
	/** 0 = unlocked, 1 = locked. */
	public int lock;
	public int password;
	public byte[] publicKey;
	/** 0 for a unit itself; a hub's sub-unit index otherwise. */
	public short subDevice;
}
