/*
 * An ORMLite entity whose annotated fields are table columns; the other fields are filled in
 * memory after the unit is read. Identity rests on the MAC alone: equals and hashCode both use
 * deviceMac. So two copies with different names or state count as the same unit in lists, sets and
 * map keys. clone is shallow. A copy shares the public key array, AcInfo, AuxInfo and the task
 * list with the original, so changing those objects through either instance changes both. Only
 * assigning new objects to a copy's fields separates it from the original.
 */
package com.sydadex.smartapp.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norvidor.blauxparse.AcInfo;
import com.norvidor.blauxparse.AuxInfo;
import com.norvidor.blauxparse.BLDataPassthroughPeriodTaskInfo;
import com.sydadex.smartapp.utils.Constants;

import java.util.ArrayList;

/**
 * One AUX unit on the LAN, or one sub-unit of a hub (MAC "parentMac:subId", subDevice > 0).
 * The MAC is the id, so a clone stored under a new MAC is a new row. The state read from the
 * unit (AcInfo, AuxInfo, period tasks, hardware platform, error text) is kept in memory only.
 */
@DatabaseTable(tableName = "ManageDevice")
public class ManageDevice implements Cloneable {

    /**
     * This is the primary key. A sub-unit stores parentMac:subId here, so sub-units of one hub get
     * separate rows.
     */
    @DatabaseField(id = true, columnName = "deviceMac")
    private String deviceMac;

    @DatabaseField(columnName = "deviceName")
    private String deviceName;

    @DatabaseField(columnName = "deviceType")
    private short deviceType;

    @DatabaseField(columnName = "subDevice")
    private int subDevice;

    @DatabaseField(columnName = "order")
    private int order;

    @DatabaseField(columnName = "terminalId")
    private int terminalId;

    @DatabaseField(columnName = "deviceLock")
    private int deviceLock;

    @DatabaseField(columnName = "devicePassword")
    private int devicePassword;

    /**
     * Stored raw in a byte-array column. The getter and setter hand out the same array, not a
     * copy.
     */
    @DatabaseField(columnName = "publicKey", dataType = DataType.BYTE_ARRAY)
    private byte[] publicKey;

    @DatabaseField(columnName = "latitude")
    private double latitude;

    @DatabaseField(columnName = "longitude")
    private double longitude;

    @DatabaseField(columnName = "news")
    private boolean news;

    private Constants.HW_PLATFORM hwPlatform;
    private AcInfo acInfo;
    private AuxInfo auxInfo;
    private ArrayList<BLDataPassthroughPeriodTaskInfo> periodTaskList;
    private String error_msg;

    /**
     * ORMLite builds loaded rows through this no-argument constructor, so it must stay.
     */
    public ManageDevice() {
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public int getSubDevice() {
        return subDevice;
    }

    public void setSubDevice(int subDevice) {
        this.subDevice = subDevice;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public int getDeviceLock() {
        return deviceLock;
    }

    public void setDeviceLock(int deviceLock) {
        this.deviceLock = deviceLock;
    }

    public int getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(int devicePassword) {
        this.devicePassword = devicePassword;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNews(boolean news) {
        this.news = news;
    }

    public Constants.HW_PLATFORM getHwPlatform() {
        return hwPlatform;
    }

    public void setHwPlatform(Constants.HW_PLATFORM hwPlatform) {
        this.hwPlatform = hwPlatform;
    }

    public AcInfo getAcInfo() {
        return acInfo;
    }

    public void setAcInfo(AcInfo acInfo) {
        this.acInfo = acInfo;
    }

    public AuxInfo getAuxInfo() {
        return auxInfo;
    }

    public void setAuxInfo(AuxInfo auxInfo) {
        this.auxInfo = auxInfo;
    }

    public ArrayList<BLDataPassthroughPeriodTaskInfo> getPeriodTaskList() {
        return periodTaskList;
    }

    public void setPeriodTaskList(ArrayList<BLDataPassthroughPeriodTaskInfo> periodTaskList) {
        this.periodTaskList = periodTaskList;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    /**
     * Object.clone copies every field, including the MAC. The copy therefore equals the original
     * until its MAC is changed.
     */
    @Override
    public ManageDevice clone() {
        try {
            return (ManageDevice) super.clone();
        } catch (CloneNotSupportedException e) {
            // ManageDevice implements Cloneable, so super.clone cannot throw here; reaching this
            // line would mean that promise was broken.
            throw new AssertionError(e);
        }
    }

    /** Two instances are the same unit when their MACs are equal (lists are given copies). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ManageDevice)) return false;
        String other = ((ManageDevice) o).deviceMac;
        // The comparison is null-safe: two instances with null MACs are equal, and a null MAC
        // never equals a non-null one.
        return deviceMac == null ? other == null : deviceMac.equals(other);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: instances with the same MAC get the same hash, and a null
        // MAC hashes to 0, matching the null case in equals.
        return deviceMac == null ? 0 : deviceMac.hashCode();
    }
}
