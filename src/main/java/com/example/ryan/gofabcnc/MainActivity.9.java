package com.example.ryan.gofabcnc;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Set;

public class MainActivity extends Activity
{
    // --- Variables ---
    private BluetoothAdapter bluetoothAdapter;
    private static String address = "00:11:22:33:44:55";
    static boolean measurementsAreInMM = true;  // Default to mm
    static RenderView renderView;

    // - Lists -
    class Material {
        /**
         * One per "<-<M>" line; the loader sets name and thickness only, so selectedIndex stays 0
         * there.
         */
        String name;
        int selectedIndex;
        ArrayList<Thickness> thickness = new ArrayList<Thickness>();
    }
    /**
     * One per "<-<TN>" line. loadSavedMaterials fills name, inches, feedRate, igniteHeight,
     * plungeHeight, cutHeight and pierceDelay, leaving mm and steps at 0.
     */
    class Thickness {
        String name;
        double inches;
        double mm;
        double feedRate;
        double steps;
        double igniteHeight;
        double plungeHeight;
        double cutHeight;
        double pierceDelay;
    }

    // --- Materials ---
    ArrayList<Material> materialList = new ArrayList<Material>();    // Material List
    int materialListSelectedIndex;
    int thicknessListSelectedIndex;

    boolean currentMetalSettings = false;

    // --- Control Types ---
    static RelativeLayout relativeEditOptions, relativeEditProperties, relativeViewProperties;
    static RelativeLayout relativeObjectSize, relativeObjectRotation, relativeObjectStart;
    RelativeLayout relativeGrid;

    // --- Switches ---
    Switch switchSetSafeHeight;

    // --- Edit Buttons ---
    ImageView pointerButton;
    ImageView zoomButton;
    ImageView rotateButton;
    ImageView reSizerButton;

    // --- Overlays ---
    RelativeLayout relativeBlackout;
    RelativeLayout relativeBlackoutMessageBack;
    RelativeLayout relativeConfirm;
    RelativeLayout relativeMetal;
    RelativeLayout relativeInput;

    // --- Preferences & Settings ---
    RelativeLayout relativeStyleSettings;

    // --- Bluetooth ---
    RelativeLayout relativeBluetooth;
    ListView bluetoothListView;

    // --- Z Axis Safe Height ---
    double zAxisSafeHeight = 1.0 * 25.4;
    /**
     * Loaded from "<-<ZH>" and shown inversely by switchSetSafeHeight.
     */
    boolean zAxisSafeHeightHome = true;

    // --- Message Codes ---
    int MESSAGE_SEND = 1;
    int MESSAGE_BAD_MATERIALS_FILE = 5;
    int MESSAGE_BLUETOOTH_NOTPAIRED = 12;
    // - Edit Types -
    int EDIT_ZOOMER = 0;
    int EDIT_POINTER = 1;
    int EDIT_RESIZER = 2;
    int EDIT_ROTATOR = 3;
    int EDIT_GRID = 4;

    // -----------------------------------------------------------------------------------------------
    void loadSavedMaterials() {
        // Reset on every load so the marker check at the end reflects this file only; it stays
        // false when the directory or file is missing.
        currentMetalSettings = false;

        try {
            // Cleared first so a reload never appends to the previous list.
            materialList.clear();

            File root = Environment.getExternalStorageDirectory();
            File directory = new File(root.getAbsolutePath() + "/GoFabCNC");
            if (!directory.exists()) {
                Log.e("MA", "No 'GoFabCNC' Directory - Loading base values");
                String statement = new String("Materials file is corrupted or missing\nOr\nGo Fab CNC is running for the first time.\nLoading defaults.");
                showMessageScreen(MESSAGE_BAD_MATERIALS_FILE, statement);
            }
            else {
                File inFile = new File(directory, "metals.sta");
                if (!inFile.exists()) {
                    Log.e("MA", "No 'metals.sta file' - Loading base values");
                    String statement = new String("Materials file is corrupted or missing\nOr\nGo Fab CNC is running for the first time.\nLoading defaults.");
                    showMessageScreen(MESSAGE_BAD_MATERIALS_FILE, statement);
                }
                else {
                    InputStream inputStream = new FileInputStream(inFile);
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
                        // the load through the generic catch, leaving in materialList whatever was
                        // parsed so far.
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

                        String statement = new String("Materials file is outdated!\n\nLoading new defaults using MM/INCH.\nOld metals.sta renamed to metals.old");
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
            String statement = new String("Materials file is corrupted or missing\nOr\nGo Fab CNC is running for the first time.\nLoading defaults.");
            showMessageScreen(MESSAGE_BAD_MATERIALS_FILE, statement);
        } catch (IOException e) {
            String temp = e.toString();
            Log.e("MA", "Can not read file Metals.sta: " + temp);
            String statement = new String("Materials file is corrupted or missing\nOr\nGo Fab CNC is running for the first time.\nLoading defaults.");
            showMessageScreen(MESSAGE_BAD_MATERIALS_FILE, statement);
        } catch (Exception e) {
            Log.e("MA", "Corrupt Materials file - Loading base values");
            String statement = new String("Materials file is corrupted or missing\nOr\nGo Fab CNC is running for the first time.\nLoading defaults.");
            showMessageScreen(MESSAGE_BAD_MATERIALS_FILE, statement);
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
                    // The first line must be the object count as a plain integer; a count of 0
                    // creates no objects.
                    int sessionObjectTotal = Integer.parseInt(receiveString);
                    // Load each object: x, y, scale and rotation, one per line

                    for(int a = 0;a < sessionObjectTotal;a++)
                    {
                        // Each object takes four further lines in this order: x, y, scale,
                        // rotation. They are written through renderView.objectIndex, so they go to
                        // whichever object newObject leaves selected.
                        renderView.newObject("none");
                        // An IOException here is logged and the loop moves on to the next object.
                        try {
                            renderView.objects.get(renderView.objectIndex).setX(Double.parseDouble(bufferedReader.readLine()));
                            renderView.objects.get(renderView.objectIndex).setY(Double.parseDouble(bufferedReader.readLine()));
                            renderView.objects.get(renderView.objectIndex).mScale = Double.parseDouble(bufferedReader.readLine());
                            renderView.objects.get(renderView.objectIndex).mRotation = Double.parseDouble(bufferedReader.readLine());

                        } catch (IOException e) {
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
        for (int i = 0; i < s.length() - 1; i++) {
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
        // 0 is EDIT_ZOOMER.
        renderView.setSizerType(0);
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
            String statement = new String("Please make sure the Bluetooth on this device is paired to your Go Fab CNC machine.");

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
        if (Build.HARDWARE.contains("golfdish")) {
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
}
