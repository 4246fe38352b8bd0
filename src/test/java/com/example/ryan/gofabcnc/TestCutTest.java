package com.example.ryan.gofabcnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TestCutTest {

    private final StandInTable table = StandInTable.configured();

    @After
    public void unplug() {
        table.close();
    }

    /** Starts the app (defaults: Mild Steel 16ga, 5080 mm/min, cut height 1.5 mm), opens Diagnostics → Test Cut. */
    private MainActivity openTestCut() {
        table.homed = true;
        MainActivity activity = Host.start(table);
        activity.textYes.performClick();
        activity.settingsButton.performClick();
        activity.linearTestCut.performClick();
        return activity;
    }

    /** Sends the pattern to the table and opens the test cut's confirm screen. */
    private static void send(MainActivity activity) {
        Host.waitFor(() -> "2.0".equals(activity.tableVersion.getText().toString()), 30000);
        activity.sendButton.performClick();
        Host.waitFor(() -> MainActivity.fileSent, 60000);
        activity.sendButton.performClick();
    }

    /** Starts the test cut and waits for the table's result screen. */
    private static void run(MainActivity activity, String title) {
        activity.testConfirmButton.performClick();
        Host.waitFor(() -> title.equals(activity.messageTitle.getText().toString()), 60000);
    }

    @Test
    public void feedRateTestCutRunsAndApplyStoresTheTappedRow() throws Exception {
        MainActivity activity = openTestCut();
        send(activity);
        assertEquals("4780", activity.textTestFeedrateMinus3.getText().toString());
        assertEquals("5080", activity.textTestFeedrateActual.getText().toString());
        assertEquals("5380", activity.textTestFeedratePlus3.getText().toString());

        run(activity, "Test Cut - Feedrate");
        assertTrue(table.received.contains("<tc<1<4780.0<4880.0<4980.0<5080.0<5180.0<5280.0<5380.0<"));
        activity.relativeTestSelect6.performClick();
        activity.textYes.performClick();
        assertEquals(5280.0, activity.materialList.get(0).thickness.get(0).feedRate, 0);
        File metals = new File(Environment.getExternalStorageDirectory(), "GoFabCNC/metals.sta");
        assertTrue(new String(Files.readAllBytes(metals.toPath())).contains("<-<FR>5280.0\n"));
    }

    @Test
    public void testCutPatternLoadsAsDiscoveredParts() {
        openTestCut();
        // the outline, holding the seven test lines
        assertEquals(1, RenderView.objects.size());
        assertEquals(7, RenderView.objects.get(0).mChildren.size());
    }

    @Test
    public void applyWithoutATapStoresTheRowShownAsChosen() {
        MainActivity activity = openTestCut();
        send(activity);
        activity.relativeTestZButton.performClick();
        assertEquals("1", activity.textTestZActual.getText().toString());
        run(activity, "Test Cut - Cut Height");
        activity.textYes.performClick();
        assertEquals(1.5, activity.materialList.get(0).thickness.get(0).cutHeight, 0);
    }

    @Test
    public void gridTestCutSendsThePatternsSizePlusTheSpacing() {
        MainActivity activity = openTestCut();
        activity.findViewById(R.id.gridButtonObject).performClick();
        activity.findViewById(R.id.gridButton).performClick();
        send(activity);
        activity.testConfirmButton.performClick();
        Host.waitFor(() -> table.grid.startsWith("<grid<"), 30000);
        // the 4 x 4 in pattern plus 10 mm spacing each way
        assertEquals("<grid<1<1<111.6<111.6<1<", table.grid);
    }
}
