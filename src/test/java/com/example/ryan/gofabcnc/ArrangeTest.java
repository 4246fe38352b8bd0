/*
 * Drives MainActivity under Robolectric on a large landscape screen to check how opened G-code
 * parts are placed, moved, resized, rotated, duplicated, gridded and shown. Each test starts from
 * openAPart, which brings the app up against a table marked homed, waits for the connection and
 * opens PART, a 100 x 50 mm rectangle. The helpers act as a user would: pick opens a file through
 * a button, click and enter press buttons and value rows, and tap and touch send finger events to
 * the render view. Results are read back from the static RenderView.objects list and selected
 * index, the renderer's fields and the text rows.
 */
package com.example.ryan.gofabcnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The qualifiers fix a 1280 x 800 dp landscape screen at mdpi, so the layout and the render view's
 * size are the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ArrangeTest {

    /** A 100 x 50 mm rectangle from (10,10) to (110,60); every motion line has its own G word. */
    static final String PART = "G21\nG90\nG00 X10 Y10\nG01 M07\nG01 X110 Y10\nG01 X110 Y60\n"
            + "G01 X10 Y60\nG01 X10 Y10\nG01 M08\n";

    /**
     * The table the app connects to; the tests read what it received and set its homed flag before
     * start.
     */
    private final StandInTable table = StandInTable.configured();
    private MainActivity activity;
    /**
     * The renderer whose view position, table offset, zoom, width, height and aspect screen() uses
     * to map program millimetres to pixels.
     */
    private RenderGL gl;

    @Before
    public void openAPart() throws IOException {
        // homed is set before start; ConnectTest starts without it and is asked to home instead.
        table.homed = true;
        activity = Host.start(table);
        // The first start's "Corrupt Materials" note is left unanswered: opening the file clears
        // it, and Yes would act on the static messageType, which a listener thread left running
        // by an earlier test class can still overwrite with its "Re-Connect?" question.
        Host.waitFor(() -> MainActivity.connected && activity.brainVersion == 2.0, 30000);
        RenderView view = MainActivity.renderView;
        gl = view.mRender;
        // Hands the render view's size to the renderer directly, with a null GL object, before any
        // touch or screen() call relies on the renderer's size.
        gl.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        // Every test begins with PART open as the only part, centred at x = (10 + 110) / 2 = 60.
        pick(R.id.openButton, PART);
    }

    @After
    public void unplug() {
        // measurementsAreInMM is static and outlives the activity, so a test that switched to
        // inches would otherwise leave the next test in inches.
        MainActivity.measurementsAreInMM = true;
        table.close();
    }

    /** Presses the button that opens the chooser and hands in a file with this G-code. */
    private void pick(int button, String gcode) throws IOException {
        // The G-code goes through a real temporary file because Host.pick hands the app a file.
        File file = File.createTempFile("part", ".nc");
        Files.write(file.toPath(), gcode.getBytes());
        click(button);
        Host.pick(activity, file);
        // The file counts as open once the blackout cover is hidden and the edit panel shows; 30 s
        // is only the upper bound of the wait.
        Host.waitFor(() -> activity.relativeBlackout.getVisibility() == View.INVISIBLE
                && activity.relativeEdit.getVisibility() == View.VISIBLE, 30000);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Host.idle() lets the work the click posted run, so the assertions that follow see its
        // result.
        Host.idle();
    }

    /** Opens the value row's input box, types the value and presses Set. */
    private void enter(int row, String value) {
        click(row);
        // The text goes into the one shared textNewValue box; the row clicked first decides which
        // value Set applies it to.
        activity.textNewValue.setText(value);
        click(R.id.textSetNewValue);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * RenderView.objects is static, so parts are read from it rather than through the activity.
     */
    private static Object part(int i) {
        return RenderView.objects.get(i);
    }

    /** Where the renderer draws this program point on the screen. */
    private float[] screen(double x, double y) {
        // Applies the renderer's projection forward: x is shifted by the view and table offsets,
        // scaled by zoom and half the width and moved to the screen centre; y is flipped and also
        // scaled by the aspect. One millimetre across therefore covers mZoom * mWidth / 2 pixels,
        // the factor the drag checks divide by.
        return new float[] {
                (float) ((x - gl.mViewPosition.mX + gl.mProgramPositionTable.mX) * gl.mZoom * gl.mWidth / 2 + gl.mWidth / 2),
                (float) (-(y - gl.mViewPosition.mY + gl.mProgramPositionTable.mY) * gl.mAspect * gl.mZoom * gl.mHeight / 2 + gl.mHeight / 2)};
    }

    /**
     * Each finger gets a pointer id equal to its index and a finger tool type, and one event
     * carries the coordinates of every finger passed in.
     */
    private static MotionEvent event(int action, float[]... fingers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[i][0];
            coords[i].y = fingers[i][1];
        }
        return MotionEvent.obtain(0, 0, action, fingers.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger down and straight up again: a tap (the app takes under 200 ms as one). */
    private void tap(float[] at) {
        MotionEvent down = event(MotionEvent.ACTION_DOWN, at);
        MotionEvent up = event(MotionEvent.ACTION_UP, at);
        MainActivity.renderView.dispatchTouchEvent(down);
        MainActivity.renderView.dispatchTouchEvent(up);
        Host.idle();
    }

    /** Fingers down at {@code from}, one move to {@code to}, fingers up: as the host hands them in. */
    private void touch(float[][] from, float[][] to) {
        View view = MainActivity.renderView;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from[0]));
        if (from.length == 2) {
            // The second finger goes down as ACTION_POINTER_DOWN with pointer index 1 packed into
            // the action's index bits, the event carrying both fingers.
            view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, from));
        }
        // A single move jumps straight to the end positions, so a drag, pinch or twist is seen as
        // one step.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, to));
        if (to.length == 2) {
            // The second finger lifts before the first, so the final ACTION_UP carries only finger
            // 0.
            view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, to));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, to[0]));
        Host.idle();
    }

    private static float[] at(float[] p, float dx, float dy) {
        return new float[] {p[0] + dx, p[1] + dy};
    }

    @Test
    public void addsASecondFileBesideTheFirst() throws IOException {
        // The added copy is centred at 232, so it spans 182 to 282; with the first at 10 to 110
        // the two span 10 to 282, which the width row shows as 272.
        pick(R.id.addObjectButton, PART);

        assertEquals(2, RenderView.objects.size());
        // The part just added becomes the selection.
        assertEquals(1, RenderView.objectIndex);
        assertTrue(part(1).getMinX() > part(0).getMaxX());
        assertEquals("272.00", text(R.id.widthText));
        assertEquals("232.0000", text(R.id.textObjectX));
    }

    @Test
    public void duplicatesAndRemovesTheSelectedPart() {
        // The duplicate sits 30 mm right of the original, centre 90 instead of 60, so together
        // they span 10 to 140: 130 wide.
        click(R.id.duplicateButton);

        assertEquals(2, RenderView.objects.size());
        assertEquals(90, part(1).getX(), 1e-3);
        assertEquals("130.00", text(R.id.widthText));

        // Removing the selected duplicate leaves the original at centre 60 and the width back at
        // 100.
        click(R.id.removeObjectButton);

        assertEquals(1, RenderView.objects.size());
        assertEquals(60, part(0).getX(), 1e-3);
        assertEquals("100.00", text(R.id.widthText));
    }

    @Test
    public void movesResizesAndRotatesByTheValueRows() {
        click(R.id.pointerButton);
        // With the pointer tool the X and Y rows set the part's centre directly, here 200 and 100
        // mm.
        enter(R.id.relativeObjectX, "200");
        enter(R.id.relativeObjectY, "100");
        assertEquals(200, part(0).getX(), 1e-3);
        assertEquals(100, part(0).getY(), 1e-3);
        assertEquals("200.0", text(R.id.textObjectX));
        assertEquals("100.0", text(R.id.textObjectY));

        click(R.id.reSizerButton);
        // A factor of 2 doubles 100 x 50 to 200 x 100.
        enter(R.id.relativeObjectReSize, "2");
        assertEquals("200.0000", text(R.id.textObjectWidth));
        assertEquals("100.0000", text(R.id.textObjectHeight));
        // Setting one side keeps the aspect: 50 wide gives 25 high, then 40 high gives 80 wide,
        // and the overall width row follows at 80.00.
        enter(R.id.relativeObjectWidth, "50");
        assertEquals("25.0000", text(R.id.textObjectHeight));
        enter(R.id.relativeObjectHeight, "40");
        assertEquals("80.0000", text(R.id.textObjectWidth));
        assertEquals("80.00", text(R.id.widthText));

        click(R.id.rotateButton);
        // The rotate amount row sets 30 degrees and left90Button turns by it, as the bounds show:
        // an 80 x 40 box at 30 degrees is 80 cos 30 + 40 sin 30 = 89.28 wide and 80 sin 30 + 40
        // cos 30 = 74.64 high.
        enter(R.id.relativeRotateValueBack, "30");
        assertEquals("30.00", text(R.id.rotateAmountValue));
        click(R.id.left90Button);
        assertEquals("89.28", text(R.id.widthText));
        assertEquals("74.64", text(R.id.heightText));
        // right90Button turns back by the same 30 degrees, restoring the 80 x 40 bounds.
        click(R.id.right90Button);
        assertEquals("80.00", text(R.id.widthText));
        assertEquals("40.00", text(R.id.heightText));
    }

    @Test
    public void touchSelectsDragsPinchesTwistsAndMovesTheView() throws IOException {
        // A second part is added so a tap has to choose between two; the add leaves index 1
        // selected.
        pick(R.id.addObjectButton, PART);
        float[] first = screen(part(0).getX(), part(0).getY());

        click(R.id.pointerButton);
        // Tapping the first part's centre selects index 0 again.
        tap(first);
        assertEquals(0, RenderView.objectIndex);
        assertEquals("60.0000", text(R.id.textObjectX));

        touch(new float[][] {first}, new float[][] {at(first, 100, 0)});
        // A 100 px drag moves the part 100 * 2 / (mWidth * mZoom) mm, the inverse of the scale in
        // screen().
        double moved = 100 * 2 / (gl.mWidth * gl.mZoom);
        assertEquals(60 + moved, part(0).getX(), 1e-3);
        assertEquals(part(0).getX(), Double.parseDouble(text(R.id.textObjectX)), 0.01);

        float[] c = screen(part(0).getX(), part(0).getY());
        click(R.id.reSizerButton);
        // Pinching from 40 px apart to 60 px apart scales by 1.5, so 100 x 50 becomes 150 x 75.
        touch(new float[][] {at(c, -20, 0), at(c, 20, 0)}, new float[][] {at(c, -30, 0), at(c, 30, 0)});
        // The tap on the centre comes before the rows are read, and they then show the new size.
        tap(c);
        assertEquals("150.0000", text(R.id.textObjectWidth));
        assertEquals("75.0000", text(R.id.textObjectHeight));

        click(R.id.rotateButton);
        // Turning the two fingers from horizontal to vertical gives a quarter turn, so the 150 x
        // 75 part is now 75 wide.
        touch(new float[][] {at(c, -20, 0), at(c, 20, 0)}, new float[][] {at(c, 0, -20), at(c, 0, 20)});
        tap(c);
        assertEquals("75.0000", text(R.id.textObjectWidth));

        click(R.id.zoomButton);
        double viewX = gl.mViewPosition.mX;
        float zoom = gl.mZoom;
        // In zoom mode a one-finger drag pans the view: a 100 px drag right lowers
        // mViewPosition.mX by the millimetres a part drag would move.
        touch(new float[][] {c}, new float[][] {at(c, 100, 0)});
        assertEquals(viewX - 100 * 2 / (gl.mWidth * zoom), gl.mViewPosition.mX, 1e-3);
        // Pinching from 40 px to 120 px apart triples the zoom.
        touch(new float[][] {at(c, -20, 0), at(c, 20, 0)}, new float[][] {at(c, -60, 0), at(c, 60, 0)});
        assertEquals(zoom * 3, gl.mZoom, 1e-6);
    }

    @Test
    public void unitsSwitchBetweenMillimetresAndInches() {
        // Inches are millimetres divided by 25.4: 100 mm is 3.937, shown as 3.94, and 50 mm is
        // 1.9685, shown as 1.97.
        click(R.id.dimensionsButton);

        assertEquals("INCHES", text(R.id.dimensionsLabel));
        assertEquals("3.94", text(R.id.widthText));
        assertEquals("1.97", text(R.id.heightText));
        assertEquals("3.94", text(R.id.textObjectWidth));
        click(R.id.pointerButton);
        // A value typed in inches is stored in millimetres: 2 in becomes 50.8 mm.
        enter(R.id.relativeObjectX, "2");
        assertEquals(50.8, part(0).getX(), 1e-3);

        // Back in millimetres the rows show 100.00 wide and the 50.80 typed earlier.
        click(R.id.dimensionsButton);
        assertEquals("MM", text(R.id.dimensionsLabel));
        assertEquals("100.00", text(R.id.widthText));
        assertEquals("50.80", text(R.id.textObjectX));
    }

    @Test
    public void gridShowsItsCountsAndGoesToTheTableOnStart() {
        click(R.id.gridButtonObject);
        click(R.id.gridButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeGridCover).getVisibility());
        assertEquals("Grid Size", text(R.id.gridObjectsLabel));
        // From one by one, two right and one up make 3 x 2; its total of 6 drops to 5 with
        // subtract and returns to 6 with add.
        click(R.id.addRightGridButton);
        click(R.id.addRightGridButton);
        click(R.id.addUpGridButton);
        click(R.id.subtractGridTotalButton);
        assertEquals("5", text(R.id.gridTotalValue));
        click(R.id.addGridTotalButton);
        // Spacings start at 10: one add right gives 11 and one subtract up gives 9.
        click(R.id.addRightSpacingButton);
        click(R.id.subtractUpSpacing);
        assertEquals("3", text(R.id.gridRightValue));
        assertEquals("2", text(R.id.upGridValue));
        assertEquals("6", text(R.id.gridTotalValue));
        assertEquals("11", text(R.id.rightSpacingValue));
        assertEquals("9", text(R.id.upSpacingValue));

        // The first send transfers the program; once fileSent is set, the second press opens the
        // confirm box, which reports the grid on.
        click(R.id.sendButton);
        Host.waitFor(() -> MainActivity.fileSent, 60000);
        click(R.id.sendButton);
        assertEquals(View.VISIBLE, activity.relativeConfirm.getVisibility());
        assertEquals("Grid ON", text(R.id.gridLabelConfirm));
        click(R.id.confirmButton);
        // The table gets columns, rows, pitch and total; each pitch is the part size plus the
        // spacing, 100 + 11 = 111 across and 50 + 9 = 59 up.
        Host.waitFor(() -> table.grid.startsWith("<grid<"), 30000);

        assertEquals("<grid<3<2<111.0<59.0<6<", table.grid);
    }

    @Test
    public void viewTableTogglesWithTheFileWhileConnected() {
        // While connected the view row toggles between table and file, and mShowTable follows the
        // label.
        click(R.id.relativeViewTable);
        assertEquals("View File", text(R.id.textViewTable));
        assertTrue(gl.mShowTable);

        click(R.id.relativeViewTable);
        assertEquals("View Table", text(R.id.textViewTable));
        assertFalse(gl.mShowTable);
    }

    // ---- faults

    @Test
    public void aDuplicateKeepsItsPlaceWhenTheNextFileFlattensTheParts() throws IOException {
        // A duplicate at centre 90 must stay there after another file is added, giving three parts
        // in all.
        click(R.id.duplicateButton);
        pick(R.id.addObjectButton, PART);

        assertEquals(3, RenderView.objects.size());
        assertEquals(90, part(1).getX(), 1e-3);
    }

    @Test
    public void aRoundPartIsFramedByItsCircle() throws IOException {
        // A full G02 circle from (20, 10) about centre (10, 10) has radius 10, so its bounds are
        // 20 high.
        pick(R.id.openButton, "G21\nG90\nG00 X20 Y10\nG01 M07\nG02 X20 Y10 I-10 J0\nG01 M08\n");
        click(R.id.pointerButton);
        tap(screen(part(0).getX(), part(0).getY())); // the tap measures the part's bounds again

        assertEquals("20.0000", text(R.id.textObjectHeight));
        assertEquals("20.00", text(R.id.heightText));
    }

    @Test
    public void aTallPartFillsTheHeightAsAWidePartFillsTheWidth() throws IOException {
        pick(R.id.openButton, "G21\nG90\nG00 X10 Y10\nG01 M07\nG01 X30 Y10\nG01 X30 Y2010\n"
                + "G01 X10 Y2010\nG01 X10 Y10\nG01 M08\n");
        // Each value is the fraction of the screen the part fills along its long side once opened:
        // a 20 x 2000 part in height, then a 2000 x 20 part in width; the two must match.
        double tall = (screen(20, part(0).getMinY())[1] - screen(20, part(0).getMaxY())[1]) / gl.mHeight;
        pick(R.id.openButton, "G21\nG90\nG00 X10 Y10\nG01 M07\nG01 X2010 Y10\nG01 X2010 Y30\n"
                + "G01 X10 Y30\nG01 X10 Y10\nG01 M08\n");
        double wide = (screen(part(0).getMaxX(), 20)[0] - screen(part(0).getMinX(), 20)[0]) / gl.mWidth;

        assertEquals(wide, tall, 1e-3);
    }

    @Test
    public void removingAPartLeavesTheSelectionOnARemainingPart() throws IOException {
        pick(R.id.addObjectButton, PART);
        pick(R.id.addObjectButton, PART);
        // The third part, selected by the last add.
        Object last = part(2);

        MainActivity.renderView.removeObject(0); // a part before the selected one
        // With a part removed ahead of it, the selection must still be the same part, now one
        // place earlier.
        assertEquals(last, part(RenderView.objectIndex));

        click(R.id.pointerButton);
        tap(screen(part(0).getX(), part(0).getY()));
        assertEquals(0, RenderView.objectIndex);
        MainActivity.renderView.removeObject(0); // the selected part, first in the list
        float[] p = screen(last.getX(), last.getY());
        // Dragging the last part must act on it, so the selection points at a part that still
        // exists.
        touch(new float[][] {p}, new float[][] {at(p, 100, 0)});
        assertEquals(last, part(RenderView.objectIndex));
    }

    @Test
    public void inchRowsShowTheValueTypedWithYUnnegated() {
        click(R.id.dimensionsButton);
        click(R.id.pointerButton);
        // In inches the typed X 2 and Y 3 must show back exactly as typed, with Y not flipped in
        // sign.
        enter(R.id.relativeObjectX, "2");
        enter(R.id.relativeObjectY, "3");
        assertEquals("2.0", text(R.id.textObjectX));
        assertEquals("3.0", text(R.id.textObjectY));

        click(R.id.reSizerButton);
        enter(R.id.relativeObjectReSize, "1"); // Set refreshes every row from the part
        // After the refresh Y still reads 3, now to four places.
        assertEquals("3.0000", text(R.id.textObjectY));
    }

    @Test
    public void eachSpacingButtonChangesItsOwnSpacingAndLabel() {
        click(R.id.gridButtonObject);
        click(R.id.gridButton);
        // From 10 each, right goes +2 -1 and up -2 +1, giving 11 and 9; each button must change
        // only its own value and label.
        click(R.id.addRightSpacingButton);
        click(R.id.addRightSpacingButton);
        click(R.id.subtractRightSpacingButton);
        click(R.id.subtractUpSpacing);
        click(R.id.subtractUpSpacing);
        click(R.id.addUpSpacingButton);

        assertEquals(11, MainActivity.renderView.spacingRight);
        assertEquals("11", text(R.id.rightSpacingValue));
        assertEquals(9, MainActivity.renderView.spacingUp);
        assertEquals("9", text(R.id.upSpacingValue));
    }
}
