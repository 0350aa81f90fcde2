// Stand-in for the Broadlink SDK's send result (cn.com.broadlink.blnetworkunit.SendDataResultInfo):
// the result code (0 = success, see the app's utils/ResultCode) and the unit's answer.
package cn.com.broadlink.blnetworkunit;

public class SendDataResultInfo {

	public int resultCode;
	public byte[] data;

	public int getResultCode() {
		return resultCode;
	}
}
