/*
 * In a fresh instance, status is 0 (the success value) and list is null, so code that iterates
 * list must check for null first.
 */
package com.sydadex.smartapp.modelnew.result;

import com.sydadex.smartapp.modelnew.DeviceInfo;

import java.util.List;

/**
 * Answer of the LAN probe call: status (0 = success) and the devices found.
 */
public class ProbeResult {

    private int status;

    private List<DeviceInfo> list;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<DeviceInfo> getList() {
        return list;
    }

    public void setList(List<DeviceInfo> list) {
        this.list = list;
    }
}
