/*
 * The view contract the device-list presenter drives: loading start and finish, a network tip
 * given as a string resource id, the empty-state background, and the device list itself.
 */
package com.sydadex.smartapp.view;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

/**
 * What the device-list presenter tells the screen.
 */
public interface IDeviceListFragmentView {

    void showBackgroundView();

    void hideBackgroundView();

    void updateDeviceData(List<DeviceBean> devRespBeans);

    void showNetWorkTipView(int resId);

    void hideNetWorkTipView();

    void loadStart();

    void loadFinish();
}
