package com.example.ryan.gofabcnc;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Single screen for the cutter. Every view is looked up and wired once in onCreate. Fields marked
 * static outlive the activity instance and keep pointing at the views of the last onCreate.
 */
public class MainActivity extends Activity
{
    static ImageView buttonCutStylesView;
    static ImageView buttonRotateSheet;
    static ImageView closeMetalButton;
    static int gCodeActiveIndex;
    static TextView heightText;
    static ImageView imageMessageProgress;
    static ImageView imageMessageProgressBack;
    static RelativeLayout measurementButton;
    static TextView measurementLabel;
    static TextView measurementMetalLabel;
    static int messageType;
    static RelativeLayout relativeAction;
    static RelativeLayout relativeAddObject;
    static RelativeLayout relativeEdit;
    static RelativeLayout relativeEditOptions;
    static RelativeLayout relativeEditProperties;
    static RelativeLayout relativeMainInterface;
    static RelativeLayout relativeMessages;
    static RelativeLayout relativeObjectHeight;
    static RelativeLayout relativeObjectReSize;
    static RelativeLayout relativeObjectRotation;
    static RelativeLayout relativeObjectSize;
    static RelativeLayout relativeObjectStart;
    static RelativeLayout relativeObjectWidth;
    static RelativeLayout relativeObjectX;
    static RelativeLayout relativeObjectY;
    static RelativeLayout relativeViewProperties;
    static RelativeLayout relativeViewTable;
    static RenderView renderView;
    static RelativeLayout screenLockout;
    static ScrollView scrollMessages;
    static ImageView selectMetalButton;
    static ImageView sendButton;
    static int sizerTypeOld;
    static ImageView stepThruButton;
    static boolean stepThruConnected;
    static TextView textAction;
    static TextView textBlackoutMessage;
    static TextView textCutLength;
    static TextView textFileName;
    static TextView textGCodeLine;
    static TextView textMessages;
    static TextView textNonCutLength;
    static TextView textObjectHeight;
    static TextView textObjectReSize;
    static TextView textObjectWidth;
    static TextView textObjectX;
    static TextView textObjectY;
    static TextView textPierces;
    static TextView textTotalTime;
    static TextView textTotalTips;
    static TextView textViewMetalSelected;
    static TextView textViewTable;
    static TextView widthText;

    /**
     * sendButton sets sendingFile. A cancelled send clears sendingFile and fileSent and sets
     * sendCancelled. Duplicating an object clears fileSent so the file must be sent again.
     */
    static boolean sendingFile = false;
    static boolean fileSent = false;
    static boolean measurementsAreInMM = true;
    static boolean connected = false;
    static boolean sendCancelled = false;

    static int BUTTON_NONE = 0;
    static boolean actionShowing = false;

    /**
     * Replaced by the address picked in bluetoothListView before connectToBluetooth is called.
     */
    private static String address = "00:00:5E:00:53:01";

    /**
     * testCut is TC_NONE unless a test cut is loaded. Adding a file, or removing the last object
     * while a test is loaded, resets it to TC_NONE and clears the render view.
     */
    static int TC_NONE = 0;
    static int TC_FEEDRATE = 1;
    static int TC_CUT_HEIGHT = 2;
    static int testCut = TC_NONE;

    /**
     * Instance fields, unlike most settings here. The steps-per-revolution fields are only ever
     * set from whole-number entries.
     */
    double MM_PER_REVOLUTION_X;
    double MM_PER_REVOLUTION_Y;
    double MM_PER_REVOLUTION_Z;
    double STEPS_PER_REVOLUTION_X;
    double STEPS_PER_REVOLUTION_Y;
    double STEPS_PER_REVOLUTION_Z;

    ImageView addGridTotalButton;
    ImageView addRightGridButton;
    ImageView addRightSpacingButton;
    ImageView addUpGridButton;
    ImageView addUpSpacingButton;

    private BluetoothAdapter bluetoothAdapter;
    TextView bluetoothCancelButton;
    ListView bluetoothListView;

    ImageView bottomBottom;
    ImageView bottomLeft;
    ImageView bottomRight;
    TextView buttonADCOn;
    ImageView buttonAddFile;
    TextView buttonApplyStyleSettings;
    ImageView buttonCenter;
    TextView buttonDiagnosticsClose;
    ImageView buttonDuplicate;
    ImageView buttonFindSurface;
    ImageView buttonGotoZero;
    ImageView buttonHome;
    TextView buttonLimit;
    ImageView buttonMachineSettingsClose;
    ImageView buttonMachineSettingsNext;
    ImageView buttonMachineSettingsPrevious;
    ImageView buttonMachineSettingsReset;
    ImageView buttonMachineSettingsSend;
    ImageView buttonOpenFile;
    TextView buttonPlasmaOn;
    ImageView buttonRemoveFile;
    ImageView buttonSaveFile;
    ImageView buttonSendSurfaceBackOff;
    TextView buttonSettingsRestart;
    TextView buttonTABLE;
    ImageView buttonTerminalClose;
    ImageView buttonTerminalSend;
    TextView buttonTerminalShow;
    ImageView buttonTip;
    TextView buttonUpdate;
    TextView buttonUpdateAdvancedSetup;
    ImageView buttonUpdateBottomBottom;
    ImageView buttonUpdateBottomLeft;
    ImageView buttonUpdateBottomRight;
    ImageView buttonUpdateCalibrateConfirmCalibrateZ;
    ImageView buttonUpdateCalibrateConfirmMoveTorch;
    ImageView buttonUpdateCalibrateController;
    ImageView buttonUpdateCalibrateFindSurface;
    ImageView buttonUpdateCalibrateNext;
    ImageView buttonUpdateClose;
    ImageView buttonUpdateHome;
    ImageView buttonUpdateHomingStop;
    /**
     * Held in mm units. Inch entries are multiplied by 25.4 before they land here.
     */
    float feedRate;

    /**
     * Moves screen elements into place and wires buttons and controls to main methods
     * after requesting file permissions. Also loads application defaults into memory.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById below.
        setContentView(R.layout.activity_main);

        // The request is asynchronous. onCreate does not wait for the answer before the loads and
        // saves at its end.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);

        // Final so the Runnable posted at the end of onCreate can read it.
        final RelativeLayout relativeMain = (RelativeLayout) findViewById(R.id.relativeMain);
        relativeMainInterface = (RelativeLayout) findViewById(R.id.relativeMainInterface);
        gradientFull = (ImageView) findViewById(R.id.gradientFull);

        // Test Render
        relativeTest = (RelativeLayout) findViewById(R.id.relativeTest);
        testConfirmButton = (ImageView) findViewById(R.id.testConfirmButton);
        testConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderView.grid) {
                    String gRight = String.valueOf(renderView.gridRight);
                    String gUp = String.valueOf(renderView.gridUp);
                    String width = String.valueOf((double) RenderView.screenWidth + (double) renderView.spacingRight);
                    String height = String.valueOf((double) RenderView.screenHeight + (double) renderView.spacingUp);
                    String total = String.valueOf(renderView.gridTotal);

                    // Same command layout as confirmButton. Here width and height come from
                    // RenderView.screenWidth and screenHeight plus the spacing.
                    writeData("<grid<" + gRight + "<" + gUp + "<" + width + "<" + height + "<" + total + "<");
                } else {
                    writeData("<gro>");
                }
            }
        });
        testConfirmCancelButton = (ImageView) findViewById(R.id.testConfirmCancelButton);
        testConfirmCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeMainInterface.setVisibility(View.VISIBLE);
                relativeBlackout.setVisibility(View.INVISIBLE);
            }
        });

        relativeTestFeedrateButton = (RelativeLayout) findViewById(R.id.relativeTestFeedrateButton);
        relativeTestFeedrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testCut = TC_FEEDRATE;
                relativeTestFeedrateButton.setBackgroundResource(R.drawable.buttonselected);
                relativeTestZButton.setBackgroundResource(R.drawable.buttonnonselected);
                relativeTestFeedrate.setVisibility(View.VISIBLE);
                relativeTestZ.setVisibility(View.INVISIBLE);
                updateTestValues();
            }
        });
        relativeTestZButton = (RelativeLayout) findViewById(R.id.relativeTestZButton);
        relativeTestZButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testCut = TC_CUT_HEIGHT;
                relativeTestFeedrateButton.setBackgroundResource(R.drawable.buttonnonselected);
                relativeTestZButton.setBackgroundResource(R.drawable.buttonselected);
                relativeTestFeedrate.setVisibility(View.INVISIBLE);
                relativeTestZ.setVisibility(View.VISIBLE);
                updateTestValues();
            }
        });

        relativeTestFeedrate = (RelativeLayout) findViewById(R.id.relativeTestFeedrate);
        textTestFeedrateMinus3 = (TextView) findViewById(R.id.textFeedrateTestMinus3);
        textTestFeedrateMinus2 = (TextView) findViewById(R.id.textFeedrateTestMinus2);
        textTestFeedrateMinus1 = (TextView) findViewById(R.id.textFeedrateTestMinus1);
        textTestFeedrateActual = (TextView) findViewById(R.id.textFeedrateTestActual);
        textTestFeedratePlus1 = (TextView) findViewById(R.id.textFeedrateTestPlus1);
        textTestFeedratePlus2 = (TextView) findViewById(R.id.textFeedrateTestPlus2);
        textTestFeedratePlus3 = (TextView) findViewById(R.id.textFeedrateTestPlus3);
        relativeTestZ = (RelativeLayout) findViewById(R.id.relativeTestZ);
        textTestZMinus3 = (TextView) findViewById(R.id.textZTestMinus3);
        textTestZMinus2 = (TextView) findViewById(R.id.textZTestMinus2);
        textTestZMinus1 = (TextView) findViewById(R.id.textZTestMinus1);
        textTestZActual = (TextView) findViewById(R.id.textZTestActual);
        textTestZPlus1 = (TextView) findViewById(R.id.textZTestPlus1);
        textTestZPlus2 = (TextView) findViewById(R.id.textZTestPlus2);
        textTestZPlus3 = (TextView) findViewById(R.id.textZTestPlus3);
        imageTestCutSample = (ImageView) findViewById(R.id.imageTestCutSample);
        imageTestCutSample.setVisibility(View.GONE);
        relativeTestSelect = (RelativeLayout) findViewById(R.id.relativeTestSelect);
        relativeTestSelect.setVisibility(View.GONE);
        relativeTestSelect1 = (RelativeLayout) findViewById(R.id.relativeTestSelect1);
        relativeTestSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one of the seven test rows carries the selected background. Tapping a
                // row assigns its tcValue to tcValueSelected, which the test-cut confirmation
                // messages then store.
                relativeTestSelect1.setBackgroundResource(R.drawable.buttonselected);
                relativeTestSelect2.setBackground(null);
                relativeTestSelect3.setBackground(null);
                relativeTestSelect4.setBackground(null);
                relativeTestSelect5.setBackground(null);
                relativeTestSelect6.setBackground(null);
                relativeTestSelect7.setBackground(null);
                tcValueSelected = tcValue1;
            }
        });
        relativeTestSelect2 = (RelativeLayout) findViewById(R.id.relativeTestSelect2);
        relativeTestSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeTestSelect1.setBackground(null);
                relativeTestSelect2.setBackgroundResource(R.drawable.buttonselected);
                relativeTestSelect3.setBackground(null);
                relativeTestSelect4.setBackground(null);
                relativeTestSelect5.setBackground(null);
                relativeTestSelect6.setBackground(null);
                relativeTestSelect7.setBackground(null);
                tcValueSelected = tcValue2;
            }
        });
        relativeTestSelect3 = (RelativeLayout) findViewById(R.id.relativeTestSelect3);
        relativeTestSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeTestSelect1.setBackground(null);
                relativeTestSelect2.setBackground(null);
                relativeTestSelect3.setBackgroundResource(R.drawable.buttonselected);
                relativeTestSelect4.setBackground(null);
                relativeTestSelect5.setBackground(null);
                relativeTestSelect6.setBackground(null);
                relativeTestSelect7.setBackground(null);
                tcValueSelected = tcValue3;
            }
        });
        relativeTestSelect4 = (RelativeLayout) findViewById(R.id.relativeTestSelect4);
        relativeTestSelect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeTestSelect1.setBackground(null);
                relativeTestSelect2.setBackground(null);
                relativeTestSelect3.setBackground(null);
                relativeTestSelect4.setBackgroundResource(R.drawable.buttonselected);
                relativeTestSelect5.setBackground(null);
                relativeTestSelect6.setBackground(null);
                relativeTestSelect7.setBackground(null);
                tcValueSelected = tcValue4;
            }
        });
        relativeTestSelect5 = (RelativeLayout) findViewById(R.id.relativeTestSelect5);
        relativeTestSelect5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeTestSelect1.setBackground(null);
                relativeTestSelect2.setBackground(null);
                relativeTestSelect3.setBackground(null);
                relativeTestSelect4.setBackground(null);
                relativeTestSelect5.setBackgroundResource(R.drawable.buttonselected);
                relativeTestSelect6.setBackground(null);
                relativeTestSelect7.setBackground(null);
                tcValueSelected = tcValue5;
            }
        });
        relativeTestSelect6 = (RelativeLayout) findViewById(R.id.relativeTestSelect6);
        relativeTestSelect6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeTestSelect1.setBackground(null);
                relativeTestSelect2.setBackground(null);
                relativeTestSelect3.setBackground(null);
                relativeTestSelect4.setBackground(null);
                relativeTestSelect5.setBackground(null);
                relativeTestSelect6.setBackgroundResource(R.drawable.buttonselected);
                relativeTestSelect7.setBackground(null);
                tcValueSelected = tcValue6;
            }
        });
        relativeTestSelect7 = (RelativeLayout) findViewById(R.id.relativeTestSelect7);
        relativeTestSelect7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeTestSelect1.setBackground(null);
                relativeTestSelect2.setBackground(null);
                relativeTestSelect3.setBackground(null);
                relativeTestSelect4.setBackground(null);
                relativeTestSelect5.setBackground(null);
                relativeTestSelect6.setBackground(null);
                relativeTestSelect7.setBackgroundResource(R.drawable.buttonselected);
                tcValueSelected = tcValue7;
            }
        });

        relativeMachineSettings = (RelativeLayout) findViewById(R.id.relativeMachineSettings);
        relativeMachineSettings.setVisibility(View.INVISIBLE);

        linearTestCut = (LinearLayout) findViewById(R.id.linearTestCut);
        linearTestCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeDiagnostics.setVisibility(View.INVISIBLE);
                relativeBlackout.setVisibility(View.GONE);
                // Opening the test cut from diagnostics always starts in feed-rate mode.
                testCut = TC_FEEDRATE;
                relativeTestFile.setVisibility(View.VISIBLE);
                loadTestCutFile();
            }
        });

        linearPlasmaIgnite = (LinearLayout) findViewById(R.id.linearPlasmaIgnite);
        imagePlasmaIgnite = (ImageView) findViewById(R.id.buttonPlasmaIgnite);
        imagePlasmaIgnite.setBackgroundResource(R.drawable.plasmaoff);
        linearPlasmaIgnite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePlasmaIgnite.setImageResource(R.drawable.plasmafire);
                imagePlasmaIgnite3.setImageResource(R.drawable.plasmafire);
                // Sends plasma off when plasmaOn is set, and on otherwise. This handler changes
                // neither plasmaOn nor buttonPlasmaOn's background. Both ignite icons show the
                // firing image whichever command is sent.
                if (plasmaOn) writeData("<pf>");
                else writeData("<po>");
            }
        });
        imagePlasmaIgnite3 = (ImageView) findViewById(R.id.buttonPlasmaIgnite3);
        imagePlasmaIgnite3.setBackgroundResource(R.drawable.plasmaoff);
        imagePlasmaIgnite3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePlasmaIgnite.setImageResource(R.drawable.plasmafire);
                imagePlasmaIgnite3.setImageResource(R.drawable.plasmafire);
                // Mirror of the linearPlasmaIgnite handler; the two are kept identical.
                if (plasmaOn) writeData("<pf>");
                else writeData("<po>");
            }
        });

        linearAdvancedSettings = (LinearLayout) findViewById(R.id.linearAdvancedSettings);
        linearAdvancedSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeSettingsMenu.setVisibility(View.VISIBLE);
            }
        });
        linearDiagnosticsClose = (LinearLayout) findViewById(R.id.linearDiagnosticsClose);
        linearDiagnosticsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeDiagnostics.setVisibility(View.GONE);
                relativeBlackout.setVisibility(View.GONE);
            }
        });
        relativeSettingsMenu = (RelativeLayout) findViewById(R.id.relativeSettingsMenu);
        linearUpdate = (LinearLayout) findViewById(R.id.linearUpdate);
        linearUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageScreen(MESSAGE_UPDATE_FILE, "During the Update process, please...\n\nDO NOT TURN YOUR TABLE OFF\nDO NOT TURN YOUR TABLET OFF\nDO NOT CLOSE THE CUTTER CONTROL APP");
            }
        });
        linearTableSettings = (LinearLayout) findViewById(R.id.linearTableSettings);
        linearTableSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTable();
                relativeUpdateMover.setVisibility(View.INVISIBLE);
                relativeUpdateRestart.setVisibility(View.INVISIBLE);
                relativeUpdateHome.setVisibility(View.INVISIBLE);
                relativeUpdateHoming.setVisibility(View.INVISIBLE);
                relativeUpdatePlate.setVisibility(View.INVISIBLE);

                buttonUpdateSelectSend.setVisibility(View.INVISIBLE);
                textUpdateSelectSend.setVisibility(View.INVISIBLE);
                textUpdateSelect4x4.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect4x4.setText("4' x 4'");
                textUpdateSelect4x8.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect4x8.setText("4' x 8'");
                textUpdateSelect4x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect4x10.setText("4' x 10'");
                textUpdateSelect5x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect5x10.setText("5' x 10'");

                relativeUpdateSelect.setVisibility(View.VISIBLE);
                relativeUpdate.setVisibility(View.VISIBLE);

                relativeMachineSettings.setVisibility(View.VISIBLE);
                relativeDiagnostics.setVisibility(View.GONE);

                // settingsStartOver is set before <EER> goes out, as in buttonTABLE's handler.
                settingsStartOver = true;
                writeData("<EER>");
            }
        });
        linearSurfaceBackoff = (LinearLayout) findViewById(R.id.linearSurfaceBackoff);
        linearSurfaceBackoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeUpdateMover.setVisibility(View.INVISIBLE);
                relativeUpdateRestart.setVisibility(View.INVISIBLE);
                relativeUpdateHome.setVisibility(View.INVISIBLE);
                relativeUpdateHoming.setVisibility(View.INVISIBLE);
                relativeUpdatePlate.setVisibility(View.VISIBLE);
                buttonUpdateSelectSend.setVisibility(View.INVISIBLE);
                textUpdateSelectSend.setVisibility(View.INVISIBLE);
                relativeUpdateSelect.setVisibility(View.INVISIBLE);
                relativeUpdate.setVisibility(View.VISIBLE);

                relativeMachineSettings.setVisibility(View.VISIBLE);
                relativeDiagnostics.setVisibility(View.GONE);
            }
        });
        linearDiagnosticsSettingsClose = (LinearLayout) findViewById(R.id.linearDiagnosticsSettingsClose);
        linearDiagnosticsSettingsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeSettingsMenu.setVisibility(View.GONE);
            }
        });

        textMachineSettingsName = (TextView) findViewById(R.id.textMachineSettingsSelected);
        buttonMachineSettingsClose = (ImageView) findViewById(R.id.buttonMachineSettingsClose);
        buttonMachineSettingsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeMachineSettings.setVisibility(View.GONE);
            }
        });
        buttonSettingsRestart = (TextView) findViewById(R.id.textSettingsRestart);
        buttonSettingsRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<RR>");
            }
        });
        buttonMachineSettingsReset = (ImageView) findViewById(R.id.buttonMachineSettingsReset);
        buttonMachineSettingsReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<EEP>");
            }
        });
        buttonMachineSettingsNext = (ImageView) findViewById(R.id.buttonMachineSettingsRight);
        buttonMachineSettingsNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tableListSelectedIndex++;
                // Wraps past the last entry back to 0. This assumes tableList has at least one
                // entry.
                if (tableListSelectedIndex > tableList.size()-1) tableListSelectedIndex = 0;
                selectTable();
            }
        });
        buttonMachineSettingsPrevious = (ImageView) findViewById(R.id.buttonMachineSettingsLeft);
        buttonMachineSettingsPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tableListSelectedIndex--;
                // Wraps below 0 to the last entry.
                if (tableListSelectedIndex < 0) tableListSelectedIndex = tableList.size()-1;
                selectTable();
            }
        });
        buttonMachineSettingsSend = (ImageView) findViewById(R.id.buttonSetMachineSettings);
        buttonMachineSettingsSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTableSettings();
            }
        });
        textTableSize = (TextView) findViewById(R.id.textTableSize);
        textTableSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getNewValue opens the input box. The entry is applied in the matching IT_TABLE_
                // branch of textSetNewValue.
                getNewValue(IT_TABLE_SIZE, true, "New Table Size", String.valueOf(tableSize), 2, String.valueOf(tableSize));
            }
        });
        textSerialSelection = (TextView) findViewById(R.id.textSerialSelection);
        textBaudRate = (TextView) findViewById(R.id.textBaudRate);
        textStepDividerXCurrent = (TextView) findViewById(R.id.textStepDividerXCurrent);
        textStepDividerXNew = (TextView) findViewById(R.id.textStepDividerXNew);
        textStepDividerXNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the fourth argument carries the CW/CCW hint; the last argument is the bare
                // number.
                getNewValue(IT_TABLE_POSITIVE_ROTATION_X, true, "New Positive Rotation for X", String.valueOf(positiveRotationX)+"   (1 = CW, 0 = CCW)", 2, String.valueOf(positiveRotationX));
            }
        });
        textStepDividerYCurrent = (TextView) findViewById(R.id.textStepDividerYCurrent);
        textStepDividerYNew = (TextView) findViewById(R.id.textStepDividerYNew);
        textStepDividerYNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_POSITIVE_ROTATION_Y, true, "New Positive Rotation for Y", String.valueOf(positiveRotationY)+"   (1 = CW, 0 = CCW)", 2, String.valueOf(positiveRotationY));
            }
        });
        textStepDividerZCurrent = (TextView) findViewById(R.id.textStepDividerZCurrent);
        textStepDividerZNew = (TextView) findViewById(R.id.textStepDividerZNew);
        textStepDividerZNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_POSITIVE_ROTATION_Z, true, "New Positive Rotation for Z", String.valueOf(positiveRotationZ)+"   (1 = CW, 0 = CCW)", 2, String.valueOf(positiveRotationZ));
            }
        });
        textStepsPerRevolutionXCurrent = (TextView) findViewById(R.id.textStepsPerRevolutionXCurrent);
        textStepsPerRevolutionXNew = (TextView) findViewById(R.id.textStepsPerRevolutionXNew);
        textStepsPerRevolutionXNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_STEPS_PER_REVOLUTION_X, true, "New Steps Per Revolution for X", String.valueOf(STEPS_PER_REVOLUTION_X), 2, String.valueOf(STEPS_PER_REVOLUTION_X));
            }
        });
        textStepsPerRevolutionYCurrent = (TextView) findViewById(R.id.textStepsPerRevolutionYCurrent);
        textStepsPerRevolutionYNew = (TextView) findViewById(R.id.textStepsPerRevolutionYNew);
        textStepsPerRevolutionYNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_STEPS_PER_REVOLUTION_Y, true, "New Steps Per Revolution for Y", String.valueOf(STEPS_PER_REVOLUTION_Y), 2, String.valueOf(STEPS_PER_REVOLUTION_Y));
            }
        });
        textStepsPerRevolutionZCurrent = (TextView) findViewById(R.id.textStepsPerRevolutionZCurrent);
        textStepsPerRevolutionZNew = (TextView) findViewById(R.id.textStepsPerRevolutionZNew);
        textStepsPerRevolutionZNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_STEPS_PER_REVOLUTION_Z, true, "New Steps Per Revolution for Z", String.valueOf(STEPS_PER_REVOLUTION_Z), 2, String.valueOf(STEPS_PER_REVOLUTION_Z));
            }
        });
        textMMPerRevolutionXCurrent = (TextView) findViewById(R.id.textMMPerRevolutionXCurrent);
        textMMPerRevolutionXNew = (TextView) findViewById(R.id.textMMPerRevolutionXNew);
        textMMPerRevolutionXNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_MM_PER_REVOLUTION_X, true, "New MM Per Revolution for X", String.valueOf(MM_PER_REVOLUTION_X), 12290, String.valueOf(MM_PER_REVOLUTION_X));
            }
        });
        textMMPerRevolutionYCurrent = (TextView) findViewById(R.id.textMMPerRevolutionYCurrent);
        textMMPerRevolutionYNew = (TextView) findViewById(R.id.textMMPerRevolutionYNew);
        textMMPerRevolutionYNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_MM_PER_REVOLUTION_Y, true, "New MM Per Revolution for Y", String.valueOf(MM_PER_REVOLUTION_Y), 12290, String.valueOf(MM_PER_REVOLUTION_Y));
            }
        });
        textMMPerRevolutionZCurrent = (TextView) findViewById(R.id.textMMPerRevolutionZCurrent);
        textMMPerRevolutionZNew = (TextView) findViewById(R.id.textMMPerRevolutionZNew);
        textMMPerRevolutionZNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_MM_PER_REVOLUTION_Z, true, "New MM Per Revolution for Z", String.valueOf(MM_PER_REVOLUTION_Z), 12290, String.valueOf(MM_PER_REVOLUTION_Z));
            }
        });
        textZMultiplierCurrent = (TextView) findViewById(R.id.textZMultiplierCurrent);
        textZMultiplierNew = (TextView) findViewById(R.id.textZMultiplierNew);
        textZMultiplierNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_Z_MULTIPLIER, true, "New Z Multiplier", String.valueOf(zMultiplier), 12290, String.valueOf(zMultiplier));
            }
        });
        textGantryLengthInStepsXCurrent = (TextView) findViewById(R.id.textGantryLengthInStepsXCurrent);
        textGantryLengthInStepsXNew = (TextView) findViewById(R.id.textGantryLengthInStepsXNew);
        textGantryLengthInStepsXNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_GANTRY_LENGTH_IN_STEPS_X, true, "New Gantry Length in Steps for X", String.valueOf(gantryLengthInStepsForX), 2, String.valueOf(gantryLengthInStepsForX));
            }
        });
        textGantryLengthInStepsYCurrent = (TextView) findViewById(R.id.textGantryLengthInStepsYCurrent);
        textGantryLengthInStepsYNew = (TextView) findViewById(R.id.textGantryLengthInStepsYNew);
        textGantryLengthInStepsYNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_GANTRY_LENGTH_IN_STEPS_Y, true, "New Gantry Length in Steps for Y", String.valueOf(gantryLengthInStepsForY), 2, String.valueOf(gantryLengthInStepsForY));
            }
        });
        textGantryLengthInStepsZCurrent = (TextView) findViewById(R.id.textGantryLengthInStepsZCurrent);
        textGantryLengthInStepsZNew = (TextView) findViewById(R.id.textGantryLengthInStepsZNew);
        textGantryLengthInStepsZNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_GANTRY_LENGTH_IN_STEPS_Z, true, "New Gantry Length in Steps for Z", String.valueOf(gantryLengthInStepsForZ), 2, String.valueOf(gantryLengthInStepsForZ));
            }
        });
        textSurfaceBackOffMMCurrent = (TextView) findViewById(R.id.textSurfaceBackOffMMCurrent);
        textSurfaceBackOffMMNew = (TextView) findViewById(R.id.textSurfaceBackOffMMNew);
        textSurfaceBackOffMMNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_SURFACE_BACKOFF_MM, true, "New Surface Backoff in MM", String.valueOf(surfaceHeightBackOffMM), 12290, String.valueOf(surfaceHeightBackOffMM));
            }
        });
        textDutyCycleCutOffCurrent = (TextView) findViewById(R.id.textDutyCycleCutOffCurrent);
        textDutyCycleCutOffNew = (TextView) findViewById(R.id.textDutyCycleCutOffNew);
        textDutyCycleCutOffNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_DUTYCYCLE_CUTOFF, true, "New Duty Cycle Cut Off", String.valueOf(dutyCycleCutOff), 2, String.valueOf(dutyCycleCutOff));
            }
        });
        textDutyCycleCoolOffCurrent = (TextView) findViewById(R.id.textDutyCycleCoolOffCurrent);
        textDutyCycleCoolOffNew = (TextView) findViewById(R.id.textDutyCycleCoolOffNew);
        textDutyCycleCoolOffNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_DUTYCYCLE_COOLOFF, true, "New Duty Cycle Cool Off", String.valueOf(dutyCycleCoolOff), 2, String.valueOf(dutyCycleCoolOff));
            }
        });
        textPinXTriggeredCurrent = (TextView) findViewById(R.id.textPinXTriggeredCurrent);
        textPinXTriggeredNew = (TextView) findViewById(R.id.textPinXTriggeredNew);
        textPinXTriggeredNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_PIN_TRIGGERED_X, true, "New Pin Triggered X", String.valueOf(pinXTriggered)+"   (1 = HIGH, 0 = LOW)", 2, String.valueOf(pinXTriggered));
            }
        });
        textPinYTriggeredCurrent = (TextView) findViewById(R.id.textPinYTriggeredCurrent);
        textPinYTriggeredNew = (TextView) findViewById(R.id.textPinYTriggeredNew);
        textPinYTriggeredNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_PIN_TRIGGERED_Y, true, "New Pin Triggered Y", String.valueOf(pinYTriggered)+"   (1 = HIGH, 0 = LOW)", 2, String.valueOf(pinYTriggered));
            }
        });
        textPinZTriggeredCurrent = (TextView) findViewById(R.id.textPinZTriggeredCurrent);
        textPinZTriggeredNew = (TextView) findViewById(R.id.textPinZTriggeredNew);
        textPinZTriggeredNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_PIN_TRIGGERED_Z, true, "New Pin Triggered Z", String.valueOf(pinZTriggered)+"   (1 = HIGH, 0 = LOW)", 2, String.valueOf(pinZTriggered));
            }
        });
        textPinSurfaceTriggeredCurrent = (TextView) findViewById(R.id.textPinSurfaceTriggeredCurrent);
        textPinSurfaceTriggeredNew = (TextView) findViewById(R.id.textPinSurfaceTriggeredNew);
        textPinSurfaceTriggeredNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_PIN_TRIGGERED_SURFACE, true, "New Pin Triggered Surface", String.valueOf(pinSurfaceTriggered)+"   (1 = HIGH, 0 = LOW)", 2, String.valueOf(pinSurfaceTriggered));
            }
        });
        textStepPulseCurrent = (TextView) findViewById(R.id.textStepPulseCurrent);
        textStepPulseNew = (TextView) findViewById(R.id.textStepPulseNew);
        textStepPulseNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_TABLE_STEP_PULSE, true, "New Step Pulse", String.valueOf(stepPulse), 2, String.valueOf(stepPulse));
            }
        });

        screenLockout = (RelativeLayout) findViewById(R.id.relativeScreenLockout);
        screenLockout.setVisibility(View.INVISIBLE);
        renderView = (RenderView) findViewById(R.id.renderView);
        renderView.setEnabled(false);
        relativeRenderBlockout = (RelativeLayout) findViewById(R.id.relativeRenderBlockout);
        messageIcon = (ImageView) findViewById(R.id.imageBlockoutMessageIcon);
        messageTitle = (TextView) findViewById(R.id.textBlockoutMessageTitle);
        imageMessageProgress = (ImageView) findViewById(R.id.imageMessageProgress);
        imageMessageProgressBack = (ImageView) findViewById(R.id.imageMessageProgressBack);

        relativeDiagnostics = (RelativeLayout) findViewById(R.id.relativeDiagnostics);
        relativeDiagnostics.setVisibility(View.INVISIBLE);

        relativeTerminal = (RelativeLayout) findViewById(R.id.relativeTerminal);
        buttonTerminalShow = (TextView) findViewById(R.id.textDiagnosticsTerminal);
        buttonTerminalShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeTerminal.setVisibility(View.VISIBLE);
            }
        });
        textTerminalSend = (TextView) findViewById(R.id.textTerminalSend);
        buttonTerminalSend = (ImageView) findViewById(R.id.buttonTerminalSend);
        buttonTerminalSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeKeyboard();
                writeData(textTerminalSend.getText().toString());
                textTerminalSend.setText("");
            }
        });
        buttonTerminalClose = (ImageView) findViewById(R.id.buttonTerminalClose);
        buttonTerminalClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeKeyboard();
                relativeTerminal.setVisibility(View.GONE);
            }
        });
        buttonDiagnosticsClose = (TextView) findViewById(R.id.buttonDiagnosticsClose);
        buttonDiagnosticsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeDiagnostics.setVisibility(View.GONE);
            }
        });
        buttonTABLE = (TextView) findViewById(R.id.buttonTABLE);
        buttonTABLE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTable();
                relativeUpdateMover.setVisibility(View.INVISIBLE);
                relativeUpdateRestart.setVisibility(View.INVISIBLE);
                relativeUpdateHome.setVisibility(View.INVISIBLE);
                relativeUpdateHoming.setVisibility(View.INVISIBLE);
                relativeUpdatePlate.setVisibility(View.INVISIBLE);

                buttonUpdateSelectSend.setVisibility(View.INVISIBLE);
                textUpdateSelectSend.setVisibility(View.INVISIBLE);
                textUpdateSelect4x4.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect4x4.setText("4' x 4'");
                textUpdateSelect4x8.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect4x8.setText("4' x 8'");
                textUpdateSelect4x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect4x10.setText("4' x 10'");
                textUpdateSelect5x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect5x10.setText("5' x 10'");

                relativeUpdateSelect.setVisibility(View.INVISIBLE);
                relativeUpdate.setVisibility(View.VISIBLE);

                relativeMachineSettings.setVisibility(View.INVISIBLE);
                relativeDiagnostics.setVisibility(View.GONE);

                settingsStartOver = true;
                writeData("<EER>");
            }
        });
        buttonADCOn = (TextView) findViewById(R.id.buttonADCOn);
        buttonADCOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // <btu> is written on every press, before the ADC on or off command.
                writeData("<btu>");
                if (ADCOn) {
                    ADCOn = false;
                    buttonADCOn.setBackgroundResource(R.drawable.buttonnonselected);
                    writeData("<adcf>");
                } else {
                    ADCOn = true;
                    buttonADCOn.setBackgroundResource(R.drawable.buttonselected);
                    writeData("<adco>");
                }
            }
        });
        buttonPlasmaOn = (TextView) findViewById(R.id.buttonPlasmaOn);
        buttonPlasmaOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // plasmaOn is flipped before the command is written, and the button background
                // follows the new state.
                if (plasmaOn) {
                    plasmaOn = false;
                    buttonPlasmaOn.setBackgroundResource(R.drawable.buttonnonselected);
                    writeData("<pf>");
                } else {
                    plasmaOn = true;
                    buttonPlasmaOn.setBackgroundResource(R.drawable.buttonselected);
                    writeData("<po>");
                }
            }
        });
        buttonLimit = (TextView) findViewById(R.id.buttonLimit);
        buttonLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (limitOn) {
                    limitOn = false;
                    buttonLimit.setBackgroundResource(R.drawable.buttonnonselected);
                    writeData("<lf>");
                } else {
                    limitOn = true;
                    buttonLimit.setBackgroundResource(R.drawable.buttonselected);
                    writeData("<lo>");
                }
            }
        });
        buttonUpdate = (TextView) findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageScreen(MESSAGE_UPDATE_FILE, "Make sure you select an authorized Update File. Selecting an unauthorized Update File can cause your machine to stop working");
            }
        });
        relativeUpdate = (RelativeLayout) findViewById(R.id.relativeUpdate);
        buttonUpdateClose = (ImageView) findViewById(R.id.buttonUpdateClose);
        buttonUpdateClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeMachineSettings.setVisibility(View.INVISIBLE);
                relativeUpdate.setVisibility(View.INVISIBLE);
            }
        });
        relativeUpdateSelect = (RelativeLayout) findViewById(R.id.relativeUpdateSelect);
        buttonUpdateAdvancedSetup = (TextView) findViewById(R.id.textAdvancedSetup);
        buttonUpdateAdvancedSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeUpdate.setVisibility(View.INVISIBLE);
            }
        });
        textUpdateSelect4x4 = (TextView) findViewById(R.id.text4x4);
        textUpdateSelect4x4.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
        textUpdateSelect4x4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textUpdateSelect4x4.setText("please wait...");
                textUpdateSelect4x8.setText("4' x 8'");
                textUpdateSelect4x10.setText("4' x 10'");
                textUpdateSelect5x10.setText("5' x 10'");

                textUpdateSelect4x4.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect4x8.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect4x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect5x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);

                // Each size button selects a fixed tableList index, 0 to 3, in the order 4x4, 4x8,
                // 4x10, 5x10. tableList must keep that order for the labels to match.
                tableListSelectedIndex = 0;
                selectTable();
                // sendSettings is set and settingsStartOver cleared before <eep> is written. The
                // table-settings buttons do the opposite, setting settingsStartOver before writing
                // <EER>.
                sendSettings = true;
                settingsStartOver = false;
                writeData("<eep>");
            }
        });
        textUpdateSelect4x8 = (TextView) findViewById(R.id.text4x8);
        textUpdateSelect4x8.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
        textUpdateSelect4x8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textUpdateSelect4x4.setText("4' x 4'");
                textUpdateSelect4x8.setText("please wait...");
                textUpdateSelect4x10.setText("4' x 10'");
                textUpdateSelect5x10.setText("5' x 10'");

                textUpdateSelect4x4.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect4x8.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect4x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect5x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);

                tableListSelectedIndex = 1;
                selectTable();
                sendSettings = true;
                settingsStartOver = false;
                writeData("<eep>");
            }
        });
        textUpdateSelect4x10 = (TextView) findViewById(R.id.text4x10);
        textUpdateSelect4x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
        textUpdateSelect4x10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textUpdateSelect4x4.setText("4' x 4'");
                textUpdateSelect4x8.setText("4' x 8'");
                textUpdateSelect4x10.setText("please wait...");
                textUpdateSelect5x10.setText("5' x 10'");

                textUpdateSelect4x4.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect4x8.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect4x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect5x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);

                tableListSelectedIndex = 2;
                selectTable();
                sendSettings = true;
                settingsStartOver = false;
                writeData("<eep>");
            }
        });
        textUpdateSelect5x10 = (TextView) findViewById(R.id.text5x10);
        textUpdateSelect5x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
        textUpdateSelect5x10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textUpdateSelect4x4.setText("4' x 4'");
                textUpdateSelect4x8.setText("4' x 8'");
                textUpdateSelect4x10.setText("4' x 10'");
                textUpdateSelect5x10.setText("please wait...");

                textUpdateSelect4x4.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect4x8.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect4x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                textUpdateSelect5x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);

                tableListSelectedIndex = 3;
                selectTable();
                sendSettings = true;
                settingsStartOver = false;
                writeData("<eep>");
            }
        });
        buttonUpdateSelectSend = (ImageView) findViewById(R.id.buttonUpdateSelectSend);
        buttonUpdateSelectSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<RR>");
            }
        });
        textUpdateSelectSend = (TextView) findViewById(R.id.textUpdateSelectSend);

        relativeUpdateRestart = (RelativeLayout) findViewById(R.id.relativeUpdateRestart);
        relativeUpdateHome = (RelativeLayout) findViewById(R.id.relativeUpdateHome);
        buttonUpdateHome = (ImageView) findViewById(R.id.buttonUpdateHome);
        buttonUpdateHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateHomingStopped = true;
                writeData("<HOME>");
            }
        });
        relativeUpdateHoming = (RelativeLayout) findViewById(R.id.relativeUpdateHoming);
        buttonUpdateHomingStop = (ImageView) findViewById(R.id.buttonUpdateHoming);
        buttonUpdateHomingStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateHomingStopped is set by buttonUpdateHome when it sends <HOME>. While the
                // flag is set, this button sends <HOME> again; otherwise it writes the stop
                // command three times.
                if (updateHomingStopped) writeData("<HOME>");
                else {
                    writeData("<s>");
                    writeData("<s>");
                    writeData("<s>");
                }
            }
        });
        textUpdateHomingMessage = (TextView) findViewById(R.id.textUpdateHomingMessage);
        relativeUpdatePlate = (RelativeLayout) findViewById(R.id.relativeUpdatePlate);
        buttonUpdatePlateController = (ImageView) findViewById(R.id.buttonUpdatePlateController);
        buttonUpdatePlateController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeUpdateMover.setVisibility(View.VISIBLE);
                relativeUpdateRestart.setVisibility(View.INVISIBLE);
                relativeUpdateHome.setVisibility(View.INVISIBLE);
                relativeUpdateHoming.setVisibility(View.INVISIBLE);
                relativeUpdatePlate.setVisibility(View.INVISIBLE);
                relativeUpdateSelect.setVisibility(View.INVISIBLE);
            }
        });
        relativeUpdateMover = (RelativeLayout) findViewById(R.id.relativeUpdateMover);
        buttonUpdateMoverStop = (ImageView) findViewById(R.id.buttonUpdateMoverStop);
        buttonUpdateMoverStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<s>");
                writeData("<s>");
                writeData("<s>");
            }
        });
        buttonUpdateMoverZ = (ImageView) findViewById(R.id.buttonUpdateMoverZ);
        buttonUpdateMoverZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeUpdateMover.setVisibility(View.INVISIBLE);
                relativeUpdateCalibrateConfirm.setVisibility(View.VISIBLE);
            }
        });
        xUpdateUp = (ImageView) findViewById(R.id.xUpdateUp);
        xUpdateUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<goto<" + xyChange + "<*<*<");
            }
        });
        xUpdateDown = (ImageView) findViewById(R.id.xUpdateDown);
        xUpdateDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<goto<-" + xyChange + "<*<*<");
            }
        });
        yUpdateUp = (ImageView) findViewById(R.id.yUpdateUp);
        yUpdateUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<goto<*<" + xyChange + "<*<");
            }
        });
        yUpdateDown = (ImageView) findViewById(R.id.yUpdateDown);
        yUpdateDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<goto<*<-" + xyChange + "<*<");
            }
        });
        changeUpdateXYSpeed = (TextView) findViewById(R.id.changeUpdateXYSpeed);
        changeUpdateXYSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeUpdateXYSpeed.getText() == "x1") {
                    changeUpdateXYSpeed.setText("x10");
                    xyChange = "10";
                } else if (changeUpdateXYSpeed.getText() == "x10") {
                    changeUpdateXYSpeed.setText("x100");
                    xyChange = "100";
                } else if (changeUpdateXYSpeed.getText() == "x100") {
                    changeUpdateXYSpeed.setText("x500");
                    xyChange = "500";
                } else if (changeUpdateXYSpeed.getText() == "x500") {
                    changeUpdateXYSpeed.setText("x2000");
                    xyChange = "2000";
                } else {
                    changeUpdateXYSpeed.setText("x1");
                    xyChange = "1";
                }
            }
        });
        changeUpdateZSpeed = (TextView) findViewById(R.id.changeUpdateZSpeed);
        changeUpdateZSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeUpdateZSpeed.getText() == "x1") {
                    changeUpdateZSpeed.setText("x10");
                    zChange = "10";
                } else if (changeUpdateZSpeed.getText() == "x10") {
                    changeUpdateZSpeed.setText("x100");
                    zChange = "100";
                } else if (changeUpdateZSpeed.getText() == "x100") {
                    changeUpdateZSpeed.setText("x500");
                    zChange = "500";
                } else if (changeUpdateZSpeed.getText() == "x500") {
                    changeUpdateZSpeed.setText("x2000");
                    zChange = "2000";
                } else {
                    changeUpdateZSpeed.setText("x1");
                    zChange = "1";
                }
            }
        });
        buttonUpdateTopTop = (ImageView) findViewById(R.id.topUpdateCenter);
        // onTouch runs for each event of a gesture, not only the press, so the command is written
        // once per event.
        buttonUpdateTopTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<gtt>");
                return true;
            }
        });
        buttonUpdateLeftLeft = (ImageView) findViewById(R.id.leftUpdateCenter);
        buttonUpdateLeftLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<gll>");
                return true;
            }
        });
        buttonUpdateBottomBottom = (ImageView) findViewById(R.id.bottomUpdateCenter);
        buttonUpdateBottomBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<gbb>");
                return true;
            }
        });
        buttonUpdateRightRight = (ImageView) findViewById(R.id.rightUpdateCenter);
        buttonUpdateRightRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<grr>");
                return true;
            }
        });
        buttonUpdateTopLeft = (ImageView) findViewById(R.id.topUpdateLeft);
        buttonUpdateTopLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<gtl>");
                return true;
            }
        });
        buttonUpdateTopRight = (ImageView) findViewById(R.id.topUpdateRight);
        buttonUpdateTopRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<gtr>");
                return true;
            }
        });
        buttonUpdateBottomLeft = (ImageView) findViewById(R.id.bottomUpdateLeft);
        buttonUpdateBottomLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<gbl>");
                return true;
            }
        });
        buttonUpdateBottomRight = (ImageView) findViewById(R.id.bottomUpdateRight);
        buttonUpdateBottomRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<gbr>");
                return true;
            }
        });
        buttonUpdateMoverStop = (ImageView) findViewById(R.id.buttonUpdateMoverStop);
        buttonUpdateMoverStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<s>");
                writeData("<s>");
                writeData("<s>");
            }
        });
        relativeUpdateCalibrateConfirm = (RelativeLayout) findViewById(R.id.relativeUpdateCalibrateConfirm);
        buttonUpdateCalibrateConfirmMoveTorch = (ImageView) findViewById(R.id.buttonUpdateCalibrateConfirmMoveTorch);
        buttonUpdateCalibrateConfirmMoveTorch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeUpdateCalibrateConfirm.setVisibility(View.INVISIBLE);
                relativeUpdateMover.setVisibility(View.VISIBLE);
            }
        });
        buttonUpdateCalibrateConfirmCalibrateZ = (ImageView) findViewById(R.id.buttonUpdateCalibrateConfirmCalibrateZ);
        buttonUpdateCalibrateConfirmCalibrateZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeUpdateCalibrateConfirm.setVisibility(View.INVISIBLE);

                relativeUpdateCalibrateFindSurfaceBack.setVisibility(View.VISIBLE);
                relativeUpdateCalibrateSurfaceBack.setVisibility(View.INVISIBLE);
                relativeUpdateCalibrateHeightBack.setVisibility(View.INVISIBLE);

                relativeUpdateCalibrateZ.setVisibility(View.INVISIBLE);
                relativeUpdateCalibrate.setVisibility(View.VISIBLE);
            }
        });
        relativeUpdateCalibrate = (RelativeLayout) findViewById(R.id.relativeUpdateCalibrate);
        relativeUpdateCalibrateFindSurfaceBack = (RelativeLayout) findViewById(R.id.relativeUpdateCalibrateFindSurfaceBack);
        relativeUpdateCalibrateSurfaceBack = (RelativeLayout) findViewById(R.id.relativeupdateCalibrateSurfaceBack);
        relativeUpdateCalibrateHeightBack = (RelativeLayout) findViewById(R.id.relativeupdateCalibrateHeightBack);
        relativeUpdateCalibrateZ = (RelativeLayout) findViewById(R.id.relativeUpdateCalibrateZ);
        buttonUpdateCalibrateFindSurface = (ImageView) findViewById(R.id.buttonUpdateCalibrateFindSurface);
        buttonUpdateCalibrateFindSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<FSF>");
            }
        });
        buttonUpdateCalibrateController = (ImageView) findViewById(R.id.buttonUpdateCalibrateController);
        buttonUpdateCalibrateController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a back step chosen by which panel is visible. From find-surface it
                // returns to the mover. From surface it goes back to find-surface. From height it
                // goes back to surface.
                if (relativeUpdateCalibrateFindSurfaceBack.getVisibility() == View.VISIBLE) {
                    relativeUpdateCalibrate.setVisibility(View.INVISIBLE);
                    relativeUpdateMover.setVisibility(View.VISIBLE);
                } else if (relativeUpdateCalibrateSurfaceBack.getVisibility() == View.VISIBLE) {
                    relativeUpdateCalibrateFindSurfaceBack.setVisibility(View.VISIBLE);
                    relativeUpdateCalibrateSurfaceBack.setVisibility(View.INVISIBLE);
                    relativeUpdateCalibrateHeightBack.setVisibility(View.INVISIBLE);

                    relativeUpdateCalibrateZ.setVisibility(View.INVISIBLE);
                    relativeUpdateCalibrate.setVisibility(View.VISIBLE);
                    relativeUpdateMover.setVisibility(View.INVISIBLE);
                } else {
                    relativeUpdateCalibrateFindSurfaceBack.setVisibility(View.INVISIBLE);
                    relativeUpdateCalibrateSurfaceBack.setVisibility(View.VISIBLE);
                    relativeUpdateCalibrateHeightBack.setVisibility(View.INVISIBLE);

                    relativeUpdateCalibrateZ.setVisibility(View.VISIBLE);
                    relativeUpdateCalibrate.setVisibility(View.VISIBLE);
                    relativeUpdateMover.setVisibility(View.INVISIBLE);
                }
            }
        });
        buttonUpdateCalibrateNext = (ImageView) findViewById(R.id.buttonUpdateCalibrateNext);
        buttonUpdateCalibrateNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward step chosen by which panel is visible. From find-surface it shows
                // surface. From surface it sends <SSF> and shows height. From height it sends
                // <SSZ> and closes machine settings.
                if (relativeUpdateCalibrateFindSurfaceBack.getVisibility() == View.VISIBLE) {
                    relativeUpdateCalibrateFindSurfaceBack.setVisibility(View.INVISIBLE);
                    relativeUpdateCalibrateSurfaceBack.setVisibility(View.VISIBLE);
                    relativeUpdateCalibrateHeightBack.setVisibility(View.INVISIBLE);

                    relativeUpdateCalibrateZ.setVisibility(View.VISIBLE);
                    relativeUpdateCalibrate.setVisibility(View.VISIBLE);
                    relativeUpdateMover.setVisibility(View.INVISIBLE);
                } else if (relativeUpdateCalibrateSurfaceBack.getVisibility() == View.VISIBLE) {
                    writeData("<SSF>");

                    relativeUpdateCalibrateFindSurfaceBack.setVisibility(View.INVISIBLE);
                    relativeUpdateCalibrateSurfaceBack.setVisibility(View.INVISIBLE);
                    relativeUpdateCalibrateHeightBack.setVisibility(View.VISIBLE);

                    relativeUpdateCalibrateZ.setVisibility(View.VISIBLE);
                    relativeUpdateCalibrate.setVisibility(View.VISIBLE);
                    relativeUpdateMover.setVisibility(View.INVISIBLE);
                } else {
                    writeData("<SSZ>");
                    relativeMachineSettings.setVisibility(View.INVISIBLE);
                }
            }
        });
        zUpdateUp = (ImageView) findViewById(R.id.zUpdateUp);
        zUpdateUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<goto<*<*<" + zChange + "<");
            }
        });
        zUpdateDown = (ImageView) findViewById(R.id.zUpdateDown);
        zUpdateDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<goto<*<*<-" + zChange + "<");
            }
        });

        plasmaSparkValue = (TextView) findViewById(R.id.plasmaSparkValue);
        plasmaCutValue = (TextView) findViewById(R.id.plasmaCutValue);
        plasmaOffValue = (TextView) findViewById(R.id.plasmaOffValue);
        imageDutyCycleBack = (ImageView) findViewById(R.id.imageDutyCycleBack);
        imageDutyCycle = (ImageView) findViewById(R.id.imageDutyCycle);
        textDutyCycle = (TextView) findViewById(R.id.textDutyCycle);

        relativeMessages = (RelativeLayout) findViewById(R.id.relativeMessages);
        imagePlasmaActive = (ImageView) findViewById(R.id.imagePlasmaActive);
        imagePlasmaActive.setVisibility(View.INVISIBLE);
        relativeMessageButtons = (RelativeLayout) findViewById(R.id.relativeMessageButtons);
        textCancel = (TextView) findViewById(R.id.textCancelSend);
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send- and update-related messages share this cancel path, which returns to the
                // main interface.
                if (messageType == MESSAGE_SEND || messageType == MESSAGE_UPDATE
                        || messageType == MESSAGE_UPDATE_SENT || messageType == MESSAGE_NOT_UPDATE) {
                    relativeMainInterface.setVisibility(View.VISIBLE);
                    // Cancelling a send resets all three send flags together: not sending,
                    // cancelled, and not sent. The next press of sendButton therefore prepares the
                    // file again.
                    sendingFile = false;
                    sendCancelled = true;
                    fileSent = false;
                    // Written three times back to back, as the stop and pause commands are
                    // elsewhere in this class.
                    writeData("<fe>"); writeData("<fe>"); writeData("<fe>");
                    relativeBlackout.setVisibility(View.INVISIBLE);
                } else if (messageType == MESSAGE_START) {
                    startAtHighlight = false;
                    showConfirmScreen();
                } else if (messageType == MESSAGE_PLASMAON) {
                    startPlasmaOn = false;
                    showConfirmScreen();
                } else if (messageType == MESSAGE_UPDATE_FILE) {
                    relativeDiagnostics.setVisibility(View.VISIBLE);
                } else if (messageType == MESSAGE_UPDATE_CURRENT) {
                    newUpdateFile = true;
                    showButtons(BUTTON_NONE);
                    loadUpdateFile(false);
                } else {
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                // Cleared after every branch. In the MESSAGE_UPDATE_CURRENT branches of both
                // buttons, newUpdateFile is therefore true only while the loadUpdateFile call
                // above runs. It is false again as soon as that call returns.
                newUpdateFile = false;
            }
        });
        textYes = (TextView) findViewById(R.id.textYesSend);
        textYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageType == MESSAGE_HOME) {
                    writeData("<home>");
                    relativeBlackout.setVisibility(View.INVISIBLE);
                    relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                } else if (messageType == MESSAGE_START) {
                    startAtHighlight = true;
                    // When the highlighted segment should have plasma on, a second question comes
                    // before the confirm screen.
                    if (renderView.plasmaOnAtHighlight) showMessageScreen(MESSAGE_PLASMAON, "Plasma should be on at this segment. Turn it on?");
                    else showConfirmScreen();
                } else if (messageType == MESSAGE_PLASMAON) {
                    startPlasmaOn = true;
                    showConfirmScreen();
                } else if (messageType == MESSAGE_BAD_MATERIALS_FILE) {
                    relativeBlackout.setVisibility(View.INVISIBLE);
                    relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                } else if (messageType == MESSAGE_NO_PIERCE_POINTS) {
                    // The current object is removed and offsets are disabled before the same file
                    // is read again with parsePiercePointsUsingZAxis set.
                    parsePiercePointsUsingZAxis = true;
                    renderView.removeObject(RenderView.objectIndex);
                    renderView.disableOffsets();
                    readFile(readingFileUri);
                    relativeBlackout.setVisibility(View.INVISIBLE);
                    relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                } else if (messageType == MESSAGE_DIAGNOSTICS) {
                    relativeBlackout.setVisibility(View.INVISIBLE);
                    relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                    relativeDiagnostics.setVisibility(View.VISIBLE);
                } else if (messageType == MESSAGE_UPDATE_FILE) {
                    showMessageScreen(MESSAGE_UPDATE_CURRENT, "Would you like to Update the Table to the Current version that matches this Tablet version, or the Previous version?");
                } else if (messageType == MESSAGE_UPDATE_CURRENT) {
                    newUpdateFile = true;
                    showButtons(BUTTON_NONE);
                    loadUpdateFile(true);
                } else if (messageType == MESSAGE_BLUETOOTH_OFF || messageType == MESSAGE_BLUETOOTH_NOTPAIRED) {
                    relativeBlackout.setVisibility(View.INVISIBLE);
                    relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                    startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
                } else if (messageType == MESSAGE_UPDATE_COMPLETED || messageType == MESSAGE_BAD_FILE) {
                    relativeBlackout.setVisibility(View.INVISIBLE);
                    relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                } else if (messageType == MESSAGE_TC_FEEDRATE) {
                    // tcValueSelected is the test value whose row was tapped last. It is written
                    // into the selected thickness and saved. The thickness is then reselected so
                    // the display picks up the new value.
                    materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).feedRate = tcValueSelected;
                    saveMaterials();
                    selectThickness(materialListSelectedIndex, thicknessListSelectedIndex);
                    relativeBlackout.setVisibility(View.INVISIBLE);
                    relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                } else if (messageType == MESSAGE_TC_CUT_HEIGHT) {
                    materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).cutHeight = tcValueSelected;
                    saveMaterials();
                    selectThickness(materialListSelectedIndex, thicknessListSelectedIndex);
                    relativeBlackout.setVisibility(View.INVISIBLE);
                    relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                } else if (messageType == MESSAGE_SAVED_XY) {
                    writeData("<LP>");
                    relativeBlackout.setVisibility(View.INVISIBLE);
                    relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                } else if (messageType == MESSAGE_DISCONNECTED) {
                    // Yes on the disconnected message starts waiting for a connection again.
                    waitForConnection();
                    relativeBlackout.setVisibility(View.INVISIBLE);
                    relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                }
            }
        });
        gridLabelConfirm = (TextView) findViewById(R.id.gridLabelConfirm);
        gridButtonConfirm = (ImageView) findViewById(R.id.gridButtonConfirm);
        gridButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderView.setSizerType(4);
                if (renderView.grid) {
                    renderView.grid = false;
                    gridButton.setImageResource(R.drawable.gridbutton);
                    gridButtonObject.setImageResource(R.drawable.gridbutton);
                    relativeGridCover.setVisibility(View.GONE);
                    gridObjectsLabel.setText("Grid OFF");
                    gridLabelConfirm.setText("Grid OFF");
                    gridButtonConfirm.setImageResource(R.drawable.gridbutton);
                } else {
                    renderView.grid = true;
                    gridButton.setImageResource(R.drawable.gridlightbutton);
                    gridButtonObject.setImageResource(R.drawable.gridlightbutton);
                    relativeGridCover.setVisibility(View.VISIBLE);
                    gridObjectsLabel.setText("Grid Size");
                    gridLabelConfirm.setText("Grid ON");
                    gridButtonConfirm.setImageResource(R.drawable.gridlightbutton);
                }
            }
        });

        // Cutting Menu
        relativeCutting = (RelativeLayout) findViewById(R.id.relativeCutting);
        relativeCutting.setVisibility(View.INVISIBLE);
        cuttingTitle = (TextView) findViewById(R.id.cuttingLabel);
        cuttingProgressButton = (ImageView) findViewById(R.id.cuttingProgressButton);
        cuttingProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cuttingTitle.setText("Cutting Progress");
                cuttingSettingsButton.setImageResource(R.drawable.cutbutton);
                cuttingProgressButton.setImageResource(R.drawable.progressbuttonhighlight);
                relativeCuttingSettings.setVisibility(View.INVISIBLE);
                relativeCuttingProgress.setVisibility(View.VISIBLE);
            }
        });
        relativeCuttingProgress = (RelativeLayout) findViewById(R.id.relativeCuttingProgress);
        textCutTimeTotal = (TextView) findViewById(R.id.textCutTimeTotal);
        cuttingSettingsButton = (ImageView) findViewById(R.id.cuttingSettingsButton);
        cuttingSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cuttingTitle.setText("Cutting Settings");
                cuttingSettingsButton.setImageResource(R.drawable.cutbuttonhighlight);
                cuttingProgressButton.setImageResource(R.drawable.progressbutton);
                relativeCuttingSettings.setVisibility(View.VISIBLE);
                relativeCuttingProgress.setVisibility(View.INVISIBLE);
            }
        });
        relativeCuttingSettings = (RelativeLayout) findViewById(R.id.relativeCuttingSettings);

        relativeFileName = (RelativeLayout) findViewById(R.id.relativeFileName);
        relativeTestFile = (RelativeLayout) findViewById(R.id.relativeTestFile);
        relativeTestFile.setVisibility(View.INVISIBLE);
        textViewTable = (TextView) findViewById(R.id.textViewTable);
        relativeViewTable = (RelativeLayout) findViewById(R.id.relativeViewTable);
        relativeViewTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while not connected. Otherwise it toggles between the table view and the
                // file view, then rebuilds paths.
                if (!connected) return;
                if (renderView.tableShowing) {
                    renderView.tableShowing = false;
                    renderView.mRender.hideTable();
                    relativeViewTable.setBackgroundResource(R.drawable.buttonselected);
                    textViewTable.setText("View Table");
                } else {
                    renderView.tableShowing = true;
                    renderView.mRender.showTable();
                    relativeViewTable.setBackgroundResource(R.drawable.greenselected);
                    textViewTable.setText("View File");
                }
                renderView.buildPaths();
            }
        });

        relativeAddObject = (RelativeLayout) findViewById(R.id.relativeAddObject);
        buttonSaveFile = (ImageView) findViewById(R.id.saveButton);
        buttonSaveFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNewValue(IT_SAVEFILE, true, "Enter a name for the new file", "(none)", 1, "");
            }
        });
        buttonCutStylesView = (ImageView) findViewById(R.id.cutStylesButton);
        buttonCutStylesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other overlays are hidden first so only the style box shows over the blackout.
                relativeConfirm.setVisibility(View.INVISIBLE);
                relativeTest.setVisibility(View.INVISIBLE);
                relativeMetal.setVisibility(View.INVISIBLE);

                relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                relativeBlackout.setVisibility(View.VISIBLE);
                relativeStyleSettings.setVisibility(View.VISIBLE);
                if (switchPiercePoints.isChecked()) {
                    editLeadLength.setEnabled((true));
                    editLeadLength.setTextColor(Color.rgb(255, 255, 255));
                } else {
                    editLeadLength.setEnabled((false));
                    editLeadLength.setTextColor(Color.rgb(100, 100, 100));
                }
                if (switchOffsets.isChecked()) {
                    editKerfSize.setEnabled((true));
                    editKerfSize.setTextColor(Color.rgb(255, 255, 255));
                } else {
                    editKerfSize.setEnabled((false));
                    editKerfSize.setTextColor(Color.rgb(100, 100, 100));
                }
                // Stored values are mm and are divided by 25.4 for inch display. A 2.54 mm kerf
                // shows as 0.10.
                if (measurementsAreInMM) {
                    editLeadLength.setText(twoDecimal.format(leadLength));
                    editKerfSize.setText(twoDecimal.format(kerfSize));
                } else {
                    editLeadLength.setText(twoDecimal.format(leadLength / 25.4));
                    editKerfSize.setText(twoDecimal.format(kerfSize / 25.4));
                }
                if (zAxisSafeHeightHome) {
                    switchSetSafeHeight.setChecked(false);
                    editSetSafeHeight.setText("HOME");
                    editSetSafeHeight.setEnabled(false);
                } else {
                    switchSetSafeHeight.setChecked(true);
                    if (measurementsAreInMM) editSetSafeHeight.setText(df.format(zAxisSafeHeight));
                    else editSetSafeHeight.setText(df.format(zAxisSafeHeight / 25.4));
                    editSetSafeHeight.setEnabled(true);
                }
            }
        });

        buttonRotateSheet = (ImageView) findViewById(R.id.rotateSheetButton);
        buttonRotateSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        buttonTip = (ImageView) findViewById(R.id.tipButton);
        buttonTip.setVisibility(View.INVISIBLE);

        widthText = (TextView) findViewById(R.id.widthText);
        heightText = (TextView) findViewById(R.id.heightText);
        measurementLabel = (TextView) findViewById(R.id.dimensionsLabel);
        measurementButton = (RelativeLayout) findViewById(R.id.dimensionsButton);
        measurementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips only the display unit. Stored lengths stay in mm and are converted when
                // shown or entered.
                if (measurementsAreInMM) measurementsAreInMM = false;
                else measurementsAreInMM = true;
                updateMeasurementButton();
            }
        });
        measurementMetalLabel = (TextView) findViewById(R.id.textMetalDimensions);
        measurementMetalLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (measurementsAreInMM) measurementsAreInMM = false;
                else measurementsAreInMM = true;
                updateMeasurementButton();
            }
        });

        // Cut Styles Box View
        relativeStyleSettings = (RelativeLayout) findViewById(R.id.relativeStyleSettings);
        relativeStylesViewButton = (RelativeLayout) findViewById(R.id.relativeStylesViewButton);
        relativeStylesViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeStylesViewButton.setBackgroundResource(R.drawable.buttonselected);
                relativeStylesCutButton.setBackgroundResource(R.drawable.buttonnonselected);
                relativeStylesTorchButton.setBackgroundResource(R.drawable.buttonnonselected);
                relativeViewStyles.setVisibility(View.VISIBLE);
                relativeCutStyles.setVisibility(View.INVISIBLE);
                relativeTorchStyles.setVisibility(View.INVISIBLE);
            }
        });
        relativeStylesCutButton = (RelativeLayout) findViewById(R.id.relativeStylesCutButton);
        relativeStylesCutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeStylesViewButton.setBackgroundResource(R.drawable.buttonnonselected);
                relativeStylesCutButton.setBackgroundResource(R.drawable.buttonselected);
                relativeStylesTorchButton.setBackgroundResource(R.drawable.buttonnonselected);
                relativeViewStyles.setVisibility(View.INVISIBLE);
                relativeCutStyles.setVisibility(View.VISIBLE);
                relativeTorchStyles.setVisibility(View.INVISIBLE);
            }
        });
        relativeStylesTorchButton = (RelativeLayout) findViewById(R.id.relativeStylesTorchButton);
        relativeStylesTorchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeStylesViewButton.setBackgroundResource(R.drawable.buttonnonselected);
                relativeStylesCutButton.setBackgroundResource(R.drawable.buttonnonselected);
                relativeStylesTorchButton.setBackgroundResource(R.drawable.buttonselected);
                relativeViewStyles.setVisibility(View.INVISIBLE);
                relativeCutStyles.setVisibility(View.INVISIBLE);
                relativeTorchStyles.setVisibility(View.VISIBLE);
            }
        });

        // Cut Styles View Button Box
        relativeViewStyles = (RelativeLayout) findViewById(R.id.relativeStylesView);
        switchAutoPartsDiscovery = (Switch) findViewById(R.id.switchAutoDiscovery);
        switchShowG00Movements = (Switch) findViewById(R.id.switchShowG00movements);
        switchShowG00Movements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchShowG00Movements.isChecked()) renderView.showG00Movements = true;
                else renderView.showG00Movements = false;
                renderView.buildPaths();
            }
        });

        // Cut Styles Cut Button Box
        relativeCutStyles = (RelativeLayout) findViewById(R.id.relativeStylesCut);
        switchPiercePoints = (Switch) findViewById(R.id.switchAddPiercePoints);
        switchPiercePoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchPiercePoints.isChecked()) {
                    editLeadLength.setEnabled((true));
                    editLeadLength.setTextColor(Color.rgb(255, 255, 255));
                } else {
                    editLeadLength.setEnabled((false));
                    editLeadLength.setTextColor(Color.rgb(100, 100, 100));
                }
                renderView.buildPaths();
            }
        });
        switchOffsets = (Switch) findViewById(R.id.switchAddOffset);
        switchOffsets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchOffsets.isChecked()) {
                    editKerfSize.setEnabled((true));
                    editKerfSize.setTextColor(Color.rgb(255, 255, 255));
                } else {
                    editKerfSize.setEnabled((false));
                    editKerfSize.setTextColor(Color.rgb(100, 100, 100));
                }
                renderView.buildPaths();
            }
        });
        switchOrderCuts = (Switch) findViewById(R.id.switchOrderCuts);
        switchKeepOutside = (Switch) findViewById(R.id.switchKeepOutside);
        editLeadLength = (EditText) findViewById(R.id.editLeadIn);
        editKerfSize = (EditText) findViewById(R.id.editKerfSize);

        // Cut Styles Torch Button Box
        relativeTorchStyles = (RelativeLayout) findViewById(R.id.relativeStylesTorch);
        switchFindSurface = (Switch) findViewById(R.id.switchFindSurface);
        switchFindSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The safe-height row is shown only while surface finding is on.
                if (switchFindSurface.isChecked()) relativeSetSafeHeight.setVisibility(View.VISIBLE);
                else relativeSetSafeHeight.setVisibility(View.GONE);
            }
        });
        relativeSetSafeHeight = (RelativeLayout) findViewById(R.id.relativeSetSafeHeight);
        editSetSafeHeight = (EditText) findViewById(R.id.editSetSafeHeight);
        switchSetSafeHeight = (Switch) findViewById(R.id.switchSetSafeHeight);
        switchSetSafeHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecked means the safe height is HOME and the field is locked. Checked shows
                // the stored height, divided by 25.4 in inch mode.
                if (switchSetSafeHeight.isChecked()) {
                    zAxisSafeHeightHome = false;
                    DecimalFormat df = new DecimalFormat("#.00");
                    editSetSafeHeight.setEnabled((true));
                    if (measurementsAreInMM) editSetSafeHeight.setText(df.format(zAxisSafeHeight));
                    else editSetSafeHeight.setText(df.format(zAxisSafeHeight / 25.4));
                } else {
                    zAxisSafeHeightHome = true;
                    editSetSafeHeight.setEnabled((false));
                    editSetSafeHeight.setText("HOME");
                }
            }
        });
        switchActivatePlasma = (Switch) findViewById(R.id.switchActivatePlasma);
        switchActivatePlasma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause-before-cut is offered only while activate-plasma is off.
                if (switchActivatePlasma.isChecked()) {
                    relativeStylesActivatePlasma.setVisibility(View.VISIBLE);
                    switchPauseBeforeCut.setVisibility(View.INVISIBLE);
                    textPauseBeforeCut.setVisibility(View.INVISIBLE);
                } else {
                    relativeStylesActivatePlasma.setVisibility(View.GONE);
                    switchPauseBeforeCut.setVisibility(View.VISIBLE);
                    textPauseBeforeCut.setVisibility(View.VISIBLE);
                }
            }
        });
        relativeStylesActivatePlasma = (RelativeLayout) findViewById(R.id.relativeStylesActivatePlasma);
        switchTHCOn = (Switch) findViewById(R.id.switchTHCOn);
        switchWaitForArcOK = (Switch) findViewById(R.id.switchWaitForArcOK);
        switchPauseBeforeCut = (Switch) findViewById(R.id.switchPauseBeforeCut);
        textPauseBeforeCut = (TextView) findViewById(R.id.textPauseBeforeCut);
        buttonApplyStyleSettings = (TextView) findViewById(R.id.buttonApplyStyleSettings);
        buttonApplyStyleSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (measurementsAreInMM) {
                    // Lead length and kerf are stored in mm whatever the display unit. An inch
                    // entry of 0.1 becomes 2.54.
                    leadLength = Double.parseDouble(editLeadLength.getText().toString());
                    kerfSize = Double.parseDouble(editKerfSize.getText().toString());
                } else {
                    leadLength = Double.parseDouble(editLeadLength.getText().toString())*25.4;
                    kerfSize = Double.parseDouble(editKerfSize.getText().toString())*25.4;
                }

                relativeStyleSettings.setVisibility(View.INVISIBLE);
                relativeBlackout.setVisibility(View.INVISIBLE);
                // Closing the style box always resets it to the Cut tab for the next opening.
                relativeStylesViewButton.setBackgroundResource(R.drawable.buttonnonselected);
                relativeStylesCutButton.setBackgroundResource(R.drawable.buttonselected);
                relativeStylesTorchButton.setBackgroundResource(R.drawable.buttonnonselected);
                relativeViewStyles.setVisibility(View.INVISIBLE);
                relativeCutStyles.setVisibility(View.VISIBLE);
                relativeTorchStyles.setVisibility(View.INVISIBLE);

                // While homing is the safe height, the field holds the text HOME, which would not
                // parse. The field is therefore read only when zAxisSafeHeightHome is false. Inch
                // input is stored in mm: 0.5 becomes 12.7.
                if (!zAxisSafeHeightHome) {
                    if (measurementsAreInMM) {
                        zAxisSafeHeight = Double.parseDouble(editSetSafeHeight.getText().toString());
                    } else {
                        zAxisSafeHeight = Double.parseDouble(editSetSafeHeight.getText().toString())*25.4;
                    }
                }

                saveMaterials();
                hideStepThruAction();
                updateCutStylesView();
            }
        });

        // Move Box
        relativeMoveBlockOut = (RelativeLayout) findViewById(R.id.relativeMoveBlockout);
        relativeCoordinates = (RelativeLayout) findViewById(R.id.relativeCoordinates);
        menuCloseButton = (ImageView) findViewById(R.id.menuCloseButton);
        menuCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<s>");
                writeData("<s>");
                writeData("<s>");
                moveMenuShowing = false;
                showButtons(BUTTON_NONE);
            }
        });
        distanceXYText = (TextView) findViewById(R.id.distanceXY);
        relativeCutterControl = (RelativeLayout) findViewById(R.id.relativeCutterControl);
        programZeroSet = (ImageView) findViewById(R.id.programZeroSet);
        programZeroConfirm = (ImageView) findViewById(R.id.programZeroConfirm);

        // Metal Button
        metalButton = (ImageView) findViewById(R.id.metalsButton);
        metalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeBlackout.setVisibility(View.VISIBLE);
                relativeMetal.setVisibility(View.VISIBLE);
                updateCutStylesView();
            }
        });

        // Metal and Thickness Selector
        relativeMetal = (RelativeLayout) findViewById(R.id.relativeMetal);
        metalName = (TextView) findViewById(R.id.textMetal);
        thicknessName = (TextView) findViewById(R.id.textThickness);
        metalLeftButton = (ImageView) findViewById(R.id.metalLeftButton);
        metalLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialListSelectedIndex--;
                // Wraps below 0 to the last material. Assumes materialList is not empty.
                if (materialListSelectedIndex < 0) materialListSelectedIndex = materialList.size()-1;
                selectMaterial(materialListSelectedIndex);
            }
        });
        metalRightButton = (ImageView) findViewById(R.id.metalRightButton);
        metalRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialListSelectedIndex++;
                // Wraps past the last material back to 0.
                if (materialListSelectedIndex > materialList.size()-1) materialListSelectedIndex = 0;
                selectMaterial(materialListSelectedIndex);
            }
        });
        thicknessLeftButton = (ImageView) findViewById(R.id.thicknessLeftButton);
        thicknessLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thicknessListSelectedIndex--;
                // Wraps within the thickness list of the currently selected material.
                if (thicknessListSelectedIndex < 0) thicknessListSelectedIndex = materialList.get(materialListSelectedIndex).thickness.size()-1;
                selectThickness(materialListSelectedIndex, thicknessListSelectedIndex);
            }
        });
        thicknessRightButton = (ImageView) findViewById(R.id.thicknessRightButton);
        thicknessRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thicknessListSelectedIndex++;
                // Wraps past the last thickness of the current material back to 0.
                if (thicknessListSelectedIndex > materialList.get(materialListSelectedIndex).thickness.size()-1) thicknessListSelectedIndex = 0;
                selectThickness(materialListSelectedIndex, thicknessListSelectedIndex);
            }
        });
        metalCloseButton = (ImageView) findViewById(R.id.closeMetalsButton);
        metalCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeBlackout.setVisibility(View.INVISIBLE);
            }
        });

        // Confirm Move/Start/Plasma On
        relativeConfirm = (RelativeLayout) findViewById(R.id.relativeConfirm);
        relativeConfirmZero = (RelativeLayout) findViewById(R.id.relativeConfirmZero);
        textConfirmZero = (TextView) findViewById(R.id.textConfirmZero);
        relativeConfirmStart = (RelativeLayout) findViewById(R.id.relativeConfirmStart);
        programStartConfirm = (ImageView) findViewById(R.id.programStartConfirm);
        textConfirmStart = (TextView) findViewById(R.id.textConfirmStart);
        relativeConfirmPlasma = (RelativeLayout) findViewById(R.id.relativeConfirmPlasma);
        programPlasmaConfirm = (ImageView) findViewById(R.id.programPlasmaConfirm);
        textConfirmPlasma = (TextView) findViewById(R.id.textConfirmPlasma);
        confirmCancelButton = (ImageView) findViewById(R.id.confirmCancelButton);
        confirmCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMaterial(materialListSelectedIndex);
                relativeMetal.setVisibility(View.INVISIBLE);
                relativeConfirm.setVisibility(View.INVISIBLE);
                relativeCutterControl.setVisibility(View.VISIBLE);
                relativeBlackout.setVisibility(View.INVISIBLE);
                showButtons(BUTTON_NONE);
            }
        });
        confirmButton = (ImageView) findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderView.grid) {
                    String gRight = String.valueOf(renderView.gridRight);
                    String gUp = String.valueOf(renderView.gridUp);
                    String width = String.valueOf((double) renderView.totalWidth + (double) renderView.spacingRight);
                    String height = String.valueOf((double) renderView.totalHeight + (double) renderView.spacingUp);
                    String total = String.valueOf(renderView.gridTotal);

                    // Fields are separated by '<' and closed by a trailing '<'. Width and height
                    // are doubles, so a total width of 100 plus spacing 10 goes out as 110.0. For
                    // example: <grid<3<2<110.0<60.0<6<. With the grid off, <gro> is sent instead.
                    writeData("<grid<" + gRight + "<" + gUp + "<" + width + "<" + height + "<" + total + "<");
                } else {
                    writeData("<gro>");
                }
            }
        });
        relativeProgramControl = (RelativeLayout) findViewById(R.id.relativeProgramControl);
        textFileLabel = (TextView) findViewById(R.id.textFileLabel);
        settingsButton = (ImageView) findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeSettingsMenu.setVisibility(View.INVISIBLE);
                relativeDiagnostics.setVisibility(View.VISIBLE);
            }
        });

        // Value input box; values are applied according to inputType
        relativeInput = (RelativeLayout) findViewById(R.id.relativeInput);
        textNewValue = (EditText) findViewById(R.id.textNewValue);
        textCancelNewValue = (TextView) findViewById(R.id.textCancelNewValue);
        textCancelNewValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the rotation and current-value inputs hide relativeBlackoutMessageBack on
                // cancel; for the others it is left as it was.
                if (inputType == IT_ROTATION || inputType == IT_FEEDRATE_CURRENT || inputType == IT_IGNITE_HEIGHT_CURRENT
                    || inputType == IT_PLUNGE_HEIGHT_CURRENT || inputType == IT_CUT_HEIGHT_CURRENT || inputType == IT_PIERCE_DELAY_CURRENT)
                    relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                relativeBlackout.setVisibility(View.INVISIBLE);
                relativeInput.setVisibility(View.INVISIBLE);
                removeKeyboard();
            }
        });
        textSetNewValue = (TextView) findViewById(R.id.textSetNewValue);
        textSetNewValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String returnValue = textNewValue.getEditableText().toString();
                Log.e("Return Value = ", returnValue);
                if (inputType == IT_Z_AXIS_SAFE_HEIGHT) {
                    float newReturnVal;
                    try {
                        newReturnVal = Float.parseFloat(returnValue);
                        // Negative safe heights are clamped to 0 before they are shown or stored.
                        // Inch entries are stored in mm: 1 becomes 25.4.
                        if (newReturnVal < 0) newReturnVal = 0;
                        editSetSafeHeight.setText((String.valueOf(newReturnVal)));
                        if (measurementsAreInMM) zAxisSafeHeight = newReturnVal;
                        else zAxisSafeHeight = newReturnVal * 25.4f;
                        saveMaterials();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                }
                if (inputType == IT_FEEDRATE) {
                    float newReturnVal;
                    try {
                        newReturnVal = Float.parseFloat(returnValue);
                        // Feed rate is kept in mm units: an inch-mode entry of 10 is stored as
                        // 254. The value is written into the selected thickness entry and saved,
                        // and test values are refreshed while a test cut is loaded.
                        if (measurementsAreInMM) feedRate = newReturnVal;
                        else feedRate = newReturnVal * 25.4f;
                        textCurrentFeedrate.setText(String.format("%.5f", feedRate));
                        materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).feedRate = feedRate;
                        saveMaterials();
                        selectThickness(materialListSelectedIndex, thicknessListSelectedIndex);
                        if (testCut != TC_NONE) updateTestValues();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                }
                if (inputType == IT_IGNITE_HEIGHT) {
                    float newReturnVal;
                    try {
                        newReturnVal = Float.parseFloat(returnValue);
                        if (measurementsAreInMM) igniteHeight = newReturnVal;
                        else igniteHeight = newReturnVal * 25.4f;
                        materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).igniteHeight = igniteHeight;
                        saveMaterials();
                        selectThickness(materialListSelectedIndex, thicknessListSelectedIndex);
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                }
                if (inputType == IT_PLUNGE_HEIGHT) {
                    float newReturnVal;
                    try {
                        newReturnVal = Float.parseFloat(returnValue);
                        if (measurementsAreInMM) plungeHeight = newReturnVal;
                        else plungeHeight = newReturnVal * 25.4f;
                        materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).plungeHeight = plungeHeight;
                        saveMaterials();
                        selectThickness(materialListSelectedIndex, thicknessListSelectedIndex);
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                }
                if (inputType == IT_CUT_HEIGHT) {
                    float newReturnVal;
                    try {
                        newReturnVal = Float.parseFloat(returnValue);
                        if (measurementsAreInMM) cutHeight = newReturnVal;
                        else cutHeight = newReturnVal * 25.4f;
                        materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).cutHeight = cutHeight;
                        saveMaterials();
                        selectThickness(materialListSelectedIndex, thicknessListSelectedIndex);
                        if (testCut != TC_NONE) updateTestValues();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                }
                if (inputType == IT_PIERCE_DELAY) {
                    double newReturnVal;
                    try {
                        newReturnVal = Double.parseDouble(returnValue);
                        // Pierce delay gets no unit conversion. The number is stored as typed in
                        // both unit modes.
                        pierceDelay = newReturnVal;
                        materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).pierceDelay = pierceDelay;
                        saveMaterials();
                        selectThickness(materialListSelectedIndex, thicknessListSelectedIndex);
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                }
                if (inputType == IT_ROTATION) {
                    DecimalFormat df = new DecimalFormat("#.00");
                    double newReturnVal;
                    try {
                        newReturnVal = Double.parseDouble(returnValue);
                        // rotateAmountInDegrees is always held in degrees, whichever unit is
                        // typed. A radian entry of 1.5708 is stored as about 90 degrees and shown
                        // back in radians as 1.57.
                        if (rotateInRadians) {
                            rotateAmountInDegrees = Math.toDegrees(newReturnVal);
                            rotateValueLabel.setText(String.valueOf(df.format(Math.toRadians(rotateAmountInDegrees))));
                        } else {
                            rotateAmountInDegrees = newReturnVal;
                            rotateValueLabel.setText(String.valueOf(df.format(rotateAmountInDegrees)));
                        }
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                // The file name is passed on as typed, without a number check.
                if (inputType == IT_SAVEFILE) {
                    relativeBlackout.setVisibility(View.INVISIBLE);
                    saveFile(returnValue, FILE_NEW);
                }
                if (inputType == IT_OBJECT_X) {
                    DecimalFormat df = new DecimalFormat("#.00");
                    double newReturnVal;
                    try {
                        newReturnVal = Double.parseDouble(returnValue);
                        if (measurementsAreInMM) {
                            RenderView.objects.get(RenderView.objectIndex).setX(newReturnVal);
                            textObjectX.setText(String.valueOf(newReturnVal));
                        } else {
                            RenderView.objects.get(RenderView.objectIndex).setX(newReturnVal * 25.4);
                            textObjectX.setText(String.valueOf(newReturnVal * 25.4));
                        }
                        renderView.buildPaths();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_OBJECT_Y) {
                    DecimalFormat df = new DecimalFormat("#.00");
                    double newReturnVal;
                    try {
                        newReturnVal = Double.parseDouble(returnValue);
                        if (measurementsAreInMM) {
                            RenderView.objects.get(RenderView.objectIndex).setY(newReturnVal);
                            textObjectY.setText(String.valueOf(newReturnVal));
                        } else {
                            RenderView.objects.get(RenderView.objectIndex).setY(newReturnVal * 25.4);
                            textObjectY.setText(String.valueOf(25.4 * newReturnVal));
                        }
                        renderView.buildPaths();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_FEEDRATE_CURRENT || inputType == IT_IGNITE_HEIGHT_CURRENT ||
                    inputType == IT_PLUNGE_HEIGHT_CURRENT || inputType == IT_CUT_HEIGHT_CURRENT) {
                    DecimalFormat df = new DecimalFormat("#.00");
                    float newReturnVal;
                    try {
                        newReturnVal = Float.parseFloat(returnValue);
                        if (measurementsAreInMM) newReturnVal = newReturnVal * 25.4f;
                        // Each current value goes out as <key=value>, for example <pc=3.5>.
                        if (inputType == IT_FEEDRATE_CURRENT)
                            writeData("<fc=" + String.valueOf(newReturnVal) + ">");
                        if (inputType == IT_IGNITE_HEIGHT_CURRENT)
                            writeData("<pi=" + String.valueOf(newReturnVal) + ">");
                        if (inputType == IT_PLUNGE_HEIGHT_CURRENT)
                            writeData("<pp=" + String.valueOf(newReturnVal) + ">");
                        if (inputType == IT_CUT_HEIGHT_CURRENT)
                            writeData("<pc=" + String.valueOf(newReturnVal) + ">");
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_PIERCE_DELAY_CURRENT) {
                    DecimalFormat df = new DecimalFormat("#.00");
                    float newReturnVal;
                    try {
                        newReturnVal = Float.parseFloat(returnValue);
                        // The delay is sent as parsed, with no unit change.
                        writeData("<pt=" + String.valueOf(newReturnVal) + ">");
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_OBJECT_RESIZE) {
                    DecimalFormat df = new DecimalFormat("#.00");
                    float newReturnVal;
                    try {
                        newReturnVal = Float.parseFloat(returnValue);
                        // The entered number becomes mScale as typed, with no unit conversion. 1
                        // keeps the unscaled size, 0.5 halves it and 2 doubles it. The width and
                        // height labels show mScale times the unscaled size.
                        RenderView.objects.get(RenderView.objectIndex).mScale = newReturnVal;
                        renderView.buildPaths();
                        updateObject();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_OBJECT_WIDTH) {
                    DecimalFormat df = new DecimalFormat("#.00");
                    float newReturnVal;
                    try {
                        newReturnVal = Float.parseFloat(returnValue);
                        if (!measurementsAreInMM) newReturnVal = newReturnVal * 25.4f;
                        // Entering a width sets one uniform scale, not a stretch: mScale is the
                        // wanted width divided by the unscaled width, so height changes in the
                        // same ratio. An object 100 mm wide entered as 50 gives mScale 0.5. In
                        // inch mode, 2 first becomes 50.8 mm, giving 0.508. An unscaled width of 0
                        // makes the double division give infinity.
                        RenderView.objects.get(RenderView.objectIndex).mScale = (double) newReturnVal / (double) RenderView.objects.get(RenderView.objectIndex).getWidth();
                        renderView.buildPaths();
                        updateObject();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_OBJECT_HEIGHT) {
                    DecimalFormat df = new DecimalFormat("#.00");
                    float newReturnVal;
                    try {
                        newReturnVal = Float.parseFloat(returnValue);
                        if (!measurementsAreInMM) newReturnVal = newReturnVal * 25.4f;
                        // Same rule as the width entry, worked from the unscaled height. An object
                        // 40 mm high entered as 20 gives mScale 0.5, so the width halves as well.
                        RenderView.objects.get(RenderView.objectIndex).mScale = (double) newReturnVal / (double) RenderView.objects.get(RenderView.objectIndex).getHeight();
                        renderView.buildPaths();
                        updateObject();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }

                // Table parameters take whole numbers and are not range-checked. Text that does
                // not parse leaves the old value but still closes the blackout.
                if (inputType == IT_TABLE_SIZE) {
                    int newReturnVal;
                    try {
                        newReturnVal = Integer.parseInt(returnValue);
                        tableSize = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                // The prompt gives 1 as HIGH and 0 as LOW. Any other integer is accepted as well.
                if (inputType == IT_TABLE_PIN_TRIGGERED_X) {
                    int newReturnVal;
                    try {
                        newReturnVal = Integer.parseInt(returnValue);
                        pinXTriggered = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_PIN_TRIGGERED_Y) {
                    int newReturnVal;
                    try {
                        newReturnVal = Integer.parseInt(returnValue);
                        pinYTriggered = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_PIN_TRIGGERED_Z) {
                    int newReturnVal;
                    try {
                        newReturnVal = Integer.parseInt(returnValue);
                        pinZTriggered = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_PIN_TRIGGERED_SURFACE) {
                    int newReturnVal;
                    try {
                        newReturnVal = Integer.parseInt(returnValue);
                        pinSurfaceTriggered = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_STEPS_PER_REVOLUTION_X) {
                    Long newReturnVal;
                    try {
                        newReturnVal = Long.parseLong(returnValue);
                        // Parsed as a whole number and then stored in a double field. Text with a
                        // decimal point, such as 200.5, fails Long.parseLong and leaves the old
                        // value in place.
                        STEPS_PER_REVOLUTION_X = newReturnVal.longValue();
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_STEPS_PER_REVOLUTION_Y) {
                    Long newReturnVal;
                    try {
                        newReturnVal = Long.parseLong(returnValue);
                        STEPS_PER_REVOLUTION_Y = newReturnVal.longValue();
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_STEPS_PER_REVOLUTION_Z) {
                    Long newReturnVal;
                    try {
                        newReturnVal = Long.parseLong(returnValue);
                        STEPS_PER_REVOLUTION_Z = newReturnVal.longValue();
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_MM_PER_REVOLUTION_X) {
                    Double newReturnVal;
                    try {
                        newReturnVal = Double.parseDouble(returnValue);
                        MM_PER_REVOLUTION_X = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_MM_PER_REVOLUTION_Y) {
                    Double newReturnVal;
                    try {
                        newReturnVal = Double.parseDouble(returnValue);
                        MM_PER_REVOLUTION_Y = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_MM_PER_REVOLUTION_Z) {
                    Double newReturnVal;
                    try {
                        newReturnVal = Double.parseDouble(returnValue);
                        MM_PER_REVOLUTION_Z = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_GANTRY_LENGTH_IN_STEPS_X) {
                    Long newReturnVal;
                    try {
                        newReturnVal = Long.parseLong(returnValue);
                        gantryLengthInStepsForX = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_GANTRY_LENGTH_IN_STEPS_Y) {
                    Long newReturnVal;
                    try {
                        newReturnVal = Long.parseLong(returnValue);
                        gantryLengthInStepsForY = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_GANTRY_LENGTH_IN_STEPS_Z) {
                    Long newReturnVal;
                    try {
                        newReturnVal = Long.parseLong(returnValue);
                        gantryLengthInStepsForZ = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_DUTYCYCLE_CUTOFF) {
                    Long newReturnVal;
                    try {
                        newReturnVal = Long.parseLong(returnValue);
                        dutyCycleCutOff = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_DUTYCYCLE_COOLOFF) {
                    Long newReturnVal;
                    try {
                        newReturnVal = Long.parseLong(returnValue);
                        dutyCycleCoolOff = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                // The prompt gives 1 as CW and 0 as CCW. Any other integer is accepted as well.
                if (inputType == IT_TABLE_POSITIVE_ROTATION_X) {
                    Log.e("MA", "Rotation X");
                    int newReturnVal;
                    try {
                        newReturnVal = Integer.parseInt(returnValue);
                        positiveRotationX = newReturnVal;
                        Log.e("MA", "SUBEESS");
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_POSITIVE_ROTATION_Y) {
                    int newReturnVal;
                    try {
                        newReturnVal = Integer.parseInt(returnValue);
                        positiveRotationY = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_POSITIVE_ROTATION_Z) {
                    int newReturnVal;
                    try {
                        newReturnVal = Integer.parseInt(returnValue);
                        positiveRotationZ = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_Z_MULTIPLIER) {
                    double newReturnVal;
                    try {
                        newReturnVal = Double.parseDouble(returnValue);
                        zMultiplier = newReturnVal;
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_TABLE_SURFACE_BACKOFF_MM) {
                    Long newReturnVal;
                    try {
                        newReturnVal = Long.parseLong(returnValue);
                        // Parsed as a whole number, so an entry like 1.5 is rejected and the
                        // previous backoff stays.
                        surfaceHeightBackOffMM = newReturnVal.longValue();
                        updateTableDisplay();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }

                // Runs for every input type, including entries that failed to parse.
                relativeInput.setVisibility(View.INVISIBLE);
                removeKeyboard();
            }
        });
        textCurrentValue = (TextView) findViewById(R.id.textCurrentValue);
        textTitle = (TextView) findViewById(R.id.textTitle);

        // Bluetooth Connect Screen
        connectButton = (ImageView) findViewById(R.id.connectButton);

        connectButton.setImageResource(R.drawable.towernew0);
        connectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                hideStepThruAction();
                showButtons(BUTTON_NONE);
                waitForConnection();
            }
        });
        relativeBluetooth = (RelativeLayout) findViewById(R.id.relativeBluetooth);
        bluetoothCancelButton = (TextView) findViewById(R.id.bluetoothCancelButton);
        bluetoothCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeBlackout.setVisibility(View.INVISIBLE);
                relativeBluetooth.setVisibility(View.INVISIBLE);
            }
        });
        bluetoothListView = (ListView) findViewById(R.id.bluetoothListView);
        bluetoothListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The device address is the line after the device name
                address = (((TextView) view).getText().toString()).substring(((TextView) view).getText().toString().indexOf("\n")+1);

                Log.e("MA", "-" + address + "-");
                relativeBlackout.setVisibility(View.INVISIBLE);
                relativeBluetooth.setVisibility(View.INVISIBLE);
                // saveMaterials runs after the new address is assigned and before
                // connectToBluetooth, so the save sees the picked device.
                saveMaterials();
                connectToBluetooth();
            }
        });
        // Null on a device without Bluetooth.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Send Button
        sendButton = (ImageView) findViewById(R.id.sendButton);
        // Starts hidden and disabled; duplicating an object is one path that enables it.
        sendButton.setVisibility(View.INVISIBLE);
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press prepares and sends the file. Once fileSent is true, the same
                // button leads to starting the cut instead.
                if (!fileSent)
                {
                    sendingFile = true;
                    showMessageScreen(MESSAGE_SEND, "Preparing file to send.\n\nPlease wait..");
                    // With offsets or pierce points on, sendFile is not called from here;
                    // updateCutStylesView runs instead.
                    if (!switchOffsets.isChecked() && !switchPiercePoints.isChecked()) {
                        relativeMainInterface.setVisibility(View.GONE);
                        moveMenuShowing = false;
                        showButtons(BUTTON_NONE);
                        sendFile();
                    }
                    else updateCutStylesView();
                }
                else
                    {
                    // The start-at-segment question is offered only while the step-through panel
                    // is open and torch follow is on.
                    if (actionShowing && stepThruConnected)
                        {
                        showMessageScreen(MESSAGE_START, "Would you like to start at the highlighted segment?");
                    }
                    else
                        {
                        showConfirmScreen();
                    }
                }
            }
        });

        // Render view Menu
        relativeMenu = (RelativeLayout) findViewById(R.id.relativeMenu);
        relativeEdit = (RelativeLayout) findViewById(R.id.relativeEdit);
        relativeEdit.setVisibility(View.INVISIBLE);
        rotateTypeLabel = (TextView) findViewById(R.id.rotateTypeLabel);
        rotateValueLabel = (TextView) findViewById(R.id.rotateAmountValue);
        relativeRotateValueTypeBack = (RelativeLayout) findViewById(R.id.relativeRotateValueTypeBack);
        relativeRotateValueTypeBack.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DecimalFormat df = new DecimalFormat("#.00");
                if (rotateInRadians) {
                    rotateInRadians = false;
                    rotateTypeLabel.setText("Degrees");
                    rotateValueLabel.setText(String.valueOf(df.format(rotateAmountInDegrees)));
                }
                else {
                    rotateInRadians = true;
                    rotateTypeLabel.setText("Radians");
                    rotateValueLabel.setText(String.valueOf(df.format(Math.toRadians(rotateAmountInDegrees))));
                }
            }
        }));
        relativeRotateValueBack = (RelativeLayout) findViewById(R.id.relativeRotateValueBack);
        relativeRotateValueBack.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rotateInRadians)
                    getNewValue(IT_ROTATION, true, "Enter Rotation amount in Radians", String.valueOf(Math.toRadians(rotateAmountInDegrees)), 1, String.valueOf(Math.toRadians(rotateAmountInDegrees)));
                else getNewValue(IT_ROTATION, true, "Enter Rotation amount in Degrees", String.valueOf(rotateAmountInDegrees), 1, String.valueOf(rotateAmountInDegrees));
            }
        }));

        rotateRightButton = (ImageView) findViewById(R.id.right90Button);
        rotateRightButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button passes the negative of the amount and the left button the
                // positive, both turned into radians for addRotation. With 90 degrees set, the
                // right button adds about -1.5708.
                renderView.addRotation(Math.toRadians(-rotateAmountInDegrees));
            }
        }));

        rotateLeftButton = (ImageView) findViewById(R.id.left90Button);
        rotateLeftButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderView.addRotation(Math.toRadians(rotateAmountInDegrees));
            }
        }));

        zoomButton = (ImageView) findViewById(R.id.zoomButton);
        zoomButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditMenu(EDIT_ZOOMER);
            }
        }));

        pointerButton = (ImageView) findViewById(R.id.pointerButton);
        pointerButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditMenu(EDIT_POINTER);
            }
        }));

        reSizerButton = (ImageView) findViewById(R.id.reSizerButton);
        reSizerButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditMenu(EDIT_RESIZER);
            }
        }));

        rotateButton = (ImageView) findViewById(R.id.rotateButton);
        rotateButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditMenu(EDIT_ROTATOR);
            }
        }));
        relativeEditOptions = (RelativeLayout) findViewById(R.id.relativeEditOptions);
        relativeEditOptions.setVisibility(View.INVISIBLE);
        relativeEditProperties = (RelativeLayout) findViewById(R.id.relativeEditDetails);
        relativeViewProperties = (RelativeLayout) findViewById(R.id.relativeViewProperties);
        textPierces = (TextView) findViewById(R.id.textPierces);
        textCutLength = (TextView) findViewById(R.id.textCutLength);
        textNonCutLength = (TextView) findViewById(R.id.textNonCutLength);
        closeMetalButton = (ImageView) findViewById(R.id.closeMetalsButton);
        textViewMetalSelected = (TextView) findViewById(R.id.textViewMetalSelected);
        selectMetalButton = (ImageView) findViewById(R.id.selectMetalsButton);
        selectMetalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMetalSelectScreen();
            }
        });
        textTotalTime = (TextView) findViewById(R.id.textTimeTotal);
        textTotalTips = (TextView) findViewById(R.id.textTipsNeeded);
        relativeObjectSize = (RelativeLayout) findViewById(R.id.relativeObjectSize);
        relativeObjectReSize = (RelativeLayout) findViewById(R.id.relativeObjectReSize);
        relativeObjectReSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DecimalFormat dfObjectReSize = new DecimalFormat("#.00");
                getNewValue(IT_OBJECT_RESIZE, true, "Enter a new Object Size percentage",
                        String.valueOf(dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale)), 1,
                        String.valueOf(dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale)));
            }
        });
        textObjectReSize = (TextView) findViewById(R.id.textObjectResize);
        relativeObjectWidth = (RelativeLayout) findViewById(R.id.relativeObjectWidth);
        relativeObjectWidth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DecimalFormat dfObjectReSize = new DecimalFormat("#.00");
                if (measurementsAreInMM)
                    getNewValue(IT_OBJECT_WIDTH, true, "Enter a new Object Width",
                        String.valueOf(dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getWidth())), 1,
                        String.valueOf(dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getWidth())));
                else
                    getNewValue(IT_OBJECT_WIDTH, true, "Enter a new Object Width",
                            String.valueOf(dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getWidth()/25.4)), 1,
                            String.valueOf(dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getWidth()/25.4)));
            }
        });
        textObjectWidth = (TextView) findViewById(R.id.textObjectWidth);
        relativeObjectHeight = (RelativeLayout) findViewById(R.id.relativeObjectHeight);
        relativeObjectHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            DecimalFormat dfObjectReSize = new DecimalFormat("#.00");
            if (measurementsAreInMM)
                getNewValue(IT_OBJECT_HEIGHT, true, "Enter a new Object Height",
                        String.valueOf(dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getHeight())), 1,
                        String.valueOf(dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getHeight())));
            else
                getNewValue(IT_OBJECT_HEIGHT, true, "Enter a new Object Height",
                        String.valueOf(dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getHeight()/25.4)), 1,
                        String.valueOf(dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getHeight()/25.4)));
            }
        });
        textObjectHeight = (TextView) findViewById(R.id.textObjectHeight);
        relativeObjectRotation = (RelativeLayout) findViewById(R.id.relativeObjectRotation);
        relativeObjectStart = (RelativeLayout) findViewById(R.id.relativeObjectStart);
        // Start positions are shown to four decimal places.
        final DecimalFormat dfStart = new DecimalFormat("#.0000");
        textObjectX = (TextView) findViewById(R.id.textObjectX);
        relativeObjectX = (RelativeLayout) findViewById(R.id.relativeObjectX);
        relativeObjectX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (measurementsAreInMM)
                    getNewValue(IT_OBJECT_X, true, "Enter a new starting X",
                            String.valueOf(dfStart.format(RenderView.objects.get(RenderView.objectIndex).getX())), 1,
                            dfStart.format(RenderView.objects.get(RenderView.objectIndex).getX()));
                else
                    getNewValue(IT_OBJECT_X, true, "Enter a new starting X",
                            String.valueOf(dfStart.format(RenderView.objects.get(RenderView.objectIndex).getX()/25.4)), 1,
                            dfStart.format(RenderView.objects.get(RenderView.objectIndex).getX()/25.4));
            }
        });
        textObjectY = (TextView) findViewById(R.id.textObjectY);
        relativeObjectY = (RelativeLayout) findViewById(R.id.relativeObjectY);
        relativeObjectY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                inputType = IT_OBJECT_Y;
                textTitle.setText("Enter a new starting Y");
                if (measurementsAreInMM) {
                    getNewValue(IT_OBJECT_Y, true, "Enter a new starting Y",
                            String.valueOf(dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY())), 1,
                            String.valueOf(dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY())));
                    textCurrentValue.setText(String.valueOf(dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY())));
                    textNewValue.setText(String.valueOf(dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY())));
                } else {
                    getNewValue(IT_OBJECT_Y, true, "Enter a new starting Y",
                            String.valueOf(dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY()/25.4)), 1,
                            String.valueOf(dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY()/25.4)));
                    textCurrentValue.setText(String.valueOf(dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY()/25.4)));
                    textNewValue.setText(String.valueOf(dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY()/25.4)));
                }
                relativeBlackout.setVisibility(View.VISIBLE);
                relativeInput.setVisibility(View.VISIBLE);
            }
        });
        relativeGridCover = (RelativeLayout) findViewById(R.id.relativeGridCover);
        addRightGridButton = (ImageView) findViewById(R.id.addRightGridButton);
        addRightGridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Columns have no upper limit here.
                renderView.gridRight++;
                rightGridValue.setText(String.valueOf(renderView.gridRight));
                // Changing the column or row count resets the total to a full grid. 3 across by 2
                // up gives 6.
                renderView.gridTotal = renderView.gridRight*renderView.gridUp;
                gridTotalValue.setText(String.valueOf(renderView.gridTotal));
                setGridRenderViewSize();
            }
        });
        subtractRightGridButton = (ImageView) findViewById(R.id.subtractRightGridButton);
        subtractRightGridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never goes below one column. gridTotal is recomputed and relabelled
                // even when nothing changed.
                if (renderView.gridRight > 1) renderView.gridRight--;
                rightGridValue.setText(String.valueOf(renderView.gridRight));
                renderView.gridTotal = renderView.gridRight*renderView.gridUp;
                gridTotalValue.setText(String.valueOf(renderView.gridTotal));
                setGridRenderViewSize();
            }
        });
        rightGridValue = (TextView) findViewById(R.id.gridRightValue);
        addUpGridButton = (ImageView) findViewById(R.id.addUpGridButton);
        addUpGridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderView.gridUp++;
                upGridValue.setText(String.valueOf(renderView.gridUp));
                renderView.gridTotal = renderView.gridRight*renderView.gridUp;
                gridTotalValue.setText(String.valueOf(renderView.gridTotal));
                setGridRenderViewSize();
            }
        });
        subtractUpGridButton = (ImageView) findViewById(R.id.subtractUpGridButton);
        subtractUpGridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderView.gridUp > 1) renderView.gridUp--;
                upGridValue.setText(String.valueOf(renderView.gridUp));
                renderView.gridTotal = renderView.gridRight*renderView.gridUp;
                gridTotalValue.setText(String.valueOf(renderView.gridTotal));
                setGridRenderViewSize();
            }
        });
        upGridValue = (TextView) findViewById(R.id.upGridValue);
        addRightSpacingButton = (ImageView) findViewById(R.id.addRightSpacingButton);
        addRightSpacingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderView.spacingUp++;
                rightSpacingValue.setText(String.valueOf(renderView.spacingUp));
                setGridRenderViewSize();
            }
        });
        subtractRightSpacingButton = (ImageView) findViewById(R.id.subtractRightSpacingButton);
        subtractRightSpacingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spacing stops at 0. The label and render size are refreshed on every press.
                if (renderView.spacingUp > 0) renderView.spacingUp--;
                rightSpacingValue.setText(String.valueOf(renderView.spacingUp));
                setGridRenderViewSize();
            }
        });
        rightSpacingValue = (TextView) findViewById(R.id.rightSpacingValue);
        addUpSpacingButton = (ImageView) findViewById(R.id.addUpSpacingButton);
        addUpSpacingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderView.spacingRight++;
                upSpacingValue.setText(String.valueOf(renderView.spacingRight));
                setGridRenderViewSize();
            }
        });
        subtractUpSpacingButton = (ImageView) findViewById(R.id.subtractUpSpacing);
        subtractUpSpacingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderView.spacingRight > 0) renderView.spacingRight--;
                upSpacingValue.setText(String.valueOf(renderView.spacingRight));
                setGridRenderViewSize();
            }
        });
        upSpacingValue = (TextView) findViewById(R.id.upSpacingValue);
        addGridTotalButton = (ImageView) findViewById(R.id.addGridTotalButton);
        addGridTotalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderView.gridTotal++;
                // The total can never exceed columns times rows. With 3 across and 2 up it stops
                // at 6.
                if (renderView.gridTotal > renderView.gridRight*renderView.gridUp) renderView.gridTotal = renderView.gridRight*renderView.gridUp;
                gridTotalValue.setText(String.valueOf(renderView.gridTotal));
                setGridRenderViewSize();
            }
        });
        subtractGridTotalButton = (ImageView) findViewById(R.id.subtractGridTotalButton);
        subtractGridTotalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lower bound is one more than the number of cells below the top row. With 3
                // across and 2 up the total cannot drop under 4, so only the top row can be partly
                // filled.
                renderView.gridTotal--;
                // Only the top row may be partly filled
                if (renderView.gridTotal < (renderView.gridRight*renderView.gridUp)-renderView.gridRight+1) renderView.gridTotal = (renderView.gridRight*renderView.gridUp)-renderView.gridRight+1;
                gridTotalValue.setText(String.valueOf(renderView.gridTotal));
                setGridRenderViewSize();
            }
        });
        gridTotalValue = (TextView) findViewById(R.id.gridTotalValue);
        gridObjectsLabel = (TextView) findViewById(R.id.gridObjectsLabel);
        gridButtonObject = (ImageView) findViewById(R.id.gridButtonObject);
        gridButtonObject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditMenu(EDIT_GRID);
            }
        });
        gridButton = (ImageView) findViewById(R.id.gridButton);
        gridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderView.setSizerType(4);
                if (renderView.grid) {
                    renderView.grid = false;
                    gridButton.setImageResource(R.drawable.gridbutton);
                    gridButtonObject.setImageResource(R.drawable.gridbutton);
                    relativeGridCover.setVisibility(View.GONE);
                    gridObjectsLabel.setText("Grid OFF");
                    gridLabelConfirm.setText("Grid OFF");
                    gridButtonConfirm.setImageResource(R.drawable.gridbutton);
                    setGridRenderViewSize();
                } else {
                    renderView.grid = true;
                    gridButton.setImageResource(R.drawable.gridlightbutton);
                    gridButtonObject.setImageResource(R.drawable.gridlightbutton);
                    relativeGridCover.setVisibility(View.VISIBLE);
                    gridObjectsLabel.setText("Grid Size");
                    gridLabelConfirm.setText("Grid ON");
                    gridButtonConfirm.setImageResource(R.drawable.gridlightbutton);
                    setGridRenderViewSize();
                }
            }
        });
        relativeGrid = (RelativeLayout) findViewById(R.id.relativeGrid);

        // Move Menu
        relativeMoveMenu = (RelativeLayout) findViewById(R.id.relativeMoveMenu);
        moveStopButton = (ImageView) findViewById(R.id.moveMenuStopButton);
        moveStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<s>");
                writeData("<s>");
                writeData("<s>");
            }
        });
        relativeXYMover = (RelativeLayout) findViewById(R.id.relativeXYMover);
        relativeZMover = (RelativeLayout) findViewById(R.id.relativeZMover);
        relativeZMoverBlackout = (RelativeLayout) findViewById(R.id.relativeZMoverBlockout);
        buttonZMoverClose = (ImageView) findViewById(R.id.buttonZMoverClose);
        buttonZMoverClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeZMoverBlackout.setVisibility(View.INVISIBLE);
                relativeZMover.setVisibility(View.INVISIBLE);
                // Closing the Z mover also clears ignoreS.
                ignoreS = false;
            }
        });
        buttonFindSurface = (ImageView) findViewById(R.id.buttonFindSurface);
        buttonFindSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<FSF>");
            }
        });
        buttonSendSurfaceBackOff = (ImageView) findViewById(R.id.buttonSendSurfaceBackOff);
        buttonSendSurfaceBackOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<SSF>");
            }
        });
        textSurfaceBackOffSteps = (TextView) findViewById(R.id.textSurfaceBackoffSteps);
        textSurfaceBackOffStepsScreenCurrent = (TextView) findViewById(R.id.textSurfaceBackoffStepsScreenCurrent);

        // Open Move Menu
        relativeProgram = (RelativeLayout) findViewById(R.id.relativeProgram);
        controllerButton = (ImageView) findViewById(R.id.moveButton);
        controllerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMenuShowing = true;
                showButtons(BUTTON_NONE);
            }
        });

        // Blockouts
        relativeBlackout = (RelativeLayout) findViewById(R.id.relativeBlackout);
        relativeBlackoutMessageBack = (RelativeLayout) findViewById(R.id.relativeBlackoutMessageBack);
        relativeRedAlarm = (RelativeLayout) findViewById(R.id.relativeLayoutRedAlarm);
        imageTower = (ImageView) findViewById(R.id.imageTower);
        textBlackoutMessage = (TextView) findViewById(R.id.textBlockoutMessage);
        textBlackoutMessageButton = (TextView) findViewById(R.id.textMessageBlockoutButton);
        textBlackoutMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textBlackoutMessageButton.getText() == "Try Again") {
                    connectToBluetooth();
                }
            }
        });

        // File Chooser Open File Button
        buttonOpenFile = (ImageView) findViewById(R.id.openButton);
        buttonOpenFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening sets newFile and adding clears it; both go through showFileChooser.
                // newUpdateFile is cleared so the choice is not taken as an update file.
                newFile = true;
                newUpdateFile = false;
                sendButton.setImageResource(R.drawable.sendbuttondark);
                showButtons(BUTTON_NONE);
                showFileChooser();
            }
        });
        buttonAddFile = (ImageView) findViewById(R.id.addObjectButton);
        buttonAddFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a file while a test cut is loaded first clears the render view and leaves
                // test mode.
                if (testCut != TC_NONE) {
                    renderView.reset();
                    testCut = TC_NONE;
                    relativeTestFile.setVisibility(View.INVISIBLE);
                }
                newFile = false;
                sendButton.setImageResource(R.drawable.sendbuttondark);
                showButtons(BUTTON_NONE);
                showFileChooser();
            }
        });
        buttonDuplicate = (ImageView) findViewById(R.id.duplicateButton);
        buttonDuplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Duplicating makes the file unsent again, so the send button is re-enabled.
                fileSent = false;
                sendButton.setImageResource(R.drawable.sendbutton);
                sendButton.setEnabled(true);
                hideStepThruAction();
                renderView.duplicateObject();
            }
        });
        buttonRemoveFile = (ImageView) findViewById(R.id.removeObjectButton);
        buttonRemoveFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonCutStylesView.setImageResource(R.drawable.cutstyleviewbuttondark);
                relativeZMover.setVisibility(View.INVISIBLE);
                renderView.removeObject(RenderView.objectIndex);
                // After a removal the selection always returns to index 0.
                RenderView.objectIndex = 0;
                renderView.disableOffsets();
                renderView.buildPaths();
                // Removing the last object resets the grid to its starting values: 1 by 1, spacing
                // 10, total 1. The labels are set to match, and any test cut is left.
                if (RenderView.objects.size() == 0) {
                    // No objects left: reset the file and grid state
                    relativeAddObject.setVisibility(View.INVISIBLE);
                    sendButton.setImageResource(R.drawable.sendbutton);
                    sendButton.setVisibility(View.INVISIBLE);
                    fileOpened = false;
                    relativeEdit.setVisibility(View.INVISIBLE);
                    relativeEditOptions.setVisibility(View.INVISIBLE);
                    relativeEditProperties.setVisibility(View.INVISIBLE);
                    gridButton.setImageResource(R.drawable.gridbutton);
                    relativeGridCover.setVisibility(View.GONE);
                    gridObjectsLabel.setText("Grid OFF");
                    renderView.grid = false;
                    renderView.gridUp = 1;
                    renderView.gridRight = 1;
                    renderView.spacingRight = 10;
                    renderView.spacingUp = 10;
                    renderView.gridTotal = 1;
                    upGridValue.setText("1");
                    rightGridValue.setText("1");
                    upSpacingValue.setText("10");
                    rightSpacingValue.setText("10");
                    gridTotalValue.setText("1");
                    relativeGrid.setVisibility(View.GONE);
                    if (testCut != TC_NONE) {
                        renderView.reset();
                        testCut = TC_NONE;
                        relativeTestFile.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        textFileName = (TextView) findViewById(R.id.textFileName);
        tableVersion = (TextView) findViewById(R.id.tableVersion);

        scrollMessages = (ScrollView) findViewById(R.id.scrollMessages);
        textMessages = (TextView) findViewById(R.id.textMessages);
        textMessages.setVisibility(View.VISIBLE);

        // X,Y and Z LED's
        ledX0 = (ImageView) findViewById(R.id.ledX0);
        ledX1 = (ImageView) findViewById(R.id.ledX1);
        ledY0 = (ImageView) findViewById(R.id.ledY0);
        ledY1 = (ImageView) findViewById(R.id.ledY1);
        ledZ0 = (ImageView) findViewById(R.id.ledZ0);
        ledZ1 = (ImageView) findViewById(R.id.ledZ1);
        textX = (TextView) findViewById(R.id.textX);
        textY = (TextView) findViewById(R.id.textY);
        textZ = (TextView) findViewById(R.id.textZ);

        programButton = (RelativeLayout) findViewById(R.id.programButton);
        programButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programButton.setBackgroundResource(R.drawable.buttonselected);
                tableButton.setBackgroundResource(R.drawable.buttonnonselected);
                programXY = true;
                updateLocation();
            }
        });
        tableButton = (RelativeLayout) findViewById(R.id.tableButton);
        tableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programButton.setBackgroundResource(R.drawable.buttonnonselected);
                tableButton.setBackgroundResource(R.drawable.buttonselected);
                programXY = false;
                updateLocation();
            }
        });

        textCurrentFeedrate = (TextView) findViewById(R.id.textCurrentFeedrate);
        relativeCurrentFeedrate = (RelativeLayout) findViewById(R.id.relativeFeedrateCurrent);
        relativeCurrentFeedrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                inputType = IT_FEEDRATE_CURRENT;
                textTitle.setText("Change the current cutting Feedrate");
                relativeBlackout.setVisibility(View.VISIBLE);
                relativeInput.setVisibility(View.VISIBLE);
                textCurrentValue.setText(textCurrentFeedrate.getText());
                textNewValue.setText(textCurrentFeedrate.getText());
                // These direct-entry handlers fill the input box themselves instead of calling
                // getNewValue.
                textNewValue.setInputType(12290);
            }
        });
        textCurrentIgniteHeight = (TextView) findViewById(R.id.textIgniteHeightCurrent);
        relativeCurrentIgniteHeight = (RelativeLayout) findViewById(R.id.relativeIgniteHeightCurrent);
        relativeCurrentIgniteHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                inputType = IT_IGNITE_HEIGHT_CURRENT;
                textTitle.setText("Change the current Ignite Height");
                relativeBlackout.setVisibility(View.VISIBLE);
                relativeInput.setVisibility(View.VISIBLE);
                textCurrentValue.setText(textCurrentIgniteHeight.getText());
                textNewValue.setText(textCurrentIgniteHeight.getText());
                textNewValue.setInputType(12290);
            }
        });
        textCurrentPlungeHeight = (TextView) findViewById(R.id.textPierceHeightCurrent);
        relativeCurrentPlungeHeight = (RelativeLayout) findViewById(R.id.relativePierceHeightCurrent);
        relativeCurrentPlungeHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                inputType = IT_PLUNGE_HEIGHT_CURRENT;
                textTitle.setText("Change the current Plunge Height");
                relativeBlackout.setVisibility(View.VISIBLE);
                relativeInput.setVisibility(View.VISIBLE);
                textCurrentValue.setText(textCurrentPlungeHeight.getText());
                textNewValue.setText(textCurrentPlungeHeight.getText());
                textNewValue.setInputType(12290);
            }
        });
        textCurrentCutHeight = (TextView) findViewById(R.id.textCutHeightCurrent);
        relativeCurrentCutHeight = (RelativeLayout) findViewById(R.id.relativeCutHeightCurrent);
        relativeCurrentCutHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                inputType = IT_CUT_HEIGHT_CURRENT;
                textTitle.setText("Change the current Cut Height");
                relativeBlackout.setVisibility(View.VISIBLE);
                relativeInput.setVisibility(View.VISIBLE);
                textCurrentValue.setText(textCurrentCutHeight.getText());
                textNewValue.setText(textCurrentCutHeight.getText());
                textNewValue.setInputType(12290);
            }
        });
        textCurrentPierceDelay = (TextView) findViewById(R.id.textPierceDelayCurrent);
        relativeCurrentPierceDelay = (RelativeLayout) findViewById(R.id.relativePierceDelayCurrent);
        relativeCurrentPierceDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                inputType = IT_PIERCE_DELAY_CURRENT;
                textTitle.setText("Change the current Pierce Delay (1,000 = 1 Second)");
                relativeBlackout.setVisibility(View.VISIBLE);
                relativeInput.setVisibility(View.VISIBLE);
                textCurrentValue.setText(String.valueOf(pierceDelay));
                textNewValue.setInputType(12290);
                textNewValue.setText(String.valueOf(pierceDelay));
            }
        });

        textMaxFeedrate = (TextView) findViewById(R.id.textMaxFeedrate);
        relativeFeedRateMax = (RelativeLayout) findViewById(R.id.relativeFeedrateMax);
        relativeFeedRateMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                inputType = IT_FEEDRATE;
                textTitle.setText("Feedrate (Cut)");
                relativeBlackout.setVisibility(View.VISIBLE);
                relativeInput.setVisibility(View.VISIBLE);
                textCurrentValue.setText(textMaxFeedrate.getText());
                textNewValue.setText(textMaxFeedrate.getText());
                textNewValue.setInputType(12290);
            }
        });

        // Home
        buttonHome = (ImageView) findViewById(R.id.buttonHome);
        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageScreen(MESSAGE_HOME, "Are you sure you want to go to HOME?");
            }
        });
        buttonGotoZero = (ImageView) findViewById(R.id.gotoZeroButton);
        buttonGotoZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<zero>");
            }
        });
        buttonCenter = (ImageView) findViewById(R.id.centerButton);
        buttonCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<center>");
            }
        });
        textIgniteHeight = (TextView) findViewById(R.id.textIgniteHeight);
        textIgniteHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                inputType = IT_IGNITE_HEIGHT;
                textTitle.setText("Ignite Height");
                relativeBlackout.setVisibility(View.VISIBLE);
                relativeInput.setVisibility(View.VISIBLE);
                textCurrentValue.setText(textIgniteHeight.getText());
                textNewValue.setText(textIgniteHeight.getText());
                textNewValue.setInputType(12290);
            }
        });
        textPlungeHeight = (TextView) findViewById(R.id.textPlungeHeight);
        textPlungeHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                inputType = IT_PLUNGE_HEIGHT;
                textTitle.setText("Plunge Height");
                relativeBlackout.setVisibility(View.VISIBLE);
                relativeInput.setVisibility(View.VISIBLE);
                textCurrentValue.setText(textPlungeHeight.getText());
                textNewValue.setText(textPlungeHeight.getText());
                textNewValue.setInputType(12290);
            }
        });
        textCutHeight = (TextView) findViewById(R.id.textCutHeight);
        textCutHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                inputType = IT_CUT_HEIGHT;
                textTitle.setText("Cut Height");
                relativeBlackout.setVisibility(View.VISIBLE);
                relativeInput.setVisibility(View.VISIBLE);
                textCurrentValue.setText(textCutHeight.getText());
                textNewValue.setText(textCutHeight.getText());
                textNewValue.setInputType(12290);
            }
        });
        textPierceDelay = (TextView) findViewById(R.id.pierceDelay);
        textPierceDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);
                inputType = IT_PIERCE_DELAY;
                textTitle.setText("Pierce Delay (seconds)");
                relativeBlackout.setVisibility(View.VISIBLE);
                relativeInput.setVisibility(View.VISIBLE);
                textCurrentValue.setText(String.valueOf(pierceDelay));
                textNewValue.setInputType(12290);
                textNewValue.setText(String.valueOf(pierceDelay));
            }
        });
        stopButton = (ImageView) findViewById(R.id.stopButton);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Stop is written three times, the same as the other stop buttons.
                    writeData("<s>"); writeData("<s>"); writeData("<s>");
            }
        });
        stopButton.setVisibility(View.INVISIBLE);
        playButton = (ImageView) findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes only when the status is PLAY_PAUSE. Any other status makes this button
                // write pause three times.
                if (playStatus == PLAY_PAUSE)
                    writeData("<r>");
                else {
                    writeData("<p>");
                    writeData("<p>");
                    writeData("<p>");
                }
            }
        });
        playStatus = PLAY_START;
        playButton.setVisibility(View.INVISIBLE);

        relativeAction = (RelativeLayout) findViewById(R.id.relativeAction);
        relativeAction.setVisibility(View.GONE);
        textAction = (TextView) findViewById(R.id.textAction);
        relativeGCode = (RelativeLayout) findViewById(R.id.relativeGCode);
        stepThruButton = (ImageView) findViewById(R.id.stepThruButton);
        stepThruButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing step-through restores the sizer type saved when it was opened.
                if (actionShowing) {
                    hideStepThruAction();
                    relativeEdit.setVisibility(View.VISIBLE);
                    renderView.setSizerType(sizerTypeOld);
                } else {
                    actionShowing = true;
                    relativeEdit.setVisibility(View.INVISIBLE);
                    // Saved before setSizerType(0) so that closing can restore it.
                    sizerTypeOld = RenderView.viewSizerType;
                    renderView.setSizerType(0);
                    if (connected) {
                        // Torch follow always starts off each time step-through opens. Its button
                        // is shown only while connected.
                        stepThruConnected = false;
                        stepThruConnectedButton.setImageResource(R.drawable.torchfollow);
                        stepThruConnectedButton.setVisibility(View.VISIBLE);
                    }
                    if (renderView.grid) {
                        stepThruGrid = false;
                        stepThruGridButton.setImageResource(R.drawable.gridbutton);
                        stepThruGridButton.setVisibility(View.VISIBLE);
                    } else {
                        stepThruGridButton.setVisibility(View.INVISIBLE);
                    }
                    renderView.showHighlight = true;
                    textAction.setText("Highlight Segment");
                    textDutyCycleTime.setVisibility(View.INVISIBLE);
                    relativeAction.setVisibility(View.VISIBLE);
                    relativeGCode.setVisibility(View.VISIBLE);
                    gCodeLineForwardButton.setVisibility(View.VISIBLE);
                    gCodeLineBackButton.setVisibility(View.VISIBLE);
                    gCodeLineForwardSkipButton.setVisibility(View.VISIBLE);
                    gCodeLineBackSkipButton.setVisibility(View.VISIBLE);
                    stepThruButton.setImageResource(R.drawable.stepthrubutton2highlight);
                    updateCutStylesView();
                    // Reapplies the current index so the highlight appears at once.
                    setgCodeActiveIndexTo(gCodeActiveIndex, true);
                }
            }
        });
        stepThruGridButton = (ImageView) findViewById(R.id.stepThruConnectGridButton);
        stepThruGridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles stepping by grid item during step-through; the icon follows the flag.
                if (stepThruGrid) {
                    stepThruGrid = false;
                    stepThruGridButton.setImageResource(R.drawable.gridbutton);
                } else {
                    stepThruGrid = true;
                    stepThruGridButton.setImageResource(R.drawable.gridlightbutton);
                }
            }
        });
        stepThruConnectedButton = (ImageView) findViewById(R.id.stepThruConnectedButton);
        stepThruConnectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Torch follow changes the action label so it shows whether stepping moves the
                // torch.
                if (stepThruConnected) {
                    stepThruConnected = false;
                    stepThruConnectedButton.setImageResource(R.drawable.torchfollow);
                    textAction.setText("Highlight Segment");
                } else {
                    stepThruConnected = true;
                    stepThruConnectedButton.setImageResource(R.drawable.torchfollowon);
                    textAction.setText("Move Torch to Segment");
                }
            }
        });
        textGCodeLine = (TextView) findViewById(R.id.textGCodeLine);
        gCodeLineBackSkipButton = (ImageView) findViewById(R.id.programBackSkipButton);
        gCodeLineBackSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderView.grid) {
                    // Moves back one full row. Going below item 1 wraps to the last item,
                    // gridTotal.
                    renderView.gridNumber = renderView.gridNumber - renderView.gridRight;
                    if (renderView.gridNumber < 1) renderView.gridNumber = renderView.gridTotal;
                    renderView.gridUpSelected = renderView.gridNumber / renderView.gridRight;
                    renderView.gridRightSelected = renderView.gridRight - (((renderView.gridUpSelected+1)*renderView.gridRight) - renderView.gridNumber) - 1;
                } else {
                    renderView.skipToPierce(-1);
                }
            }
        });
        gCodeLineBackButton = (ImageView) findViewById(R.id.programBackButton);
        gCodeLineBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderView.grid) {
                    renderView.gridNumber--;
                    // Going back from item 1 wraps to gridTotal.
                    if (renderView.gridNumber < 1) renderView.gridNumber = renderView.gridTotal;
                    textGCodeLine.setText("Grid Item: " + String.valueOf(renderView.gridNumber));
                } else {
                    setgCodeActiveIndexTo(gCodeActiveIndex - 1, true);
                }
            }
        });
        gCodeLineForwardSkipButton = (ImageView) findViewById(R.id.programForwardSkipButton);
        gCodeLineForwardSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderView.grid) {
                    renderView.gridNumber = renderView.gridNumber + renderView.gridRight;
                    // Moving forward one full row past the end wraps to item 1, not to the same
                    // column. With 3 across and a total of 6, item 5 plus 3 gives 8 and wraps to
                    // 1.
                    if (renderView.gridNumber > renderView.gridTotal) renderView.gridNumber = 1;
                    textGCodeLine.setText("Grid Item: " + String.valueOf(renderView.gridNumber));
                } else {
                    renderView.skipToPierce(1);
                }
            }
        });
        gCodeLineForwardButton = (ImageView) findViewById(R.id.programForwardButton);
        gCodeLineForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderView.grid) {
                    renderView.gridNumber++;
                    // Going forward past gridTotal wraps to item 1.
                    if (renderView.gridNumber > renderView.gridTotal) renderView.gridNumber = 1;
                    textGCodeLine.setText("Grid Item: " + String.valueOf(renderView.gridNumber));
                } else {
                    setgCodeActiveIndexTo(gCodeActiveIndex + 1, true);
                }
            }
        });

        xUp = (ImageView) findViewById(R.id.xUp);
        xUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // One goto is written when the button goes down; holding it sends nothing more
                // from here. The pressed flag is cleared on up, cancel and outside. Returning true
                // for every action keeps the whole gesture on this view.
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        // The move amount goes in the X field with '*' in Y and Z. xDown sends the
                        // same amount with a leading minus.
                        writeData("<goto<" + xyChange + "<*<*<");
                        xUpPressed = true;
                        return true;
                    case MotionEvent.ACTION_UP:
                        xUpPressed = false;
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        xUpPressed = false;
                        return true;
                    case MotionEvent.ACTION_OUTSIDE:
                        xUpPressed = false;
                        return true;
                    default:
                        return true;
                }
            }
        });
        xDown = (ImageView) findViewById(R.id.xDown);
        xDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        writeData("<goto<-" + xyChange + "<*<*<");
                        xDownPressed = true;
                        return true;
                    case MotionEvent.ACTION_UP:
                        xDownPressed = false;
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        xDownPressed = false;
                        return true;
                    case MotionEvent.ACTION_OUTSIDE:
                        xDownPressed = false;
                        return true;
                    default:
                        return true;
                }
            }
        });
        yUp = (ImageView) findViewById(R.id.yUp);
        yUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        writeData("<goto<*<" + xyChange + "<*<");
                        yUpPressed = true;
                        return true;
                    case MotionEvent.ACTION_UP:
                        yUpPressed = false;
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        yUpPressed = false;
                        return true;
                    case MotionEvent.ACTION_OUTSIDE:
                        yUpPressed = false;
                        return true;
                    default:
                        return true;
                }
            }
        });
        yDown = (ImageView) findViewById(R.id.yDown);
        yDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        writeData("<goto<*<-" + xyChange + "<*<");
                        yDownPressed = true;
                        return true;
                    case MotionEvent.ACTION_UP:
                        yDownPressed = false;
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        yDownPressed = false;
                        return true;
                    case MotionEvent.ACTION_OUTSIDE:
                        yDownPressed = false;
                        return true;
                    default:
                        return true;
                }
            }
        });
        zUp = (ImageView) findViewById(R.id.zUp);
        zUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        writeData("<goto<*<*<" + zChange + "<");
                        zUpPressed = true;
                        return true;
                    case MotionEvent.ACTION_UP:
                        zUpPressed = false;
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        zUpPressed = false;
                        return true;
                    case MotionEvent.ACTION_OUTSIDE:
                        zUpPressed = false;
                        return true;
                    default:
                        return true;
                }
            }
        });
        zDown = (ImageView) findViewById(R.id.zDown);
        zDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        writeData("<goto<*<*<-" + zChange + "<");
                        zDownPressed = true;
                        return true;
                    case MotionEvent.ACTION_UP:
                        zDownPressed = false;
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        zDownPressed = false;
                        return true;
                    case MotionEvent.ACTION_OUTSIDE:
                        zDownPressed = false;
                        return true;
                    default:
                        return true;
                }
            }
        });
        changeXYSpeed = (TextView) findViewById(R.id.changeXYSpeed);
        changeXYSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeXYSpeed.getText() == "x1") {
                    changeXYSpeed.setText("x10");
                    xyChange = "10";
                } else if (changeXYSpeed.getText() == "x10") {
                    changeXYSpeed.setText("x100");
                    xyChange = "100";
                } else if (changeXYSpeed.getText() == "x100") {
                    changeXYSpeed.setText("x500");
                    xyChange = "500";
                } else if (changeXYSpeed.getText() == "x500") {
                    changeXYSpeed.setText("x2000");
                    xyChange = "2000";
                } else {
                    changeXYSpeed.setText("x1");
                    xyChange = "1";
                }
            }
        });
        xyChange = "500";
        changeZSpeed = (TextView) findViewById(R.id.changeZSpeed);
        changeZSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeZSpeed.getText() == "x1") {
                    changeZSpeed.setText("x10");
                    zChange = "10";
                } else if (changeZSpeed.getText() == "x10") {
                    changeZSpeed.setText("x100");
                    zChange = "100";
                } else if (changeZSpeed.getText() == "x100") {
                    changeZSpeed.setText("x500");
                    zChange = "500";
                } else if (changeZSpeed.getText() == "x500") {
                    changeZSpeed.setText("x2000");
                    zChange = "2000";
                } else {
                    changeZSpeed.setText("x1");
                    zChange = "1";
                }
            }
        });
        zChange = "400";
        topLeft = (ImageView) findViewById(R.id.topLeft);
        topLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<gtl>");
                return true;
            }
        });
        topRight = (ImageView) findViewById(R.id.topRight);
        topRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<gtr>");
                return true;
            }
        });
        bottomLeft = (ImageView) findViewById(R.id.bottomLeft);
        bottomLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<gbl>");
                return true;
            }
        });
        bottomRight = (ImageView) findViewById(R.id.bottomRight);
        bottomRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<gbr>");
                return true;
            }
        });
        topTop = (ImageView) findViewById(R.id.topCenter);
        topTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<gtt>");
                return true;
            }
        });
        bottomBottom = (ImageView) findViewById(R.id.bottomCenter);
        bottomBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<gbb>");
                return true;
            }
        });
        rightRight = (ImageView) findViewById(R.id.rightCenter);
        rightRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<grr>");
                return true;
            }
        });
        leftLeft = (ImageView) findViewById(R.id.leftCenter);
        leftLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                writeData("<gll>");
                return true;
            }
        });

        setIgniteHeight = (ImageView) findViewById(R.id.plasmaIgniteHeightButton);
        setIgniteHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<pi>");
            }
        });
        setPlungeHeight = (ImageView) findViewById(R.id.plasmaPlungeHeightButton);
        setPlungeHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<pp>");
            }
        });
        setCutHeight = (ImageView) findViewById(R.id.plasmaCutHeightButton);
        setCutHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<pc>");
            }
        });
        setPlasmaHeightsButton = (ImageView) findViewById(R.id.setPlasmaHeightsButton);
        setPlasmaHeightsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three height buttons are enabled only while plasmaHeightsShowing is on, and
                // their images switch with them.
                if (plasmaHeightsShowing) {
                    plasmaHeightsShowing = false;
                    setIgniteHeight.setImageResource(R.drawable.plasmaigniteheightbuttondark);
                    setPlungeHeight.setImageResource(R.drawable.plasmaplungeheightbuttondark);
                    setCutHeight.setImageResource(R.drawable.plasmacutheightbuttondark);
                    setPlasmaHeightsButton.setImageResource(R.drawable.plasmaheightsbutton);
                    setIgniteHeight.setEnabled(false);
                    setPlungeHeight.setEnabled(false);
                    setCutHeight.setEnabled(false);
                } else {
                    plasmaHeightsShowing = true;
                    setIgniteHeight.setImageResource(R.drawable.plasmaigniteheightbutton);
                    setPlungeHeight.setImageResource(R.drawable.plasmaplungeheightbutton);
                    setCutHeight.setImageResource(R.drawable.plasmacutheightbutton);
                    setPlasmaHeightsButton.setImageResource(R.drawable.plasmaheightsbuttonbright);
                    setIgniteHeight.setEnabled(true);
                    setPlungeHeight.setEnabled(true);
                    setCutHeight.setEnabled(true);
                }
            }
        });
        resetProgram = (ImageView) findViewById(R.id.setProgramZeroButton);
        resetProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<rp>");
            }
        });

        relativePlasma = (RelativeLayout) findViewById(R.id.relativePlasma);
        imageVoltageDividerActive = (ImageView) findViewById(R.id.imageVoltageDividerActive);
        textVoltageDividerActive = (TextView) findViewById(R.id.textVoltageDividerActive);
        relativePlasma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // voltageDividerActive only chooses which command goes out; this handler does not
                // change the flag.
                if (voltageDividerActive) writeData("<vo>");
                else writeData("<va>");
            }
        });
        imageArcOK = (ImageView) findViewById(R.id.imageArcOK);
        imageArcUP = (ImageView) findViewById(R.id.imageArcUp);
        imageArcDOWN = (ImageView) findViewById(R.id.imageArcDown);
        textDutyCycleTime = (TextView) findViewById(R.id.textCutTime);

        // Measure the layout once it has been drawn
        relativeMain.post(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                Log.e("MA", "Posting...");
                Display display = getWindowManager().getDefaultDisplay();
                Log.e("MA", "Display aquired");
                Point size = new Point();
                display.getSize(size);
                // The display size is stored in RenderView statics, which testConfirmButton reads
                // when building the grid command.
                RenderView.screenWidth = size.x;
                Log.e("MA", "Size X = " + String.valueOf(size.x));
                RenderView.screenHeight = size.y;
                Log.e("MA", "Size Y = " + String.valueOf(size.y));

                displayLeft = relativeMenu.getWidth();
                Log.e("MA", "Left = " + String.valueOf(displayLeft));
                // The drawing width is the gap between the left menu and the grid panel. A 200 px
                // menu and a grid panel starting at 1700 px leave 1500 px.
                displayWidth = relativeGrid.getLeft() - relativeMenu.getWidth();
                Log.e("MA", "Width = " + String.valueOf(displayWidth));
                // The drawing height is what lies below the file-name bar. A 1200 px main layout
                // with the bar ending at 80 px leaves 1120 px.
                displayHeight = relativeMain.getHeight() - (relativeFileName.getTop()+relativeFileName.getHeight());
                Log.e("MA", "Height = " + String.valueOf(displayHeight));

                // The connection starts only after the sizes above are set, and only when
                // isDevice() is true.
                if (isDevice()) {
                    waitForConnection();
                }
            }
        });
        // Table defaults load before the saved materials, and the materials are saved straight
        // after loading.
        if (isDevice()) loadDefaultTableSettings();
        if (isDevice()) loadSavedMaterials();
        if (isDevice()) saveMaterials();
        // When isDevice() is false, connected is set so controls that check it, such as the table
        // view toggle, still respond.
        if (!isDevice()) connected = true;
    }
}
