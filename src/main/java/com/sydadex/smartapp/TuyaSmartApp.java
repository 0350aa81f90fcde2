/*
 * Starts the Tuya SDK and a lifecycle hook that keeps mActivityList to the live activities, and
 * serves analytics through one lazily made tracker. initBLNetWork builds the Broadlink network
 * unit once, loads the stored units into allDeviceList and registers them. It also hooks probes so
 * that each found unit is stored, appended and registered. The static fields are shared by screens
 * and worker threads, which the copy-on-write lists and concurrent map allow.
 */
package com.sydadex.smartapp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sydadex.smartapp.db.DatabaseHelper;
import com.sydadex.smartapp.db.ManageDevice;
import com.sydadex.smartapp.db.ManageDeviceDao;
import com.sydadex.smartapp.utils.ErrorBean;
import com.tuya.smart.sdk.TuyaSdk;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: the Tuya SDK, analytics, the open activities, and the AUX units with the
 * Broadlink network unit that reaches them.
 */
public class TuyaSmartApp extends Application {

    private static final String TRACKING_ID = "UA-0000000-1";

    /** The network unit; created by initBLNetWork. */
    public static BLNetworkUnit mBlNetworkUnit;
    /** The AUX unit the remote screens work on. */
    public static ManageDevice mControlDevice;
    /** The stored AUX units, in stored order; a unit found by a probe is appended last. */
    public static List<ManageDevice> allDeviceList = new CopyOnWriteArrayList<>();
    /** Per hub MAC, the sub-unit ids of its last online-ids reply (6 bytes each). */
    public static Map<String, byte[]> subIDs = new ConcurrentHashMap<>();
    /** The hub error texts (assets/multi_error_json.txt), once read. */
    public static List<ErrorBean> errorList;
    /** The app's activities that are not destroyed yet. */
    public static List<Activity> mActivityList = new CopyOnWriteArrayList<>();

    /**
     * Made on the first getDefaultTracker call, then reused by every later call.
     */
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity exists, since Application.onCreate comes first.
        TuyaSdk.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Registered before any activity is created, so the list gains each activity on
                // creation and loses it on destruction; the other callbacks do nothing.
                mActivityList.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivityList.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Synchronized, so two first calls cannot create two trackers.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }

    /**
     * The name stays set on the shared tracker after the screen view, so later events from any
     * screen carry it until the next call.
     */
    public void setScreenName(String screenName) {
        Tracker tracker = getDefaultTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * One hit per call; IotLogin sends category Login with Succeeded or Failed as the label.
     */
    public void addEventAnalytics(String category, String action, String label) {
        getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Creates the network unit once: the stored units are loaded into allDeviceList and
     * registered with it, and from then on every unit a probe (probeRestart) finds is stored and
     * appended last to allDeviceList. Later calls do nothing. Any thread.
     */
    public synchronized void initBLNetWork() {
        // Checked under the same lock as addProbedDevice, so concurrent callers build only one
        // unit.
        if (mBlNetworkUnit != null) {
            return;
        }
        final BLNetworkUnit unit = new BLNetworkUnit();
        // The listener calls addProbedDevice, which locks the same object. A probe reported while
        // this method is still loading therefore waits until it returns and cannot interleave with
        // allDeviceList.clear.
        unit.setProbeListener(new BLNetworkUnit.ProbeListener() {
            @Override
            public void onProbed(ScanDevice device) {
                addProbedDevice(unit, device);
            }
        });
        try {
            // If the query fails, allDeviceList keeps what it held, and the unit is still
            // published with no stored units registered.
            List<ManageDevice> stored = new ManageDeviceDao(getHelper()).queryAllDevices();
            allDeviceList.clear();
            allDeviceList.addAll(stored);
            for (ManageDevice manageDevice : stored) {
                unit.addDevice(toScanDevice(manageDevice));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Assigned last, so this method and OldNetUnit treat the unit as absent until loading is
        // over.
        mBlNetworkUnit = unit;
    }

    /** A unit found on the LAN: stored, appended last, and registered with the network unit. */
    private synchronized void addProbedDevice(BLNetworkUnit unit, ScanDevice device) {
        ManageDevice manageDevice = new ManageDevice();
        manageDevice.setDeviceMac(device.mac);
        manageDevice.setDeviceName(device.deviceName);
        manageDevice.setDeviceType(device.deviceType);
        manageDevice.setSubDevice(device.subDevice);
        manageDevice.setTerminalId(device.id);
        manageDevice.setDeviceLock(device.lock);
        manageDevice.setDevicePassword(device.password);
        manageDevice.setPublicKey(device.publicKey);
        manageDevice.setNews(true);
        // order is one past the highest order listed: orders 0, 1 and 5 give 6, and an empty list
        // gives 0.
        int order = 0;
        for (ManageDevice known : allDeviceList) {
            order = Math.max(order, known.getOrder() + 1);
        }
        manageDevice.setOrder(order);
        // A storage failure is only logged; the unit is still listed and registered.
        try {
            new ManageDeviceDao(getHelper()).createOrUpdate(manageDevice);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A unit configured again moves to the end.
        allDeviceList.remove(manageDevice);
        allDeviceList.add(manageDevice);
        unit.addDevice(device);
    }

    private static ScanDevice toScanDevice(ManageDevice manageDevice) {
        ScanDevice device = new ScanDevice();
        // An empty or null stored name becomes "", the only field with a fallback; subDevice is
        // narrowed to short.
        device.deviceName = TextUtils.isEmpty(manageDevice.getDeviceName()) ? "" : manageDevice.getDeviceName();
        device.deviceType = manageDevice.getDeviceType();
        device.id = manageDevice.getTerminalId();
        device.lock = manageDevice.getDeviceLock();
        device.mac = manageDevice.getDeviceMac();
        device.password = manageDevice.getDevicePassword();
        device.publicKey = manageDevice.getPublicKey();
        device.subDevice = (short) manageDevice.getSubDevice();
        return device;
    }

    /**
     * Fetches the helper from OpenHelperManager on every call rather than keeping it.
     */
    private DatabaseHelper getHelper() {
        return OpenHelperManager.getHelper(this, DatabaseHelper.class);
    }
}
