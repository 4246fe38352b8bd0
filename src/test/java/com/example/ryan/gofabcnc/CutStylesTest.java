/*
 * Opens a plate with three holes in MainActivity under Robolectric, changes cut styles through the
 * styles box and reads the resulting program from RenderView.movementsFinal, one serial line per
 * movement. Tests check kerf offsets, lead-ins and pierce points, cut order, keep outside, torch
 * options sent to the table, values kept when fields are cleared, saving to .ngc and opening the
 * saved file again. Every test connects the app to a homed table and answers the first-start
 * question before the file is opened.
 */
package com.example.ryan.gofabcnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** Cut styles (kerf offsets, lead-ins, order, keep outside, torch options) and saving as .ngc. */
@RunWith(RobolectricTestRunner.class)
public class CutStylesTest {

    /** A 200 x 100 mm plate with two round holes (full circles, G02 and G03) and a square hole. */
    private static final String PLATE = "G21\nG90\nG00 X0 Y0\nG01 M07\nG01 X200 Y0\nG01 X200 Y100\nG01 X0 Y100\n"
            + "G01 X0 Y0\nG01 M08\nG00 X40 Y50\nG01 M07\nG02 X40 Y50 I15 J0\nG01 M08\nG00 X110 Y50\nG01 M07\n"
            + "G03 X110 Y50 I15 J0\nG01 M08\nG00 X160 Y30\nG01 M07\nG01 X180 Y30\nG01 X180 Y70\nG01 X160 Y70\n"
            + "G01 X160 Y30\nG01 M08\n";

    private final StandInTable table = StandInTable.configured();
    private MainActivity activity;

    /** Also stops the app's listener, which would otherwise report a lost table in a later test. */
    @After
    public void unplug() {
        table.close();
    }

    private MainActivity openPlate() throws Exception {
        table.homed = true;
        activity = Host.start(table);
        // The first start reports corrupt materials; Yes answers it before the file is opened.
        assertEquals("Corrupt Materials", activity.messageTitle.getText().toString());
        activity.textYes.performClick();
        Host.waitFor(() -> activity.brainVersion == 2.0, 30000);
        File plate = File.createTempFile("plate", ".nc");
        Files.write(plate.toPath(), PLATE.getBytes());
        open(activity, plate);
        return activity;
    }

    private static void open(MainActivity activity, File file) {
        activity.buttonOpenFile.performClick();
        Host.pick(activity, file);
        // The file counts as open once the final movement list is filled.
        Host.waitFor(() -> !RenderView.movementsFinal.isEmpty(), 30000);
    }

    /** Opens the cut styles box, sets what is asked, and applies. */
    private static void styles(MainActivity activity, Runnable settings) {
        // The settings run between opening the box and Apply, so Apply reads what they set; idle
        // lets the rebuilt program be in place before it is read.
        activity.buttonCutStylesView.performClick();
        settings.run();
        activity.buttonApplyStyleSettings.performClick();
        Host.idle();
    }

    private static String program() {
        StringBuilder out = new StringBuilder();
        for (Movement m : RenderView.movementsFinal) {
            // Each movement's serial text, one per line, is the program the tests compare.
            out.append(m.ASCIIStringFromSerial).append('\n');
        }
        return out.toString();
    }

    private static List<String> lines(String text, String prefix) {
        // Keeps lines by prefix, so "G01X" leaves out the G01 lines for M, Z and D words.
        List<String> out = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (line.startsWith(prefix)) out.add(line);
        }
        return out;
    }

    @Test
    public void stylesChangeTheProgramAndTheTorchOptionsGoToTheTable() throws Exception {
        MainActivity a = openPlate();
        String plainLength = MainActivity.textCutLength.getText().toString();

        styles(a, () -> a.switchOffsets.performClick());
        String offset = program();
        // Offsets use half the 1.50 mm kerf, 0.75: the outer corner (200, 100) goes to (200.75,
        // 100.75) and the hole corner (180, 70) to (179.25, 69.25).
        assertTrue(offset.contains("G01X200.750000Y100.750000\n"));   // the plate grows by half the kerf
        assertTrue(offset.contains("G01X179.250000Y69.250000\n"));    // the square hole shrinks
        // Offset paths have another length, so the cut length row changes.
        assertNotEquals(plainLength, MainActivity.textCutLength.getText().toString());

        styles(a, () -> {
            a.switchPiercePoints.performClick();
            a.editLeadLength.setText("5");
        });
        // The pierce sits 5 mm above the offset corner, 100.75 + 5 = 105.75, and the G03 with J
        // -2.5 is a half circle of radius 2.5 down to the corner.
        assertTrue(program().contains("G00X-.750000Y105.750000\n"));   // pierced 5 mm out, led in by an arc
        assertTrue(program().contains("G03X-.750000Y100.750000I.000000J-2.500000\n"));

        // Pierce points and offsets go off and ordering on, so only the order of the G00 moves
        // changes.
        styles(a, () -> {
            a.switchPiercePoints.performClick();
            a.switchOffsets.performClick();
            a.switchOrderCuts.performClick();
        });
        assertEquals(Arrays.asList("G00X160.000000Y30.000000", "G00X110.000000Y50.000000", "G00X40.000000Y50.000000",
                "G00X.000000Y.000000"), lines(program(), "G00"));   // holes nearest first, the plate last

        styles(a, () -> a.switchKeepOutside.performClick());
        // The G02 circle from (40, 50) with I 15 has centre (55, 50) and radius 15, so (70, 50) is
        // its far point.
        assertTrue(program().contains("G03X70.000000Y50.000000"));   // parts turned inside out: cut the other way
        assertFalse(program().contains("G02X70.000000Y50.000000"));

        styles(a, () -> {
            a.relativeStylesViewButton.performClick();
            a.switchShowG00Movements.performClick();
            a.relativeStylesTorchButton.performClick();
            a.switchFindSurface.performClick();
            a.switchSetSafeHeight.performClick();
            a.editSetSafeHeight.setText("20");
            a.switchActivatePlasma.performClick();
            a.switchTHCOn.performClick();
            a.switchWaitForArcOK.performClick();
        });
        // showG00Movements only changes what is drawn, so it is read straight off the render view.
        assertTrue(MainActivity.renderView.showG00Movements);

        MainActivity.sendButton.performClick();
        // The file must be sent before the styles change and the send that follows.
        Host.waitFor(() -> MainActivity.fileSent, 120000);
        styles(a, () -> {
            a.switchOffsets.performClick();
            // A 4 mm kerf gives a 2 mm offset, so the plate's corner (200, 100) goes to (198, 98).
            a.editKerfSize.setText("4");
        });
        MainActivity.sendButton.performClick();
        Host.waitFor(() -> MainActivity.fileSent, 120000);
        assertTrue(table.program.contains("G01X198.000000Y98.000000"));   // sent again: the kept-outside plate shrinks by 2
        MainActivity.sendButton.performClick();
        // A third press opens the confirm box, and confirming sends the spec, whose fields from
        // index 6 are the torch options.
        a.confirmButton.performClick();
        Host.waitFor(() -> table.spec != null, 30000);
        // find surface, activate plasma, wait for arc OK, THC, pause before cut, safe height
        assertEquals(Arrays.asList("1", "1", "1", "1", "0", "20.0"), Arrays.asList(table.spec).subList(6, 12));
    }

    @Test
    public void applyWithClearedFieldsKeepsTheirValues() throws Exception {
        MainActivity a = openPlate();
        styles(a, () -> {
            // An empty lead length and kerf and a safe height that is not a number must leave the
            // stored 10.00, 1.50 and 25.40 in place.
            a.editLeadLength.setText("");
            a.editKerfSize.setText("");
            a.switchSetSafeHeight.performClick();
            a.editSetSafeHeight.setText("x");
        });
        a.buttonCutStylesView.performClick();
        assertEquals("10.00", a.editLeadLength.getText().toString());
        assertEquals("1.50", a.editKerfSize.getText().toString());
        assertEquals("25.40", a.editSetSafeHeight.getText().toString());
    }

    @Test
    public void savedProgramOpensAgainToTheSameParts() throws Exception {
        MainActivity a = openPlate();
        String before = program();

        a.buttonSaveFile.performClick();
        // The name goes in the shared value box; the file is written with .ngc added in the app's
        // folder under external storage.
        a.textNewValue.setText("plate");
        a.textSetNewValue.performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "GoFabCNC/plate.ngc");
        assertTrue(saved.exists());

        open(a, saved);
        assertEquals("No Pierce Points", a.messageTitle.getText().toString());
        a.textYes.performClick();   // "Try to use Z Axis?"
        Host.waitFor(() -> !RenderView.movementsFinal.isEmpty(), 30000);

        assertEquals(1, RenderView.objects.size());
        // The saved plate comes back as one object with three children.
        assertEquals(3, RenderView.objects.get(0).mChildren.size());
        for (String motion : new String[] {"G01X", "G02", "G03"}) {
            // Sets compare the motion lines without regard to their order or repeats.
            assertEquals(new TreeSet<>(lines(before, motion)), new TreeSet<>(lines(program(), motion)));
        }
    }

    @Test
    public void aSaveThatFailsSaysSo() throws Exception {
        MainActivity a = openPlate();
        new File(Environment.getExternalStorageDirectory(), "GoFabCNC/plate.ngc").mkdirs();   // a folder of that name
        a.buttonSaveFile.performClick();
        a.textNewValue.setText("plate");
        a.textSetNewValue.performClick();
        // The failed write is reported in a toast naming the file.
        assertEquals("Unable to save plate.ngc", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offsetsGiveNoNaNForPartsThatBeginWithTheTorchOn() throws Exception {
        MainActivity a = openPlate();
        styles(a, () -> a.switchOffsets.performClick());
        // The program is the failure message, so a NaN can be found in it.
        assertFalse(program(), program().contains("NaN"));
    }

    @Test
    public void offsetCirclesStayArcs() throws Exception {
        MainActivity a = openPlate();
        styles(a, () -> a.switchOffsets.performClick());
        // After offsetting, the circles still come out as arc lines: two G02 and two G03.
        assertEquals(2, lines(program(), "G02").size());
        assertEquals(2, lines(program(), "G03").size());
    }

    @Test
    public void switchingOffsetsAndLeadInsOffGivesThePlainProgramAgain() throws Exception {
        MainActivity a = openPlate();
        String plain = program();
        styles(a, () -> {
            a.switchOffsets.performClick();
            a.switchPiercePoints.performClick();
        });
        assertNotEquals(plain, program());
        styles(a, () -> {
            a.switchOffsets.performClick();
            a.switchPiercePoints.performClick();
        });
        // Turning both off again must give back exactly the plain program text.
        assertEquals(plain, program());
    }

    @Test
    public void aDuplicateKeepsItsOffsetAndLeadIn() throws Exception {
        MainActivity a = openPlate();
        styles(a, () -> {
            a.switchOffsets.performClick();
            a.switchPiercePoints.performClick();
            a.editLeadLength.setText("5");
        });
        a.findViewById(R.id.duplicateButton).performClick();
        Host.idle();
        a.buttonSaveFile.performClick();
        a.textNewValue.setText("plate");
        a.textSetNewValue.performClick();
        // The copy's pierce x is -0.75 + 30 = 29.25, and its G00, the Z plunge to -1 and the
        // lead-in arc must follow one another in the saved file.
        String saved = new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "GoFabCNC/plate.ngc").toPath()));
        // the copy, 30 mm to the right, is pierced and led in as the plate is
        assertTrue(saved, saved.contains("G00X29.250000Y105.750000\nG01Z-1.000000\nG03X29.250000Y100.750000I.000000J-2.500000\n"));
    }

    @Test
    public void aLeadInWithoutRoomIsTriedShorter() throws Exception {
        table.homed = true;
        activity = Host.start(table);
        // Yes answers the corrupt materials question, as in openPlate.
        activity.textYes.performClick();
        Host.waitFor(() -> activity.brainVersion == 2.0, 30000);
        File plate = File.createTempFile("plate", ".nc");
        // a plate with an L-shaped hole; a 10 mm lead-in fits only from the hole's inner corner at half length
        Files.write(plate.toPath(), ("G21\nG90\nG00 X0 Y0\nG01 M07\nG01 X0 Y80\nG01 X100 Y80\nG01 X100 Y0\nG01 X0 Y0\n"
                + "G01 M08\nG00 X20 Y20\nG01 M07\nG01 X50 Y20\nG01 X50 Y30\nG01 X30 Y30\nG01 X30 Y50\nG01 X20 Y50\n"
                + "G01 X20 Y20\nG01 M08\n").getBytes());
        open(activity, plate);
        styles(activity, () -> {
            activity.switchPiercePoints.performClick();
            activity.editLeadLength.setText("10");
        });
        // The pierce lands at (25, 30), 5 mm from the hole's inner corner (30, 30): half the 10 mm
        // asked for.
        assertTrue(program(), program().contains("G00X25.000000Y30.000000\n"));
    }

    @Test
    public void savedFileLeavesOutTheCutLengthLines() throws Exception {
        MainActivity a = openPlate();
        String program = program();
        // The program in memory carries G01D cut length lines.
        assertTrue(program.contains("G01D"));
        a.buttonSaveFile.performClick();
        a.textNewValue.setText("plate");
        a.textSetNewValue.performClick();
        String saved = new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "GoFabCNC/plate.ngc").toPath()));
        // The saved file is that program with each G01D line removed and nothing else changed.
        assertEquals(program.replaceAll("G01D.*\n", ""), saved);
    }
}
