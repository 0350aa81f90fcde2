/*
 * Runs the Wi-Fi provisioning screen for a new device. It reads the SSID and password from the
 * intent and runs a progress loop on a worker thread. On the loop's first tick it starts an
 * easy-config call, then probes up to 30 times for the device it just configured. Progress is
 * shared through the volatile mTime counter and mStop flag: the loop threads read them, while
 * stopSearch and onDestroy end them. When a device is found, the UI thread shows a naming page;
 * the finish button sends a rename command, stores the device in the database and saves the room
 * group chosen from the room buttons. On releases above Lollipop the loop starts only once the
 * phone-state permission is granted.
 */
package com.sydadex.smartapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.util.Log;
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
import com.sydadex.smartapp.modelnew.BLCommonUtils;
import com.sydadex.smartapp.modelnew.DeviceInfo;
import com.sydadex.smartapp.modelnew.param.ConfigParam;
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
import java.util.Timer;
import java.util.TimerTask;

public class AuxConfigurationNew extends AppCompatActivity implements View.OnClickListener {

    /**
     * Last dialog built by showFailAlert or showAlert. showFailAlert checks it so a second failure
     * dialog is not stacked on one that is still showing.
     */
    AlertDialog alert;
    Button btn_rename;
    TuyaSmartApp application;
    EditText tv_add_device_name;
    private BroadLinkConfig mBroadLinkConfig;
    Runnable r;
    Tracker mTracker;
    ProgressDialog mprogress;
    TextView mEcConnectTip;
    LinearLayout mEcConnecting;
    TextView mTvAddDeviceSuccess;
    RelativeLayout rl;
    CircleProgressView mCircleView;
    /**
     * Trimmed contents of the name field, captured each time the finish button is pressed.
     */
    String rename_title = "";
    Button mTvRetryButton;
    Button mTvFinishButton;
    /**
     * MAC of the configured device, set on the UI thread once a probe match is found. On finish it
     * is paired with group_name in the Group that gets saved.
     */
    String device_id;
    String current_title;
    private TuyaDevice mTuyaDevice;
    private TextView mDeviceInitTip;
    private TextView mHelp;
    private TextView mDeviceBindSussessTip;
    private TextView mDeviceFindTip;
    private TextView mDeviceInitFailureTip;
    /**
     * Created lazily by getHelper and released in onDestroy. It is volatile because the rename
     * callback and the UI both reach it.
     */
    private volatile DatabaseHelper mHelper;
    private final static int RESULTCODE = 2;
    /**
     * Target of the rename command. The config worker thread, the timer thread and the UI thread
     * all write it. Each refresh first takes TuyaSmartApp.mControlDevice, then replaces it with
     * the last entry of TuyaSmartApp.allDeviceList whenever that list is non-empty.
     */
    private ManageDevice mDevice;
    private View mRetryContactTip;
    LinearLayout mLlFailureView;
    TextView mNetworkTip;
    private static final String TAG = "BROADLINK_SDK";
    /**
     * Progress counter from 0 to 100. The loop thread writes it and runnables posted to the UI
     * read it, so it is volatile to keep both sides in step.
     */
    private volatile int mTime;
    /**
     * Once set by stopSearch, the progress loop and both probe loops stop at their next check.
     * startLoop is what clears it again.
     */
    private volatile boolean mStop;
    private RelativeLayout mSwitchWifiLayout;
    private BLSmartHomeAPI mNetworkAPI;
    /**
     * Probe entry matched to the device just configured. Being non-null after the probe loops is
     * what the config thread treats as success.
     */
    DeviceInfo configDevice = null;
    private ProgressDialog progressDialog;
    /**
     * Builds the rename payload for devices of type AUX_AIR_HUB, which carry a sub-device.
     */
    private BLAuxParse mBlAuxParse = new BLAuxParse();
    /**
     * Created with the activity on the main thread, so runnables posted here update views on the
     * UI thread. Its queue is emptied on back, on a config failure and in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Used only by the polling in checkDeviceSaved. It is cancelled by showSuccessPage, Home, back
     * and onDestroy; a cancelled java.util.Timer rejects any later schedule call with an
     * IllegalStateException.
     */
    Timer timer = new Timer();

    private TextView tv_default, tv_office, tv_study, tv_living, tv_dining, tv_bed;
    /**
     * Loaded once in initView and applied to the labels and buttons there.
     */
    Typeface MEDIUM, REGULAR;

    /**
     * Handles the finish and retry buttons. On finish it runs renameDevice, which only shows an
     * alert for an empty, too long or emoji name, and then saves the group whatever that check
     * decided.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.tv_finish_button:
                    rename_title = tv_add_device_name.getText().toString().trim();
                    renameDevice(rename_title);
                    // group_name is never null here, because initView clicks the default room
                    // button before this button can be pressed.
                    Group group = new Group(device_id, group_name);
                    Constants.save_Group_To_Shared_aUXPrefs(AuxConfigurationNew.this, group);
                    break;

                case R.id.tv_retry_button:
                    break;
            }
        }
    };
    /**
     * Room label set by the room buttons in onClick. It starts as "Default" through the
     * performClick in initView.
     */
    String group_name;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aux_configbind);


        // Status-bar colouring needs API 21. On older releases the window keeps its default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.button_color));
        }

        //Initialize Analytic
        initializeAnalytics();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The smart-config object is kept so Home, back and onDestroy can cancel a config that is
        // still pending.
        mBroadLinkConfig = new BroadLinkConfig(this);
        mNetworkAPI = BLSmartHomeAPI.getInstanceBLNetwork(this);
        // Both values must be present before newDeviceConfigWiFi runs, since it reads SSID and
        // password directly.
        SSID = getIntent().getStringExtra("config_ssid");
        password = getIntent().getStringExtra("config_password");
        application = (TuyaSmartApp) getApplication();
        // initView has to run first: mCircleView is only looked up there and is used on the next
        // line.
        initView();
        mCircleView.setValueInterpolator(new LinearInterpolator());
        mprogress = new ProgressDialog(this);
        mprogress.setMessage("loading");
        mprogress.setCancelable(false);

        //Ask for the phone state permission first on newer releases, otherwise start configuring directly
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            checkPermission();
        } else {
            // mTime counts to 100. Each loop step sleeps 2 s and adds 1; the posted UI update only
            // shows it. The loop also ends at destroy. Configuration starts only on the first step.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mTime < 100 && !mStop) {
                        ++mTime;
                        try {
                            Thread.sleep(2000);
                            // The first tick begins after a 2 s sleep and then starts
                            // configuration. newDeviceConfigWiFi moves the blocking calls to a
                            // thread of its own, so this loop keeps ticking; a full bar takes
                            // about 100 × 2 s, roughly 200 s.
                            if (mTime == 1) {
                                newDeviceConfigWiFi();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Views may only be touched on the main thread, so each tick posts its
                        // value through the handler instead of setting it here.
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
     * Caches the app's analytics tracker and reports this screen's name. onCreate runs it before
     * any views are built.
     */
    private void initializeAnalytics() {
        application = (TuyaSmartApp) getApplication();
        mTracker = application.getDefaultTracker();
        //Set screen name
        application.setScreenName("Aux Configuration");
    }

    /**
     * Starts the same 2 s-per-tick progress loop as the pre-Marshmallow branch of onCreate. It is
     * reached only once the phone-state permission is held, either already granted or just
     * granted.
     */
    private void callBroadlinkConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mTime < 100 && !mStop) {
                    ++mTime;
                    try {
                        Thread.sleep(2000);
                        if (mTime == 1) {
                            //Call new device configuration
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


    /**
     * Does nothing when no view has focus, since there is then no window token to hide the
     * keyboard from.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Reports a usable network when the active network is connected or still connecting. No active
     * network, or any other state, gives false.
     */
    boolean isNetworkConnectionAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        @SuppressLint("MissingPermission") NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null)
            return false;
        NetworkInfo.State networkInfo = activeNetwork.getState();
        if (networkInfo == NetworkInfo.State.CONNECTED || networkInfo == NetworkInfo.State.CONNECTING) {
            return true;
        }
        return false;

    }


    /**
     * Swaps the progress view for the naming form. It also cancels the polling timer, so the
     * repeating task in checkDeviceSaved stops once the page appears. The probe path posts it to
     * the UI thread because it changes views.
     */
    public void showSuccessPage() {
        //Show success page
        if (timer != null) timer.cancel();
        mDeviceBindSussessTip.setVisibility(View.GONE);
        mDeviceFindTip.setVisibility(View.GONE);
        mDeviceInitTip.setVisibility(View.GONE);
        tv_add_device_name.setVisibility(View.VISIBLE);
        current_title = tv_add_device_name.getText().toString();
        mTvFinishButton.setVisibility(View.VISIBLE);
        mTvAddDeviceSuccess.setVisibility(View.VISIBLE);
        mEcConnecting.setVisibility(View.GONE);
        rl.setVisibility(View.VISIBLE);
        btn_rename.setVisibility(View.VISIBLE);
    }


    /**
     * Only sets the flag. Each loop ends at its next check rather than at once.
     */
    private void stopSearch() {
        //Stop searching
        mStop = true;
    }

    /**
     * Hides the progress tips and the form container but shows no dialog; the failure path calls
     * showFailAlert right after it for that.
     */
    private void showFailureAlert() {
        //Failure alert.
        mDeviceBindSussessTip.setVisibility(View.GONE);
        mDeviceFindTip.setVisibility(View.GONE);
        mDeviceInitTip.setVisibility(View.GONE);
        mEcConnecting.setVisibility(View.GONE);
        mTvRetryButton.setVisibility(View.GONE);
        rl.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Cancels pending smart config and the polling timer before leaving. onBackPressed
                // then does both again, and finishes.
                mBroadLinkConfig.SmartConfigCancel();
                if (timer != null) {
                    timer.cancel();
                }
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Modal alert that cannot be dismissed by touching outside. Its Ok button closes this
     * activity.
     */
    public void showConfigAlert(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Alert);
        builder.setTitle("")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                })

                .show();

    }

    /**
     * Binds the views, fonts and listeners. The room buttons share this activity's onClick, while
     * the finish, retry and help views use mOnClickListener.
     */
    private void initView() {

        MEDIUM = Constants.getStyleRMedium(this);
        REGULAR = Constants.getStyleRegular(this);
        tv_add_device_name = (EditText) findViewById(R.id.tv_add_device_name);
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
        // Selects the default room so group_name holds "Default" before anything can be saved.
        tv_default.performClick();

        rl = (RelativeLayout) findViewById(R.id.rl);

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
        // The rim is the button colour at alpha 51, that is 51/255 = 20 % opacity, so the bar
        // stands out against its track.
        mCircleView.setRimColor(Color.argb(51, Color.red(color), Color.green(color), Color.blue(color)));
        // These ids were already looked up above, and the same ids return the same views, so the
        // fields keep their values.
        mDeviceFindTip = (TextView) findViewById(R.id.tv_dev_find);
        mDeviceBindSussessTip = (TextView) findViewById(R.id.tv_bind_success);
        mDeviceInitTip = (TextView) findViewById(R.id.tv_device_init);
        mDeviceInitFailureTip = (TextView) findViewById(R.id.tv_device_init_tip);


        mSwitchWifiLayout = (RelativeLayout) findViewById(R.id.switch_wifi_layout);

        TextView mTvApSsid = (TextView) findViewById(R.id.tv_ap_ssid);



        // The AP name shown is fixed text with a placeholder suffix, not a name read from the
        // network.
        mTvApSsid.setText("SmartLife" + "_XXX");


        TextView tvinfo = (TextView) findViewById(R.id.tvinfo);
        TextView tvinfo1 = (TextView) findViewById(R.id.tvinfo);
        tvinfo1.setTypeface(REGULAR);
        TextView textView = (TextView) findViewById(R.id.tvTitle);
        textView.setText("Setup WiFi");
        textView.setTypeface(MEDIUM);


        mEcConnectTip.setTypeface(MEDIUM);
        tvinfo.setTypeface(REGULAR);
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
     * Creates the helper on first use and returns the same one afterwards. onDestroy releases it
     * through OpenHelperManager and clears the field.
     */
    public DatabaseHelper getHelper() {
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return mHelper;
    }


    /**
     * Clears the task so the dashboard becomes the only activity on the back stack.
     */
    private void onClickFinish() {

        Intent intent = new Intent(AuxConfigurationNew.this, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Rejects the name, with an alert, if it is empty, longer than 25 characters, or contains
     * emoji, checking the trimmed text in that order. For example, a 26-character name stops at
     * the second check. A name that passes is encoded as GB2312 for AUX_AIR and as UTF-8
     * otherwise. It then goes into a V1 info payload for AUX_AIR, a sub-device payload for
     * AUX_AIR_HUB, or a V2 payload for the rest. When mDevice is null, both byte arrays stay null.
     */
    private void renameDevice(final String name) {

        if (TextUtils.isEmpty(tv_add_device_name.getText().toString().trim())) {
            Constants.showAlert("Please enter device name.", AuxConfigurationNew.this);
            tv_add_device_name.requestFocus();
        } else if (tv_add_device_name.getText().toString().trim().length() > 25) {
            Constants.showAlert("Device name should not exceed 25 characters.", AuxConfigurationNew.this);
        } else if (CommonUnit.containsEmoji(tv_add_device_name.getText().toString().trim())) {
            Constants.showAlert("Device name should not contain special characters.", AuxConfigurationNew.this);

        } else {

            byte[] sendBytes = null, deviceNameBytes = null;
            try {
                if (mDevice != null) {
                    if (mDevice != null && mDevice.getDeviceType() == Constants.AUX_AIR) {
                        // The bytes come from the untrimmed text, so spaces around the name are
                        // sent as typed.
                        deviceNameBytes = tv_add_device_name.getText().toString().getBytes("gb2312");
                    } else {
                        deviceNameBytes = tv_add_device_name.getText().toString().getBytes("utf-8");
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            BLDeviceInfo mDeviceInfo = new BLDeviceInfo();
            mDeviceInfo.deviceName = deviceNameBytes;
            BLNetworkDataParse mDataParse = new BLNetworkDataParse();
            if (mDevice != null) {
                if (mDevice != null && mDevice.getDeviceType() == Constants.AUX_AIR) {
                    sendBytes = mDataParse.BLSetV1DeviceInfoBytes(mDeviceInfo);

                } else {
                    if (mDevice != null && mDevice.getDeviceType() == Constants.AUX_AIR_HUB) {
                        sendBytes = mBlAuxParse.setSubDevName(deviceNameBytes, mDevice.getSubDevice());
                    } else {
                        sendBytes = mDataParse.BLSetV2DeviceInfoBytes(mDeviceInfo);
                    }
                }
            }

            // Sends the payload with the edit-name order. The callback shows a saving dialog first
            // and reports the device and the result afterwards.
            new OldNetUnit().sendData(mDevice, sendBytes, OrderUnit.OLD_EDIT_NAME, new AsyncTaskCallBack() {
                ProgressDialog myProgressDialog;

                @Override
                public void onPreExecute() {
                    myProgressDialog = new ProgressDialog(AuxConfigurationNew.this);
                    myProgressDialog.setMessage("Saving");
                    myProgressDialog.show();

                }

                @Override
                public void onPostExecute(ManageDevice device, SendDataResultInfo resultInfo) {
                    // A result code of 0 means the device accepted the name. The name is stored,
                    // the news flag is cleared and the row is created or updated. showAlert's Ok
                    // then returns to the dashboard.
                    if (resultInfo != null && resultInfo.getResultCode() == 0) {
                        device.setDeviceName(tv_add_device_name.getText().toString());

                        try {
                            device.setNews(false);
                            new ManageDeviceDao(getHelper()).createOrUpdate(device);

                            application.addEventAnalytics("Aux Configuration", "Aux Rename clicked", "Succeeded");
                            showAlert("Successfully updated.", AuxConfigurationNew.this);


                        } catch (SQLException e) {
                            e.printStackTrace();
                        }


                    } else {
                        if (resultInfo != null) {
                            String errMsg = ErrCodeParseUnit.parser(AuxConfigurationNew.this, resultInfo.getResultCode());

                            application.addEventAnalytics("Aux Configuration", "Aux Rename clicked", "Failed");
                            Constants.showAlert(errMsg, AuxConfigurationNew.this);


                        } else {
                            Constants.showAlert("There is no network availability. Please check your WiFi or Data connection.", AuxConfigurationNew.this);


                        }

                    }
                    // Runs on every branch, the caught SQLException included, so the saving dialog
                    // is always closed.
                    myProgressDialog.dismiss();
                }
            });

        }


    }

    /**
     * Builds nothing while a dialog held in alert is still showing. The isFinishing check keeps it
     * from being shown on an activity that is closing. Okay closes the activity.
     */
    public void showFailAlert(String message, Context context) {

        if (alert == null || !alert.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Alert);

            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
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
            if (!alert.isShowing() && !isFinishing()) {
                alert.show();
            }

        }

    }

    /**
     * Ok clears the task, opens the dashboard and finishes this screen. The dialog is kept in
     * alert, so showFailAlert sees it while it is open.
     */
    public void showAlert(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Alert);

        builder.setTitle("")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        Intent intent = new Intent(AuxConfigurationNew.this, DashboardActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        AuxConfigurationNew.this.finish();
                    }
                });

        alert = builder.show();

    }


    /**
     * The rename button only makes the name field editable. For each room button, that button gets
     * the selected background, the other five get the plain one, and group_name takes the room's
     * label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rename:
                tv_add_device_name.setEnabled(true);
                break;
            case R.id.tv_default:

                tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_default.setBackgroundResource(R.drawable.btn_rename_select);
                tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);

                // Labels are stored exactly as written, "Default" capitalised and the other rooms
                // in lower case.
                group_name = "Default";


                break;

            case R.id.tv_office:

                tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_office.setBackgroundResource(R.drawable.btn_rename_select);
                group_name = "office";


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

            case R.id.tv_bed:

                tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_bed.setBackgroundResource(R.drawable.btn_rename_select);
                group_name = "bed";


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
        }
    }


    /**
     * Sets the counter back to 0 and clears the stop flag so the loops can run again.
     */
    private void startLoop() {
        //Reset the progress counter and the stop flag
        mTime = 0;
        mStop = false;
    }

    /**
     * Does nothing once stopped. At 100 or more it stops the search; otherwise it animates the
     * current value and then adds one. For example, with mTime at 1 it shows 1 and leaves mTime at
     * 2.
     */
    private void checkLoop() {
        //Check the process and complete 100%
        if (mStop) {
            return;
        } else if (mTime >= 100) {
            //Progress is complete, stop the search
            stopSearch();
        } else {
            mCircleView.setValueAnimated(mTime++, 1000);
        }
    }


    String SSID;
    String password;

    /**
     * Runs checkLoop and then moves the blocking network calls to a new thread, so the caller's
     * progress loop is not held up.
     */
    private void newDeviceConfigWiFi() {

        checkLoop();

        try {
            SSID.getBytes("utf-8");
            password.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                Log.d(TAG, "SDK Trace:==========SDK CONFIG==========");
                final ConfigParam mConfigParam = new ConfigParam();
                mConfigParam.setSsid(SSID);
                mConfigParam.setPassword(password);
                mConfigParam.setTimeout(60);
                mConfigParam.setCfgversion(3);
                Log.d(TAG, "SDK Trace:==========PARAM SSID:" + SSID + "==========");

                // An empty config result is treated as no response and leads to the failure branch
                // at the end.
                final String configResults = mNetworkAPI.deviceEasyConfig("ConfigStart", JSON.toJSONString(mConfigParam));
                Log.d(TAG, "SDK Trace:==========SDK CONFIG RESULT:" + configResults + "==========");
                if (!TextUtils.isEmpty(configResults)) {
                    //Handle config results
                    AuxConfigurationNew.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    final ProbeParam mProbeParam = new ProbeParam();
                    mProbeParam.setScantime(6000);
                    mProbeParam.setVersion(1);
                    boolean isFound = false;
                    // A status of 0 means the config reported an address, and the probe then
                    // matches on that address. Any other status falls back to the first probed
                    // device that has its newconfig flag set.
                    ConfigResult configResult = JSON.parseObject(configResults, ConfigResult.class);
                    //Get devaddr from config result
                    if (configResult.getStatus() == 0) {
                        String probeAddr = configResult.getDevaddr() + "@80";
                        //Device probe and find specific device
                        for (int i = 0; i < 30 && !mStop; i++) {
                            String probeResults = mNetworkAPI.deviceProbe("DeviceProbe", JSON.toJSONString(mProbeParam));
                            Log.d(TAG, "SDK Trace:==========SDK PROBE RESULT:" + probeResults + "==========");
                            if (!TextUtils.isEmpty(probeResults)) {
                                final ProbeResult probeResult = JSON.parseObject(probeResults, ProbeResult.class);
                                //Find specific device
                                application.initBLNetWork();
                                mDevice = TuyaSmartApp.mControlDevice;
                                if (TuyaSmartApp.mBlNetworkUnit != null) {
                                    TuyaSmartApp.mBlNetworkUnit.probeRestart();
                                }

                                int size = TuyaSmartApp.allDeviceList.size();

                                if (TuyaSmartApp.allDeviceList != null && size > 0) {
                                    mDevice = TuyaSmartApp.allDeviceList.get(size - 1);

                                }
                                if (probeResult.getStatus() == 0 && probeResult.getList() != null) {
                                    for (DeviceInfo deviceInfo : probeResult.getList()) {
                                        if (deviceInfo.getLanaddr().equalsIgnoreCase(probeAddr)) {
                                            configDevice = deviceInfo;
                                            isFound = true;
                                            AuxConfigurationNew.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                                // The break inside the for-each only leaves the device list, so
                                // this one is needed to end the probe loop as well.
                                if (isFound) {
                                    break;
                                }
                            }
                        }

                    } else {
                        //Config failed, find the device by its newconfig flag
                        for (int i = 0; i < 30 && !mStop; i++) {
                            String probeResults = mNetworkAPI.deviceProbe("DeviceProbe", JSON.toJSONString(mProbeParam));
                            Log.d(TAG, "SDK Trace:==========SDK PROBE RESULT:" + probeResults + "==========");
                            if (!TextUtils.isEmpty(probeResults)) {
                                final ProbeResult probeResult = JSON.parseObject(probeResults, ProbeResult.class);
                                //Find specific device
                                application.initBLNetWork();
                                mDevice = TuyaSmartApp.mControlDevice;
                                if (TuyaSmartApp.mBlNetworkUnit != null) {
                                    TuyaSmartApp.mBlNetworkUnit.probeRestart();
                                }

                                int size = TuyaSmartApp.allDeviceList.size();

                                if (TuyaSmartApp.allDeviceList != null && size > 0) {
                                    mDevice = TuyaSmartApp.allDeviceList.get(size - 1);

                                }
                                if (probeResult.getStatus() == 0 && probeResult.getList() != null) {
                                    for (DeviceInfo deviceInfo : probeResult.getList()) {
                                        if (deviceInfo.isNewconfig()) {
                                            configDevice = deviceInfo;
                                            isFound = true;
                                            AuxConfigurationNew.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                                if (isFound) {
                                    break;
                                }
                            }
                        }
                    }
                    //Add device,show the page for the setting device name

                    if (configDevice != null) {
                        BLCommonUtils.toastShow(AuxConfigurationNew.this, "设备配置成功！Mac：" + configDevice.getMac());

                        // Copied into a final local so the posted runnable reads the matched
                        // device even if configDevice is replaced later.
                        final DeviceInfo tmpDevice = configDevice;
                        AuxConfigurationNew.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                application.initBLNetWork();
                                mDevice = TuyaSmartApp.mControlDevice;
                                if (TuyaSmartApp.mBlNetworkUnit != null) {
                                    TuyaSmartApp.mBlNetworkUnit.probeRestart();
                                }

                                int size = TuyaSmartApp.allDeviceList.size();

                                if (TuyaSmartApp.allDeviceList != null && size > 0) {
                                    mDevice = TuyaSmartApp.allDeviceList.get(size - 1);

                                }

                                device_id = tmpDevice.getMac();
                                showSuccessPage();

                            }
                        });
                    } else {
                        BLCommonUtils.toastShow(AuxConfigurationNew.this, "未发现新配置的设备");
                    }

                } else {
                    // An empty config result counts as no response. The Okay button of this alert
                    // closes the activity. The views and the dialog are built on the UI thread.
                    AuxConfigurationNew.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    showFailureAlert();
                    // Dropping the handler's queued runnables stops pending progress updates from
                    // moving the bar once failure is shown.
                    handler.removeCallbacks(r);
                    application.addEventAnalytics("Aux Configuration", "Aux Configuration clicked", "Failed");
                    showFailAlert("Connection error.Please try again.", AuxConfigurationNew.this);
                    handler.removeCallbacksAndMessages(null);
                    handler.removeMessages(0);
                    BLCommonUtils.toastShow(AuxConfigurationNew.this, "无响应！");
                        }
                    });

                }


            }
        }).start();

    }


    /**
     * If mDevice is already known, it fills the bar to 100, marks the three tips as done and shows
     * the naming page. Otherwise it polls every 500 ms, starting at once, until the device list
     * has an entry. It then posts showSuccessPage, which cancels the timer and so ends the
     * polling.
     */
    private void checkDeviceSaved() {
        if (mDevice != null) {
            mCircleView.setValueAnimated(100, 800);
            ViewUtils.setTextViewDrawableLeft(TuyaSdk.getApplication(), mDeviceBindSussessTip, R.drawable.ty_add_device_ok_tip);
            ViewUtils.setTextViewDrawableLeft(TuyaSdk.getApplication(), mDeviceInitTip, R.drawable.ty_add_device_ok_tip);
            ViewUtils.setTextViewDrawableLeft(TuyaSdk.getApplication(), mDeviceFindTip, R.drawable.ty_add_device_ok_tip);
            showSuccessPage();
        } else {

            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    application.initBLNetWork();
                    mDevice = TuyaSmartApp.mControlDevice;
                    if (TuyaSmartApp.mBlNetworkUnit != null) {
                        TuyaSmartApp.mBlNetworkUnit.probeRestart();
                    }

                    int size = TuyaSmartApp.allDeviceList.size();
                    if (TuyaSmartApp.allDeviceList != null && size > 0) {

                        mDevice = TuyaSmartApp.allDeviceList.get(size - 1);

                        if (mDevice != null) {
                            mCircleView.setValueAnimated(100, 800);
                            AuxConfigurationNew.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSuccessPage();
                                }
                            });

                        }

                    }
                }
            }, 0, 500);
        }


    }

    /**
     * Both branches request the same permission with request code 1, and the answer arrives in
     * onRequestPermissionsResult. Only when it is already granted does the loop start here.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {


            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1);

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1);


            }

        } else {
            callBroadlinkConfig();
        }
    }


    /**
     * Request code 1 is the phone-state request. A grant starts the progress loop and creates the
     * network unit if it is missing. A denial, or a cancelled request with empty arrays, closes
     * the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    callBroadlinkConfig();

                    if (TuyaSmartApp.mBlNetworkUnit == null) {
                        //Initialize Manage netwok
                        application.initBLNetWork();
                    }

                } else {

                    // Permission denied, close the screen.
                    finish();
                }
                break;


        }
    }

    @Override
    protected void onDestroy() {
        // Pending smart-config is cancelled and posted UI updates are dropped. The progress loop
        // and the probe loops end, and the database helper is released.
        mBroadLinkConfig.SmartConfigCancel();
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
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
     * Cancels pending smart config and the timer before finishing. The handler is cleared after
     * finish, so anything still queued is dropped before the activity goes away.
     */
    @Override
    public void onBackPressed() {
        mBroadLinkConfig.SmartConfigCancel();
        if (timer != null) {
            timer.cancel();
        }
        finish();
        handler.removeCallbacksAndMessages(null);

        super.onBackPressed();
    }


}
