/*
 * The remote screen's side of CommonDeviceDebugPresenter. The presenter pushes through it the
 * title, dp state, log lines (as text or as a DpLogBean), removal, online and network changes, and
 * device-info refreshes.
 */
package com.sydadex.smartapp.view;

import com.sydadex.smartapp.bean.DpLogBean;

/**
 * Callbacks of CommonDeviceDebugPresenter to the remote screen. They touch views, so the
 * presenter delivers them on the main thread.
 */
public interface ICommonDeviceDebugView {

    void updateTitle(String name);

    /**
     * dps is a JSON object string of the reported dp ids and values, e.g. {"1":0}.
     */
    void updateView(String dps);

    void logError(String s);

    void logSuccess(String s);

    void logError(DpLogBean dpLogBean);

    void logSuccess(DpLogBean dpLogBean);

    void deviceRemoved();

    void logDpReport(String s);

    void deviceOnlineStatusChanged(boolean online);

    void onNetworkStatusChanged(boolean available);

    void devInfoUpdate();
}
