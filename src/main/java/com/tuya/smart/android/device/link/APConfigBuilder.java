/*
 * Collects the settings for an access-point configuration run through chained setters that each
 * return the builder: context, target network name and password, listener, token and timeout.
 * build and buildUDP apply the same check, that the target SSID is not empty, and then pass the
 * whole builder to the constructor of the object they return. timeOut holds -1 until setTimeOut is
 * called, and every other field stays null until it is set.
 */
package com.tuya.smart.android.device.link;

import android.content.Context;
import android.text.TextUtils;

import com.tuya.smart.android.device.enums.WifiSecurityEnum;
import com.tuya.smart.common.j;
import com.tuya.smart.common.k;

public class APConfigBuilder {

    private Context mContext;

    private String connectDevice;
    /**
     * Starts at -1, which getTimeOut returns when setTimeOut was never called.
     */
    private long timeOut = -1l;

    /**
     * This is the only field that build and buildUDP check; any of the others may still be null
     * when either method is called.
     */
    private String targetSSID;
    private String targetSSIDPasswd;
    private WifiSecurityEnum securityType;

    private IApConnectListener mApConnectListener;

    private String token;

    public Context getContext() {
        return mContext;
    }

    public APConfigBuilder setContext(Context mContext) {
        this.mContext = mContext;
        return this;
    }

    @Deprecated
    public String getConnectDevice() {
        return connectDevice;
    }

    @Deprecated
    public APConfigBuilder setConnectDevice(String connectDevice) {
        this.connectDevice = connectDevice;
        return this;
    }

    public String getTargetSSID() {
        return targetSSID;
    }

    public APConfigBuilder setTargetSSID(String targetSSID) {
        this.targetSSID = targetSSID;
        return this;
    }

    public String getTargetSSIDPasswd() {
        return targetSSIDPasswd;
    }

    public APConfigBuilder setTargetSSIDPasswd(String targetSSIDPasswd) {
        this.targetSSIDPasswd = targetSSIDPasswd;
        return this;
    }

    public IApConnectListener getApConnectListener() {
        return mApConnectListener;
    }

    public APConfigBuilder setApConnectListener(IApConnectListener mApConnectListener) {
        this.mApConnectListener = mApConnectListener;
        return this;
    }

    @Deprecated
    public WifiSecurityEnum getSecurityType() {
        return securityType;
    }

    @Deprecated
    public APConfigBuilder setSecurityType(WifiSecurityEnum securityType) {
        this.securityType = securityType;
        return this;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either value throws
     * IllegalArgumentException before anything is constructed. Otherwise the builder itself is
     * passed to the j constructor.
     */
    public j build() {

        if (TextUtils.isEmpty(targetSSID)) {
            throw new IllegalArgumentException("Illegal bssid");
        }

        return new j(this);
    }

    public APConfigBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * The value is stored with no range check, so zero or a negative number replaces the -1
     * default exactly as given.
     */
    public APConfigBuilder setTimeOut(long timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    /**
     * Applies the same targetSSID check as build. The only difference is that it returns a k built
     * from this builder.
     */
    public k buildUDP() {

        if (TextUtils.isEmpty(targetSSID)) {
            throw new IllegalArgumentException("Illegal bssid");
        }

        return new k(this);
    }

    public String getToken() {
        return token;
    }

    public long getTimeOut() {
        return timeOut;
    }
}
