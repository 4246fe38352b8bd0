package com.example.ryan.gofabcnc;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The activity holds its view references and machine state as fields. Static fields are shared by
 * all instances of this activity. A recreated instance sees the values left by the previous one
 * until it reassigns them, and static views keep pointing at whichever layout assigned them last.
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
     * These flags start false and are static. They keep their last value across activity
     * recreation within the same process, so a new instance can see a send still marked as
     * running.
     */
    static boolean sendingFile = false;

    /**
     * Unit is minutes. It starts at 40 and is shared by all instances.
     */
    static long tipTimerInMinutes = 40;
    static boolean fileSent = false;
    /**
     * Defaults to millimetres. The setting is shared by all instances.
     */
    static boolean measurementsAreInMM = true;

    static boolean connected = false;
    static boolean sendCancelled = false;
    /**
     * A static int that defaults to 0, so index 0 counts as the active line before anything is
     * sent.
     */
    static int gCodeActiveIndex;

    /**
     * Button state codes. They are plain non-final statics compared by value, so they must stay
     * distinct and must not be reassigned while running.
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
     * Private static and not final, so it can be replaced at run time. Every instance reads the
     * same value.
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
     */
    static int TC_NONE = 0;
    static int TC_FEEDRATE = 1;
    static int TC_CUT_HEIGHT = 2;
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
    float mmX;
    float mmXSaved;
    float mmXTable;
    float mmYSaved;
    float mmY;
    float mmYTable;
    float mmZ;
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
    int materialListSelectedIndex;

    // Settings
    EditText editKerfSize;
    EditText editLeadLength;
    Switch switchTHCOn;
    TextView plasmaSparkValue;

    /**
     * A double, while fileLineNumberCurrent is an int. Comparing the two converts the int to
     * double.
     */
    double fileLineNumber;
    int fileLineNumberCurrent;
    /**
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
    long lastCommunicationTimeStamp;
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
    double brainVersion;


    /**
     * Despite the upper-case names, these and the setting fields below are mutable instance
     * fields, not constants. Each new instance starts them at 0.
     */
    double MM_PER_REVOLUTION_X, MM_PER_REVOLUTION_Y, MM_PER_REVOLUTION_Z;
    long SERIAL_BAUD_RATE;

    double plungeHeight;
    double igniteHeight;
    double STEPS_PER_REVOLUTION_Z, STEPS_PER_REVOLUTION_X, STEPS_PER_REVOLUTION_Y;
    long STEP_DIVIDER_X, STEP_DIVIDER_Y, STEP_DIVIDER_Z;

    float feedRate;
    float feedRateMaximum;



}
