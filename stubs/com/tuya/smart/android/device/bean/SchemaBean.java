/*
 * Stand-in for the Tuya SDK's dp schema bean com.tuya.smart.android.device.bean.SchemaBean:
 * dp id ("1"), code ("switch_s1"), type ("value": Integer within property min..max; "enum": a
 * String of property range) and property (JSON).
 */
package com.tuya.smart.android.device.bean;

public class SchemaBean {

    private final String id;
    private final String code;
    private final String type;
    private final String property;

    public SchemaBean(String id, String code, String type, String property) {
        this.id = id;
        this.code = code;
        this.type = type;
        this.property = property;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getProperty() {
        return property;
    }
}
