// Stand-in for the Broadlink SDK's LAN network unit (cn.com.broadlink.blnetworkunit.BLNetworkUnit).
// It reaches the units of the simulated LAN (SimulatedLan) in the same process.
//
// Creating it and hearing about probed units:
//
//     BLNetworkUnit unit = new BLNetworkUnit();
//     unit.setProbeListener(new BLNetworkUnit.ProbeListener() {
//         public void onProbed(ScanDevice device) {
//             // a unit on the LAN that is new (freshly configured or freshly put on the LAN) and
//             // not yet added: store it, then
//             unit.addDevice(device);   // it is no longer new: later probes stay silent about it
//         }
//     });
//     unit.probeRestart();   // reports on the calling thread, before it returns
//
// Only probeRestart() reports, once for every new unit not yet added. addDevice(d) registers a
// unit (e.g. one stored earlier); removeDevice(mac) forgets it; networkRestart() forgets every
// registration (add them again). Sending needs no registration: a send reaches the online unit
// with that MAC; a sub-unit's MAC "hubMac:subId" reaches its hub. With no such unit online the
// result code is RESULT_OFFLINE and getDeviceNetState gives STATE_OFFLINE (3).
package cn.com.broadlink.blnetworkunit;

import java.util.HashMap;
import java.util.Map;

public class BLNetworkUnit {

	/** A unit reported by probeRestart(). */
	public interface ProbeListener {
		void onProbed(ScanDevice device);
	}

	public static final int RESULT_SUCCESS = 0;
	/** No unit with that MAC answers (the app's ResultCode.DEVICE_OFF_LINE). */
	public static final int RESULT_OFFLINE = 8;
	/** The unit does not take this command or frame (the app's ResultCode.NOT_SUPPORT). */
	public static final int RESULT_NOT_SUPPORT = -4;
	/** The bytes sent are not a packet the unit reads (the app's ResultCode.STRUCT_FAIL). */
	public static final int RESULT_STRUCT_FAIL = -6;

	public static final int STATE_LOCAL = 1;
	public static final int STATE_OFFLINE = 3;

	private final Map<String, ScanDevice> added = new HashMap<String, ScanDevice>();
	private ProbeListener probeListener;

	public synchronized void setProbeListener(ProbeListener listener) {
		probeListener = listener;
	}

	public void probeRestart() {
		ProbeListener listener;
		synchronized (this) {
			listener = probeListener;
		}
		if (listener == null) {
			return;
		}
		for (SimulatedAuxUnit unit : SimulatedLan.onlineUnits()) {
			boolean known;
			synchronized (this) {
				known = added.containsKey(unit.getMac());
			}
			if (unit.isNewConfig() && !known) {
				listener.onProbed(unit.scanDevice());
			}
		}
	}

	public synchronized void networkRestart() {
		added.clear();
	}

	public void addDevice(ScanDevice device) {
		synchronized (this) {
			added.put(device.mac, device);
		}
		SimulatedAuxUnit unit = SimulatedLan.unit(device.mac);
		if (unit != null) {
			unit.setNewConfig(false);
		}
	}

	public synchronized void removeDevice(String mac) {
		added.remove(mac);
	}

	public int getDeviceNetState(String mac) {
		return SimulatedLan.reach(mac) == null ? STATE_OFFLINE : STATE_LOCAL;
	}

	/** V2 units: the data goes to the unit as it is (AUX frames, bare or length-prefixed; V2 packets of BLNetworkDataParse). */
	public SendDataResultInfo sendData(String mac, byte[] data, int localTimeout, int remoteTimeout, int repeatCount) {
		// The timeout and repeat arguments are ignored here and in oldSendData: the in-process
		// unit answers at once, whereas the SDK sends over the LAN and waits and resends by them.
		SimulatedAuxUnit unit = SimulatedLan.reach(mac);
		if (unit == null) {
			return result(RESULT_OFFLINE, null);
		}
		return unit.receive(data);
	}

	/** Commands: 0x65 AUX frame (V1 units), 0x74 version (V1 answer), 8 set name (see SimulatedAuxUnit). */
	public SendDataResultInfo oldSendData(String mac, byte[] data, short command, int localTimeout, int remoteTimeout, int repeatCount) {
		SimulatedAuxUnit unit = SimulatedLan.reach(mac);
		if (unit == null) {
			return result(RESULT_OFFLINE, null);
		}
		return unit.receiveOld(data, command);
	}

	static SendDataResultInfo result(int code, byte[] data) {
		SendDataResultInfo info = new SendDataResultInfo();
		info.resultCode = code;
		info.data = data;
		return info;
	}
}
