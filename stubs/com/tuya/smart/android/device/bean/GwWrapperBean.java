/*
 * Stand-in for the Tuya SDK's cached gateway wrapper com.tuya.smart.android.device.bean
 * .GwWrapperBean. The stand-in cloud's gateways are reached through the cloud only (never on the
 * intranet), are online when their device is, and use a local key.
 */
package com.tuya.smart.android.device.bean;

public class GwWrapperBean {

    private final GwBean gwBean;
    private final boolean cloudOnline;

    public GwWrapperBean(GwBean gwBean, boolean cloudOnline) {
        this.gwBean = gwBean;
        this.cloudOnline = cloudOnline;
    }

    public GwBean getGwBean() {
        return gwBean;
    }

    /**
     * Always false here, for every gateway, while in the Tuya SDK it tells whether the gateway can
     * be controlled over the local network.
     */
    public boolean isIntranetControl() {
        return false;
    }

    public boolean isCloudOnline() {
        return cloudOnline;
    }

    public boolean isEncrypt() {
        return true;
    }
}
