/*
 * Checks the metal and thickness selector of MainActivity against a simulated table. It covers
 * stepping through metals, editing a thickness's cut values in mm and inches, and reading the
 * edits back from metals.sta after a new activity starts. It also checks the fallback to built-in
 * defaults when that file cannot be read. Each test gets its own table, starts activities through
 * start(), and has the table closed by unplug(). The metals file on emulated external storage is
 * the state passed from one activity to the next.
 */
package com.example.ryan.gofabcnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MaterialsTest {

    private final StandInTable table = StandInTable.configured();
    /**
     * The file the selector saves to; the restart test reads it directly and the defaults test
     * overwrites it before starting.
     */
    private final File metals = new File(Environment.getExternalStorageDirectory(), "GoFabCNC/metals.sta");

    @After
    public void unplug() {
        table.close();
    }

    private MainActivity start() {
        // A homed table keeps the start free of a homing prompt, so the first message is the
        // materials one the tests dismiss.
        table.homed = true;
        return Host.start(table);
    }

    /** Taps a value row, types the value into the input box and presses Set. */
    private static void enter(MainActivity activity, View row, String value) {
        // The order matters: the tap picks which value the input box sets, so the text and the Set
        // press must come after it.
        row.performClick();
        activity.textNewValue.setText(value);
        activity.textSetNewValue.performClick();
    }

    @Test
    public void chosenAndEditedThicknessSurvivesARestart() throws Exception {
        MainActivity activity = start();
        // Dismisses the opening message before the menus are used.
        activity.textYes.performClick();
        activity.metalButton.performClick();
        // One right press on each selector moves from the first metal and thickness to the second,
        // which the file below records as 1 in both entries.
        activity.metalRightButton.performClick();
        activity.thicknessRightButton.performClick();
        assertEquals("Stainless Steel", activity.metalName.getText().toString());
        assertEquals("16ga (0.0625 in)", activity.thicknessName.getText().toString());
        assertEquals("16ga (0.0625 in)", activity.textViewMetalSelected.getText().toString());
        assertEquals("4318.00", activity.textMaxFeedrate.getText().toString());

        enter(activity, activity.relativeFeedRateMax, "4000");
        enter(activity, activity.textIgniteHeight, "4.5");
        enter(activity, activity.textPlungeHeight, "3.5");
        enter(activity, activity.textPierceDelay, "350");
        // With inches showing, the stored 4000 mm/min reads as 4000 / 25.4 = 157.48.
        activity.measurementButton.performClick();
        activity.selectMetalButton.performClick();
        assertEquals("157.48", activity.textMaxFeedrate.getText().toString());
        // Typed in inches, 0.1 is kept as 2.54 mm in a float, which is why the file holds
        // 2.5399999618530273.
        enter(activity, activity.textCutHeight, "0.1");
        activity.measurementButton.performClick();
        String saved = new String(Files.readAllBytes(metals.toPath()));
        // The file holds mm values whatever unit the screen showed when they were typed.
        assertTrue(saved.contains("<-<FR>4000.0\n<-<IH>4.5\n<-<PH>3.5\n<-<CH>2.5399999618530273\n<-<PD>350.0\n"));
        assertTrue(saved.contains("<-<MS>1\n<-<TS>1\n"));

        // A second activity on the same table learns the edits only from metals.sta.
        MainActivity restarted = start();
        restarted.selectMetalButton.performClick();
        assertEquals("Stainless Steel", restarted.metalName.getText().toString());
        assertEquals("16ga (0.0625 in)", restarted.textViewMetalSelected.getText().toString());
        assertEquals("4000.00", restarted.textMaxFeedrate.getText().toString());
        assertEquals("4.50", restarted.textIgniteHeight.getText().toString());
        assertEquals("3.50", restarted.textPlungeHeight.getText().toString());
        assertEquals("2.54", restarted.textCutHeight.getText().toString());
        assertEquals("350.0", restarted.textPierceDelay.getText().toString());
    }

    @Test
    public void selectorShowsTheThicknessAfterTheTableReportsItsPosition() {
        MainActivity activity = start();
        activity.textYes.performClick();
        // The selector is opened only after the Z readout shows the position the table reported.
        Host.waitFor(() -> "100.00000".equals(activity.textZ.getText().toString()), 10000);
        activity.metalButton.performClick();
        assertEquals(5080, Float.parseFloat(activity.textMaxFeedrate.getText().toString()), 1e-3);
        assertEquals(1.5, Float.parseFloat(activity.textCutHeight.getText().toString()), 1e-3);
    }

    @Test
    public void metalsFileWithoutMarkerOrWithABadLineGivesTheDefaults() throws Exception {
        String copper = "<-<M>Copper\n<-<TN>12\n<-<TI>0.08\n<-<FR>";
        // The first file lacks the marker line; the second has it but a feedrate that is not a
        // number. Both must give the same defaults.
        for (String file : new String[] {copper + "999\n", "<-<!MM>\n" + copper + "fast\n"}) {
            // The folder may not exist yet on fresh emulated storage.
            metals.getParentFile().mkdirs();
            Files.write(metals.toPath(), file.getBytes());
            MainActivity activity = start();
            assertEquals("Corrupt Materials", activity.messageTitle.getText().toString());
            activity.textYes.performClick();
            // The defaults are three metals, with Mild Steel first holding three thicknesses and
            // Aluminum third.
            assertEquals(3, activity.materialList.size());
            assertEquals("Mild Steel", activity.metalName.getText().toString());
            assertEquals(3, activity.materialList.get(0).thickness.size());
            assertEquals("Aluminum", activity.materialList.get(2).name);
            assertEquals("16ga (0.0598 in)", activity.textViewMetalSelected.getText().toString());
        }
    }
}
