/*
 * Shows two device lists on one screen and keeps them current. One is the locally stored devices
 * in lv_aux_device over mDeviceList; the other is the server device list in mDevListView, which
 * DeviceListFragmentPresenter fills through the IDeviceListFragmentView callbacks.
 * refreshDeviceList reloads the stored rows. On a worker thread it then asks each hub for its
 * online sub-devices and saves each one as a row of its own. Tapping a stored row runs
 * QueryAuxDeviceInfoTask, which sends version, data, state and timer queries through the
 * passthrough unit, puts the device in TuyaSmartApp.mControlDevice and opens AuxRemoteActivity.
 * State is shared with the application through TuyaSmartApp's static fields: the network unit,
 * allDeviceList, subIDs and errorList.
 */
package com.sydadex.smartapp.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.V2VersionInfo;
import cn.com.broadlink.blnetworkunit.ScanDevice;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.blauxparse.AcInfo;
import com.norvidor.blauxparse.AuxInfo;
import com.norvidor.blauxparse.AuxPeriodTaskInfo;
import com.norvidor.blauxparse.BLAuxParse;
import com.norvidor.blauxparse.BLDataPassthroughPeriodTaskInfo;
import com.norvidor.blauxparse.DescWrapUnit;
import com.norvidor.blauxparse.SubDevName;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sydadex.smartapp.ErrCodeParseUnit;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.TuyaSmartApp;
import com.sydadex.smartapp.adapter.CommonDeviceAdapter;
import com.sydadex.smartapp.adapter.DeviceListAdapter;
import com.sydadex.smartapp.db.DatabaseHelper;
import com.sydadex.smartapp.db.ManageDevice;
import com.sydadex.smartapp.db.ManageDeviceDao;
import com.sydadex.smartapp.db.SubAcDev;
import com.sydadex.smartapp.presenter.DeviceListFragmentPresenter;
import com.sydadex.smartapp.test.utils.DialogUtil;
import com.sydadex.smartapp.utils.CheckSerDataUnit;
import com.sydadex.smartapp.utils.CommonUnit;
import com.sydadex.smartapp.utils.Constants;
import com.sydadex.smartapp.utils.DataPassthroughtUnit;
import com.sydadex.smartapp.utils.EairSendDataUnit;
import com.sydadex.smartapp.utils.ErrorBean;
import com.sydadex.smartapp.utils.ProgressUtil;
import com.sydadex.smartapp.view.IDeviceListFragmentView;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DashboardActivity extends BaseAuxActivity implements IDeviceListFragmentView {

    private static final String TAG = "DashboardActivity";
    /**
     * Both onCreate and initView load these from Constants. MEDIUM styles the title and the add
     * button; REGULAR styles the empty-list text.
     */
    Typeface MEDIUM,REGULAR;
    /**
     * Shows the stored devices through mDeviceAdapter. The server devices are in mDevListView, a
     * separate list.
     */
    ListView lv_aux_device;
    Button btnaddDevice;
    AlertDialog alert;

    /**
     * Created on first need by either refreshDeviceList or querrySubDevName, whichever runs first,
     * and reused by both after that.
     */
    private ManageDeviceDao manageDeviceDao;
    private DeviceListAdapter mDeviceAdapter;
    private CommonDeviceAdapter mCommonDeviceAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DeviceListFragmentPresenter mDeviceListFragmentPresenter;
    private ProgressDialog mAuthProgressDialog;
    /**
     * Request code for the two-permission request made from loadAuxList. The phone-state-only
     * request in checkPermission uses code 1 instead.
     */
    private static final int MULTIPLE_PERMISSIONS_CODE=201;

    /**
     * queryTimerList sets these to "hour:min" from enabled timer tasks, and they go to
     * AuxRemoteActivity as the ontime and offtime extras. Null means the device has no such
     * enabled task.
     */
    String selectedOnTime = null;
    String selectedOffTime = null;
    TuyaSmartApp application;
    private static final String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * The refresh clears and refills this list, while the item click and long-press listeners
     * index into it by position. The adapter is built over this same list object.
     */
    private volatile List<ManageDevice> mDeviceList = new ArrayList<>();
    private ListView mDevListView;

    private View mRlView;

    private View mBackgroundView;

    /**
     * onResume creates a new timer each time, and onPause cancels it.
     */
    private Timer mRefreshDeviceTimer;

    /**
     * Sends a byte frame to a device by MAC and type and returns the reply. Both the refresh
     * worker thread and QueryAuxDeviceInfoTask use this one field.
     */
    private DataPassthroughtUnit mDataPassthroughtUnit;

    /**
     * A single parser shared by the refresh thread and the query task. The task calls its init
     * with a platform value before it queries a main device.
     */
    private BLAuxParse mBlAuxParse;

    private BLNetworkDataParse mBlNetworkDataParse;



    /**
     * Order matters here. initView finds the views the later steps use, and initPresenter must run
     * before loadData calls the presenter. initSwipeRefreshLayout posts its first refresh, which
     * runs after onCreate returns, so mDeviceAdapter, created below, already exists when
     * refreshDeviceList notifies it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = DashboardActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// finally change the color
            window.setStatusBarColor(ContextCompat.getColor(DashboardActivity.this,R.color.button_color));
        }
        // Marks the user as logged in. showLogout writes false to the same "login" key.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("login", true).commit();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        MEDIUM = Constants.getStyleRMedium(this);
        REGULAR = Constants.getStyleRegular(this);




        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTypeface(MEDIUM);
        initializeAnalytics();

        initView();
        initMenu();
        initPresenter();
        loadData();
        initAdapter();
        initSwipeRefreshLayout();

        // Built over mDeviceList itself. refreshDeviceList refills that same list object in place
        // and then calls notifyDataSetChanged, so it never has to hand the adapter a new list.
        mDeviceAdapter = new DeviceListAdapter(mDeviceList,this);
        lv_aux_device.setAdapter(mDeviceAdapter);

        // Fixes the list's height to the items present at this moment; see getListViewSize.
        getListViewSize(lv_aux_device);


    }

    /**
     * Tells the application object which screen is showing, for analytics.
     */
    private void initializeAnalytics(){
        application = (TuyaSmartApp) getApplication();
        application.setScreenName("Devices List");

    }


    /**
     * Finds the views, sets fonts and creates the parsers and passthrough unit. The add-device
     * button and logout icon only act when clicked, so the presenter that onCreate creates later
     * is in place by then.
     */
    private void initView(){
        MEDIUM = Constants.getStyleRMedium(this);
        REGULAR = Constants.getStyleRegular(this);

        ImageView iv_logout =(ImageView)findViewById(R.id.iv_logout);
        iv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogout("Are you sure you want to logout?",DashboardActivity.this);
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        mAuthProgressDialog = new ProgressDialog(this, R.style.Dialog_Alert);
        mAuthProgressDialog.setMessage("Loading");
        mAuthProgressDialog.setCancelable(false);
        btnaddDevice=(Button)findViewById(R.id.btnaddDevice);
        TextView tv_none_content =(TextView)findViewById(R.id.tv_none_content);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("Device List");




        mDevListView = (ListView) findViewById(R.id.lv_device_list);

        btnaddDevice.setTypeface(MEDIUM);
        tvTitle.setTypeface(MEDIUM);
        btnaddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceListFragmentPresenter.addDevice();

            }
        });
        tv_none_content.setTypeface(REGULAR);

        mRlView = (RelativeLayout) findViewById(R.id.rl_list);
        mBackgroundView = (RelativeLayout) findViewById(R.id.list_background_tip);

        application = (TuyaSmartApp) getApplication();
        mBlAuxParse = new BLAuxParse();
        mBlNetworkDataParse = new BLNetworkDataParse();
        // Bound to the network unit that exists now. onResume binds it again to the current one.
        mDataPassthroughtUnit = new DataPassthroughtUnit(TuyaSmartApp.mBlNetworkUnit);

        lv_aux_device = (ListView)findViewById(R.id.lv_aux_device);
    }

    /**
     * Makes sure network access can start before the stored list's listeners are wired. Above
     * LOLLIPOP it requests both permissions if either is missing; on LOLLIPOP and below it starts
     * the network unit directly.
     */
    private void loadAuxList(){

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            if (!checkPermissions()) {
                requestPermissions();
            }
        } else {
            application.initBLNetWork();
        }


        // setAuxList replaces the list's item listeners each time, so calling it again on each
        // refresh does not add extra listeners.
        setAuxList();
    }
    /**
     * When no device is known yet, this starts the network unit, or, if a unit exists, restarts
     * it, loads every stored device into it and restarts probing. On newer API levels starting the
     * unit goes through checkPermission first. querAllDevice needs a non-null unit, which the else
     * branch guarantees. Devices are registered before probing restarts.
     */
    @Override
    protected void onResume() {
        super.onResume();


        if(TuyaSmartApp.allDeviceList.isEmpty()){

            if(TuyaSmartApp.mBlNetworkUnit == null){
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                    checkPermission();
                    else application.initBLNetWork();

            }
            else {
                TuyaSmartApp.mBlNetworkUnit.networkRestart();
                mDataPassthroughtUnit = new DataPassthroughtUnit(TuyaSmartApp.mBlNetworkUnit);
                querAllDevice();
                TuyaSmartApp.mBlNetworkUnit.probeRestart();
            }

        }
        // initView bound the passthrough unit to the network unit of that moment; the unit may
        // have been created since (initBLNetWork above, or after the permission was granted).
        mDataPassthroughtUnit = new DataPassthroughtUnit(TuyaSmartApp.mBlNetworkUnit);

        // First run after 0 ms, then every 3000 ms. The task runs on the Timer's own thread, not
        // the UI thread.
        mRefreshDeviceTimer = new Timer();

        mRefreshDeviceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts a new timer each time.
        mRefreshDeviceTimer.cancel();
    }

    /**
     * Replaces TuyaSmartApp.allDeviceList with every database row and registers each one with the
     * network unit as a ScanDevice. The list is cleared first, so repeated resumes do not
     * duplicate entries. A null or empty name becomes "", and subDevice is narrowed to short. On
     * SQLException the list may be left empty or partly filled, and the remaining rows are not
     * registered.
     */
    private void querAllDevice() {

        try {
            ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
            TuyaSmartApp.allDeviceList.clear();
            TuyaSmartApp.allDeviceList.addAll(manageDeviceDao.queryAllDevices());
            for (ManageDevice manageDevice : TuyaSmartApp.allDeviceList) {
                ScanDevice device = new ScanDevice();
                device.deviceName = TextUtils.isEmpty(manageDevice.getDeviceName()) ? "" : manageDevice.getDeviceName();
                device.deviceType = manageDevice.getDeviceType();
                device.id = manageDevice.getTerminalId();
                device.lock = manageDevice.getDeviceLock();
                device.mac = manageDevice.getDeviceMac();
                device.password = manageDevice.getDevicePassword();
                device.publicKey = manageDevice.getPublicKey();
                device.subDevice = (short) manageDevice.getSubDevice();
                TuyaSmartApp.mBlNetworkUnit.addDevice(device);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the activity, so overlapping calls from the posted first refresh, pull to
     * refresh and the alert's Okay button clear and refill mDeviceList one at a time. The worker
     * thread started at the end runs outside that lock.
     */
    private synchronized void refreshDeviceList() {
            try {
                if(manageDeviceDao == null) {
                    manageDeviceDao = new ManageDeviceDao(getHelper());
                }
                mDeviceList.clear();

                List<DeviceBean> deviceBeanList = new ArrayList<>();
                // The server list is read here only to decide whether both lists are empty.
                deviceBeanList = TuyaUser.getDeviceInstance().getDevList();


                mDeviceList.addAll(manageDeviceDao.getDeviceList());

                // The empty-list tip shows only when both the stored list and the server list are
                // empty. If either has entries, mDevListView stays visible.
                if (mDeviceList.size()==0&&deviceBeanList.size()==0)
                {
                    showBackgroundView();

                } else {
                    hideBackgroundView();
                }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDeviceAdapter.notifyDataSetChanged();
                    lv_aux_device.requestLayout();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sends and waits below run on a worker thread, not the UI thread, over a copy of the
        // list that the UI thread may change meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
        // Rows whose MAC contains ':' are skipped; these include the sub-device rows that
        // querrySubDevName saves as "hubMac:subId". Of the remaining rows, only AUX_AIR_HUB
        // devices are asked for sub-devices.
        for (ManageDevice manageDevice : new ArrayList<>(TuyaSmartApp.allDeviceList)) {
            if (!manageDevice.getDeviceMac().contains(":")) {
                if (manageDevice.getDeviceType() == Constants.AUX_AIR_HUB) { //multiple device
                    byte[] allSub = null;
                    byte[] msg = mBlAuxParse.querryOnlineDev();
                    SendDataResultInfo sendDataResultinfo = mDataPassthroughtUnit.sendData(manageDevice.getDeviceMac(), manageDevice.getDeviceType(), msg);
                    // A reply counts only if resultCode is 0 and isCheckSumRight returns 0. Any
                    // other outcome skips this hub and leaves subIDs untouched.
                    if (sendDataResultinfo != null && sendDataResultinfo.resultCode == 0) {
                        if (mBlAuxParse.isCheckSumRight(sendDataResultinfo.data) == 0) {

                            allSub = mBlAuxParse.parseQuerryOnlineDev(sendDataResultinfo.data);
                            // A null parse skips this hub and keeps its earlier subIDs entry.
                            if (allSub == null) continue;
                            // subIDs keeps the latest online sub-device bytes for each hub MAC.
                            TuyaSmartApp.subIDs.remove(manageDevice.getDeviceMac());
                            TuyaSmartApp.subIDs.put(manageDevice.getDeviceMac(),allSub);

                            // The id bytes are queried in groups of six. Example: a 14-byte result
                            // gives count 2, with groups at bytes 0–5 and 6–11. The remaining 2
                            // bytes, 12–13, are sent as a short last group below.
                            int count = allSub.length / 6;

                            for (int i = 0; i < count; i++) {
                                byte[] splitallsub = new byte[6];
                                System.arraycopy(allSub, i*6, splitallsub,0,6);
                                querrySubDevName(splitallsub,manageDevice, mDataPassthroughtUnit);

                                try {
                                    // Waits 200 ms between groups. The short remainder group is
                                    // sent with no pause. An interrupt is only logged and the loop
                                    // goes on.
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            int remainder = allSub.length % 6;
                            if(remainder > 0){
                                byte[] lastByte = new byte[remainder];
                                System.arraycopy(allSub, count * 6, lastByte,0,remainder);
                                querrySubDevName(lastByte,manageDevice, mDataPassthroughtUnit);
                            }
                        }
                    }

                }
            }
        }
            }
        }).start();
    }

    /**
     * Asks the hub for the names of the ids in allSub and saves one row per returned name. Each
     * row is cloned from the hub row and gets the MAC "hubMac:subId", the hub's position and the
     * sub-device's own name and index. A failed reply or a null parse saves nothing. For a given
     * hub and sub id, createOrUpdate gets the same composed MAC on every refresh.
     */
    private void querrySubDevName(byte[] allSub, ManageDevice manageDevice, DataPassthroughtUnit dataPassthroughtUnit) {
        byte[] msg;
        msg = mBlAuxParse.querrySubDevName(allSub);
        SendDataResultInfo sendDataResultInfo = dataPassthroughtUnit.sendData(manageDevice.getDeviceMac(), manageDevice.getDeviceType(), msg);
        ArrayList<SubDevName> list = new ArrayList<>();
        if (sendDataResultInfo != null && sendDataResultInfo.resultCode == 0) {
            list = mBlAuxParse.parseSubName(sendDataResultInfo.data, allSub.length);
            if (list == null) return;
            try {
                for (SubDevName subDevName : list) {
                    // SubAcDev's index becomes the row's subDevice number. QueryAuxDeviceInfoTask
                    // treats a value above 0 as a sub-device and passes it to the sub-device
                    // queries.
                    SubAcDev subAcDev = new SubAcDev(manageDevice.getDeviceMac(), subDevName.getSubDevId());
                    ManageDevice newMan = manageDevice.clone();
                    newMan.setDeviceMac(manageDevice.getDeviceMac() + ":" + subDevName.getSubDevId());
                    if (manageDeviceDao == null) {
                        manageDeviceDao = new ManageDeviceDao(
                                OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class));
                    }
                    newMan.setSubDevice(subAcDev.getIndex());
                    newMan.setDeviceName(subDevName.getSubDevName());
                    newMan.setLatitude(manageDevice.getLatitude());
                    newMan.setLongitude(manageDevice.getLongitude());
                    manageDeviceDao.createOrUpdate(newMan);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when the event's x and y fall inside the view's on-screen rectangle, edges included.
     * Example: a view at (100, 200) sized 50×40 accepts x from 100 to 150 and y from 200 to 240.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y || ev.getY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    /**
     * A tap queries the device on a background task when a network is up, and shows an alert
     * otherwise. A long press asks before removing. Both read mDeviceList at the pressed position.
     */
    private void setAuxList() {
        lv_aux_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ManageDevice manageDevice =mDeviceList.get(position);
                if(isNetworkConnectionAvailable()) {
                    new QueryAuxDeviceInfoTask().execute(manageDevice);
                }else{
                    Constants.showAlert("There is no network availability. Please check your WiFi or Data connection.",DashboardActivity.this);
                }
            }
        });

        lv_aux_device.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                showRemove("Remove Device","Are you sure you want to remove this device?",DashboardActivity.this,position);
                return true;
            }
        });


    }

    /**
     * pos is the row index at the time of the long press. It is only used after Okay, so it
     * indexes mDeviceList as the list stands then.
     */
    public void showRemove(String title, String message, Context context, final int pos) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context,R.style.Dialog_Alert);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setPositiveButton("Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                        removeDevice(pos);

                    }
                });
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Deletes the database row on a DeleteDeviceThread, and removes the device at once from
     * allDeviceList and from the network unit if one exists. mDeviceList keeps the row until the
     * success alert's Okay runs refreshDeviceList. The alert does not wait for the delete thread
     * to finish.
     */
    private void removeDevice(int pos) {
        ManageDevice manageDevice = mDeviceList.get(pos);
        DeleteDeviceThread deleteDeviceThread = new DeleteDeviceThread(manageDevice);
        deleteDeviceThread.start();
        TuyaSmartApp.allDeviceList.remove(manageDevice);
        if (TuyaSmartApp.mBlNetworkUnit != null) TuyaSmartApp.mBlNetworkUnit.removeDevice(manageDevice.getDeviceMac());
        showAlert("Successfully Deleted the device.",DashboardActivity.this);
    }

    /**
     * Counts a network that is still connecting as available. With no active network the result is
     * false.
     */
    boolean isNetworkConnectionAvailable(){
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) return false;

        NetworkInfo.State network = info.getState();

        return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
    }

    /**
     * Reads the timers of TuyaSmartApp.mControlDevice, so that field must be set first. For each
     * enabled task, onOrOff 1 sets the on time and 0 sets the off time; a later task of the same
     * kind overwrites an earlier one. Hour and minute are joined without padding: hour 7 and min 5
     * give "7:5". Disabled tasks and any other onOrOff value are skipped.
     */
    private void queryTimerList() {
        List<BLDataPassthroughPeriodTaskInfo> list = new ArrayList<BLDataPassthroughPeriodTaskInfo>();
        // Reset first, so a device without tasks (an empty or missing list) gets no times of the
        // device opened before.
        selectedOnTime = null;
        selectedOffTime = null;
        try {
            // ArrayList.addAll throws NullPointerException for a null list. That, or a null from
            // DescWrapUnit, lands in the empty catch below and keeps whatever times were already
            // set.
            list.addAll(TuyaSmartApp.mControlDevice.getPeriodTaskList());

            int count = list.size();
            if (count > 0){

                for (int i = 0; i < count; i++) {
                    AuxPeriodTaskInfo auxPeriodTaskInfo = DescWrapUnit.get(list.get(i));
                    if (list.get(i).isEnable && auxPeriodTaskInfo.onOrOff == 1){
                        selectedOnTime = list.get(i).hour+":"+list.get(i).min;
                    }else if(list.get(i).isEnable && auxPeriodTaskInfo.onOrOff == 0){
                        selectedOffTime = list.get(i).hour+":"+list.get(i).min;
                    }

                }
            }

        }catch (NullPointerException ex){}
    }

    /**
     * Runs the device queries off the UI thread behind a progress dialog that cannot be cancelled.
     * onPostExecute then opens the remote screen or shows an error. A null result means no reply
     * or an unparsable one; a non-zero resultCode carries the failing step's error.
     */
    class QueryAuxDeviceInfoTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {

        ProgressDialog myProgressDialog;
        ManageDevice manageDevice;
        V2VersionInfo mV2VersionInfo;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myProgressDialog = new ProgressDialog(DashboardActivity.this);
            myProgressDialog.setMessage("Loading");
            myProgressDialog.setCancelable(false);
            myProgressDialog.show();
        }

        @Override
        protected SendDataResultInfo doInBackground(ManageDevice... params) {

            // Only the first parameter is used.
            manageDevice = params[0];
            // The version step runs only for main devices, where subDevice is 0. Sub-devices go
            // straight to the data query, and the parser keeps whatever its last init call set.
            if(manageDevice.getSubDevice() == 0) {
                SendDataResultInfo sendDataResultInfo = null;

                if (manageDevice.getDeviceType() == Constants.AUX_AIR_2) {
                    if (TuyaSmartApp.mBlNetworkUnit != null) {
                        // AUX_AIR_2 devices get the v2 version frame. Other types go through
                        // oldSendData with command 0x74. Both calls pass the same trailing 3, 3,
                        // 2.
                        sendDataResultInfo = TuyaSmartApp.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(),
                                mBlNetworkDataParse.v2GetDeviceVersionInfo(), 3, 3, 2);
                    }

                } else if (TuyaSmartApp.mBlNetworkUnit != null) {

                    sendDataResultInfo = TuyaSmartApp.mBlNetworkUnit.oldSendData(manageDevice.getDeviceMac(), null, (short) 0x74, 3, 3, 2);
                }

                // Also null when mBlNetworkUnit is null, since neither branch sends in that case.
                if (sendDataResultInfo == null) {
                    return null;
                }

                // A failed version query returns at once. Its code, for example -101, reaches
                // onPostExecute with no data queries made.
                if (sendDataResultInfo.resultCode != 0) {
                    return sendDataResultInfo;
                }

                if (manageDevice.getDeviceType() == Constants.AUX_AIR_2) {
                    mV2VersionInfo = mBlNetworkDataParse.v2DeviceVersionParse(sendDataResultInfo.data);
                } else {
                    mV2VersionInfo = mBlNetworkDataParse.v1DeviceVersionParse(sendDataResultInfo.data);
                }

                // An unparsable version, or a localVersion of 0 or below, ends the task with null
                // and the generic error.
                if (mV2VersionInfo == null || mV2VersionInfo.localVersion <= 0) {
                    return null;
                }
                // Example: localVersion 9000 is below 10000, which gives HW_8782 and init(3). A
                // value of 10000 or more gives HW_7681 and init(2).
                manageDevice.setHwPlatform(mV2VersionInfo.localVersion < 10000 ? Constants.HW_PLATFORM.HW_8782 : Constants.HW_PLATFORM.HW_7681);
                mBlAuxParse.init(manageDevice.getHwPlatform() == Constants.HW_PLATFORM.HW_8782 ? 3 : 2);


            }

                byte[] info;
                // Sub-devices ask the parser for the sub-device data frame. Otherwise a fixed
                // frame is sent.
                info = manageDevice.getSubDevice() > 0 ? mBlAuxParse.querrySubDevData(manageDevice.getSubDevice()) : EairSendDataUnit.getdataData("BB0006800000020021011B7E");

                // The reply to this data query fills the device's AcInfo below.
                SendDataResultInfo sendDataResultInfo = mDataPassthroughtUnit.sendData(manageDevice.getDeviceMac(), manageDevice.getDeviceType(), info);


            if (sendDataResultInfo != null && sendDataResultInfo.resultCode == 0) {

                AcInfo acInfo = null;

                try {
                    // Sub-devices use parseAcComInfo and main devices use parseAcInfo. A null
                    // result, or a NullPointerException while parsing, ends the task with null.
                    acInfo = manageDevice.getSubDevice() > 0 ? mBlAuxParse.parseAcComInfo(sendDataResultInfo.data) : mBlAuxParse.parseAcInfo(sendDataResultInfo.data);
                    if (acInfo == null) return null;
                    else manageDevice.setAcInfo(acInfo);
                } catch (NullPointerException ex) {
                    return null;
                }

                // Second query, for state. It replaces sendDataResultInfo, so the state reply's
                // result is what the task returns.
                info = (manageDevice.getSubDevice() > 0 ? mBlAuxParse.querrySubDevState(manageDevice.getSubDevice())
                        : EairSendDataUnit.getdataData("BB0006800000020011012B7E"));
                sendDataResultInfo = mDataPassthroughtUnit.sendData(manageDevice.getDeviceMac(), manageDevice.getDeviceType(), info);

                if (sendDataResultInfo != null && sendDataResultInfo.resultCode == 0) {
                    AuxInfo auxInfo = null;
                    try {
                        auxInfo = mBlAuxParse.parseAuxInfo(sendDataResultInfo.data);
                        if (auxInfo == null) return null;
                        else manageDevice.setAuxInfo(auxInfo);
                    } catch (NullPointerException ex) {
                        return null;
                    }

                    // Only non-hub devices fetch timer tasks; this is the only send that passes
                    // the extra true argument. A failed or unparsable timer reply leaves the task
                    // list unchanged and does not fail the task.
                    if (manageDevice.getDeviceType() != Constants.AUX_AIR_HUB) {
                        info = mBlAuxParse.querryPeriodTaskList();
                        SendDataResultInfo periodTaskResultInfo = mDataPassthroughtUnit.sendData(manageDevice.getDeviceMac(), manageDevice.getDeviceType(), info, true);

                        if (periodTaskResultInfo != null && periodTaskResultInfo.resultCode == 0) {
                            ArrayList<BLDataPassthroughPeriodTaskInfo> periodTaskList;
                            try {
                                periodTaskList = mBlAuxParse.parsePeriodTaskList(periodTaskResultInfo.data);
                                manageDevice.setPeriodTaskList(periodTaskList);
                            } catch (NullPointerException npe) {
                                npe.getStackTrace();
                            }
                        }
                    } else {
                        // For a hub whose AcInfo error is non-zero, the message comes from
                        // multi_error_json.txt. Gson parses that file once into
                        // TuyaSmartApp.errorList, which later calls reuse. Codes in the file are
                        // read as hex, so code "1A" matches error 26. The first match sets the
                        // message; with no match it stays unset.
                        if (manageDevice.getAcInfo().error > 0) {

                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<ErrorBean>>(){}.getType();
                            if (TuyaSmartApp.errorList == null) {
                                TuyaSmartApp.errorList = gson.fromJson(CommonUnit.openFile(DashboardActivity.this, "multi_error_json.txt"), type);
                            }
                            List<ErrorBean> msg_error = TuyaSmartApp.errorList;
                            for (ErrorBean errorBean :msg_error) {
                                if(Integer.parseInt(errorBean.getCode(), 16) == manageDevice.getAcInfo().error)
                                {
                                    manageDevice.setError_msg(errorBean.getMsg());
                                    break;
                                }

                            }
                        }
                    }
                    // Started and not waited for; the task's result does not depend on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new CheckSerDataUnit().getSerDateDiff();
                        }
                    }).start();
                }
                // Reached after the state query whether it succeeded or not. A failed state
                // reply's non-zero code is shown as an error.
                return sendDataResultInfo;
            }
            // The data query failed, so its result, null or with a non-zero code, is returned as
            // it is.
            return sendDataResultInfo;
        }

        /**
         * resultCode 0 and -101 both open AuxRemoteActivity. When -101 comes from the version
         * step, the device has none of the info the later queries would set. Other codes go
         * through ErrCodeParseUnit to a message: two exact messages pick the offline dialogs, and
         * any other shows as a plain alert. A null result shows the generic error.
         */
        @Override
        protected void onPostExecute(SendDataResultInfo sendDataResultInfo) {
            super.onPostExecute(sendDataResultInfo);
            myProgressDialog.dismiss();

            if (sendDataResultInfo != null) {
                if (sendDataResultInfo.resultCode == 0 || sendDataResultInfo.resultCode == -101) {
                    // Must come before queryTimerList, which reads the timers from this field.
                    TuyaSmartApp.mControlDevice = manageDevice;
                    queryTimerList();
                    Intent i = new Intent();
                    // Both branches open the same screen.
                    if(manageDevice.getDeviceType() == Constants.AUX_AIR_HUB) {
                        i.setClass(DashboardActivity.this, AuxRemoteActivity.class);
                    }
                    else {
                        i.setClass(DashboardActivity.this, AuxRemoteActivity.class);
                    }
                    i.putExtra("ontime",selectedOnTime);
                    i.putExtra("offtime",selectedOffTime);
                    startActivity(i);
                } else {
                    String error= ErrCodeParseUnit.parser(DashboardActivity.this, sendDataResultInfo.getResultCode());
                    // The dialog is chosen by comparing message text, so any other wording from
                    // ErrCodeParseUnit ends in the plain alert.
                    if(error.equalsIgnoreCase("Device is offline, please check your network.")){
                        showDevIsNotOnlineTip();
                    }else if(error.equalsIgnoreCase("There is no network availability. Please check your WiFi or Data connection.")){
                        showDevOfflineTip();
                    }else{
                        Constants.showAlert(error,DashboardActivity.this);
                    }
                }
            } else {

                Constants.showAlert("Something went wrong.Please try again.",DashboardActivity.this);
            }
        }
    }

    /**
     * Deletes the row whose id is the device's MAC; errors are only logged. Sub-device rows carry
     * their own "hubMac:subId" MAC, so deleting a hub does not remove them.
     */
    class DeleteDeviceThread extends Thread{

        ManageDevice manageDevice;

        DeleteDeviceThread(ManageDevice manageDevice){
            this.manageDevice = manageDevice;
        }

        @Override
        public void run() {
            super.run();
            try {
                new ManageDeviceDao(getHelper()).deleteById(manageDevice.getDeviceMac());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Sets up the server device list. Click and long press pass the DeviceBean at that position to
     * the presenter. The long-press listener returns the presenter's answer as its consumed flag.
     */
    private void initAdapter() {
        mCommonDeviceAdapter = new CommonDeviceAdapter(this);
        mDevListView.setAdapter(mCommonDeviceAdapter);
        getListViewSize(mDevListView);

        mDevListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return mDeviceListFragmentPresenter.onDeviceLongClick((DeviceBean) parent.getAdapter().getItem(position));
            }
        });

        mDevListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDeviceListFragmentPresenter.onDeviceClick((DeviceBean) parent.getAdapter().getItem(position));
            }
        });
    }

    /*
     * If network is available, get the data from server.
     * */
    private void loadData() {
        // Shows loading, asks the presenter for server data and prepares the stored list. With no
        // network it hides the loading indicator and fetches nothing.
        if (NetworkUtil.isNetworkAvailable(this)) {
            ProgressUtil.showLoading(this, R.string.loading);
            mDeviceListFragmentPresenter.getDataFromServer();
            loadAuxList();
            if(mDevListView.getCount() ==0) ProgressUtil.hideLoading();
        } else {
            ProgressUtil.hideLoading();
        }
    }

    protected void initPresenter() {
        mDeviceListFragmentPresenter = new DeviceListFragmentPresenter(this,this);
    }

    private void initSwipeRefreshLayout() {


        // The first refresh is posted so it runs after onCreate and uses the same steps as pull to
        // refresh. With no network it only stops the spinner.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable(DashboardActivity.this)) {
                    refreshDeviceList();
                    loadAuxList();
                    mDeviceListFragmentPresenter.getDataFromServer();
                } else {
                    loadFinish();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.google_blue),
                getResources().getColor(R.color.google_green),
                getResources().getColor(R.color.google_red),
                getResources().getColor(R.color.google_yellow));
        // The spinner stops right after the calls start, not when results arrive. updateDeviceData
        // also stops it if it is still on.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtil.isNetworkAvailable(DashboardActivity.this)) {
                    refreshDeviceList();
                    loadAuxList();
                    mDeviceListFragmentPresenter.getDataFromServer();
                } else {
                    showAlert("There is no network availability. Please check your WiFi or Data connection.",DashboardActivity.this);
                    loadFinish();
                }
                if (mSwipeRefreshLayout.isRefreshing())
                {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Okay refreshes the stored list; this is how removeDevice's change reaches the screen. The
     * new dialog is kept in the field alert. A dialog that was just created is not yet showing, so
     * the else branch shows it.
     */
    public void showAlert(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Dialog_Alert);

        builder.setPositiveButton("Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        dialog.cancel();


                        mDeviceAdapter.notifyDataSetChanged();
                        refreshDeviceList();


                    }
                });

        alert = builder.create();
        alert.setTitle("");
        alert.setMessage(message);
        alert.setCancelable(false);
        if (alert.isShowing()) {
            alert.dismiss();
        } else {
            alert.show();
        }
    }

    /**
     * Sets the activity title from a string resource; onCreate had set the toolbar title to a
     * single space.
     */
    protected void initMenu() {
        setTitle(getString(R.string.home_my_device));
    }

    /**
     * Part of IDeviceListFragmentView. refreshDeviceList also calls it when both lists are empty.
     * It hides only mDevListView and stops the spinner.
     */
    @Override
    public void showBackgroundView() {
        BaseActivity.setViewGone(mDevListView);
        BaseActivity.setViewVisible(mBackgroundView);
        loadFinish();
    }

    @Override
    public void hideBackgroundView() {
        BaseActivity.setViewVisible(mDevListView);
        BaseActivity.setViewGone(mBackgroundView);
    }

    /**
     * loadData asks the presenter for data before initAdapter creates mCommonDeviceAdapter. The
     * null check drops a reply that arrives before then.
     */
    @Override
    public void updateDeviceData(List<DeviceBean> devRespBeans) {
        if (mCommonDeviceAdapter != null) {
            mCommonDeviceAdapter.setData(devRespBeans);
        }

        if (mSwipeRefreshLayout.isRefreshing())
        {
            mSwipeRefreshLayout.setRefreshing(false);
        }
     }

    @Override
    public void showNetWorkTipView(int resId) {

    }

    @Override
    public void hideNetWorkTipView() {

    }

    @Override
    public void loadStart() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void loadFinish() {
        mSwipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Used for the device-offline message; the button's listener does nothing itself.
     */
    private void showDevIsNotOnlineTip() {
        DialogUtil.customDialog2(this, getString(R.string.title_device_offline),
                getString(R.string.content_device_offline), getString(R.string.right_button_device_offline),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Used for the no-network message.
     */
    private void showDevOfflineTip() {
        DialogUtil.customDialog2(this, getString(R.string.title_device_status),
                getString(R.string.content_device_remote_offline), getString(R.string.right_button_device_offline),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Each item is built new with getView and measured with measure(0, 0), which places no limit
     * on its size. Example: three items of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
     */
    public void getListViewSize(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            // nothing to measure
            return;
        }
        // sum the measured heights of all items
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // size the list to show all items including dividers
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        // print height of adapter on log
        Log.i("height of listItem:", String.valueOf(totalHeight));
    }

    /**
     * Okay logs an analytics event, clears the login flag, opens IotLogin, finishes this activity
     * and then logs out through the SDK. Cancel only closes the dialog.
     */
    private void showLogout(String message, DashboardActivity context){
        AlertDialog.Builder alert = new AlertDialog.Builder(context,R.style.Dialog_Alert);
        alert.setTitle("Logout");
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setPositiveButton("Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                        application.addEventAnalytics("Logout","Logout clicked","Succeeded");
                        PreferenceManager.getDefaultSharedPreferences(DashboardActivity.this).edit().putBoolean("login", false).commit();
                        Intent svc = new Intent(DashboardActivity.this, IotLogin.class);
                        startActivity(svc);
                        finish();
                        // Still runs, because finish only schedules the activity's end.
                        logout();
                    }
                });
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * The logout result is ignored, both on success and on error.
     */
    public void logout(){
        TuyaUser.getUserInstance().logout(new ILogoutCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String code, String error) {

            }
        });
    }

    /**
     * True only when both READ_PHONE_STATE and ACCESS_COARSE_LOCATION are granted.
     */
    private boolean checkPermissions() {
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);

        return result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, permissions, MULTIPLE_PERMISSIONS_CODE);
    }

    /**
     * Checks only READ_PHONE_STATE and requests it with code 1. When a rationale is due, it does
     * nothing. If the permission is already granted and no network unit exists, it starts one.
     */
    private void checkPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_PHONE_STATE)) {
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1);
            }
        } else {
            if(TuyaSmartApp.mBlNetworkUnit == null) {
                application.initBLNetWork();
            }
        }
    }

    /**
     * Only code 1, from checkPermission, is handled; code 201 from requestPermissions falls
     * through the switch. grantResults[0] is READ_PHONE_STATE, and granting it starts the network
     * unit if none exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(TuyaSmartApp.mBlNetworkUnit==null)
                        application.initBLNetWork();
                }

                return;
            }
        }
    }

}
