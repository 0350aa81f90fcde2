/*
 * A plain bean with one getter and setter per field and no checks. Unset ints stay 0 and unset
 * strings stay null, so the caller must set each value it needs before handing the object on.
 */
package com.sydadex.smartapp.modelnew.param;

/**
 * Parameters of the easy-config call: the router's SSID and password, the timeout and the config
 * version.
 */
public class ConfigParam {

    private String ssid;

    private String password;

    private int timeout;

    private int cfgversion;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getCfgversion() {
        return cfgversion;
    }

    public void setCfgversion(int cfgversion) {
        this.cfgversion = cfgversion;
    }
}
