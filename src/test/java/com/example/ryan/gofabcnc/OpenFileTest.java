/*
 * Opens G-code files through the app's file chooser and checks what the main screen reports. It
 * covers pierce count, cut and travel lengths, time estimate, and part centre, scale and size. It
 * also covers the messages for files with no pierce points or unreadable lines. Each test starts a
 * fresh activity without a table and dismisses the first materials message. open() writes the text
 * to a temporary file, picks it and waits for reading to end; results are read from static views
 * on MainActivity and static lists on RenderView.
 */
package com.example.ryan.gofabcnc;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {

    /**
     * Holds the G-code files; JUnit deletes the folder after each test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;

    @Before
    public void startTheApp() {
        activity = Host.start();
        activity.textYes.performClick(); // the first start's "Corrupt Materials" message
    }

    /** The open button, then the file picked in its chooser as the host hands it back; waits for the read. */
    private void open(String name, String gcode) throws IOException {
        // newFile throws if the name already exists in this folder, so each open within one test
        // uses a different name.
        File file = folder.newFile(name);
        Files.write(file.toPath(), gcode.getBytes(StandardCharsets.US_ASCII));
        activity.findViewById(R.id.openButton).performClick();
        Host.pick(activity, file);
        // Reading ends either with the overlay hidden or with it showing another title, such as a
        // question or an error, so tests can check either outcome.
        Host.waitFor(() -> activity.relativeBlackout.getVisibility() != View.VISIBLE
                || !"Opening File".equals(text(activity.messageTitle)), 10000);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void opensFilesInMmAndInchesAndShowsThePartAndItsStatistics() throws IOException {
        open("bracket.nc", "G21\nG90\nG00 X10 Y10\nM07\nG01 X110 Y10\nG01 X110 Y60\nG03 X60 Y110 I-50 J0\n"
                + "G01 X10 Y110\nG01 X10 Y10\nM08\n");
        assertEquals(View.INVISIBLE, activity.relativeBlackout.getVisibility());
        assertEquals("bracket.nc", text(MainActivity.textFileName));
        // The file has one torch-on, hence one pierce.
        assertEquals("1", text(MainActivity.textPierces));
        assertEquals("378.54", text(MainActivity.textCutLength)); // 350 of lines, a quarter circle of radius 50
        // Travel is the rapid from 0, 0 to 10, 10: the square root of 200 is 14.14.
        assertEquals("14.14", text(MainActivity.textNonCutLength));
        assertEquals("0:19", text(MainActivity.textTotalTime)); // 4 s at 5080 mm/min, 15 s for the pierce
        // The part spans 10 to 110 on each axis, so its centre is 60 and its size 100.
        assertEquals("60.0000", text(MainActivity.textObjectX));
        assertEquals("60.0000", text(MainActivity.textObjectY));
        assertEquals("1.0000", text(MainActivity.textObjectReSize));
        assertEquals("100.0000", text(MainActivity.textObjectWidth));
        assertEquals("100.0000", text(MainActivity.textObjectHeight));

        // 2 in square with two half-circle sides, one by R and one by I/J, bulging 1 in up and right
        open("slot.nc", "G20\nG90\nG00 X1 Y1\nM03\nG01 X1 Y3\nG02 X3 Y3 R1\nG02 X3 Y1 I0 J-1\nG01 X1 Y1\nM05\n");
        // G20 makes the file inches, but every shown value is in mm.
        assertEquals("slot.nc", text(MainActivity.textFileName));
        assertEquals("1", text(MainActivity.textPierces));
        // Two 2 in straight sides plus two half circles of radius 1 make 4 + 2π inches.
        assertEquals((4 + 2 * Math.PI) * 25.4, Double.parseDouble(text(MainActivity.textCutLength)), 0.05);
        // The rapid from 0, 0 to 1, 1 is 1.414 in, and 1.414 × 25.4 = 35.92 mm.
        assertEquals("35.92", text(MainActivity.textNonCutLength));
        // The arcs widen X from 1–3 to 1–4 in, so the centre is 2.5 in = 63.5 mm and the width 3
        // in = 76.2 mm.
        assertEquals("63.5000", text(MainActivity.textObjectX));
        assertEquals("76.2000", text(MainActivity.textObjectWidth));

        // M15 and M16 also mark the torch on and off.
        open("m15.nc", "G21\nG00 X0 Y0\nM15\nG01 X50 Y0\nG01 X50 Y50\nG01 X0 Y0\nM16\n");
        assertEquals("1", text(MainActivity.textPierces));
        // A 50 by 50 right triangle: 50 + 50 + 70.71.
        assertEquals("170.71", text(MainActivity.textCutLength));
    }

    @Test
    public void aFileWithoutPiercePointsIsReadAgainUsingZAndABadFileIsRefused() throws IOException {
        open("zaxis.nc", "G21\nG90\nG00 X0 Y0 Z5\nG01 Z-1\nG01 X0 Y50\nG01 X50 Y50\nG01 X50 Y0\nG01 X0 Y0\nG00 Z5\n");
        // Without torch words, the app offers to find pierces from Z instead.
        assertEquals("Could not find Pierce Points in this file.\nTry to use Z Axis?", text(MainActivity.textBlackoutMessage));
        activity.textYes.performClick();
        // Yes rereads the file, so the wait is for a nonzero pierce count.
        Host.waitFor(() -> !"0".equals(text(MainActivity.textPierces)), 10000);
        assertEquals("zaxis.nc", text(MainActivity.textFileName));
        // The square's four 50 mm sides.
        assertEquals("200.00", text(MainActivity.textCutLength));
        assertEquals("50.0000", text(MainActivity.textObjectWidth));

        // A number with two decimal points is not readable.
        open("broken.nc", "G21\nG01 X1.2.3 Y5\nG01 X5 Y5\n");
        assertEquals("Bad GCode File!", text(activity.messageTitle));
        assertEquals("This file is not readable by Go Fab CNC", text(MainActivity.textBlackoutMessage));

        // The error must be dismissed before the next open.
        activity.textYes.performClick();
        // An axis letter with no number after it is refused too.
        open("trailing.nc", "G21\nG01 X5 Y \nG01 X5 Y5\n");
        assertEquals("Bad GCode File!", text(activity.messageTitle));
    }

    @Test
    public void aFileOpensWhenItsSessionCopiesCannotBeWrittenAndSaysSo() throws IOException {
        File app = new File(Environment.getExternalStorageDirectory(), "GoFabCNC");
        // A folder at the path of a session copy makes writing that copy fail.
        new File(app, "Session/object.txt").mkdirs();   // folders in the way of the copies
        Files.write(new File(app, "LastSession").toPath(), new byte[0]);
        open("square.nc", "G21\nG00 X0 Y0\nM07\nG01 X100 Y0\nG01 X100 Y100\nG01 X0 Y100\nG01 X0 Y0\nM08\n");
        // The part is still read in full.
        assertEquals("400.00", text(MainActivity.textCutLength));
        assertEquals("Unable to save Object Details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLineWithoutAGWordAfterANonMotionGWordIsKept() throws IOException {
        // the torch-on follows G90, the second side follows G40
        open("square.nc", "G21\nG00 X0 Y0\nG90\nM07\nG01 X100 Y0\nG40\nX100 Y100\nX0 Y100\nX0 Y0\nM08\n");
        // M07 after G90 still counts as a pierce, and the lines after G40 with no G word are cut
        // moves, giving a 100 mm square.
        assertEquals("1", text(MainActivity.textPierces));
        assertEquals("400.00", text(MainActivity.textCutLength));
        assertEquals("100.0000", text(MainActivity.textObjectHeight));
    }

    @Test
    public void shortSegmentsAddUpToTheLengths() throws IOException {
        StringBuilder circle = new StringBuilder("G21\nG90\nG00 X10.5 Y0\nM07\n");
        // 200 chords of a radius-10 circle centred at 0.5, 0, ending back at the start 10.5, 0.
        for (int k = 1; k <= 200; k++) {
            circle.append(String.format(Locale.ROOT, "G01 X%.4f Y%.4f\n",
                    0.5 + 10 * Math.cos(k * Math.PI / 100), 10 * Math.sin(k * Math.PI / 100)));
        }
        open("circle.nc", circle + "M08\n");
        // The chords add up to 200 × 20 × sin(π/200) ≈ 62.829, which shows as 62.83.
        assertEquals("62.83", text(MainActivity.textCutLength));
        // Travel is the single rapid from 0, 0 to 10.5, 0.
        assertEquals("10.50", text(MainActivity.textNonCutLength));
    }

    @Test
    public void aPierceWithoutACutOpensBesideThePart() throws IOException {
        // the second torch-on is two torch words and no move
        open("spot.nc", "G21\nG90\nG00 X0 Y0\nM07\nG01 X50 Y0\nG01 X50 Y50\nG01 X0 Y0\nM08\n"
                + "G00 X80 Y20\nM03\nM07\nM08\n");
        assertEquals(View.INVISIBLE, activity.relativeBlackout.getVisibility());
        // The torch-on with no cut still counts, making two pierces.
        assertEquals("2", text(MainActivity.textPierces));
    }

    @Test
    public void eachMoveIsDrawnToItsEndAndARapidStaysARapid() throws IOException {
        // a pie: a side, a rapid made with the torch on, and a 270 degree arc back to the start
        open("pie.nc", "G21\nG90\nG00 X-10 Y0\nM07\nG01 X0 Y0\nG00 X0 Y10\nG02 X-10 Y0 I0 J-10\nM08\n");
        // The first part drawn by RenderView.
        Object part = RenderView.objects.get(0);
        for (Movement m : part.mMovements) {
            // The buffer holds two floats per vertex, so a move's end vertex sits at 2 ×
            // mVertexEnd.
            assertEquals(m.getX(), part.mVertexBuffer.get(2 * m.mVertexEnd), 1e-3);
            assertEquals(m.getY(), part.mVertexBuffer.get(2 * m.mVertexEnd + 1), 1e-3);
        }
        // no vertex is left over after the last move, to be drawn at the part's centre
        assertEquals(part.mMovements.get(part.mMovements.size() - 1).mVertexEnd + 1, part.mVertexBuffer.capacity() / 2);
        int arcs = 0;
        // Only the G02 is an arc; the G00 made with the torch on must not be counted as one.
        for (Movement m : RenderView.movementsFinal) {
            if (m.ASCIIStringFromSerial.startsWith("G02") || m.ASCIIStringFromSerial.startsWith("G03")) arcs++;
        }
        assertEquals(1, arcs);
    }

    @Test
    public void timeEstimateCountsPartsOfAMinute() throws IOException {
        open("far.nc", "G21\nG00 X2999 Y0\nM07\nG01 X2999 Y10\nG01 X3009 Y10\nG01 X3009 Y0\nG01 X2999 Y0\nM08\n");
        // Travel is the rapid from 0, 0 to 2999, 0. 2999 mm at 2000 mm/min is 89.97 s and 40 mm at
        // 5080 mm/min is 0.47 s, counted as 89 and 0 whole seconds.
        assertEquals("2999.00", text(MainActivity.textNonCutLength));
        // 89 s of travel at 2000 mm/min, 0 s of cutting at 5080 mm/min, 15 s for the pierce
        assertEquals("1:44", text(MainActivity.textTotalTime));
    }
}
