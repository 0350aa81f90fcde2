/*
 * Two int settings with getters and setters; both are 0 until set.
 */
package com.sydadex.smartapp.modelnew.param;

/**
 * Parameters of the LAN probe call: scan time and version.
 */
public class ProbeParam {

    private int scantime;

    private int version;

    public int getScantime() {
        return scantime;
    }

    public void setScantime(int scantime) {
        this.scantime = scantime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
