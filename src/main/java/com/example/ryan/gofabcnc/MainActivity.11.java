package com.example.ryan.gofabcnc;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;

public class MainActivity extends Activity {

	static RenderView renderView;
	static boolean fileSent = false;

	static boolean connected = false;
	static boolean actionShowing = false;
	static RelativeLayout relativeAction;

    double fileLineNumber;

	RelativeLayout relativeGCode;
	static RelativeLayout relativeAddObject;
	static RelativeLayout relativeEdit;

	RelativeLayout relativeGridCover;
	static ImageView sendButton;
	static ImageView stepThruButton;
	static ImageView buttonCutStylesView;
	ImageView gridButton;
	ImageView gridButtonConfirm;
	TextView gridLabelConfirm;

	ImageView reSizerButton;
	ImageView rotateButton;
	ImageView pointerButton;
    ImageView zoomButton;

	static int gCodeActiveIndex = 0;

	ImageView gCodeLineBackButton;
	ImageView gCodeLineForwardButton;
	ImageView gCodeLineBackSkipButton;
	ImageView gCodeLineForwardSkipButton;
	boolean startAtHighlight = false;


    RelativeLayout relativeBlackout;
	RelativeLayout relativeInput;

	TextView textMachineSettingsName;
	TextView textStepPulseNew;
	TextView textStepDividerXNew;
	TextView textStepDividerYNew;
	TextView textStepDividerZNew;
	TextView textStepsPerRevolutionXNew;
	TextView textStepsPerRevolutionYNew;
	TextView textStepsPerRevolutionZNew;
	 TextView textMMPerRevolutionXNew;
	 TextView textMMPerRevolutionYNew;
	TextView textMMPerRevolutionZNew;
	TextView textGantryLengthInStepsXNew;
	TextView textGantryLengthInStepsYNew;
	TextView textGantryLengthInStepsZNew;
	TextView textSurfaceBackOffMMNew;
	TextView textDutyCycleCutOffNew;
	TextView textDutyCycleCoolOffNew;
	TextView textPinXTriggeredNew;
	TextView textPinYTriggeredNew;
	TextView textPinZTriggeredNew;
	TextView textPinSurfaceTriggeredNew;
	TextView textZMultiplierNew;

	TextView textTitle;
	TextView textCurrentValue;
	EditText textNewValue;

    boolean fileOpened = false;
    boolean parsePiercePointsUsingZAxis = false;
	ArrayList<String> fileLines = new ArrayList<String>();

	boolean sendSettings = false;
    int tableSize;
    int stepPulse;
    int positiveRotationX;
    int positiveRotationY;
    int positiveRotationZ;
    double STEPS_PER_REVOLUTION_X;
    double STEPS_PER_REVOLUTION_Y;
    double STEPS_PER_REVOLUTION_Z;
    double MM_PER_REVOLUTION_X;
    double MM_PER_REVOLUTION_Y;
    double MM_PER_REVOLUTION_Z;
    long gantryLengthInStepsForX;
    long gantryLengthInStepsForY;
    long gantryLengthInStepsForZ;
    int pinXTriggered;
    int pinYTriggered;
    int pinZTriggered;
    int pinSurfaceTriggered;
    long dutyCycleCutOff;
    long dutyCycleCoolOff;

    double zMultiplier;
    double surfaceHeightBackOffMM;

    static int TC_FEEDRATE = 1;
    static int testCut = TC_NONE;

	RelativeLayout relativeBlackoutMessageBack;

	/**
	 * One material thickness with its cutting parameters.
	 */
	class Thickness {
		String name;
		double mm;
		double inches;
		double steps;
		double plungeHeight;
		double pierceDelay;
		double cutHeight;
		double igniteHeight;
		double feedRate;
	}
    /**
     * A named material, its thickness options and which one is selected.
     */
    class Material {
        String name;
        int selectedIndex;
        ArrayList<Thickness> thickness = new ArrayList<Thickness>();
    }

    ArrayList<Table> tableList = new ArrayList<Table>();
    /**
     * Starts at 1, so tableList needs at least two entries before selectTable is called.
     */
    int tableListSelectedIndex = 1;
    /**
     * One machine's settings; selectTable copies the selected entry into the activity fields.
     */
    class Table {
        String name;
        int size;
        int pulse;
        long STEP_DIVIDER_X;
        long STEP_DIVIDER_Y;
        long STEP_DIVIDER_Z;
        double STEPS_PER_REVOLUTION_X;
        double STEPS_PER_REVOLUTION_Y;
        double STEPS_PER_REVOLUTION_Z;
        double MM_PER_REVOLUTION_X;
        double MM_PER_REVOLUTION_Y;
        double MM_PER_REVOLUTION_Z;
        long gantryLengthInStepsForX;
        long gantryLengthInStepsForY;
        long gantryLengthInStepsForZ;
        long pinXTriggered;
        long pinYTriggered;
        long pinZTriggered;
        long pinSurfaceTriggered;
        int positiveRotationX;
        int positiveRotationY;
        int positiveRotationZ;
        long dutyCycleCutOff;
        long dutyCycleCoolOff;
        long dutyCycleUpDateTimer;
        double zMultiplier;
        long surfaceHeightBackOffMM;
    }

		/**
		 * Copies the selected table's settings into the activity fields that sendTableSettings and
		 * updateTableDisplay read. The index must be inside tableList, or every get() throws.
		 */
		void selectTable() {
			// The size is the 1-based position of the selected table. Index 1 gives size 2, and
			// the same value is written back into the table.
			tableSize = tableListSelectedIndex + 1;
			stepPulse = tableList.get(tableListSelectedIndex).pulse;
			tableList.get(tableListSelectedIndex).size = tableListSelectedIndex + 1;
			positiveRotationX = tableList.get(tableListSelectedIndex).positiveRotationX;
            positiveRotationY = tableList.get(tableListSelectedIndex).positiveRotationY;
            positiveRotationZ = tableList.get(tableListSelectedIndex).positiveRotationZ;
			STEPS_PER_REVOLUTION_X = tableList.get(tableListSelectedIndex).STEPS_PER_REVOLUTION_X;
			STEPS_PER_REVOLUTION_Y = tableList.get(tableListSelectedIndex).STEPS_PER_REVOLUTION_Y;
			STEPS_PER_REVOLUTION_Z = tableList.get(tableListSelectedIndex).STEPS_PER_REVOLUTION_Z;
			MM_PER_REVOLUTION_X = tableList.get(tableListSelectedIndex).MM_PER_REVOLUTION_X;
			MM_PER_REVOLUTION_Y = tableList.get(tableListSelectedIndex).MM_PER_REVOLUTION_Y;
			MM_PER_REVOLUTION_Z = tableList.get(tableListSelectedIndex).MM_PER_REVOLUTION_Z;
			gantryLengthInStepsForX = tableList.get(tableListSelectedIndex).gantryLengthInStepsForX;
			gantryLengthInStepsForY = tableList.get(tableListSelectedIndex).gantryLengthInStepsForY;
			gantryLengthInStepsForZ = tableList.get(tableListSelectedIndex).gantryLengthInStepsForZ;
			// Pin values are stored as long in Table and narrowed to int here; anything outside
			// the int range loses its high bits.
			pinXTriggered = (int)(tableList.get(tableListSelectedIndex).pinXTriggered);
			pinYTriggered = (int)(tableList.get(tableListSelectedIndex).pinYTriggered);
			pinZTriggered = (int)(tableList.get(tableListSelectedIndex).pinZTriggered);
            pinSurfaceTriggered = (int)(tableList.get(tableListSelectedIndex).pinSurfaceTriggered);
			// Table holds the back-off as a long, so the activity field only ever gets whole
			// millimetres from here.
			surfaceHeightBackOffMM = tableList.get(tableListSelectedIndex).surfaceHeightBackOffMM;
			dutyCycleCutOff = tableList.get(tableListSelectedIndex).dutyCycleCutOff;
			dutyCycleCoolOff = tableList.get(tableListSelectedIndex).dutyCycleCoolOff;
            zMultiplier = tableList.get(tableListSelectedIndex).zMultiplier;
			// Runs last because the display reads the activity fields, not the table.
			updateTableDisplay();
 		}

    /**
     * Reads only the activity fields, so it shows stale values unless selectTable has copied them
     * first.
     */
    void updateTableDisplay() {
        textMachineSettingsName.setText(tableList.get(tableListSelectedIndex).name);
        textStepPulseNew.setText(String.valueOf(stepPulse));
        tableList.get(tableListSelectedIndex).size = tableListSelectedIndex + 1;
        // The step-divider labels show rotation direction: 0 shows "CCW", any other value shows
        // "CW".
        if (positiveRotationX == 0) {
            textStepDividerXNew.setText("CCW");
        } else {
            textStepDividerXNew.setText("CW");
        }
        if (positiveRotationY == 0) {
            textStepDividerYNew.setText("CCW");
        } else {
            textStepDividerYNew.setText("CW");
        }
        if (positiveRotationZ == 0) {
            textStepDividerZNew.setText("CCW");
        } else {
            textStepDividerZNew.setText("CW");
        }
        // The long cast drops the fraction for display only; 200.7 shows as "200".
        textStepsPerRevolutionXNew.setText(String.valueOf((long) STEPS_PER_REVOLUTION_X));
        textStepsPerRevolutionYNew.setText(String.valueOf((long) STEPS_PER_REVOLUTION_Y));
        textStepsPerRevolutionZNew.setText(String.valueOf((long) STEPS_PER_REVOLUTION_Z));
        textMMPerRevolutionXNew.setText(String.valueOf(MM_PER_REVOLUTION_X));
        textMMPerRevolutionYNew.setText(String.valueOf(MM_PER_REVOLUTION_Y));
        textMMPerRevolutionZNew.setText(String.valueOf(MM_PER_REVOLUTION_Z));
        textGantryLengthInStepsXNew.setText(String.valueOf(gantryLengthInStepsForX));
        textGantryLengthInStepsYNew.setText(String.valueOf(gantryLengthInStepsForY));
        textGantryLengthInStepsZNew.setText(String.valueOf(gantryLengthInStepsForZ));
        textSurfaceBackOffMMNew.setText(String.valueOf(surfaceHeightBackOffMM));
        textDutyCycleCutOffNew.setText(String.valueOf(dutyCycleCutOff));
        textDutyCycleCoolOffNew.setText(String.valueOf(dutyCycleCoolOff));
        textPinXTriggeredNew.setText(String.valueOf(pinXTriggered));
        textPinYTriggeredNew.setText(String.valueOf(pinYTriggered));
        textPinZTriggeredNew.setText(String.valueOf(pinZTriggered));
        textPinSurfaceTriggeredNew.setText(String.valueOf(pinSurfaceTriggered));
        textZMultiplierNew.setText(String.valueOf(zMultiplier));
    }

	int inputType;

		/**
		 * Builds the machine-settings message as "<MACH<" followed by 22 values, each ending in
		 * "<". The message carries no field names, so the order alone identifies each value: size,
		 * pulse, then rotation, steps/rev, mm/rev, gantry steps and pin for X, Y and Z in turn,
		 * then surface back-off, surface pin, Z multiplier, cut-off and cool-off. With tableSize 2
		 * and stepPulse 5 it starts "<MACH<2<5<". Doubles keep their decimal point, so 200
		 * steps/rev is sent as "200.0".
		 */
		void sendTableSettings() {
			// The flag is cleared before the write, so a pending request is dropped even if the
			// write does not go through.
			sendSettings = false;
			String buffer = "<MACH<";
			buffer = buffer + String.valueOf(tableSize) + "<";
			buffer = buffer + String.valueOf(stepPulse) + "<";
            buffer = buffer + String.valueOf(positiveRotationX) + "<";
			buffer = buffer + String.valueOf(STEPS_PER_REVOLUTION_X) + "<";
			buffer = buffer + String.valueOf(MM_PER_REVOLUTION_X) + "<";
			buffer = buffer + String.valueOf(gantryLengthInStepsForX) + "<";
            buffer = buffer + String.valueOf(pinXTriggered) + "<";
            buffer = buffer + String.valueOf(positiveRotationY) + "<";
            buffer = buffer + String.valueOf(STEPS_PER_REVOLUTION_Y) + "<";
            buffer = buffer + String.valueOf(MM_PER_REVOLUTION_Y) + "<";
            buffer = buffer + String.valueOf(gantryLengthInStepsForY) + "<";
            buffer = buffer + String.valueOf(pinYTriggered) + "<";
            buffer = buffer + String.valueOf(positiveRotationZ) + "<";
            buffer = buffer + String.valueOf(STEPS_PER_REVOLUTION_Z) + "<";
            buffer = buffer + String.valueOf(MM_PER_REVOLUTION_Z) + "<";
            buffer = buffer + String.valueOf(gantryLengthInStepsForZ) + "<";
            buffer = buffer + String.valueOf(pinZTriggered) + "<";
			buffer = buffer + String.valueOf(surfaceHeightBackOffMM) + "<";
			buffer = buffer + String.valueOf(pinSurfaceTriggered) + "<";
            buffer = buffer + String.valueOf(zMultiplier) + "<";
			buffer = buffer + String.valueOf(dutyCycleCutOff) + "<";
			buffer = buffer + String.valueOf(dutyCycleCoolOff) + "<";

			writeData(buffer);
		}


	/**
	 * Records which value is being edited in inputType and then shows the blackout and the input
	 * panel. The message-back panel is hidden only when asked.
	 */
	void getNewValue(int valueType, boolean hideMessageBack, String title, String currentValue, int inputSetting, String previousValue ) {
		if (hideMessageBack == true) {
			relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
		}
		this.inputType = valueType;
		textTitle.setText(title);
		textCurrentValue.setText(currentValue);
		textNewValue.setInputType(inputSetting);
		textNewValue.setText(previousValue);

		relativeBlackout.setVisibility(View.VISIBLE);
		relativeInput.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses the provider's display name for content URIs. Otherwise it falls back to the last path
	 * segment, so "/sdcard/cuts/part.nc" gives "part.nc", and a path with no '/' is returned
	 * whole.
	 */
	public String getFileName(Uri uri) {
		String result = null;
		if (uri.getScheme().equals("content")) {
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (result == null) {
			result = uri.getPath();
			int cut = result.lastIndexOf('/');
			if (cut != -1) {
				result = result.substring(cut + 1);
			}
		}
		return result;
	}

    /**
     * Replaces the current objects with a built-in test pattern in inches (G20) and absolute
     * coordinates (G90). Seven 3-inch lines from X0.5 to X3.5, 0.5 in apart from Y3.5 down to
     * Y0.5, each cut between M07 and M08. They are followed by a 4 x 4 outline whose two
     * right-hand corners are cut off by 0.5 in.
     */
    public void loadTestCutFile() {
        renderView.resetDisplayForNewObject();
        buttonCutStylesView.setImageResource(R.drawable.stylesbutton);
        Log.e("MA", "Loading Test Cut file...");

        testCut = TC_FEEDRATE;
        renderView.reset();
        renderView.resetObjects();
        relativeAddObject.setVisibility(View.INVISIBLE);
        gCodeActiveIndex = 0;
        renderView.newObject("Test Cut");
        relativeGridCover.setVisibility(View.GONE);
        gridButton.setImageResource(R.drawable.gridbutton);
        gridLabelConfirm.setText("Grid OFF");
        gridButtonConfirm.setImageResource(R.drawable.gridbutton);
        reSizerButton.setImageResource(R.drawable.resizerbutton);
        rotateButton.setImageResource(R.drawable.rotatebutton);
        pointerButton.setImageResource(R.drawable.pointerbutton);


        Log.e("MA", "Opening GCodeParser");
        GCodeParser tempParser = new GCodeParser(this);
        tempParser.resetProcessor();
        // The test pattern is parsed without Z-axis pierce points, and the activity flag is set to
        // match once parsing succeeds.
        tempParser.parsePiercePointsUsingZAxis = false;
        // Cleared before parsing so lines from a previously opened file are not mixed in.
        fileLines.clear();

        fileSent = false;
        sendButton.setImageResource(R.drawable.sendbutton);
        sendButton.setEnabled(true);


        tempParser.processMessage("G20");
        tempParser.processMessage("G90");
        tempParser.processMessage("G00 X0.50 Y3.50");
        tempParser.processMessage("G01 M07");
        tempParser.processMessage("G01 X3.50 Y3.50");
        tempParser.processMessage("G01 M08");


        tempParser.processMessage("G00 X0.50 Y3.00");
        tempParser.processMessage("G01 M07");
        tempParser.processMessage("G01 X3.50 Y3.00");
        tempParser.processMessage("G01 M08");

        tempParser.processMessage("G00 X0.50 Y2.50");
        tempParser.processMessage("G01 M07");
        tempParser.processMessage("G01 X3.50 Y2.50");
        tempParser.processMessage("G01 M08");

        tempParser.processMessage("G00 X0.50 Y2.00");
        tempParser.processMessage("G01 M07");
        tempParser.processMessage("G01 X3.50 Y2.00");
        tempParser.processMessage("G01 M08");

        tempParser.processMessage("G00 X0.50 Y1.50");
        tempParser.processMessage("G01 M07");
        tempParser.processMessage("G01 X3.50 Y1.50");
        tempParser.processMessage("G01 M08");

        tempParser.processMessage("G00 X0.50 Y1.00");
        tempParser.processMessage("G01 M07");
        tempParser.processMessage("G01 X3.50 Y1.00");
        tempParser.processMessage("G01 M08");

        tempParser.processMessage("G00 X0.50 Y0.50");
        tempParser.processMessage("G01 M07");
        tempParser.processMessage("G01 X3.50 Y0.50");
        tempParser.processMessage("G01 M08");


        // The outline runs (0,0) to (3.5,0) to (4,0.5) to (4,3.5) to (3.5,4) to (0,4) and back to
        // (0,0), so the bounds are 0 to 4 on both axes.
        tempParser.processMessage("G00 X0.00 Y0.00");
        tempParser.processMessage("G01 M07");
        tempParser.processMessage("G01 X3.50 Y0.00");

        tempParser.processMessage("G01 X4.00 Y0.50");
        tempParser.processMessage("G01 X4.00 Y3.50");
        tempParser.processMessage("G01 X3.50 Y4.00");
        tempParser.processMessage("G01 X0.00 Y4.00");
        tempParser.processMessage("G01 X0.00 Y0.00");
        tempParser.processMessage("G01 M08");


        // Set whether or not parsing failed; only the block below depends on the parse result.
        fileOpened = true;
        fileLineNumber = 0;


		if (!tempParser.errorReadingFile) {
			relativeEdit.setVisibility(View.VISIBLE);
			relativeBlackout.setVisibility(View.INVISIBLE);

			Log.e("MA", "Object Details...");
			Log.e("MA", "MinX = " + String.valueOf(tempParser.minX));
			Log.e("MA", "MaxX = " + String.valueOf(tempParser.maxX));
			Log.e("MA", "MinY = " + String.valueOf(tempParser.minY));
			Log.e("MA", "MaxY = " + String.valueOf(tempParser.maxY));
			// For the test pattern both come out as 4.0 minus 0.0 = 4.0 in the units the parser
			// stores.
			double objectWidth = tempParser.maxX - tempParser.minX;
			double objectHeight = tempParser.maxY - tempParser.minY;
			Log.e("MA", "Width = " + String.valueOf(objectWidth));
			Log.e("MA", "Height = " + String.valueOf(objectHeight));

			renderView.saveObjectMotions(renderView.objectIndex);
			if (renderView.objects.size() > 0) {
				// Placement checks against the display size; no placement change is made yet.
				if ((renderView.objects.get(renderView.objectIndex).getX() + objectWidth) < renderView.totalWidth) {
					// Fits to the right of last object.
				}
				if ((renderView.objects.get(renderView.objectIndex).getY() + objectHeight) < renderView.totalHeight) {
					// Fits beneath previous objects.
				}
			}

			renderView.buildPaths();

            renderView.frameObjects();

			fileLines.clear();  // Need to clear the last file that came in.
			renderView.setSizerType(0);
            renderView.ignoreTouch = false;
            zoomButton.setImageResource(R.drawable.zoombrightbutton);
            zoomButton.setVisibility(View.VISIBLE);
           reSizerButton.setVisibility(View.VISIBLE);
           rotateButton.setVisibility(View.VISIBLE);
		    parsePiercePointsUsingZAxis = false;
            renderView.createGCode();
            updateObject();
            // The send button is only made visible when connected; otherwise it keeps the enabled
            // state set above but its visibility is left as it was.
            if (connected) {
                sendButton.setImageResource(R.drawable.sendbutton);
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setEnabled(true);
            }
		}
    }

	/**
	 * Resets step-through to its idle state. Movement number and active G-code index go back to 0
	 * so the next step-through starts at the first line.
	 */
	void hideStepThruAction() {
		actionShowing = false;
        startAtHighlight = false;
        renderView.showHighlight = false;
		relativeAction.setVisibility(View.INVISIBLE);
		relativeGCode.setVisibility(View.INVISIBLE);
		gCodeLineForwardButton.setVisibility(View.INVISIBLE);
		gCodeLineBackButton.setVisibility(View.INVISIBLE);
		gCodeLineForwardSkipButton.setVisibility(View.INVISIBLE);
		gCodeLineBackSkipButton.setVisibility(View.INVISIBLE);
		stepThruButton.setImageResource(R.drawable.stepthrubutton2);
		renderView.setMovementNumber(0);
		gCodeActiveIndex = 0;
	}

	/**
	 * Asks the media scanner to index the file so other apps can see it.
	 */
	void makeFileVisible(Uri uriOfNewFile) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(uriOfNewFile);
		this.sendBroadcast(mediaScanIntent);
	}

    /**
     * The render view gets each touch first; the activity's default handling runs only when it
     * returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (renderView.onTouchEvent(event) == false) {
            return super.onTouchEvent(event);
        }
        return true;
    }

}
