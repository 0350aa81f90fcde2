package com.sydadex.smartapp.bean;

/**
 * A dp log entry handed to ICommonDeviceDebugView.logSuccess / logError. The screen only prints
 * it, so it has no members of its own.
 */
public class DpLogBean {
}
