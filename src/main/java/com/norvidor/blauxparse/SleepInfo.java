/*
 * Holds one sleep-curve entry. setSleepInfoList reads wind and tem directly from package code,
 * parseSleepInfoList fills them through the setters, and neither setter checks range.
 */
package com.norvidor.blauxparse;

/**
 * One step of a sleep curve: fan speed and temperature, one byte each on the wire
 * ((wind << 5) | tem, see BLAuxParse).
 */
public class SleepInfo {
    int wind;
    int tem;

    public void setWind(int wind) {
        this.wind = wind;
    }

    public void setTem(int tem) {
        this.tem = tem;
    }

    @Override
    public String toString() {
        return "SleepInfo [wind=" + wind + ", tem=" + tem + "]";
    }
}
