package com.example.ryan.gofabcnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private final StandInTable table = StandInTable.configured();

    @After
    public void unplug() {
        table.close();
    }

    @Test
    public void connectsOnStartAndShowsTheTable() {
        MainActivity activity = Host.start(table);
        Host.waitFor(() -> activity.brainVersion == 2.0 && activity.mmYTable == 0f && activity.mmPerStepZ > 0, 10000);

        assertEquals("<h>", table.received.get(0));
        assertTrue(MainActivity.connected);
        assertEquals("2.0", activity.tableVersion.getText().toString());
        assertEquals("View Table", MainActivity.textViewTable.getText().toString());
        assertEquals(0.1, activity.mmPerStepX, 1e-6);
        assertEquals("Table needs to be homed. Would you like to HOME now?",
                MainActivity.textBlackoutMessage.getText().toString());
    }
}
