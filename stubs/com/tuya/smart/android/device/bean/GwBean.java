/* Stand-in for the Tuya SDK's gateway bean (what GwWrapperBean.getGwBean() returns): protocol version and local key. */
package com.tuya.smart.android.device.bean;

public class GwBean {

    private final String pv;
    private final String localKey;

    public GwBean(String pv, String localKey) {
        this.pv = pv;
        this.localKey = localKey;
    }

    public String getPv() {
        return pv;
    }

    public String getLocalKey() {
        return localKey;
    }
}
