package com.example.ryan.gofabcnc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MainActivity extends Activity{
    int FILE_NEW = 0;
    int FILE_SESSION = 1;

    static RenderView renderView;
    static TextView textViewMetalSelected;

    static boolean measurementsAreInMM = true;
    private static String address = "00:00:5E:00:53:01";
    int MESSAGE_BAD_MATERIALS_FILE = 5;

    ImageView metalCloseButton;
    TextView metalName;
    RelativeLayout relativeBlackout;
    RelativeLayout relativeBlackoutMessageBack;
    RelativeLayout relativeConfirm;
    RelativeLayout relativeConfirmPlasma;
    RelativeLayout relativeConfirmStart;
    RelativeLayout relativeMetal;
    RelativeLayout relativeTestFeedrateButton;
    RelativeLayout relativeTestZButton;
    TextView rotateValueLabel;
    TextView textTestFeedrateActual;
    TextView textTestFeedrateMinus1;
    TextView textTestFeedrateMinus2;
    TextView textTestFeedrateMinus3;
    TextView textTestFeedratePlus1;
    TextView textTestFeedratePlus2;
    TextView textTestFeedratePlus3;
    TextView textTestZActual;
    TextView textTestZMinus1;
    TextView textTestZMinus2;
    TextView textTestZMinus3;
    TextView textTestZPlus1;
    TextView textTestZPlus2;
    TextView textTestZPlus3;
    long cuttingFeedrate = 1L;
    double cuttingHeight = 1.0;
    long pierceDelayInSeconds = 1L;
    ArrayList<Material> materialList = new ArrayList<>();
    double rotateAmountInDegrees = 90.0;
    boolean startAtHighlight = false;
    boolean startPlasmaOn = true;
    double zAxisSafeHeight = 25.4;
    boolean zAxisSafeHeightHome = true;
    DecimalFormat df = new DecimalFormat("#.00");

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

            for(int i=0;i<renderView.movementsFinal.size();i++){
                // Movements whose text contains "G01 D" are left out of the saved .ngc file.
                if(!renderView.movementsFinal.get(i).ASCIIStringFromSerial.contains("G01 D"))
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

            // Only the object count is written here.
            pw.println("Objects Total = "+String.valueOf(renderView.objects.size()));

            for(int i=0;i<renderView.objects.size();i++){
            }

            pw.flush();
            pw.close();
            Log.e("MA","File Saved");
        } catch (IOException e) {
            Log.e("Save File Exception", "File write failed: " + e.toString());
        }
        Toast.makeText(this, "Object Details Saved", Toast.LENGTH_SHORT).show();
    }

    double igniteHeight;
    double plungeHeight;

    int materialListSelectedIndex;
    int thicknessListSelectedIndex;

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
    TextView thicknessName;
    public void selectThickness(int materialIndex, int thicknessIndex){
        Log.e("MA","Start Thickness: "+String.valueOf(thicknessIndex));
        if(thicknessIndex>materialList.get(materialListSelectedIndex).thickness.size()-1)
            thicknessListSelectedIndex=0;
        if(thicknessIndex<0)
            thicknessListSelectedIndex=materialList.get(materialListSelectedIndex).thickness.size()-1;

        Log.e("MA","End Thickness: "+String.valueOf(thicknessIndex));
        try{
            materialList.get(materialIndex).selectedIndex = thicknessIndex;
            String str = materialList.get(materialIndex).thickness.get(thicknessIndex).name;
            thicknessListSelectedIndex=thicknessIndex;
            thicknessName.setText(str + "ga (" + materialList.get(materialIndex).thickness.get(thicknessIndex).inches + " in)");
            textViewMetalSelected.setText(str + "ga (" + materialList.get(materialIndex).thickness.get(thicknessIndex).inches + " in)");
            cuttingFeedrate = (long)materialList.get(materialIndex).thickness.get(thicknessIndex).feedRate;
            igniteHeight = materialList.get(materialIndex).thickness.get(thicknessIndex).igniteHeight;
            plungeHeight = materialList.get(materialIndex).thickness.get(thicknessIndex).plungeHeight;
            cuttingHeight = materialList.get(materialIndex).thickness.get(thicknessIndex).cutHeight;
            // The cast binds before the division, so the stored delay is truncated to a whole
            // number and then integer-divided by 1000; 1500 becomes 1 and 999 becomes 0.
            pierceDelayInSeconds = (long)materialList.get(materialIndex).thickness.get(thicknessIndex).pierceDelay/1000;
            DecimalFormat df = new DecimalFormat("#.00");
            // The label shows the rotation in radians; 90 degrees displays as 1.57. With "#.00",
            // values below 1 have no leading zero, so 0.5 shows as ".50".
            rotateValueLabel.setText(String.valueOf(df.format(Math.toRadians(rotateAmountInDegrees))));
            if(measurementsAreInMM) {
                textMaxFeedrate.setText(String.valueOf(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).feedRate)));
                textIgniteHeight.setText(String.valueOf(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).igniteHeight)));
                textPlungeHeight.setText(String.valueOf(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).plungeHeight)));
                textCutHeight.setText(String.valueOf(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).cutHeight)));
                textPierceDelay.setText(String.valueOf(materialList.get(materialIndex).thickness.get(thicknessIndex).pierceDelay));
            }
            else {
                // When not in mm, lengths and feedrate are divided by 25.4, so 2540 becomes
                // 100.00. The pierce delay is shown unconverted in both branches.
                textMaxFeedrate.setText(String.valueOf(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).feedRate/25.4)));
                textIgniteHeight.setText(String.valueOf(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).igniteHeight/25.4)));
                textPlungeHeight.setText(String.valueOf(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).plungeHeight/25.4)));
                textCutHeight.setText(String.valueOf(df.format(materialList.get(materialIndex).thickness.get(thicknessIndex).cutHeight/25.4)));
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
    static int TC_NONE=0;
    static int TC_FEEDRATE=1;
    static int TC_CUT_HEIGHT=2;
    static int testCut = TC_NONE;
    double tcValue1,tcValue2,tcValue3,tcValue4,tcValue5,tcValue6,tcValue7;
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

    TextView textPlungeHeight;
    TextView textIgniteHeight;
    TextView textCutHeight;
    TextView textPierceDelay;
    TextView textMaxFeedrate;

    RelativeLayout relativeTest;
    RelativeLayout relativeTestFeedrate;
    RelativeLayout relativeTestZ;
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
}
