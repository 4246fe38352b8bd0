/*
 * Drives sending a two-part program to a simulated table and running it. It covers cancelling a
 * send, the program lines the table gets, and starting a cut with its spec line and saved session
 * file. It also covers pause, resume and stop, live setting changes, stepping through lines,
 * starting mid-program, restoring a session after a restart, and malformed time messages.
 * openTwoParts() starts a homed table, dismisses the materials message, waits for the table's
 * version and opens TWO_PARTS; send() then uploads it and waits for fileSent. table.received holds
 * lines the app sent to the table, table.sent holds lines the table sent back, and waitForLast and
 * last read the ends of these lists.
 */
package com.example.ryan.gofabcnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class SendAndCutTest {

    /** Two 50 x 30 and 40 x 30 mm rectangles, each cut with the torch on. */
    private static final String TWO_PARTS = "G21\nG90\n"
            + "G00 X10 Y10\nG01 M07\nG01 X60 Y10\nG01 X60 Y40\nG01 X10 Y40\nG01 X10 Y10\nG01 M08\n"
            + "G00 X80 Y10\nG01 M07\nG01 X120 Y10\nG01 X120 Y40\nG01 X80 Y40\nG01 X80 Y10\nG01 M08\n";

    private final StandInTable table = StandInTable.configured();
    private MainActivity activity;

    @After
    public void unplug() {
        table.close();
        // measurementsAreInMM is static, and the live-values test switches it to inches.
        MainActivity.measurementsAreInMM = true;
    }

    @Test
    public void sendsTheProgramLineByLineEachPierceOnceAndCancels() throws Exception {
        openTwoParts();
        MainActivity.sendButton.performClick();
        // Cancelling right after pressing send stops the upload part way.
        activity.textCancel.performClick();
        Host.waitFor(() -> MainActivity.textMessages.getText().toString().contains("<FE>"), 10000);
        // The table's <FE> is answered by <fn> and then three <fe>.
        waitForLast("<fn>", "<fe>", "<fe>", "<fe>");
        assertEquals(1, table.sent.stream().filter("<FE>"::equals).count());
        assertFalse(MainActivity.fileSent);

        send();
        List<String> made = new ArrayList<>();
        for (Movement m : RenderView.movementsFinal) {
            made.add(m.ASCIIStringFromSerial);
        }
        // The table holds every generated line except the last.
        assertEquals(made.subList(0, made.size() - 1), table.program);
        assertEquals("<fe>", table.received.get(table.received.size() - 1));
        // The send button returns to its play image once the file is sent.
        assertEquals(R.drawable.playbutton, shadowOf(MainActivity.sendButton.getDrawable()).getCreatedFromResId());
        // Each part: one pierce, its first cut move in the plane, one climb; no other Z move.
        assertEquals(2, table.program.stream().filter("G01Z-1.000000"::equals).count());
        for (int i = 0; i < table.program.size(); i++) {
            String line = table.program.get(i);
            assertTrue(line, !line.contains("Z") || line.equals("G01Z-1.000000") || line.equals("G01Z1.000000"));
            if (line.equals("G01Z-1.000000")) {
                // The line after a pierce is a plain XY cut move.
                assertTrue(table.program.get(i + 1).matches("G01X[-.0-9]+Y[-.0-9]+"));
                // the first cut move leaves the pierce point that the rapid went to
                assertFalse(table.program.get(i + 1).endsWith(table.program.get(i - 2).substring(3)));
            }
        }
        // Corners of both rectangles appear among the cut moves.
        assertTrue(table.program.containsAll(List.of("G01X60.000000Y40.000000", "G01X120.000000Y40.000000")));
    }

    @Test
    public void startsACutSavesTheSessionAndShowsTheRun() throws Exception {
        openTwoParts();
        activity.buttonCutStylesView.performClick();
        // Toggles the plasma switch in the cut styles and applies it before sending.
        activity.switchActivatePlasma.performClick();
        activity.buttonApplyStyleSettings.performClick();
        send();
        // Slower table steps give the checks below time to see the run.
        table.stepMillis = 250;
        MainActivity.sendButton.performClick();
        // Pressing send again on a sent file asks for confirmation before cutting.
        assertTrue(activity.relativeConfirm.isShown());
        activity.confirmButton.performClick();

        Host.waitFor(() -> activity.imagePlasmaActive.isShown(), 20000);
        assertEquals("Running Program", MainActivity.textAction.getText().toString());
        assertEquals("0:03", activity.textCutTimeTotal.getText().toString());
        // The program control panel hides when the run ends.
        Host.waitFor(() -> !activity.relativeProgramControl.isShown(), 20000);

        // The run starts with <gro>, followed by the spec line and then the <n line.
        int n = table.received.indexOf("<gro>");
        assertTrue(n > 0);
        String spec = table.received.get(n + 1);
        // The spec carries feedrate 5080.0, ignite and plunge heights 3.8, cut height 1.5 and
        // pierce delay 200.0. Then comes a session name of four digits and five two-digit groups
        // joined by underscores.
        assertTrue(spec, spec.matches("<spec<5080.0<3.8<3.8<1.5<200.0<\\d{4}(_\\d\\d){5}<0<1<0<0<0<-1<"));
        assertEquals("<n<0<0<0<0<0", table.received.get(n + 2));
        assertTrue(table.sent.indexOf("<FS>") < table.sent.lastIndexOf("<S>"));
        assertFalse(activity.imagePlasmaActive.isShown());
        assertEquals("18: " + table.program.get(18), MainActivity.textGCodeLine.getText().toString());
        // X80, Y10 is where the second rectangle ends.
        assertEquals("80.00000", activity.textX.getText().toString());
        assertEquals("10.00000", activity.textY.getText().toString());
        assertTrue(activity.textDutyCycleTime.getText().toString().startsWith("Cut Remaining: "));
        String dc = last("<DC");
        // The last <DC...> value from the table is multiplied by 100 and cut to a whole number, so
        // 0.456 shows as 45%.
        assertEquals((int) (Float.parseFloat(dc.substring(3, dc.length() - 1)) * 100) + "%",
                activity.textDutyCycle.getText().toString());

        File session = new File(Environment.getExternalStorageDirectory(),
                "GoFabCNC/Session/ses" + spec.split("<")[7] + ".ngc");
        List<String> saved = new java.util.ArrayList<>(table.program);
        saved.removeIf(l -> l.startsWith("G01D"));   // the cut-length lines stay out of saved files
        // Only the leading lines are compared, so the file may hold more after the program.
        assertEquals(saved, Files.readAllLines(session.toPath()).subList(0, saved.size()));
    }

    @Test
    public void pausesResumesAndStops() throws Exception {
        openTwoParts();
        send();
        // A slower table lets the pause land mid-run.
        table.stepMillis = 200;
        MainActivity.sendButton.performClick();
        activity.confirmButton.performClick();
        Host.waitFor(() -> "Running Program".equals(MainActivity.textAction.getText().toString()), 10000);

        // The play button pauses a running program and resumes a paused one.
        activity.playButton.performClick();
        Host.waitFor(() -> "User Paused".equals(MainActivity.textAction.getText().toString()), 10000);
        // A pause reaches the table as three <p>.
        waitForLast("<p>", "<p>", "<p>");
        String line = last("<PL");
        // The program line the table reports must stay the same while paused.
        Thread.sleep(600);
        assertEquals(line, last("<PL"));

        activity.playButton.performClick();
        Host.waitFor(() -> "Running Program".equals(MainActivity.textAction.getText().toString()), 10000);
        // Resume is sent as <r>.
        assertEquals("<r>", table.received.get(table.received.size() - 1));
        // Once resumed, the table moves on to another line.
        Host.waitFor(() -> !Objects.equals(line, last("<PL")), 10000);

        activity.stopButton.performClick();
        Host.waitFor(() -> !activity.relativeProgramControl.isShown(), 10000);
        // Stop is three <s>; the table answers <S> and never reports the finish <FS>.
        waitForLast("<s>", "<s>", "<s>");
        assertEquals("<S>", last("<S"));
        assertFalse(table.sent.contains("<FS>"));
    }

    @Test
    public void liveValuesGoOutInMmWhateverTheScreenUnit() throws Exception {
        openTwoParts();
        send();
        // The slowest steps keep the run going while values are changed.
        table.stepMillis = 1000;
        MainActivity.sendButton.performClick();
        activity.confirmButton.performClick();
        Host.waitFor(() -> "1.50000".equals(activity.textCurrentCutHeight.getText().toString())
                && activity.relativeCutting.isShown(), 10000);
        activity.cuttingSettingsButton.performClick();
        assertEquals("200.0", activity.textCurrentPierceDelay.getText().toString());

        View[] rows = {activity.relativeCurrentFeedrate, activity.relativeCurrentIgniteHeight,
                activity.relativeCurrentPlungeHeight, activity.relativeCurrentCutHeight, activity.relativeCurrentPierceDelay};
        for (View row : rows) {
            // Pressing a row and Set without typing sends the current value again.
            row.performClick();
            activity.textSetNewValue.performClick();
        }
        // Each row sends its own key, in mm: feedrate 5080, ignite and plunge 3.8, cut 1.5, pierce
        // delay 200.
        waitForLast("<fc=5080.0>", "<pi=3.8>", "<pp=3.8>", "<pc=1.5>", "<pt=200.0>");

        MainActivity.measurementButton.performClick();
        // In inches, the cut height shows 1.5 / 25.4 = 0.05906.
        Host.waitFor(() -> "0.05906".equals(activity.textCurrentCutHeight.getText().toString()), 10000);
        int before = table.received.size();
        String[] typed = {"100", "0.2", "0.15", "0.1", "300"};
        for (int i = 0; i < rows.length; i++) {
            rows[i].performClick();
            activity.textNewValue.setText(typed[i]);
            activity.textSetNewValue.performClick();
        }
        // Typed in inches, the lengths go out multiplied by 25.4: 100 → 2540, 0.2 → 5.08, 0.15 →
        // 3.81, 0.1 → 2.54. The pierce delay is not a length and stays 300.
        double[] mm = {2540, 5.08, 3.81, 2.54, 300};
        String[] keys = {"<fc=", "<pi=", "<pp=", "<pc=", "<pt="};
        Host.waitFor(() -> table.received.size() == before + 5, 10000);
        List<String> last5 = table.received.subList(before, before + 5);
        for (int i = 0; i < rows.length; i++) {
            String sent = last5.get(i);
            assertTrue(sent, sent.startsWith(keys[i]));
            // substring(4) drops a four-character key such as "<fc=", and the end index drops the
            // ">".
            assertEquals(mm[i], Double.parseDouble(sent.substring(4, sent.length() - 1)), 1e-3);
        }
        Host.waitFor(() -> "300.0".equals(activity.textCurrentPierceDelay.getText().toString()), 10000);
        activity.stopButton.performClick();
    }

    @Test
    public void stepsThroughAndStartsAtTheHighlightedSegment() throws Exception {
        openTwoParts();
        send();
        activity.stepThruButton.performClick();
        assertEquals("0: G21", MainActivity.textGCodeLine.getText().toString());
        activity.stepThruConnectedButton.performClick();
        // The skip buttons jump between pierce lines, 4 and 13 here, or back to 0 before the
        // first.
        activity.gCodeLineForwardSkipButton.performClick();
        assertEquals("4: G01Z-1.000000", MainActivity.textGCodeLine.getText().toString());
        activity.gCodeLineBackSkipButton.performClick();
        assertEquals("0: G21", MainActivity.textGCodeLine.getText().toString());
        activity.gCodeLineForwardSkipButton.performClick();
        activity.gCodeLineForwardSkipButton.performClick();
        assertEquals("13: G01Z-1.000000", MainActivity.textGCodeLine.getText().toString());
        activity.gCodeLineBackSkipButton.performClick();
        assertEquals("4: G01Z-1.000000", MainActivity.textGCodeLine.getText().toString());
        activity.gCodeLineForwardSkipButton.performClick();
        for (int i = 0; i < 3; i++) {
            activity.gCodeLineForwardButton.performClick();
        }
        activity.gCodeLineBackButton.performClick();
        assertEquals("15: G01X120.000000Y40.000000", MainActivity.textGCodeLine.getText().toString());

        MainActivity.sendButton.performClick();
        // Sending with a line highlighted asks to start there, and then asks to turn the plasma on
        // for that line.
        assertEquals("Would you like to start at the highlighted segment?", MainActivity.textBlackoutMessage.getText().toString());
        activity.textYes.performClick();
        assertEquals("Plasma should be on at this segment. Turn it on?", MainActivity.textBlackoutMessage.getText().toString());
        activity.textYes.performClick();
        activity.confirmButton.performClick();
        Host.waitFor(() -> table.sent.contains("<FS>"), 10000);
        // Line 14 ends, and line 15 starts, at X80 Y40.
        assertTrue(table.received.contains("<n<14<0<1<80.0<40.0<"));
        // The first program line the table reports after <GP> is 14.
        assertEquals("<PL14>", table.sent.get(table.sent.indexOf("<GP>") + 1));
        assertEquals(View.VISIBLE, activity.textDutyCycleTime.getVisibility());
    }

    @Test
    public void restoresTheSessionTheTableNamesAfterARestart() throws Exception {
        openTwoParts();
        send();
        MainActivity.sendButton.performClick();
        activity.confirmButton.performClick();
        Host.waitFor(() -> table.sent.contains("<FS>"), 10000);
        // Field 7 of the spec line is the session name, as in the cutting test.
        String name = table.received.stream().filter(l -> l.startsWith("<spec<")).findFirst().get().split("<")[7];

        MainActivity restarted = Host.start(table);
        // A restarted activity on the same table must first see the table's version.
        Host.waitFor(() -> restarted.brainVersion == 2.0, 10000);
        // The table names the session, and the app opens ses<name>.ngc.
        table.send("<GS" + name + ">");
        // The saved file pierces with Z moves instead of torch words, so the app asks to use Z.
        Host.waitFor(() -> "No Pierce Points".equals(restarted.messageTitle.getText().toString())
                && restarted.relativeBlackout.isShown(), 10000);
        assertEquals("ses" + name + ".ngc", MainActivity.textFileName.getText().toString());
        restarted.textYes.performClick();
        Host.waitFor(() -> "2".equals(MainActivity.textPierces.getText().toString()), 10000);
        assertEquals(2, RenderView.objects.size());
        // The 160 + 140 mm of the two perimeters.
        assertEquals("300.00", MainActivity.textCutLength.getText().toString());
    }

    @Test
    public void aTimeMessageWithoutANumberIsPassedOver() throws Exception {
        openTwoParts();
        // <DM> and <DTx> carry no usable number, and they must not keep the valid message after
        // them from showing.
        table.send("<DM>");
        table.send("<DTx>");
        table.send("<DT61000000>");
        // The value 61000000 must appear as 1:01.
        Host.waitFor(() -> "Cut Remaining: 1:01".equals(activity.textDutyCycleTime.getText().toString()), 10000);
    }

    private void openTwoParts() throws Exception {
        table.homed = true;
        activity = Host.start(table);
        assertEquals("Corrupt Materials", activity.messageTitle.getText().toString());
        activity.textYes.performClick();
        // The table's version arriving shows the connection is up before the file is opened.
        Host.waitFor(() -> activity.brainVersion == 2.0, 10000);
        File file = File.createTempFile("twoparts", ".nc");
        Files.write(file.toPath(), TWO_PARTS.getBytes());
        activity.buttonOpenFile.performClick();
        Host.pick(activity, file);
        // Reading is done once the send button shows and the overlay is gone.
        Host.waitFor(() -> MainActivity.sendButton.isShown() && !activity.relativeBlackout.isShown(), 10000);
    }

    private void send() {
        MainActivity.sendButton.performClick();
        Host.waitFor(() -> MainActivity.fileSent, 10000);
    }

    /** Waits until these are the last lines the table received. */
    private void waitForLast(String... lines) {
        // The size check comes first so subList is never called on a list shorter than lines.
        Host.waitFor(() -> table.received.size() >= lines.length && table.received.subList(
                table.received.size() - lines.length, table.received.size()).equals(List.of(lines)), 10000);
    }

    /** The last message the table sent that starts with the given text. */
    private String last(String start) {
        // Searches from the newest message back and returns null when none matches.
        for (int i = table.sent.size() - 1; i >= 0; i--) {
            if (table.sent.get(i).startsWith(start)) {
                return table.sent.get(i);
            }
        }
        return null;
    }
}
