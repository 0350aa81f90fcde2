/* Stand-in for the Tuya SDK's dp publish request com.tuya.smart.android.device.api.request.DpPublish. */
package com.tuya.smart.android.device.api.request;

public class DpPublish {

    private String gwId;
    private String devId;
    private String dps;

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDps() {
        return dps;
    }

    public void setDps(String dps) {
        this.dps = dps;
    }
}
