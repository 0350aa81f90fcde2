// Stand-in for the Broadlink SDK's device info record (cn.com.broadlink.blnetworkdataparse.BLDeviceInfo),
// the input of the set-name packets of BLNetworkDataParse.
package cn.com.broadlink.blnetworkdataparse;

public class BLDeviceInfo {

	/** The new name, already encoded (gb2312 for V1 units, UTF-8 for V2). */
	public byte[] deviceName;
}
