package com.example.ryan.gofabcnc;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Screen that shows full-screen messages and prompts, and holds the material table that
 * loadDefaultMaterials builds from a raw resource.
 */
public class MainActivity extends Activity {

    /**
     * One material with its list of thicknesses; selectedIndex is not set by the loader in this
     * class.
     */
    class Material{
        String name;
        int selectedIndex;
        ArrayList<Thickness> thickness = new ArrayList<Thickness>();
    }
    /**
     * Cut settings for one thickness of a material. The loader here sets name, inches, feedRate,
     * igniteHeight, plungeHeight, cutHeight and pierceDelay; mm and steps keep their default of 0.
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
    /**
     * Set from the <-<MS> and <-<TS> lines with no check that they fall inside materialList or its
     * thickness lists.
     */
    int materialListSelectedIndex;
    int thicknessListSelectedIndex;
    ArrayList<Material> materialList = new ArrayList<Material>();

    RelativeLayout relativeMessageButtons;
    RelativeLayout relativeBlackoutMessageBack;
    RelativeLayout relativeBlackout;
    RelativeLayout relativeMetal;
    RelativeLayout relativeConfirm;
    RelativeLayout relativeTest;
    RelativeLayout relativeTestSelect;
    RelativeLayout relativeTestSelect1;
    RelativeLayout relativeTestSelect2;
    RelativeLayout relativeTestSelect3;
    RelativeLayout relativeTestSelect4;
    RelativeLayout relativeTestSelect5;
    RelativeLayout relativeTestSelect6;
    RelativeLayout relativeTestSelect7;
    RelativeLayout relativeDiagnostics;
    ImageView imageTower;
    ImageView imageTestCutSample;
    ImageView messageIcon;
    TextView messageTitle;
    TextView textYes;
    TextView textCancel;
    static TextView textBlackoutMessage;
    TextView textBlackoutMessageButton;
    static ImageView imageMessageProgress;
    static ImageView imageMessageProgressBack;

    static int messageType;
    static boolean sendCancelled = false;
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
    int MESSAGE_SAVED_XY = 19;
    int MESSAGE_DISCONNECTED = 20;
    int MESSAGE_BRAIN_VERSION = 21;
    int MESSAGE_PREPARE_UPDATE = 22;
    int MESSAGE_UPDATE_CURRENT = 23;


    boolean inkScapeFile = false;

    static RelativeLayout relativeMessages;
    static RelativeLayout relativeMainInterface;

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
            // Loads the built-in list before asking. Entries are appended, because materialList is
            // not cleared.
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

    double fileLineNumber;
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
        Toast.makeText(this,"Metals Loaded",Toast.LENGTH_SHORT).show();
    }


}
