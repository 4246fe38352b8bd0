package com.example.ryan.gofabcnc;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.UUID;

public class MainActivity extends Activity {

    /**
     * Standard Serial Port Profile service UUID, used to open the RFCOMM socket to the table.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    static RenderView renderView;

    static boolean fileSent = false;
    static boolean connected = false;
    static int BUTTON_NONE = 0;

    static int gCodeActiveIndex;
    static boolean stepThruConnected;

    private static OutputStream outStream = null;

    private static BluetoothSocket btSocket = null;

    boolean checkForConnection = false;

    GetPath getPath = new GetPath();

    boolean fileOpened = false, parsePiercePointsUsingZAxis = false;

    ArrayList<Material> materialList = new ArrayList<>();

    static ImageView buttonCutStylesView, sendButton;
    ImageView connectButton, controllerButton, zoomButton, rotateButton, reSizerButton, gridButton, gridButtonConfirm, pointerButton, stepThruConnectedButton;

    static TextView textFileName;
    TextView gridLabelConfirm;

    static RelativeLayout relativeEdit, relativeAddObject;
    RelativeLayout relativeRedAlarm, relativeBlackout, relativeTestFile, relativeCutterControl, relativeMessageButtons, relativeGridCover, relativeDiagnostics;

    double fileLineNumber;

    static TextView textViewTable;
    static RelativeLayout relativeViewTable;

    /**
     * Only this one device is ever tried; connectToBluetooth looks it up by this fixed hardware
     * address.
     */
    private static String address = "98:D3:31:FB:53:BE";

    boolean readingBT = false, lookingForGoFab = false;
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Created while the Activity is constructed, so it posts to the main thread's looper.
     * Background threads use it for every view change.
     */
    Handler handler = new Handler();

    boolean stopWorker = false;

    long lastCommunicationTimeStamp;

    int MESSAGE_READ = 0, MESSAGE_NO_PIERCE_POINTS = 6, MESSAGE_BLUETOOTH_OFF = 11, MESSAGE_BAD_FILE = 15;

    Switch switchKeepOutside;

    static int TC_NONE = 0;
    static int testCut = TC_NONE;

    Uri readingFileUri;
    boolean inkScapeFile = false;
    boolean newFile;
    boolean newUpdateFile = false;

    ArrayList<String> fileLines = new ArrayList<>();

    class Material {
        String name;
        int selectedIndex;
        ArrayList<Thickness> thickness = new ArrayList<>();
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
                    0);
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
            // Request code 0 matches the one used in showFileChooser.
            case 0:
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

        // Every accepted, cleaned line is echoed to this session file by the reading thread. It is
        // flushed and closed after the loop, on both the success and the error path.
        final PrintWriter out = new PrintWriter(fstream);

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(outputFile);
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
        OutputStreamWriter osw = new OutputStreamWriter(fOut);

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
                BufferedReader myDIS = null;
                try {
                    InputStream instream = contentResolver.openInputStream(uri);
                    myDIS = new BufferedReader(new InputStreamReader(instream));
                } catch (Exception e) {
                    Log.e("MA", "Unable to open uri");
                }
                long linesRead = 0;
                String myLine = null;
                try {
                    myLine = myDIS.readLine();
                } catch (Exception e) {
                    Log.d("MA", "Empty file");
                }

                // Each line is cleaned and then parsed. The first line that sets errorReadingFile
                // ends the loop and is neither kept nor written, while earlier lines stay in
                // fileLines and in the session file. A read exception leaves myLine null and ends
                // the loop like end of file.
                while (myLine != null) {
                    myLine = cleanFileLine(myLine);
                    tempParser.processMessage(myLine);
                    if (tempParser.errorReadingFile) {
                        myLine = null;
                    } else {
                        fileLines.add(myLine);
                        out.println(myLine);
                        fileLineNumber++;
                        final float progress = (float) fileLineNumber / (float) linesRead;
                        final int progressInt = (int) (100 * progress);
                        handler.post(new Runnable() {
                            public void run() {
                            }
                        });

                        myLine = null;
                        try {
                            myLine = myDIS.readLine();
                        } catch (Exception e2) {
                        }
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        relativeMessageButtons.setVisibility(View.INVISIBLE);
                    }
                });
                out.flush();
                out.close();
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
                            renderView.setSizerType(0);
                            renderView.ignoreTouch = false;
                            zoomButton.setImageResource(R.drawable.zoombrightbutton);
                            zoomButton.setVisibility(View.VISIBLE);
                            reSizerButton.setVisibility(View.VISIBLE);
                            rotateButton.setVisibility(View.VISIBLE);
                            // The Z-axis choice is cleared before the pierce-point message, so a
                            // retry must set it again before readFile copies it into the parser.
                            parsePiercePointsUsingZAxis = false;

                            renderView.createGCode();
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

}
