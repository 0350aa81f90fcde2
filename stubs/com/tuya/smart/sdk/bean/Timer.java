/*
 * Stand-in for the Tuya SDK's timer bean (com.tuya.smart.sdk.bean.Timer), as kept by the
 * stand-in TuyaTimerManager. getValue() is the timer's dp map as compact JSON, e.g. {"1":1};
 * getStatus() is 1 when enabled, 0 when disabled; getTime() is "HH:mm".
 */
package com.tuya.smart.sdk.bean;

public class Timer {

    private final String timerId;
    private final String time;
    private final String loops;
    private final String value;
    private final String dpId;
    private int status = 1;

    public Timer(String timerId, String time, String loops, String value, String dpId) {
        this.timerId = timerId;
        this.time = time;
        this.loops = loops;
        this.value = value;
        this.dpId = dpId;
    }

    public String getTimerId() {
        return timerId;
    }

    public String getTime() {
        return time;
    }

    public String getValue() {
        return value;
    }

    public String getDpId() {
        return dpId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "Timer{timerId=" + timerId + ", time=" + time + ", loops=" + loops + ", value=" + value
                + ", status=" + status + "}";
    }
}
