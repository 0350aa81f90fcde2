/*
 * Stand-in for the Tuya SDK's timer task bean (com.tuya.smart.sdk.bean.TimerTask): a named task
 * ("Timer_on", "Timer_off", ...) of one device and its timers. Callers get copies; the stand-in
 * TuyaTimerManager keeps the originals.
 */
package com.tuya.smart.sdk.bean;

import java.util.ArrayList;

public class TimerTask {

    private final TimerTaskStatus timerTaskStatus;
    private final ArrayList<Timer> timerList = new ArrayList<>();

    public TimerTask(String timerName) {
        timerTaskStatus = new TimerTaskStatus(timerName);
    }

    public TimerTaskStatus getTimerTaskStatus() {
        return timerTaskStatus;
    }

    public ArrayList<Timer> getTimerList() {
        return timerList;
    }

    /** A snapshot of this task (same Timer objects, own list). */
    public TimerTask copy() {
        TimerTask t = new TimerTask(timerTaskStatus.getTimerName());
        t.timerTaskStatus.setStatus(timerTaskStatus.getStatus());
        t.timerList.addAll(timerList);
        return t;
    }

    @Override
    public String toString() {
        return "TimerTask{" + timerTaskStatus + ", timerList=" + timerList + "}";
    }
}
