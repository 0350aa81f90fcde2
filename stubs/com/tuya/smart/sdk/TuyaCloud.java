/*
 * Stand-in: has no counterpart in the Tuya SDK. It is the in-memory cloud behind the Tuya SDK
 * stand-ins of stubs/ (TuyaUser, TuyaDevice, TuyaTimerManager, TuyaSmartDevice, GwBusiness,
 * com.tuya.smart.common.r): accounts, the session, devices with their dps, listeners and timers.
 * Nothing leaves the process. Every callback runs on the main thread, posted like a network reply.
 *
 * Each new account gets one simulated air conditioner (a Wi-Fi device that is its own gateway:
 * gwId == devId, cloud only, pv 2.2) with this schema:
 *   dp 1 switch_s1      value 0..1     (Integer)   initial 1
 *   dp 3 leaf           enum "0".."5"  (String)    initial "5"
 *   dp 5 run_mode       enum "0".."4"  (String)    initial "1"
 *   dp 6 mac_func       value 0..255   (Integer)   initial 16
 *   dp 8 wind_speed     enum "0".."3"  (String)    initial "0"
 *   dp 9 current_temper value 16..32   (Integer)   initial 24
 * A command sets the dps it names and the device reports them (as a compact JSON object) to every
 * IDevListener registered for it; a dp mapped to null is a query, answered with the current value.
 *
 * Calls for tests and the simulated device (stand-in only):
 *   getEmailCode(email)          the last e-mail code "sent" to that account (it is only logged)
 *   setDeviceOnline(devId, b)    the device goes off or on line; listeners hear onStatusChanged
 *   reset()                      forget every account, device, listener and the session
 */
package com.tuya.smart.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.TimerTask;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TuyaCloud {

    private static final String TAG = "TuyaCloud";

    public static final String NO_PERMISSION = "has no permission";

    private static final SecureRandom RANDOM = new SecureRandom();

    /** One account. */
    static final class Account {
        String email;
        String password;
        String emailCode;
    }

    /** One simulated device and what the cloud keeps for it. */
    public static final class Device {
        public final DeviceBean bean;
        public final String owner;
        public final String pv = "2.2";
        public final String localKey;
        public final Map<String, String> properties = new HashMap<>();
        /** Every dp value applied: {time millis, dp id, value}. */
        public final List<Object[]> history = new ArrayList<>();
        final Map<String, TimerTask> tasks = new LinkedHashMap<>();

        Device(DeviceBean bean, String owner, String localKey) {
            this.bean = bean;
            this.owner = owner;
            this.localKey = localKey;
        }
    }

    private static final Map<String, Account> sAccounts = new HashMap<>();
    private static final Map<String, Device> sDevices = new LinkedHashMap<>();
    private static final Map<String, List<IDevListener>> sListeners = new HashMap<>();
    private static String sSession;
    private static int sNextTimerId = 1;

    private TuyaCloud() {
    }

    // ---- stand-in calls --------------------------------------------------------------------

    public static synchronized String getEmailCode(String email) {
        Account a = sAccounts.get(key(email));
        return a == null ? null : a.emailCode;
    }

    public static void setDeviceOnline(final String devId, final boolean online) {
        post(new Runnable() {
            @Override
            public void run() {
                Device d;
                synchronized (TuyaCloud.class) {
                    d = sDevices.get(devId);
                    if (d == null) {
                        return;
                    }
                    d.bean.setIsOnline(online);
                }
                for (IDevListener l : listeners(devId)) {
                    l.onStatusChanged(devId, online);
                }
            }
        });
    }

    public static synchronized void reset() {
        sAccounts.clear();
        sDevices.clear();
        sListeners.clear();
        sSession = null;
    }

    // ---- plumbing ----------------------------------------------------------------------------

    /** Runs r on the main thread, later (as a reply from the network would arrive). */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String randomHex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return sb.toString();
    }

    // ---- accounts (callers: TuyaUser; each returns null or {code, message}) -----------------

    static synchronized String[] register(String email, String password) {
        String k = key(email);
        if (!k.matches("[^@\\s]+@[^@\\s]+")) {
            return new String[]{"EMAIL_FORMAT_ERROR", "email format error"};
        }
        if (sAccounts.containsKey(k)) {
            return new String[]{"IS_EXISTS", "username is exists"};
        }
        Account a = new Account();
        a.email = k;
        a.password = password;
        sAccounts.put(k, a);
        addSimulatedAc(k);
        return null;
    }

    static synchronized String[] login(String email, String password) {
        Account a = sAccounts.get(key(email));
        if (a == null) {
            return new String[]{"USER_NAME_ERROR", "username error"};
        }
        if (password == null || !password.equals(a.password)) {
            return new String[]{"USER_PASSWD_WRONG", "password error"};
        }
        sSession = a.email;
        return null;
    }

    static synchronized String[] sendEmailCode(String email) {
        Account a = sAccounts.get(key(email));
        if (a == null) {
            return new String[]{"USER_NAME_ERROR", "username error"};
        }
        a.emailCode = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        Log.i(TAG, "e-mail code for " + a.email + ": " + a.emailCode);
        return null;
    }

    static synchronized String[] resetPassword(String email, String code, String newPassword) {
        Account a = sAccounts.get(key(email));
        if (a == null) {
            return new String[]{"USER_NAME_ERROR", "username error"};
        }
        if (a.emailCode == null || code == null || !a.emailCode.equals(code.trim())) {
            return new String[]{"EMAIL_CODE_WRONG", "email code wrong"};
        }
        a.password = newPassword;
        a.emailCode = null;
        return null;
    }

    static synchronized void logout() {
        sSession = null;
    }

    static synchronized boolean isLogin() {
        return sSession != null;
    }

    private static void addSimulatedAc(String owner) {
        String devId = "sim" + randomHex(17);
        Map<String, SchemaBean> schema = new LinkedHashMap<>();
        schema.put("1", new SchemaBean("1", "switch_s1", "value", "{\"min\":0,\"max\":1}"));
        schema.put("3", new SchemaBean("3", "leaf", "enum", "{\"range\":[\"0\",\"1\",\"2\",\"3\",\"4\",\"5\"]}"));
        schema.put("5", new SchemaBean("5", "run_mode", "enum", "{\"range\":[\"0\",\"1\",\"2\",\"3\",\"4\"]}"));
        schema.put("6", new SchemaBean("6", "mac_func", "value", "{\"min\":0,\"max\":255}"));
        schema.put("8", new SchemaBean("8", "wind_speed", "enum", "{\"range\":[\"0\",\"1\",\"2\",\"3\"]}"));
        schema.put("9", new SchemaBean("9", "current_temper", "value", "{\"min\":16,\"max\":32}"));
        Map<String, Object> dps = new LinkedHashMap<>();
        dps.put("1", 1);
        dps.put("3", "5");
        dps.put("5", "1");
        dps.put("6", 16);
        dps.put("8", "0");
        dps.put("9", 24);
        DeviceBean bean = new DeviceBean(devId, devId, "Air Conditioner", dps, schema);
        sDevices.put(devId, new Device(bean, owner, randomHex(16)));
    }

    // ---- devices -----------------------------------------------------------------------------

    /** The session user's device, or null (not logged in, unknown, removed or someone else's). */
    public static synchronized Device device(String devId) {
        Device d = sDevices.get(devId);
        return d != null && sSession != null && sSession.equals(d.owner) ? d : null;
    }

    public static synchronized List<DeviceBean> devList() {
        List<DeviceBean> list = new ArrayList<>();
        for (Device d : sDevices.values()) {
            if (sSession != null && sSession.equals(d.owner)) {
                list.add(d.bean);
            }
        }
        return list;
    }

    /** null when every dp is in the schema and its value fits (null = query); else the reason. */
    public static String checkDps(Device d, Map<String, Object> dps) {
        if (dps == null || dps.isEmpty()) {
            return "dps empty";
        }
        for (Map.Entry<String, Object> e : dps.entrySet()) {
            SchemaBean s = d.bean.getSchemaMap().get(e.getKey());
            if (s == null) {
                return "no dp " + e.getKey();
            }
            Object v = e.getValue();
            if (v == null) {
                continue;
            }
            JSONObject p = JSON.parseObject(s.getProperty());
            if ("value".equals(s.getType())) {
                if (!(v instanceof Integer || v instanceof Long)
                        || ((Number) v).longValue() < p.getLongValue("min")
                        || ((Number) v).longValue() > p.getLongValue("max")) {
                    return "dp " + e.getKey() + " value out of range";
                }
            } else {
                JSONArray range = p.getJSONArray("range");
                if (!(v instanceof String) || !range.contains(v)) {
                    return "dp " + e.getKey() + " value out of range";
                }
            }
        }
        return null;
    }

    /**
     * The device takes a command (call on the main thread): it sets the dps (null values are
     * queries) and then, in a later main-thread turn, reports them to its listeners. Returns null,
     * or {code, message} when the device is not the signed-in account's, is offline, the local
     * key is wrong, or a dp is unknown or out of range.
     */
    public static String[] apply(final String devId, String localKey, Map<String, Object> dps) {
        final JSONObject report = new JSONObject(true);
        synchronized (TuyaCloud.class) {
            Device d = device(devId);
            if (d == null) {
                return new String[]{"NO_PERMISSION", NO_PERMISSION};
            }
            if (!d.bean.getIsOnline()) {
                return new String[]{"GW_OFFLINE", "device is offline"};
            }
            if (localKey != null && !localKey.equals(d.localKey)) {
                return new String[]{"LOCAL_KEY_ERROR", "local key error"};
            }
            String bad = checkDps(d, dps);
            if (bad != null) {
                return new String[]{"11001", bad};
            }
            for (Map.Entry<String, Object> e : dps.entrySet()) {
                if (e.getValue() != null) {
                    d.bean.getDps().put(e.getKey(), e.getValue());
                    d.history.add(new Object[]{System.currentTimeMillis(), e.getKey(), e.getValue()});
                }
                report.put(e.getKey(), d.bean.getDps().get(e.getKey()));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                reportDps(devId, report.toJSONString());
            }
        });
        return null;
    }

    /** Reports every current dp of the device to its listeners. */
    public static void reportAll(final String devId) {
        post(new Runnable() {
            @Override
            public void run() {
                String dps;
                synchronized (TuyaCloud.class) {
                    Device d = device(devId);
                    if (d == null) {
                        return;
                    }
                    dps = JSON.toJSONString(d.bean.getDps());
                }
                reportDps(devId, dps);
            }
        });
    }

    private static void reportDps(String devId, String dps) {
        for (IDevListener l : listeners(devId)) {
            l.onDpUpdate(devId, dps);
        }
    }

    /** Reports the device's online state to its listeners. */
    public static void reportStatus(final String devId) {
        post(new Runnable() {
            @Override
            public void run() {
                Device d = device(devId);
                if (d == null) {
                    return;
                }
                boolean online = d.bean.getIsOnline();
                for (IDevListener l : listeners(devId)) {
                    l.onStatusChanged(devId, online);
                }
            }
        });
    }

    /** Renames the session user's device; null or {code, message}. Listeners hear onDevInfoUpdate. */
    public static String[] rename(String devId, String name) {
        synchronized (TuyaCloud.class) {
            Device d = device(devId);
            if (d == null) {
                return new String[]{"NO_PERMISSION", NO_PERMISSION};
            }
            if (name == null || name.trim().isEmpty()) {
                return new String[]{"NAME_EMPTY", "name is empty"};
            }
            d.bean.setName(name);
        }
        for (IDevListener l : listeners(devId)) {
            l.onDevInfoUpdate(devId);
        }
        return null;
    }

    /**
     * Removes the session user's device from the account, with its timers and properties.
     * Listeners hear onRemoved.
     */
    public static String[] remove(String devId) {
        synchronized (TuyaCloud.class) {
            if (device(devId) == null) {
                return new String[]{"NO_PERMISSION", NO_PERMISSION};
            }
            sDevices.remove(devId);
        }
        for (IDevListener l : listeners(devId)) {
            l.onRemoved(devId);
        }
        return null;
    }

    // ---- listeners (callers: TuyaDevice, TuyaSdk) -------------------------------------------

    static synchronized void addListener(String devId, IDevListener l) {
        List<IDevListener> list = sListeners.get(devId);
        if (list == null) {
            list = new ArrayList<>();
            sListeners.put(devId, list);
        }
        list.add(l);
    }

    static synchronized void removeListener(String devId, IDevListener l) {
        List<IDevListener> list = sListeners.get(devId);
        if (list != null) {
            list.remove(l);
        }
    }

    private static synchronized List<IDevListener> listeners(String devId) {
        List<IDevListener> list = sListeners.get(devId);
        return list == null ? new ArrayList<IDevListener>() : new ArrayList<>(list);
    }

    /** The phone's network went up or down: every registered listener hears it. */
    static void networkChanged(boolean available) {
        Map<String, List<IDevListener>> all;
        synchronized (TuyaCloud.class) {
            all = new HashMap<>(sListeners);
        }
        for (Map.Entry<String, List<IDevListener>> e : all.entrySet()) {
            for (IDevListener l : new ArrayList<>(e.getValue())) {
                l.onNetworkStatusChanged(e.getKey(), available);
            }
        }
    }

    // ---- timers (caller: TuyaTimerManager) --------------------------------------------------

    static synchronized TimerTask task(Device d, String taskName, boolean create) {
        TimerTask t = d.tasks.get(taskName);
        if (t == null && create) {
            t = new TimerTask(taskName);
            d.tasks.put(taskName, t);
        }
        return t;
    }

    static synchronized String nextTimerId() {
        return String.valueOf(sNextTimerId++);
    }

    static synchronized ArrayList<TimerTask> tasks(Device d) {
        ArrayList<TimerTask> list = new ArrayList<>();
        for (TimerTask t : d.tasks.values()) {
            list.add(t.copy());
        }
        return list;
    }
}
