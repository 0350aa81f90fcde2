/*
 * Stand-in for the Tuya SDK's timer task status bean (com.tuya.smart.sdk.bean.TimerTaskStatus):
 * the task's name and whether the task is enabled (1) or not (0).
 */
package com.tuya.smart.sdk.bean;

public class TimerTaskStatus {

    private final String timerName;
    private int status = 1;

    public TimerTaskStatus(String timerName) {
        this.timerName = timerName;
    }

    public String getTimerName() {
        return timerName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "TimerTaskStatus{timerName=" + timerName + ", status=" + status + "}";
    }
}
