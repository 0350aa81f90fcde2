// Stand-in for the Broadlink SDK's packet builder/reader (cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse).
// Packets of this stand-in (the simulated units of cn.com.broadlink.blnetworkunit read and write them).
// V2 packets carry their command (A5 5A, command 16-bit LE), so they go by sendData as they are
// (or by oldSendData with that command); V1 ones go by oldSendData with the command:
//   V2 version query:                        A5 5A 01 00
//   V2 version answer:                       A5 5A 01 00 v0 v1 v2 v3   (version, 32-bit LE)
//   V2 set name:                             A5 5A 08 00 n0 n1 name[n] (n: 16-bit LE; name UTF-8)
//   V1 version answer (oldSendData 0x74):    v0 v1 v2 v3
//   V1 set name (oldSendData command 8):     n name[n]                 (n: 1 byte; name gb2312)
package cn.com.broadlink.blnetworkdataparse;

public class BLNetworkDataParse {

	private static final byte[] V2_VERSION_QUERY = {(byte) 0xA5, 0x5A, 0x01, 0x00};

	public byte[] v2GetDeviceVersionInfo() {
		return V2_VERSION_QUERY.clone();
	}

	/** Reads a V2 version answer; null if the bytes are not one. */
	public V2VersionInfo v2DeviceVersionParse(byte[] data) {
		if (data == null || data.length != 8) {
			return null;
		}
		for (int i = 0; i < V2_VERSION_QUERY.length; i++) {
			if (data[i] != V2_VERSION_QUERY[i]) {
				return null;
			}
		}
		return version(data, 4);
	}

	/** Reads a V1 version answer; null if the bytes are not one. */
	public V2VersionInfo v1DeviceVersionParse(byte[] data) {
		if (data == null || data.length != 4) {
			return null;
		}
		return version(data, 0);
	}

	public byte[] BLSetV1DeviceInfoBytes(BLDeviceInfo info) {
		byte[] out = new byte[1 + info.deviceName.length];
		out[0] = (byte) info.deviceName.length;
		System.arraycopy(info.deviceName, 0, out, 1, info.deviceName.length);
		return out;
	}

	public byte[] BLSetV2DeviceInfoBytes(BLDeviceInfo info) {
		byte[] out = new byte[6 + info.deviceName.length];
		out[0] = (byte) 0xA5;
		out[1] = 0x5A;
		out[2] = 0x08;
		out[4] = (byte) info.deviceName.length;
		out[5] = (byte) (info.deviceName.length >> 8);
		System.arraycopy(info.deviceName, 0, out, 6, info.deviceName.length);
		return out;
	}

	private static V2VersionInfo version(byte[] data, int at) {
		V2VersionInfo info = new V2VersionInfo();
		info.localVersion = (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8
				| (data[at + 2] & 0xFF) << 16 | (data[at + 3] & 0xFF) << 24;
		return info;
	}
}
