/*
 * Holds one license string, exposed through a plain getter and setter.
 */
package com.sydadex.smartapp.modelnew.param;

public class AuthParam {

    private String license;

    public void setLicense(String license) {
        this.license = license;
    }

    public String getLicense() {
        return license;
    }
}
