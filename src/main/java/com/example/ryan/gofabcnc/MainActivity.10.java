package com.example.ryan.gofabcnc;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lengths are held in millimetres and divided by 25.4 only for display when inches are chosen.
 */
public class MainActivity extends Activity {

    double version = 1.00;
    double oldVersion = 0.00;
    static TextView textTotalTime;
    long machineNonCutFeedRateInMM = 2000;
    long cuttingFeedrate = 1;
    long pierceTimeInSeconds = 15;
    long pierceDelayInSeconds = 1;
    boolean fileOpened = false;
    double leadLength = 10;
    double kerfSize = 1.5;
    /**
     * Message codes passed to showMessageScreen.
     */
    int MESSAGE_UPDATE = 7;
    int MESSAGE_PREPARE_UPDATE = 22;

    boolean startAtHighlight = false;
    static ImageView buttonCutStylesView;
    EditText editSetSafeHeight;
    /**
     * Stored in millimetres; 25.4 mm is 1.00 inch.
     */
    double zAxisSafeHeight = 25.4;
    boolean zAxisSafeHeightHome = true;

    static RelativeLayout screenLockout;
    static RenderView renderView;

    /**
     * Static, so all instances share the unit choice.
     */
    static boolean measurementsAreInMM = true;
    static TextView measurementLabel;
    static TextView measurementMetalLabel;

    static TextView textCutLength;
    static TextView textNonCutLength;
    static TextView textObjectX;
    static TextView textObjectY;
    static TextView textObjectWidth;
    static TextView textObjectHeight;

    static int gCodeActiveIndex = 0;

    ArrayList<Table> tableList = new ArrayList<Table>();

    Switch switchOffsets;
    Switch switchPiercePoints;
    Switch switchOrderCuts;
    Switch switchKeepOutside;
    Switch switchAutoPartsDiscovery;
    DecimalFormat df = new DecimalFormat("#.00");

    void calculateTotalTime(){

        // Both feed rates are divisors below; if either is zero the total shows "--:--".
        if (cuttingFeedrate != 0 && machineNonCutFeedRateInMM != 0) {
            // Integer division truncates to whole minutes before the multiply, so 2999 mm at 2000
            // mm/min counts as 60 s, not about 90 s.
            long seconds = (renderView.lengthOfCutsTotal / cuttingFeedrate) * 60;
            seconds += (renderView.lengthOfNonCutsTotal / machineNonCutFeedRateInMM) * 60;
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
            File fdelete = new File(dir,"settings.sta");


            if(!fdelete.exists()) {
                Log.e("MA", "No 'settings.sta file' - Loading base settings");
                loadDefaultMaterials();
                return;
            } else {
                InputStream inputStream = new FileInputStream(fdelete);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();

                String receiveString = bufferedReader.readLine();
                while (receiveString != null) {
                    if (receiveString.contains("<version>")) {
                        oldVersion = Double.parseDouble(receiveString.substring(6, receiveString.length()));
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
        }

        Log.e("MA","ML");
    }

    void updateCutStylesView(){
        // Nothing is rebuilt until a file is open.
        if(!fileOpened) return;

        if (!switchOffsets.isChecked() && !switchPiercePoints.isChecked() && !switchOrderCuts.isChecked()) {
            buttonCutStylesView.setImageResource(R.drawable.stylesbutton);
            renderView.showOffset = false;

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
                editSetSafeHeight.setText(String.valueOf(df.format(zAxisSafeHeight / 25.4)));
            }

            // "#.00" keeps two decimals but drops a leading zero, so 0.5 shows as ".50". 12.7 mm
            // shows as ".50" in inches.
            textCutLength.setText(String.valueOf(df.format(renderView.lengthOfCutsTotal / 25.4)));
            textNonCutLength.setText(String.valueOf(df.format(renderView.lengthOfNonCutsTotal / 25.4)));
            if (fileOpened) {
                // Object fields are read only when a file is open, since objectIndex must then
                // point into objects.
                textObjectX.setText(String.valueOf(df.format(renderView.objects.get(renderView.objectIndex).getX() / 25.4)));
                textObjectY.setText(String.valueOf(df.format(renderView.objects.get(renderView.objectIndex).getY() / 25.4)));
                // The displayed width and height include the object's mScale factor.
                textObjectWidth.setText(String.valueOf(df.format(renderView.objects.get(renderView.objectIndex).mScale * renderView.objects.get(renderView.objectIndex).getWidth() / 25.4)));
                textObjectHeight.setText(String.valueOf(df.format(renderView.objects.get(renderView.objectIndex).mScale * renderView.objects.get(renderView.objectIndex).getHeight() / 25.4)));
            }

        } else {
            measurementLabel.setText("MM");
            measurementMetalLabel.setText("MM");

            if(!zAxisSafeHeightHome) {
                DecimalFormat df = new DecimalFormat("#.00");
                editSetSafeHeight.setText(String.valueOf(df.format(zAxisSafeHeight)));
            }

            textCutLength.setText(String.valueOf(df.format(renderView.lengthOfCutsTotal)));
            textNonCutLength.setText(String.valueOf(df.format(renderView.lengthOfNonCutsTotal)));
            if (fileOpened) {
                textObjectX.setText(String.valueOf(df.format(renderView.objects.get(renderView.objectIndex).getX())));
                textObjectY.setText(String.valueOf(df.format(renderView.objects.get(renderView.objectIndex).getY())));
                textObjectWidth.setText(String.valueOf(df.format(renderView.objects.get(renderView.objectIndex).mScale * renderView.objects.get(renderView.objectIndex).getWidth())));
                textObjectHeight.setText(String.valueOf(df.format(renderView.objects.get(renderView.objectIndex).mScale * renderView.objects.get(renderView.objectIndex).getHeight())));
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

    int materialListSelectedIndex;
    int thicknessListSelectedIndex;
    private static String updateTableString = "";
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

    }

}
