// Part of the Broadlink SDK stand-in: the simulated LAN that BLNetworkUnit and BLSmartHomeAPI reach.
// It holds simulated AUX units (SimulatedAuxUnit): type 10 (V1), 20010 (V2) and the hub 20132.
// Tests and the configuration flow put units on it, take them off (offline) and read their state.
package cn.com.broadlink.blnetworkunit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SimulatedLan {

	/** Type of the unit a smart config puts on the LAN. */
	public static final int CONFIG_TYPE = 20010;

	private static final Map<String, SimulatedAuxUnit> UNITS = new LinkedHashMap<String, SimulatedAuxUnit>();
	private static int nextAddress = 100;
	private static int nextMac = 1;
	private static boolean configCancelled;

	private SimulatedLan() {
	}

	/**
	 * Puts a new unit on the LAN (online, new: the next probe reports it). A hub (20132) comes
	 * with sub-units. mac: 12 hex digits, no separators (a sub-unit's MAC is "hubMac:subId").
	 */
	public static synchronized SimulatedAuxUnit addUnit(int type, String mac, String name) {
		SimulatedAuxUnit unit = new SimulatedAuxUnit(type, mac, name, "192.168.1." + nextAddress++);
		UNITS.put(mac, unit);
		return unit;
	}

	/** Takes a unit off the LAN (false: it no longer answers) or puts it back (true). */
	public static synchronized void setOnline(String mac, boolean online) {
		UNITS.get(mac).setOnline(online);
	}

	/** The unit with that MAC, online or not, for reading its state; null if there is none. */
	public static synchronized SimulatedAuxUnit unit(String mac) {
		return UNITS.get(mac);
	}

	/** Empties the LAN. */
	public static synchronized void reset() {
		UNITS.clear();
		nextAddress = 100;
		nextMac = 1;
		configCancelled = false;
	}

	/** The online unit a send to this MAC reaches ("hubMac:subId" reaches the hub), or null. */
	static synchronized SimulatedAuxUnit reach(String mac) {
		if (mac == null) {
			return null;
		}
		int colon = mac.indexOf(':');
		SimulatedAuxUnit unit = UNITS.get(colon < 0 ? mac : mac.substring(0, colon));
		return unit != null && unit.isOnline() ? unit : null;
	}

	public static synchronized List<SimulatedAuxUnit> onlineUnits() {
		List<SimulatedAuxUnit> list = new ArrayList<SimulatedAuxUnit>();
		for (SimulatedAuxUnit unit : UNITS.values()) {
			if (unit.isOnline()) {
				list.add(unit);
			}
		}
		return list;
	}

	/** A smart config: a unit joins the Wi-Fi network ssid; null when it cannot (empty ssid, cancelled). */
	public static SimulatedAuxUnit configure(String ssid, String password) {
		synchronized (SimulatedLan.class) {
			configCancelled = false;
		}
		if (ssid == null || ssid.isEmpty()) {
			return null;
		}
		try {
			// the unit needs a moment to hear the broadcast and join; a cancel meanwhile stops it
			Thread.sleep(300);
		} catch (InterruptedException e) {
			return null;
		}
		synchronized (SimulatedLan.class) {
			if (configCancelled) {
				return null;
			}
			String mac;
			do {
				mac = String.format("b4430d%06x", nextMac++);
			} while (UNITS.containsKey(mac));
			SimulatedAuxUnit unit = addUnit(CONFIG_TYPE, mac, "AUX AC");
			unit.setSsid(ssid);
			return unit;
		}
	}

	public static synchronized void cancelConfig() {
		configCancelled = true;
	}
}
