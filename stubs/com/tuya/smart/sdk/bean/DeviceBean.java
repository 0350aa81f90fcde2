/*
 * Stand-in for the Tuya SDK's device bean (com.tuya.smart.sdk.bean.DeviceBean). The stand-in
 * cloud (TuyaCloud) keeps one live bean per device: getDps() and getIsOnline() follow the device.
 *   getDevId()      device id (the simulated AC is its own gateway: getGwId() == getDevId())
 *   getName()       name shown in lists; setName(String) changes the cached bean only
 *   getDps()        Map<String,Object> dp id -> value (Integer for value dps, String for enum dps)
 *   getIsOnline()   Boolean
 *   getSchemaMap()  Map<String,SchemaBean> dp id -> schema, in dp order
 */
package com.tuya.smart.sdk.bean;

import com.tuya.smart.android.device.bean.SchemaBean;

import java.util.Map;

public class DeviceBean {

    private final String devId;
    private final String gwId;
    private String name;
    private final Map<String, Object> dps;
    private Boolean isOnline = Boolean.TRUE;
    private final Map<String, SchemaBean> schemaMap;

    public DeviceBean(String devId, String gwId, String name, Map<String, Object> dps,
                      Map<String, SchemaBean> schemaMap) {
        this.devId = devId;
        this.gwId = gwId;
        this.name = name;
        this.dps = dps;
        this.schemaMap = schemaMap;
    }

    public String getDevId() {
        return devId;
    }

    public String getGwId() {
        return gwId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public Map<String, SchemaBean> getSchemaMap() {
        return schemaMap;
    }

    @Override
    public String toString() {
        return "DeviceBean{devId=" + devId + ", name=" + name + ", dps=" + dps + ", isOnline=" + isOnline + "}";
    }
}
