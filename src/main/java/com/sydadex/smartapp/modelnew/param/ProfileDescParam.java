/*
 * Holds one scriptfile name through a getter and setter, with no checks; it stays null until set.
 */
package com.sydadex.smartapp.modelnew.param;

public class ProfileDescParam {

    /**
     * scriptfile名称
     */
    private String scriptfile;

    public String getScriptfile() {
        return scriptfile;
    }

    public void setScriptfile(String scriptfile) {
        this.scriptfile = scriptfile;
    }
}
