/* Stand-in for the Tuya SDK's com.tuya.smart.android.device.enums.DataPointTypeEnum (dp statistics period). */
package com.tuya.smart.android.device.enums;

public enum DataPointTypeEnum {
    DAY, WEEK, MONTH
}
