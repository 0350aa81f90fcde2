/*
 * Stand-in for the Tuya SDK's dp statistics bean com.tuya.smart.android.device.bean
 * .DataPointStatBean: the values one dp took from a start hour on, oldest first, with their times
 * ("yyyy-MM-dd HH:mm:ss").
 */
package com.tuya.smart.android.device.bean;

import java.util.ArrayList;
import java.util.List;

public class DataPointStatBean {

    private final String dpId;
    private final List<String> times = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public DataPointStatBean(String dpId) {
        this.dpId = dpId;
    }

    public String getDpId() {
        return dpId;
    }

    public List<String> getTimes() {
        return times;
    }

    public List<Object> getValues() {
        return values;
    }
}
