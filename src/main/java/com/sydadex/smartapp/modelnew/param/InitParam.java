/*
 * A plain bean with getters and setters and no checks. loglevel is 0 and packageName and license
 * are null until the caller sets them.
 */
package com.sydadex.smartapp.modelnew.param;

/**
 * Parameters of the SDK init call: package name, license and log level.
 */
public class InitParam {

    private String packageName;

    private String license;

    private int loglevel;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public int getLoglevel() {
        return loglevel;
    }

    public void setLoglevel(int loglevel) {
        this.loglevel = loglevel;
    }
}
