/*
 * Built by parseSubName through the package-private constructor. With no setters, its id text and
 * name stay as parsed and are read through the getters.
 */
package com.norvidor.blauxparse;

/**
 * A hub's sub-unit as named in the names reply: its 6-byte id as 12 uppercase hex digits, and
 * its name.
 */
public class SubDevName {
    private String subDevId;
    private String subDevName;

    SubDevName(String subDevId, String subDevName) {
        this.subDevId = subDevId;
        this.subDevName = subDevName;
    }

    public String getSubDevId() {
        return subDevId;
    }

    public String getSubDevName() {
        return subDevName;
    }
}
