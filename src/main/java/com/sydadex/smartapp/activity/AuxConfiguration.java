/*
 * Runs Wi-Fi provisioning for a BroadLink device. The SSID and password from the starting intent
 * go to the SDK's easy-config, and the LAN is then probed until the new device answers. A
 * background tick thread moves a circular progress view for about 200 seconds and starts the
 * config thread on its first tick. The config thread reports through runOnUiThread, either to the
 * success page or to a failure dialog. After success the user picks a room tab and presses Finish:
 * the name is encoded for the device type, sent with OldNetUnit and stored through
 * ManageDeviceDao, and the room group is saved to shared preferences. mTime, mStop, configDevice,
 * mDevice and device_id are shared across these threads.
 */
package com.sydadex.smartapp.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;
import cn.com.broadlink.broadlinkconfig.BroadLinkConfig;
import cn.com.broadlink.smarthome.BLSmartHomeAPI;

import com.alibaba.fastjson.JSON;
import com.norvidor.blauxparse.BLAuxParse;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sydadex.smartapp.ErrCodeParseUnit;
import com.sydadex.smartapp.OldNetUnit;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.TuyaSmartApp;
import com.sydadex.smartapp.db.DatabaseHelper;
import com.sydadex.smartapp.db.ManageDevice;
import com.sydadex.smartapp.db.ManageDeviceDao;
import com.sydadex.smartapp.model.Group;
import com.sydadex.smartapp.modelnew.DeviceInfo;
import com.sydadex.smartapp.modelnew.param.ConfigParam;
import com.sydadex.smartapp.modelnew.param.InitParam;
import com.sydadex.smartapp.modelnew.param.ProbeParam;
import com.sydadex.smartapp.modelnew.result.ConfigResult;
import com.sydadex.smartapp.modelnew.result.ProbeResult;
import com.sydadex.smartapp.utils.AsyncTaskCallBack;
import com.sydadex.smartapp.utils.CommonUnit;
import com.sydadex.smartapp.utils.Constants;
import com.sydadex.smartapp.utils.OrderUnit;
import com.sydadex.smartapp.utils.ViewUtils;
import com.sydadex.smartapp.widget.circleprogress.CircleProgressView;
import com.tuya.smart.sdk.TuyaDevice;
import com.tuya.smart.sdk.TuyaSdk;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that owns the whole provisioning session; it also listens for clicks on the room tabs
 * and the rename button, while mOnClickListener handles the Finish and Retry buttons.
 */
public class AuxConfiguration extends AppCompatActivity implements View.OnClickListener {
    private static final String LICENSE = "YOUR_BROADLINK_LICENSE";
    private BLSmartHomeAPI mNetworkAPI;
    private static final String TAG = "BROADLINK_SDK";
    Tracker mTracker;
    Typeface MEDIUM;
    Typeface REGULAR;
    /**
     * MAC of the device matched by probing; Finish pairs it with group_name, and it stays null
     * until a probe match.
     */
    String device_id;
    EditText tv_add_device_name;
    Button btn_rename;
    String rename_title="";
    private TextView tv_bed,tv_default,tv_dining,tv_living,tv_office,tv_study;
    private TextView mDeviceFindTip;
    private TextView mDeviceBindSussessTip;
    private TextView mDeviceInitTip;
    private TextView mDeviceInitFailureTip;
    ProgressDialog mprogress;
    RelativeLayout rl;
    String current_title;
    /**
     * Room chosen with the tabs in onClick; initView clicks the Default tab, so this starts as
     * "Default" rather than null.
     */
    String group_name;
    TextView mEcConnectTip;
    LinearLayout mEcConnecting;
    Button mTvFinishButton;
    Button mTvRetryButton;
    TextView mTvAddDeviceSuccess;
    LinearLayout mLlFailureView;
    TextView mNetworkTip;
    private View mRetryContactTip;
    private TextView mHelp;
    /**
     * Last dialog built by showAlert or showFailAlert; showFailAlert checks it so a second dialog
     * is not stacked over one that is showing.
     */
    AlertDialog alert;
    /**
     * Filled from the intent extras in onCreate and read by the config thread; both must be
     * non-null, because newDeviceConfigWiFi calls getBytes on them directly.
     */
    String SSID, password;
    private RelativeLayout mSwitchWifiLayout;
    CircleProgressView mCircleView;
    /**
     * Progress tick count from 0 to 100, written by the tick thread and by checkLoop and read by
     * the UI posts; reaching 100 ends the tick loop.
     */
    private volatile int mTime;
    /**
     * Set by stopSearch (also at destroy) and read by checkLoop, the tick loop and the probe
     * loops. startLoop clears it.
     */
    private volatile boolean mStop;
    private static final int RESULTCODE=2;
    TuyaSmartApp application;
    private BroadLinkConfig mBroadLinkConfig;
    /**
     * Builds the rename payload for AUX_AIR_HUB sub-devices in renameDevice.
     */
    private BLAuxParse mBlAuxParse = new BLAuxParse();
    /**
     * Created with the activity on the main thread, so runnables posted here update views on the
     * UI thread; clearing it drops only posts made through this handler, not those made with
     * runOnUiThread.
     */
    private Handler handler = new Handler();
    Runnable r;
    /**
     * Device that renameDevice targets and that OldNetUnit hands back to the callback; set on the
     * UI thread after a probe match, or by the timer poll in checkDeviceSaved.
     */
    private ManageDevice mDevice;
    /**
     * Single Timer used by checkDeviceSaved for polling; once showSuccessPage, the home button,
     * back or destroy has cancelled it, java.util.Timer accepts no new tasks.
     */
    Timer timer = new Timer();
    private TuyaDevice mTuyaDevice;
    /**
     * Created lazily by getHelper and released in onDestroy; volatile so the lazy null check sees
     * a value written from another thread.
     */
    private volatile DatabaseHelper mHelper;
    /**
     * Device taken from the probe results; set on the config thread and read at the end of that
     * thread to choose the success page or the failure dialog, where null means no match.
     */
    private DeviceInfo configDevice = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aux_configbind);

        // From API 21 the window draws the status bar itself, so the translucent flag is cleared
        // and the bar is tinted with the button colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(AuxConfiguration.this, R.color.button_color));
        }

        initializeAnalytics();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // 用于配置设备
        mBroadLinkConfig = new BroadLinkConfig(this);
        // 用于发送控制／认证等数据
        mNetworkAPI = BLSmartHomeAPI.getInstanceBLNetwork(this);
        // The SDK is initialised before any config or probe call; the JSON carries the package
        // name, the license string and log level 4.
        InitParam m = new InitParam();
        m.setPackageName("com.sydadex.smartapp");
        m.setLicense(LICENSE);
        m.setLoglevel(4);
        mNetworkAPI.sdkInit(JSON.toJSONString(m));

        // Wi-Fi credentials passed in by the caller
        SSID=getIntent().getStringExtra("config_ssid");
        password=getIntent().getStringExtra("config_password");
        application = (TuyaSmartApp) getApplication();
        // initView must run before the next line, because it is the method that looks up
        // mCircleView.
        initView();

        mCircleView.setValueInterpolator(new LinearInterpolator());

        mprogress = new ProgressDialog(this);
        mprogress.setMessage("loading");
        mprogress.setCancelable(false);

        // Versions above LOLLIPOP go through checkPermission, which starts the tick loop only once
        // READ_PHONE_STATE is held; older versions start the same loop inline with no permission
        // step.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            checkPermission();
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Same loop as in callBroadlinkConfig: one tick every two seconds, with the
                    // config thread started on the first tick and the count posted to the progress
                    // view.
                    while (mTime < 100 && !mStop) {
                        mTime++;
                        try {
                            Thread.sleep(2 * 1000);
                            if (mTime == 1) {
                                newDeviceConfigWiFi();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCircleView.setValueAnimated(mTime, 1000);
                            }
                        });
                    }
                }
            }).start();
        }
    }


    /**
     * Takes the app-wide analytics tracker and sets the screen name on the application object
     * before any event is logged.
     */
    private void initializeAnalytics() {
        application = (TuyaSmartApp) getApplication();
        mTracker = application.getDefaultTracker();
        application.setScreenName("Aux Configuration");
    }




    /**
     * Starts the tick thread. Trace: the first pass sets mTime to 1, sleeps two seconds and calls
     * newDeviceConfigWiFi, whose checkLoop raises mTime to 2. Each later pass adds one, so the
     * loop ends after about 99 two-second passes, near 200 seconds, unless mStop is set first.
     */
    private void callBroadlinkConfig(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mTime < 100 && !mStop) {
                    mTime++;
                    try {
                        Thread.sleep(2 * 1000);
                        // Only the first tick starts configuration; the sleep comes before it, so
                        // the config thread begins about two seconds after the loop starts.
                        if (mTime == 1) {
                            newDeviceConfigWiFi();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // mTime is read when the post runs on the UI thread, so the view can show a
                    // value a tick ahead of the one this pass wrote.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCircleView.setValueAnimated(mTime, 1000);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Counts a connecting network as available as well as a connected one; with no active network
     * the result is false.
     */
    boolean isNetworkConnectionAvailable(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) return false;
        NetworkInfo.State network = info.getState();
        return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
    }

    /**
     * Switches from the connecting view to the naming view. Cancelling the timer ends the
     * checkDeviceSaved poll, and repeated calls from the probe path only re-apply the same
     * visibility.
     */
    public void showSuccessPage(){
        if(timer!=null){
            timer.cancel();
        }
        mDeviceBindSussessTip.setVisibility(View.GONE);
        mDeviceFindTip.setVisibility(View.GONE);
        mDeviceInitTip.setVisibility(View.GONE);
        tv_add_device_name.setVisibility(View.VISIBLE);
        // Keeps the editor text as it stood when the page opened.
        current_title=tv_add_device_name.getText().toString();

        mTvFinishButton.setVisibility(View.VISIBLE);
        mTvAddDeviceSuccess.setVisibility(View.VISIBLE);
        mEcConnecting.setVisibility(View.GONE);
        rl.setVisibility(View.VISIBLE);
        btn_rename.setVisibility(View.VISIBLE);

    }


    /**
     * Only sets the flag; each loop sees it at its next condition check, so a running tick sleep
     * or SDK call finishes first.
     */
    private void stopSearch() {
        mStop = true;
    }

    /**
     * Hides every progress element and the retry button before showFailAlert opens its dialog; rl
     * is made INVISIBLE, not GONE, so it keeps its place in the layout.
     */
    private void showFailureAlert(){
        mDeviceBindSussessTip.setVisibility(View.GONE);
        mDeviceFindTip.setVisibility(View.GONE);
        mDeviceInitTip.setVisibility(View.GONE);
        mEcConnecting.setVisibility(View.GONE);
        mTvRetryButton.setVisibility(View.GONE);
        rl.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up navigation cancels smart config and the poll timer, then calls onBackPressed,
            // which repeats both cancels before finishing.
            case android.R.id.home:
                mBroadLinkConfig.SmartConfigCancel();
                if(timer!=null){
                    timer.cancel();
                }
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Non-cancelable notice whose only button closes the activity.
     */
    public void showConfigAlert(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Dialog_Alert);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        builder.show();
    }

    /**
     * Looks up and styles the views and wires the click handlers; the tab listeners are set before
     * tv_default.performClick, so that click reaches onClick and sets the starting room.
     */
    private void initView() {
        MEDIUM = Constants.getStyleRMedium(this);
        REGULAR = Constants.getStyleRegular(this);

        tv_add_device_name= (EditText) findViewById(R.id.tv_add_device_name);
        btn_rename = (Button) findViewById(R.id.btn_rename);
        btn_rename.setOnClickListener(this);
        tv_dining = (TextView) findViewById(R.id.tv_dining);
        tv_bed = (TextView) findViewById(R.id.tv_bed);
        tv_default = (TextView) findViewById(R.id.tv_default);
        tv_living = (TextView) findViewById(R.id.tv_living);
        tv_office = (TextView) findViewById(R.id.tv_office);
        tv_study = (TextView) findViewById(R.id.tv_study);

        mDeviceBindSussessTip = (TextView) findViewById(R.id.tv_bind_success);
        mDeviceFindTip = (TextView) findViewById(R.id.tv_dev_find);
        mDeviceInitTip = (TextView) findViewById(R.id.tv_device_init);

        tv_office.setTypeface(REGULAR);
        tv_study.setTypeface(REGULAR);
        tv_living.setTypeface(REGULAR);
        tv_default.setTypeface(REGULAR);
        tv_dining.setTypeface(REGULAR);
        tv_bed.setTypeface(REGULAR);

        tv_dining.setOnClickListener(this);
        tv_default.setOnClickListener(this);
        tv_living.setOnClickListener(this);
        tv_office.setOnClickListener(this);
        tv_study.setOnClickListener(this);
        tv_bed.setOnClickListener(this);
        // Selects the Default tab through the normal click path, so group_name and the tab
        // backgrounds start in the same state a tap would leave.
        tv_default.performClick();

        rl= (RelativeLayout) findViewById(R.id.rl);
        mCircleView = (CircleProgressView) findViewById(R.id.circleView);

        mEcConnectTip = (TextView) findViewById(R.id.ec_connect_tip);
        mEcConnecting = (LinearLayout) findViewById(R.id.ec_connecting);

        mTvFinishButton = (Button) findViewById(R.id.tv_finish_button);
        mTvFinishButton.setOnClickListener(mOnClickListener);
        mTvRetryButton = (Button) findViewById(R.id.tv_retry_button);
        mTvRetryButton.setOnClickListener(mOnClickListener);
        mTvAddDeviceSuccess = (TextView) findViewById(R.id.tv_add_device_success);

        mLlFailureView = (LinearLayout) findViewById(R.id.ll_failure_view);
        mNetworkTip = (TextView) findViewById(R.id.network_tip);
        mRetryContactTip = findViewById(R.id.tv_add_device_contact_tip);
        mHelp = (TextView) findViewById(R.id.tv_ec_find_search_help);
        mHelp.setOnClickListener(mOnClickListener);

        int color = ViewUtils.getColor(this, R.color.button_color);
        mCircleView.setBarColor(color);
        mCircleView.setSpinBarColor(color);
        mCircleView.setTextColor(color);
        mCircleView.setUnitColor(color);
        // The rim reuses the bar's red, green and blue with alpha 51 of 255, which is 20 percent
        // opacity.
        mCircleView.setRimColor(Color.argb(51, Color.red(color), Color.green(color), Color.blue(color)));

        mDeviceFindTip = (TextView) findViewById(R.id.tv_dev_find);
        mDeviceBindSussessTip = (TextView) findViewById(R.id.tv_bind_success);
        mDeviceInitTip = (TextView) findViewById(R.id.tv_device_init);
        mDeviceInitFailureTip = (TextView) findViewById(R.id.tv_device_init_tip);



        mSwitchWifiLayout = (RelativeLayout) findViewById(R.id.switch_wifi_layout);
        TextView mSsid = (TextView) findViewById(R.id.tv_ap_ssid);
        mSsid.setText("SmartLife" + "_XXX");
        TextView tvInfo = (TextView) findViewById(R.id.tvinfo);
        TextView tvInfo1 = (TextView) findViewById(R.id.tvinfo);
        tvInfo1.setTypeface(REGULAR);
        TextView tv_title = (TextView) findViewById(R.id.tvTitle);
        tv_title.setText("Setup WiFi");
        tv_title.setTypeface(MEDIUM);
        mEcConnectTip.setTypeface(MEDIUM);
        tvInfo.setTypeface(REGULAR);
        mTvAddDeviceSuccess.setTypeface(MEDIUM);
        tv_add_device_name.setTypeface(REGULAR);
        btn_rename.setTypeface(MEDIUM);
        mTvFinishButton.setTypeface(REGULAR);
        mDeviceFindTip.setTypeface(REGULAR);
        mDeviceBindSussessTip.setTypeface(REGULAR);
        mDeviceInitTip.setTypeface(REGULAR);
        mDeviceInitFailureTip.setTypeface(REGULAR);
    }


    /**
     * Opens the OrmLite helper on first use and reuses it afterwards; onDestroy releases it only
     * when it was opened, which keeps get and release paired.
     */
    public DatabaseHelper getHelper() {
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return mHelper;
    }

    /**
     * Opens the dashboard as the only activity of a new task; the flags clear every screen behind
     * it, this one included.
     */
    private void onClickFinish() {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Validates the editor text, encodes it, builds a payload for the device type and sends it.
     * The title argument is not read; the editor is. The database write and the result dialog
     * happen in the send callback.
     */
    private void renameDevice(String title){
        // All checks run on the trimmed text, so input of only spaces counts as empty and " Lamp "
        // passes as four characters.
        if (TextUtils.isEmpty(tv_add_device_name.getText().toString().trim())) {
            Constants.showAlert("Please enter device name.", this);
            tv_add_device_name.requestFocus();
            return;
        }

        // Trimmed names longer than 25 characters are rejected. Emoji are rejected by the next
        // check.
        if (tv_add_device_name.getText().toString().trim().length() > 25) {
            Constants.showAlert("Device name should not exceed 25 characters.", this);
            return;
        }
        if (CommonUnit.containsEmoji(tv_add_device_name.getText().toString().trim())) {
            Constants.showAlert("Device name should not contain special characters.", this);
            return;
        }

        // Encodes the untrimmed text: GB2312 for AUX_AIR devices and UTF-8 for every other type.
        // With no mDevice the array stays null; an unsupported charset is printed and also leaves
        // it null.
        byte[] NameArray = null;
        try {
            if (mDevice != null) {
                if (mDevice != null && mDevice.getDeviceType() == Constants.AUX_AIR) {
                    NameArray = tv_add_device_name.getText().toString().getBytes("gb2312");
                } else {
                    NameArray = tv_add_device_name.getText().toString().getBytes("utf-8");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The V1 and V2 packets carry the name inside a BLDeviceInfo; the hub path uses the raw
        // bytes together with the sub-device instead.
        BLDeviceInfo mDeviceInfo = new BLDeviceInfo();
        mDeviceInfo.deviceName = NameArray;
        // 解析包
        BLNetworkDataParse mDataParse = new BLNetworkDataParse();
        // 发包
        byte[] sendData = null;
        // Payload by type: AUX_AIR gets the V1 device-info packet, AUX_AIR_HUB a sub-device name
        // packet from BLAuxParse, and any other type the V2 packet. Without mDevice, sendData
        // stays null.
        if (mDevice != null) {
            if (mDevice != null && mDevice.getDeviceType() == Constants.AUX_AIR) {
                sendData = mDataParse.BLSetV1DeviceInfoBytes(mDeviceInfo);
            } else {
                if (mDevice != null && mDevice.getDeviceType() == Constants.AUX_AIR_HUB){
                    sendData = mBlAuxParse.setSubDevName(NameArray, mDevice.getSubDevice());
                }else{
                    sendData = mDataParse.BLSetV2DeviceInfoBytes(mDeviceInfo);

                }
            }
        }
        // Sent with the edit-name order; onPreExecute shows a Saving dialog, and onPostExecute
        // receives the device and the send result.
        new OldNetUnit().sendData(mDevice, sendData, OrderUnit.OLD_EDIT_NAME,new AsyncTaskCallBack() {
            ProgressDialog myProgressDialog;
            @Override
            public void onPreExecute() {
                myProgressDialog = new ProgressDialog(AuxConfiguration.this);
                myProgressDialog.setMessage("Saving");
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(ManageDevice device,SendDataResultInfo mResultInfo) {
                // Result code 0 means the device accepted the name; only then is the local record
                // changed.
                if (mResultInfo != null && mResultInfo.resultCode == 0) {
                    // Stores the untrimmed editor text, which is also what was encoded and sent.
                    device.setDeviceName(tv_add_device_name.getText().toString());
                    try {
                        // The record is marked as no longer new and written back through the DAO;
                        // the success dialog that follows leads to the dashboard.
                        device.setNews(false);
                        ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
                        manageDeviceDao.createOrUpdate(device);
                        application.addEventAnalytics("Aux Configuration",
                                "Aux Rename clicked","Succeeded");
                        showAlert("Successfully updated.",AuxConfiguration.this);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else if (mResultInfo != null) {
                    String error = ErrCodeParseUnit.parser(AuxConfiguration.this,
                            mResultInfo.getResultCode());
                    application.addEventAnalytics("Aux Configuration",
                            "Aux Rename clicked","Failed");
                    Constants.showAlert(
                            error, AuxConfiguration.this);
                } else {
                    Constants.showAlert("There is no network availability. Please check your WiFi or Data connection.",
                            AuxConfiguration.this);
                }
                // Dismissed after every branch, a failed database write included.
                myProgressDialog.dismiss();
            }
        });

    }

    /**
     * Shows at most one failure dialog: a new one is built only when the stored alert is not
     * showing, and its Okay button closes the activity.
     */
    public void showFailAlert(String message, Context context) {
        if (alert == null || !alert.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Alert);
            builder .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            alert = builder.create();
            alert.setTitle("");
            alert.setMessage(message);
            alert.setCancelable(false);
            // A freshly created dialog is not showing yet, so this guard mainly keeps show from
            // running on a finishing activity.
            if (!alert.isShowing() && !isFinishing()) {
                alert.show();
            }
        }
    }
    /**
     * Result dialog for a saved rename; Ok opens the dashboard in a cleared task and finishes this
     * screen. The dialog is stored in alert, so showFailAlert will not open over it while it
     * shows.
     */
    public void showAlert(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Alert);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(AuxConfiguration.this, DashboardActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
        alert = builder.show();
    }



    /**
     * The room tabs act as a single choice: each case resets the other five backgrounds,
     * highlights the tapped tab and stores its group name. The rename button only enables the name
     * editor.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_office:
                tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_office.setBackgroundResource(R.drawable.btn_rename_select);
                group_name = "office";
                break;
            case R.id.tv_study:
                tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_study.setBackgroundResource(R.drawable.btn_rename_select);
                group_name = "study";
                break;

            case R.id.tv_bed:
                tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_bed.setBackgroundResource(R.drawable.btn_rename_select);
                group_name = "bed";
                break;

            case R.id.tv_default:
                tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_default.setBackgroundResource(R.drawable.btn_rename_select);
                tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                group_name = "Default";
                break;
            case R.id.tv_living:
                tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_living.setBackgroundResource(R.drawable.btn_rename_select);
                group_name = "living";
                break;
            case R.id.tv_dining:
                tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_dining.setBackgroundResource(R.drawable.btn_rename_select);
                group_name = "dining";
                break;
            case R.id.btn_rename:
                tv_add_device_name.setEnabled(true);
                break;
        }
    }

    /**
     * Resets the counter so that the tick loop condition mTime < 100 holds again.
     */
    private void startLoop() {
        mTime=0;
        mStop = false;
    }



    /**
     * Advances the progress once per call. Trace from newDeviceConfigWiFi on the first tick: mTime
     * is 1, so the view animates to 1 and mTime becomes 2. At 100 or more it sets mStop instead of
     * moving the view.
     */
    private void checkLoop() {
        if (mStop) {
            return;
        }
        if (mTime >= 100) {
            stopSearch();
        }else{
            mCircleView.setValueAnimated(mTime++, 1000);
        }
    }

    /**
     * Handles the Finish and Retry buttons; the help text is also attached here but matches
     * neither branch.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_retry_button) {
                // Retry does nothing here
            } else if (v.getId() == R.id.tv_finish_button) {
                // renameDevice validates and sends asynchronously, and the group is saved right
                // after it returns, so the room choice is stored even when the name is rejected or
                // the send later fails.
                rename_title=tv_add_device_name.getText().toString().trim();
                renameDevice(rename_title);
                Group group = new Group(device_id, group_name);
                Constants.save_Group_To_Shared_aUXPrefs(AuxConfiguration.this, group);

            }
        }
    };

    /**
     * Runs one provisioning attempt: a config request with the Wi-Fi credentials, then LAN probing
     * for the new device. Results reach the UI through runOnUiThread, and the final state depends
     * on whether configDevice was set.
     */
    private void newDeviceConfigWiFi() {
        checkLoop();

        // Converts both strings and discards the bytes; a null SSID or password throws
        // NullPointerException here on the tick thread, before any config starts.
        try {
            SSID.getBytes("utf-8");
            password.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Config request with SSID, password, timeout 40 and config version 3, serialised
                // to JSON with fastjson like every SDK call here.
                ConfigParam param = new ConfigParam();
                param.setSsid(SSID);
                param.setPassword(password);
                param.setTimeout(40);
                param.setCfgversion(3);

                // An empty answer skips all probing and goes straight to the end check, which
                // reports failure because configDevice is still unset.
                String startResult = mNetworkAPI.deviceEasyConfig("ConfigStart", JSON.toJSONString(param));

                if (!TextUtils.isEmpty(startResult)) {
                    final ConfigResult configResult = JSON.parseObject(startResult, ConfigResult.class);
                    int status = configResult.getStatus();
                    ProbeParam proParam = new ProbeParam();
                    // The same probe request, with scan time 6000 and version 1, is reused for
                    // every round in both branches.
                    proParam.setScantime(6000);
                    proParam.setVersion(1);
                    // Status 0 gives the device's address, so probing looks for that exact device;
                    // any other status falls back to taking a listed device without an address
                    // check.
                    if (status == 0) {
                        // The match key is the config address with "@80" appended: for a devaddr
                        // D, each lanaddr is compared with "D@80", ignoring case.
                        String probeAddr = configResult.getDevaddr() + "@" + 80;

                        // Up to 30 probe rounds, ended early by mStop; an empty answer or a
                        // non-zero probe status moves on to the next round.
                        for (int i = 0; i < 30 && !mStop; i++) {
                            String probeResult = mNetworkAPI.deviceProbe("DeviceProbe", JSON.toJSONString(proParam));
                            if (!TextUtils.isEmpty(probeResult)) {
                                ProbeResult result = JSON.parseObject(probeResult, ProbeResult.class);
                                int probeStatus = result.getStatus();
                                if (probeStatus != 0) {
                                    continue;
                                }

                                List<DeviceInfo> list = result.getList();

                                if (list != null) {
                                    boolean find = false;
                                    for (DeviceInfo info : list) {
                                        // getLanaddr is called on every entry, so each listed
                                        // device must carry a LAN address.
                                        if (info.getLanaddr().equalsIgnoreCase(probeAddr)) {
                                            find = true;
                                            configDevice = info;
                                            device_id = info.getMac();
                                            // configDevice and device_id are set on this thread
                                            // before the post, so the end check after the loops
                                            // already sees the match.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Starts the app's network unit, restarts its
                                                    // probing and takes the last entry of allDeviceList
                                                    // as mDevice; the later rename relies on that entry
                                                    // being the newly added device.
                                                    application.initBLNetWork();
                                                    mDevice = application.mControlDevice;
                                                    if (TuyaSmartApp.mBlNetworkUnit != null) {
                                                        TuyaSmartApp.mBlNetworkUnit.probeRestart();
                                                    }
                                                    int deviceListSize = TuyaSmartApp.allDeviceList.size();
                                                    if(TuyaSmartApp.allDeviceList!=null&&deviceListSize>0){
                                                        mDevice=TuyaSmartApp.allDeviceList.get(deviceListSize-1);
                                                    }
                                                    // configDevice is already set, so this shows the
                                                    // success page; the end-of-thread check posts the
                                                    // same page again.
                                                    checkDeviceSaved();
                                                    handler.removeMessages(0);
                                                    // Drops progress updates still queued on handler;
                                                    // the tick thread keeps posting new ones until mTime
                                                    // reaches 100 or mStop is set.
                                                    handler.removeCallbacksAndMessages(null);
                                                    application.addEventAnalytics("Aux Configuration",
                                                            "Aux Configuration clicked","Succeeded");
                                                }
                                            });
                                            break;
                                        }
                                    }
                                    if (find) {
                                        break;
                                    }
                                }

                            }
                        }
                    } else {
                        // Fallback for a non-zero config status: up to five probe rounds, with the
                        // first usable device list supplying the device.
                        for (int i = 0; i < 5 && !mStop; i++) {
                            String probeResult = mNetworkAPI.deviceProbe("DeviceProbe", JSON.toJSONString(proParam));
                            if (!TextUtils.isEmpty(probeResult)) {
                                ProbeResult result = JSON.parseObject(probeResult, ProbeResult.class);
                                int probeStatus = result.getStatus();
                                if (probeStatus != 0) {
                                    continue;
                                }
                                List<DeviceInfo> list = result.getList();
                                if (list != null) {
                                    boolean find = false;
                                    // The body breaks after its first entry every time, so only
                                    // element 0 is used; an empty list leaves find false and
                                    // probing goes on.
                                    for (DeviceInfo info : list) {
                                        find = true;
                                        configDevice = info;
                                        device_id = info.getMac();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                application.initBLNetWork();
                                                mDevice = application.mControlDevice;
                                                if (TuyaSmartApp.mBlNetworkUnit != null) {
                                                    TuyaSmartApp.mBlNetworkUnit.probeRestart();
                                                }
                                                int deviceListSize = TuyaSmartApp.allDeviceList.size();
                                                if(TuyaSmartApp.allDeviceList!=null&&deviceListSize>0){
                                                    mDevice=TuyaSmartApp.allDeviceList.get(deviceListSize-1);
                                                }
                                                checkDeviceSaved();
                                                handler.removeMessages(0);
                                                handler.removeCallbacksAndMessages(null);
                                                application.addEventAnalytics("Aux Configuration",
                                                        "Aux Configuration clicked","Succeeded");
                                            }
                                        });
                                        break;
                                    }
                                    if (find) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                    // Reached after all probe rounds, whether or not one matched, and for an empty
                    // ConfigStart answer. A non-null configDevice here shows the success page a
                    // second time, which only re-applies the same view states.
                    if (configDevice != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCircleView.setValueAnimated(100,800);
                                ViewUtils.setTextViewDrawableLeft(TuyaSdk.getApplication(), mDeviceBindSussessTip, R.drawable.ty_add_device_ok_tip);
                                ViewUtils.setTextViewDrawableLeft(TuyaSdk.getApplication(), mDeviceInitTip, R.drawable.ty_add_device_ok_tip);
                                ViewUtils.setTextViewDrawableLeft(TuyaSdk.getApplication(), mDeviceFindTip, R.drawable.ty_add_device_ok_tip);
                                showSuccessPage();
                            }
                        });
                    } else {
                        handler.removeCallbacks(r);
                        // No match: the failure is logged, queued progress posts are dropped, and
                        // the UI shows the failure state and the closing dialog.
                        application.addEventAnalytics("Aux Configuration",
                                "Aux Configuration clicked","Failed");
                        handler.removeCallbacksAndMessages(null);
                        handler.removeMessages(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFailureAlert();
                                showFailAlert("Connection error.Please try again.",AuxConfiguration.this);
                            }
                        });

                    }
            }
        }).start();
    }

    /**
     * Shows the success page when a probed device exists. Otherwise it polls every 500 ms from now
     * on the timer thread, re-reading the device list until it is non-empty; showSuccessPage then
     * cancels the timer, which ends the poll.
     */
    private void checkDeviceSaved() {
        if (configDevice != null) {
            mCircleView.setValueAnimated(100,800);
            ViewUtils.setTextViewDrawableLeft(TuyaSdk.getApplication(), mDeviceBindSussessTip, R.drawable.ty_add_device_ok_tip);
            ViewUtils.setTextViewDrawableLeft(TuyaSdk.getApplication(), mDeviceInitTip, R.drawable.ty_add_device_ok_tip);
            ViewUtils.setTextViewDrawableLeft(TuyaSdk.getApplication(), mDeviceFindTip, R.drawable.ty_add_device_ok_tip);
            showSuccessPage();
        }else{
            // schedule throws IllegalStateException if timer was already cancelled by
            // showSuccessPage, the home button, back or destroy.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    application.initBLNetWork();
                    mDevice = application.mControlDevice;
                    if (TuyaSmartApp.mBlNetworkUnit != null) {
                        TuyaSmartApp.mBlNetworkUnit.probeRestart();
                    }
                    int deviceListSize = TuyaSmartApp.allDeviceList.size();
                    if(TuyaSmartApp.allDeviceList!=null&&deviceListSize>0){
                        mDevice=TuyaSmartApp.allDeviceList.get(deviceListSize-1);
                        if(mDevice!=null){
                            mCircleView.setValueAnimated(100,800);
                            ViewUtils.setTextViewDrawableLeft(TuyaSdk.getApplication(), mDeviceBindSussessTip, R.drawable.ty_add_device_ok_tip);
                            ViewUtils.setTextViewDrawableLeft(TuyaSdk.getApplication(), mDeviceInitTip, R.drawable.ty_add_device_ok_tip);
                            ViewUtils.setTextViewDrawableLeft(TuyaSdk.getApplication(), mDeviceFindTip, R.drawable.ty_add_device_ok_tip);
                            // The poll keeps firing every 500 ms until this posted call cancels
                            // the timer, so the page can be posted more than once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSuccessPage();
                                }
                            });

                        }
                    }
                }
            },0,500);
        }
    }

    /**
     * Requests READ_PHONE_STATE with request code 1 when it is missing; the rationale branch and
     * the other branch make the same request. If the permission is already held, the tick loop
     * starts at once.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
        } else {
            callBroadlinkConfig();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Starts the tick loop only when the first result is a grant; an empty result, as
                // from an interrupted request, or a denial closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callBroadlinkConfig();
                    // Starts the app's network unit if it is absent; the probe-match path calls
                    // initBLNetWork again in any case.
                    if (application.mBlNetworkUnit == null) {
                        // 初始化
                        application.initBLNetWork();
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops smart config, drops queued handler posts and cancels the poll timer, so none of
        // them reach views after destroy; the tick and probe loops end and the helper is released.
        mBroadLinkConfig.SmartConfigCancel();
        handler.removeCallbacksAndMessages(null);
        if(timer!=null){
            timer.cancel();
        }
        stopSearch();
        if (mHelper != null) {
            OpenHelperManager.releaseHelper();
            mHelper = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Leaving the screen cancels smart config and the poll timer and drops queued handler posts;
     * onDestroy, which follows finish, stops the tick and probe loops through stopSearch.
     */
    @Override
    public void onBackPressed(){
        mBroadLinkConfig.SmartConfigCancel();
        if(timer!=null){
            timer.cancel();
        }
        finish();
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }
}
