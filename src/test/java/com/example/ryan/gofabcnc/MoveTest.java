/*
 * Exercises the move screen against a simulated table. It covers jogging while a button is held,
 * the limit and arc-OK lamps, the corner and edge buttons, homing, program zero and go-to-zero. It
 * also covers the saved program start, surface finding, teaching plasma heights and the Z readout.
 * open() brings a homed table past the materials message into the move menu, and hold() jogs and
 * then stops so the table has finished moving before positions are checked. Expected positions are
 * worked out from how many jog lines the table received, so the tests do not depend on how fast
 * the buttons repeat.
 */
package com.example.ryan.gofabcnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoveTest {

    /** Long enough for a busy machine. */
    private static final long WAIT = 30000;
    /**
     * Each test has its own simulated table; a is set by open() or by the test itself.
     */
    private final StandInTable table = StandInTable.configured();
    private MainActivity a;

    @After
    public void unplug() {
        table.close();
        // measurementsAreInMM is static, so a test that switches to inches would otherwise leave
        // the next test reading inches.
        MainActivity.measurementsAreInMM = true;
    }

    /** Starts connected to a homed table, past "Corrupt Materials", with the move menu open. */
    private void open() {
        table.homed = true;
        a = Host.start(table);
        a.textYes.performClick();
        // Waiting for the Program Zero text lets startup settle before the move menu is opened.
        Host.waitFor(() -> a.textConfirmZero.getText().toString().contains("Program Zero"), WAIT);
        a.findViewById(R.id.moveButton).performClick();
    }

    private static String mm(double v) {
        // Rounds through float and prints five decimals, the same form as the readouts, so 1219.2
        // is compared as the screen would show it.
        return String.format("%.5f", (float) v);
    }

    private void waitForReadouts(double x, double y) {
        Host.waitFor(() -> a.textX.getText().toString().equals(mm(x)) && a.textY.getText().toString().equals(mm(y)), WAIT);
    }

    private void waitForText(TextView view, String text) {
        Host.waitFor(() -> view.getText().toString().equals(text), WAIT);
    }

    private int count(String line) {
        // Counts over every line received since the table was made, so callers compare a count
        // taken before an action with one taken after.
        return (int) table.received.stream().filter(line::equals).count();
    }

    private void touch(int id, int action) {
        // The jog and corner buttons act on touch down and up rather than on clicks, so raw
        // MotionEvents are dispatched.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Holds a jog button until the table made three moves, lets go, then presses stop. */
    private void hold(int id, String jog) {
        int before = count(jog);
        touch(id, MotionEvent.ACTION_DOWN);
        // The button keeps sending jog lines while down; three new ones prove it repeated.
        Host.waitFor(() -> count(jog) >= before + 3, WAIT);
        touch(id, MotionEvent.ACTION_UP);
        int stops = count("<s>");
        a.findViewById(R.id.moveMenuStopButton).performClick();
        // The table answers in order: once it has the stops, it has made every move sent before.
        Host.waitFor(() -> count("<s>") == stops + 3, WAIT);
    }

    @Test
    public void jogsWhileHeldAtTheSpeedStepAndTheReadoutsFollow() {
        table.x = 200;
        table.y = 100;
        table.z = 50;
        table.programZeroX = 100;
        table.programZeroY = 50;
        open();
        // Two presses on each speed button step them to x10, the step the jog lines below carry.
        for (int i = 0; i < 2; i++) {
            a.changeXYSpeed.performClick();
            a.changeZSpeed.performClick();
        }
        assertEquals("x10", a.changeXYSpeed.getText().toString());
        hold(R.id.xUp, "<goto<10<*<*<");
        hold(R.id.yUp, "<goto<*<10<*<");
        hold(R.id.yDown, "<goto<*<-10<*<");
        hold(R.id.xDown, "<goto<-10<*<*<");
        hold(R.id.xUp, "<goto<10<*<*<");
        hold(R.id.zDown, "<goto<*<*<-10<");
        hold(R.id.zUp, "<goto<*<*<10<");

        // Each counted jog line adds or removes one unit; for example, five +10 lines and two -10
        // lines put X at 203.
        double x = 200 + count("<goto<10<*<*<") - count("<goto<-10<*<*<");
        double y = 100 + count("<goto<*<10<*<") - count("<goto<*<-10<*<");
        // Readouts start in program coordinates, offset by the program zero of 100, 50.
        waitForReadouts(x - 100, y - 50);
        // The table button switches the readouts to table coordinates, without the offset.
        a.findViewById(R.id.tableButton).performClick();
        waitForReadouts(x, y);
        // The dimensions button changes to inches and the program button returns to program
        // coordinates, so each value is divided by 25.4.
        a.findViewById(R.id.dimensionsButton).performClick();
        a.findViewById(R.id.programButton).performClick();
        waitForReadouts((float) (x - 100) / 25.4f, (float) (y - 50) / 25.4f);
        // The last line received is a stop from the final hold, so no jog slipped in after it.
        assertEquals("<s>", table.received.get(table.received.size() - 1));
    }

    private void waitForLed(ImageView led, int image) {
        Host.waitFor(() -> shadowOf(led.getDrawable()).getCreatedFromResId() == image, WAIT);
    }

    @Test
    public void limitLedAndArcOkFollowTheTablesReports() {
        table.x = 30;
        open();
        // Starting at X30, holding X down runs the table into its X0 limit and lights the lamp;
        // moving away turns it off.
        hold(R.id.xDown, "<goto<-500<*<*<");
        waitForLed(a.ledX0, R.drawable.ledon);
        hold(R.id.xUp, "<goto<500<*<*<");
        waitForLed(a.ledX0, R.drawable.ledoff);
        // The plasma button toggles the torch, and the arc-OK lamp follows each change the table
        // reports.
        a.buttonPlasmaOn.performClick();
        waitForLed(a.imageArcOK, R.drawable.ledon);
        a.buttonPlasmaOn.performClick();
        waitForLed(a.imageArcOK, R.drawable.ledoff);
    }

    @Test
    public void cornersAndEdgesTakeTheTorchThere() {
        open();
        int[] ids = {R.id.topLeft, R.id.topCenter, R.id.topRight, R.id.rightCenter,
                R.id.bottomRight, R.id.bottomCenter, R.id.bottomLeft, R.id.leftCenter};
        // Pairs of expected X, Y readouts, one pair per button in ids, around a 2438.4 by 1219.2
        // table; top left is at 0, 1219.2.
        double[] at = {0, 1219.2, 1219.2, 1219.2, 2438.4, 1219.2, 2438.4, 609.6,
                2438.4, 0, 1219.2, 0, 0, 0, 0, 609.6};
        for (int i = 0; i < ids.length; i++) {
            touch(ids[i], MotionEvent.ACTION_DOWN);
            touch(ids[i], MotionEvent.ACTION_UP);
            // Each button is pressed and released, then the readouts must reach its pair at index
            // 2i and 2i + 1.
            waitForReadouts(at[2 * i], at[2 * i + 1]);
        }
    }

    @Test
    public void homeCenterProgramZeroAndGoToZero() {
        table.x = 500;
        table.y = 300;
        // The table is not marked homed here, so the start asks to home it.
        a = Host.start(table);
        waitForText(MainActivity.textBlackoutMessage, "Table needs to be homed. Would you like to HOME now?");
        a.textYes.performClick();
        // After homing the readouts are zero, and the last line sent is <home>.
        waitForReadouts(0, 0);
        assertEquals("<home>", table.received.get(table.received.size() - 1));

        a.findViewById(R.id.moveButton).performClick();
        a.findViewById(R.id.centerButton).performClick();
        // Center moves to the middle of the table, half of 2438.4 by 1219.2.
        waitForReadouts(1219.2, 609.6);
        a.findViewById(R.id.setProgramZeroButton).performClick();
        waitForText(a.textConfirmZero, "Torch at Program Zero");
        // Setting program zero at the centre makes the same spot read 0, 0.
        waitForReadouts(0, 0);

        a.findViewById(R.id.buttonHome).performClick();
        assertEquals("Are you sure you want to go to HOME?", MainActivity.textBlackoutMessage.getText().toString());
        a.textYes.performClick();
        // Home at table 0, 0 now reads as the negative of the program zero.
        waitForReadouts(-1219.2, -609.6);
        a.findViewById(R.id.gotoZeroButton).performClick();
        waitForReadouts(0, 0);
        a.findViewById(R.id.tableButton).performClick();
        // In table coordinates, program zero is the centre again.
        waitForReadouts(1219.2, 609.6);
    }

    @Test
    public void goesToTheSavedStartWhenAsked() {
        table.homed = true;
        // A saved start makes the startup offer to return there, and yes moves the torch to it.
        table.lastStartX = 300.0;
        table.lastStartY = 200.0;
        a = Host.start(table);
        waitForText(MainActivity.textBlackoutMessage, "Would you like to move the Torch to the last Program Start?");
        a.textYes.performClick();
        waitForReadouts(300, 200);
    }

    @Test
    public void findsTheSurfaceAndSetsTheBackOff() {
        open();
        a.findViewById(R.id.buttonFindSurface).performClick();
        // Finding the surface fills in the back-off steps; sending them sets surfaceSet on the
        // table.
        waitForText(a.textSurfaceBackOffSteps, "160");
        a.findViewById(R.id.buttonSendSurfaceBackOff).performClick();
        Host.waitFor(() -> table.surfaceSet, WAIT);
    }

    @Test
    public void teachesThePlasmaHeightsAtTheCurrentZAndKeepsThem() {
        open();
        int[] buttons = {R.id.plasmaIgniteHeightButton, R.id.plasmaPlungeHeightButton, R.id.plasmaCutHeightButton};
        int[] texts = {R.id.textIgniteHeightCurrent, R.id.textPierceHeightCurrent, R.id.textCutHeightCurrent};
        double[] z = {46.25, 21.25, 3.75};
        // The height buttons stay disabled until the set-heights button is pressed.
        assertFalse(a.findViewById(R.id.plasmaIgniteHeightButton).isEnabled());
        a.findViewById(R.id.setPlasmaHeightsButton).performClick();
        assertTrue(a.findViewById(R.id.plasmaCutHeightButton).isEnabled());
        for (int i = 0; i < 3; i++) {
            TextView shown = a.findViewById(texts[i]);
            // Checking the label first shows that the press below wrote the value, rather than an
            // earlier one.
            assertNotEquals(mm(z[i]), shown.getText().toString());
            // The button takes whatever Z the table reports at the moment of the press.
            table.z = z[i];
            a.findViewById(buttons[i]).performClick();
            waitForText(shown, mm(z[i]));
        }
        // The selected thickness keeps them, in metals.sta too.
        a = Host.start(table);
        // The restarted activity's selector shows the taught heights for the selected thickness.
        a.selectMetalButton.performClick();
        assertEquals("46.25 21.25 3.75", a.textIgniteHeight.getText() + " " + a.textPlungeHeight.getText() + " " + a.textCutHeight.getText());
    }

    @Test
    public void zReadoutShowsTheTorchHeightTheTableReports() {
        open();
        // Z starts at 100 on the simulated table.
        waitForText(a.textZ, mm(100));
        hold(R.id.zDown, "<goto<*<*<-400<");
        // Each -400 jog line lowers Z by 5; three lines leave 85.
        waitForText(a.textZ, mm(100 - 5 * count("<goto<*<*<-400<")));
        a.findViewById(R.id.tableButton).performClick();
        // The table button leaves the Z readout unchanged.
        assertEquals(mm(100 - 5 * count("<goto<*<*<-400<")), a.textZ.getText().toString());
        a.findViewById(R.id.dimensionsButton).performClick();
        a.findViewById(R.id.buttonFindSurface).performClick();
        // In inches, the surface found at 2 reads as 2 / 25.4.
        waitForText(a.textZ, mm(2 / 25.4f));
    }
}
