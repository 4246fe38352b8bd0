package com.example.ryan.gofabcnc;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Main screen of the table controller. It holds the UI state and the values reported by the table,
 * and beginListenForData turns the table's tagged messages into view updates and replies. It also
 * shows full-screen messages and prompts, and holds the material table that loadDefaultMaterials
 * builds from a raw resource. Every view is looked up and wired once in onCreate.
 *
 * The activity holds its view references and machine state as fields. Static fields are shared by
 * all instances of this activity. A recreated instance sees the values left by the previous one
 * until it reassigns them, and static views keep pointing at whichever layout assigned them last.
 *
 * The static methods below reach the views and the output stream through static fields, so those
 * fields must be assigned before any of these methods runs.
 *
 * Lengths are held in millimetres and divided by 25.4 only for display when inches are chosen.
 */
public class MainActivity extends Activity {

    private static final String TAG = "MA";

    static ImageView imageMessageProgressBack;
    static ImageView imageMessageProgress;
    static RenderView renderView;
    RelativeLayout relativeSettingsMenu;

    static ImageView buttonSetTopLeft;
    static ImageView buttonSetTopRight;
    static ImageView buttonSetCenter;
    static ImageView buttonSetBottomLeft;
    static ImageView buttonSetBottomRight;

    static RelativeLayout relativePointer;
    static ImageView buttonRotateSheet;
    RelativeLayout relativeMoveMenu;
    RelativeLayout relativeXYMover;
    RelativeLayout relativeZMover;
    RelativeLayout relativeZMoverBlackout;
    ImageView buttonZMoverClose;

    private static final int FILE_SELECT_CODE = 0;

    static RelativeLayout relativeViewTable;
    static TextView textViewTable;
    ImageView fileVerticalButton;
    ImageView flipHorizontalButton;
    RelativeLayout tableButton;

    ImageView pointerButton;

    ImageView buttonTip;

    RelativeLayout programButton;

    ImageView programZeroConfirm;
    ImageView programZeroSet;

    static ImageView tipsSettingsButton;

    ImageView rotateRightButton;
    ImageView rotateLeftButton;

    ImageView cuttingSettingsButton;

    ImageView reSizerButton;
    ImageView cuttingProgressButton;
    ImageView rotateButton;
    ImageView moveStopButton;
    ImageView buttonDuplicate;
    ImageView buttonAddFile;
    ImageView buttonRemoveFile;

    ImageView stepThruConnectedButton;

    ImageView controllerButton;
    ImageView buttonHome;
    ImageView buttonGotoZero;
    TextView buttonGoto;

    ImageView connectButton;
    RelativeLayout relativeBluetooth;

    ImageView messageIcon;
    TextView messageTitle;
    static RelativeLayout relativeMessages;
    RelativeLayout relativeMessageButtons;
    RelativeLayout relativeBlackout;
    RelativeLayout relativeBlackoutMessageBack;
    RelativeLayout relativeTerminal;
    static RelativeLayout relativeAddObject;
    RelativeLayout relativeMachineSettings;

    /**
     * Static with no initializer, so it starts at 0 and keeps its last value for any instance that
     * reads it.
     */
    static int messageType;

    static TextView textBlackoutMessage;
    TextView textBlackoutMessageButton;

    static TextView textMessages;
    ListView bluetoothListView;
    TextView bluetoothCancelButton;
    TextView buttonTerminalShow;
    TextView buttonSettingsRestart;
    TextView buttonLimit;
    TextView buttonMachineSettings;
    TextView buttonTABLE;
    ImageView buttonTerminalClose;
    ImageView buttonTerminalSend;
    TextView textTerminalSend;

    ImageView bottomLeft;
    ImageView bottomRight;
    ImageView bottomBottom;

    ImageView leftLeft;
    ImageView rightRight;

    ImageView buttonFindSurface;
    static ImageView sendButton;


    // GRID supports:
    ImageView gridButton;
    ImageView addUpGridButton;
    ImageView subtractUpGridButton;
    TextView gridLabelConfirm;
    ImageView addRightGridButton;
    ImageView subtractRightGridButton;
    ImageView gridButtonConfirm;
    ImageView addUpSpacingButton;
    ImageView addRightSpacingButton;
    ImageView subtractUpSpacingButton;
    ImageView subtractRightSpacingButton;
    ImageView addGridTotalButton;
    ImageView subtractGridTotalButton;
    TextView gridTotalValue;
    TextView rightGridValue;
    TextView rightSpacingValue;
    ImageView gridButtonObject;
    TextView gridObjectsLabel;
    // END Grid supports:


    static RelativeLayout relativeViewProperties;
    static RelativeLayout relativeEdit;

    static TextView widthText;
    static TextView heightText;

    static RelativeLayout relativeMainInterface;
    static RelativeLayout screenLockout;
    static RelativeLayout relativeObjectStart;
    static RelativeLayout relativeObjectSize;
    static RelativeLayout relativeObjectReSize;
    static RelativeLayout relativeObjectRotation;
    static RelativeLayout relativeObjectWidth;
    static RelativeLayout relativeObjectHeight;
    static RelativeLayout relativeObjectX;
    static RelativeLayout relativeObjectY;
    static TextView textObjectReSize;
    static TextView textObjectWidth;
    static TextView textObjectHeight;
    static TextView textObjectX;
    static TextView textObjectY;

    RelativeLayout relativeStyleSettings;
    RelativeLayout relativePlasma;
    TextView plasmaCutValue;
    TextView plasmaOffValue;

    RelativeLayout relativeTorchStyles;

    static RelativeLayout relativeAction;

    ImageView imagePlasmaActive;
    ImageView imagePlasmaIgnite;

    static TextView measurementLabel;
    static TextView measurementMetalLabel;
    static RelativeLayout measurementButton;
    static TextView textAction;
    static TextView textTotalTime;
    static TextView textTotalTips;
    static TextView textCutLength;
    static TextView textNonCutLength;
    static TextView textPierces;

    /**
     * Null until first assigned, while the paired string starts empty. Code reading both must not
     * assume the array exists just because the string is readable.
     */
    private static byte[] updateTableBytes;

    /**
     * Transfer flags. sendingFile clears when the last line or update slice is sent or a request
     * number fails to parse. fileSent is set on <FE> unless the send was cancelled. sendCancelled
     * stops all answers to line and slice requests.
     *
     * sendButton sets sendingFile. A cancelled send clears sendingFile and fileSent and sets
     * sendCancelled. Duplicating an object clears fileSent so the file must be sent again.
     *
     * These flags start false and are static. They keep their last value across activity
     * recreation within the same process, so a new instance can see a send still marked as
     * running.
     */
    static boolean sendingFile = false;

    /**
     * Unit is minutes. It starts at 40 and is shared by all instances.
     */
    static long tipTimerInMinutes = 40;
    /**
     * These are static, so their values are shared across MainActivity instances.
     */
    static boolean fileSent = false;
    /**
     * Defaults to millimetres. The setting is shared by all instances.
     */
    static boolean measurementsAreInMM = true;  // Default to mm

    static boolean connected = false;
    static boolean sendCancelled = false;
    /**
     * A static int that defaults to 0, so index 0 counts as the active line before anything is
     * sent.
     */
    static int gCodeActiveIndex;

    /**
     * Button modes passed to showButtons. NONE is used on stop and finish. RUN covers homing,
     * centering and program steps. PAUSE covers pauses and <FP>. MOVE covers corner and edge moves
     * and <FB>. They are plain non-final statics compared by value, so they must stay distinct and
     * must not be reassigned while running.
     */
    static int BUTTON_NONE = 0;
    static int BUTTON_RUN = 1;
    static int BUTTON_PAUSE = 2;
    static int BUTTON_MOVE = 3;

    static boolean actionShowing = false;

    ImageView buttonOpenFile;
    ImageView buttonSaveFile;

    ImageView imagePlasmaIgnite3;
    TextView textPlasmaIgnite3;
    Switch switchPauseBeforeCut;
    /**
     * No initializer, so it starts false, the same as stepThruShowing which sets it explicitly.
     */
    static boolean stepThruConnected;
    static boolean stepThruShowing = false;


    /**
     * Update payload sent to the table in 128-character slices on <FUN= requests. Its length is
     * also checked against the table's count on <FUE=.
     *
     * Starts as an empty string rather than null, so string operations on it work before any table
     * data is stored.
     */
    private static String updateTableString = "";

    ImageView buttonUpdateBottomBottom;
    ImageView buttonUpdateBottomLeft;
    ImageView buttonUpdateBottomRight;
    ImageView buttonUpdateTopLeft;
    ImageView buttonUpdateTopTop;
    ImageView buttonUpdateTopRight;
    ImageView buttonUpdateLeftLeft;
    ImageView buttonUpdateRightRight;
    ImageView buttonUpdateCalibrateController;
    ImageView buttonUpdatePlateController;
    ImageView buttonUpdateMoverZ;
    /**
     * Set only by <PH> and cleared by <P> and <TR>.
     */
    static boolean hardPause = false;
    ImageView buttonUpdateCalibrateFindSurface;
    ImageView buttonUpdateCalibrateConfirmCalibrateZ;
    ImageView buttonUpdateCalibrateConfirmMoveTorch;
    ImageView buttonUpdateCalibrateNext;
    ImageView buttonUpdateHomingStop;
    ImageView buttonUpdateMoverStop;
    ImageView buttonUpdateClose;
    ImageView buttonUpdateSelectSend;
    TextView buttonUpdate;
    TextView buttonUpdateAdvancedSetup;

    /**
     * Private and null until a player is created for this instance. Unlike the static fields, it
     * is not shared.
     */
    private MediaPlayer mp;

    RelativeLayout relativeUpdate;
    RelativeLayout relativeUpdateRestart;
    RelativeLayout relativeUpdateHoming;
    RelativeLayout relativeUpdateHome;
    RelativeLayout relativeUpdateCalibrateZ;
    RelativeLayout relativeUpdateCalibrateSurfaceBack;
    RelativeLayout relativeUpdateCalibrateFindSurfaceBack;
    RelativeLayout relativeUpdateCalibrateHeightBack;
    RelativeLayout relativeUpdatePlate;
    TextView changeZSpeed;
    TextView changeXYSpeed;
    RelativeLayout relativeUpdateMover;
    ImageView buttonUpdateHome;

    RelativeLayout relativeUpdateSelect;

    RelativeLayout relativeUpdateCalibrate;
    RelativeLayout relativeUpdateCalibrateConfirm;

    TextView changeUpdateZSpeed;
    TextView changeUpdateXYSpeed;

    TextView textPlungeHeight;
    TextView textCurrentPlungeHeight;
    ImageView setPlungeHeight;
    RelativeLayout relativeCurrentPlungeHeight;

    TextView textIgniteHeight;
    TextView textCurrentIgniteHeight;
    ImageView setIgniteHeight;
    RelativeLayout relativeCurrentIgniteHeight;
    ImageView setPlasmaHeightsButton;

    TextView textCutHeight;
    TextView textCurrentCutHeight;
    ImageView setCutHeight;
    RelativeLayout relativeCurrentCutHeight;
     TextView textPierceDelay;
    TextView textCurrentPierceDelay;
    RelativeLayout relativeCurrentPierceDelay;
    TextView textMaxFeedrate;
    TextView textCurrentFeedrate;
    RelativeLayout relativeCurrentFeedrate;
    RelativeLayout relativeFeedRateMax;
    TextView textDutyCycle;
    TextView textDutyCycleTime;
    RelativeLayout relativeDimensions;
    ImageView programBackButton;
    ImageView programForwardButton;
    RelativeLayout relativeTest;
    RelativeLayout relativeTestSelect;
    RelativeLayout relativeTestSelect1;
    RelativeLayout relativeTestSelect2;
    RelativeLayout relativeTestSelect3;
    RelativeLayout relativeTestSelect4;
     RelativeLayout relativeTestSelect5;
    RelativeLayout relativeTestSelect6;
    RelativeLayout relativeTestSelect7;
    RelativeLayout relativeGCode;
    TextView tableVersion;
    TextView textFileLabel;

    /**
     * playStatus holds one of PLAY_RUN, PLAY_PAUSE or PLAY_MOVE. It is set in showButtons.
     * Set to PLAY_START when a file transfer finishes without being cancelled.
     */
    int playStatus;

    RelativeLayout relativeSetSafeHeight;
    EditText editSetSafeHeight;
    ImageView confirmButton;
    ImageView confirmCancelButton;
    RelativeLayout relativeConfirm;
    RelativeLayout relativeCutting;

    RelativeLayout relativeProgram;
    static ImageView stepThruButton;
    TextView cuttingTitle;
    ImageView playButton;
    ImageView stopButton;

    RelativeLayout relativeMenu;
    ImageView settingsButton;

    RelativeLayout relativeProgramControl;
    RelativeLayout relativeRenderBlockout;

    RelativeLayout relativeMoveBlockOut;
    RelativeLayout relativeCuttingSettings;

    RelativeLayout relativeCutterControl;
    TextView buttonADCOn;
    TextView buttonPlasmaOn;
    static RelativeLayout relativeEditOptions;
    static RelativeLayout relativeEditRotate;
    static RelativeLayout relativeEditProperties;
    static ImageView closeMetalButton;
    static ImageView selectMetalButton;
    static TextView textViewMetalSelected;
    RelativeLayout relativeCutStyles;
    RelativeLayout relativeViewStyles;
    RelativeLayout relativeStylesCutButton;
    RelativeLayout relativeStylesTorchButton;
    TextView buttonApplyStyleSettings;
    ImageView metalButton;
    RelativeLayout relativeMetal;
    ImageView metalCloseButton;
    ImageView metalLeftButton;
    ImageView metalRightButton;
    TextView metalName;
    boolean newFile;
    RelativeLayout relativeStylesViewButton;
    static TextView textFileName;
    double displayLeft;
    double displayHeight;
    double displayWidth;
    TextView textConfirmZero;
    RelativeLayout relativeConfirmZero;
    TextView textConfirmStart;
    ImageView programStartConfirm;
    RelativeLayout relativeConfirmStart;
    TextView textConfirmPlasma;
    ImageView programPlasmaConfirm;
    RelativeLayout relativeConfirmPlasma;
    int pinSurfaceTriggered;
    /**
     * Standard Bluetooth Serial Port Profile UUID, the service identifier for an RFCOMM serial
     * link. Changing it makes the socket look for a different service on the remote device.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Only this one device is ever tried; connectToBluetooth looks it up by this hardware
     * address.
     *
     * Private static and not final, so it can be replaced at run time. Every instance reads the
     * same value.
     * Replaced by the address picked in bluetoothListView before connectToBluetooth is called.
     */
    private static String address = "00:00:5E:00:53:01";
    RelativeLayout relativeCuttingProgress;
    RelativeLayout relativeCoordinates;
    TextView distanceXYText;
    TextView textMMPerRevolutionXCurrent;
    TextView textMMPerRevolutionXNew;
    TextView textMMPerRevolutionYCurrent;
    TextView textMMPerRevolutionYNew;
    TextView textMMPerRevolutionZCurrent;
    TextView textMMPerRevolutionZNew;
    TextView textSurfaceBackOffStepsScreenCurrent;
    TextView textSurfaceBackOffSteps;
    TextView textStepsPerRevolutionXCurrent;
    TextView textStepsPerRevolutionXNew;
    TextView textStepsPerRevolutionYCurrent;
    TextView textStepsPerRevolutionYNew;
    TextView textStepsPerRevolutionZCurrent;
    TextView textStepsPerRevolutionZNew;
    TextView textStepPulseCurrent;
    TextView textStepPulseNew;
    TextView textStepDividerXCurrent;
    TextView textStepDividerXNew;
    TextView textStepDividerYCurrent;
    TextView textStepDividerYNew;
    TextView textStepDividerZCurrent;
    TextView textStepDividerZNew;
    TextView textPinSurfaceTriggeredCurrent;
    TextView textPinSurfaceTriggeredNew;
    TextView textPinXTriggeredCurrent;
    TextView textPinXTriggeredNew;
    TextView textPinYTriggeredCurrent;
    TextView textPinYTriggeredNew;
    TextView textPinZTriggeredCurrent;
    TextView textPinZTriggeredNew;
    TextView textGantryLengthInStepsXCurrent;
    TextView textGantryLengthInStepsXNew;
    TextView textGantryLengthInStepsYCurrent;
    TextView textGantryLengthInStepsYNew;
    TextView textGantryLengthInStepsZCurrent;
    TextView textGantryLengthInStepsZNew;
    TextView textDutyCycleCoolOffCurrent;
    TextView textDutyCycleCoolOffNew;
    TextView textDutyCycleCutOffCurrent;
    TextView textDutyCycleCutOffNew;
    TextView textSurfaceBackOffMMCurrent;
    TextView textSurfaceBackOffMMNew;
    TextView textMachineSettingsName;
    static ScrollView scrollMessages;
    ImageView buttonMachineSettingsPrevious;
    ImageView buttonMachineSettingsNext;
    ImageView buttonMachineSettingsSend;
    ImageView buttonMachineSettingsReset;
    ImageView buttonMachineSettingsClose;
    /**
     * Set to 0 explicitly. The other mm fields below also start at 0 by Java default.
     */
    float mmZTable = 0;
    int serialSelection;
    TextView textSerialSelection;
    TextView textBaudRate;

    RelativeLayout relativeGrid;
    RelativeLayout relativeGridCover;
    RelativeLayout relativeFileName;
    ImageView resetProgram;
    static int sizerTypeOld;

    /**
     * Test-cut modes. testCut holds one of these values and starts at TC_NONE, so no test cut is
     * active until it is set.
     *
     * testCut is TC_NONE unless a test cut is loaded. Adding a file, or removing the last object
     * while a test is loaded, resets it to TC_NONE and clears the render view.
     */
    static int TC_NONE = 0;
    static int TC_FEEDRATE = 1;
    static int TC_CUT_HEIGHT = 2;
    /**
     * Any value other than TC_NONE makes <SPEC> start a test cut instead of a normal start.
     */
    static int testCut = TC_NONE;
    TextView textTestFeedratePlus1;
    TextView textTestFeedratePlus2;
    TextView textTestFeedratePlus3;
    TextView textTestFeedrateActual;
    TextView textTestFeedrateMinus1;
    TextView textTestFeedrateMinus2;
    TextView textTestFeedrateMinus3;
    ImageView imageTestCutSample;
    TextView textTestZPlus1;
    TextView textTestZPlus2;
    TextView textTestZActual;
    TextView textTestZMinus1;
    TextView textTestZMinus2;
    TextView textTestZMinus3;
    RelativeLayout relativeTestFeedrate;
    RelativeLayout relativeTestZ;
    RelativeLayout relativeTestFeedrateButton;
    RelativeLayout relativeTestZButton;
    RelativeLayout relativeTestFile;
    LinearLayout linearTestCut;
    ImageView testConfirmButton;
    ImageView testConfirmCancelButton;
    ImageView stepThruGridButton;
    ImageView buttonCenter;

    LinearLayout linearTableSettings;

    LinearLayout linearAdvancedSettings;
    LinearLayout linearUpdate;
    LinearLayout linearSurfaceBackoff;
    LinearLayout linearPlasmaIgnite;

    LinearLayout linearDiagnosticsClose;
    LinearLayout linearDiagnosticsSettingsClose;
    TextView buttonDiagnosticsClose;

    EditText textNewValue;

    ImageView imageArcUP;
    ImageView imageArcDOWN;
    ImageView imageArcOK;
    TextView textTableSize;
    /**
     * 0 is shown as CCW and any other value as CW.
     */
    int positiveRotationX;
    int positiveRotationY;
    int positiveRotationZ;
    /**
     * Gantry lengths are kept as long step counts, while the mm and per-step fields below are
     * float. Mixing them in arithmetic promotes the long to float.
     */
    long gantryLengthInStepsForX;
    long gantryLengthInStepsForY;
    long gantryLengthInStepsForZ;
    /**
     * mmX and mmY hold the current position from <XY. The Saved values come from <LP and the Table
     * values from <XYT.
     */
    float mmX;
    float mmXSaved;
    float mmXTable;
    float mmYSaved;
    float mmY;
    float mmYTable;
    float mmZ;
    /**
     * Scale from <XM=, <YM= and <ZM=, copied to renderView when received.
     */
    float mmPerStepX;
    float mmPerStepY;
    float mmPerStepZ;
    static ImageView buttonCutStylesView;
    Switch switchSetSafeHeight;
    Switch switchAutoPartsDiscovery;
    Switch switchKeepOutside;
    Switch switchPiercePoints;
    Switch switchOffsets;
    Switch switchOrderCuts;
    Switch switchFindSurface;

    /**
     * Static, so every instance of this activity shares one socket, and it outlives any single
     * instance. It stays null until a connection is opened.
     */
    private static BluetoothSocket btSocket = null;
    /**
     * Static like the socket it goes with. It is null until assigned, so a write must either check
     * for null or happen only after connecting.
     */
    private static OutputStream outStream = null;
    private BluetoothAdapter bluetoothAdapter;
    Switch switchActivatePlasma;
    RelativeLayout relativeStylesActivatePlasma;

    String actionTitle;

    ImageView gCodeLineForwardButton;
    static TextView textGCodeLine;
    ImageView gCodeLineBackButton;

    String currentSessionFile;


    TextView textCutTimeTotal;

    TextView textPauseBeforeCut;

    /**
     * Sent in order 1 to 7 after the test cut type in <tc.
     */
    double tcValue1;
    double tcValue2;
    double tcValue3;
    double tcValue4;
    double tcValue5;
    double tcValue6;
    double tcValue7;


    TextView textCancel;
    TextView textCurrentValue;
    TextView textCancelNewValue;
    TextView textSetNewValue;
    RelativeLayout relativeInput;
    double cutHeight;
    ImageView imageDutyCycle;
    ImageView imageDutyCycleBack;
    long dutyCycleUpDateTimer;

    Switch switchWaitForArcOK;
    int programStepsZ;
    int pinXTriggered;
    int pinYTriggered;
    int pinZTriggered;
    int stepPulse;
    int plasmaCutter;
    /**
     * Set from the <-<MS> and <-<TS> lines with no check that they fall inside materialList or its
     * thickness lists.
     */
    int materialListSelectedIndex;

    // Settings
    EditText editKerfSize;
    EditText editLeadLength;
    Switch switchTHCOn;
    TextView plasmaSparkValue;

    /**
     * Mirrors fileLineNumberCurrent and is set from the same request number.
     * A double, while fileLineNumberCurrent is an int. Comparing the two converts the int to
     * double.
     */
    double fileLineNumber;
    int fileLineNumberCurrent;
    /**
     * Positions in steps from <X=, <Y= and <Z=. The Program variants come from <XP=, <YP= and
     * <ZP=.
     * Step positions are doubles, so fractional step counts are kept rather than truncated.
     */
    double stepsX, stepsY, stepsZ, stepsXProgram, stepsYProgram, stepsZProgram;
    /**
     * A boxed Double, unlike the primitive doubles around it. It starts as null rather than 0, and
     * unboxing it before assignment throws a NullPointerException.
     */
    Double pierceDelay;
    int inputType;

    ImageView imageVoltageDividerActive;
    ImageView imageTower;

    ImageView ledX0;
    ImageView ledX1;
    ImageView ledY0;
    ImageView ledY1;
    ImageView ledZ0;
    ImageView ledZ1;

    Uri readingFileUri;
    /**
     * Time in ms of the last received chunk, written by the worker thread.
     */
    long lastCommunicationTimeStamp;
    /**
     * 0 means no size chosen. 1 to 4 map to the four sizes shown in the size labels.
     */
    int tableSize;
    ImageView menuCloseButton;
    long dutyCycleCoolOff;
    long dutyCycleCutOff;

    Switch switchShowG00Movements;

    RelativeLayout relativeRotateOptions;
    RelativeLayout relativeRotateValueBack;
    TextView rotateValueLabel;
    RelativeLayout relativeRotateValueTypeBack;
    TextView rotateTypeLabel;

    ImageView gradientFull;
    ImageView gCodeLineBackSkipButton;
    ImageView gCodeLineForwardSkipButton;

    RelativeLayout relativeDiagnostics;
    RelativeLayout relativeRedAlarm;
    RelativeLayout relativeSurfaceBackoff;
    ImageView buttonSendSurfaceBackOff;

    double surfaceHeightBackOffMM;
    /**
     * Stays 0 until a <VM= message parses. The connection timeout is armed only once it is
     * non-zero.
     */
    double brainVersion;


    /**
     * Set from <MACH fields 8 to 10. These are not compared for settingsMatch.
     * Despite the upper-case names, these and the setting fields below are mutable instance
     * fields, not constants. Each new instance starts them at 0.
     */
    double MM_PER_REVOLUTION_X, MM_PER_REVOLUTION_Y, MM_PER_REVOLUTION_Z;
    long SERIAL_BAUD_RATE;

    double plungeHeight;
    double igniteHeight;
    /**
     * Compared against each new <MACH message. Any change clears settingsMatch.
     */
    double STEPS_PER_REVOLUTION_Z, STEPS_PER_REVOLUTION_X, STEPS_PER_REVOLUTION_Y;
    long STEP_DIVIDER_X, STEP_DIVIDER_Y, STEP_DIVIDER_Z;

    /**
     * Held in mm units. Inch entries are multiplied by 25.4 before they land here.
     */
    float feedRate;
    float feedRateMaximum;
    private InputStream inStream = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private ArrayList<String> bluetoothDeviceList = new ArrayList<String>();
    /**
     * A named material, its thickness options and which one is selected.
     */
    class Material{
        /**
         * One per "<-<M>" line; the loader sets name and thickness only, so selectedIndex stays 0
         * there.
         */
        String name;
        int selectedIndex;
        ArrayList<Thickness> thickness;
        /**
         * The list is created here so thickness is never null on a new Material.
         */
        Material(){
            thickness = new ArrayList<>();
        }
    }

    ArrayList<Table> tableList = new ArrayList<>();
    /**
     * Starts at 1, so tableList needs at least two entries before selectTable is called.
     */
    int tableListSelectedIndex = 1;
    boolean settingsMatch = false;
    boolean updateHomingStopped = false;
    double tcValueSelected = 0.0;
    /**
     * Appends the platform line separator and sends the bytes in the default charset. When not
     * connected, the data is dropped with only a log line; write failures are logged and not
     * passed to the caller.
     */
    private static void writeData(String data) {
        if (connected) {
            data += System.getProperty("line.separator");
            byte[] msgBuffer = data.getBytes();
            try {
                Log.e("<--", data);
                outStream.write(msgBuffer);
            } catch (IOException e) {
                Log.d("MA", "Bug while sending stuff", e);
            }
        }
        else {Log.e("MA","Not Connected to Go Fab Plasma");}
    }

    /**
     * Follows the same connection rule as writeData: nothing is sent while disconnected, and
     * IOExceptions are only logged.
     */
    private static void writeBinaryMovement(Movement m) {
        if (connected) {

            try {
                m.writeBinary(outStream);
            } catch (IOException e) {
                Log.d("MA", "Bug while sending stuff", e);
            }
        }
        else {Log.e("MA","Not Connected to Go Fab Plasma");}
    }

    /**
     * Sends one 40-byte slice of updateTableBytes, which must already be loaded. Segment 3 covers
     * bytes 120 to 159. Arrays.copyOfRange pads with zero bytes past the end of the array and
     * throws if the start is negative or beyond the end.
     */
    private static void sendUpdateSegment(int segmentNumber){
        if(connected) {
            // each update segment is 40 bytes long
            byte[] segment = Arrays.copyOfRange(updateTableBytes, segmentNumber*40,segmentNumber*40+40);
            try {
                outStream.write(segment);
            } catch (IOException e) {
                Log.d("MA", "Bug while sending stuff", e);
            }
        }
        else {Log.e("MA","Not Connected to Go Fab Plasma");}
    }


    /**
     * Object here is the class of that name in this package, which takes precedence over
     * java.lang.Object. The new object is added inside the currently selected entry of
     * renderView.objects, so objectIndex must be a valid index; with -1 the get call throws.
     */
    public static Object addObject(double x, double y)
    {
        Object object = new Object();
        object.setPosition(x,y,0);
        renderView.objects.get(renderView.objectIndex).addObject(object);
        Log.e("MA","Object Created");
        return object;
    }

    public static void addPoint(Point point)
    {

    }

    /**
     * Refreshes the edit panel from the selected object. It is skipped while actionShowing is set,
     * and does nothing when there are no objects or the index is past the end.
     */
    public static void updateObject()
    {
        Log.e("MA","Updating Object: " + String.valueOf(renderView.objectIndex));
        if(actionShowing)
        {
            Log.e("MA","Action Showing - updateObject() Ignored");
            return;
        }
        // The "#" integer digit is optional, so 0.5 shows as ".5000".
        DecimalFormat df = new DecimalFormat("#.0000");
        if(renderView.objects.size() == 0){return;}
        if(renderView.objectIndex > -1) {
            if(renderView.objectIndex >= renderView.objects.size()){return;}
            Object obj = renderView.objects.get(renderView.objectIndex);
            textFileName.setText(obj.mFile);
            relativeEdit.setVisibility(View.VISIBLE);
            relativeAddObject.setVisibility(View.VISIBLE);
            textObjectReSize.setText(df.format(obj.mScale));
            if(measurementsAreInMM)
            {
                textObjectX.setText(df.format(obj.getX()));
                textObjectY.setText(df.format(obj.getY()));
                // Width and height include mScale; X and Y are shown unscaled.
                textObjectWidth.setText(df.format(obj.mScale*obj.getWidth()));
                textObjectHeight.setText(df.format(obj.mScale*obj.getHeight()));
            }
            else {
                // Inch mode divides by 25.4, so a Y of 50.8 mm shows as 2.0000.
                textObjectX.setText(df.format(obj.getX()/25.4));
                textObjectY.setText(df.format(obj.getY()/25.4));
                textObjectWidth.setText(df.format(obj.mScale*obj.getWidth()/25.4));
                textObjectHeight.setText(df.format(obj.mScale*obj.getHeight()/25.4));
            }
        }
        else
        {
            Log.e("MA","No object selected");
            textFileName.setText("All Objects");
            relativeEdit.setVisibility(View.INVISIBLE);
            relativeAddObject.setVisibility(View.INVISIBLE);
            if(measurementsAreInMM) {
                textObjectX.setText("*");
                textObjectY.setText("*");
            }
            else {
                textObjectX.setText("*");
                textObjectY.setText("*");
            }

        }
    }
    /**
     * Acts once per send: it clears fileSent, so later calls do nothing until the flag is set
     * again.
     */
    public static void showSendButton()
    {
        if(!fileSent){return;}
        fileSent = false;
        sendButton.setImageResource(R.drawable.sendbutton);
    }
    DecimalFormat twoDecimal = new DecimalFormat("0.00");
    long connectionTrackerTimeoutInMilliseconds = 10000;
    boolean checkForConnection = false;
    boolean waitingForUpdateRestart = false;
    double brainVersionSupported = 2.0;
    double version = 1;
    double oldVersion = 0;
    GCodeParser gCodeParser = new GCodeParser(this);
    long machineNonCutFeedRateInMM = 2000;  //non-cutting feedrate in mm/min
    long cuttingFeedrate = 1;
    double cuttingHeight = 1.0;          //cutting height of the torch above the work piece
    long pierceTimeInSeconds = 15;
    long pierceDelayInSeconds = 1;
    GetPath getPath = new GetPath();
    int FILE_NEW = 0;
    int FILE_SESSION = 1;
    boolean fileOpened = false;
    boolean parsePiercePointsUsingZAxis = false;
    ArrayList<Material> materialList = new ArrayList<>();    // Material List
    ImageView xUp, xDown, yUp, yDown, thicknessLeftButton, thicknessRightButton,zUp,zDown, topLeft,topTop,topRight,xUpdateUp,xUpdateDown,yUpdateUp,yUpdateDown,zUpdateUp,zUpdateDown,zoomButton;
    TextView textX, textY, upGridValue,upSpacingValue, thicknessName, textZ, textTitle, textYes,textTestZPlus3,textVoltageDividerActive,
            textUpdateSelectSend,textUpdateSelect5x10, textUpdateSelect4x8, textUpdateSelect4x10, textUpdateSelect4x4,textUpdateHomingMessage,textZMultiplierCurrent,textZMultiplierNew;
    String xyChange;
    String zChange;
    double zMultiplier;

    boolean currentMetalSettings = false;
    int thicknessListSelectedIndex;
    boolean rotateInRadians = false;
    double rotateAmountInDegrees = 90;
    double leadLength = 10;
    double kerfSize = 1.5;
    boolean voltageDividerActive = false;

    int IT_FEEDRATE = 0;
    int IT_IGNITE_HEIGHT = 1;
    int IT_PLUNGE_HEIGHT = 2;
    int IT_CUT_HEIGHT = 3;
    int IT_PIERCE_DELAY = 4;
    int IT_ROTATION = 5;
    int IT_SAVEFILE = 6;
    int IT_OBJECT_X = 7;
    int IT_OBJECT_Y = 8;
    int IT_FEEDRATE_CURRENT = 9;
    int IT_IGNITE_HEIGHT_CURRENT = 10;
    int IT_PLUNGE_HEIGHT_CURRENT = 11;
    int IT_CUT_HEIGHT_CURRENT = 12;
    int IT_PIERCE_DELAY_CURRENT = 13;
    int IT_OBJECT_RESIZE = 14;
    int IT_OBJECT_WIDTH = 15;
    int IT_OBJECT_HEIGHT = 16;
    int IT_TABLE_SERIAL_SECTION = 17;
    int IT_TABLE_SIZE = 18;
    int IT_TABLE_NAME = 19;
    int IT_TABLE_STEP_PULSE = 20;
    int IT_TABLE_DUTYCYCLE_CUTOFF = 21;
    int IT_TABLE_DUTYCYCLE_COOLOFF = 22;
    int IT_TABLE_DUTYCYCLE_UPDATE_TIMER = 23;
    int IT_TABLE_POSITIVE_ROTATION_X = 24;
    int IT_TABLE_POSITIVE_ROTATION_Y = 25;
    int IT_TABLE_POSITIVE_ROTATION_Z = 26;
    int IT_TABLE_PIN_TRIGGERED_X = 27;
    int IT_TABLE_PIN_TRIGGERED_Y = 28;
    int IT_TABLE_PIN_TRIGGERED_Z = 29;
    int IT_TABLE_PIN_TRIGGERED_SURFACE = 30;
    int IT_TABLE_STEP_DIVIDER_X = 31;
    int IT_TABLE_STEPS_PER_REVOLUTION_X = 32;
    int IT_TABLE_MM_PER_REVOLUTION_X = 33;
    int IT_TABLE_STEP_DIVIDER_Y = 34;
    int IT_TABLE_STEPS_PER_REVOLUTION_Y = 35;
    int IT_TABLE_MM_PER_REVOLUTION_Y = 36;
    int IT_TABLE_STEP_DIVIDER_Z = 37;
    int IT_TABLE_STEPS_PER_REVOLUTION_Z = 38;
    int IT_TABLE_MM_PER_REVOLUTION_Z = 39;
    int IT_TABLE_GANTRY_LENGTH_IN_STEPS_X = 40;
    int IT_TABLE_GANTRY_LENGTH_IN_STEPS_Y = 41;
    int IT_TABLE_GANTRY_LENGTH_IN_STEPS_Z = 42;
    int IT_TABLE_SURFACE_BACKOFF_MM = 43;
    int IT_TABLE_Z_MULTIPLIER = 44;
    int IT_Z_AXIS_SAFE_HEIGHT = 45;

    byte[] readBuffer = new byte[1024];
    int readBufferPosition = 0;
    /**
     * 13 is the carriage-return byte.
     */
    byte delimiter = 13;
    volatile boolean readingBT = false;
    boolean lookingForGoFab = false;
    /**
     * Created while the Activity is constructed, so it posts to the main thread's looper.
     * Background threads use it for every view change.
     */
    Handler handler = new Handler();
    volatile boolean stopWorker = false;

    /**
     * Message types passed to showMessageScreen and compared with ==, so each value must stay
     * distinct. 18 is not used.
     */
    int MESSAGE_READ = 0;
    int MESSAGE_SEND = 1;
    int MESSAGE_HOME = 2;
    int MESSAGE_START = 3;
    int MESSAGE_PLASMAON = 4;
    int MESSAGE_BAD_MATERIALS_FILE = 5;
    int MESSAGE_NO_PIERCE_POINTS = 6;
    int MESSAGE_UPDATE = 7;
    int MESSAGE_UPDATE_SENT = 8;
    int MESSAGE_DIAGNOSTICS = 9;
    int MESSAGE_UPDATE_FILE = 10;
    int MESSAGE_BLUETOOTH_OFF = 11;
    int MESSAGE_BLUETOOTH_NOTPAIRED = 12;
    int MESSAGE_NOT_UPDATE = 13;
    int MESSAGE_UPDATE_COMPLETED = 14;
    int MESSAGE_BAD_FILE = 15;
    int MESSAGE_TC_FEEDRATE = 16;
    int MESSAGE_TC_CUT_HEIGHT = 17;
    int MESSAGE_STOP = 18;
    int MESSAGE_SAVED_XY = 19;
    int MESSAGE_DISCONNECTED = 20;
    int MESSAGE_BRAIN_VERSION = 21;
    int MESSAGE_PREPARE_UPDATE = 22;
    int MESSAGE_UPDATE_CURRENT = 23;

    boolean startAtHighlight = false;
    boolean startPlasmaOn = true;
    int EDIT_ZOOMER = 0;
    int EDIT_POINTER = 1;
    int EDIT_RESIZER = 2;
    int EDIT_ROTATOR = 3;
    int EDIT_GRID = 4;
    /**
     * The program origin on the table defaults to 0, 0 until it is set. updateLocation applies it
     * to the render.
     */
    float mmXProgramZero = 0.0f;
    float mmYProgramZero = 0.0f;
    boolean programXY = true;
    int measurementMethod = 0;
    int referencePoint = 0;
    /**
     * Stored in millimetres; 25.4 mm is 1.00 inch.
     */
    double zAxisSafeHeight = 25.4;
    /**
     * Loaded from "<-<ZH>" and shown inversely by switchSetSafeHeight.
     */
    boolean zAxisSafeHeightHome = true;
    boolean updateProgress = false;
    boolean plasmaHeightsShowing = false;
    boolean stepThruGrid = false;
    boolean inkScapeFile = false;
    ArrayList<String> fileLines = new ArrayList<>();
    boolean newUpdateFile = false;
    boolean plasmaOn = false;
    boolean ADCOn = false;
    boolean limitOn = true;
    boolean moveMenuShowing = false;
    boolean xUpPressed = false;
    boolean xDownPressed = false;
    boolean yUpPressed = false;
    boolean yDownPressed = false;
    boolean ignoreS = false;
    boolean zUpPressed = false;
    boolean zDownPressed = false;
    boolean surfaceBackOffShowing = false;
    boolean sendSettings = false;
    boolean settingsStartOver = false;

    int PLAY_START = -1;
    int PLAY_NONE = 0;
    int PLAY_RUN = 1;
    int PLAY_PAUSE = 2;
    int PLAY_MOVE = 3;


    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Add the name and address to an array adapter to show in a ListView

                bluetoothDeviceList.add(device.getName() + "\n" + device.getAddress());
                // Every discovery appends a new entry, so a device reported twice is listed twice,
                // and the adapter is rebuilt each time. A device with no name appears as "null".
                Log.i("BT", device.getName() + "\n" + device.getAddress());
                bluetoothListView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, bluetoothDeviceList));
            }
        }
    };

    /**
     * Splits microseconds into whole milliseconds for the Timestamp and puts the leftover
     * microseconds into its nanosecond field. Example: 1,500,250 µs gives millis 1,500, so the
     * Timestamp already holds 500,000,000 ns for the .500 s, and the 250 µs remainder adds 250,000
     * ns for 500,250,000.
     */
    public static Timestamp getTimestampFromMicros(long pMicros)
    {
        long millis = TimeUnit.MICROSECONDS.toMillis(pMicros);
        // microseconds left over after the whole milliseconds
        long remainderInMicros = pMicros - TimeUnit.MILLISECONDS.toMicros(millis);
        Timestamp ts = new Timestamp(millis);
        long nanos = ts.getNanos() + TimeUnit.MICROSECONDS.toNanos(remainderInMicros);
        // For non-negative input the sum stays below one second of nanoseconds, so the int cast
        // cannot overflow.
        ts.setNanos((int) nanos);
        return ts;
    }

    /**
     * Formats a duration as minutes and two-digit seconds, and minutes never roll over into hours.
     * Example: 125,000,000 µs is 125 s, giving "2:05"; 3,700 s gives "61:40".
     */
    public static String calculateTime(long microSeconds)
    {
        int day;
        long hours;
        long minute;
        long secs;
        long seconds = microSeconds/1000000;
        long minutes = seconds / 60;
        // From here seconds holds only the 0 to 59 remainder past whole minutes.
        seconds-= (minutes*60);

        String secondString = String.valueOf(seconds);
        if(secondString.length() == 1)
        {
            secondString = "0" + secondString;
        }
        day = (int)TimeUnit.SECONDS.toDays(seconds);
        hours = TimeUnit.SECONDS.toHours(seconds) - TimeUnit.DAYS.toHours(day);
        minute = TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.DAYS.toMinutes(day) - TimeUnit.HOURS.toMinutes(hours);
        secs = TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.DAYS.toSeconds(day) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minute);

        return String.valueOf(minutes) + ":" + secondString ;



    }

    DecimalFormat df = new DecimalFormat("#.00");

    /**
     * Clamps the index into 0 to size-1 before use: with 10 movements, 15 becomes 9 and -3 becomes
     * 0. With no movements, gCodeActiveIndex keeps its old value.
     */
    static void setgCodeActiveIndexTo(int index, boolean informTable){

        if( renderView.movementsFinal.size() == 0) {
            //Nothing to show
            return;
        }

        gCodeActiveIndex = index;

        if ( gCodeActiveIndex < 0) gCodeActiveIndex = 0;
        if ( gCodeActiveIndex >= renderView.movementsFinal.size()) gCodeActiveIndex = renderView.movementsFinal.size()-1;
        Log.e("ActiveIndex", String.valueOf(gCodeActiveIndex));
        renderView.setMovementNumber(gCodeActiveIndex);
        String newGCodeString = String.valueOf(gCodeActiveIndex) +
                ": " + renderView.movementsFinal.get(gCodeActiveIndex).ASCIIStringFromSerial;
        textGCodeLine.setText(newGCodeString);
    }

    /**
     * The G-code is built before the overlay appears and the "<fn>" marker is written. If not
     * connected, writeData drops the marker while the overlay stays shown.
     */
    static void sendFile() {


        renderView.createGCode();
        imageMessageProgress.setVisibility(View.VISIBLE);
        imageMessageProgressBack.setVisibility(View.VISIBLE);
        textBlackoutMessage.setText("Sending file to table");

        writeData("<fn>");

    }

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
                    String width = String.valueOf(renderView.totalWidth + renderView.spacingRight);
                    String height = String.valueOf(renderView.totalHeight + renderView.spacingUp);
                    String total = String.valueOf(renderView.gridTotal);

                    // Same command as confirmButton: width and height are the program's size plus
                    // the spacing.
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

                relativeMachineSettings.setVisibility(View.VISIBLE);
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
                if (changeUpdateXYSpeed.getText().toString().equals("x1")) {
                    changeUpdateXYSpeed.setText("x10");
                    xyChange = "10";
                } else if (changeUpdateXYSpeed.getText().toString().equals("x10")) {
                    changeUpdateXYSpeed.setText("x100");
                    xyChange = "100";
                } else if (changeUpdateXYSpeed.getText().toString().equals("x100")) {
                    changeUpdateXYSpeed.setText("x500");
                    xyChange = "500";
                } else if (changeUpdateXYSpeed.getText().toString().equals("x500")) {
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
                if (changeUpdateZSpeed.getText().toString().equals("x1")) {
                    changeUpdateZSpeed.setText("x10");
                    zChange = "10";
                } else if (changeUpdateZSpeed.getText().toString().equals("x10")) {
                    changeUpdateZSpeed.setText("x100");
                    zChange = "100";
                } else if (changeUpdateZSpeed.getText().toString().equals("x100")) {
                    changeUpdateZSpeed.setText("x500");
                    zChange = "500";
                } else if (changeUpdateZSpeed.getText().toString().equals("x500")) {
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
                } else if (messageType == MESSAGE_UPDATE_FILE || messageType == MESSAGE_BRAIN_VERSION) {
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
                    // tcValueSelected is the value of the row shown as chosen. It is written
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
                renderView.setSizerType(EDIT_GRID);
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
                // Text that is not a number keeps the old value of its field, and of kerf after a
                // bad lead length.
                try {
                    if (measurementsAreInMM) {
                        // Lead length and kerf are stored in mm whatever the display unit. An inch
                        // entry of 0.1 becomes 2.54.
                        leadLength = Double.parseDouble(editLeadLength.getText().toString());
                        kerfSize = Double.parseDouble(editKerfSize.getText().toString());
                    } else {
                        leadLength = Double.parseDouble(editLeadLength.getText().toString())*25.4;
                        kerfSize = Double.parseDouble(editKerfSize.getText().toString())*25.4;
                    }
                } catch (NumberFormatException e) {
                    /** do nothing */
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
                    try {
                        if (measurementsAreInMM) {
                            zAxisSafeHeight = Double.parseDouble(editSetSafeHeight.getText().toString());
                        } else {
                            zAxisSafeHeight = Double.parseDouble(editSetSafeHeight.getText().toString())*25.4;
                        }
                    } catch (NumberFormatException e) {
                        /** do nothing */
                    }
                }

                saveMaterials();
                hideStepThruAction();
                showSendButton();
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
                    String width = String.valueOf(renderView.totalWidth + renderView.spacingRight);
                    String height = String.valueOf(renderView.totalHeight + renderView.spacingUp);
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
                            rotateValueLabel.setText(df.format(Math.toRadians(rotateAmountInDegrees)));
                        } else {
                            rotateAmountInDegrees = newReturnVal;
                            rotateValueLabel.setText(df.format(rotateAmountInDegrees));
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
                    double newReturnVal;
                    try {
                        newReturnVal = Double.parseDouble(returnValue);
                        if (measurementsAreInMM) {
                            RenderView.objects.get(RenderView.objectIndex).setX(newReturnVal);
                            textObjectX.setText(String.valueOf(newReturnVal));
                        } else {
                            RenderView.objects.get(RenderView.objectIndex).setX(newReturnVal * 25.4);
                            textObjectX.setText(String.valueOf(newReturnVal));
                        }
                        renderView.buildPaths();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_OBJECT_Y) {
                    double newReturnVal;
                    try {
                        newReturnVal = Double.parseDouble(returnValue);
                        if (measurementsAreInMM) {
                            RenderView.objects.get(RenderView.objectIndex).setY(newReturnVal);
                            textObjectY.setText(String.valueOf(newReturnVal));
                        } else {
                            RenderView.objects.get(RenderView.objectIndex).setY(newReturnVal * 25.4);
                            textObjectY.setText(String.valueOf(newReturnVal));
                        }
                        renderView.buildPaths();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_FEEDRATE_CURRENT || inputType == IT_IGNITE_HEIGHT_CURRENT ||
                    inputType == IT_PLUNGE_HEIGHT_CURRENT || inputType == IT_CUT_HEIGHT_CURRENT) {
                    float newReturnVal;
                    try {
                        newReturnVal = Float.parseFloat(returnValue);
                        if (!measurementsAreInMM) newReturnVal = newReturnVal * 25.4f;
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
                    float newReturnVal;
                    try {
                        newReturnVal = Float.parseFloat(returnValue);
                        if (!measurementsAreInMM) newReturnVal = newReturnVal * 25.4f;
                        // Entering a width sets one uniform scale, not a stretch: mScale is the
                        // wanted width divided by the unscaled width, so height changes in the
                        // same ratio. An object 100 mm wide entered as 50 gives mScale 0.5. In
                        // inch mode, 2 first becomes 50.8 mm, giving 0.508. An unscaled width of 0
                        // makes the double division give infinity.
                        RenderView.objects.get(RenderView.objectIndex).mScale = newReturnVal / RenderView.objects.get(RenderView.objectIndex).getWidth();
                        renderView.buildPaths();
                        updateObject();
                    } catch (NumberFormatException nfe) {
                        // Not a number: keep the old value
                    }
                    relativeBlackout.setVisibility(View.INVISIBLE);
                }
                if (inputType == IT_OBJECT_HEIGHT) {
                    float newReturnVal;
                    try {
                        newReturnVal = Float.parseFloat(returnValue);
                        if (!measurementsAreInMM) newReturnVal = newReturnVal * 25.4f;
                        // Same rule as the width entry, worked from the unscaled height. An object
                        // 40 mm high entered as 20 gives mScale 0.5, so the width halves as well.
                        RenderView.objects.get(RenderView.objectIndex).mScale = newReturnVal / RenderView.objects.get(RenderView.objectIndex).getHeight();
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
                if (inputType == IT_TABLE_STEP_PULSE) {
                    int newReturnVal;
                    try {
                        newReturnVal = Integer.parseInt(returnValue);
                        stepPulse = newReturnVal;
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
                    rotateValueLabel.setText(df.format(rotateAmountInDegrees));
                }
                else {
                    rotateInRadians = true;
                    rotateTypeLabel.setText("Radians");
                    rotateValueLabel.setText(df.format(Math.toRadians(rotateAmountInDegrees)));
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
                        dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale), 1,
                        dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale));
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
                        dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getWidth()), 1,
                        dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getWidth()));
                else
                    getNewValue(IT_OBJECT_WIDTH, true, "Enter a new Object Width",
                            dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getWidth()/25.4), 1,
                            dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getWidth()/25.4));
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
                        dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getHeight()), 1,
                        dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getHeight()));
            else
                getNewValue(IT_OBJECT_HEIGHT, true, "Enter a new Object Height",
                        dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getHeight()/25.4), 1,
                        dfObjectReSize.format(RenderView.objects.get(RenderView.objectIndex).mScale*RenderView.objects.get(RenderView.objectIndex).getHeight()/25.4));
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
                            dfStart.format(RenderView.objects.get(RenderView.objectIndex).getX()), 1,
                            dfStart.format(RenderView.objects.get(RenderView.objectIndex).getX()));
                else
                    getNewValue(IT_OBJECT_X, true, "Enter a new starting X",
                            dfStart.format(RenderView.objects.get(RenderView.objectIndex).getX()/25.4), 1,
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
                            dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY()), 1,
                            dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY()));
                    textCurrentValue.setText(dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY()));
                    textNewValue.setText(dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY()));
                } else {
                    getNewValue(IT_OBJECT_Y, true, "Enter a new starting Y",
                            dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY()/25.4), 1,
                            dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY()/25.4));
                    textCurrentValue.setText(dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY()/25.4));
                    textNewValue.setText(dfStart.format(RenderView.objects.get(RenderView.objectIndex).getY()/25.4));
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
                renderView.spacingRight++;
                rightSpacingValue.setText(String.valueOf(renderView.spacingRight));
                setGridRenderViewSize();
            }
        });
        subtractRightSpacingButton = (ImageView) findViewById(R.id.subtractRightSpacingButton);
        subtractRightSpacingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spacing stops at 0. The label and render size are refreshed on every press.
                if (renderView.spacingRight > 0) renderView.spacingRight--;
                rightSpacingValue.setText(String.valueOf(renderView.spacingRight));
                setGridRenderViewSize();
            }
        });
        rightSpacingValue = (TextView) findViewById(R.id.rightSpacingValue);
        addUpSpacingButton = (ImageView) findViewById(R.id.addUpSpacingButton);
        addUpSpacingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderView.spacingUp++;
                upSpacingValue.setText(String.valueOf(renderView.spacingUp));
                setGridRenderViewSize();
            }
        });
        subtractUpSpacingButton = (ImageView) findViewById(R.id.subtractUpSpacing);
        subtractUpSpacingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renderView.spacingUp > 0) renderView.spacingUp--;
                upSpacingValue.setText(String.valueOf(renderView.spacingUp));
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
                renderView.setSizerType(EDIT_GRID);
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
                    // Saved before setSizerType(EDIT_ZOOMER) so that closing can restore it.
                    sizerTypeOld = RenderView.viewSizerType;
                    renderView.setSizerType(EDIT_ZOOMER);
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
                if (changeXYSpeed.getText().toString().equals("x1")) {
                    changeXYSpeed.setText("x10");
                    xyChange = "10";
                } else if (changeXYSpeed.getText().toString().equals("x10")) {
                    changeXYSpeed.setText("x100");
                    xyChange = "100";
                } else if (changeXYSpeed.getText().toString().equals("x100")) {
                    changeXYSpeed.setText("x500");
                    xyChange = "500";
                } else if (changeXYSpeed.getText().toString().equals("x500")) {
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
                if (changeZSpeed.getText().toString().equals("x1")) {
                    changeZSpeed.setText("x10");
                    zChange = "10";
                } else if (changeZSpeed.getText().toString().equals("x10")) {
                    changeZSpeed.setText("x100");
                    zChange = "100";
                } else if (changeZSpeed.getText().toString().equals("x100")) {
                    changeZSpeed.setText("x500");
                    zChange = "500";
                } else if (changeZSpeed.getText().toString().equals("x500")) {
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
        setIgniteHeight.setEnabled(false);
        setIgniteHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<pi>");
            }
        });
        setPlungeHeight = (ImageView) findViewById(R.id.plasmaPlungeHeightButton);
        setPlungeHeight.setEnabled(false);
        setPlungeHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeData("<pp>");
            }
        });
        setCutHeight = (ImageView) findViewById(R.id.plasmaCutHeightButton);
        setCutHeight.setEnabled(false);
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
                // The display size is stored in RenderView statics.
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
        if (isDevice()) selectMaterial(materialListSelectedIndex);
        // When isDevice() is false, connected is set so controls that check it, such as the table
        // view toggle, still respond.
        if (!isDevice()) connected = true;
    }

    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream, which
        // readFile needs for openInputStream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("MA", "File Selected");

        switch (requestCode) {
            case FILE_SELECT_CODE:
                if (resultCode == RESULT_OK) {
                    // Get the Uri of the selected file
                    readingFileUri = data.getData();
                    Log.e("MA", "File Uri: " + readingFileUri.toString());
                    // Get the path
                    File file = new File(readingFileUri.getPath());
                    Log.e("MA", "File: " + file.toString());
                    // Each newly chosen file starts without the Z-axis pierce mode.
                    parsePiercePointsUsingZAxis = false;
                    // An update file is only acknowledged, not parsed. The flag is cleared after
                    // either path, so the next pick is read as a drawing.
                    if (newUpdateFile) {
                        relativeDiagnostics.setVisibility(View.INVISIBLE);
                        popUp("Update File Accepted");
                    } else {
                        readFile(readingFileUri);
                    }

                    newUpdateFile = false;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void readFile(final Uri uri) {

        hideStepThruAction();
        renderView.resetDisplayForNewObject();

        buttonCutStylesView.setImageResource(R.drawable.stylesbutton);

        gridButton.setImageResource(R.drawable.gridbutton);

        Log.e("MA", "Reading file...");
        String path = uri.getPath();
        File f = new File(path);
        textFileName.setText(f.getName());

        showMessageScreen(MESSAGE_READ, "Please wait..");
        inkScapeFile = false;
        testCut = TC_NONE;
        relativeTestFile.setVisibility(View.INVISIBLE);

        renderView.reset();
        // resetObjects runs only when newFile is set.
        if (newFile) {
            renderView.resetObjects();
        }

        relativeAddObject.setVisibility(View.VISIBLE);

        // The active G-code line starts from the first line of the new file.
        gCodeActiveIndex = 0;

        renderView.newObject(f.getName());

        Log.e("MA", "Attempting to create output file");

        File sdCard = Environment.getExternalStorageDirectory();
        String data = sdCard.getAbsolutePath() + "/GoFabCNC/LastSession";
        File baseDirectory = new File(data);
        if (!baseDirectory.exists()) {
            baseDirectory.mkdirs();
        }
        FileWriter fstream = null;
        // The session copy goes to GoFabCNC/LastSession under external storage, named from the
        // index left by newObject; objectIndex 2 gives object2.ses. mkdirs also creates any
        // missing parent folders.
        File outputFile = new File(baseDirectory, "object" + String.valueOf(renderView.objectIndex) + ".ses");
        try {
            outputFile.createNewFile();
            try {
                fstream = new FileWriter(outputFile);
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }

        Log.e("MA", "Output File created");

        // Every accepted, cleaned line is echoed to this session file by the reading thread, when
        // it could be opened. It is flushed and closed after the loop, on both the success and the
        // error path.
        final PrintWriter out = fstream == null ? null : new PrintWriter(fstream);

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(outputFile);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }

        relativeGridCover.setVisibility(View.GONE);

        gridButton.setImageResource(R.drawable.gridbutton);
        gridLabelConfirm.setText("Grid OFF");
        gridButtonConfirm.setImageResource(R.drawable.gridbutton);
        reSizerButton.setImageResource(R.drawable.resizerbutton);
        rotateButton.setImageResource(R.drawable.rotatebutton);
        pointerButton.setImageResource(R.drawable.pointerbutton);

        Log.e("MA", "Opening GCodeParser");

        // A fresh parser for each file, carrying the current Z-axis pierce choice.
        final GCodeParser tempParser = new GCodeParser(MainActivity.this);
        tempParser.resetProcessor();
        tempParser.parsePiercePointsUsingZAxis = parsePiercePointsUsingZAxis;
        fileLines.clear();

        fileSent = false;

        sendButton.setImageResource(R.drawable.sendbutton);
        sendButton.setEnabled(true);

        // Parsing runs off the UI thread so the "Please wait.." screen stays responsive. All view
        // changes from it go back through handler.post.
        Runnable runnable = new Runnable() {
            public void run() {
                Log.e("MA", "Opening file to read");
                ContentResolver contentResolver = getContentResolver();
                BufferedReader reader = null;
                try {
                    InputStream instream = contentResolver.openInputStream(uri);
                    reader = new BufferedReader(new InputStreamReader(instream));
                } catch (Exception e) {
                    Log.e("MA", "Unable to open uri");
                }
                long linesRead = 0;
                String myLine = null;
                try {
                    myLine = reader.readLine();
                } catch (Exception e) {
                    Log.d("MA", "Unable to read file");
                    tempParser.errorReadingFile = true;
                }

                // Each line is cleaned and then parsed. The first line that sets errorReadingFile
                // ends the loop and is neither kept nor written, while earlier lines stay in
                // fileLines and in the session file. A read exception leaves myLine null, ends
                // the loop and sets errorReadingFile, so the file is refused.
                while (myLine != null) {
                    myLine = cleanFileLine(myLine);
                    tempParser.processMessage(myLine);
                    if (tempParser.errorReadingFile) {
                        myLine = null;
                    } else {
                        fileLines.add(myLine);
                        if (out != null) out.println(myLine);
                        fileLineNumber++;
                        final float progress = (float) fileLineNumber / linesRead;
                        final int progressInt = (int) (100 * progress);
                        handler.post(new Runnable() {
                            public void run() {
                            }
                        });

                        myLine = null;
                        try {
                            myLine = reader.readLine();
                        } catch (Exception e2) {
                            tempParser.errorReadingFile = true;
                        }
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        relativeMessageButtons.setVisibility(View.INVISIBLE);
                    }
                });
                if (out != null) {
                    out.flush();
                    out.close();
                }
                try {
                    if (reader != null) reader.close();
                } catch (IOException e) {
                    Log.e("MA", "Unable to close uri");
                }
                Log.d("MA", "Finished Reading file");
                Log.d("MA", "Lines = " + String.valueOf(fileLines.size()));
                fileOpened = true;

                // fileLineNumber is a field that counts across calls, so it is reset for the next
                // file.
                fileLineNumber = 0;

                // This runs only after the whole file has been read. keepOuterPart is taken from
                // the switch at this moment, not when the file was chosen.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (!tempParser.errorReadingFile) { //success !!

                            relativeEdit.setVisibility(View.VISIBLE);
                            relativeBlackout.setVisibility(View.INVISIBLE);

                            Log.e("MA", "Object Details...");
                            Log.e("MA", "MinX = " + String.valueOf(tempParser.minX));
                            Log.e("MA", "MaxX = " + String.valueOf(tempParser.maxX));
                            Log.e("MA", "MinY = " + String.valueOf(tempParser.minY));
                            Log.e("MA", "MaxY = " + String.valueOf(tempParser.maxY));
                            double objectWidth = tempParser.maxX - tempParser.minX;
                            double objectHeight = tempParser.maxY - tempParser.minY;
                            Log.e("MA", "Width = " + String.valueOf(objectWidth));
                            Log.e("MA", "Height = " + String.valueOf(objectHeight));

                            //determine if this part should discover inner or outer parts
                            boolean keepOuterPart = switchKeepOutside.isChecked();
                            renderView.discoverParts(keepOuterPart);
                            //frame the object(s)
                            renderView.buildPaths();
                            renderView.frameObjects();
                            // Raw lines are only needed until paths are built, so they are dropped
                            // here.
                            fileLines.clear();
                            renderView.setSizerType(EDIT_ZOOMER);
                            renderView.ignoreTouch = false;
                            zoomButton.setImageResource(R.drawable.zoombrightbutton);
                            zoomButton.setVisibility(View.VISIBLE);
                            reSizerButton.setVisibility(View.VISIBLE);
                            rotateButton.setVisibility(View.VISIBLE);
                            // The Z-axis choice is cleared before the pierce-point message, so a
                            // retry must set it again before readFile copies it into the parser.
                            parsePiercePointsUsingZAxis = false;

                            renderView.createGCode();
                            calculateTotalTime();
                            updateObject();
                            saveObjectFile();
                            // The send button is shown here only with a table connected. Otherwise
                            // a later successful connect shows it, because fileOpened is set.
                            if (connected) {
                                sendButton.setImageResource(R.drawable.sendbutton);
                                sendButton.setVisibility(View.VISIBLE);
                                sendButton.setEnabled(true);
                            }
                            // A missing pierce point does not reject the file. The object is kept
                            // and G-code is already created; the message only offers a Z-axis
                            // retry.
                            if (!tempParser.piercePointsFound) {
                                showMessageScreen(MESSAGE_NO_PIERCE_POINTS, "Could not find Pierce Points in this file.\nTry to use Z Axis?");
                            }
                        } else { //file not readable
                            // On a parse error the partly built object is dropped, and objectIndex
                            // goes back to 0 before paths are rebuilt.
                            renderView.removeObject(renderView.objectIndex);
                            renderView.objectIndex = 0;
                            renderView.disableOffsets();
                            renderView.buildPaths();
                            showMessageScreen(MESSAGE_BAD_FILE, "This file is not readable by Go Fab CNC");
                        }
                    }
                });
            }
        };
        Thread readFileThread = new Thread(runnable);
        readFileThread.start();
    }

    public void createMaterialList(ArrayList<Material> newMaterailList) {
        // The passed list itself is kept, not a copy, so later changes by the caller show here.
        materialList = newMaterailList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Close errors are ignored since the Activity is going away.
        try {
            if (btSocket != null) {
                btSocket.close();
            }
        } catch (IOException e) {
        }
    }

    void waitForConnection() {
        connectToBluetooth();
    }

    public void connectToBluetooth() {
        Log.e("MA", "Trying to Connect to Bluetooth");
        relativeRedAlarm.setVisibility(View.GONE);
        relativeViewTable.setBackgroundResource(R.drawable.redroundedlayout);
        textViewTable.setText("No Table");
        connected = false;
        stepThruConnected = false;
        stepThruConnectedButton.setVisibility(View.INVISIBLE);
        // The UI is put into the disconnected state first, and sending is disabled until a connect
        // succeeds.
        showButtons(BUTTON_NONE);
        sendButton.setImageResource(R.drawable.sendbuttondark);
        sendButton.setEnabled(false);
        connectButton.setImageResource(R.drawable.towernew0);

        lookingForGoFab = true;
        startTowerAnimation();

        // wait for the reading thread to stop
        stopWorker = true;
        // stopWorker is put back to false only after readingBT has dropped, so the flag is already
        // clear when a new listener is started after this connection.
        while (readingBT) {
        }
        stopWorker = false;

        // The old socket is closed and all references cleared. After a failed attempt, no stale
        // socket or stream from an earlier connection is left.
        if (btSocket != null) {
            try {
                btSocket.close();
                Log.e("MA", "Socket Closed");
            } catch (IOException e) {
                Log.e("MA", "Unable to close Socket");
            }
        }
        mBluetoothAdapter = null;
        btSocket = null;
        outStream = null;

        // connect() blocks, so the whole attempt runs on its own thread and reports back through
        // handler.
        Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A null adapter fails this test and falls through to the null check below, so
                // "off" and "no Bluetooth" get different messages.
                if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessageScreen(MESSAGE_BLUETOOTH_OFF, "Please turn Bluetooth ON in the Settings App of this device to connect to your Go Fab CNC Table.");
                            lookingForGoFab = false;
                            playSound(4);
                        }
                    });
                } else {
                    if (mBluetoothAdapter == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                popUp("Bluetooth Unavailable!");
                                lookingForGoFab = false;
                                playSound(4);
                            }
                        });
                    } else {

                        boolean error = false;

                        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

                        // An ongoing discovery scan slows down or disturbs a connect, so it is
                        // stopped first.
                        mBluetoothAdapter.cancelDiscovery();
                        Log.e("Device", String.valueOf(device));

                        // Get a BluetoothSocket to connect with the given BluetoothDevice
                        try {
                            btSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
                            outStream = btSocket.getOutputStream();
                            // Connect the device through the socket. This will block
                            // until it succeeds or throws an exception
                            btSocket.connect();
                        } catch (IOException connectException) {
                            // The user is told, a device list is offered, and then the half-opened
                            // socket is closed.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    popUp("Cannot connect to Go Fab Plasma");
                                    createBluetoothList();
                                    lookingForGoFab = false;
                                    playSound(4);
                                }
                            });
                            // Set so that only the success branch below marks the table as
                            // connected.
                            error = true;
                            try {
                                Log.e("MA", "Trying to Close Bluetooth");
                                if (btSocket != null) {
                                    Log.e("MA", "Bluetooth Socket available...Closing");
                                    btSocket.close();
                                } else {
                                    Log.e("MA", "Bluetooth Socket NOT available");
                                }
                            } catch (IOException closeException) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        popUp("Unable to end current connection");
                                        lookingForGoFab = false;
                                        playSound(4);
                                    }
                                });
                            }
                        }

                        if (error) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    connectButton.setImageResource(R.drawable.towernew0);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The communication clock starts at the moment the link is up.
                                    lastCommunicationTimeStamp = System.currentTimeMillis();
                                    checkForConnection = true;
                                    // A new link starts with nothing sent, even if a file was sent
                                    // on an earlier connection.
                                    fileSent = false;
                                    connected = true;
                                    lookingForGoFab = false;
                                    relativeViewTable.setBackgroundResource(R.drawable.buttonselected);
                                    textViewTable.setText("View Table");
                                    connectButton.setImageResource(R.drawable.towernewon);
                                    if (fileOpened) {
                                        sendButton.setImageResource(R.drawable.sendbutton);
                                        sendButton.setVisibility(View.VISIBLE);
                                        sendButton.setEnabled(true);
                                    }
                                    relativeCutterControl.setVisibility(View.VISIBLE);
                                    controllerButton.setImageResource(R.drawable.movebutton);
                                    controllerButton.setEnabled(true);

                                    // The listener starts before the first command is written, so
                                    // any reply to it can be read.
                                    beginListenForData();
                                    writeData("<h>");
                                }
                            });
                        }
                    }
                }
            }
        });
        connectThread.start();
    }


    /**
     * Opens the Bluetooth input stream and starts a worker thread that polls it. The thread cuts
     * the bytes into messages at the delimiter and hands each one to handler, where the table's
     * tags are matched in one if/else chain. Order in that chain matters wherever one tag is
     * contained in another.
     */
    public void beginListenForData() {

        try {
            // If the stream cannot be opened, the error is written to the message view and no
            // worker thread is started.
            inStream = btSocket.getInputStream();
        } catch (IOException error) {
            textMessages.append("Unable to connect to incoming stream from Go Fab Plasma\n");
            return;
        }
        Thread workerThread = new Thread(new Runnable() {

            public void run() {
                // The loop runs until the thread is interrupted or stopWorker is set, whether by
                // the timeout below, by a read error or elsewhere.
                while(!Thread.currentThread().isInterrupted() && !stopWorker) {
                    readingBT = true;

                    /** check for connection */
                    if(lastCommunicationTimeStamp + connectionTrackerTimeoutInMilliseconds < System.currentTimeMillis() && checkForConnection && brainVersion != 0){
                        readingBT = false;
                        stopWorker = true;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                connectButton.setImageResource(R.drawable.towernew0);
                                showMessageScreen(MESSAGE_DISCONNECTED, "Would you like to Re-Connect?");
                            }
                        });
                    }

                    try {
                        // available() does not block. The loop therefore keeps cycling when
                        // nothing arrives, and the timeout check above is still evaluated on a
                        // silent link.
                        int bytesAvailable = inStream.available();
                        if (bytesAvailable > 0) {
                            // Any incoming data turns the connection check back on, except while
                            // an update restart is pending. In that state only a message
                            // containing "<H" re-enables it.
                            if(!waitingForUpdateRestart){
                                checkForConnection = true;
                            }
                            // The timeout is measured from the last chunk received, not from the
                            // last complete message.
                            lastCommunicationTimeStamp = System.currentTimeMillis();
                            byte[] packetBytes = new byte[bytesAvailable];
                            inStream.read(packetBytes);
                            new String(packetBytes, "US-ASCII");

                            // A chunk may hold several messages or only part of one. Bytes collect
                            // in readBuffer across reads and become a message only at the
                            // delimiter, which itself is never stored.
                            for (int i = 0; i < bytesAvailable; i++) {
                                byte b = packetBytes[i];
                                if (b == delimiter) {
                                    final byte[] encodedBytes = new byte[readBufferPosition];
                                    System.arraycopy(readBuffer, 0, encodedBytes, 0,
                                            encodedBytes.length);
                                    // Once the delimiter arrives, the buffered bytes form one
                                    // message. For anything longer than one byte the first byte is
                                    // dropped, so a buffer holding "#<S>" yields "<S>". A
                                    // single-byte message is kept whole.
                                    final String s = encodedBytes.length > 1 ? new String(encodedBytes, "US-ASCII").substring(1, encodedBytes.length) : new String(encodedBytes, "US-ASCII");
                                    Log.e("-->", "[" + s + "]");
                                    // The position is reset before posting. The Runnable captures
                                    // only the finished string s, so the next bytes can refill the
                                    // buffer while this message is being handled.
                                    readBufferPosition = 0;


                                    // All view changes and replies to the table happen inside this
                                    // posted Runnable, not on the worker thread. A return anywhere
                                    // below leaves only this Runnable, so the scroll at its end is
                                    // skipped for that message.
                                    handler.post(new Runnable() {
                                        public void run() {

                                            /** Check for restart after update complete */
                                            if (s.contains("<H") && waitingForUpdateRestart) {
                                                Log.e("MA", "Restart after Update Completed");
                                                Log.e("MA", "Now checking for Connection...");
                                                waitingForUpdateRestart = false;
                                                checkForConnection = true;
                                            }

                                            textMessages.append(s + "\n");
                                            if (textMessages.getText().length() > 800) {
                                                textMessages.setText(textMessages.getText().toString().substring(textMessages.getText().length() - 400));
                                            }


                                            if (s.equals("<HO>")) {
                                                playSound(3);
                                            } else if (s.equals("<H>")) {
                                                // <H> is answered with <h> before the sound plays.
                                                writeData("<h>");
                                                playSound(3);
                                            } else if (s.equals("<S>")) {

                                                /** buttons */
                                                renderView.ignoreTouch = false;


                                                hideStepThruAction();

                                                /** check if homing was stopped */
                                                if (relativeMachineSettings.getVisibility() == View.VISIBLE) {
                                                    if (relativeUpdateHoming.getVisibility() == View.VISIBLE) {
                                                        updateHomingStopped = true;
                                                    }
                                                }

                                                // While a jog direction is held, each <S> sends the
                                                // next step in that direction, so jogging continues
                                                // as a chain of moves. '*' fills the positions of
                                                // the axes not being moved.
                                                if (xUpPressed) {
                                                    writeData("<goto<" + xyChange + "<*<*<");
                                                }
                                                if (xDownPressed) {
                                                    writeData("<goto<-" + xyChange + "<*<*<");
                                                }
                                                if (yUpPressed) {
                                                    writeData("<goto<*<" + xyChange + "<*<");
                                                }
                                                if (yDownPressed) {
                                                    writeData("<goto<*<-" + xyChange + "<*<");
                                                }

                                                if (zUpPressed) {
                                                    writeData("<goto<*<*<" + zChange + "<");
                                                }
                                                if (zDownPressed) {
                                                    writeData("<goto<*<*<-" + zChange + "<");
                                                }

                                                // When ignoreS is set, a stop leaves the current
                                                // buttons in place.
                                                if(!ignoreS) {
                                                    showButtons(BUTTON_NONE);
                                                }

                                            }else if(s.equals("<GP>")){
                                                actionTitle = "Running Program";
                                                showButtons(BUTTON_RUN);
                                            } else if (s.equals("<GPA>")) {
                                                relativeZMover.setVisibility(View.VISIBLE);


                                            } else if (s.contains("<VM=")) {
                                                // The value sits between the four-character tag and
                                                // the final character, e.g. "<VM=1.5>" gives "1.5".
                                                // A message no longer than the tag is ignored, and
                                                // an empty or bad number is only logged. The other
                                                // "=" tags below follow the same layout.
                                                if (s.length() > 4) {
                                                    try {
                                                        double num = Double.parseDouble(s.substring(4, s.length() - 1));
                                                        brainVersion = num;
                                                        Log.e("MA", "Brain Version = " + String.valueOf(brainVersion));
                                                        tableVersion.setText(String.valueOf(brainVersion));
                                                        // An older version is still stored and shown. The
                                                        // message screen only warns about it.
                                                        if(brainVersion < brainVersionSupported){
                                                            String output = "Current Version: " + String.valueOf(brainVersion) + "\n";
                                                            output += "Minimum Supported: " + String.valueOf(brainVersionSupported);
                                                            showMessageScreen(MESSAGE_BRAIN_VERSION, output);
                                                        }

                                                    } catch (NumberFormatException e) {
                                                        Log.e("MA", "Error reading Table Version Number");
                                                    }
                                                }
                                            } else if (s.equals("<H?>")) {
                                                relativeDiagnostics.setVisibility(View.INVISIBLE);
                                                relativeMachineSettings.setVisibility(View.INVISIBLE);
                                                showMessageScreen(MESSAGE_HOME, "Table needs to be homed. Would you like to HOME now?");
                                            } else if (s.equals("<GH>")) {
                                                /** update homing */
                                                if (relativeMachineSettings.getVisibility() == View.VISIBLE) {
                                                    if (relativeUpdateHoming.getVisibility() == View.VISIBLE) {
                                                        buttonUpdateHomingStop.setImageResource(R.drawable.stopbutton);
                                                        updateHomingStopped = false;
                                                    }
                                                }

                                                actionTitle = "Homing...";
                                                showButtons(BUTTON_RUN);


                                            } else if (s.equals("<GC>")) {
                                                actionTitle = "Centering...";
                                                showButtons(BUTTON_RUN);

                                            } else if (s.equals("<GTL>")) {
                                                actionTitle = "Top Left...";
                                                showButtons(BUTTON_MOVE);
                                            } else if (s.equals("<GTR>")) {
                                                actionTitle = "Top Right...";
                                                showButtons(BUTTON_MOVE);
                                            } else if (s.equals("<GBL>")) {
                                                actionTitle = "Bottom Left...";
                                                showButtons(BUTTON_MOVE);
                                            } else if (s.equals("<GBR>")) {
                                                actionTitle = "Bottom Right...";
                                                showButtons(BUTTON_MOVE);
                                            } else if (s.equals("<GTT>")) {
                                                actionTitle = "Top...";
                                                showButtons(BUTTON_MOVE);
                                            } else if (s.equals("<GBB>")) {
                                                actionTitle = "Bottom...";
                                                showButtons(BUTTON_MOVE);
                                            } else if (s.equals("<GLL>")) {
                                                actionTitle = "Left...";
                                                showButtons(BUTTON_MOVE);
                                            } else if (s.equals("<GRR>")) {
                                                actionTitle = "Right...";
                                                showButtons(BUTTON_MOVE);

                                            } else if (s.equals("<FB>")) {
                                                actionTitle = "Skipping Cuts...";
                                                showButtons(BUTTON_MOVE);
                                            } else if (s.equals("<P>")) {
                                                // <P> and <TR> are soft pauses. Only <PH> sets
                                                // hardPause.
                                                hardPause = false;
                                                actionTitle = "User Paused";
                                                showButtons(BUTTON_PAUSE);
                                            } else if (s.equals("<TR>")) {
                                                hardPause = false;
                                                actionTitle = "Replace Tip";
                                                showButtons(BUTTON_PAUSE);
                                            } else if (s.equals("<PH>")) {
                                                hardPause = true;
                                                actionTitle = "Program Paused...";
                                                showButtons(BUTTON_PAUSE);
                                            } else if (s.equals("<GMK>")) {
                                                actionTitle = "Skipping Cuts...";
                                                showButtons(BUTTON_RUN);
                                            } else if (s.equals("<GMP>")) {
                                                actionTitle = "Preparing to Cut...";
                                                showButtons(BUTTON_RUN);
                                            } else if (s.equals("<GMS>")) {
                                                actionTitle = "Moving to Start...";
                                                showButtons(BUTTON_RUN);
                                            }

                                            else if (s.equals("<PW>")) {
                                                relativeZMover.setVisibility(View.VISIBLE);
                                            }


                                            else if (s.equals("<SS>")) {
                                                showButtons(BUTTON_NONE);
                                            } else if (s.equals("<UO>")) {

                                            } else if (s.equals("<UF>")) {

                                            } else if (s.equals("<PO>")) {
                                                imagePlasmaActive.setVisibility(View.VISIBLE);
                                                plasmaOn = true;

                                                imagePlasmaIgnite.setImageResource(R.drawable.plasmaon);
                                                imagePlasmaIgnite3.setImageResource(R.drawable.plasmaon);

                                            } else if (s.equals("<PF>")) {
                                                imagePlasmaActive.setVisibility(View.INVISIBLE);
                                                plasmaOn = false;

                                                imagePlasmaIgnite.setImageResource(R.drawable.plasmaoff);
                                                imagePlasmaIgnite3.setImageResource(R.drawable.plasmaoff);

                                            } else if (s.equals("<SO>")) {

                                            } else if (s.equals("<SF>")) {

                                            } else if (s.equals("<X0O>")) {
                                                ledX0.setImageResource(R.drawable.ledon);
                                            } else if (s.equals("<X0F>")) {
                                                ledX0.setImageResource(R.drawable.ledoff);
                                            } else if (s.equals("<X1O>")) {
                                                ledX1.setImageResource(R.drawable.ledon);
                                            } else if (s.equals("<X1F>")) {
                                                ledX1.setImageResource(R.drawable.ledoff);
                                            } else if (s.equals("<Y0O>")) {
                                                ledY0.setImageResource(R.drawable.ledon);
                                            } else if (s.equals("<Y0F>")) {
                                                ledY0.setImageResource(R.drawable.ledoff);
                                            } else if (s.equals("<Y1O>")) {
                                                ledY1.setImageResource(R.drawable.ledon);
                                            } else if (s.equals("<Y1F>")) {
                                                ledY1.setImageResource(R.drawable.ledoff);
                                            } else if (s.equals("<Z0O>")) {
                                                ledZ0.setImageResource(R.drawable.ledon);
                                            } else if (s.equals("<Z0F>")) {
                                                ledZ0.setImageResource(R.drawable.ledoff);
                                            } else if (s.equals("<Z1O>")) {
                                                ledZ1.setImageResource(R.drawable.ledon);
                                            } else if (s.equals("<Z1F>")) {
                                                ledZ1.setImageResource(R.drawable.ledoff);
                                            }else if (s.equals("<SDT>")) {
                                                // T hides the red alarm and F shows it.
                                                relativeRedAlarm.setVisibility(View.GONE);
                                            } else if (s.equals("<SDF>")) {
                                                relativeRedAlarm.setVisibility(View.VISIBLE);
                                            } else if (s.equals("<THCO>")) {
                                                // THC state switches the divider LED between the
                                                // blue and the plain image. <VA> and <VO> decide
                                                // whether it is visible at all.
                                                imageVoltageDividerActive.setImageResource(R.drawable.ledblueon);
                                            } else if (s.equals("<THCF>")) {
                                                imageVoltageDividerActive.setImageResource(R.drawable.ledon);

                                            } else if (s.equals("<VA>")) {
                                                voltageDividerActive = true;
                                                imageVoltageDividerActive.setVisibility(View.VISIBLE);

                                            } else if (s.equals("<VO>")) {
                                                voltageDividerActive = false;
                                                imageVoltageDividerActive.setVisibility(View.INVISIBLE);

                                            } else if (s.equals("<VON>")) {
                                                imageArcOK.setImageResource(R.drawable.ledon);

                                            } else if (s.equals("<VOO>")) {
                                                imageArcOK.setImageResource(R.drawable.ledoff);

                                            } else if (s.equals("<VUN>")) {
                                                imageArcUP.setImageResource(R.drawable.ledon);

                                            } else if (s.equals("<VUO>")) {
                                                imageArcUP.setImageResource(R.drawable.ledoff);

                                            } else if (s.equals("<VDN>")) {
                                                imageArcDOWN.setImageResource(R.drawable.ledon);

                                            } else if (s.equals("<VDO>")) {
                                                imageArcDOWN.setImageResource(R.drawable.ledoff);


                                            } else if (s.contains("<PAO")) {
                                                if (s.length() > 4) {
                                                    try {
                                                        float num = Float.parseFloat(s.substring(4, s.length() - 1));
                                                        plasmaSparkValue.setText(String.valueOf(num));
                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<PAC")) {
                                                if (s.length() > 4) {
                                                    try {
                                                        float num = Float.parseFloat(s.substring(4, s.length() - 1));
                                                        plasmaCutValue.setText(String.valueOf(num));

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<PAF")) {
                                                if (s.length() > 4) {
                                                    try {
                                                        float num = Float.parseFloat(s.substring(4, s.length() - 1));
                                                        plasmaOffValue.setText(String.valueOf(num));

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<DC")) {
                                                if (s.length() > 3) {
                                                    try {

                                                        float f = Float.parseFloat(s.substring(3, s.length() - 1));

                                                        // The bar width follows the raw fraction only when
                                                        // it lies within 0..1. The text is clamped to 1..100
                                                        // and truncated, e.g. 0.004 shows 1% and 0.375 shows
                                                        // 37%.
                                                        if(f >= 0 && f <= 1) {
                                                            imageDutyCycle.getLayoutParams().width = (int) (imageDutyCycleBack.getLayoutParams().width * f);
                                                        }

                                                        Log.e("MA", "DC = " + f);
                                                        float percentFloat = f * 100;
                                                        if(percentFloat < 1){
                                                            percentFloat = 1;
                                                        }
                                                        if(percentFloat > 100){
                                                            percentFloat = 100;
                                                        }
                                                        textDutyCycle.setText(String.valueOf((int) percentFloat) + "%");


                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }


                                            } else if (s.contains("<XM=")) {
                                                if (s.length() > 4) {
                                                    try {
                                                        float num = Float.parseFloat(s.substring(4, s.length() - 1));

                                                        // The value is copied to renderView as well, so the
                                                        // drawing uses the same scale as this activity.
                                                        mmPerStepX = num;
                                                        Log.e("MA", "MMX = " + mmPerStepX);
                                                        renderView.mmPerStepX = mmPerStepX;
                                                        updateLocation();

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<YM=")) {
                                                if (s.length() > 4) {
                                                    try {
                                                        float num = Float.parseFloat(s.substring(4, s.length() - 1));
                                                        mmPerStepY = num;
                                                        Log.e("MA", "MMY = " + mmPerStepY);
                                                        renderView.mmPerStepY = mmPerStepY;
                                                        updateLocation();

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<ZM=")) {
                                                if (s.length() > 4) {
                                                    try {
                                                        float num = Float.parseFloat(s.substring(4, s.length() - 1));
                                                        mmPerStepZ = num;
                                                        Log.e("MA", "MMY = " + mmPerStepZ);
                                                        renderView.mmPerStepZ = mmPerStepZ;
                                                        updateLocation();

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            }else if (s.contains("<ZS")) {
                                                if (s.length() > 3) {
                                                    try {

                                                        int num = Integer.parseInt(s.substring(3, s.length() - 1));
                                                        programStepsZ = num;
                                                        Log.e("MA", "ZS = " + programStepsZ);
                                                        textSurfaceBackOffSteps.setText(String.valueOf(programStepsZ));


                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }


                                            }else if (s.contains("<X=")) {
                                                if (s.length() > 3) {
                                                    try {
                                                        double num = Double.parseDouble(s.substring(3, s.length() - 1));
                                                        stepsX = num;
                                                        updateLocation();
                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<Y=")) {
                                                if (s.length() > 3) {
                                                    try {
                                                        double num = Double.parseDouble(s.substring(3, s.length() - 1));
                                                        stepsY = num;
                                                        updateLocation();

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<Z=")) {
                                                if (s.length() > 3) {
                                                    try {
                                                        double num = Double.parseDouble(s.substring(3, s.length() - 1));
                                                        stepsZ = num;
                                                        updateLocation();

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<LP")) {
                                                int startIndex = 3;
                                                // <LP carries two '<'-ended fields after the tag,
                                                // saved X then saved Y. For example, "<LP12.5<30<"
                                                // gives 12.5 and 30. The prompt to move appears only
                                                // when both parse.
                                                int finishIndex = s.indexOf("<", startIndex + 1);
                                                if (finishIndex <= startIndex) {
                                                    return;
                                                }
                                                String substring = s.substring(startIndex, finishIndex);



                                                try{
                                                    float value = Float.parseFloat(substring);
                                                    mmXSaved = value;
                                                    Log.e("MA", "Saved X = " + substring);
                                                    startIndex = finishIndex + 1;
                                                    finishIndex = s.indexOf("<", startIndex + 1);

                                                    if (finishIndex <= startIndex) {
                                                        return;
                                                    }
                                                    substring = s.substring(startIndex, finishIndex);
                                                    value = Float.parseFloat(substring);
                                                    mmYSaved = value;
                                                    Log.e("MA", "Saved Y = " + substring);
                                                    showMessageScreen(MESSAGE_SAVED_XY, "Would you like to move the Torch to the last Program Start?");

                                                }catch(NumberFormatException e){
                                                    //just catch it, do nothing
                                                }



                                            } else if (s.contains("<XYP")) {
                                                // <XYP carries program-zero X and Y in mm, laid out
                                                // like <LP but with the values starting at index 4.
                                                int startIndex = 4;
                                                int finishIndex = s.indexOf("<", startIndex + 1);
                                                if (finishIndex <= startIndex) {
                                                    return;
                                                }
                                                String substring = s.substring(startIndex, finishIndex);


                                                try{
                                                    float value = Float.parseFloat(substring);
                                                    mmXProgramZero = value;
                                                    startIndex = finishIndex + 1;
                                                    finishIndex = s.indexOf("<", startIndex + 1);

                                                    if (finishIndex <= startIndex) {
                                                        return;
                                                    }
                                                    substring = s.substring(startIndex, finishIndex);
                                                    value = Float.parseFloat(substring);
                                                    mmYProgramZero = value;
                                                    updateLocation();

                                                }catch(NumberFormatException e){
                                                    //just catch it, do nothing
                                                }

                                            } else if (s.contains("<XYT")) {
                                                // <XYT carries table X and Y in mm, laid out like
                                                // <XYP.
                                                int startIndex = 4;
                                                int finishIndex = s.indexOf("<", startIndex + 1);
                                                if (finishIndex <= startIndex) {
                                                    return;
                                                }
                                                String substring = s.substring(startIndex, finishIndex);

                                                try {
                                                    float value = Float.parseFloat(substring);

                                                    mmXTable = value;
                                                    startIndex = finishIndex + 1;

                                                    finishIndex = s.indexOf("<", startIndex + 1);
                                                    if (finishIndex <= startIndex) {
                                                        return;
                                                    }
                                                    substring = s.substring(startIndex, finishIndex);
                                                    value = Float.parseFloat(substring);
                                                    mmYTable = value;
                                                    updateLocation();

                                                } catch (NumberFormatException e) {
                                                    //just catch it, do nothing
                                                }


                                            } else if (s.contains("<XY")) {
                                                // This branch must stay after the <XYP and <XYT
                                                // branches. Those messages also contain "<XY", and
                                                // this branch would otherwise take them as plain
                                                // position updates.
                                                int startIndex = 3;
                                                int finishIndex = s.indexOf("<", startIndex + 1);
                                                if (finishIndex <= startIndex) {
                                                    return;
                                                }
                                                String substring = s.substring(startIndex, finishIndex);


                                                try{
                                                    float value = Float.parseFloat(substring);
                                                    mmX = value;
                                                    startIndex = finishIndex + 1;
                                                    finishIndex = s.indexOf("<", startIndex + 1);

                                                    if (finishIndex <= startIndex) {
                                                        return;
                                                    }
                                                    substring = s.substring(startIndex, finishIndex);
                                                    value = Float.parseFloat(substring);
                                                    mmY = value;
                                                    updateLocation();

                                                }catch(NumberFormatException e){
                                                    //just catch it, do nothing
                                                }


                                            } else if (s.contains("<XP=")) {
                                                if (s.length() > 4) {
                                                    try {
                                                        double num = Double.parseDouble(s.substring(4, s.length() - 1));
                                                        stepsXProgram = num;
                                                        updateLocation();

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<YP=")) {
                                                if (s.length() > 4) {
                                                    try {
                                                        double num = Double.parseDouble(s.substring(4, s.length() - 1));
                                                        stepsYProgram = num;
                                                        updateLocation();

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<ZP=")) {
                                                if (s.length() > 4) {
                                                    try {
                                                        double num = Double.parseDouble(s.substring(4, s.length() - 1));
                                                        stepsZProgram = num;
                                                        updateLocation();

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<PZT")) {
                                                programZeroSet.setImageResource(R.drawable.programzerosettrue);
                                                programZeroConfirm.setImageResource(R.drawable.programzerosettrue);
                                                textConfirmZero.setText("Torch at Program Zero");


                                            } else if (s.contains("<PZF")) {
                                                programZeroSet.setImageResource(R.drawable.programzerosetfalse);
                                                programZeroConfirm.setImageResource(R.drawable.programzerosetfalse);
                                                textConfirmZero.setText("NOT at Program Zero!");


                                            } else if (s.contains("<PI=")) {
                                                if (s.length() > 4) {
                                                    try {
                                                        double num = Double.parseDouble(s.substring(4, s.length() - 1));
                                                        igniteHeight = num;
                                                        materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).igniteHeight = igniteHeight;
                                                        saveMaterials();
                                                        updateLocation();

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<PP=")) {
                                                if (s.length() > 4) {
                                                    try {
                                                        double num = Double.parseDouble(s.substring(4, s.length() - 1));
                                                        plungeHeight = num;
                                                        materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).plungeHeight = plungeHeight;
                                                        saveMaterials();
                                                        updateLocation();

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<PC=")) {
                                                if (s.length() > 4) {
                                                    try {
                                                        double num = Double.parseDouble(s.substring(4, s.length() - 1));
                                                        cutHeight = num;
                                                        materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).cutHeight = cutHeight;
                                                        saveMaterials();
                                                        updateLocation();

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<PT=")) {
                                                if (s.length() > 4) {
                                                    // Pierce time is shown exactly as received, without
                                                    // parsing.
                                                    textCurrentPierceDelay.setText(s.substring(4, s.length() - 1));
                                                }
                                            } else if (s.contains("<F=")) {
                                                if (s.length() > 3) {
                                                    try {
                                                        float num = Float.parseFloat(s.substring(3, s.length() - 1));
                                                        feedRate = num;
                                                        updateLocation();

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<FC=")) {
                                                if (s.length() > 4) {
                                                    try {
                                                        float num = Float.parseFloat(s.substring(4, s.length() - 1));
                                                        feedRateMaximum = num;
                                                        Log.e("MA", "Feedrate set to " + String.valueOf(feedRateMaximum));

                                                        updateLocation();

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<GS")) {
                                                /** this is where session file is received */
                                                if (s.length() > 3) {
                                                    try {

                                                        // The name is what follows the tag: "<GSx1>" gives "x1".
                                                        String sessionReset = s.substring(3, s.length() - 1);

                                                        File sdCard = Environment.getExternalStorageDirectory();
                                                        File directory = new File(sdCard.getAbsolutePath() + "/GoFabCNC/Session");
                                                        // Saved on <GRID> as "ses" + the name sent in <spec.
                                                        File file = new File(directory, "ses" + sessionReset + ".ngc");

                                                        currentSessionFile = sessionReset;

                                                        newFile = true;
                                                        // Kept where the Z-axis retry reads it again.
                                                        readingFileUri = Uri.parse(file.toURI().toString());
                                                        readFile(readingFileUri);



                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<DT")) {
                                                if (s.length() > 3) {
                                                    try {
                                                        textDutyCycleTime.setText("Cut Remaining: " + calculateTime(Long.parseLong(s.substring(3, s.length() - 1))));
                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            }else if (s.contains("<DM")) {
                                                if (s.length() > 3) {
                                                    try {
                                                        textDutyCycleTime.setText("Next Cut Time: " + calculateTime(Long.parseLong(s.substring(3, s.length() - 1))));
                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<TF")) {
                                                if (s.length() > 3) {
                                                    Log.e("TF=", s.substring(3, s.length() - 1));


                                                    try {
                                                        long time = Long.parseLong(s.substring(3, s.length() - 1));
                                                        // Time arrives in milliseconds and is shown as m:ss,
                                                        // e.g. 125000 gives 2:05. Minutes are not capped at
                                                        // 59, so 3725000 shows 62:05.
                                                        int minutes = (int) (time / 1000 / 60);
                                                        int tempSeconds = (int) ((time / 1000) % 60);
                                                        String seconds;
                                                        if(tempSeconds < 10){
                                                            seconds = "0" + String.valueOf(tempSeconds);
                                                        }else{
                                                            seconds = String.valueOf(tempSeconds);
                                                        }
                                                        textCutTimeTotal.setText(String.valueOf(minutes) + ":" + seconds);

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<FN=")) {
                                                /** table is requesting a line */
                                                /** this is where most of the work happens with sending .ngc file */

                                                if(sendCancelled) {
                                                    return;
                                                }

                                                Log.d("MA", "Receiving Line Request");
                                                Log.d("MA", s);
                                                // The reading screen is opened only if it is not
                                                // already up. Repeated requests then keep updating
                                                // the same screen.
                                                if(relativeBlackoutMessageBack.getVisibility() == View.INVISIBLE) {
                                                    showMessageScreen(MESSAGE_READ, "Reading File\n\nPlease wait..");
                                                }

                                                if (s.length() > 4) {
                                                    try {
                                                        int fileNumberCurrent = Integer.parseInt(s.substring(4, s.length() - 1));
                                                        fileLineNumberCurrent = fileNumberCurrent;
                                                        fileLineNumber = fileNumberCurrent;
                                                        textBlackoutMessage.setText("Sending " + String.valueOf(fileLineNumberCurrent)  + " of " +  String.valueOf(RenderView.movementsFinal.size()));


                                                        int whereIAm = fileNumberCurrent;
                                                        int whereImGoing = RenderView.movementsFinal.size();

                                                        /** update the progress bar */
                                                        float value = (float)(whereIAm - 2) / whereImGoing;
                                                        if(value < .03f){
                                                            value = .03f;
                                                        }

                                                        imageMessageProgress.getLayoutParams().width = (int) (imageMessageProgressBack.getLayoutParams().width * value);

                                                        // Only indices below size-1 are sent as lines. A
                                                        // request for size-1 or higher ends the transfer
                                                        // with <fe> and clears sendingFile.
                                                        if (fileNumberCurrent < RenderView.movementsFinal.size() - 1) {
                                                            String output = RenderView.movementsFinal.get(fileNumberCurrent).ASCIIStringFromSerial;
                                                            // The line is framed as <fn=N>...</ff=N> with the
                                                            // requested index, so the table can match the reply
                                                            // to its request.
                                                            writeData("<fn=" + String.valueOf(fileNumberCurrent) + ">" + output + "</ff=" + String.valueOf(fileNumberCurrent) + ">");
                                                        } else {
                                                            sendingFile = false;
                                                            writeData("<fe>");
                                                        }



                                                    } catch (NumberFormatException e) {
                                                        // An unreadable line number marks the send as
                                                        // stopped, and no reply is sent.
                                                        sendingFile = false;
                                                    }
                                                }


                                            } else if (s.contains("<FUN=")) {
                                                /** table is requesting a slice of the update file */

                                                if(sendCancelled) {
                                                    return;
                                                }

                                                if(relativeBlackoutMessageBack.getVisibility() == View.INVISIBLE) {
                                                    showMessageScreen(MESSAGE_READ, "Reading File\n\nPlease wait..");
                                                }

                                                if (s.length() > 5) {
                                                    try {
                                                        int fileNumberCurrent = Integer.parseInt(s.substring(5, s.length() - 1));

                                                        fileLineNumberCurrent = fileNumberCurrent;
                                                        fileLineNumber = fileNumberCurrent;



                                                        String substring;

                                                        final int STEP_SIZE = 128;

                                                        // A request that would start past the end of the
                                                        // string finishes the update transfer with <fue>.
                                                        // With 1000 characters, request 7 starts at 896 and
                                                        // is still sent, while request 8 starts at 1024 and
                                                        // ends it.
                                                        if(fileNumberCurrent * STEP_SIZE > updateTableString.length()){
                                                            newUpdateFile = false;
                                                            sendingFile = false;
                                                            writeData("<fue>");
                                                            return;
                                                        }

                                                        int whereIAm = fileNumberCurrent;
                                                        // Integer division, so the total shown rounds down:
                                                        // 1000 characters give 7.
                                                        int whereImGoing = updateTableString.length()/STEP_SIZE;

                                                        /** update the progress bar */
                                                        float value = (float)(whereIAm - 1) / whereImGoing;
                                                        if(value < .03f){
                                                            value = .03f;
                                                        }

                                                        textBlackoutMessage.setText("Sending " + String.valueOf(fileLineNumberCurrent)  + " of " +  String.valueOf(whereImGoing));
                                                        imageMessageProgress.getLayoutParams().width = (int) (imageMessageProgressBack.getLayoutParams().width * value);


                                                        // Slice N covers characters N*128 through N*128+127.
                                                        // For example, N=3 sends indices 384 to 511 of the
                                                        // update string.
                                                        int startIndex = fileNumberCurrent * STEP_SIZE;
                                                        int finishIndex = startIndex + STEP_SIZE - 1;


                                                        if(finishIndex < updateTableString.length()) {
                                                            substring = updateTableString.substring(startIndex, startIndex + STEP_SIZE);
                                                        }else{
                                                            // When the string length is an exact multiple of
                                                            // 128, the request that lands exactly on the end
                                                            // gets an empty slice. The following request then
                                                            // ends the transfer.
                                                            if(startIndex == updateTableString.length()) {
                                                                substring = updateTableString.substring(startIndex, startIndex );
                                                            }else{
                                                                substring = updateTableString.substring(startIndex, updateTableString.length());
                                                            }
                                                        }


                                                        // The slice is framed with its index at both ends,
                                                        // so each reply carries the number of the request it
                                                        // answers.
                                                        String sendString = "<fun=" + String.valueOf(fileNumberCurrent) + ">" + substring + "</ff=" + String.valueOf(fileNumberCurrent) + ">";
                                                        writeData(sendString);

                                                    } catch (NumberFormatException e) {
                                                        sendingFile = false;

                                                    }
                                                }
                                            } else if (s.contains("<FE>")) {
                                                // A transfer counts as sent only when it was not
                                                // cancelled. Either way the main interface comes
                                                // back and the buttons reset.
                                                if(!sendCancelled) {
                                                    playSound(2);
                                                    playStatus = PLAY_START;
                                                    fileSent = true;
                                                }else{
                                                    playSound(4);
                                                }
                                                relativeMainInterface.setVisibility(View.VISIBLE);
                                                relativeBlackout.setVisibility(View.INVISIBLE);

                                                showButtons(BUTTON_NONE);

                                            } else if (s.contains("<FUE=")) {
                                                if (s.length() > 5) {
                                                    try {

                                                        // This is a local value, separate from the tableSize
                                                        // field that holds the machine size.
                                                        long tableSize = Long.parseLong(s.substring(5, s.length() - 1));
                                                        Log.e("MA", "Tablet Length = " + String.valueOf(updateTableString.length()));
                                                        Log.e("MA", "Table Length = " + String.valueOf(tableSize) );


                                                        /** check if file transfer was correct */
                                                        if(Math.abs(updateTableString.length()/2 - tableSize) < 4){
                                                            Log.e("MA", "Update files match");
                                                            writeData("<fuer>");
                                                        }else{
                                                            Log.e("MA", "Update files DO NOT match");

                                                        }
                                                    } catch (NumberFormatException e) {
                                                        sendingFile = false;

                                                    }
                                                }

                                            } else if (s.contains("<FUER>")) {
                                                /** the table confirmed the update file */
                                                waitingForUpdateRestart = true;
                                                // The connection timeout is suspended while the
                                                // table restarts. A later message containing "<H"
                                                // turns it back on through the check at the top of
                                                // this Runnable.
                                                checkForConnection = false;

                                                playSound(2);
                                                relativeMainInterface.setVisibility(View.VISIBLE);
                                                showMessageScreen(MESSAGE_UPDATE_SENT, "Please wait while the table restarts...\n\n(less than 5 minutes)");
                                            } else if (s.contains("<FN>")) {
                                                showMessageScreen(MESSAGE_READ, "Reading File\n\nPlease wait..");
                                                showButtons(BUTTON_NONE);

                                            } else if (s.contains("<FP>")) {
                                                actionTitle = "Program Running...";
                                                showButtons(BUTTON_PAUSE);
                                            } else if (s.contains("<FS>")) {
                                                playSound(3);
                                                showButtons(BUTTON_NONE);

                                            } else if (s.contains("<PL")) {
                                                if (s.length() > 3) {
                                                    String value = s.substring(3, s.length() - 1);
                                                    Log.e("PL=", value);


                                                    try {
                                                        int temp = Integer.parseInt(s.substring(3, s.length() - 1));


                                                        setgCodeActiveIndexTo(temp, false);

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.equals("<GRID>")) {

                                                // The heights and pierce delay of the selected
                                                // material and thickness are copied in before
                                                // updateLocation, so the readout uses them.
                                                igniteHeight = materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).igniteHeight;
                                                plungeHeight = materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).plungeHeight;
                                                cutHeight = materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).cutHeight;
                                                pierceDelay = materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).pierceDelay;
                                                textCurrentPierceDelay.setText(String.valueOf(pierceDelay));

                                                updateLocation();



                                                // The session name follows yyyy_MM_dd_HH_mm_ss in
                                                // the device's default time zone, so names sort in
                                                // time order.
                                                DateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                                                currentSessionFile = df.format(Calendar.getInstance().getTime());




                                                // The file is saved with a "ses" prefix, while the
                                                // name sent to the table below has none.
                                                saveFile("ses" + currentSessionFile, FILE_SESSION);

                                                // The field order of <spec must match what the table
                                                // reads: feed rate, ignite height, plunge height,
                                                // cut height, pierce delay, session name, five
                                                // switch flags, then the safe height. Each field is
                                                // opened by '<', and a final '<' closes the message.
                                                String output = "<spec";
                                                output += "<" + String.valueOf(materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).feedRate);
                                                output += "<" + String.valueOf(materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).igniteHeight);
                                                output += "<" + String.valueOf(materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).plungeHeight);
                                                output += "<" + String.valueOf(materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).cutHeight);
                                                output += "<" + String.valueOf(materialList.get(materialListSelectedIndex).thickness.get(thicknessListSelectedIndex).pierceDelay);

                                                output += "<" + currentSessionFile;


                                                if(switchFindSurface.isChecked()){
                                                    output += "<1";
                                                }else{
                                                    output += "<0";
                                                }
                                                if(switchActivatePlasma.isChecked()){
                                                    output += "<1";
                                                }else{
                                                    output += "<0";
                                                }
                                                // Wait-for-arc-OK and THC are sent as 1 only when
                                                // the plasma switch is also on.
                                                if(switchWaitForArcOK.isChecked() && switchActivatePlasma.isChecked()){
                                                    output += "<1";
                                                }else{
                                                    output += "<0";
                                                }
                                                if(switchTHCOn.isChecked() && switchActivatePlasma.isChecked()){
                                                    output += "<1";
                                                }else{
                                                    output += "<0";
                                                }
                                                // Pause-before-cut is the reverse and is sent as 1
                                                // only with the plasma switch off.
                                                if(switchPauseBeforeCut.isChecked() && !switchActivatePlasma.isChecked()){
                                                    output += "<1";
                                                }else{
                                                    output += "<0";
                                                }

                                                // -1 is sent when no safe height is set.
                                                if(switchSetSafeHeight.isChecked()){
                                                    output += "<" + String.valueOf(zAxisSafeHeight);
                                                }else{
                                                    output += "<-1";
                                                }


                                                writeData(output + "<");

                                            } else if (s.equals("<SPEC>")) {
                                                /** AKA : lets cut!*/

                                                /** hide boxes of properties, start moving torch to mark */
                                                relativeMetal.setVisibility(View.INVISIBLE);
                                                relativeConfirm.setVisibility(View.INVISIBLE);
                                                relativeCutterControl.setVisibility(View.VISIBLE);
                                                relativeBlackout.setVisibility(View.INVISIBLE);



                                                // A test cut replaces the normal start. The type and
                                                // the seven tcValue fields go out in order, each
                                                // followed by '<'.
                                                if(testCut != TC_NONE){
                                                    Log.e("MA", "Test Cut");

                                                    writeData("<tc<" + String.valueOf(testCut) + "<" + String.valueOf(tcValue1) + "<" + String.valueOf(tcValue2) + "<" + String.valueOf(tcValue3) + "<"  + String.valueOf(tcValue4) + "<" + String.valueOf(tcValue5) + "<" + String.valueOf(tcValue6) + "<" + String.valueOf(tcValue7) + "<");



                                                }else{



                                                /** send starting location */

                                                // Sent as the third field of <n.
                                                int plasmaFlag;
                                                if(startPlasmaOn){
                                                    plasmaFlag = 1;
                                                }else{
                                                    plasmaFlag = 0;
                                                }

                                                if(switchActivatePlasma.isChecked()){
                                                    if(startPlasmaOn) {
                                                        Log.e("MA", "Plasma not allowed to Fire");
                                                    }
                                                }

                                                // Starting at a highlight sends the rendered
                                                // movement number minus one, the grid number, the
                                                // plasma flag and the highlight coordinates.
                                                // Otherwise every field is zero.
                                                if(startAtHighlight){
                                                    writeData("<n<" + String.valueOf(renderView.getMovementNumber() - 1) + "<" + String.valueOf(renderView.gridNumber) + "<" + String.valueOf(plasmaFlag) + "<"  + String.valueOf(renderView.lastHighlightX) + "<" + String.valueOf(renderView.lastHighlightY) + "<" );
                                                }else{
                                                    writeData("<n<0<0<0<0<0" );

                                                }
                                                }
                                                // Step-through controls are hidden for both test
                                                // cuts and normal starts.
                                                hideStepThruAction();


                                            } else if (s.equals("<TEST>")) {

                                                writeData("<n<0<0<0<0<0" );

                                            } else if (s.contains("<MACH")) {
                                                /** update the machine screen settings */

                                                settingsMatch = true;
                                                // This stays true only while the table size and the
                                                // X, Y and Z steps per revolution are all zero or
                                                // below. It also stays true when parsing stops
                                                // before one of them is reached.
                                                boolean allSettingsReset = true;

                                                int tempInt;
                                                // Fields start after the five-character "<MACH" and
                                                // its separator, that is at index 6, e.g.
                                                // "<MACH<2<0<..." gives "2" first. Each field runs
                                                // up to the next '<', searched from one past its
                                                // start. An empty field therefore takes in the
                                                // following '<' and fails to parse.
                                                int startIndex = 6;
                                                int finishIndex = s.indexOf("<", startIndex + 1);

                                                // indexOf gives -1 when no further '<' exists, which
                                                // this test catches. The return then skips every
                                                // later field and the settings handling after the
                                                // nested tries.
                                                if (finishIndex <= startIndex) {
                                                    return;
                                                }

                                                String substring = s.substring(startIndex, finishIndex);


                                                // Each field is parsed in its own try, nested inside
                                                // the one before. If a parse fails, the popup comes
                                                // from the catch of the try whose first parse
                                                // failed. That field and all later ones keep their
                                                // previous values, and execution falls through to
                                                // the handling after the outermost catch.
                                                try {
                                                    //  1- machine size
                                                    tableSize = Integer.parseInt(substring);
                                                    if (tableSize > 0) {
                                                        allSettingsReset = false;
                                                    }
                                                    if(tableSize>0){
                                                        Log.e("MA", "Table Size Fail");
                                                    }
                                                    // Only 0 to 4 have labels. Any other value leaves
                                                    // the previous text in place.
                                                    if(tableSize==0){textTableSize.setText("Table Size = (non selected)");}
                                                    if(tableSize==1){textTableSize.setText("Table Size = 4' x 4'");}
                                                    if(tableSize==2){textTableSize.setText("Table Size = 4' x 8'");}
                                                    if(tableSize==3){textTableSize.setText("Table Size = 4' x 10'");}
                                                    if(tableSize==4){textTableSize.setText("Table Size = 5' x 10'");}

                                                    startIndex = finishIndex + 1;
                                                    finishIndex = s.indexOf("<", startIndex + 1);

                                                    if (finishIndex <= startIndex) {
                                                        return;
                                                    }

                                                    substring = s.substring(startIndex, finishIndex);

                                                    try {

                                                        //  2- positive rotation x
                                                        tempInt = positiveRotationX;
                                                        // The previous value is kept in tempInt so that a
                                                        // change can clear settingsMatch. The same
                                                        // comparison is made for Y and Z rotation and for
                                                        // the three steps-per-revolution values. The later
                                                        // fields are stored without comparison.
                                                        positiveRotationX = Integer.parseInt(substring);
                                                        if(tempInt != positiveRotationX){
                                                            settingsMatch = false;
                                                        }

                                                        // 0 is shown as CCW and every other value as CW. The
                                                        // Y and Z rotations below follow the same rule.
                                                        if(positiveRotationX ==0 ){
                                                            textStepDividerXCurrent.setText("CCW");
                                                        }else{
                                                            textStepDividerXCurrent.setText("CW");
                                                        }

                                                        startIndex = finishIndex + 1;
                                                        finishIndex = s.indexOf("<", startIndex + 1);

                                                        if (finishIndex <= startIndex) {
                                                            return;
                                                        }

                                                        substring = s.substring(startIndex, finishIndex);

                                                        try {

                                                            //  3- positive rotation y
                                                            tempInt = positiveRotationY;
                                                            positiveRotationY = Integer.parseInt(substring);
                                                            if(tempInt != positiveRotationY){
                                                                settingsMatch = false;
                                                            }
                                                            if(positiveRotationY == 0){
                                                                textStepDividerYCurrent.setText("CCW");
                                                            }else{
                                                                textStepDividerYCurrent.setText("CW");
                                                            }


                                                            startIndex = finishIndex + 1;
                                                            finishIndex = s.indexOf("<", startIndex + 1);

                                                            if (finishIndex <= startIndex) {
                                                                return;
                                                            }

                                                            substring = s.substring(startIndex, finishIndex);

                                                            try {

                                                                //  4- positive rotation z
                                                                tempInt = positiveRotationZ;
                                                                positiveRotationZ = Integer.parseInt(substring);
                                                                if(tempInt != positiveRotationZ){
                                                                    settingsMatch = false;
                                                                }
                                                                if(positiveRotationZ == 0){
                                                                    textStepDividerZCurrent.setText("CCW");
                                                                }else{
                                                                    textStepDividerZCurrent.setText("CW");
                                                                }

                                                                startIndex = finishIndex + 1;
                                                                finishIndex = s.indexOf("<", startIndex + 1);

                                                                if (finishIndex <= startIndex) {
                                                                    return;
                                                                }

                                                                substring = s.substring(startIndex, finishIndex);

                                                                try {

                                                                    //  5- X steps per rev
                                                                    double tempDouble = STEPS_PER_REVOLUTION_X;
                                                                    STEPS_PER_REVOLUTION_X = Double.parseDouble(substring);
                                                                    if (tempDouble != STEPS_PER_REVOLUTION_X) {
                                                                        settingsMatch = false;
                                                                    }

                                                                    if (STEPS_PER_REVOLUTION_X > 0) {
                                                                        allSettingsReset = false;
                                                                    }

                                                                    if (STEPS_PER_REVOLUTION_X > 0) {
                                                                        Log.e("MA", "SPR_X");

                                                                    }

                                                                    textStepsPerRevolutionXCurrent.setText(substring);

                                                                    startIndex = finishIndex + 1;
                                                                    finishIndex = s.indexOf("<", startIndex + 1);

                                                                    if (finishIndex <= startIndex) {
                                                                        return;
                                                                    }

                                                                    substring = s.substring(startIndex, finishIndex);

                                                                    try {

                                                                        //  6- Y steps per rev
                                                                        tempDouble = STEPS_PER_REVOLUTION_Y;
                                                                        STEPS_PER_REVOLUTION_Y = Double.parseDouble(substring);
                                                                        if (tempDouble != STEPS_PER_REVOLUTION_Y) {
                                                                            settingsMatch = false;
                                                                        }

                                                                        if (STEPS_PER_REVOLUTION_Y > 0) {
                                                                            allSettingsReset = false;
                                                                        }

                                                                        if (STEPS_PER_REVOLUTION_Y > 0) {
                                                                            Log.e("MA", "SPR_Y");
                                                                        }
                                                                        textStepsPerRevolutionYCurrent.setText(substring);

                                                                        startIndex = finishIndex + 1;
                                                                        finishIndex = s.indexOf("<", startIndex + 1);

                                                                        if (finishIndex <= startIndex) {
                                                                            return;
                                                                        }

                                                                        substring = s.substring(startIndex, finishIndex);

                                                                        try {


                                                                            //  7- Z steps per rev
                                                                            tempDouble = STEPS_PER_REVOLUTION_Z;
                                                                            STEPS_PER_REVOLUTION_Z = Double.parseDouble(substring);
                                                                            if (tempDouble != STEPS_PER_REVOLUTION_Z) {
                                                                                settingsMatch = false;
                                                                            }

                                                                            if (STEPS_PER_REVOLUTION_Z > 0) {
                                                                                allSettingsReset = false;
                                                                            }

                                                                            if (STEPS_PER_REVOLUTION_Z > 0) {
                                                                                Log.e("MA", "SPR_Z");
                                                                            }
                                                                            textStepsPerRevolutionZCurrent.setText(substring);

                                                                            startIndex = finishIndex + 1;
                                                                            finishIndex = s.indexOf("<", startIndex + 1);

                                                                            if (finishIndex <= startIndex) {
                                                                                return;
                                                                            }

                                                                            substring = s.substring(startIndex, finishIndex);

                                                                            try {

                                                                                //  8- X MM per rev
                                                                                MM_PER_REVOLUTION_X = Double.parseDouble(substring);
                                                                                textMMPerRevolutionXCurrent.setText(substring);

                                                                                startIndex = finishIndex + 1;
                                                                                finishIndex = s.indexOf("<", startIndex + 1);

                                                                                if (finishIndex <= startIndex) {
                                                                                    return;
                                                                                }

                                                                                substring = s.substring(startIndex, finishIndex);

                                                                                try {

                                                                                    //  9- Y MM per rev
                                                                                    MM_PER_REVOLUTION_Y = Double.parseDouble(substring);
                                                                                    textMMPerRevolutionYCurrent.setText(substring);

                                                                                    startIndex = finishIndex + 1;
                                                                                    finishIndex = s.indexOf("<", startIndex + 1);

                                                                                    if (finishIndex <= startIndex) {
                                                                                        return;
                                                                                    }

                                                                                    substring = s.substring(startIndex, finishIndex);

                                                                                    try {

                                                                                        //  10- Z MM per rev
                                                                                        MM_PER_REVOLUTION_Z = Double.parseDouble(substring);
                                                                                        textMMPerRevolutionZCurrent.setText(substring);

                                                                                        startIndex = finishIndex + 1;
                                                                                        finishIndex = s.indexOf("<", startIndex + 1);

                                                                                        if (finishIndex <= startIndex) {
                                                                                            return;
                                                                                        }

                                                                                        substring = s.substring(startIndex, finishIndex);

                                                                                        try {

                                                                                            //  11- X gantry length in steps
                                                                                            gantryLengthInStepsForX = Long.parseLong(substring);
                                                                                            textGantryLengthInStepsXCurrent.setText(substring);


                                                                                            startIndex = finishIndex + 1;
                                                                                            finishIndex = s.indexOf("<", startIndex + 1);

                                                                                            if (finishIndex <= startIndex) {
                                                                                                return;
                                                                                            }

                                                                                            substring = s.substring(startIndex, finishIndex);

                                                                                            try {

                                                                                                //  12- Y gantry length in steps
                                                                                                gantryLengthInStepsForY = Long.parseLong(substring);
                                                                                                textGantryLengthInStepsYCurrent.setText(substring);


                                                                                                startIndex = finishIndex + 1;
                                                                                                finishIndex = s.indexOf("<", startIndex + 1);

                                                                                                if (finishIndex <= startIndex) {
                                                                                                    return;
                                                                                                }

                                                                                                substring = s.substring(startIndex, finishIndex);

                                                                                                try {

                                                                                                    //  13- Z gantry length in steps
                                                                                                    gantryLengthInStepsForZ = Long.parseLong(substring);
                                                                                                    textGantryLengthInStepsZCurrent.setText(substring);


                                                                                                    startIndex = finishIndex + 1;
                                                                                                    finishIndex = s.indexOf("<", startIndex + 1);

                                                                                                    if (finishIndex <= startIndex) {
                                                                                                        return;
                                                                                                    }

                                                                                                    substring = s.substring(startIndex, finishIndex);

                                                                                                    try {

                                                                                                        //  14- duty cycle cut time
                                                                                                        dutyCycleCutOff = Long.parseLong(substring);
                                                                                                        textDutyCycleCutOffCurrent.setText(substring);


                                                                                                        startIndex = finishIndex + 1;
                                                                                                        finishIndex = s.indexOf("<", startIndex + 1);

                                                                                                        if (finishIndex <= startIndex) {
                                                                                                            return;
                                                                                                        }

                                                                                                        substring = s.substring(startIndex, finishIndex);

                                                                                                        try {

                                                                                                            //  15- duty cycle cool time
                                                                                                            dutyCycleCoolOff = Long.parseLong(substring);
                                                                                                            textDutyCycleCoolOffCurrent.setText(substring);


                                                                                                            startIndex = finishIndex + 1;
                                                                                                            finishIndex = s.indexOf("<", startIndex + 1);

                                                                                                            if (finishIndex <= startIndex) {
                                                                                                                return;
                                                                                                            }

                                                                                                            substring = s.substring(startIndex, finishIndex);

                                                                                                            try {

                                                                                                                //  16- surface height back off mm
                                                                                                                surfaceHeightBackOffMM = Double.parseDouble(substring);
                                                                                                                textSurfaceBackOffMMCurrent.setText(substring);
                                                                                                                textSurfaceBackOffStepsScreenCurrent.setText(substring);


                                                                                                                startIndex = finishIndex + 1;
                                                                                                                finishIndex = s.indexOf("<", startIndex + 1);

                                                                                                                if (finishIndex <= startIndex) {
                                                                                                                    return;
                                                                                                                }

                                                                                                                substring = s.substring(startIndex, finishIndex);

                                                                                                                Log.e("MA", "X Triggered = " + substring);

                                                                                                                try {

                                                                                                                    //  17- pin x Triggered
                                                                                                                    pinXTriggered = Integer.parseInt(substring);
                                                                                                                    textPinXTriggeredCurrent.setText(substring);


                                                                                                                    startIndex = finishIndex + 1;
                                                                                                                    finishIndex = s.indexOf("<", startIndex + 1);

                                                                                                                    if (finishIndex <= startIndex) {
                                                                                                                        return;
                                                                                                                    }

                                                                                                                    substring = s.substring(startIndex, finishIndex);

                                                                                                                    Log.e("MA", "Y Triggered = " + substring);

                                                                                                                    try {

                                                                                                                        //  18- pin y Triggered
                                                                                                                        pinYTriggered = Integer.parseInt(substring);
                                                                                                                        textPinYTriggeredCurrent.setText(substring);


                                                                                                                        startIndex = finishIndex + 1;
                                                                                                                        finishIndex = s.indexOf("<", startIndex + 1);

                                                                                                                        if (finishIndex <= startIndex) {
                                                                                                                            return;
                                                                                                                        }

                                                                                                                        substring = s.substring(startIndex, finishIndex);

                                                                                                                        Log.e("MA", "Z Triggered = " + substring);


                                                                                                                        try {

                                                                                                                            //  19- pin z Triggered
                                                                                                                            pinZTriggered = Integer.parseInt(substring);
                                                                                                                            textPinZTriggeredCurrent.setText(substring);


                                                                                                                            startIndex = finishIndex + 1;
                                                                                                                            finishIndex = s.indexOf("<", startIndex + 1);

                                                                                                                            if (finishIndex <= startIndex) {
                                                                                                                                return;
                                                                                                                            }

                                                                                                                            substring = s.substring(startIndex, finishIndex);

                                                                                                                            Log.e("MA", "Surface Triggered = " + substring);

                                                                                                                            try {

                                                                                                                                //  20- pin surface Triggered
                                                                                                                                pinSurfaceTriggered = Integer.parseInt(substring);
                                                                                                                                textPinSurfaceTriggeredCurrent.setText(substring);

                                                                                                                                startIndex = finishIndex + 1;
                                                                                                                                finishIndex = s.indexOf("<", startIndex + 1);

                                                                                                                                if (finishIndex <= startIndex) {
                                                                                                                                    return;
                                                                                                                                }

                                                                                                                                substring = s.substring(startIndex, finishIndex);

                                                                                                                                Log.e("MA", "Pulse Time = " + substring);


                                                                                                                                try {

                                                                                                                                    //  21- step pulse time
                                                                                                                                    stepPulse = Integer.parseInt(substring);
                                                                                                                                    textStepPulseCurrent.setText(substring);


                                                                                                                                    startIndex = finishIndex + 1;
                                                                                                                                    finishIndex = s.indexOf("<", startIndex + 1);

                                                                                                                                    if (finishIndex <= startIndex) {
                                                                                                                                        return;
                                                                                                                                    }

                                                                                                                                    substring = s.substring(startIndex, finishIndex);

                                                                                                                                    Log.e("MA", "Serial Selection = " + substring);

                                                                                                                                    try {

                                                                                                                                        //  22- serial selection
                                                                                                                                        serialSelection = Integer.parseInt(substring);
                                                                                                                                        textSerialSelection.setText(substring);


                                                                                                                                        startIndex = finishIndex + 1;
                                                                                                                                        finishIndex = s.indexOf("<", startIndex + 1);

                                                                                                                                        if (finishIndex <= startIndex) {
                                                                                                                                            return;
                                                                                                                                        }

                                                                                                                                        substring = s.substring(startIndex, finishIndex);

                                                                                                                                        Log.e("MA", "Serial Baud Rate = " + substring);

                                                                                                                                        try {

                                                                                                                                            //  23- serial baud rate
                                                                                                                                            SERIAL_BAUD_RATE = Long.parseLong(substring);
                                                                                                                                            textBaudRate.setText(substring);


                                                                                                                                            startIndex = finishIndex + 1;
                                                                                                                                            finishIndex = s.indexOf("<", startIndex + 1);

                                                                                                                                            if (finishIndex <= startIndex) {
                                                                                                                                                return;
                                                                                                                                            }

                                                                                                                                            substring = s.substring(startIndex, finishIndex);

                                                                                                                                            Log.e("MA", "Z Multiplier = " + substring);

                                                                                                                                            try {

                                                                                                                                                //  24- Z Multiplier
                                                                                                                                                zMultiplier = Double.parseDouble(substring);
                                                                                                                                                textZMultiplierCurrent.setText(substring);

                                                                                                                                            } catch (NumberFormatException z) {
                                                                                                                                                popUp("Bad Z Multiplier");
                                                                                                                                            }


                                                                                                                                        } catch (NumberFormatException l) {
                                                                                                                                            popUp("Bad Serial Baud Rate");
                                                                                                                                        }


                                                                                                                                    } catch (NumberFormatException r) {
                                                                                                                                        popUp("Bad Serial Selection");
                                                                                                                                    }


                                                                                                                                } catch (NumberFormatException f) {
                                                                                                                                    popUp("Bad Step Pulse");
                                                                                                                                }

                                                                                                                            } catch (NumberFormatException e) {
                                                                                                                                popUp("Bad Surface Back Off");
                                                                                                                            }

                                                                                                                        } catch (NumberFormatException e) {
                                                                                                                            popUp("Bad Surface Back Off");
                                                                                                                        }

                                                                                                                    } catch (NumberFormatException e) {
                                                                                                                        popUp("Bad Surface Back Off");
                                                                                                                    }

                                                                                                                } catch (NumberFormatException e) {
                                                                                                                    popUp("Bad Surface Back Off");
                                                                                                                }


                                                                                                            } catch (NumberFormatException e) {
                                                                                                                popUp("Bad Surface Back Off");
                                                                                                            }


                                                                                                        } catch (NumberFormatException e) {
                                                                                                            popUp("Bad Duty Cycle Cool Off");
                                                                                                        }


                                                                                                    } catch (NumberFormatException e) {
                                                                                                        popUp("Bad Duty Cycle Cut Off");
                                                                                                    }


                                                                                                } catch (NumberFormatException e) {
                                                                                                    popUp("Bad Gantry Length Z");
                                                                                                }


                                                                                            } catch (NumberFormatException e) {
                                                                                                popUp("Bad Gantry Length Y");
                                                                                            }

                                                                                        } catch (NumberFormatException e) {
                                                                                            popUp("Bad Gantry Length X");
                                                                                        }


                                                                                    } catch (NumberFormatException e) {
                                                                                        popUp("Bad MM Per Revolution Z");
                                                                                    }


                                                                                } catch (NumberFormatException e) {
                                                                                    popUp("Bad MM Per Revolution Y");
                                                                                }

                                                                            } catch (NumberFormatException e) {
                                                                                popUp("Bad MM Per Revolution X");
                                                                            }


                                                                        } catch (NumberFormatException e) {
                                                                            popUp("Bad Step Divider Z");
                                                                        }
                                                                    } catch (NumberFormatException e) {
                                                                        popUp("Bad Step Divider Z");
                                                                    }


                                                                } catch (NumberFormatException e) {
                                                                    popUp("Bad Step Divider Z");
                                                                }


                                                            } catch (NumberFormatException e) {
                                                                popUp("Bad Step Divider Z");
                                                            }


                                                        } catch (NumberFormatException e) {
                                                            popUp("Bad Step Divider Y");
                                                        }


                                                    } catch (NumberFormatException e) {
                                                        popUp("Bad Step Divider Y");
                                                    }
                                                } catch (NumberFormatException e) {
                                                    popUp("Bad Step Divider X");
                                                }

                                                // This point is reached after a complete message and
                                                // after any parse failure, but not after an early
                                                // return when a separator is not found.
                                                Log.e("MA", "Settings received");
                                                updateTableDisplay();



                                                // Settings are pushed to the table only when the
                                                // received settings are blank and sendSettings is
                                                // set. The size button for the current tableSize is
                                                // first marked as verifying.
                                                if(allSettingsReset){
                                                    if(sendSettings) {
                                                        Log.e("MA", "Settings Reset");
                                                        /** send settings to machine */

                                                        if(tableSize == 1){
                                                            textUpdateSelect4x4.setText("verifying...");
                                                            textUpdateSelect4x4.setBackgroundResource(R.drawable.redalarm);
                                                        }
                                                        if(tableSize == 2){
                                                            textUpdateSelect4x8.setText("verifying...");
                                                            textUpdateSelect4x8.setBackgroundResource(R.drawable.redalarm);
                                                        }
                                                        if(tableSize == 3){
                                                            textUpdateSelect4x10.setText("verifying...");
                                                            textUpdateSelect4x10.setBackgroundResource(R.drawable.redalarm);
                                                        }
                                                        if(tableSize == 4){
                                                            textUpdateSelect5x10.setText("verifying...");
                                                            textUpdateSelect5x10.setBackgroundResource(R.drawable.redalarm);
                                                        }
                                                        selectTable();
                                                        sendTableSettings();
                                                    }


                                                }

                                                // When the compared values are unchanged and
                                                // settingsStartOver is off, the size button for
                                                // sizes 1 to 4 gets its normal label and background
                                                // back. The send controls are then shown.
                                                if(settingsMatch && !settingsStartOver){
                                                    if(tableSize == 1){
                                                        textUpdateSelect4x4.setText("4' x 4'");
                                                        textUpdateSelect4x4.setBackgroundResource(R.drawable.redroundedlayout);
                                                    }
                                                    if(tableSize == 2){
                                                        textUpdateSelect4x8.setText("4' x 8'");
                                                        textUpdateSelect4x8.setBackgroundResource(R.drawable.redroundedlayout);
                                                    }
                                                    if(tableSize == 3){
                                                        textUpdateSelect4x10.setText("4' x 10'");
                                                        textUpdateSelect4x10.setBackgroundResource(R.drawable.redroundedlayout);
                                                    }
                                                    if(tableSize == 4){
                                                        textUpdateSelect5x10.setText("5' x 10'");
                                                        textUpdateSelect5x10.setBackgroundResource(R.drawable.redroundedlayout);
                                                    }
                                                    if(tableSize>0){
                                                        textUpdateSelectSend.setVisibility(View.VISIBLE);
                                                        buttonUpdateSelectSend.setVisibility(View.VISIBLE);


                                                    }
                                                }




                                            }else if(s.equals("<RR<")){
                                                // This matches only the exact text "<RR<". It turns
                                                // off the connection timeout while the table
                                                // restarts and shows only the restart panel.
                                                checkForConnection = false;
                                                relativeUpdateCalibrate.setVisibility(View.INVISIBLE);
                                                relativeUpdateMover.setVisibility(View.INVISIBLE);
                                                relativeUpdateHoming.setVisibility(View.INVISIBLE);
                                                relativeUpdateHome.setVisibility(View.INVISIBLE);
                                                relativeUpdateSelect.setVisibility(View.INVISIBLE);
                                                relativeUpdatePlate.setVisibility(View.INVISIBLE);
                                                relativeUpdateRestart.setVisibility(View.VISIBLE);
                                                relativeMachineSettings.setVisibility(View.VISIBLE);

                                            }else if(s.equals("<HH?>")){
                                                // This turns the timeout back on and shows only the
                                                // home panel of the setup screens.
                                                checkForConnection = true;
                                                relativeUpdateCalibrate.setVisibility(View.INVISIBLE);
                                                relativeUpdateMover.setVisibility(View.INVISIBLE);
                                                relativeUpdatePlate.setVisibility(View.INVISIBLE);
                                                relativeUpdateHoming.setVisibility(View.INVISIBLE);
                                                relativeUpdateHome.setVisibility(View.VISIBLE);
                                                relativeUpdateSelect.setVisibility(View.INVISIBLE);
                                                relativeUpdateRestart.setVisibility(View.INVISIBLE);
                                                relativeMachineSettings.setVisibility(View.VISIBLE);

                                            }else if(s.equals("<GHF>")){
                                                relativeUpdateCalibrate.setVisibility(View.INVISIBLE);
                                                relativeUpdateMover.setVisibility(View.INVISIBLE);
                                                relativeUpdatePlate.setVisibility(View.INVISIBLE);
                                                relativeUpdateHoming.setVisibility(View.VISIBLE);
                                                relativeUpdateHome.setVisibility(View.INVISIBLE);
                                                relativeUpdateSelect.setVisibility(View.INVISIBLE);
                                                relativeUpdateRestart.setVisibility(View.INVISIBLE);
                                                relativeMachineSettings.setVisibility(View.VISIBLE);

                                            }else if(s.equals("<FHOME>")){
                                                relativeUpdateCalibrate.setVisibility(View.INVISIBLE);
                                                relativeUpdateMover.setVisibility(View.INVISIBLE);
                                                relativeUpdatePlate.setVisibility(View.VISIBLE);
                                                relativeUpdateHoming.setVisibility(View.INVISIBLE);
                                                relativeUpdateHome.setVisibility(View.INVISIBLE);
                                                relativeUpdateSelect.setVisibility(View.INVISIBLE);
                                                relativeUpdateRestart.setVisibility(View.INVISIBLE);
                                                relativeMachineSettings.setVisibility(View.VISIBLE);

                                            }else if(s.equals("<S?>")){
                                                // With no stored settings on the table, the size
                                                // buttons lose any highlight and the send controls
                                                // are hidden. The select panel is shown, and the
                                                // table is answered with <EER>.
                                                popUp("No Settings Available");
                                                relativeUpdateCalibrate.setVisibility(View.INVISIBLE);
                                                relativeUpdateMover.setVisibility(View.INVISIBLE);
                                                relativeUpdateHoming.setVisibility(View.INVISIBLE);
                                                relativeUpdateRestart.setVisibility(View.INVISIBLE);
                                                relativeUpdateHome.setVisibility(View.INVISIBLE);
                                                relativeUpdatePlate.setVisibility(View.INVISIBLE);
                                                buttonUpdateSelectSend.setVisibility(View.INVISIBLE);
                                                textUpdateSelectSend.setVisibility(View.INVISIBLE);

                                                textUpdateSelect4x4.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                                                textUpdateSelect4x8.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                                                textUpdateSelect4x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);
                                                textUpdateSelect5x10.setBackgroundResource(R.drawable.gcodelinesroundedbackground);


                                                relativeUpdateSelect.setVisibility(View.VISIBLE);
                                                relativeUpdate.setVisibility(View.VISIBLE);

                                                relativeMachineSettings.setVisibility(View.VISIBLE);


                                                relativeBlackout.setVisibility(View.INVISIBLE);

                                                selectTable();


                                                writeData("<EER>");
                                                playSound(3);


                                            }else if(s.equals("<SSZ>")){
                                                showMessageScreen(MESSAGE_UPDATE_COMPLETED, "Congratulations!\n\nYour Go Fab CNC Table is ready to cut!");

                                            }else if(s.equals("<TCF>")){
                                                showMessageScreen(MESSAGE_TC_FEEDRATE, "Select the Line Number that looks the best");

                                            }else if(s.equals("<TCC>")){
                                                showMessageScreen(MESSAGE_TC_CUT_HEIGHT, "Select the Line Number that looks the best");


                                            }

                                            // Keeps the newest log line in view. It is skipped
                                            // when a branch returned early.
                                            scrollMessages.fullScroll(View.FOCUS_DOWN);

                                        }
                                    });

                                } else if (readBufferPosition < readBuffer.length) {
                                    // Bytes are stored only while readBuffer has room. Once it is
                                    // full, further bytes up to the next delimiter are discarded,
                                    // so an overlong message arrives cut short instead of
                                    // overrunning the array.
                                    readBuffer[readBufferPosition++] = b;
                                }


                            }
                        }

                    } catch (IOException ex) {
                        // A read error ends the loop. readingBT is cleared after it.
                        stopWorker = true;
                        Log.e("MA", "Worker Stopped for Error");

                    }
                }
                // Reached on every exit from the loop: timeout, read error, interrupt or
                // stopWorker set elsewhere.
                readingBT = false;
                Log.e("MA", "Worker Stopped for new BT");

            }
        });

        workerThread.start();
    }

    void updateLocation() {
        float inchX, inchY, inchZ;
        mmZ = mmZTable = (float) (stepsZ * mmPerStepZ);
        renderView.plasmaX = mmX;
        renderView.plasmaY = mmY;
        Vector3 prevProgramPosition = new Vector3(renderView.mRender.mProgramPositionTable);
        // The tool position is set before the program origin, so both are current when the origin
        // change is checked below.
        renderView.mRender.setToolProgramPosition(mmX, mmY);
        renderView.mRender.setProgramTablePosition(mmXProgramZero, mmYProgramZero);
        // Rebuild the paths only when the program origin on the table has moved
        if(Vector3.distance(prevProgramPosition,renderView.mRender.mProgramPositionTable)>0.00000001) {
            renderView.buildPaths();
        }

        // programXY chooses whether X, Y and Z are shown as program coordinates or as table
        // coordinates.
        if (measurementsAreInMM) {
            if (programXY) {
                textX.setText(String.format("%.5f", mmX));
                textY.setText(String.format("%.5f", mmY));
                textZ.setText(String.format("%.5f", mmZ));
            }
            else {
                textX.setText(String.format("%.5f", mmXTable));
                textY.setText(String.format("%.5f", mmYTable));
                textZ.setText(String.format("%.5f", mmZTable));
            }

            // The XY distance always uses the program coordinates mmX/mmY, even when the table
            // coordinates are displayed.
            distanceXYText.setText(String.format("%.5f", Math.sqrt(mmX * mmX + mmY * mmY)));
            textCurrentFeedrate.setText(String.format("%.5f", feedRate));
            textMaxFeedrate.setText(String.format("%.5f", feedRateMaximum));
            textIgniteHeight.setText(String.format("%.5f", igniteHeight));
            textPlungeHeight.setText(String.format("%.5f", plungeHeight));
            textCutHeight.setText(String.format("%.5f", cutHeight));
            textCurrentIgniteHeight.setText(String.format("%.5f", igniteHeight));
            textCurrentPlungeHeight.setText(String.format("%.5f", plungeHeight));
            textCurrentCutHeight.setText(String.format("%.5f", cutHeight));
        } else {
            // There are 25.4 mm to an inch, so 50.8 mm shows as "2.00000".
            inchX = mmX / 25.4f;
            inchY = mmY / 25.4f;
            inchZ = mmZ / 25.4f;
            // The distance is taken here, before inchX/inchY may be replaced by table values.
            // This keeps it on program coordinates, as in the mm branch.
            distanceXYText.setText(String.format("%.5f", Math.sqrt(inchX * inchX + inchY * inchY)));
            if (!programXY) {
                inchX = mmXTable / 25.4f;
                inchY = mmYTable / 25.4f;
                inchZ = mmZTable / 25.4f;
            }
            textX.setText(String.format("%.5f", inchX));
            textY.setText(String.format("%.5f", inchY));
            textZ.setText(String.format("%.5f", inchZ));

            // Only the length unit changes. A feed rate of 254 shows as 10.00000 per the same time
            // unit.
            textCurrentFeedrate.setText(String.format("%.5f", feedRate / 25.4));
            textMaxFeedrate.setText(String.format("%.5f", feedRateMaximum / 25.4));
            textIgniteHeight.setText(String.format("%.5f", igniteHeight / 25.4));
            textPlungeHeight.setText(String.format("%.5f", plungeHeight / 25.4));
            textCutHeight.setText(String.format("%.5f", cutHeight / 25.4));
            textCurrentIgniteHeight.setText(String.format("%.5f", igniteHeight / 25.4));
            textCurrentPlungeHeight.setText(String.format("%.5f", plungeHeight / 25.4));
            textCurrentCutHeight.setText(String.format("%.5f", cutHeight / 25.4));
        }
    }

    // Cycles the tower icon while searching, then shows the final connection state
    void startTowerAnimation() {
        final Activity activity = this;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int runstate = 0;
                // There are four frames at 100 ms each, so one full cycle takes about 400 ms. The
                // loop stops only when lookingForGoFab is cleared elsewhere.
                while (lookingForGoFab) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (runstate == 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                connectButton.setImageResource(R.drawable.towernew0);
                            }
                        });
                    } else if (runstate == 1) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                connectButton.setImageResource(R.drawable.towernew1);
                            }
                        });
                    } else if (runstate == 2) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                connectButton.setImageResource(R.drawable.towernew2);
                            }
                        });
                    } else if (runstate == 3) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                connectButton.setImageResource(R.drawable.towernew3);
                            }
                        });
                    }
                    runstate++;
                    if (runstate > 3) {
                        runstate = 0;
                    }
                }
                // connected is read once, after searching stops, to choose the final icon. A later
                // change to connected does not update it from here.
                if (connected) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connectButton.setImageResource(R.drawable.towernewon);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connectButton.setImageResource(R.drawable.towernew0);
                        }
                    });
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * BUTTON_NONE restores the idle layout. BUTTON_RUN, BUTTON_PAUSE and BUTTON_MOVE switch to
     * program control. Any other value only refreshes the action title.
     */
    void showButtons(int buttonMode) {

        if (buttonMode == BUTTON_NONE) {
            renderView.ignoreTouch =false;
            relativeRenderBlockout.setVisibility(View.INVISIBLE);
            if (actionShowing) {
                relativeAction.setVisibility(View.VISIBLE);
            } else {
                relativeAction.setVisibility(View.INVISIBLE);
            }

            if (connected) {
                relativeCutterControl.setVisibility(View.VISIBLE);
                // The send button shows the play image only after the file has been sent. Program
                // zero can be set only at that point.
                if (fileOpened) {
                    if (fileSent) {
                        sendButton.setImageResource(R.drawable.playbutton);
                        programZeroSet.setVisibility(View.VISIBLE);
                    } else {
                        sendButton.setImageResource(R.drawable.sendbutton);
                        programZeroSet.setVisibility(View.INVISIBLE);
                    }
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.INVISIBLE);
                    programZeroSet.setVisibility(View.INVISIBLE);
                }

            } else {
                relativeCutterControl.setVisibility(View.INVISIBLE);
            }
            // The move menu shows the render blockout again after it was hidden above. It stays
            // clickable so touches do not reach the render view.
            if (moveMenuShowing) {
                controllerButton.setImageResource(R.drawable.movebuttongreen);
                gradientFull.setVisibility(View.VISIBLE);
                relativeZMover.setVisibility(View.VISIBLE);
                relativeXYMover.setVisibility(View.VISIBLE);
                relativeMoveMenu.setVisibility(View.VISIBLE);
                relativeProgram.setVisibility(View.VISIBLE);
                relativeCoordinates.setVisibility(View.VISIBLE);
                relativeMoveBlockOut.setVisibility(View.VISIBLE);
                buttonOpenFile.setVisibility(View.INVISIBLE);
                relativeGrid.setVisibility(View.INVISIBLE);
                relativeCutting.setVisibility(View.INVISIBLE);
                relativeEditOptions.setVisibility(View.INVISIBLE);
                relativeEditProperties.setVisibility(View.INVISIBLE);

                relativeRenderBlockout.setVisibility(View.VISIBLE);
                relativeRenderBlockout.setClickable(true);
            } else {
                controllerButton.setImageResource(R.drawable.movebutton);
                gradientFull.setVisibility(View.INVISIBLE);
                relativeZMover.setVisibility(View.INVISIBLE);
                relativeXYMover.setVisibility(View.INVISIBLE);
                relativeMoveMenu.setVisibility(View.INVISIBLE);
                relativeProgram.setVisibility(View.INVISIBLE);
                relativeCoordinates.setVisibility(View.INVISIBLE);
                relativeMoveBlockOut.setVisibility(View.INVISIBLE);
                buttonOpenFile.setVisibility(View.VISIBLE);

                relativeRenderBlockout.setVisibility(View.INVISIBLE);
                // While an action is showing, the edit panels are hidden. Otherwise they reappear
                // only if a file is open.
                if (actionShowing) {
                    relativeAction.setVisibility(View.VISIBLE);
                    relativeEdit.setVisibility(View.INVISIBLE);
                    relativeAddObject.setVisibility(View.INVISIBLE);
                } else {
                    if (fileOpened) {
                        relativeEdit.setVisibility(View.VISIBLE);
                        relativeAddObject.setVisibility(View.VISIBLE);
                    }
                    relativeAction.setVisibility(View.INVISIBLE);
                }
            }
            // Cutting and program-control panels are always hidden in the idle layout, whatever
            // branch ran above.
            relativeCutting.setVisibility(View.INVISIBLE);

            relativeProgramControl.setVisibility(View.INVISIBLE);
        } else if (buttonMode == BUTTON_RUN || buttonMode == BUTTON_PAUSE || buttonMode == BUTTON_MOVE) {
            relativeCutterControl.setVisibility(View.INVISIBLE);
            relativeGrid.setVisibility(View.INVISIBLE);

            if (buttonMode == BUTTON_RUN) {
                playStatus = PLAY_RUN;
                playButton.setImageResource(R.drawable.pausebutton);
                playButton.setVisibility(View.VISIBLE);
                stepThruConnectedButton.setVisibility(View.INVISIBLE);

                gCodeLineBackSkipButton.setVisibility(View.INVISIBLE);
                gCodeLineBackButton.setVisibility(View.INVISIBLE);
                gCodeLineForwardSkipButton.setVisibility(View.INVISIBLE);
                gCodeLineForwardButton.setVisibility(View.INVISIBLE);
            } else if (buttonMode == BUTTON_PAUSE) {
                playStatus = PLAY_PAUSE;
                playButton.setImageResource(R.drawable.playbutton);
                // During a hard pause, the play button is hidden so the user cannot resume. The
                // step-through button is left as it was.
                if (hardPause) {
                    playButton.setVisibility(View.INVISIBLE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    stepThruConnectedButton.setImageResource(R.drawable.torchfollow);
                    stepThruConnectedButton.setVisibility(View.VISIBLE);
                }
            } else if (buttonMode == BUTTON_MOVE) {
                playStatus = PLAY_MOVE;
                playButton.setVisibility(View.INVISIBLE);
                gCodeLineBackSkipButton.setVisibility(View.INVISIBLE);
                gCodeLineBackButton.setVisibility(View.INVISIBLE);
                gCodeLineForwardSkipButton.setVisibility(View.INVISIBLE);
                gCodeLineForwardButton.setVisibility(View.INVISIBLE);
            }
            stopButton.setVisibility(View.VISIBLE);

            relativeProgramControl.setVisibility(View.VISIBLE);

            // Only run and pause lock touch on the render view and hide the edit and move panels.
            // The move state leaves them as they are.
            if (buttonMode == BUTTON_RUN || buttonMode == BUTTON_PAUSE) {
                renderView.ignoreTouch=true;
                relativeEdit.setVisibility(View.INVISIBLE);
                relativeAddObject.setVisibility(View.INVISIBLE);
                relativeEditOptions.setVisibility(View.INVISIBLE);
                relativeEditProperties.setVisibility(View.INVISIBLE);
                controllerButton.setImageResource(R.drawable.movebutton);
                gradientFull.setVisibility(View.INVISIBLE);
                relativeZMover.setVisibility(View.INVISIBLE);
                relativeXYMover.setVisibility(View.INVISIBLE);
                relativeMoveBlockOut.setVisibility(View.INVISIBLE);
                relativeCoordinates.setVisibility(View.INVISIBLE);
                relativeMoveMenu.setVisibility(View.INVISIBLE);
                relativeProgram.setVisibility(View.INVISIBLE);
                relativeGrid.setVisibility(View.INVISIBLE);
                relativeCutting.setVisibility(View.VISIBLE);

                relativeRenderBlockout.setVisibility(View.VISIBLE);
                relativeRenderBlockout.setClickable(true);

                buttonOpenFile.setVisibility(View.INVISIBLE);
                relativeAction.setVisibility(View.VISIBLE);

                relativeCutting.setVisibility(View.VISIBLE);
            }
        }

        // The title is refreshed for every button mode, including unrecognised ones.
        textAction.setText(actionTitle);

    }

    /**
     * Only sounds 1 to 4 select a clip. The previous player is released first, so only one
     * MediaPlayer holds resources at a time.
     */
    void playSound(int sound) {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        if (sound == 1) {
            mp = MediaPlayer.create(this, R.raw.radiocubaque);
            Log.e("MA", "Sound 1");
        } else if (sound == 2) {
            mp = MediaPlayer.create(this, R.raw.sclolexwipe3);
            Log.e("MA", "Sound 2");
        } else if (sound == 3) {
            mp = MediaPlayer.create(this, R.raw.buttonzipper);
            Log.e("MA", "Sound 3");
        } else if (sound == 4) {
            mp = MediaPlayer.create(this, R.raw.oldreactor);
            Log.e("MA", "Sound 4");
        }
        if (mp != null) {
            mp.start();
        }
    }
    /**
     * One material thickness with its cutting parameters.
     * One per "<-<TN>" line. loadSavedMaterials fills name, inches, feedRate, igniteHeight,
     * plungeHeight, cutHeight and pierceDelay, leaving mm and steps at 0.
     */
    class Thickness{
        String name;
        double inches;
        double mm;
        double steps;
        double feedRate;
        double igniteHeight;
        double plungeHeight;
        double cutHeight;
        double pierceDelay;
    }

    //Show a full screen image with a message
    //As well as two buttons: yes, cancel
    void showMessageScreen(int type, String title) {
        textBlackoutMessage.setText(title);
        messageType = type;

        relativeMetal.setVisibility(View.INVISIBLE);
        relativeConfirm.setVisibility(View.INVISIBLE);
        relativeTest.setVisibility(View.INVISIBLE);
        // GONE here and in the other calls frees the layout space, so only the test-cut types
        // bring the selector and sample image back.
        relativeTestSelect.setVisibility(View.GONE);
        imageTestCutSample.setVisibility(View.GONE);
        textBlackoutMessageButton.setVisibility(View.INVISIBLE);
        imageTower.setVisibility(View.INVISIBLE);

        if(type == MESSAGE_READ){
            messageTitle.setText("Opening File");
            messageIcon.setImageResource(R.drawable.openfilebutton);
            textYes.setVisibility(View.GONE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_SEND){
            messageTitle.setText("Sending File");
            messageIcon.setImageResource(R.drawable.sendbutton);
            // Cleared so that a cancel from an earlier run does not stop this new send or update
            // at once.
            sendCancelled = false;
            textYes.setVisibility(View.GONE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_HOME){
            messageTitle.setText("Caution");
            messageIcon.setImageResource(R.drawable.alarmbutton);
            textYes.setText("Yes");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_START) {
            messageTitle.setText("Starting Location");
            messageIcon.setImageResource(R.drawable.stepthrubuttonbright);
            textYes.setText("Yes");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_PLASMAON) {
            messageTitle.setText("Plasma ON");
            messageIcon.setImageResource(R.drawable.plasmaonbutton);
            textYes.setText("Yes");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_BAD_MATERIALS_FILE) {
            // Loads the built-in list before asking, in place of whatever was read.
            materialList.clear();
            loadDefaultMaterials();
            messageTitle.setText("Corrupt Materials");
            messageIcon.setImageResource(R.drawable.alarmbutton);
            textYes.setText("Yes");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setVisibility(View.GONE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_NO_PIERCE_POINTS) {
            messageTitle.setText("No Pierce Points");
            messageIcon.setImageResource(R.drawable.alarmbutton);
            textYes.setText("Yes");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_UPDATE) {
            // Only the update types hide the main interface; this method never makes it visible
            // again.
            relativeMainInterface.setVisibility(View.INVISIBLE);
            messageTitle.setText("Updating Table");
            messageIcon.setImageResource(R.drawable.updatebutton);
            sendCancelled = false;
            textYes.setVisibility(View.GONE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            // The progress bar is shown only for a table update.
            imageMessageProgress.setVisibility(View.VISIBLE);
            imageMessageProgressBack.setVisibility(View.VISIBLE);
        }else if(type == MESSAGE_UPDATE_SENT) {
            messageTitle.setText("Updating Table");
            messageIcon.setImageResource(R.drawable.alarmbutton);
            sendCancelled = false;
            textYes.setVisibility(View.GONE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_DIAGNOSTICS) {
            messageTitle.setText("WARNING!");
            messageIcon.setImageResource(R.drawable.alarmbutton);
            sendCancelled = false;
            textYes.setText("Continue");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_UPDATE_FILE) {
            relativeDiagnostics.setVisibility(View.INVISIBLE);
            messageTitle.setText("WARNING!");
            messageIcon.setImageResource(R.drawable.alarmbutton);
            sendCancelled = false;
            textYes.setText("Continue");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_UPDATE_CURRENT) {
            relativeDiagnostics.setVisibility(View.INVISIBLE);
            messageTitle.setText("WARNING!");
            messageIcon.setImageResource(R.drawable.alarmbutton);
            sendCancelled = false;
            textYes.setText("Current");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setText("Previous");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_BLUETOOTH_OFF) {
            relativeDiagnostics.setVisibility(View.INVISIBLE);
            messageTitle.setText("BLUETOOTH IS OFF!");
            messageIcon.setImageResource(R.drawable.bluetoothoff);
            textYes.setText("Turn ON");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_BLUETOOTH_NOTPAIRED) {
            relativeDiagnostics.setVisibility(View.INVISIBLE);
            messageTitle.setText("NOT PAIRED");
            messageIcon.setImageResource(R.drawable.bluetoothon);
            textYes.setText("Pair");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_NOT_UPDATE) {
            relativeDiagnostics.setVisibility(View.INVISIBLE);
            messageTitle.setText("BAD UPDATE FILE!");
            messageIcon.setImageResource(R.drawable.alarmbutton);
            // INVISIBLE rather than GONE, so the Yes slot keeps its space and Cancel stays where
            // it is.
            textYes.setVisibility(View.INVISIBLE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_UPDATE_COMPLETED) {
            messageTitle.setText("Update Completed!");
            messageIcon.setImageResource(R.drawable.settingschecked);
            textYes.setText("OK");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setVisibility(View.GONE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_BAD_FILE){
            messageTitle.setText("Bad GCode File!");
            messageIcon.setImageResource(R.drawable.alarmbutton);
            textYes.setText("OK");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setVisibility(View.GONE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_TC_FEEDRATE) {
            messageTitle.setText("Test Cut - Feedrate");
            messageIcon.setImageResource(R.drawable.testcutbutton);
            textYes.setText("Apply");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);

            // Both test-cut screens start with the fourth of the seven options highlighted and the
            // rest cleared.
            relativeTestSelect1.setBackground(null);
            relativeTestSelect2.setBackground(null);
            relativeTestSelect3.setBackground(null);
            relativeTestSelect4.setBackgroundResource(R.drawable.buttonselected);
            relativeTestSelect5.setBackground(null);
            relativeTestSelect6.setBackground(null);
            relativeTestSelect7.setBackground(null);
            tcValueSelected = tcValue4;
            relativeTestSelect.setVisibility(View.VISIBLE);
            imageTestCutSample.setVisibility(View.VISIBLE);

            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_TC_CUT_HEIGHT) {
            messageTitle.setText("Test Cut - Cut Height");
            messageIcon.setImageResource(R.drawable.testcutbutton);
            textYes.setText("Apply");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);

            relativeTestSelect1.setBackground(null);
            relativeTestSelect2.setBackground(null);
            relativeTestSelect3.setBackground(null);
            relativeTestSelect4.setBackgroundResource(R.drawable.buttonselected);
            relativeTestSelect5.setBackground(null);
            relativeTestSelect6.setBackground(null);
            relativeTestSelect7.setBackground(null);
            tcValueSelected = tcValue4;
            relativeTestSelect.setVisibility(View.VISIBLE);
            imageTestCutSample.setVisibility(View.VISIBLE);

            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_SAVED_XY) {
            messageTitle.setText("Move Torch");
            messageIcon.setImageResource(R.drawable.gotozerobutton);
            textYes.setText("Yes");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_DISCONNECTED) {
            messageTitle.setText("LOST CONNECTION");
            messageIcon.setImageResource(R.drawable.alarmbutton);
            sendCancelled = false;
            textYes.setText("Connect");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_BRAIN_VERSION) {
            messageTitle.setText("TABLE UPDATE");
            messageIcon.setImageResource(R.drawable.alarmbutton);
            sendCancelled = false;
            textYes.setText("Update");
            textYes.setVisibility(View.VISIBLE);
            textCancel.setText("Cancel");
            textCancel.setVisibility(View.VISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }else if(type == MESSAGE_PREPARE_UPDATE) {
            relativeMainInterface.setVisibility(View.INVISIBLE);
            messageTitle.setText("Preparing Update");
            messageIcon.setImageResource(R.drawable.updatebutton);
            sendCancelled = false;
            // With both buttons hidden, the overlay cannot be closed from its own buttons.
            textYes.setVisibility(View.INVISIBLE);
            textCancel.setVisibility(View.INVISIBLE);
            imageMessageProgress.setVisibility(View.INVISIBLE);
            imageMessageProgressBack.setVisibility(View.INVISIBLE);
        }
        relativeMessageButtons.setVisibility(View.VISIBLE);  //Yes:Cancel
        relativeBlackoutMessageBack.setVisibility(View.VISIBLE);
        relativeBlackout.setVisibility(View.VISIBLE);
        // Every message screen resets the file line counter, whatever the type.
        fileLineNumber = 0;
    }


    //Just a regular popup message... small box at bottom of the screen (Toast)
    void popUp(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void removeKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the message layout's window token; flag 0 sets no hide option.
        imm.hideSoftInputFromWindow(relativeMessages.getWindowToken(), 0);
    }
    /**
     * Returns the line upper-cased with known Z moves, probes, pauses and feed values removed. A
     * line made only of those comes back as an empty string, not null.
     */
    String cleanFileLine(String fileLine){

        // The checks run on the line before upper-casing, so they match only this exact case. The
        // flag is only ever set here, never cleared.
        if(fileLine.contains("G00 Z5.000000"))inkScapeFile = true;
        if(fileLine.contains("G01 Z-0.125000 F100.0(PENETRATE)"))inkScapeFile = true;
        if(fileLine.contains(" Z-0.125000"))inkScapeFile = true;
        if(fileLine.contains(" F400.000000"))inkScapeFile = true;

        // The full penetrate command is removed before " Z-0.125000" and " F400.000000". Run the
        // other way, the long string would no longer match and "G01 F100.0(PENETRATE)" would be
        // left. Example: "G01 X1.0 Y2.0 Z-0.125000 F400.000000" becomes "G01 X1.0 Y2.0" and sets
        // inkScapeFile.
        return fileLine.toUpperCase().
                replace("G31 Z-100 F500 (FIND METAL)","").
                replace("G92 Z0 (ZERO Z)","").
                replace("G00 Z10 F500 (GOING UP)","").
                replace("G04 P0.2 (PAUSE)","").
                replace("G01 Z1 (GOING TO CUTTING Z)","").
                replace("G01 Z-0.125000 F100.0(PENETRATE)","").
                replace("G00 Z5.000000","").
                replace("G01 Z-0.125000 F100.0(PENETRATE)","").
                replace(" Z-0.125000","").
                replace(" F400.000000","");
    }


    /**
     * Reads the material list one tagged line at a time. Each value sits after its tag, and the
     * last two characters of the line are dropped. Example: the 12-character line "<-<TI>0.25xx"
     * gives substring(6, 10), which is "0.25".
     */
    void loadDefaultMaterials() {
        InputStream fileInputStream = null;
        // If the resource cannot be opened the stream stays null. The first readLine then fails
        // inside its catch, line stays null and the loop is skipped, so nothing is added but the
        // toast still shows.
        try {
            fileInputStream = this.getResources().openRawResource(R.raw.materiallist);
        } catch (Exception exception) {
            Log.d("MA","Unable to open Metals file");
        }
        DataInputStream myDIS = new DataInputStream(fileInputStream);
        String line = null;
        try {
            line = myDIS.readLine();
        } catch (Exception e) {
            Log.d("MA","Empty Metals file");
        }
        // Starting at -1 means a <-<TN> or value line seen before any <-<M> line calls get(-1),
        // which throws IndexOutOfBoundsException.
        int materialListIndex = -1;
        int thicknessListIndex = -1;
        while (line != null) {
            // Checked with contains, while the substring assumes the tag starts the line. "<-<M>"
            // needs the closing bracket, so <-<MS> lines do not match it.
            if (line.contains("<-<M>")) {
                materialListIndex++;
                materialList.add(new Material());
                materialList.get(materialListIndex).name = line.substring(5, line.length() - 2);
                // A new material starts its own thickness list, so the next <-<TN> becomes index
                // 0.
                thicknessListIndex = -1;
            } else if (line.contains("<-<TN>")) {
                // Value lines always fill the most recent thickness; a second <-<FR> for the same
                // thickness overwrites the first.
                thicknessListIndex++;
                materialList.get(materialListIndex).thickness.add(new Thickness());
                materialList.get(materialListIndex).thickness.get(thicknessListIndex).name = line.substring(6, line.length() - 2);
            } else if (line.contains("<-<TI>")) {
                // A value that is not a number throws NumberFormatException out of this method,
                // and the entries added before it stay in materialList.
                materialList.get(materialListIndex).thickness.get(thicknessListIndex).inches = Double.parseDouble(line.substring(6, line.length() - 2));
            } else if (line.contains("<-<FR>")) {
                materialList.get(materialListIndex).thickness.get(thicknessListIndex).feedRate = Double.parseDouble(line.substring(6, line.length() - 2));
            } else if (line.contains("<-<IH>")) {
                materialList.get(materialListIndex).thickness.get(thicknessListIndex).igniteHeight = Double.parseDouble(line.substring(6, line.length() - 2));
            }else if (line.contains("<-<PH>")) {
                materialList.get(materialListIndex).thickness.get(thicknessListIndex).plungeHeight = Double.parseDouble(line.substring(6, line.length() - 2));
            }else if (line.contains("<-<CH>")) {
                materialList.get(materialListIndex).thickness.get(thicknessListIndex).cutHeight = Double.parseDouble(line.substring(6, line.length() - 2));
            }else if (line.contains("<-<PD>")) {
                materialList.get(materialListIndex).thickness.get(thicknessListIndex).pierceDelay = Double.parseDouble(line.substring(6, line.length() - 2));
            } else if (line.contains("<-<MS>")) {
                materialListSelectedIndex = Integer.parseInt(line.substring(6, line.length() - 2));
            } else if (line.contains("<-<TS>")) {
                thicknessListSelectedIndex= Integer.parseInt(line.substring(6, line.length() - 2));
            }
            // Cleared before each read, so a failed read ends the loop instead of handling the
            // previous line forever.
            line = null;
            try {
                line = myDIS.readLine();
            } catch (Exception ignored) {
            }
        }
        try {
            myDIS.close();
        } catch (Exception ignored) {
        }
        Toast.makeText(this,"Metals Loaded",Toast.LENGTH_SHORT).show();
    }

    void saveMaterials(){
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File (sdCard.getAbsolutePath() + "/GoFabCNC");
            dir.mkdirs();
            File file = new File(dir, "metals.sta");
            file.createNewFile();
            // FileWriter truncates the file, so every save rewrites the whole state rather than
            // appending to it.
            FileWriter fw = new FileWriter(file);
            PrintWriter pw = new PrintWriter(fw);
            FileOutputStream f = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(f);
            myOutWriter.close();

            pw.println("<-<MA>"+address);
            pw.println("<-<ME>"+Boolean.toString(measurementsAreInMM));
            pw.println("<-<ZH>"+Boolean.toString(zAxisSafeHeightHome));
            pw.println("<-<ZS>"+Double.toString(zAxisSafeHeight));

            pw.println("<-<!MM>");
            // Each material line is followed by exactly seven lines per thickness, always in the
            // order TN, TI, FR, IH, PH, CH, PD. The "<-<!MM>" marker above separates the header
            // settings from this block.
            for(int x=0; x<materialList.size(); x++){
                pw.println("<-<M>"+materialList.get(x).name);
                for(int t=0; t<materialList.get(x).thickness.size(); t++){
                    pw.println("<-<TN>"+materialList.get(x).thickness.get(t).name);
                    pw.println("<-<TI>" + materialList.get(x).thickness.get(t).inches);
                    pw.println("<-<FR>" + materialList.get(x).thickness.get(t).feedRate);
                    pw.println("<-<IH>" + materialList.get(x).thickness.get(t).igniteHeight);
                    pw.println("<-<PH>" + materialList.get(x).thickness.get(t).plungeHeight);
                    pw.println("<-<CH>" + materialList.get(x).thickness.get(t).cutHeight);
                    pw.println("<-<PD>" + materialList.get(x).thickness.get(t).pierceDelay);
                }
            }

            // The selected indices are written last, after all materials, so they refer to
            // positions in the list just written.
            pw.println("<-<MS>"+materialListSelectedIndex);
            pw.println("<-<TS>"+thicknessListSelectedIndex);


            pw.flush();
            pw.close();
            Log.e("RV","Status Saved");
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    void saveFile(String saveFileName,  int fileType){
        // The G-code is regenerated before writing, so movementsFinal is built from the current
        // state.
        renderView.createGCode();


        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File dir=null;
            if(fileType==FILE_NEW){
                dir = new File (sdCard.getAbsolutePath() + "/GoFabCNC");
                dir.mkdirs();
            }
            if(fileType==FILE_SESSION){
                dir = new File (sdCard.getAbsolutePath() + "/GoFabCNC/Session");
                dir.mkdirs();
            }

            File file = new File(dir, saveFileName+".ngc");
            file.createNewFile();
            FileWriter fw = new FileWriter(file);
            PrintWriter pw = new PrintWriter(fw);
            FileOutputStream f = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(f);
            myOutWriter.close();

            for(int i=0;i<renderView.movementsFinal.size();i++){
                // The cut-length lines ("G01D...") are left out of the saved .ngc file.
                if(!renderView.movementsFinal.get(i).ASCIIStringFromSerial.contains("G01D"))
                    pw.println(renderView.movementsFinal.get(i).ASCIIStringFromSerial);
            }
            pw.flush();
            pw.close();

            //add file to the media scanner
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

            Log.e("MA","File Saved");
        } catch (IOException e) {
            Log.e("Save File Exception", "File write failed: " + e.toString());
            if(fileType==FILE_NEW)
                Toast.makeText(this, "Unable to save "+saveFileName+".ngc", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only user-named saves show a toast; session saves stay silent.
        if(fileType==FILE_NEW)
            Toast.makeText(this, saveFileName+".ngc Saved", Toast.LENGTH_SHORT).show();
    }
    void saveObjectFile(){
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File (sdCard.getAbsolutePath() + "/GoFabCNC/Session");
            dir.mkdirs();

            File file = new File(dir, "object.txt");
            file.createNewFile();
            FileWriter fw = new FileWriter(file);
            PrintWriter pw = new PrintWriter(fw);
            FileOutputStream f = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(f);
            myOutWriter.close();

            // Only the object count is written here.
            pw.println("Objects Total = "+String.valueOf(renderView.objects.size()));

            for(int i=0;i<renderView.objects.size();i++){
            }

            pw.flush();
            pw.close();
            Log.e("MA","File Saved");
        } catch (IOException e) {
            Log.e("Save File Exception", "File write failed: " + e.toString());
            Toast.makeText(this, "Unable to save Object Details", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, "Object Details Saved", Toast.LENGTH_SHORT).show();
    }

    public void selectMaterial(int startIndex){
        Log.e("MA","Start Index:"+String.valueOf(startIndex));
        // Indices past either end wrap around, so stepping past the last material returns to 0 and
        // stepping below 0 goes to the last one. With an empty list, index 0 is chosen, the get
        // below throws, and the bad-materials message is shown.
        if(startIndex>materialList.size()-1)
            materialListSelectedIndex=0;
        if(startIndex<0)
            materialListSelectedIndex=materialList.size()-1;
        int endIndex=materialListSelectedIndex;
        Log.e("MA","End Index:"+String.valueOf(endIndex));

        try {
            metalName.setText(materialList.get(endIndex).name);
            selectThickness(endIndex,materialList.get(endIndex).selectedIndex);
        }
        catch (IndexOutOfBoundsException e){
            Log.e("MA","Must be out of bounds");
            showMessageScreen(MESSAGE_BAD_MATERIALS_FILE,"Materials file is corrupted or missing\nOr\nGo Fab CNC is running for the first time.\nLoading defaults.");
        }
    }
    public void selectThickness(int materialIndex, int thicknessIndex){
        Log.e("MA","Start Thickness: "+String.valueOf(thicknessIndex));
        if(thicknessIndex>materialList.get(materialListSelectedIndex).thickness.size()-1)
            thicknessIndex=0;
        if(thicknessIndex<0)
            thicknessIndex=materialList.get(materialListSelectedIndex).thickness.size()-1;

        Log.e("MA","End Thickness: "+String.valueOf(thicknessIndex));
        try{
            materialList.get(materialIndex).selectedIndex = thicknessIndex;
            String str = materialList.get(materialIndex).thickness.get(thicknessIndex).name;
            thicknessListSelectedIndex=thicknessIndex;
            thicknessName.setText(str + "ga (" + materialList.get(materialIndex).thickness.get(thicknessIndex).inches + " in)");
            textViewMetalSelected.setText(str + "ga (" + materialList.get(materialIndex).thickness.get(thicknessIndex).inches + " in)");
            cuttingFeedrate = (long)materialList.get(materialIndex).thickness.get(thicknessIndex).feedRate;
            // The selector's feed and cut height rows are refreshed from these two on every position.
            feedRateMaximum = (float)materialList.get(materialIndex).thickness.get(thicknessIndex).feedRate;
            igniteHeight = materialList.get(materialIndex).thickness.get(thicknessIndex).igniteHeight;
            plungeHeight = materialList.get(materialIndex).thickness.get(thicknessIndex).plungeHeight;
            cutHeight = cuttingHeight = materialList.get(materialIndex).thickness.get(thicknessIndex).cutHeight;
            // The cast binds before the division, so the stored delay is truncated to a whole
            // number and then integer-divided by 1000; 1500 becomes 1 and 999 becomes 0.
            pierceDelayInSeconds = (long)materialList.get(materialIndex).thickness.get(thicknessIndex).pierceDelay/1000;
            DecimalFormat df = new DecimalFormat("#.00");
            // The label shows the rotation in radians; 90 degrees displays as 1.57. With "#.00",
            // values below 1 have no leading zero, so 0.5 shows as ".50".
            rotateValueLabel.setText(df.format(Math.toRadians(rotateAmountInDegrees)));
            if(measurementsAreInMM) {
                textMaxFeedrate.setText(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).feedRate));
                textIgniteHeight.setText(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).igniteHeight));
                textPlungeHeight.setText(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).plungeHeight));
                textCutHeight.setText(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).cutHeight));
                textPierceDelay.setText(String.valueOf(materialList.get(materialIndex).thickness.get(thicknessIndex).pierceDelay));
            }
            else {
                // When not in mm, lengths and feedrate are divided by 25.4, so 2540 becomes
                // 100.00. The pierce delay is shown unconverted in both branches.
                textMaxFeedrate.setText(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).feedRate/25.4));
                textIgniteHeight.setText(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).igniteHeight/25.4));
                textPlungeHeight.setText(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).plungeHeight/25.4));
                textCutHeight.setText(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).cutHeight/25.4));
                textPierceDelay.setText(String.valueOf(materialList.get(materialIndex).thickness.get(thicknessIndex).pierceDelay));
            }
            calculateTotalTime();

            // The state is saved on every thickness selection, so the current choice is kept even
            // if the app stops without another save.
            saveMaterials();
            if(testCut!=TC_NONE)
                updateTestValues();
        }
        catch (Exception e){
            Log.e("MA","Must be out of bounds");
            showMessageScreen(MESSAGE_BAD_MATERIALS_FILE,"Materials file is corrupted.\nLoading defaults.");
        }
    }
    public void updateTestValues(){
        double tcBase=0;
        double tcDelta=1;
        if(testCut==TC_FEEDRATE){
            tcBase=cuttingFeedrate;
            // The step size grows with the feedrate: 50 below 500, 75 below 1000, and 100 from
            // 1000 up.
            if(cuttingFeedrate<500)
                tcDelta=50;
            else if(cuttingFeedrate<1000)
                tcDelta=75;
            else
                tcDelta=100;
        }
        if(testCut==TC_CUT_HEIGHT){
            tcBase=cuttingHeight;
            tcDelta=15;//in mm
        }

        // This builds seven values centred on the current setting, three steps below and three
        // above; a feedrate of 800 gives 575, 650, 725, 800, 875, 950, 1025.
        tcValue1=tcBase-tcDelta*3;
        tcValue2=tcBase-tcDelta*2;
        tcValue3=tcBase-tcDelta*1;
        tcValue4=tcBase;
        tcValue5=tcBase+tcDelta*1;
        tcValue6=tcBase+tcDelta*2;
        tcValue7=tcBase+tcDelta*3;

        if(testCut==TC_FEEDRATE){
            // The int cast truncates toward zero rather than rounding, and values can go negative
            // when the base is smaller than three steps.
            textTestFeedrateMinus3.setText(String.valueOf((int)tcValue1));
            textTestFeedrateMinus2.setText(String.valueOf((int)tcValue2));
            textTestFeedrateMinus1.setText(String.valueOf((int)tcValue3));
            textTestFeedrateActual.setText(String.valueOf((int)tcValue4));
            textTestFeedratePlus1.setText(String.valueOf((int)tcValue5));
            textTestFeedratePlus2.setText(String.valueOf((int)tcValue6));
            textTestFeedratePlus3.setText(String.valueOf((int)tcValue7));
        }
        if(testCut==TC_CUT_HEIGHT) {
            // The Z labels are filled in reverse order, so the lowest height (tcValue1) lands in
            // the Plus3 label and the highest in Minus3.
            textTestZPlus3.setText(String.valueOf((int) tcValue1));
            textTestZPlus2.setText(String.valueOf((int) tcValue2));
            textTestZPlus1.setText(String.valueOf((int) tcValue3));
            textTestZActual.setText(String.valueOf((int) tcValue4));
            textTestZMinus1.setText(String.valueOf((int) tcValue5));
            textTestZMinus2.setText(String.valueOf((int) tcValue6));
            textTestZMinus3.setText(String.valueOf((int) tcValue7));
        }
    }
    void showConfirmScreen(){
        relativeBlackout.setVisibility(View.VISIBLE);
        relativeMetal.setVisibility(View.VISIBLE);
        metalCloseButton.setVisibility(View.GONE);
        relativeConfirm.setVisibility(View.VISIBLE);
        relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);

        // While a test cut is active, opening this screen always resets the test to the feedrate
        // tab and hides the normal confirm panel.
        if(testCut!=TC_NONE){
            relativeConfirm.setVisibility(View.INVISIBLE);
            relativeTest.setVisibility(View.VISIBLE);
            testCut=TC_FEEDRATE;
            relativeTestFeedrateButton.setBackgroundResource(R.drawable.buttonselected);
            relativeTestZButton.setBackgroundResource(R.drawable.buttonnonselected);
            relativeTestFeedrate.setVisibility(View.VISIBLE);
            relativeTestZ.setVisibility(View.INVISIBLE);
        }
        else{
            relativeConfirm.setVisibility(View.VISIBLE);
            relativeTest.setVisibility(View.INVISIBLE);
        }

        // The plasma row is only ever visible when starting at the highlight and the plasma start
        // option is on.
        if(startAtHighlight) {
            relativeConfirmStart.setVisibility(View.VISIBLE);
            if(startPlasmaOn)
                relativeConfirmPlasma.setVisibility(View.VISIBLE);
            else
                relativeConfirmPlasma.setVisibility(View.GONE);
        }
        else {
            relativeConfirmStart.setVisibility(View.GONE);
            relativeConfirmPlasma.setVisibility(View.GONE);
        }

        selectMaterial(materialListSelectedIndex);
    }
    void showMetalSelectScreen(){
        relativeBlackout.setVisibility(View.VISIBLE);
        relativeMetal.setVisibility(View.VISIBLE);
        metalCloseButton.setVisibility(View.VISIBLE);
        relativeConfirm.setVisibility(View.INVISIBLE);
        relativeBlackoutMessageBack.setVisibility(View.INVISIBLE);

        selectMaterial(materialListSelectedIndex);
    }

    void readWalkThruValues(String readString){
        // The first value starts at index 4 and ends one character before the next '<'. If there
        // is no further '<', indexOf returns -1 and substring throws.
        int start=4;
        int end=0;
        int endIndex = readString.indexOf("<",start+1);
        end=endIndex;
        String valueSring=readString.substring(start, end-1);
        Log.e("MA","X = "+valueSring);
        // The second value starts at the '<' that ended the first one, so that character is part
        // of its text.
        start=end;
        // search past the '<' at start, which was already found above
        end=readString.indexOf("<",start+1);
        valueSring=readString.substring(start, end-1);
        Log.e("MA","Y = "+valueSring);
    }

    // -----------------------------------------------------------------------------------------------
    void loadSavedMaterials() {
        // Reset on every load so the marker check at the end reflects this file only; it stays
        // false when the directory or file is missing.
        currentMetalSettings = false;

        InputStream inputStream = null;
        try {
            // Cleared first so a reload never appends to the previous list.
            materialList.clear();

            File root = Environment.getExternalStorageDirectory();
            File directory = new File(root.getAbsolutePath() + "/GoFabCNC");
            if (!directory.exists()) {
                Log.e("MA", "No 'GoFabCNC' Directory - Loading base values");
                String statement = "Materials file is corrupted or missing\nOr\nGo Fab CNC is running for the first time.\nLoading defaults.";
                showMessageScreen(MESSAGE_BAD_MATERIALS_FILE, statement);
            }
            else {
                File inFile = new File(directory, "metals.sta");
                if (!inFile.exists()) {
                    Log.e("MA", "No 'metals.sta file' - Loading base values");
                    String statement = "Materials file is corrupted or missing\nOr\nGo Fab CNC is running for the first time.\nLoading defaults.";
                    showMessageScreen(MESSAGE_BAD_MATERIALS_FILE, statement);
                }
                else {
                    inputStream = new FileInputStream(inFile);
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String receiveString = "";

                    int materialCount = -1;
                    int thicknessCount = -1;

                    receiveString = bufferedReader.readLine();
                    while (receiveString != null) {
                        // Tags are matched with contains, in this order, so a line is handled by
                        // the first tag it holds. Value lines attach to the latest "<-<M>" and
                        // "<-<TN>"; one that comes before them indexes with -1, throws, and ends
                        // the load through the generic catch, which loads the defaults.
                        if (receiveString.contains("<-<M>")) {
                            materialCount++;
                            thicknessCount = -1;

                            // The "<-<M>" tag is five characters and every other tag six, so these
                            // offsets assume the tag opens the line; any text before the tag would
                            // end up in the value.
                            String tempString = receiveString.substring(5, receiveString.length());
                            materialList.add(new Material());
                            materialList.get(materialCount).name = tempString;
                        } else if (receiveString.contains("<-<TN>")) {
                            thicknessCount++;
                            String tempString = receiveString.substring(6, receiveString.length());
                            materialList.get(materialCount).thickness.add(new Thickness());
                            materialList.get(materialCount).thickness.get(thicknessCount).name = tempString;
                        } else if (receiveString.contains("<-<TI>")) {
                            Double temp = Double.parseDouble(receiveString.substring(6, receiveString.length()));
                            materialList.get(materialCount).thickness.get(thicknessCount).inches = temp;
                        } else if (receiveString.contains("<-<FR>")) {
                            Double temp = Double.parseDouble(receiveString.substring(6, receiveString.length()));
                            materialList.get(materialCount).thickness.get(thicknessCount).feedRate = temp;
                        } else if (receiveString.contains("<-<IH>")) {
                            Double temp = Double.parseDouble(receiveString.substring(6, receiveString.length()));
                            materialList.get(materialCount).thickness.get(thicknessCount).igniteHeight = temp;
                        } else if (receiveString.contains("<-<PH>")) {
                            Double temp = Double.parseDouble(receiveString.substring(6, receiveString.length()));
                            materialList.get(materialCount).thickness.get(thicknessCount).plungeHeight = temp;
                        } else if (receiveString.contains("<-<CH>")) {
                            Double temp = Double.parseDouble(receiveString.substring(6, receiveString.length()));
                            materialList.get(materialCount).thickness.get(thicknessCount).cutHeight = temp;
                        } else if (receiveString.contains("<-<PD>")) {
                            Double temp = Double.parseDouble(receiveString.substring(6, receiveString.length()));
                            materialList.get(materialCount).thickness.get(thicknessCount).pierceDelay = temp;
                        }
                        // - SETTINGS -
                        else if (receiveString.contains("<-<MS>")) {
                            // Taken as stored, with no check against the size of materialList or
                            // of the thickness lists.
                            Integer temp = Integer.parseInt(receiveString.substring(6, receiveString.length()));
                            materialListSelectedIndex = temp;
                        } else if (receiveString.contains("<-<TS>")) {
                            Integer temp = Integer.parseInt(receiveString.substring(6, receiveString.length()));
                            thicknessListSelectedIndex = temp;
                        } else if (receiveString.contains("<-<MA>")) {
                            String temp = receiveString.substring(6, receiveString.length());
                            // Replaces the static default; createBluetoothList marks paired
                            // devices whose address contains this text.
                            address = temp;
                        } else if (receiveString.contains("<-<ME>")) {
                            String temp = receiveString.substring(6, receiveString.length());
                            measurementsAreInMM = Boolean.parseBoolean(temp);
                        } else if (receiveString.contains("<-<ZH>")) {
                            String temp = receiveString.substring(6, receiveString.length());
                            zAxisSafeHeightHome = Boolean.parseBoolean(temp);
                            // The switch is checked exactly when zAxisSafeHeightHome is false. The
                            // same update follows "<-<ZS>", using whatever ZH value has been read
                            // by then. switchSetSafeHeight must already be bound, or the failure
                            // lands in the generic catch as a corrupt file.
                            if (zAxisSafeHeightHome) {
                                switchSetSafeHeight.setChecked(false);
                            }
                            else
                            {
                                switchSetSafeHeight.setChecked(true);
                            }
                        } else if (receiveString.contains("<-<ZS>")) {
                            String temp = receiveString.substring(6, receiveString.length());
                            double d = Double.parseDouble(temp);
                            zAxisSafeHeight = d;
                            if (zAxisSafeHeightHome) {
                                switchSetSafeHeight.setChecked(false);
                            }
                            else
                            {
                                switchSetSafeHeight.setChecked(true);
                            }
                        }
                        else
                        {
                            // - Old heights to check for
                            if (receiveString.contains("<-<!PP>")) {
                                //Ignore
                            } else if (receiveString.contains("<-<!PE>")) {
                                //Ignore
                            } else if (receiveString.contains("<-<!HT>")) {
                                //Ignore
                            } else if (receiveString.contains("<-<!MM>")) {
                                // Only a file holding this marker counts as current; the other
                                // "<-<!..>" lines, and any line with no known tag, are read past
                                // without effect.
                                currentMetalSettings = true;
                            }
                        }

                        receiveString = bufferedReader.readLine();
                    }

                    inputStream.close();

                    Log.e("MA", "Materials Loaded");

                    // Without the "<-<!MM>" marker the file is renamed to metals.old after its
                    // values were already applied to materialList and the settings fields.
                    // renameTo reports failure only through its return value, which is just
                    // logged.
                    if (!currentMetalSettings) {
                        String newFilename = "metals.old";
                        File newPath = new File(directory, newFilename);
                        boolean ok1 = inFile.exists();
                        if (ok1) {
                            Log.e("MA", "Original File Exists...Renaming");
                        }
                        boolean ok2 = inFile.renameTo(newPath);
                        if (ok2) {
                            Log.e("MA", "Success");
                        } else {
                            Log.e("MA", "Fail");
                        }

                        Log.e("MA", "Old Height Values");

                        String statement = "Materials file is outdated!\n\nLoading new defaults using MM/INCH.\nOld metals.sta renamed to metals.old";
                        showMessageScreen(MESSAGE_BAD_MATERIALS_FILE, statement);
                    }

                    // Reached only after a full parse, outdated or not, so the button reflects the
                    // "<-<ME>" value just read.
                    updateMeasurementButton();
                }
            }
        } catch (FileNotFoundException e) {
            String temp = e.toString();
            Log.e("MA", "Metals.sta File not found: " + temp);
            String statement = "Materials file is corrupted or missing\nOr\nGo Fab CNC is running for the first time.\nLoading defaults.";
            showMessageScreen(MESSAGE_BAD_MATERIALS_FILE, statement);
        } catch (IOException e) {
            String temp = e.toString();
            Log.e("MA", "Can not read file Metals.sta: " + temp);
            String statement = "Materials file is corrupted or missing\nOr\nGo Fab CNC is running for the first time.\nLoading defaults.";
            showMessageScreen(MESSAGE_BAD_MATERIALS_FILE, statement);
        } catch (Exception e) {
            Log.e("MA", "Corrupt Materials file - Loading base values");
            String statement = "Materials file is corrupted or missing\nOr\nGo Fab CNC is running for the first time.\nLoading defaults.";
            showMessageScreen(MESSAGE_BAD_MATERIALS_FILE, statement);
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                Log.e("MA", "Can not close file Metals.sta: " + e.toString());
            }
        }

        Log.e("MA", "ML");
    }   // loadSavedMaterials

    // -----------------------------------------------------------------------------------------------
    void checkLastSession()
    {
        // Nothing is loaded and nothing is shown to the user when the directory or session.ses is
        // missing; only a log line is written.
        File root = Environment.getExternalStorageDirectory();
        File directory = new File(root.getAbsolutePath() + "/GoFabCNC/LastSession");
        if (!directory.exists()) {
            Log.e("MA", "No '/GoFabCNC/LastSession' Directory");
        }
        else {
            File inFile = new File(directory, "session.ses");
            if (!inFile.exists()) {
                Log.e("MA", "No 'session.ses' file");
            }
            else {
                // Create the InputStream for reading
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(inFile);
                } catch (IOException e) {
                    Log.e("MA", "Cannot create InputStream");
                }
                if(inputStream != null) {
                    // Create an InputStreamReader for unpacking data from the inputStream
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    // Create a BufferReader to read the stream quickly
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    // Where to put the received data
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    // Read the first object count
                    try {
                        receiveString = bufferedReader.readLine();
                    } catch (IOException e) {
                        Log.e("MA", "Can not read 'session.ses' file: " + e.toString());
                    }
                    // The first line must be the object count as a plain integer; a count of 0, or
                    // a missing or bad count, creates no objects.
                    int sessionObjectTotal = 0;
                    try {
                        sessionObjectTotal = Integer.parseInt(receiveString);
                    } catch (NumberFormatException e) {
                        Log.e("MA", "Bad object count in 'session.ses' file: " + e.toString());
                    }
                    // Load each object: x, y, scale and rotation, one per line

                    for(int a = 0;a < sessionObjectTotal;a++)
                    {
                        // Each object takes four further lines in this order: x, y, scale,
                        // rotation. They are written through renderView.objectIndex, so they go to
                        // whichever object newObject leaves selected.
                        renderView.newObject("none");
                        // A read error, or a line missing or not a number, is logged and the loop
                        // moves on to the next object.
                        try {
                            renderView.objects.get(renderView.objectIndex).setX(Double.parseDouble(bufferedReader.readLine()));
                            renderView.objects.get(renderView.objectIndex).setY(Double.parseDouble(bufferedReader.readLine()));
                            renderView.objects.get(renderView.objectIndex).mScale = Double.parseDouble(bufferedReader.readLine());
                            renderView.objects.get(renderView.objectIndex).mRotation = Double.parseDouble(bufferedReader.readLine());

                        } catch (IOException | NumberFormatException | NullPointerException e) {
                            Log.e("MA", "Can not read 'session.ses' file: " + e.toString());
                        }
                    }
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e("MA", "Can not close 'session.ses' file: " + e.toString());
                    }

                    Log.e("MA", "Materials Loaded");
                }
            }
        }
    } // checkLastSession

    // -----------------------------------------------------------------------------------------------
    public boolean confirmNumber(String s) {
        // Codes used below: 48 to 57 are the digits '0' to '9', 43 is '+', 45 is '-', 46 is '.'.
        int k;
        // Each flag turns false once its character is seen, so one '+', one '-' and one '.' are
        // allowed; "+-5" passes both sign checks.
        boolean periodOK = true;
        boolean plusOK = true;
        boolean minusOK = true;
        boolean numberOK = false;

        // Empty input is rejected before the loop.
        if (s.length() == 0) // If there is empty
            return false;

        // A sign is only accepted once and before any digit
        for (int i = 0; i < s.length(); i++) {
            k = s.charAt(i);
            // A character fails when it is none of: a digit, a '+' or '-' seen for the first time
            // before any digit, or the first '.'. Examples: "-1.5" passes; "1-5" fails at '-'
            // because a digit came first; "1.5.2" fails at the second '.'.
            if ((k < 48 || k > 57) && ((k != 43) || !plusOK || numberOK)
                    && ((k != 45) || !minusOK || numberOK) && ((k != 46) || !periodOK)) {
                return false;
            }
            if ((k >= 48) && (k <= 57)) {
                numberOK = true;
            }
            if (k == 43) {
                plusOK = false;
            }
            if (k == 45) {
                minusOK = false;
            }
            if (k == 46) {
                periodOK = false;
            }
        }
        return true;
    }   // confirmNumber

    // ----------------------------------------------------------------------------------------------
    public void updateEditMenu(int editType)
    {
        // Runs first on every call, whichever edit type is chosen.
        hideStepThruAction();

        if (editType == EDIT_ZOOMER) {
            renderView.setSizerType(EDIT_ZOOMER);

            zoomButton.setImageResource(R.drawable.zoombrightbutton);
            pointerButton.setImageResource(R.drawable.pointerbutton);
            reSizerButton.setImageResource(R.drawable.resizerbutton);
            rotateButton.setImageResource(R.drawable.rotatebutton);

            relativeEditOptions.setVisibility(RelativeLayout.INVISIBLE);
            relativeEditProperties.setVisibility(RelativeLayout.VISIBLE);
            relativeViewProperties.setVisibility(RelativeLayout.VISIBLE);
            relativeObjectStart.setVisibility(RelativeLayout.INVISIBLE);
            relativeObjectSize.setVisibility(RelativeLayout.INVISIBLE);
            relativeObjectRotation.setVisibility(RelativeLayout.INVISIBLE);
            relativeGrid.setVisibility(RelativeLayout.INVISIBLE);
        } else if (editType == EDIT_POINTER) {
            renderView.setSizerType(EDIT_POINTER);

            zoomButton.setImageResource(R.drawable.zoombutton);
            pointerButton.setImageResource(R.drawable.pointerbrightbutton);
            reSizerButton.setImageResource(R.drawable.resizerbutton);
            rotateButton.setImageResource(R.drawable.rotatebutton);

            relativeEditOptions.setVisibility(RelativeLayout.INVISIBLE);
            relativeEditProperties.setVisibility(RelativeLayout.VISIBLE);
            relativeViewProperties.setVisibility(RelativeLayout.INVISIBLE);
            relativeObjectStart.setVisibility(RelativeLayout.VISIBLE);
            relativeObjectSize.setVisibility(RelativeLayout.INVISIBLE);
            relativeObjectRotation.setVisibility(RelativeLayout.INVISIBLE);
            relativeGrid.setVisibility(RelativeLayout.INVISIBLE);
        } else if (editType == EDIT_RESIZER) {
            renderView.setSizerType(EDIT_RESIZER);

            zoomButton.setImageResource(R.drawable.zoombutton);
            pointerButton.setImageResource(R.drawable.pointerbutton);
            reSizerButton.setImageResource(R.drawable.resizerbrightbutton);
            rotateButton.setImageResource(R.drawable.rotatebutton);

            relativeEditOptions.setVisibility(RelativeLayout.INVISIBLE);
            relativeEditProperties.setVisibility(RelativeLayout.VISIBLE);
            relativeViewProperties.setVisibility(RelativeLayout.INVISIBLE);
            relativeObjectStart.setVisibility(RelativeLayout.INVISIBLE);
            relativeObjectSize.setVisibility(RelativeLayout.VISIBLE);
            relativeObjectRotation.setVisibility(RelativeLayout.INVISIBLE);
            relativeGrid.setVisibility(RelativeLayout.INVISIBLE);
        } else if (editType == EDIT_ROTATOR) {
            // This branch leaves relativeEditProperties as it was.
            renderView.setSizerType(EDIT_ROTATOR);

            zoomButton.setImageResource(R.drawable.zoombutton);
            pointerButton.setImageResource(R.drawable.pointerbutton);
            reSizerButton.setImageResource(R.drawable.resizerbutton);
            rotateButton.setImageResource(R.drawable.rotatebrightbutton);

            relativeEditOptions.setVisibility(RelativeLayout.VISIBLE);
            relativeViewProperties.setVisibility(RelativeLayout.INVISIBLE);
            relativeObjectStart.setVisibility(RelativeLayout.INVISIBLE);
            relativeObjectSize.setVisibility(RelativeLayout.INVISIBLE);
            relativeObjectRotation.setVisibility(RelativeLayout.VISIBLE);
            relativeGrid.setVisibility(RelativeLayout.INVISIBLE);
        } else if (editType == EDIT_GRID) {
            // No setSizerType call here, so renderView keeps the previous sizer type while the
            // grid panel shows.
            zoomButton.setImageResource(R.drawable.zoombutton);
            pointerButton.setImageResource(R.drawable.pointerbutton);
            reSizerButton.setImageResource(R.drawable.resizerbutton);
            rotateButton.setImageResource(R.drawable.rotatebutton);

            relativeEditOptions.setVisibility(RelativeLayout.INVISIBLE);
            relativeEditProperties.setVisibility(RelativeLayout.INVISIBLE);
            relativeViewProperties.setVisibility(RelativeLayout.INVISIBLE);
            relativeObjectStart.setVisibility(RelativeLayout.VISIBLE);
            relativeObjectSize.setVisibility(RelativeLayout.INVISIBLE);
            relativeObjectRotation.setVisibility(RelativeLayout.INVISIBLE);
            relativeGrid.setVisibility(RelativeLayout.VISIBLE);
        }
        else
        {
            // Any other value only resets the four buttons and swaps the two edit panels; the
            // view, object and grid panels keep their state.
            zoomButton.setImageResource(R.drawable.zoombutton);
            pointerButton.setImageResource(R.drawable.pointerbutton);
            reSizerButton.setImageResource(R.drawable.resizerbutton);
            rotateButton.setImageResource(R.drawable.rotatebutton);

            relativeEditOptions.setVisibility(RelativeLayout.VISIBLE);
            relativeEditProperties.setVisibility(RelativeLayout.INVISIBLE);
        }
    }   // updateEditMenu

    // ----------------------------------------------------------------------------------------------
    void setGridRenderViewSize()
    {
        renderView.buildPaths();
        renderView.setSizerType(EDIT_ZOOMER);
        renderView.frameObjects();
        // Touch is re-enabled only after the paths are rebuilt and the objects framed.
        renderView.ignoreTouch = false;
    }   // setGridRenderViewSize

    // ----------------------------------------------------------------------------------------------
    void toastIt(String statement)
    {
        Toast.makeText(this, statement, Toast.LENGTH_SHORT).show();
    }   // toastIt


    // ----------------------------------------------------------------------------------------------
    void optionConfirm(int messageType, String confirmMessage)
    {
        if (messageType == MESSAGE_SEND) {
        }
    }   // optionConfirm

    // ----------------------------------------------------------------------------------------------
    void createBluetoothList()
    {
        // All other overlays are hidden first so the list or the not-paired message is the only
        // one showing.
        relativeBlackout.setVisibility(RelativeLayout.INVISIBLE);
        relativeBlackoutMessageBack.setVisibility(RelativeLayout.INVISIBLE);
        relativeConfirm.setVisibility(RelativeLayout.INVISIBLE);
        relativeMetal.setVisibility(RelativeLayout.INVISIBLE);
        relativeStyleSettings.setVisibility(RelativeLayout.INVISIBLE);
        relativeInput.setVisibility(RelativeLayout.INVISIBLE);

        Log.e("MA","Bluetooth List Started..");
        // Dropping the old adapter clears entries left from an earlier call.
        bluetoothListView.setAdapter(null);

        // A scan already running is cancelled so a new one starts from here.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        bluetoothAdapter.startDiscovery();

        // The list is built from bonded devices only; devices found by the scan started above are
        // not added here.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        ArrayList<String> devices = new ArrayList<String>();
        // Add Paired Devices In

        for (BluetoothDevice bt : pairedDevices)
        {
            String newLine = new String();
            newLine = bt.getName();
            if (bt.getAddress().contains(address))
            {
                newLine = newLine + " - SELECTED!";
            }
            // Each entry is the name, an optional " - SELECTED!" marker, a newline, then the
            // address.
            newLine = newLine + "\n" + bt.getAddress();

            devices.add(newLine);
        }

        bluetoothListView.setAdapter(new ArrayAdapter<String>(this, R.layout.listlayout, devices));

        // With nothing paired, the message replaces the panel and the blackout stays hidden.
        if (devices.isEmpty())
        {
            String statement = "Please make sure the Bluetooth on this device is paired to your Go Fab CNC machine.";

            showMessageScreen(MESSAGE_BLUETOOTH_NOTPAIRED, statement);
        }
        else {
            relativeBlackout.setVisibility(RelativeLayout.VISIBLE);
            relativeBluetooth.setVisibility(RelativeLayout.VISIBLE);
        }
        Log.e("MA","Bluetooth List Loaded..");
    }

    // ----------------------------------------------------------------------------------------------
    // False when running on an emulator
    boolean isDevice()
    {
        Log.e("MA", "Hardware: " + Build.HARDWARE);
        // Matched by substring, so any Build.HARDWARE value containing either name counts as not a
        // device.
        if (Build.HARDWARE.contains("goldfish")) {
            return false;
        } else if (Build.HARDWARE.contains("ranchu")) {
            return false;
        }
        else {
            return true;
        }
    }

    // ----------------------------------------------------------------------------------------------
    void showMovementsFinal()
    {
        // Every entry is logged at error level under tag "MA"; nothing is sent.
        for (int a = 0; a < renderView.movementsFinal.size(); a++)
        {
            Log.e("MA", renderView.movementsFinal.get(a).ASCIIStringFromSerial);
        }
    }

    void calculateTotalTime(){

        // Both feed rates are divisors below; if either is zero the total shows "--:--".
        if (cuttingFeedrate != 0 && machineNonCutFeedRateInMM != 0) {
            long seconds = (long) (renderView.lengthOfCutsTotal * 60 / cuttingFeedrate);
            seconds += (long) (renderView.lengthOfNonCutsTotal * 60 / machineNonCutFeedRateInMM);
            seconds += renderView.piercePointsTotal * (pierceTimeInSeconds + pierceDelayInSeconds);

            Log.e("MA", "Seconds = " + String.valueOf(seconds));
            Log.e("MA", "Minutes = " + String.valueOf(seconds / 60));

            String minutes = String.valueOf((int) (seconds / 60));
            String seconds2 = String.valueOf((int) (seconds % 60));

            // Pads seconds to two digits, so 125 s shows as "2:05".
            if(seconds % 60 < 10){
                seconds2 = "0" + String.valueOf((int) (seconds % 60));
            }

            textTotalTime.setText(minutes + ":" + seconds2);
        } else {
            textTotalTime.setText("--:--");
        }
    }

    void loadSettings(){
        InputStream inputStream = null;
        try {
            // A missing GoFabCNC directory or settings.sta loads the default materials instead. A
            // read error is only logged and loads no defaults.
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File (sdCard.getAbsolutePath() + "/GoFabCNC");
            if(!dir.exists()){
                Log.e("MA","No 'GoFabCNC' Directory - Loading base settings");
                loadDefaultMaterials();
                return;
            }
            File settingsFile = new File(dir,"settings.sta");


            if(!settingsFile.exists()) {
                Log.e("MA", "No 'settings.sta file' - Loading base settings");
                loadDefaultMaterials();
                return;
            } else {
                inputStream = new FileInputStream(settingsFile);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();

                String receiveString = bufferedReader.readLine();
                while (receiveString != null) {
                    if (receiveString.contains("<version>")) {
                        oldVersion = Double.parseDouble(receiveString.substring(9, receiveString.length()));
                        if (oldVersion != version) {
                        }
                    }

                    receiveString = bufferedReader.readLine();
                }
                inputStream.close();
                Log.e("MA", "Settings Loaded");
            }
        }catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                Log.e("login activity", "Can not close file: " + e.toString());
            }
        }

        Log.e("MA","ML");
    }

    void updateCutStylesView(){
        // Nothing is rebuilt until a file is open.
        if(!fileOpened) return;

        if (!switchOffsets.isChecked() && !switchPiercePoints.isChecked() && !switchOrderCuts.isChecked()) {
            buttonCutStylesView.setImageResource(R.drawable.stylesbutton);
            renderView.showOffset = false;
            // The offset paths of every part and hole are dropped, so the plain paths are cut.
            ArrayList<Object> parts = new ArrayList<>(renderView.objects);
            for (int i = 0; i < parts.size(); i++) {
                parts.get(i).mMovementsPost.clear();
                parts.addAll(parts.get(i).mChildren);
            }

            renderView.buildPaths();
            renderView.createGCode();

            // The G-code was just regenerated, so the current index is selected again to refresh
            // the view.
            setgCodeActiveIndexTo(gCodeActiveIndex, true);
        } else{
            buttonCutStylesView.setImageResource(R.drawable.stylesbuttonon);

            // The lockout is made visible and clickable so touches can't reach the views beneath
            // it. This method never hides it again.
            screenLockout.setVisibility(View.VISIBLE);
            screenLockout.setClickable(true);


            boolean autoPartsDiscovery = switchAutoPartsDiscovery.isChecked();
            boolean showOffsets = switchOffsets.isChecked();
            boolean showPierce = switchPiercePoints.isChecked();
            float leadLength_ = 0;
            // The lead length applies only when pierce points are shown, and the offset only when
            // offsets are on. Otherwise each stays 0.
            if (showPierce) leadLength_ = (float) leadLength;
            float kerfSize_ = 0;
            // Each side of the cut is offset by half the kerf: 1.5 mm gives 0.75 mm.
            if (showOffsets) kerfSize_ = (float) kerfSize / 2;
            boolean optimize = switchOrderCuts.isChecked();
            boolean outside = switchKeepOutside.isChecked();

            renderView.generateOffsetMovements(kerfSize_, leadLength_, optimize, outside);
        }
        startAtHighlight = false;

    }

    void updateMeasurementButton(){
        if (!measurementsAreInMM) {
            measurementLabel.setText("INCHES");
            measurementMetalLabel.setText("INCHES");

            // The safe-height field is rewritten only when the Z axis does not return home.
            if(!zAxisSafeHeightHome){
                DecimalFormat df = new DecimalFormat("#.00");
                editSetSafeHeight.setText(df.format(zAxisSafeHeight / 25.4));
            }

            // "#.00" keeps two decimals but drops a leading zero, so 0.5 shows as ".50". 12.7 mm
            // shows as ".50" in inches.
            textCutLength.setText(df.format(renderView.lengthOfCutsTotal / 25.4));
            textNonCutLength.setText(df.format(renderView.lengthOfNonCutsTotal / 25.4));
            if (fileOpened) {
                // Object fields are read only when a file is open, since objectIndex must then
                // point into objects.
                textObjectX.setText(df.format(renderView.objects.get(renderView.objectIndex).getX() / 25.4));
                textObjectY.setText(df.format(renderView.objects.get(renderView.objectIndex).getY() / 25.4));
                // The displayed width and height include the object's mScale factor.
                textObjectWidth.setText(df.format(renderView.objects.get(renderView.objectIndex).mScale * renderView.objects.get(renderView.objectIndex).getWidth() / 25.4));
                textObjectHeight.setText(df.format(renderView.objects.get(renderView.objectIndex).mScale * renderView.objects.get(renderView.objectIndex).getHeight() / 25.4));
            }

        } else {
            measurementLabel.setText("MM");
            measurementMetalLabel.setText("MM");

            if(!zAxisSafeHeightHome) {
                DecimalFormat df = new DecimalFormat("#.00");
                editSetSafeHeight.setText(df.format(zAxisSafeHeight));
            }

            textCutLength.setText(df.format(renderView.lengthOfCutsTotal));
            textNonCutLength.setText(df.format(renderView.lengthOfNonCutsTotal));
            if (fileOpened) {
                textObjectX.setText(df.format(renderView.objects.get(renderView.objectIndex).getX()));
                textObjectY.setText(df.format(renderView.objects.get(renderView.objectIndex).getY()));
                textObjectWidth.setText(df.format(renderView.objects.get(renderView.objectIndex).mScale * renderView.objects.get(renderView.objectIndex).getWidth()));
                textObjectHeight.setText(df.format(renderView.objects.get(renderView.objectIndex).mScale * renderView.objects.get(renderView.objectIndex).getHeight()));
            }
        }

        // These run after the labels change so they pick up the new unit. Paths are rebuilt last,
        // and only with a file open.
        selectThickness(materialListSelectedIndex, thicknessListSelectedIndex);
        updateLocation();
        saveMaterials();
        if (fileOpened) {

            renderView.buildPaths();
        }
    }
    /**
     * Reads until end of stream into memory. The stream is not closed here; the caller still owns
     * it.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }
    public void loadUpdateFile(boolean current){
        final int resourceID;
        if(current) {
            // The resource is found by name at run time. getIdentifier returns 0 when no "update"
            // or "previous" raw resource exists.
            resourceID = getResources().getIdentifier("update", "raw", getPackageName());
            Log.e("MA","Update.bin Resource ID: " + resourceID);
        } else {
            resourceID = getResources().getIdentifier("previous", "raw", getPackageName());
            Log.e("MA","Previous.bin Resource ID: " + resourceID);
        }
        final Resources res = getResources();
        Thread one = new Thread() {
            public void run() {
                Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + res.getResourcePackageName(resourceID)
                        + '/' + res.getResourceTypeName(resourceID) + '/' + res.getResourceEntryName(resourceID) );
                String fileName = getFileName(uri);
                fileName = fileName.toLowerCase();
                Log.e("MA","Reading Table Update file..." + fileName);

                // Views may only be touched on the UI thread, so this worker thread posts the
                // message screen back to it.
                runOnUiThread(new Runnable(){
                    public void run() {
                        showMessageScreen(MESSAGE_PREPARE_UPDATE, "Please wait..");
                    }
                });

                // Read the raw resource into a hex string
                StringBuilder builder = new StringBuilder();
                try
                {
                    InputStream iStream = null;
                    iStream = getContentResolver().openInputStream(uri);
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = iStream.read(buffer)) > -1)
                    {
                        for(int i=0; i<bytesRead; ++i) {
                            // Each byte becomes exactly two lowercase hex digits. The & 0xff maps
                            // it into 0..255, so -1 gives "ff". The string ends up twice the
                            // resource's byte length.
                            builder.append(String.format("%02x", buffer[i] & 0xff));
                        }
                    }
                    iStream.close();
                }
                catch (IOException e)
                {
                    // On a read error the hex read so far is still stored, and the update below
                    // still starts.
                    e.printStackTrace();
                }
                // This must be assigned before the runnable below posts writeData("<fun>"), which
                // starts the update.
                updateTableString = builder.toString();
                Log.e("MA","Length = " + updateTableString.length());
                Log.e("MA","Finish Detected");
                runOnUiThread(new Runnable(){
                    public void run() {
                        showMessageScreen(MESSAGE_UPDATE, "Loading Update..");
                        writeData("<fun>");

                    }
                });
            }
        };
        one.start();
    }

    void loadDefaultTableSettings(){
        InputStream fileInputStream = null;

        try {
            fileInputStream = getResources().openRawResource(R.raw.tablelist);
        } catch (Exception e) {
            Log.d("MA", "Unable to open Tables file");
        }
        // If the resource did not open, the first readLine throws inside the try below. The loop
        // is then skipped and tableList stays empty.
        DataInputStream myDIS = new DataInputStream(fileInputStream);

        String strLine = null;
        try {
            strLine = myDIS.readLine();
            Log.e("MA", "Succes reading Table Settings File");
        }catch (Exception e) {
            Log.d("MA", "Empty Metals file");
        }
        // Field values use a six-character tag and also drop the last two characters. A bad number
        // throws NumberFormatException out of this method.
        int tableListIndex = -1;
        while(strLine != null){
            Log.e("MA", strLine);
            // "<-<T>" starts a new table, and every later tag line fills in that table. A field
            // tag seen before any "<-<T>" line would index -1 and throw.
            if(strLine.contains("<-<T>")) {

                tableListIndex++;
                tableList.add(new Table());
                // The name is the text after the five-character tag, with the last two characters
                // of the line dropped.
                tableList.get(tableListIndex).name = strLine.substring(5,strLine.length()-2);

            }else if(strLine.contains("<-<TS>")){      tableList.get(tableListIndex).size = Integer.parseInt(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<PT>")){      tableList.get(tableListIndex).pulse = Integer.parseInt(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<XR>")){      tableList.get(tableListIndex).positiveRotationX = Integer.parseInt(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<XD>")){      tableList.get(tableListIndex).STEP_DIVIDER_X = Long.parseLong(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<XS>")){      tableList.get(tableListIndex).STEPS_PER_REVOLUTION_X = Double.parseDouble(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<XM>")){      tableList.get(tableListIndex).MM_PER_REVOLUTION_X = Double.parseDouble(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<XG>")){      tableList.get(tableListIndex).gantryLengthInStepsForX = Long.parseLong(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<XT>")){      tableList.get(tableListIndex).pinXTriggered = Long.parseLong(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<YR>")){      tableList.get(tableListIndex).positiveRotationY = Integer.parseInt(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<YD>")){      tableList.get(tableListIndex).STEP_DIVIDER_Y = Long.parseLong(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<YS>")){      tableList.get(tableListIndex).STEPS_PER_REVOLUTION_Y = Double.parseDouble(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<YM>")){      tableList.get(tableListIndex).MM_PER_REVOLUTION_Y = Double.parseDouble(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<YG>")){      tableList.get(tableListIndex).gantryLengthInStepsForY = Long.parseLong(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<YT>")){      tableList.get(tableListIndex).pinYTriggered = Long.parseLong(strLine.substring(6,strLine.length()-2));

            }else if(strLine.contains("<-<ZR>")){      tableList.get(tableListIndex).positiveRotationZ = Integer.parseInt(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<ZD>")){      tableList.get(tableListIndex).STEP_DIVIDER_Z = Long.parseLong(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<ZS>")){      tableList.get(tableListIndex).STEPS_PER_REVOLUTION_Z = Double.parseDouble(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<ZM>")){      tableList.get(tableListIndex).MM_PER_REVOLUTION_Z = Double.parseDouble(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<ZG>")){      tableList.get(tableListIndex).gantryLengthInStepsForZ = Long.parseLong(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<ZT>")){      tableList.get(tableListIndex).pinZTriggered = Long.parseLong(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<ZZ>")){      tableList.get(tableListIndex).surfaceHeightBackOffMM = Long.parseLong(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<ST>")){      tableList.get(tableListIndex).pinSurfaceTriggered = Long.parseLong(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<ZX>")){      tableList.get(tableListIndex).zMultiplier = Double.parseDouble(strLine.substring(6,strLine.length()-2));

            }else if(strLine.contains("<-<DF>")){      tableList.get(tableListIndex).dutyCycleCutOff = Long.parseLong(strLine.substring(6,strLine.length()-2));
            }else if(strLine.contains("<-<DC>")){      tableList.get(tableListIndex).dutyCycleCoolOff = Long.parseLong(strLine.substring(6,strLine.length()-2));

            }
            // Cleared first so that a failed read ends the loop instead of repeating the same
            // line.
            strLine = null;
            try {
                strLine = myDIS.readLine();
            }catch (Exception e) {
            }
        }
        try {
            myDIS.close();
        }catch (Exception e) {
        }

    }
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

			renderView.discoverParts(switchKeepOutside.isChecked());
			renderView.buildPaths();

            renderView.frameObjects();

			fileLines.clear();  // Need to clear the last file that came in.
			renderView.setSizerType(EDIT_ZOOMER);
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
		textDutyCycleTime.setVisibility(View.VISIBLE);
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
