/*
 * Presenter behind the cloud device list. getDataFromServer asks the Tuya SDK's device instance
 * for the account's devices and steers the view through its loading, network-tip and background
 * states from inside the SDK callback. The click handlers turn a tapped device into a
 * RemoteActivity start, and the add action into a Wi-Fi dialog that starts AuxConfiguration. It
 * holds only the host activity and the view, and every result reaches the screen through
 * IDeviceListFragmentView calls.
 */
package com.sydadex.smartapp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.sydadex.smartapp.R;
import com.sydadex.smartapp.activity.AuxConfiguration;
import com.sydadex.smartapp.activity.RemoteActivity;
import com.sydadex.smartapp.view.IDeviceListFragmentView;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.IGetDevListCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

/**
 * The dashboard's cloud device list: loads the account's devices, opens a device's remote, and
 * starts adding an AUX unit.
 */
public class DeviceListFragmentPresenter {

    private final Activity mActivity;
    private final IDeviceListFragmentView mView;

    public DeviceListFragmentPresenter(Activity activity, IDeviceListFragmentView view) {
        mActivity = activity;
        mView = view;
    }

    /**
     * Asks the cloud for the account's devices and hands them to the view. An empty answer
     * leaves the empty-state decision to the screen, which also knows the AUX units.
     */
    public void getDataFromServer() {
        // loadStart is matched by loadFinish in both callback branches, so the progress indicator
        // ends whether the query succeeds or fails.
        mView.loadStart();
        TuyaUser.getDeviceInstance().queryDevList(new IGetDevListCallback() {
            @Override
            public void onSuccess(List<DeviceBean> list) {
                mView.loadFinish();
                mView.hideNetWorkTipView();
                // showBackgroundView is never called here, so a null or empty list leaves the
                // background as it was.
                if (list != null && !list.isEmpty()) {
                    mView.hideBackgroundView();
                }
                // The list goes to the view unchanged, so the view must accept null.
                mView.updateDeviceData(list);
            }

            @Override
            public void onError(String code, String error) {
                mView.loadFinish();
                // On failure the device list is left alone, so the devices shown last stay on
                // screen under the network tip.
                mView.showNetWorkTipView(R.string.network_error);
            }
        });
    }

    public void onDeviceClick(DeviceBean deviceBean) {
        Intent intent = new Intent(mActivity, RemoteActivity.class);
        // The device id travels under RemoteActivity.INTENT_DEVID, and deviceBean must not be
        // null.
        intent.putExtra(RemoteActivity.INTENT_DEVID, deviceBean.getDevId());
        mActivity.startActivity(intent);
    }

    /** The cloud list has no long-press action (a device is removed from its settings). */
    public boolean onDeviceLongClick(DeviceBean deviceBean) {
        return false;
    }

    /**
     * Asks for the Wi-Fi network the new unit is to join (the phone's current one is filled
     * in) and opens the configuration screen with it.
     */
    public void addDevice() {
        View content = LayoutInflater.from(mActivity).inflate(R.layout.dialog_add_device, null);
        // These are final so the Okay listener can read them when the button is pressed.
        final EditText etSsid = (EditText) content.findViewById(R.id.et_ssid);
        final EditText etPassword = (EditText) content.findViewById(R.id.et_wifi_password);
        etSsid.setText(currentSsid());
        new AlertDialog.Builder(mActivity, R.style.Dialog_Alert)
                .setTitle(R.string.add_device_title)
                .setView(content)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mActivity, AuxConfiguration.class);
                        // The text is read when Okay is pressed, so whatever the user typed is
                        // sent, and empty fields send empty strings. Cancel has a null listener,
                        // so it only closes the dialog.
                        intent.putExtra("config_ssid", etSsid.getText().toString());
                        intent.putExtra("config_password", etPassword.getText().toString());
                        mActivity.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Returns "" rather than null when there is no Wi-Fi manager, no connection info, or the
     * platform reports "<unknown ssid>", so setText always gets a string.
     */
    private String currentSsid() {
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals("<unknown ssid>")) {
            return "";
        }
        // The platform quotes a UTF-8 name.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
