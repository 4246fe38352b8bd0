package com.example.ryan.gofabcnc;


import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The static methods below reach the views and the output stream through static fields, so those
 * fields must be assigned before any of these methods runs.
 */
public class MainActivity extends Activity {
    private static byte[] updateTableBytes;
    private InputStream inStream = null;
    static boolean connected = false;
    private static OutputStream outStream = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private ArrayList<String> bluetoothDeviceList = new ArrayList<String>();
    static boolean actionShowing = false;
    class Material{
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
    int tableListSelectedIndex = 1;
    boolean settingsMatch = false;
    boolean updateHomingStopped = false;
    double tcValueSelected = 0.0;

    static int gCodeActiveIndex;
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
            textObjectReSize.setText(String.valueOf(df.format(obj.mScale)));
            if(measurementsAreInMM)
            {
                textObjectX.setText(String.valueOf(df.format(obj.getX())));
                textObjectY.setText(String.valueOf(df.format(obj.getY())));
                // Width and height include mScale; X and Y are shown unscaled.
                textObjectWidth.setText(String.valueOf(df.format(obj.mScale*obj.getWidth())));
                textObjectHeight.setText(String.valueOf(df.format(obj.mScale*obj.getHeight())));
            }
            else {
                // Inch mode divides by 25.4 and negates Y, so a Y of -50.8 mm shows as 2.0000.
                textObjectX.setText(String.valueOf(df.format(obj.getX()/25.4)));
                textObjectY.setText(String.valueOf(df.format(obj.getY()/-25.4)));
                textObjectWidth.setText(String.valueOf(df.format(obj.mScale*obj.getWidth()/25.4)));
                textObjectHeight.setText(String.valueOf(df.format(obj.mScale*obj.getHeight()/25.4)));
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

    static boolean fileSent = false;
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

    static boolean measurementsAreInMM = true;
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
    ArrayList<Material> materialList = new ArrayList<>();
    ImageView xUp, xDown, yUp, yDown, thicknessLeftButton, thicknessRightButton,zUp,zDown, topLeft,topTop,topRight,xUpdateUp,xUpdateDown,yUpdateUp,yUpdateDown,zUpdateUp,zUpdateDown,zoomButton;
    static ImageView sendButton;
    ListView bluetoothListView;
    TextView textX, textY, upGridValue,upSpacingValue, thicknessName, textZ, textTitle, textYes,textTestZPlus3,textVoltageDividerActive,
            textUpdateSelectSend,textUpdateSelect5x10, textUpdateSelect4x8, textUpdateSelect4x10, textUpdateSelect4x4,textUpdateHomingMessage,textZMultiplierCurrent,textZMultiplierNew;
    static RelativeLayout relativeAddObject,relativeEdit;
    static ImageView imageMessageProgress;
    static ImageView imageMessageProgressBack;
    static TextView textGCodeLine;
    static TextView textBlackoutMessage;
    static TextView textFileName;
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
    boolean readingBT = false;
    boolean lookingForGoFab = false;
    Handler handler = new Handler();
    boolean stopWorker = false;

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
    float mmXProgramZero = 0.0f;
    float mmYProgramZero = 0.0f;
    boolean programXY = true;
    int measurementMethod = 0;
    int referencePoint = 0;
    double zAxisSafeHeight = 25.4;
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

    static RenderView renderView;
    static TextView textObjectHeight,textObjectWidth,textObjectReSize,textObjectX,textObjectY;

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

}
