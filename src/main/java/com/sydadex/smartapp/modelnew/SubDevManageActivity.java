/*
 * Gives a screen that manages a gateway's sub-devices: it starts and stops a sub-device scan,
 * reads the scan results, adds or deletes a sub-device, and lists the sub-devices already added.
 * The gateway's pairing info arrives as the intent extra "devicePairInfo". Each button starts a
 * background thread that calls BLSubDevChangeModel. Scan start and stop report their outcome in a
 * toast, and the other actions only log. The two list queries save the first returned entry in
 * subDevInfo, and add and delete act on that entry, so a query must run before add or delete can
 * do anything.
 */
package com.sydadex.smartapp.modelnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.modelnew.result.SubDevListResult;

public class SubDevManageActivity extends Activity {

    private static final String TAG = "BROADLINK_SDK";

    /**
     * Passed with the pairing info to startSubDevScan and querySubDevScanList; the query for
     * already-added devices does not take it.
     */
    private static String dcPid = "00000000000000000000000003000100";

    /**
     * Every button action goes through this one model, which is created and initialised in init
     * before any listener is attached.
     */
    private BLSubDevChangeModel blSubDevChangeModel;

    private TextView mSubDevStattScan;

    private TextView mSubDevStopScan;

    private TextView mSubdevScanList;

    private TextView mSubDevAdd;

    private TextView mSubDevDel;

    private TextView mSubDevQuery;

    /**
     * Stays null when the intent has no extras, and is then passed as null to every model call.
     */
    private DevicePairInfo devicePairInfo;

    /**
     * Shared selection: worker threads write it after a successful list query, and the add and
     * delete clicks read it on the UI thread.
     */
    private SubDevInfo subDevInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_dev_manage);
        Intent intent = getIntent();
        // The pairing info is read only when an extras bundle exists, so an intent with no extras
        // still opens the screen.
        if (null != intent && null != intent.getExtras())
            devicePairInfo = (DevicePairInfo) (intent.getExtras()).getSerializable("devicePairInfo");
        // Order matters: the listeners attached in setListener use both the model and the views,
        // so init and findView must run first.
        init();
        findView();
        setListener();
    }

    private void findView() {
        mSubDevStattScan = findViewById(R.id.subdev_start_scan);
        mSubdevScanList = findViewById(R.id.subdev_scan_list);
        mSubDevStopScan = findViewById(R.id.subdev_stop_scan);
        mSubDevAdd = findViewById(R.id.subdev_add);
        mSubDevDel = findViewById(R.id.subdev_del);
        mSubDevQuery = findViewById(R.id.subdev_query_list);
    }

    private void init() {
        blSubDevChangeModel = new BLSubDevChangeModel();
        blSubDevChangeModel.init(this);
    }

    private void setListener() {
        mSubDevStattScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK call runs off the main thread, and its result is posted back through
                // runOnUiThread because the toast must be shown on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "SDK Trace:==========SDK SubDevice Start Scan==========");
                        final Boolean result = blSubDevChangeModel.startSubDevScan(devicePairInfo, dcPid);
                        SubDevManageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A true result shows the message that the gateway has started
                                // scanning, and false shows the failure message.
                                if (result) {
                                    BLCommonUtils.toastShow(SubDevManageActivity.this, "网关已开启子设备扫描");
                                } else {
                                    BLCommonUtils.toastShow(SubDevManageActivity.this, "开启子设备扫描失败");
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        mSubDevStopScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "SDK Trace:==========SDK SubDevice Stop Scan==========");
                        // Stopping the scan needs only the pairing info; unlike the start call, no
                        // dcPid is passed.
                        final Boolean result = blSubDevChangeModel.stopSubDevScan(devicePairInfo);
                        SubDevManageActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result) {
                                    BLCommonUtils.toastShow(SubDevManageActivity.this, "网关已关闭子设备扫描");
                                } else {
                                    BLCommonUtils.toastShow(SubDevManageActivity.this, "关闭子设备扫描失败");
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        mSubdevScanList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "SDK Trace:==========SDK SubDevice Query Scan Device==========");
                        // The model returns a JSON string, which is logged as it is and then
                        // parsed into SubDevListResult only when it is not empty.
                        String result = blSubDevChangeModel.querySubDevScanList(devicePairInfo, 0, 5, dcPid);
                        Log.d(TAG, "SDK Trace: " + result);
                        if (!TextUtils.isEmpty(result)) {
                            SubDevListResult subDevListResult = JSON.parseObject(result, SubDevListResult.class);
                            // The selection is replaced only when status is 0 and the list has at
                            // least one entry. For example, a status 0 reply with an empty list
                            // leaves any earlier selection in place.
                            if ((subDevListResult.getStatus() == 0) && (subDevListResult.getList().size() > 0)) {
                                subDevInfo = subDevListResult.getList().get(0);
                            }
                        }
                    }
                }).start();
            }
        });
        mSubDevAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add is refused until a query has set subDevInfo, and the toast asks the user to
                // scan first. The add result is only logged.
                if (subDevInfo == null) {
                    BLCommonUtils.toastShow(SubDevManageActivity.this, "请先扫描子设备");
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "SDK Trace:==========SDK SubDevice add==========");
                            Log.d(TAG, "SDK Trace: " + blSubDevChangeModel.addSubDev(devicePairInfo, subDevInfo));
                        }
                    }).start();
                }
            }
        });
        mSubDevDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subDevInfo == null) {
                    BLCommonUtils.toastShow(SubDevManageActivity.this, "请选择要删除到子设备");
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "SDK Trace:==========SDK SubDevice Del==========");
                            // The delete is keyed by the selected device's did alone, not the
                            // whole SubDevInfo object.
                            Log.d(TAG, "SDK Trace: " + blSubDevChangeModel.delSubDev(devicePairInfo, subDevInfo.getDid()));
                        }
                    }).start();
                }
            }
        });
        mSubDevQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "SDK Trace:==========SDK SubDevice Query==========");
                        // Lists sub-devices already added to the gateway with the same selection
                        // rule, so running this query before delete targets an added device.
                        String result = blSubDevChangeModel.querySubDevListHaveBeenAdded(devicePairInfo, 0, 5);
                        Log.d(TAG, "SDK Trace: " + result);
                        if (!TextUtils.isEmpty(result)) {
                            SubDevListResult subDevListResult = JSON.parseObject(result, SubDevListResult.class);
                            if ((subDevListResult.getStatus() == 0) && (subDevListResult.getList().size() > 0)) {
                                subDevInfo = subDevListResult.getList().get(0);
                            }
                        }
                    }
                }).start();
            }
        });
    }
}
