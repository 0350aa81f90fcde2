/*
 * An immutable pair of a room id and its display name; only the constructor sets the fields.
 */
package com.sydadex.smartapp.model;

/**
 * The room chosen for a device. Constants stores it in the preferences as Gson JSON.
 */
public class Group {

    private String id;
    private String groupName;

    public Group(String id, String groupName) {
        this.id = id;
        this.groupName = groupName;
    }

    public String getId() {
        return id;
    }

    public String getGroupName() {
        return groupName;
    }
}
