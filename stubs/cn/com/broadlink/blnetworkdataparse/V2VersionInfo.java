// Stand-in for the Broadlink SDK's firmware version record (cn.com.broadlink.blnetworkdataparse.V2VersionInfo).
package cn.com.broadlink.blnetworkdataparse;

public class V2VersionInfo {

	public int localVersion;
}
