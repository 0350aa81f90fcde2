/*
 * A plain bean with one getter and setter per field. newconfig is false and the strings are null
 * until they are set.
 */
package com.sydadex.smartapp.modelnew;

/**
 * One device of a LAN probe answer: its LAN address ("ip@port"), its MAC and whether it was just
 * configured.
 */
public class DeviceInfo {

    private String lanaddr;

    private String mac;

    private boolean newconfig;

    public String getLanaddr() {
        return lanaddr;
    }

    public void setLanaddr(String lanaddr) {
        this.lanaddr = lanaddr;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isNewconfig() {
        return newconfig;
    }

    public void setNewconfig(boolean newconfig) {
        this.newconfig = newconfig;
    }
}
