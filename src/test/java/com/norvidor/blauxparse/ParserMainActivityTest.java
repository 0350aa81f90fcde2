/*
 * Starts MainActivity through an explicit intent under Robolectric and checks that its content
 * view has a child. It then builds the period-task query frame with BLAuxParse, expects its exact
 * bytes as printed by Arrays.toString, and expects a log entry under tag AuxParserTest whose
 * message equals that same text.
 */
package com.norvidor.blauxparse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J20: the parser demo started by intent inflates its layout and logs the period-task query. */
@RunWith(RobolectricTestRunner.class)
public class ParserMainActivityTest {

    @Test
    public void logsPeriodTaskQueryFrame() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertNotNull(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        String frame = Arrays.toString(new BLAuxParse().querryPeriodTaskList());
        assertEquals("[-69, 0, 6, -128, 0, 0, 2, 0, 97, 1, -37, 125]", frame);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AuxParserTest")) {
            // Any matching entry sets the flag, and later entries under the tag never clear it, so
            // one match anywhere in the tag's log is enough.
            logged |= item.msg.equals(frame);
        }
        assertEquals(true, logged);
    }
}
