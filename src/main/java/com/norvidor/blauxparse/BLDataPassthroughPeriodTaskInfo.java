/*
 * taskFrame writes these fields in declaration order, and parsePeriodTaskList fills them back in
 * the same order from each record.
 */
package com.norvidor.blauxparse;

/**
 * One period task of a unit as it travels in the period-task frames: when it runs (weekDay bit
 * mask, hour, min, sec in the unit's time), whether it is on, the app's desc ints and the control
 * frame (data) the unit carries out.
 */
public class BLDataPassthroughPeriodTaskInfo {
    public int index;
    public boolean isEnable;
    public int weekDay;
    public int hour;
    public int min;
    public int sec;
    public int[] desc;
    public byte[] data;
}
