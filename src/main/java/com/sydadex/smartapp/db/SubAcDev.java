/*
 * Finds a hub sub-unit's index. It scans the hub's id bytes six at a time, formats each id as hex
 * and compares it with subDevId, ignoring case.
 */
package com.sydadex.smartapp.db;

import com.sydadex.smartapp.TuyaSmartApp;

import java.util.Locale;

/**
 * A hub's sub-unit: its id (12 hex digits, the 6 id bytes) and its index, which is how the hub's
 * frames address it: the 1-based position of the id in the hub's last online-ids reply
 * (TuyaSmartApp.subIDs). 0 when the id is not in that reply.
 */
public class SubAcDev {

    private final String parentMac;
    private final String subDevId;

    public SubAcDev(String parentMac, String subDevId) {
        this.parentMac = parentMac;
        this.subDevId = subDevId;
    }

    public int getIndex() {
        byte[] ids = TuyaSmartApp.subIDs.get(parentMac);
        if (ids == null) {
            return 0;
        }
        // Only whole 6-byte ids are read: 14 bytes give two ids and the last 2 bytes are ignored.
        // A match at offset 6 gives 6 / 6 + 1 = 2.
        for (int i = 0; i + 6 <= ids.length; i += 6) {
            StringBuilder id = new StringBuilder();
            for (int j = 0; j < 6; j++) {
                // Masking with 0xff makes each byte non-negative, so a byte such as -1 prints as
                // FF.
                id.append(String.format(Locale.US, "%02X", ids[i + j] & 0xff));
            }
            if (id.toString().equalsIgnoreCase(subDevId)) {
                return i / 6 + 1;
            }
        }
        return 0;
    }
}
