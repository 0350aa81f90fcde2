// Part of the Broadlink SDK stand-in: a simulated AUX air conditioner on the simulated LAN
// (SimulatedLan): type 10 (V1: frames through oldSendData command 0x65), 20010 (V2: frames
// through sendData, with or without the 2-byte length prefix) or 20132 (a hub: V2, with
// sub-units). It keeps its state and answers the app's AUX frames (/work/FRAME_FORMAT.md layout,
// read and written here byte by byte), the version query (oldSendData 0x74 / the V2 version
// packet of BLNetworkDataParse) and set-name (V1: oldSendData command 8; V2: the V2 set-name
// packet, by sendData or command 8; hub: the AUX set-name frame, by sendData or command 8).
package cn.com.broadlink.blnetworkunit;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SimulatedAuxUnit {

	public static final int TYPE_V1 = 10;
	public static final int TYPE_V2 = 20010;
	public static final int TYPE_HUB = 20132;
	/** Product id of the hub's sub-units. */
	public static final String SUB_PID = "00000000000000000000000003000100";

	private static final int MAX_TASKS = 16;
	private static final int STATE_LEN = 17;
	private static int serial;

	/** The state, error and period tasks of one air conditioner (the unit itself or a sub-unit). */
	static class Ac {
		// S block: open, mode 1 (cool), tem 26, setTem05, tempUnit, tempPoint, windSpeed 5 (auto),
		// voice, panMode 7 and panType 7 (swing off), then the on/off flags
		final byte[] state = {0, 1, 26, 0, 0, 0, 5, 0, 7, 7, 0, 0, 0, 0, 0, 0, 0};
		int error;
		final Map<Integer, byte[]> tasks = new TreeMap<Integer, byte[]>();
	}

	/** A sub-unit of a hub. */
	public static class Sub {
		final byte[] id;
		String name;
		boolean added;
		final Ac ac = new Ac();

		Sub(byte[] id, String name, boolean added) {
			this.id = id;
			this.name = name;
			this.added = added;
		}

		/** Its 6-byte id as 12 uppercase hex digits. */
		public String getDid() {
			StringBuilder sb = new StringBuilder();
			for (byte b : id) {
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.toString();
		}

		public String getName() {
			return name;
		}

		public boolean isAdded() {
			return added;
		}

		/** The 17-byte state block (open, mode, tem, ... in FRAME_FORMAT §3 order). */
		public byte[] getState() {
			return ac.state.clone();
		}

		/** The error code its info query reports (0 = none). */
		public void setError(int error) {
			ac.error = error;
		}
	}

	private final int type;
	private final String mac;
	private final String lanAddress;
	private final int id;
	private final int version;
	private String name;
	private String ssid;
	private boolean online = true;
	private boolean newConfig = true;
	private boolean scanning;
	private final Ac ac = new Ac();
	private final List<Sub> subs = new ArrayList<Sub>();

	SimulatedAuxUnit(int type, String mac, String name, String lanAddress) {
		this.type = type;
		this.mac = mac;
		this.name = name;
		this.lanAddress = lanAddress;
		synchronized (SimulatedAuxUnit.class) {
			id = ++serial;
		}
		// V1 modules run the older firmware line (below 10000), V2 modules and the hub the newer one
		version = type == TYPE_V1 ? 9010 : 10030;
		if (type == TYPE_HUB) {
			for (int i = 1; i <= 3; i++) {
				byte[] subId = {(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) (id >> 8), (byte) id, (byte) i};
				// two sub-units are added; the third waits to be found by a scan
				subs.add(new Sub(subId, "Sub-unit " + i, i < 3));
			}
		}
	}

	public int getType() {
		return type;
	}

	public String getMac() {
		return mac;
	}

	public synchronized String getName() {
		return name;
	}

	public String getLanAddress() {
		return lanAddress;
	}

	public int getVersion() {
		return version;
	}

	public synchronized String getSsid() {
		return ssid;
	}

	synchronized void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public synchronized boolean isOnline() {
		return online;
	}

	synchronized void setOnline(boolean online) {
		this.online = online;
	}

	/** True until a BLNetworkUnit adds it (addDevice). */
	public synchronized boolean isNewConfig() {
		return newConfig;
	}

	synchronized void setNewConfig(boolean newConfig) {
		this.newConfig = newConfig;
	}

	/** The 17-byte state block (open, mode, tem, ... in FRAME_FORMAT §3 order). */
	public synchronized byte[] getState() {
		return ac.state.clone();
	}

	/** The error code its info query reports (0 = none). */
	public synchronized void setError(int error) {
		ac.error = error;
	}

	public synchronized boolean isScanning() {
		return scanning;
	}

	public synchronized void setScanning(boolean scanning) {
		this.scanning = scanning;
	}

	/** A hub's sub-units that are added (true) or not; of product pid (null: any). */
	public synchronized List<Sub> subUnits(boolean added, String pid) {
		List<Sub> list = new ArrayList<Sub>();
		if (pid != null && !pid.equals(SUB_PID)) {
			return list;
		}
		for (Sub sub : subs) {
			if (sub.added == added) {
				list.add(sub);
			}
		}
		return list;
	}

	/** Adds (true) a found sub-unit or deletes (false) an added one; false if there is none such. */
	public synchronized boolean setSubAdded(String did, boolean added) {
		for (Sub sub : subs) {
			if (sub.getDid().equalsIgnoreCase(did) && sub.added != added) {
				sub.added = added;
				return true;
			}
		}
		return false;
	}

	synchronized ScanDevice scanDevice() {
		ScanDevice device = new ScanDevice();
		device.mac = mac;
		device.deviceType = (short) type;
		device.deviceName = name;
		device.id = id;
		device.lock = 0;
		device.password = 0x5A000000 | id;
		device.publicKey = Arrays.copyOf(mac.getBytes(), 16);
		device.subDevice = 0;
		return device;
	}

	// ---- sendData: V2 units ----

	synchronized SendDataResultInfo receive(byte[] data) {
		if (type == TYPE_V1 || data == null) {
			return BLNetworkUnit.result(BLNetworkUnit.RESULT_NOT_SUPPORT, null);
		}
		if (data.length >= 4 && (data[0] & 0xFF) == 0xA5 && data[1] == 0x5A) {
			return v2Packet(data);
		}
		if (data.length > 2 && (data[0] & 0xFF | (data[1] & 0xFF) << 8) == data.length - 2
				&& (data[2] & 0xFF) == 0xBB) {
			byte[] reply = answer(Arrays.copyOfRange(data, 2, data.length));
			if (reply == null) {
				return BLNetworkUnit.result(BLNetworkUnit.RESULT_STRUCT_FAIL, null);
			}
			byte[] out = new byte[reply.length + 2];
			out[0] = (byte) reply.length;
			out[1] = (byte) (reply.length >> 8);
			System.arraycopy(reply, 0, out, 2, reply.length);
			return BLNetworkUnit.result(0, out);
		}
		byte[] reply = answer(data);
		return reply == null ? BLNetworkUnit.result(BLNetworkUnit.RESULT_STRUCT_FAIL, null)
				: BLNetworkUnit.result(0, reply);
	}

	// ---- oldSendData: 0x65 frames (V1 units), 0x74 version, 8 set name ----

	synchronized SendDataResultInfo receiveOld(byte[] data, short command) {
		if (command == 0x74) {
			byte[] out = new byte[4];
			putInt(out, 0, version);
			return BLNetworkUnit.result(0, out);
		}
		if (command == 0x65 && type == TYPE_V1 && data != null) {
			byte[] reply = answer(data);
			return reply == null ? BLNetworkUnit.result(BLNetworkUnit.RESULT_STRUCT_FAIL, null)
					: BLNetworkUnit.result(0, reply);
		}
		if (command == 8 && data != null) {
			// V2 units: a V2 set-name packet; the hub: an AUX set-name frame (code 72, op 02)
			if (type != TYPE_V1) {
				return receive(data);
			}
			// V1 set name: 1-byte length, name in gb2312
			if (data.length < 1 || data.length != 1 + (data[0] & 0xFF)) {
				return BLNetworkUnit.result(BLNetworkUnit.RESULT_STRUCT_FAIL, null);
			}
			name = new String(data, 1, data.length - 1, Charset.forName("GB2312"));
			return BLNetworkUnit.result(0, new byte[0]);
		}
		return BLNetworkUnit.result(BLNetworkUnit.RESULT_NOT_SUPPORT, null);
	}

	/** A V2 packet of BLNetworkDataParse: A5 5A, command (16-bit LE), body. */
	private SendDataResultInfo v2Packet(byte[] data) {
		int command = (data[2] & 0xFF) | (data[3] & 0xFF) << 8;
		if (command == 1 && data.length == 4) {
			byte[] out = {(byte) 0xA5, 0x5A, 1, 0, 0, 0, 0, 0};
			putInt(out, 4, version);
			return BLNetworkUnit.result(0, out);
		}
		if (command == 8 && data.length >= 6 && data.length == 6 + ((data[4] & 0xFF) | (data[5] & 0xFF) << 8)) {
			name = new String(data, 6, data.length - 6, StandardCharsets.UTF_8);
			return BLNetworkUnit.result(0, new byte[0]);
		}
		return BLNetworkUnit.result(BLNetworkUnit.RESULT_NOT_SUPPORT, null);
	}

	// ---- AUX frames ----

	/** The reply frame to a request frame; null if the bytes are not a whole, well-summed frame. */
	private byte[] answer(byte[] f) {
		if (f.length < 10 || (f[0] & 0xFF) != 0xBB || f[1] != 0) {
			return null;
		}
		int len = (f[6] & 0xFF) | (f[7] & 0xFF) << 8;
		if (len < 2 || f.length < 8 + len + 2 || checksum(f, 8 + len) != ((f[8 + len] & 0xFF) << 8 | (f[9 + len] & 0xFF))) {
			return null;
		}
		int sub = f[4] & 0xFF;
		int code = f[8] & 0xFF;
		int op = f[9] & 0xFF;
		byte[] p = Arrays.copyOfRange(f, 10, 8 + len); // data after CODE OP
		Ac target = sub == 0 ? ac : addedSub(sub) == null ? null : addedSub(sub).ac;
		if (target == null) {
			return reply(sub, 0, op);
		}
		if (code == 0x11 && op == 1) {
			return reply(sub, 1, op, target.state);
		}
		if (code == 0x11 && op == 2 && p.length == STATE_LEN) {
			System.arraycopy(p, 0, target.state, 0, STATE_LEN);
			return reply(sub, 1, op, target.state);
		}
		if (code == 0x21 && op == 1) {
			return reply(sub, 1, op, new byte[] {(byte) target.error});
		}
		if (code == 0x61) {
			return periodTasks(sub, op, p, target.tasks);
		}
		if (code == 0x71 && op == 1 && type == TYPE_HUB) {
			List<Sub> online = subUnits(true, null);
			byte[] out = new byte[1 + 6 * online.size()];
			out[0] = (byte) online.size();
			for (int i = 0; i < online.size(); i++) {
				System.arraycopy(online.get(i).id, 0, out, 1 + 6 * i, 6);
			}
			return reply(sub, 1, op, out);
		}
		if (code == 0x72 && op == 1 && type == TYPE_HUB) {
			return subNames(sub, op, p);
		}
		if (code == 0x72 && op == 2 && type == TYPE_HUB) {
			String newName = new String(p, StandardCharsets.UTF_8);
			if (sub == 0) {
				name = newName;
			} else {
				addedSub(sub).name = newName;
			}
			return reply(sub, 1, op);
		}
		return reply(sub, 0, op);
	}

	/** Sub-unit n: the n-th added sub-unit (its place in the online-ids answer), or null. */
	private Sub addedSub(int n) {
		List<Sub> online = subUnits(true, null);
		return n <= online.size() ? online.get(n - 1) : null;
	}

	/** Names of the full 6-byte ids asked that are added here, in the order asked. */
	private byte[] subNames(int sub, int op, byte[] ids) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int cnt = 0;
		for (int i = 0; i + 6 <= ids.length; i += 6) {
			for (Sub s : subUnits(true, null)) {
				if (Arrays.equals(s.id, Arrays.copyOfRange(ids, i, i + 6))) {
					byte[] n = s.name.getBytes(StandardCharsets.UTF_8);
					out.write(s.id, 0, 6);
					out.write(n.length);
					out.write(n, 0, n.length);
					cnt++;
				}
			}
		}
		byte[] body = out.toByteArray();
		byte[] data = new byte[1 + body.length];
		data[0] = (byte) cnt;
		System.arraycopy(body, 0, data, 1, body.length);
		return reply(sub, 1, op, data);
	}

	/** List (01), add (02 TYPE R), edit (03 TYPE R), delete (04 TYPE INDEX); answers the whole list. */
	private byte[] periodTasks(int sub, int op, byte[] p, Map<Integer, byte[]> tasks) {
		if (op == 2 || op == 3) {
			if (p.length < 8) {
				return null;
			}
			int d = p[7] & 0xFF;
			int n = 8 + 4 * d < p.length ? p[8 + 4 * d] & 0xFF : -1;
			if (n < 0 || p.length != 9 + 4 * d + n) {
				return null;
			}
			byte[] record = Arrays.copyOfRange(p, 1, p.length);
			int index = record[0] & 0xFF;
			if (op == 2) {
				index = 0;
				while (tasks.containsKey(index)) {
					index++;
				}
			}
			if ((op == 2 && index < MAX_TASKS) || (op == 3 && tasks.containsKey(index))) {
				record[0] = (byte) index;
				tasks.put(index, record);
			}
		} else if (op == 4) {
			if (p.length != 2) {
				return null;
			}
			tasks.remove(p[1] & 0xFF);
		} else if (op != 1) {
			return reply(sub, 0, op);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tasks.size());
		for (byte[] record : tasks.values()) {
			out.write(record, 0, record.length);
		}
		return reply(sub, 1, op, out.toByteArray());
	}

	/** A reply frame: BB 00 07 00 SUB 00 L, payload STATUS OP data, checksum. */
	private static byte[] reply(int sub, int status, int op, byte[]... data) {
		int len = 2;
		for (byte[] d : data) {
			len += d.length;
		}
		byte[] f = new byte[8 + len + 2];
		f[0] = (byte) 0xBB;
		f[2] = 0x07;
		f[4] = (byte) sub;
		f[6] = (byte) len;
		f[7] = (byte) (len >> 8);
		f[8] = (byte) status;
		f[9] = (byte) op;
		int at = 10;
		for (byte[] d : data) {
			System.arraycopy(d, 0, f, at, d.length);
			at += d.length;
		}
		int sum = checksum(f, 8 + len);
		f[8 + len] = (byte) (sum >> 8);
		f[9 + len] = (byte) sum;
		return f;
	}

	/** Ones'-complement sum of big-endian 16-bit words of f[0..end), complemented. */
	private static int checksum(byte[] f, int end) {
		int s = 0;
		for (int i = 0; i < end; i += 2) {
			s += (f[i] & 0xFF) << 8 | (i + 1 < end ? f[i + 1] & 0xFF : 0);
			s = (s & 0xFFFF) + (s >> 16);
		}
		return ~s & 0xFFFF;
	}

	private static void putInt(byte[] out, int at, int value) {
		for (int i = 0; i < 4; i++) {
			out[at + i] = (byte) (value >> (8 * i));
		}
	}
}
