/*
 * A fresh instance already has status 0, the success value. Only a filled-in instance says
 * anything about the outcome.
 */
package com.sydadex.smartapp.modelnew.result;

/**
 * Answer of the easy-config call: status (0 = configured) and the configured device's address.
 */
public class ConfigResult {

    private int status;

    private String devaddr;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDevaddr() {
        return devaddr;
    }

    public void setDevaddr(String devaddr) {
        this.devaddr = devaddr;
    }
}
