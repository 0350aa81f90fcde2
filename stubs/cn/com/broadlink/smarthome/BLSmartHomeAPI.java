// Stand-in for the Broadlink SDK's JSON-string API (cn.com.broadlink.smarthome.BLSmartHomeAPI),
// working on the simulated LAN (cn.com.broadlink.blnetworkunit.SimulatedLan). Every answer is a
// JSON object with "status" (0 = success, else a code of the app's utils/ResultCode) and "msg".
// The licence check (sdkInit) always refuses; nothing else depends on it.
package cn.com.broadlink.smarthome;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SimulatedAuxUnit;
import cn.com.broadlink.blnetworkunit.SimulatedLan;

public class BLSmartHomeAPI {

	private static final int AUTH_FAIL = -1;
	private static final int TIME_OUT = -100;
	private static final int NOT_EXIST = -101;

	private static BLSmartHomeAPI instance;

	private BLSmartHomeAPI() {
	}

	public static synchronized BLSmartHomeAPI getInstanceBLNetwork(Context context) {
		if (instance == null) {
			instance = new BLSmartHomeAPI();
		}
		return instance;
	}

	/** Licence check: {packageName, license, loglevel}. No licence is valid here: always refused. */
	public String sdkInit(String json) {
		return answer(AUTH_FAIL, "licence refused").toJSONString();
	}

	/**
	 * "ConfigStart" with {ssid, password, timeout, cfgversion}: a new unit joins that network and
	 * the simulated LAN; answers {status: 0, devaddr: its LAN address}. An empty SSID, or a
	 * BroadLinkConfig.SmartConfigCancel() meanwhile, fails and no unit joins.
	 */
	public String deviceEasyConfig(String cmd, String json) {
		if (!"ConfigStart".equals(cmd)) {
			return answer(BLNetworkUnit.RESULT_NOT_SUPPORT, "unknown command").toJSONString();
		}
		JSONObject param = JSONObject.parseObject(json);
		String ssid = param.getString("ssid");
		if (ssid == null || ssid.isEmpty()) {
			return answer(BLNetworkUnit.RESULT_STRUCT_FAIL, "no ssid").toJSONString();
		}
		SimulatedAuxUnit unit = SimulatedLan.configure(ssid, param.getString("password"));
		if (unit == null) {
			return answer(TIME_OUT, "no unit joined").toJSONString();
		}
		JSONObject out = answer(0, "ok");
		out.put("devaddr", unit.getLanAddress());
		return out.toJSONString();
	}

	/**
	 * "DeviceProbe" with {scantime, version}: the units online on the LAN, as
	 * {status: 0, list: [{mac, lanaddr ("address@80"), newconfig, type, name}]}.
	 */
	public String deviceProbe(String cmd, String json) {
		if (!"DeviceProbe".equals(cmd)) {
			return answer(BLNetworkUnit.RESULT_NOT_SUPPORT, "unknown command").toJSONString();
		}
		JSONArray list = new JSONArray();
		for (SimulatedAuxUnit unit : SimulatedLan.onlineUnits()) {
			JSONObject info = new JSONObject();
			info.put("mac", unit.getMac());
			info.put("lanaddr", unit.getLanAddress() + "@80");
			info.put("newconfig", unit.isNewConfig());
			info.put("type", unit.getType());
			info.put("name", unit.getName());
			list.add(info);
		}
		JSONObject out = answer(0, "ok");
		out.put("list", list);
		return out.toJSONString();
	}

	// Sub-units of a hub (type 20132), named by the hub's MAC. A sub-unit is named by its "did"
	// (its 6-byte id as 12 hex digits). Lists answer {status: 0, total, list: [{did, pid, name}]}.

	/** The hub starts looking for sub-units of product pid that are not yet added. */
	public String subDevScanStart(String hubMac, String pid) {
		SimulatedAuxUnit hub = hub(hubMac);
		if (hub == null) {
			return answer(BLNetworkUnit.RESULT_OFFLINE, "hub not reachable").toJSONString();
		}
		hub.setScanning(true);
		return answer(0, "ok").toJSONString();
	}

	public String subDevScanStop(String hubMac) {
		SimulatedAuxUnit hub = hub(hubMac);
		if (hub == null) {
			return answer(BLNetworkUnit.RESULT_OFFLINE, "hub not reachable").toJSONString();
		}
		hub.setScanning(false);
		return answer(0, "ok").toJSONString();
	}

	/** What the scan found: sub-units of product pid not yet added; empty while not scanning. */
	public String subDevScanList(String hubMac, int index, int count, String pid) {
		SimulatedAuxUnit hub = hub(hubMac);
		if (hub == null) {
			return answer(BLNetworkUnit.RESULT_OFFLINE, "hub not reachable").toJSONString();
		}
		List<SimulatedAuxUnit.Sub> found = hub.isScanning() ? hub.subUnits(false, pid)
				: new ArrayList<SimulatedAuxUnit.Sub>();
		return list(found, index, count);
	}

	/** Adds a sub-unit the scan found: it goes online on the hub. */
	public String subDevAdd(String hubMac, String did) {
		SimulatedAuxUnit hub = hub(hubMac);
		if (hub == null) {
			return answer(BLNetworkUnit.RESULT_OFFLINE, "hub not reachable").toJSONString();
		}
		return hub.setSubAdded(did, true) ? answer(0, "ok").toJSONString()
				: answer(NOT_EXIST, "no such sub-unit").toJSONString();
	}

	/** Deletes an added sub-unit from the hub. */
	public String subDevDel(String hubMac, String did) {
		SimulatedAuxUnit hub = hub(hubMac);
		if (hub == null) {
			return answer(BLNetworkUnit.RESULT_OFFLINE, "hub not reachable").toJSONString();
		}
		return hub.setSubAdded(did, false) ? answer(0, "ok").toJSONString()
				: answer(NOT_EXIST, "no such sub-unit").toJSONString();
	}

	/** The sub-units added to the hub. */
	public String subDevListAdded(String hubMac, int index, int count) {
		SimulatedAuxUnit hub = hub(hubMac);
		if (hub == null) {
			return answer(BLNetworkUnit.RESULT_OFFLINE, "hub not reachable").toJSONString();
		}
		return list(hub.subUnits(true, null), index, count);
	}

	private static SimulatedAuxUnit hub(String mac) {
		for (SimulatedAuxUnit unit : SimulatedLan.onlineUnits()) {
			if (unit.getMac().equals(mac) && unit.getType() == SimulatedAuxUnit.TYPE_HUB) {
				return unit;
			}
		}
		return null;
	}

	private static String list(List<SimulatedAuxUnit.Sub> subs, int index, int count) {
		JSONArray list = new JSONArray();
		for (int i = index; i < subs.size() && i < index + count; i++) {
			SimulatedAuxUnit.Sub sub = subs.get(i);
			JSONObject info = new JSONObject();
			info.put("did", sub.getDid());
			info.put("pid", SimulatedAuxUnit.SUB_PID);
			info.put("name", sub.getName());
			list.add(info);
		}
		JSONObject out = answer(0, "ok");
		out.put("total", subs.size());
		out.put("list", list);
		return out.toJSONString();
	}

	private static JSONObject answer(int status, String msg) {
		JSONObject out = new JSONObject();
		out.put("status", status);
		out.put("msg", msg);
		return out;
	}
}
