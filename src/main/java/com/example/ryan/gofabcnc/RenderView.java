/*
 * Shows a cutting layout on a GLSurfaceView drawn by a RenderGL renderer, and keeps the parts and
 * the movement lists built from them in static fields that MainActivity reads and writes. Touches
 * go by the static viewSizerType: either to the renderer, or to dragging, pinch-scaling,
 * twist-rotating and tap-selecting the part at objectIndex, and buildPaths rebuilds render data
 * once a scale or rotate gesture ends. generateOffsetMovements runs offsets, pierce points and cut
 * ordering on the parts and then createGCode, which flattens them into movementsFinal as G-code
 * text with a G21 and G90 header, per-cut length lines and totals. setMovementNumber and
 * skipToPierce walk movementsFinal by movementNumber, so createGCode must have filled it first.
 */
package com.example.ryan.gofabcnc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The parts, movement lists, paints and selection index are static, so every RenderView instance
 * and MainActivity share one set of them; only the touch-tracking fields belong to the instance.
 */
public class RenderView extends GLSurfaceView {
    String TAG = "RV";
    RenderGL mRender;

    Context myContext;
    boolean tableShowing = false;
    public boolean showG00Movements = false;//G00 movement drawing boolean


    /**
     * Touch modes compared with the static viewSizerType: 0 hands the whole event to the renderer,
     * 1 drags the selected part, 2 pinch-scales it and 3 twist-rotates it.
     */
    private int VIEW_VIEWSIZER = 0;
    private int VIEW_POINTER = 1;
    private int VIEW_OBJECTSIZER = 2;
    private int VIEW_ROTATOR = 3;
    private int VIEW_GRID = 4;
    /**
     * Set true at the start of each tap, so the first part found under the finger is selected
     * outright and seeds oldDistance before closer parts are compared against it.
     */
    boolean firstTimeCheckingScreenObjects = false;

    /**
     * Finger positions in screen pixels; -1 marks that finger as up. fingerDistance is the pinch
     * distance measured when the second finger lands, used as the baseline for scaling.
     */
    private double firstFingerX = -1;
    private double firstFingerY  = -1;
    private double secondFingerX = -1;
    private double secondFingerY = -1;
    private double fingerDistance = 0;
    private int fingerCount = 0;
    /**
     * Starts true, so every touch is consumed and logged until other code sets it false.
     */
    public boolean ignoreTouch = true;

    public boolean dimensionsAreInMM = true;
    /**
     * Positions and lengths are kept in millimetres; this factor converts them only for inch
     * display.
     */
    double MM_PER_INCH = 25.4;

    boolean resizeButtonNotShowing = true;
    public int gridUp = 1;
    public int gridRight = 1;
    public int spacingUp = 10;
    public int spacingRight = 10;
    public int gridTotal = 100;
    public boolean grid = false;
    public int gridUpSelected = 1;
    public int gridRightSelected = 1;


    /**
     * Values captured when a gesture starts, so a pinch or twist is applied relative to the start
     * of the gesture instead of compounding on each move event.
     */
    private double oldObjectSizer = 1;
    private double oldObjectRotator = 1;
    private double oldObjectRotation = 0;

    public boolean showOffset = false;//toggle between copy paint and offset paint
    public boolean showHighlight = false;
    public double plasmaX = 0;
    public double plasmaY = 0;
    public boolean drawing = false;
    public double lastHighlightX;
    public double lastHighlightY;
    public double totalWidth;
    public double totalHeight;
    Handler handler = new Handler();

    public double mmPerStepX;
    public double mmPerStepY;
    public double mmPerStepZ;
    /**
     * Limits used by createGCode: an arc shorter than the minimum, or whose relative centre offset
     * exceeds the maximum on either axis, is sent as a straight G01 line instead.
     */
    double arcDistanceMinimum = 1; // 1 mm
    double arcDistanceMaximum = 1000; // 1000 mm
    /**
     * Recomputed by setMovementNumber from the last nonzero Z at or before the highlighted
     * movement.
     */
    public boolean plasmaOnAtHighlight = false;//keep track of the plasma state for highlight movement
    /**
     * Totals zeroed and refilled by each createGCode run; lengths are in millimetres.
     */
    public static long piercePointsTotal;
    public static double lengthOfCutsTotal;
    public static double lengthOfNonCutsTotal;
    /**
     * Set true by any drag, pinch or twist and cleared at the end of buildPaths.
     */
    public boolean designModified = true;

    /**
     * Union of every part's bounds, refreshed by updateProgramBounds; zero in both corners when
     * there are no parts.
     */
    Vector3 mProgramMin = new Vector3();
    Vector3 mProgramMax = new Vector3();
    public static Paint paintBackground = new Paint();
    public static Paint paintBorder = new Paint();
    public static Paint paintBigBorder = new Paint();
    public static Paint paintGridObjects = new Paint();
    public static Paint paintCrosshairs = new Paint();
    public static Paint paintGo = new Paint();
    public static Paint paintLinear = new Paint();
    public static Paint paintArc = new Paint();
    public static Paint paintHighlight = new Paint();
    public static Paint paintTrace = new Paint();
    public static Paint paintIgnite = new Paint();
    public static Paint paintTest = new Paint();
    public static Paint paintStart = new Paint();
    public static Paint paintGrid = new Paint();
    public static Paint paintWalkThru = new Paint();
    public static Paint paintgridObjects = new Paint();
    public static Paint paintGridObjectsDone = new Paint();
    public static Paint paintGridObjectsSelected = new Paint();
    public static Paint paintPlasma = new Paint();
    public static Paint paintOffset = new Paint();
    public static Paint paintOffsetGo = new Paint();

    public static Paint paintText = new Paint();
    public static Paint paintInside = new Paint();
    public static Paint paintOutside = new Paint();


    public static final int SELECTION_COLOR = 0xffffffff;               //WHITE
    public static final int PATH_COLOR_SOURCE = 0xff00ff00;             //GREEN
    public static final int PATH_COLOR_POST = 0xffffff00;               //YELLOW


    /**
     * Parts in layout order; this order is the order createMovementsActive emits their G-code.
     * discoverParts replaces the list with a new one instead of editing it in place.
     */
    public static ArrayList<Object> objects = new ArrayList<Object>();
    /**
     * Index into objects of the selected part; resetObjects and removeObject can leave it at -1,
     * meaning nothing is selected.
     */
    public static int objectIndex = 0;
    public static double objectRotator = 1;
    public static double objectRotation = 0;

    /**
     * movementsFinal holds the G-code lines produced by createGCode; movementsReverse is built
     * from movementsModified by reverseMovementsModified.
     */
    public static ArrayList<Movement> movements = new ArrayList<Movement>();
    public static ArrayList<Movement> movementsModified = new ArrayList<Movement>();
    public static ArrayList<Movement> movementsOffset = new ArrayList<Movement>();
    public static ArrayList<Movement> movementsFinal = new ArrayList<Movement>();
    public static ArrayList<Movement> movementsReverse = new ArrayList<Movement>();
    /**
     * Index of the highlighted movement in movementsFinal; reset and disableOffsets set it to -1
     * so the next forward step highlights index 0. It is cast to int on every list access.
     */
    private static long movementNumber = 0;

    public static double screenHeight;
    public static double screenWidth;






    public int gridNumber;


    private long firstFingerPressTime;
    /**
     * A press counts as a tap when the last finger lifts less than this many milliseconds after
     * the first went down.
     */
    private static final int MAX_CLICK_DURATION = 200;


    /**
     * Each constructor stores the context for file output and runs init, which sets up the shared
     * paints and the renderer.
     */
    public RenderView(Context context) {
        super(context);
        myContext = context;
        init(null, 0);
    }

    public RenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myContext = context;
        init(attrs, 0);
    }

    public RenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context);
        myContext = context;
        init(attrs, defStyle);
    }


    /**
     * The paints are static, so each new view sets them again to the same values. The view starts
     * disabled, gets its renderer attached and then calls onResume.
     */
    private void init(AttributeSet attrs, int defStyle) {
        paintBackground.setColor(Color.argb(255, 0, 0, 0));
        paintBackground.setStyle(Paint.Style.FILL);

        paintBorder.setColor(Color.argb(100, 255, 255, 255));
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(4.0f);

        paintBigBorder.setColor(Color.argb(100, 255, 150, 150));
        paintBigBorder.setStyle(Paint.Style.STROKE);
        paintBigBorder.setStrokeWidth(2.0f);

        paintGrid.setColor(Color.argb(50, 100, 100, 100));
        paintGrid.setStyle(Paint.Style.STROKE);

        paintCrosshairs.setColor(Color.rgb(150, 70, 180));//purple
        paintCrosshairs.setStyle(Paint.Style.STROKE);
        paintCrosshairs.setStrokeWidth(2.0f);

        paintPlasma.setColor(Color.argb(255, 255, 0, 255));//purple
        paintPlasma.setStyle(Paint.Style.FILL);

        paintStart.setColor(Color.argb(150, 50, 100, 255));//translucent blue
        paintStart.setStyle(Paint.Style.FILL);

        paintGo.setColor(0xffff0000);
        paintGo.setStyle(Paint.Style.STROKE);

        paintLinear.setColor(PATH_COLOR_SOURCE);
        paintLinear.setStyle(Paint.Style.STROKE);
        paintLinear.setStrokeWidth(2.0f);
        paintLinear.setAntiAlias(true);

        paintArc.setColor(PATH_COLOR_SOURCE);
        paintArc.setStyle(Paint.Style.STROKE);
        paintArc.setStrokeWidth(2.0f);

        paintInside.setColor(0xffff0000);
        paintInside.setStyle(Paint.Style.STROKE);
        paintInside.setStrokeWidth(2.0f);
        paintInside.setAntiAlias(true);

        paintOutside.setColor(0xff00ff00);
        paintOutside.setStyle(Paint.Style.STROKE);
        paintOutside.setStrokeWidth(2.0f);
        paintOutside.setAntiAlias(true);

        paintIgnite.setColor(Color.argb(150, 255, 255, 0));//translucent yellow
        paintIgnite.setStyle(Paint.Style.FILL);

        paintHighlight.setColor(Color.BLUE);
        paintHighlight.setStyle(Paint.Style.STROKE);
        paintHighlight.setStrokeWidth(3.0f);
        paintHighlight.setAntiAlias(true);

        paintTrace.setColor(Color.rgb(200, 0, 200));//purple
        paintTrace.setStyle(Paint.Style.STROKE);
        paintTrace.setStrokeWidth(3.0f);
        paintTrace.setAntiAlias(true);

        paintTest.setColor(Color.CYAN);
        paintTest.setStyle(Paint.Style.STROKE);

        paintGridObjects.setColor(Color.argb(50, 100, 100, 100));
        paintGridObjects.setStyle(Paint.Style.FILL);

        paintGridObjectsDone.setColor(Color.rgb(200, 0, 200));//purple
        paintGridObjectsDone.setStyle(Paint.Style.FILL);

        paintGridObjectsSelected.setColor(Color.argb(200, 0, 0, 255));//translucent blue
        paintGridObjectsSelected.setStyle(Paint.Style.FILL_AND_STROKE);
        paintGridObjectsSelected.setStrokeWidth(3.0f);

        paintWalkThru.setColor(Color.CYAN);
        paintWalkThru.setStyle(Paint.Style.STROKE);
        paintWalkThru.setStrokeWidth(2.0f);

        paintgridObjects.setColor(Color.argb(100, 100, 255, 0));//translucent green
        paintgridObjects.setStyle(Paint.Style.FILL);

        paintOffset.setColor(Color.rgb(200, 230, 255));//light blue
        paintOffset.setStyle(Paint.Style.STROKE);
        paintOffset.setStrokeWidth(2.0f);

        paintText.setColor(Color.WHITE);
        paintText.setStyle(Paint.Style.FILL);

        // GLSurfaceView accepts setRenderer only once per view, which holds here because init runs
        // once from each constructor.
        setEnabled(false);
        mRender = new RenderGL();
        setRenderer(mRender);

        onResume();
    }


    /**
     * Consumes every event by returning true on each path. Events go to the renderer in mode 0;
     * otherwise, with at least one part, downs record baselines, moves drag, scale or rotate the
     * selected part, and the last finger up either rebuilds paths or, for a short press, selects
     * the part under the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(ignoreTouch){
            Log.e(TAG, "Touch Ignored");
            return true;}

        // In this mode none of the part editing below runs.
        if(viewSizerType == VIEW_VIEWSIZER){
            mRender.handleMotionEvent(event);
            return true;
        }


        // With no parts, the objectIndex lookups below have nothing to act on, so events are
        // swallowed.
        if(objects.size() == 0) return true;

        DecimalFormat df = new DecimalFormat("#.00");

        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // fingerCount counts downs minus ups; baselines are taken only when it reaches
                // exactly 1 or 2, so a third finger adds nothing.
                fingerCount++;

                if(fingerCount == 1) {
                    firstFingerX = event.getX(0);
                    firstFingerY = event.getY(0);
                    firstFingerPressTime = Calendar.getInstance().getTimeInMillis();
                }

                // The arguments to atan2 are swapped, so the angle is measured from the Y axis.
                // mRotation is in radians, matching radians and newRadians.
                if(fingerCount == 2) {
                    secondFingerX = event.getX(1);
                    secondFingerY = event.getY(1);
                    fingerDistance = getFingerDistance(event,0,1);
                    deltaX = event.getX(0) - event.getX(1);
                    deltaY = event.getY(1) - event.getY(0);
                    radians = Math.atan2(deltaX, deltaY); //arctan(opp/adj)
                    oldObjectRotation = objects.get(objectIndex).mRotation;
                }

                // The scale or rotator baseline is re-read on every finger down, including the
                // second, so a pinch starts from the scale the part has at that moment.
                if(viewSizerType == VIEW_OBJECTSIZER) oldObjectSizer =objects.get(objectIndex).mScale;
                if(viewSizerType == VIEW_ROTATOR) oldObjectRotator = objectRotator;
                break;

            case MotionEvent.ACTION_UP: // a pointer went up
            case MotionEvent.ACTION_POINTER_UP:
                // Dropping below two fingers forgets the second finger, and dropping to none
                // forgets the first and ends the gesture.
                fingerCount--;
                if(fingerCount < 2){
                    secondFingerX = -1;
                    secondFingerY  = -1;}
                if(fingerCount < 1){
                    firstFingerX = -1;
                    firstFingerY  = -1;
                    // A pinch or twist leaves mScale or mRotation on the part; rebuilding the
                    // paths folds them in, as the value rows do.
                    if(viewSizerType == VIEW_OBJECTSIZER || viewSizerType == VIEW_ROTATOR) buildPaths();

                    // The time is measured from the first finger down to the last finger up, so a
                    // 150 ms press selects and a 250 ms press does not.
                    if ((Calendar.getInstance().getTimeInMillis()-firstFingerPressTime) < MAX_CLICK_DURATION)
                    {
                        firstTimeCheckingScreenObjects = true;

                        // The lifted pointer's position is converted into program coordinates so
                        // it can be compared with part bounds.
                        double screenConvertedX = mRender.convertScreenXToProgramX(event.getX(0));
                        double screenConvertedY = mRender.convertScreenYToProgramY(event.getY(0));

                        // Among parts whose bounds strictly contain the point, the one with the
                        // smallest average corner distance wins. At the centre of a 10 by 10 box
                        // that average is about 7.07, and at the centre of a 100 by 100 box about
                        // 70.7, so a small part inside a large one is chosen.
                        for (int currentIndex = 0; currentIndex < objects.size(); currentIndex++) {
                            Vector3 min = new Vector3();
                            Vector3 max = new Vector3();
                            objects.get(currentIndex).determineProgramMinMax(min, max);
                            if (screenConvertedX  > min.getX() && screenConvertedX  < max.getX() &&
                                    screenConvertedY  > min.getY() && screenConvertedY  < max.getY()){
                                    double currentDistance = 0;

                                // average distance from the touch to the four corners of the bounds
                                currentDistance += Math.abs(Math.hypot(screenConvertedX - min.getX(), screenConvertedY - min.getY()));
                                currentDistance += Math.abs(Math.hypot(screenConvertedX - max.getX(), screenConvertedY - min.getY()));
                                currentDistance += Math.abs(Math.hypot(screenConvertedX - max.getX(), screenConvertedY - max.getY()));
                                currentDistance += Math.abs(Math.hypot(screenConvertedX - min.getX(), screenConvertedY - max.getY()));
                                currentDistance = currentDistance/4;

                                // oldDistance is a field, so only this first-hit branch resets it;
                                // each later hit in the same tap must beat it to take the
                                // selection.
                                if (firstTimeCheckingScreenObjects) {
                                    firstTimeCheckingScreenObjects = false;
                                    setSelectedObject(currentIndex);
                                    oldDistance = currentDistance;
                                }
                                else{
                                    if(currentDistance < oldDistance){
                                        setSelectedObject(currentIndex);
                                        oldDistance = currentDistance;
                                    }
                                }

                                Log.e(TAG, "Objects = " +objects.size());
                                Log.e(TAG, "Index = " +objectIndex);
                            }
                        }
                        // Runs after every tap, whether or not any part was hit.
                        MainActivity.updateObject();
                    }
                    updateLayoutFile();
                }

                if (objectRotation > 360) objectRotation -= 360;
                if (objectRotation < -360) objectRotation += 360;
                break;

            case MotionEvent.ACTION_MOVE:
                // One-finger moves drag only in pointer mode; in the other modes they still mark
                // the design modified and turn the offsets off.
                if(fingerCount == 1) {
                    designModified = true;
                    disableOffsets();

                    if (viewSizerType == VIEW_POINTER) {
                        // Pixels become renderer units: divide by the view size, double it because
                        // the view spans 2 units, then divide by zoom, and for Y also by aspect.
                        // With mWidth 1000 and zoom 1, a 100 px drag moves 0.2.
                        float xValue = event.getX(0) - (float)firstFingerX;
                        float yValue = event.getY(0) - (float)firstFingerY;
                        xValue = xValue / mRender.mWidth;
                        yValue = yValue / mRender.mHeight;
                        xValue *= 2;
                        yValue *= 2;
                        xValue /= (mRender.mZoom);
                        yValue /= (mRender.mZoom * mRender.mAspect);
                        objects.get(objectIndex).move(xValue, -yValue, 0);
                        // The reference point moves with each event, so every move applies only
                        // the change since the previous event.
                        firstFingerX = (double)event.getX(0);
                        firstFingerY = (double)event.getY(0);

                        // "#.00" keeps two decimals and drops a leading zero, so 0.5 shows as
                        // ".50"; in inch mode 25.4 mm shows as "1.00".
                        if(MainActivity.measurementsAreInMM){
                            MainActivity.textObjectX.setText(df.format(objects.get(objectIndex).getX()));
                            MainActivity.textObjectY.setText(df.format(objects.get(objectIndex).getY()));
                        }
                        else {
                            MainActivity.textObjectX.setText(df.format(objects.get(objectIndex).getX()/MM_PER_INCH));
                            MainActivity.textObjectY.setText(df.format(objects.get(objectIndex).getY()/MM_PER_INCH));
                        }

                    }
                }

                // Two-finger moves scale or rotate only in modes 2 and 3; the gesture is folded
                // into the paths when the last finger lifts.
                if(fingerCount == 2) {
                    designModified = true;
                    disableOffsets();

                    if (viewSizerType == VIEW_OBJECTSIZER) {
                        // The new scale is the starting scale times the ratio of the current to
                        // the starting finger distance: starting at 1.5 with fingers 200 px apart,
                        // spreading to 300 px gives 2.25.
                        objects.get(objectIndex).mScale =  oldObjectSizer * (getFingerDistance(event, 0 ,1)/fingerDistance);
                    }

                    // The change in finger angle is subtracted from the rotation captured at the
                    // second finger down, converted to degrees for setRotation, which wraps it and
                    // stores radians again.
                    if (viewSizerType == VIEW_ROTATOR) { //rotator
                        deltaX = event.getX(0) - event.getX(1);
                        deltaY = event.getY(1) - event.getY(0);
                        newRadians = Math.atan2(deltaX, deltaY); //arctan(opp/adj)
                        setRotation(Math.toDegrees(oldObjectRotation-(newRadians-radians)));
                    }

                    if (resizeButtonNotShowing){
                        resizeButtonNotShowing = false;
                    }
                }
                // Every move recomputes the bounds text and requests a redraw.
                update();
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * Best average corner distance found so far during a tap selection.
     */
    double oldDistance;
    /**
     * Finger-line angle at the second finger down, in radians; the deltas and newRadians are
     * scratch values for the twist.
     */
    double radians;
    double deltaY;
    double deltaX;
    double newRadians;

    /**
     * An index outside the list, such as -1, clears the renderer's selection but is still stored
     * in objectIndex.
     */
    public void setSelectedObject(int index) {
        objectIndex = index;

        if (objectIndex >= 0 && objectIndex < objects.size()) {
            mRender.setSelectedObject(objects.get(objectIndex));
        } else {
            mRender.setSelectedObject(null);
        }
    }

    /**
     * Seeding from the first part instead of zero lets the union hold bounds that lie entirely
     * away from the origin; the loop then widens it with every part, the first included.
     */
    public void updateProgramBounds() {
        if (objects.size() == 0) {
            mProgramMax.set(0, 0, 0);
            mProgramMin.set(0, 0, 0);
        } else {
            mProgramMin.set(objects.get(0).mProgramMin);
            mProgramMax.set(objects.get(0).mProgramMax);
        }

        for (Object obj : objects) {
            mProgramMax.setMax(obj.mProgramMax);
            mProgramMin.setMin(obj.mProgramMin);
        }
        totalWidth = mProgramMax.mX - mProgramMin.mX;
        totalHeight = mProgramMax.mY - mProgramMin.mY;
    }

    /**
     * The Handler was created on the thread that built the view, so the TextView writes run there
     * later; the bounds themselves are computed on the calling thread before posting.
     */
    public void updateWidthHeightText(){
        updateProgramBounds();
        handler.post(new Runnable() {
            @Override
            public void run() {
        final DecimalFormat dfa = new DecimalFormat("#.00");
        double width = (mProgramMax.mX - mProgramMin.mX);
        double height = (mProgramMax.mY - mProgramMin.mY);

        if(!MainActivity.measurementsAreInMM){
            width = width/MM_PER_INCH;
            height = height/MM_PER_INCH;
        }

        MainActivity.widthText.setText(dfa.format(width));
        MainActivity.heightText.setText(dfa.format(height));
            }
        });
    }

    /**
     * Euclidean distance in pixels between two pointers, narrowed through float; with a single
     * pointer it returns 0.
     */
    public double getFingerDistance(MotionEvent event, int index1, int index2) {
        if (event.getPointerCount() > 1) {
            double xDistance = event.getX(index1) - event.getX(index2);
            double yDistance = event.getY(index1) - event.getY(index2);

            return (float) Math.sqrt(xDistance * xDistance + yDistance * yDistance);
        } else {
            return 0;
        }
    }

    /**
     * The drawing flag makes a nested call return at once and keeps update from redrawing during
     * the rebuild. Each part is rebounded with an identity matrix, gets fresh bounds and render
     * data, and then the renderer's boxes are cleared.
     */
    public void buildPaths() {
        if(drawing) {
            Log.e(TAG, "buildPaths() = exit from drawing = true");
            return;
        }
        drawing = true;

        for (Object obj : objects) {
            obj.rebound(new Matrix4());
            obj.updateProgramBounds();
            mRender.buildRenderData(obj);
        }
        mRender.clearBoxes();

        // drawing is cleared before update, so the closing update does redraw.
        drawing = false;
        designModified = false;

        update();
    }

    /**
     * Moves the highlight to movementNumberNew. Going forward paints each movement passed, the new
     * one included, in the highlight colour: from 3 to 6 paints 4, 5 and 6. The forward step only
     * runs when the new index is inside movementsFinal.
     */
    public void setMovementNumber(int movementNumberNew) {
        if (movementNumberNew > movementNumber && movementNumberNew < movementsFinal.size()){  //be sure to re paint the old path and the new one, too
            while (movementNumber < movementNumberNew) {
                movementNumber++;
                movementsFinal.get((int)movementNumber).setRenderColor(paintHighlight.getColor());
            }
        } else if (movementNumberNew < movementNumber){
            // Moving back recolours by gMode each movement after movementNumberNew, down from the
            // current one, and leaves movementNumberNew highlighted and current.
            while (movementNumber > movementNumberNew){
                // gMode 0 rapids get the rapid colour; other moves get the offset or source
                // colour, depending on showOffset.
                Movement movement = movementsFinal.get((int)movementNumber);
                if(movement.gMode == 0) {
                    movement.setRenderColor(paintGo.getColor());
                }
                else {
                    if(!showOffset) movement.setRenderColor(paintLinear.getColor());
                    else movement.setRenderColor(paintOffset.getColor());//we are showing the offsets, do offset paint
                }
                movementNumber--;
            }
        }

        //find out the state of the plasma here at the highlight
        for(int movementChecker =0; movementChecker <=movementNumberNew; movementChecker++) {
            // The last nonzero Z at or before the new index decides the state: with Z -1 at index
            // 2 and Z 1 at index 7, index 5 reads on and index 8 reads off. An index where no
            // nonzero Z has been seen keeps the previous state.
            if (movementChecker < movementsFinal.size()){
                if (movementsFinal.get(movementChecker).getZ() < 0) plasmaOnAtHighlight= true;
                if (movementsFinal.get(movementChecker).getZ() > 0) plasmaOnAtHighlight= false;
                // The segment starts where the move before it ends; cut-length lines (style -1) have no point.
                if (movementChecker < movementNumberNew && movementsFinal.get(movementChecker).style != -1) {
                    lastHighlightX = movementsFinal.get(movementChecker).getX();
                    lastHighlightY = movementsFinal.get(movementChecker).getY();
                }
            }
        }
        if(plasmaOnAtHighlight)Log.e(TAG, "Plasma On Here");
        if(!plasmaOnAtHighlight)Log.e(TAG, "Plasma Off Here");
    }

    public long getMovementNumber() {
        return movementNumber;
    }

    /**
     * Runs with mRender's monitor held, so other code synchronized on the renderer waits until the
     * G-code is built and the lockout hidden. Parts are rediscovered only when some part's mInside
     * differs from cutInside. Each part then gets offsets, pierce points when pierceOffset is
     * positive, and new render data, and with smartStep its own cut order and then an order across
     * all parts starting from the origin.
     */
    public void generateOffsetMovements(float offsetToBeSet, float pierceOffset, boolean smartStep, boolean cutInside) {
        mRender.clearDebugLines();

        synchronized (mRender) {

            boolean partsDiscoveryNeeded = false;
            // A single mismatched part is enough to rediscover every part.
            for(Object object : objects) if(object.mInside != cutInside) partsDiscoveryNeeded = true;

            if(partsDiscoveryNeeded) discoverParts(cutInside);

            for (Object obj : objects) {
                ObjectProcessing.GenerateOffsets(obj, offsetToBeSet);
                if(pierceOffset > 0)ObjectProcessing.AddPiercePoints(obj, pierceOffset, objects);
                obj.buildRenderData(mRender);
                if(smartStep) obj.optimizeCutOrder();
            }

            // The cross-part ordering runs after every part has its offsets and pierce points.
            if(smartStep)ObjectProcessing.OptimizeCutOrder(objects, new Vector3(0,0,0));

        // showOffset is set before createGCode, so movements later recoloured by setMovementNumber
        // use the offset paint.
        showOffset = true;
        createGCode();

        MainActivity.screenLockout.setVisibility(View.INVISIBLE);
        if(MainActivity.sendingFile) MainActivity.sendFile();
    }
    }

    /**
     * Each part is swapped in the renderer for the parts discovered inside it, in list order, and
     * the static list is replaced wholesale; objectIndex is left unchanged.
     */
    public void discoverParts(boolean cutInside) {
        ArrayList<Object> newObjects = new ArrayList<Object>();
        for (Object object: objects) {
            ArrayList<Object> objList = ObjectProcessing.DiscoverPartsList(object, mRender, cutInside);
            newObjects.addAll(objList);
            mRender.removeObject(object);
        }
        objects = newObjects;
        mRender.addObjects(newObjects);
    }

    /**
     * Bounds text is refreshed on every call, but the redraw request is skipped while buildPaths
     * is running.
     */
    public void update() {
        updateWidthHeightText();
        if(!drawing) invalidate();
    }
    /**
     * viewSizerType is static, so setting the mode on one view sets it for all of them.
     */
    public void setSizerType(int sType){viewSizerType = sType; }

    public static int viewSizerType = 0;


    /**
     * Clears the path lists and the G-code and puts movementNumber at -1, so the next forward step
     * highlights index 0.
     */
    public void reset() {
        oldObjectSizer = 1;
        objectRotation = 0;
        movements.clear();
        movementsModified.clear();
        clearFinalMovements();
        movementNumber = -1;
        update();
    }

    /**
     * Frames the selected part with the renderer, passing 100 unchanged; nothing happens without a
     * valid selection.
     */
    public void frameObjects() {
        if (objectIndex > -1 && objectIndex < objects.size()) {
            mRender.frameObject(objects.get(objectIndex), 100);
        }
    }

    /**
     * Empties the renderer and the list, clears the selection and returns the grid settings to
     * defaults; gridTotal becomes 1 here, not the 100 it starts with.
     */
    public void resetObjects() {
        mRender.clearMovements();
        mRender.clearObjects();

        objects.clear();
        objectIndex = -1;

        grid = false;
        gridUp = 1;
        gridRight = 1;
        spacingUp = 10;
        spacingRight = 10;
        gridTotal = 1;
        gridNumber = 0;

        Log.e(TAG, "Objects Reset");

        update();
    }

    /**
     * Needs a valid objectIndex. newObject appends and selects the new part, copy then overwrites
     * it from the source, and the move shifts it 30 along X before the paths are rebuilt.
     */
    public void duplicateObject() {
        Object srcObject = objects.get(objectIndex);
        Object object = newObject(srcObject.mFile);
        object.copy(srcObject);
        object.move(30, 0, 0);

        buildPaths();
    }

    /**
     * Creates an empty part for the given file, places it, appends it to the list and the
     * renderer, and selects it; the name uses the count before adding, so the first part is
     * "object 0".
     */
    public  Object newObject(String pathToDXF) {
        Object tempObject;

        tempObject = new Object();
        tempObject.mFile = pathToDXF;
        tempObject.mName = "object " + String.valueOf(objects.size());

        // The first part sits at the origin; each later one sits 12 to the right of the last
        // part's right side at the same Y: last part at x 50 with width 100 places the new one at
        // 162.
        if(objects.size() == 0) tempObject.setPosition(0, 0, 0);
        else {
            Object obj = objects.get(objects.size()-1);
            Log.e(TAG, "Start X = " + String.valueOf(obj.getX()));
            Log.e(TAG, "Width = " + obj.getWidth());
               Vector3 p = obj.getPosition();
               tempObject.setPosition(p.mX + obj.getWidth() + 12 , p.mY, 0);

        }

        tempObject.mScale = 1;
        tempObject.mRotation = 0;
        objects.add(tempObject);
        mRender.addObject(tempObject);

        setSelectedObject(objects.size() - 1);
        Log.e(TAG, "New Object created");
        Log.e(TAG, "Objects = " +objects.size());
        Log.e(TAG, "Index = " +objectIndex);

        return tempObject;
    }

    /**
     * An index outside the list changes nothing except the log line.
     */
    public void removeObject(int idx) {
        if (idx > -1 && idx < objects.size()) {
            // The renderer is told first, while the part can still be fetched by its index.
            mRender.removeObject(objects.get(idx));
            objects.remove(idx);

            // Selection moves to the previous index, or to the new first object when the one at
            // index 0 goes. Only removing the last object leaves -1, which clears the renderer's
            // selection. A selection after the removed object shifts down with it.
            if (objectIndex == idx) { //selected object may be removed, if so choose something new
                setSelectedObject(idx > 0 || objects.isEmpty() ? idx - 1 : 0);
            } else if (objectIndex > idx) {
                setSelectedObject(objectIndex - 1);
            }
        }
        Log.e(TAG, "Removed: Selected = " + String.valueOf(objectIndex) + " of " + String.valueOf(objects.size()));
    }

    private void updateLayoutFile() {
    }

    /**
     * Holds the part's monitor while its movement list is read, so other code synchronized on that
     * part cannot change the list mid-write. A failed write is only logged.
     */
    public void saveObjectMotions(int writeObject) {
        Object obj = objects.get(writeObject);
        synchronized (obj) {
            // One file per object index in app-private storage; MODE_PRIVATE overwrites any
            // earlier file. One line per movement, its values separated by commas.
            try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(myContext.openFileOutput("object" + String.valueOf(writeObject) + ".gfc", Context.MODE_PRIVATE))) {

                for (Movement movement : obj.mMovements) {
                    outputStreamWriter.write(movement.ASCIIStringFromSerial + ",");
                    outputStreamWriter.write(String.valueOf(movement.gMode) + ",");
                    outputStreamWriter.write(String.valueOf(movement.getX()) + ",");
                    outputStreamWriter.write(String.valueOf(movement.getY()) + ",");
                    outputStreamWriter.write(String.valueOf(movement.getZ()) + ",");
                    outputStreamWriter.write(String.valueOf(movement.getI()) + ",");
                    outputStreamWriter.write(String.valueOf(movement.getJ()) + "\n");
                }

                outputStreamWriter.close();
                Log.e(TAG, "Object" + writeObject + " Saved");

            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }
        }
        updateLayoutFile();
    }

    /**
     * BigDecimal takes the double's exact binary value, and HALF_UP at scale 6 keeps six decimals:
     * 2.5000004 becomes 2.5, and 1.2345678 becomes 1.234568.
     */
    public double rounded(double numberToRound){// deal with rounding in one method
        BigDecimal bd = new BigDecimal(numberToRound);
        BigDecimal rounded = bd.setScale(6, BigDecimal.ROUND_HALF_UP);
        numberToRound = rounded.doubleValue();
        return numberToRound;
    }

    /**
     * Adds the argument to the stored value, converts the sum with toDegrees, wraps it once into
     * the 0 to 360 range and stores it back as radians, then turns the offsets off and rebuilds
     * the paths.
     */
    public void addRotation(double degrees){
        double currentRadians = objects.get(objectIndex).mRotation;
        degrees = Math.toDegrees(currentRadians + degrees);
        if(degrees > 360) degrees -= 360;
        if(degrees < 0) degrees += 360;

        objects.get(objectIndex).mRotation = Math.toRadians(degrees);
        disableOffsets();
        buildPaths();}

    /**
     * A single wrap: 370 becomes 10 and -20 becomes 340, but 800 stays out of range at 440. Only
     * the part's rotation is set; the paths are rebuilt elsewhere.
     */
    public void setRotation(double degrees){
        if(degrees > 360) degrees -= 360;
        if(degrees < 0) degrees += 360;
        objects.get(objectIndex).mRotation = Math.toRadians(degrees);
    }

    /**
     * Each part appends its movements with an identity matrix, in list order, so the part order
     * sets the G-code order.
     */
    public ArrayList<Movement> createMovementsActive() {
        ArrayList<Movement> movementsActive = new ArrayList<Movement>();


        for (Object obj : objects) {
            obj.createGCode(movementsActive, new Matrix4());
        }

        //link the movements together
        for(int i = 1; i < movementsActive.size(); i++) {
            // Each movement points to the one before it; the first keeps whatever lastMovement it
            // had.
            movementsActive.get(i).lastMovement = movementsActive.get(i - 1);
        }

        return movementsActive;
    }

    /**
     * Copies each active movement into movementsFinal with a G-code line built against the
     * previous point, accumulating cut and non-cut lengths and pierces. Cut-length lines are
     * inserted before their pierce, and G21 then G90 are put at the front at the end, so each
     * movement's index ends up shifted by two plus the number of length lines before it.
     */
    public void createGCode() {
        // movementsFinal is cleared after the active list is built, so the active list never reads
        // it.
        ArrayList<Movement> movementsActive = createMovementsActive();

        clearFinalMovements();
        piercePointsTotal = 0;
        lengthOfCutsTotal = 0;
        lengthOfNonCutsTotal = 0;

        DecimalFormat df8 = new DecimalFormat("#.000000");
        DecimalFormat df = new DecimalFormat("#.00");
        double oldX = 0;
        double oldY = 0;
        double oldStepsZ = 0;
        double dX;
        double dY ;
        double lengthOfCurrentCut = 0;
        int plasmaOnIndex = 0;


       // Each final copy shares render data with its active source and is chained to the previous
       // final copy, not to the source's neighbour.
       Movement oldMovement = null;
        for (int index = 0; index < movementsActive.size(); index++) {
            Movement oldActive = movementsActive.get(index);
            Movement newFinal = new Movement(movementsActive.get(index));
            oldActive.shareRenderData(newFinal);
            newFinal.lastMovement = oldMovement;
            oldMovement = newFinal;
            newFinal.style =0;

            double newX = movementsActive.get(index).getX();
            double newY =  movementsActive.get(index).getY();
            double newZ =  movementsActive.get(index).getZ();
            double newI =  movementsActive.get(index).getI();
            double newJ =  movementsActive.get(index).getJ();

            // arc centers are sent relative to the previous point
            dX = newI - oldX;
            dY = newJ - oldY;

            String gCodeString = "";

            // Rapids add only to the non-cut length, measured straight from the previous point.
            if (movementsActive.get(index).gMode == 0) {
                gCodeString += "G00" + "X" + df8.format(newX) + "Y" + df8.format(newY);
                lengthOfNonCutsTotal += (Math.sqrt((newX - oldX)*(newX - oldX) + (newY - oldY)*(newY - oldY)));
            }else if (movementsActive.get(index).gMode == 1) {
                // A G01 whose Z differs from the previous Z and is nonzero becomes a Z-only line;
                // one with an unchanged or zero Z falls through to the X and Y branch.
                if(newZ != oldStepsZ && newZ != 0) {
                    gCodeString += "G01" + "Z" + df8.format(newZ); //zPlasma movement
                    if(newZ < 0 ) {
                        // The size before this line is added is the index this pierce line will
                        // take, and the climb that ends the cut uses it to place the length line.
                        plasmaOnIndex = movementsFinal.size();
                        piercePointsTotal++;}
                    else {
                    // With a pierce at index 5 and 40.5 mm cut since, the climb inserts
                    // "G01D40.500000" at index 5, pushing the pierce to 6; a length under 1 mm
                    // loses its leading zero, as ".500000".
                    Movement movement = new Movement();
                    movement.ASCIIStringFromSerial = "G01D"+df8.format(lengthOfCurrentCut);
                    movement.style =-1;
                    movementsFinal.add(plasmaOnIndex, movement);}//a climb, record the cut length before its pierce
                    // Any Z change resets the running cut length, so it covers only the moves
                    // since the last Z line.
                    lengthOfCurrentCut = 0;

                }
                else {
                    // Six decimals in the output: 12.5 becomes "12.500000".
                    gCodeString = "G01" + "X" + df8.format(newX) + "Y" + df8.format(newY); //linear movement
                    lengthOfCurrentCut+=(Math.sqrt((newX - oldX)*(newX - oldX) + (newY - oldY)*(newY - oldY)));
                    lengthOfCutsTotal += (Math.sqrt((newX - oldX)*(newX - oldX) + (newY - oldY)*(newY - oldY)));
                }
            }else if (movementsActive.get(index).gMode == 2) {

                    // An arc is first written as G02 with relative centre offsets and then
                    // replaced by a G01 to the same end point if it is too short or its centre too
                    // far.
                    gCodeString = "G02" + "X" + df8.format(newX) + "Y" + df8.format(newY) + "I" + df8.format(dX) + "J" + df8.format((dY));
                    // The arc length is computed from the absolute centre; it adds to the cut
                    // length only when the arc is kept.
                    double distance = getDistanceOfArcCommand(movementsActive.get(index).gMode, oldX, oldY, newX, newY, newI, newJ);
                    if (distance < arcDistanceMinimum || Math.abs(dX) > arcDistanceMaximum || Math.abs(dY) > arcDistanceMaximum) { //send as a line instead
                        gCodeString = "G01" + "X" + df8.format(newX) + "Y" + df8.format(newY); //linear movement
                        lengthOfCurrentCut += (Math.sqrt((newX - oldX) * (newX - oldX) + (newY - oldY) * (newY - oldY)));
                        lengthOfCutsTotal += (Math.sqrt((newX - oldX) * (newX - oldX) + (newY - oldY) * (newY - oldY)));
                    } else {
                        lengthOfCurrentCut += distance;
                        lengthOfCutsTotal += distance;
                    }
            }else if (movementsActive.get(index).gMode == 3) {
                    // G03 uses the same fallback test and length handling as G02.
                    gCodeString = "G03" + "X" + df8.format(newX) + "Y" + df8.format(newY) + "I" + df8.format(dX) + "J" + df8.format((dY));
                    double distance = getDistanceOfArcCommand(movementsActive.get(index).gMode, oldX, oldY, newX, newY, newI, newJ);
                if (distance < arcDistanceMinimum || Math.abs(dX) > arcDistanceMaximum || Math.abs(dY) > arcDistanceMaximum) { //send as a line instead
                    gCodeString = "G01" + "X" + df8.format(newX) + "Y" + df8.format(newY); //linear movement
                    lengthOfCurrentCut += (Math.sqrt((newX - oldX) * (newX - oldX) + (newY - oldY) * (newY - oldY)));
                    lengthOfCutsTotal += (Math.sqrt((newX - oldX) * (newX - oldX) + (newY - oldY) * (newY - oldY)));
                } else {
                    lengthOfCurrentCut += distance;
                    lengthOfCutsTotal += distance;
                }
            }

            // Z is tracked on every movement, rapids included, so the Z-change test compares
            // against the immediately preceding movement.
            oldX =newX;
            oldY =newY;
            oldStepsZ = newZ;

            newFinal.ASCIIStringFromSerial = gCodeString;

            movementsFinal.add(newFinal);
        }

        // Inserted at index 0 one after the other, so the list starts with G21 and then G90.
        Movement movement = new Movement();
        movement.ASCIIStringFromSerial = "G90";
        movement.style =-1;
        movementsFinal.add(0, new Movement(movement));

        movement = new Movement();
        movement.ASCIIStringFromSerial = "G21";
        movement.style =-1;
        movementsFinal.add(0, new Movement(movement));

        // Totals are shown in millimetres or inches with two decimals.
        MainActivity.textPierces.setText(String.valueOf(piercePointsTotal));

        if(MainActivity.measurementsAreInMM){
            MainActivity.textCutLength.setText(df.format(lengthOfCutsTotal));
            MainActivity.textNonCutLength.setText(df.format(lengthOfNonCutsTotal));
        }
        else {
            MainActivity.textCutLength.setText(df.format(lengthOfCutsTotal/MM_PER_INCH));
            MainActivity.textNonCutLength.setText(df.format(lengthOfNonCutsTotal/MM_PER_INCH));
        }
    }



    /**
     * Returns the length along the arc from (x1, y1) to (x2, y2) about the absolute centre (i, j),
     * with the radius taken from the start point; gMode 3 sweeps counter-clockwise and any other
     * value clockwise.
     */
    double getDistanceOfArcCommand(int gMode, double x1, double y1, double x2, double y2, double i, double j){
        double degrees;
        double angle1 = Math.toDegrees(Math.atan2(y1 - j, x1 - i));
        // Brings the angle into 0 up to 360: -90 gives ceil(0.25) = 1, so 270, while 90 stays 90.
        angle1 += Math.ceil(-angle1 / 360) * 360;
        double angle2 = Math.toDegrees(Math.atan2(y2 - j, x2 - i));
        angle2 += Math.ceil(-angle2 / 360) * 360;
        // Start (10, 0) and end (0, 10) around (0, 0) give 90 degrees counter-clockwise, length
        // 15.71, and 270 clockwise, length 47.12. Equal angles give 0 counter-clockwise but a full
        // 360 clockwise.
        if(gMode == 3){//counter clockwise
            if(angle1 > angle2)degrees = 360 - angle1 + angle2;
            else degrees = angle2 - angle1;
        }
        else {//clockwise
            if(angle1 > angle2) degrees = angle1 - angle2;
            else degrees = 360 - angle2 + angle1;
        }

        double radius = Math.sqrt((x1-i)*(x1-i)+(y1-j)*(y1-j));
        double totalCircumference = radius * (2 * Math.PI);
        double distance = (degrees/360) * totalCircumference;
        distance = Math.abs(distance);
        return distance;
    }

    /**
     * Called on every drag, pinch or twist move: it returns the style and step buttons to their
     * default images, hides the action panel, resets the active G-code index and puts
     * movementNumber at -1.
     */
    void disableOffsets(){
        showOffset = false;
        MainActivity.buttonCutStylesView.setImageResource(R.drawable.stylesbutton);
        MainActivity.stepThruButton.setImageResource(R.drawable.stepthrubutton2);
        MainActivity.relativeAction.setVisibility(View.INVISIBLE);
        MainActivity.actionShowing = false;
        MainActivity.gCodeActiveIndex = 0;
        movementNumber = -1;
        MainActivity.showSendButton();
    }

    /**
     * Splits one part's movements into groups, each starting at a negative-Z movement and running
     * through the first following movement with nonzero Z, then rewrites the part's list so that
     * groups found inside others come first. Movements before the first negative Z belong to no
     * group and are not written back.
     */
    void orderInsideOut(int objectNumber){
        Object obj = objects.get(objectNumber);
        synchronized(obj) {
        ArrayList<Object> insideObjects = new ArrayList<Object>();

        //find the insides
        for (int cutMovement = 0; cutMovement < obj.mMovements.size(); cutMovement++) {
            // The pierce point's X and Y become the group's position and the target of its leading
            // rapid.
            double cutCenterX = obj.mMovements.get(cutMovement).getX();
            double cutCenterY = obj.mMovements.get(cutMovement).getY();

            if (obj.mMovements.get(cutMovement).getZ() < 0) {//this is a new cut
                Object newObject = new Object();
                newObject.setPosition(cutCenterX, cutCenterY, 0);
                newObject.addMovement(new Movement(obj.mMovements.get(cutMovement)));
                // Skips past the pierce movement itself, which has already been added.
                cutMovement++; //steps Z movement
                while (obj.mMovements.get(cutMovement).getZ() == 0 && cutMovement < obj.mMovements.size()) { //process the movements
                    newObject.addMovement(new Movement(obj.mMovements.get(cutMovement)));
                    cutMovement++;}
                newObject.addMovement(new Movement(obj.mMovements.get(cutMovement))); //up movement
                //now place it in the proper place
                int placeToInsert = insideObjects.size(); //go to the end, and work your way forward
                // A new group goes in front of the last existing group whose bounds strictly
                // contain it, or at the end if none does, and is marked inside; contained cuts
                // therefore precede the cut around them.
                for(int nextObject = 0; nextObject < insideObjects.size(); nextObject++){ //is it within anything already there?
                            if( //left     right       bottom    top
                        newObject.getMinX() > insideObjects.get(nextObject).getMinX() && newObject.getMaxX() < insideObjects.get(nextObject).getMaxX() && newObject.getMinY() > insideObjects.get(nextObject).getMinY() && newObject.getMaxY() < insideObjects.get(nextObject).getMaxY() ){
                        placeToInsert = nextObject; newObject.mInside = true;} //insert it inside the next object
                }

                insideObjects.add(placeToInsert, newObject);
            }

        }

        //we have objects in order, now re add them to obj mMovements
        obj.mMovements.clear();
        // Each group starts with a new rapid to its position, and its copied movements are chained
        // from that rapid and carry the group's inside flag.
        Movement oldMovement = null;
        for(int currentObject = 0; currentObject < insideObjects.size(); currentObject++){//each object now can be walked through

            //for the start movement, make a copy
            Movement movement = new Movement();
            // This text uses spaces and String.valueOf, not the six-decimal form createGCode
            // writes.
            movement.ASCIIStringFromSerial = "G00 " + "X" + String.valueOf(insideObjects.get(currentObject).getX()) + " " + "Y" + String.valueOf(insideObjects.get(currentObject).getY());
            movement.gMode = 0;
            movement.setX(insideObjects.get(currentObject).getX());
            movement.setY(insideObjects.get(currentObject).getY());
            obj.mMovements.add(movement);

            oldMovement =movement;

            synchronized(insideObjects.get(currentObject)) {
                //do it for all movements of this object
                for (int currentMovement = 0; currentMovement < insideObjects.get(currentObject).mMovements.size(); currentMovement++) {
                    Movement newMovement = new Movement(insideObjects.get(currentObject).mMovements.get(currentMovement));
                    newMovement.mInside = insideObjects.get(currentObject).mInside;
                    newMovement.lastMovement = oldMovement;
                    oldMovement = newMovement;
                    obj.mMovements.add(newMovement);
                }
            }
            Log.e(TAG, "Movements Ordered");
        }
    }
    }

    /**
     * Builds movementsReverse from the end of movementsModified backward, after a rapid to the last
     * point reached without a Z change. Each step targets the previous movement's point, so
     * element 0 is reached only as the target of the step at index 1.
     */
    void reverseMovementsModified(){ //invert the order of the path and the coordinates
        // An empty list leaves the previous movementsReverse untouched.
        if (movementsModified.size() == 0) return;
        movementsReverse.clear();
        int index = movementsModified.size()-1;
        while (movementsModified.get(index).getZ() != 0) index--; //last movement without a Z change
        // The leading rapid goes to the point found by the backward scan over movements with
        // nonzero Z.
        Movement reverseMovement = new Movement();
        reverseMovement.gMode = 0;
        double reverseX = movementsModified.get(index).getX();
        double reverseY = movementsModified.get(index).getY();
        reverseMovement.setX(reverseX);
        reverseMovement.setY(reverseY);
        reverseMovement.ASCIIStringFromSerial = "G00 " + "X" + String.valueOf(reverseX) + " " + "Y" + String.valueOf(reverseY);
        movementsReverse.add(reverseMovement);

        // The loop stops at index 1: each reversed step runs from movement x back to the point of
        // x - 1.
        for(int x = movementsModified.size()-1; x > 0; x--) { //the input X and Y slide down one to the left to become the X Y of the reverse command
            Movement movementReverse = new Movement();
            movementReverse.gMode = movementsModified.get(x).gMode;

            if(movementReverse.gMode >= 1) {//linear or arc
                // A Z move is turned around with a fixed magnitude: any pierce becomes Z1 and any
                // climb Z-1.
                if(movementsModified.get(x).getZ() < 0) {
                    movementReverse.setZ(1);movementReverse.ASCIIStringFromSerial = "G01 Z1";}
                else if(movementsModified.get(x).getZ() > 0) {
                    movementReverse.setZ(-1); movementReverse.ASCIIStringFromSerial = "G01 Z-1";}
                else { //not plasma, do the math for switching X, Y, I, and J
                    // The reversed move ends at the previous movement's point.
                    movementReverse.setX(movementsModified.get(x - 1).getX());
                    movementReverse.setY(movementsModified.get(x - 1).getY());
                    // With the previous point at (10, 0) and a G03 to (0, 10) about (0, 0), the
                    // reverse is G02 to (10, 0) with I0 J-10.
                    if (movementsModified.get(x).gMode == 2 || movementsModified.get(x).gMode == 3) {
                        // The arc keeps its own centre, turns the other way, and its offset is
                        // taken from where the reversed arc starts, the original end point.
                        movementReverse.setI(movementsModified.get(x).getI());
                        movementReverse.setJ(movementsModified.get(x).getJ());
                        double startX = movementsModified.get(x).getX();
                        double startY = movementsModified.get(x).getY();
                        if(movementReverse.gMode == 2){//I and J are absolute coordinates here, cnc mill uses relative
                            movementReverse.gMode = 3;
                            movementReverse.ASCIIStringFromSerial = "G03 " + "X" + String.valueOf(movementReverse.getX()) + " " + "Y" + String.valueOf(movementReverse.getY()) + " " + "I" + String.valueOf(movementReverse.getI()-startX) + " " + "J" + String.valueOf(movementReverse.getJ()-startY);
                        } else {//I and J are absolute coordinates here, cnc mill uses relative
                            movementReverse.gMode = 2;
                            movementReverse.ASCIIStringFromSerial = "G02 " + "X" + String.valueOf(movementReverse.getX()) + " " + "Y" + String.valueOf(movementReverse.getY()) + " " + "I" + String.valueOf(movementReverse.getI()-startX) + " " + "J" + String.valueOf(movementReverse.getJ()-startY);
                        }
                    } else { //it is a linear move
                        // A straight cut simply heads back to the previous point.
                        movementReverse.ASCIIStringFromSerial = "G01 " + "X" + String.valueOf(movementReverse.getX()) + " " + "Y" + String.valueOf(movementReverse.getY());
                    }
                }
            } else if(movementReverse.gMode == 0){//reverse rapid
                // Rapids are reversed the same way as straight cuts, with no Z handling.
                movementReverse.setX(movementsModified.get(x - 1).getX());
                movementReverse.setY(movementsModified.get(x - 1).getY());
                movementReverse.ASCIIStringFromSerial = "G00 " + "X" + String.valueOf(movementReverse.getX()) + " " + "Y" + String.valueOf(movementReverse.getY());
            }
            movementsReverse.add(movementReverse);
        }
    }

    /**
     * Clears displayed paths, offsets and the G-code, and turns the offset display off for a new
     * part.
     */
    void resetDisplayForNewObject(){
        movementsModified.clear(); //paths displayed
        movementsOffset.clear();
        showOffset = false;
        clearFinalMovements(); //Gcode defined by paths
        // movementNumber restarts at 0, so a following setMovementNumber(0) recolours nothing.
        movementNumber = 0;
        gridNumber = 0; //new objects on multiplied layout
    }

    void clearFinalMovements(){
        movementsFinal.clear();
    }

    /**
     * -1 searches backward, any other value forward, for the nearest G01 whose negative Z differs
     * from the last nonzero Z met, starting from the current movement's Z, and makes active the
     * pierce where that cut starts. Finding none sets index 0.
     */
    void skipToPierce(int direction){

        // The search starts from the Z of the current movement, so movementNumber must index
        // movementsFinal.
        double lastStepsZ = movementsFinal.get((int)movementNumber).getZ();

        if(direction == -1) {
            // At the first movement, a backward skip does nothing.
            if(movementNumber == 0) return;
            for (long index = movementNumber - 1; index > -1; index--) {
                if (movementsFinal.get((int)index).gMode == 1) {
                    if (movementsFinal.get((int)index).getZ() != lastStepsZ && movementsFinal.get((int)index).getZ() != 0) {
                        lastStepsZ = movementsFinal.get((int)index).getZ();
                        if (movementsFinal.get((int)index).getZ() < 0) {
                            // Back over that cut to its pierce, the line where the torch went down.
                            while (index > 0 && movementsFinal.get((int)index - 1).gMode > 0 && movementsFinal.get((int)index - 1).getZ() == lastStepsZ) index--;
                            MainActivity.setgCodeActiveIndexTo((int)index, true);
                            return;
                        }
                    }
                }
            }
            MainActivity.setgCodeActiveIndexTo(0, true);
        } else {
            // At the last movement, a forward skip does nothing.
            if(movementNumber == movementsFinal.size()-1) return;
            for (long index = movementNumber + 1; index < movementsFinal.size(); index++) {
                if (movementsFinal.get((int)index).gMode == 1) {
                    if (movementsFinal.get((int)index).getZ() != lastStepsZ && movementsFinal.get((int)index).getZ() != 0) {
                        lastStepsZ = movementsFinal.get((int)index).getZ();
                        if (movementsFinal.get((int)index).getZ() < 0) {
                            // Going forward, the pierce line itself becomes active: with the
                            // current Z at 0 and the next G01 Z-1 at index 6, index 6 is
                            // activated.
                            MainActivity.setgCodeActiveIndexTo((int)index, true);
                            return;
                        }
                    }
                }
            }
            // With no later pierce, the active index goes back to 0.
            MainActivity.setgCodeActiveIndexTo(0, true);
        }

    }

}
