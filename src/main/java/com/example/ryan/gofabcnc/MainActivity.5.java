package com.example.ryan.gofabcnc;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Main screen of the table controller. It holds the UI state and the values reported by the table,
 * and beginListenForData turns the table's tagged messages into view updates and replies.
 */
public class MainActivity extends Activity {

    static ImageView imageMessageProgress;
    static ImageView imageMessageProgressBack;
    static RelativeLayout relativeMainInterface;
    static RenderView renderView;
    static ScrollView scrollMessages;
    static TextView textBlackoutMessage;
    static TextView textMessages;

    /**
     * Transfer flags. sendingFile clears when the last line or update slice is sent or a request
     * number fails to parse. fileSent is set on <FE> unless the send was cancelled. sendCancelled
     * stops all answers to line and slice requests.
     */
    static boolean sendingFile = false;
    static boolean fileSent = false;
    static boolean sendCancelled = false;

    /**
     * Button modes passed to showButtons. NONE is used on stop and finish. RUN covers homing,
     * centering and program steps. PAUSE covers pauses and <FP>. MOVE covers corner and edge moves
     * and <FB>.
     */
    static int BUTTON_NONE = 0;
    static int BUTTON_RUN = 1;
    static int BUTTON_PAUSE = 2;
    static int BUTTON_MOVE = 3;

    /**
     * Set only by <PH> and cleared by <P> and <TR>.
     */
    static boolean hardPause = false;

    /**
     * Update payload sent to the table in 128-character slices on <FUN= requests. Its length is
     * also checked against the table's count on <FUE=.
     */
    private static String updateTableString = "";

    private static BluetoothSocket btSocket = null;

    /** test cut settings */
    static int TC_NONE = 0;

    /**
     * Any value other than TC_NONE makes <SPEC> start a test cut instead of a normal start.
     */
    static int testCut = TC_NONE;

    /**
     * Set from <MACH fields 8 to 10. These are not compared for settingsMatch.
     */
    double MM_PER_REVOLUTION_X;
    double MM_PER_REVOLUTION_Y;
    double MM_PER_REVOLUTION_Z;

    long SERIAL_BAUD_RATE;

    /**
     * Compared against each new <MACH message. Any change clears settingsMatch.
     */
    double STEPS_PER_REVOLUTION_X;
    double STEPS_PER_REVOLUTION_Y;
    double STEPS_PER_REVOLUTION_Z;

    String actionTitle;
    /**
     * Stays 0 until a <VM= message parses. The connection timeout is armed only once it is
     * non-zero.
     */
    double brainVersion;
    ImageView buttonUpdateHomingStop;
    ImageView buttonUpdateSelectSend;
    ImageView connectButton;
    String currentSessionFile;
    double cutHeight;
    long dutyCycleCoolOff;
    long dutyCycleCutOff;
    float feedRate;
    float feedRateMaximum;
    /**
     * Mirrors fileLineNumberCurrent and is set from the same request number.
     */
    double fileLineNumber;
    int fileLineNumberCurrent;

    long gantryLengthInStepsForX;
    long gantryLengthInStepsForY;
    long gantryLengthInStepsForZ;

    double igniteHeight;

    ImageView imageArcDOWN;
    ImageView imageArcOK;
    ImageView imageArcUP;
    ImageView imageDutyCycle;
    ImageView imageDutyCycleBack;
    ImageView imagePlasmaActive;
    ImageView imagePlasmaIgnite;
    ImageView imagePlasmaIgnite3;
    ImageView imageVoltageDividerActive;

    /**
     * Time in ms of the last received chunk, written by the worker thread.
     */
    long lastCommunicationTimeStamp;

    ImageView ledX0;
    ImageView ledX1;
    ImageView ledY0;
    ImageView ledY1;
    ImageView ledZ0;
    ImageView ledZ1;

    int materialListSelectedIndex;

    /**
     * Scale from <XM=, <YM= and <ZM=, copied to renderView when received.
     */
    float mmPerStepX;
    float mmPerStepY;
    float mmPerStepZ;
    /**
     * mmX and mmY hold the current position from <XY. The Saved values come from <LP and the Table
     * values from <XYT.
     */
    float mmX;
    float mmXSaved;
    float mmXTable;
    float mmY;
    float mmYSaved;
    float mmYTable;

    boolean newFile;
    Double pierceDelay;

    int pinSurfaceTriggered;
    int pinXTriggered;
    int pinYTriggered;
    int pinZTriggered;

    TextView plasmaCutValue;
    TextView plasmaOffValue;
    TextView plasmaSparkValue;

    /**
     * Set to PLAY_START when a file transfer finishes without being cancelled.
     */
    int playStatus;
    double plungeHeight;

    /**
     * 0 is shown as CCW and any other value as CW.
     */
    int positiveRotationX;
    int positiveRotationY;
    int positiveRotationZ;

    int programStepsZ;
    ImageView programZeroConfirm;
    ImageView programZeroSet;

    RelativeLayout relativeBlackout;
    RelativeLayout relativeBlackoutMessageBack;
    RelativeLayout relativeConfirm;
    RelativeLayout relativeCutterControl;
    RelativeLayout relativeDiagnostics;
    RelativeLayout relativeMachineSettings;
    RelativeLayout relativeMetal;
    RelativeLayout relativeRedAlarm;
    RelativeLayout relativeUpdate;
    RelativeLayout relativeUpdateCalibrate;
    RelativeLayout relativeUpdateHome;
    RelativeLayout relativeUpdateHoming;
    RelativeLayout relativeUpdateMover;
    RelativeLayout relativeUpdatePlate;
    RelativeLayout relativeUpdateRestart;
    RelativeLayout relativeUpdateSelect;
    RelativeLayout relativeZMover;

    int serialSelection;
    int stepPulse;

    /**
     * Positions in steps from <X=, <Y= and <Z=. The Program variants come from <XP=, <YP= and
     * <ZP=.
     */
    double stepsX;
    double stepsXProgram;
    double stepsY;
    double stepsYProgram;
    double stepsZ;
    double stepsZProgram;

    double surfaceHeightBackOffMM;

    Switch switchActivatePlasma;
    Switch switchFindSurface;
    Switch switchPauseBeforeCut;
    Switch switchSetSafeHeight;
    Switch switchTHCOn;
    Switch switchWaitForArcOK;

    /**
     * 0 means no size chosen. 1 to 4 map to the four sizes shown in the size labels.
     */
    int tableSize;
    TextView tableVersion;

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

    TextView textBaudRate;
    TextView textConfirmZero;
    TextView textCutTimeTotal;
    TextView textDutyCycle;
    TextView textDutyCycleCoolOffCurrent;
    TextView textDutyCycleCutOffCurrent;
    TextView textDutyCycleTime;
    TextView textGantryLengthInStepsXCurrent;
    TextView textGantryLengthInStepsYCurrent;
    TextView textGantryLengthInStepsZCurrent;
    TextView textMMPerRevolutionXCurrent;
    TextView textPierceDelay;


    /**
     * Opens the Bluetooth input stream and starts a worker thread that polls it. The thread cuts
     * the bytes into messages at the delimiter and hands each one to handler, where the table's
     * tags are matched in one if/else chain. Order in that chain matters wherever one tag is
     * contained in another.
     */
    public void beginListenForData() {

        try {
            // If the stream cannot be opened, the error is only written to the message view. The
            // worker thread is still started.
            inStream = btSocket.getInputStream();
        } catch (IOException error) {
            textMessages.append("Unable to connect to incoming stream from Go Fab Plasma\n");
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
                        int bytesAvailable = (int)(inStream.available());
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
                                                        updateLocation();

                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<PT=")) {
                                                if (s.length() > 4) {
                                                    // Pierce time is shown exactly as received, without
                                                    // parsing.
                                                    textPierceDelay.setText(s.substring(4, s.length() - 1));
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

                                                        // This keeps everything from index 2 up to the final
                                                        // character, so the "S" of the tag stays in the
                                                        // name: "<GSx1>" gives "Sx1".
                                                        String sessionReset = s.substring(2, s.length() - 1);

                                                        File sdCard = Environment.getExternalStorageDirectory();
                                                        File directory = new File(sdCard.getAbsolutePath() + "/GoFabCNC/Session");
                                                        // The path is built from currentSessionFile as it
                                                        // stood before this message. The new name replaces
                                                        // it only on the next line, so reordering these
                                                        // lines changes which file is read.
                                                        File file = new File(directory, currentSessionFile + ".ngc");

                                                        currentSessionFile = sessionReset;

                                                        newFile = true;
                                                        readFile(Uri.parse(file.toURI().toString()));



                                                    } catch (NumberFormatException e) {
                                                        /** do nothing */
                                                    }
                                                }
                                            } else if (s.contains("<DT")) {
                                                if (s.length() > 3) {

                                                    textDutyCycleTime.setText("Cut Remaining: " + calculateTime(Long.parseLong(s.substring(3, s.length() - 1))));

                                                }
                                            }else if (s.contains("<DM")) {
                                                if (s.length() > 3) {

                                                    textDutyCycleTime.setText("Next Cut Time: " + calculateTime(Long.parseLong(s.substring(3, s.length() - 1))));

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
                                                                substring = updateTableString.substring(startIndex, updateTableString.length() - 1 );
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

                                                int temp;
                                                // temp is the plasma flag sent as the third field of
                                                // <n.
                                                if(startPlasmaOn){
                                                    temp = 1;
                                                }else{
                                                    temp = 0;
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
                                                    writeData("<n<" + String.valueOf(renderView.getMovementNumber() - 1) + "<" + String.valueOf(renderView.gridNumber) + "<" + String.valueOf(temp) + "<"  + String.valueOf(renderView.lastHighlightX) + "<" + String.valueOf(renderView.lastHighlightY) + "<" );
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

}
