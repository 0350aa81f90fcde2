/*
 * Serializable so an Intent can carry it. BLSubDevChangeModel reads only getMac from it and treats
 * a null instance as having no MAC.
 */
package com.sydadex.smartapp.modelnew;

import java.io.Serializable;

/**
 * The gateway whose sub-devices are managed, passed to SubDevManageActivity as the
 * "devicePairInfo" extra. The SDK's sub-device calls name the gateway by its MAC.
 */
public class DevicePairInfo implements Serializable {

    private String mac;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
