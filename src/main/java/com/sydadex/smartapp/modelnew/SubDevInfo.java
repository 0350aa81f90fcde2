/*
 * Holds only the did, which addSubDev passes to the SDK to add this sub-device.
 */
package com.sydadex.smartapp.modelnew;

/**
 * One sub-device of a gateway, as listed by the scan-list and added-list queries.
 */
public class SubDevInfo {

    private String did;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
