/*
 * One bean serves both list answers of BLSubDevChangeModel. status is 0 and list is null until
 * filled in, so check list before iterating it.
 */
package com.sydadex.smartapp.modelnew.result;

import com.sydadex.smartapp.modelnew.SubDevInfo;

import java.util.List;

/**
 * Answer of the sub-device list queries (scanned or added): status (0 = success) and the
 * sub-devices.
 */
public class SubDevListResult {

    private int status;

    private List<SubDevInfo> list;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<SubDevInfo> getList() {
        return list;
    }

    public void setList(List<SubDevInfo> list) {
        this.list = list;
    }
}
