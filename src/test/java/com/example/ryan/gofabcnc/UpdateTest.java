package com.example.ryan.gofabcnc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final StandInTable table = StandInTable.configured();
    private MainActivity activity;

    @After
    public void unplug() {
        table.close();
    }

    /** Starts with a homed table, answers "Corrupt Materials" and waits for the table's version. */
    private void start() {
        table.homed = true;
        activity = Host.start(table);
        assertEquals("Corrupt Materials", activity.messageTitle.getText().toString());
        activity.textYes.performClick();
        Host.waitFor(() -> activity.brainVersion > 0, 60000);
    }

    private byte[] raw(int id) throws Exception {
        try (InputStream in = activity.getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    /** Waits for the table's restart after the update and for the version it reports again. */
    private void waitForRestart() {
        Host.waitFor(() -> MainActivity.textBlackoutMessage.getText().toString()
                .startsWith("Please wait while the table restarts"), 60000);
        Host.waitFor(() -> !activity.waitingForUpdateRestart && activity.brainVersion == 2.0
                && table.received.lastIndexOf("<h>") > table.received.indexOf("<fuer>"), 60000);
        assertEquals("2.0", activity.tableVersion.getText().toString());
    }

    @Test
    public void currentImageFromDiagnosticsReachesTheTableWhole() throws Exception {
        start();
        activity.settingsButton.performClick();
        activity.linearUpdate.performClick();
        assertEquals("WARNING!", activity.messageTitle.getText().toString());
        activity.textYes.performClick();
        assertEquals("Current", activity.textYes.getText().toString());
        activity.textYes.performClick();

        waitForRestart();
        assertArrayEquals(raw(R.raw.update), table.firmware());
    }

    @Test
    public void oldVersionWarningLeadsIntoTheUpdate() throws Exception {
        table.version = "1.5";
        table.homed = true;
        activity = Host.start(table);
        Host.waitFor(() -> "TABLE UPDATE".equals(activity.messageTitle.getText().toString()), 60000);
        activity.textYes.performClick();
        assertEquals("Previous", activity.textCancel.getText().toString());
        activity.textCancel.performClick();

        waitForRestart();
        assertArrayEquals(raw(R.raw.previous), table.firmware());
    }

    @Test
    public void lastPartialSliceIsSentWhole() throws Exception {
        start();
        activity.settingsButton.performClick();
        activity.linearAdvancedSettings.performClick();
        activity.buttonUpdate.performClick();
        activity.textYes.performClick();
        activity.textYes.performClick();

        Host.waitFor(() -> table.received.contains("<fue>"), 60000);
        String last = table.received.get(table.received.indexOf("<fue>") - 1);
        assertTrue(last, last.matches("<fun=4>[0-9a-f]{88}</ff=4>"));
        assertTrue(table.sent.contains("<FUE=" + raw(R.raw.update).length + ">"));
    }
}
