package com.example.ryan.gofabcnc;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

public class GCodeParser {

    String TAG = "GP";

    String ASCIIStringFromSerial;
    private Context context;
    boolean errorReadingFile = false;

    private int ZRS_INKSCAPE = 0;
    private int ZRS_VECTRIC  = 1;
    private int ZRS_FUSION360= 2;
    private int zReadStyle = ZRS_INKSCAPE;

    public boolean sendDetailsToHost = true;

    double valueF;
    double valueX, absoluteMMX, absoluteInchesX;
    double valueY, absoluteMMY, absoluteInchesY;
    double valueZ, absoluteMMZ, absoluteInchesZ;
    double valueI, absoluteMMI, absoluteInchesI;
    double valueJ, absoluteMMJ, absoluteInchesJ;
    double valueK, absoluteMMK, absoluteInchesK;
    double mmR, inchesR, valueR;
    double valuePI, valueInMillimetersPI; //ignite height
    double valuePP, valueInMillimetersPP; //plunge height
    double valuePC, valueInMillimetersPC; //cut height
    double valueM; //last M-code
    double valueP; //dwell time

    final double MM_PER_INCH = 25.4;
    double arcRadiusCutOffMM = 1000.0;

    public double maxX;
    public double maxY;
    public double maxZ;
    public double minX;
    public double minY;
    public double minZ;

    boolean saveTheZ;

    //Buffer of gcode motions and their arguments
    boolean thereIsAValueForF;
    boolean thereIsAValueForX;
    boolean thereIsAValueForY;
    boolean thereIsAValueForZ;
    boolean thereIsAValueForI;
    boolean thereIsAValueForJ;
    boolean thereIsAValueForK;
    boolean thereIsAValueForR;
    boolean thereIsAValueForM;
    boolean thereIsAValueForP;

    boolean thereIsAValueForPI; //ignite height
    boolean thereIsAValueForPP; //plunge height
    boolean thereIsAValueForPC; //cut height

    boolean motionNeedsStoring;

    final int NO_G_MODE = -1;
    final int G00 = 0;
    final int G01 = 1;
    final int G02 = 2;
    final int G03 = 3;
    final int G04 = 4; //dwell
    final int G20 = 20;
    final int G21 = 21;
    final int G90 = 90;
    final int G91 = 91;
    final int G17 = 17;
    final int G18 = 18;
    final int G19 = 19;
    final int G92 = 92;
    final int G22 = 22;
    final int G24 = 24;

    double tempGMode;
    double processorGMode;
    double currentFeedRate;

    public boolean valuesAreInInches;  //20/21 G-Codes
    public boolean valuesAreAbsolute;   //90/91 G-Codes
    boolean arcCenterValuesAreAbsolute; //90.1/91.1 G-Codes
    int  processArcPlane;   //17/18/19 G-Codes

    boolean plasmaOn;
    boolean plasmaPreviousState = false;

    GCodeParser(Context context)
    {
        this.context = context;
        Log.e(TAG, "Initialized");
    }

    public void resetProcessor()
    {
        mSelectedObject = null;
        tempGMode = NO_G_MODE;
        processorGMode = NO_G_MODE;
        valuesAreInInches = true;
        valuesAreAbsolute = true;
        arcCenterValuesAreAbsolute = false;
        processArcPlane = G17;
        plasmaOn = false;
        plasmaPreviousState = false;
        absoluteMMX = absoluteMMY = absoluteMMZ = 0.0;
        absoluteInchesX = absoluteInchesY = absoluteInchesZ = 0.0;
        lastAbsoluteInchesX = lastAbsoluteInchesY = lastAbsoluteMMX = lastAbsoluteMMY = mmZOld = 0.0;

        piercePointsFound = false;
    }

    public boolean piercePointsFound = false;
    public boolean parsePiercePointsUsingZAxis = false;

    public void processMessage(String messageIn) {

        saveTheZ = false;

        prepareProcessorForNewMotion();

        char singleCharacter;
        String message;

        ASCIIStringFromSerial = messageIn;
        message = messageIn.toUpperCase();
        int messageLength = message.length();
        int i = 0;
        while (i < messageLength-1) {
                singleCharacter = message.charAt(i);

            //only digits, letters, '-', '.', ' ' and characters <= '\0' are processed
            if ((singleCharacter >= '0' && singleCharacter <= '9') ||
                    (singleCharacter >= 'A' && singleCharacter <= 'Z') ||
                    singleCharacter == '-' || singleCharacter == '.' ||
                    singleCharacter == ' ' || singleCharacter <= '\u0000')
            {

                switch (singleCharacter) {

                    case 'G':
                        tempGMode = componentDoubleValue(message, messageLength, i);

                        if (tempGMode == G00) {
                            processorGMode = G00;
                            motionNeedsStoring = true;
                        } else if (tempGMode == G01) {
                            processorGMode = G01;
                            motionNeedsStoring = true;
                        } else if (tempGMode == G02) {
                            processorGMode = G02;
                            motionNeedsStoring = true;
                        } else if (tempGMode == G03) {
                            processorGMode = G03;
                            motionNeedsStoring = true;
                        } else if (tempGMode == G17) {
                            processArcPlane = G17;
                            motionNeedsStoring = true;
                        } else if (tempGMode == G18) {
                            processArcPlane = G18;
                            motionNeedsStoring = true;
                        } else if (tempGMode == G19) {
                            processArcPlane = G19;
                            motionNeedsStoring = true;
                        } else if (tempGMode == G20) {
                            valuesAreInInches = true;
                        } else if (tempGMode == G21) {
                            valuesAreInInches = false;
                        } else if (tempGMode == G90) {
                            valuesAreAbsolute = true;
                        } else if (tempGMode == 90.1) {
                            arcCenterValuesAreAbsolute = true;
                        } else if (tempGMode == G91) {
                            valuesAreAbsolute = false;
                        } else if (tempGMode == 91.1) {
                            arcCenterValuesAreAbsolute = false;
                        } else if (tempGMode == G92) {
                            //Workpiece Alignment Command, handled when the motion is stored
                        } else if (tempGMode == G22) {
                            thereIsAValueForZ = true;
                            absoluteMMZ = -1.0 * MM_PER_INCH;
                            absoluteInchesZ = absoluteMMZ / MM_PER_INCH;
                            motionNeedsStoring = true;
                        } else if (tempGMode == G24) {
                            thereIsAValueForZ = true;
                            absoluteMMZ = 1.0 * MM_PER_INCH;
                            absoluteInchesZ = absoluteMMZ / MM_PER_INCH;
                            motionNeedsStoring = true;
                        }

                        break;
                    case 'X':
                        if (processorGMode > NO_G_MODE) {
                            if (thereIsAValueForX)
                                addMovementToArrayList();
                            thereIsAValueForX = true;
                            valueX = componentDoubleValue(message, messageLength, i);
                            if ((processorGMode == G00) || (processorGMode == G01) || (processorGMode == G02) || (processorGMode == G03) || (tempGMode == G92)) {
                                if (valuesAreAbsolute) {//Using Absolute Values
                                        if (valuesAreInInches) { //using Inches
                                            absoluteInchesX = valueX;
                                            absoluteMMX = absoluteInchesX * MM_PER_INCH;
                                        } else { //using Millimeters
                                            absoluteMMX = valueX;
                                            absoluteInchesX = absoluteMMX / MM_PER_INCH;
                                        }
                                } else {
                                    //Using Relative X Value, Add this value to last absolute value
                                        if (valuesAreInInches) { //using Inches
                                            absoluteInchesX += valueX;
                                            absoluteMMX = absoluteInchesX * MM_PER_INCH;
                                        } else {
                                            absoluteMMX += valueX; //using Millimeters
                                            absoluteInchesX = absoluteMMX / MM_PER_INCH;
                                        }
                                }
                            }
                        }

                        motionNeedsStoring = true;

                        break;
                    case 'Y':
                        if (processorGMode > NO_G_MODE) {
                            if (thereIsAValueForY)
                                addMovementToArrayList();
                            thereIsAValueForY = true;
                            valueY = componentDoubleValue(message, messageLength, i);
                            if ((processorGMode == G00) || (processorGMode == G01) || (processorGMode == G02) || (processorGMode == G03) || (tempGMode == G92)) {
                                if (valuesAreAbsolute)
                                {//Using Absolute Values
                                    if (valuesAreInInches) { //using Inches
                                        absoluteInchesY = valueY;
                                        absoluteMMY = absoluteInchesY * MM_PER_INCH;

                                    } else { //using Millimeters
                                        absoluteMMY = valueY;
                                        absoluteInchesY = absoluteMMY / MM_PER_INCH;
                                    }
                                } else {
                                    //Using Relative Y Value
                                    if (valuesAreInInches) { //using Inches
                                        absoluteInchesY += valueY;
                                        absoluteMMY = absoluteInchesY * MM_PER_INCH;
                                    } else { //using Millimeters
                                        absoluteMMY += valueY;
                                        absoluteInchesY = absoluteMMY / MM_PER_INCH;
                                    }
                                }
                            }
                        }

                        motionNeedsStoring = true;

                        break;
                    case 'Z':
                        if (processorGMode > NO_G_MODE) {
                            if (parsePiercePointsUsingZAxis) {

                                if (thereIsAValueForZ)
                                    addMovementToArrayList();
                                thereIsAValueForZ = true;
                                valueZ = componentDoubleValue(message, messageLength, i);
                                if ((processorGMode == G00) || (processorGMode == G01) || (processorGMode == G02) || (processorGMode == G03) || (tempGMode == G92)) {
                                    if (valuesAreAbsolute)
                                    {//Using Absolute Values
                                            if (valuesAreInInches) { //using Inches
                                                absoluteInchesZ = valueZ;
                                                absoluteMMZ = absoluteInchesZ * MM_PER_INCH;
                                            } else { //using Millimeters
                                                absoluteMMZ = valueZ;
                                                absoluteInchesZ = absoluteMMZ / MM_PER_INCH;
                                            }
                                    } else {
                                        //Using Relative Values, Z
                                        if (valuesAreInInches) { //using Inches
                                            absoluteInchesZ = valueZ;
                                            absoluteMMZ = absoluteInchesZ * MM_PER_INCH;
                                        } else { //using Millimeters
                                            absoluteMMZ = valueZ;
                                            absoluteInchesZ = absoluteMMZ / MM_PER_INCH;
                                        }
                                    }
                                }
                            }
                        }

                        motionNeedsStoring = true;

                        break;
                    case 'M':
                        if (processorGMode > NO_G_MODE) {
                            if (thereIsAValueForM)
                                addMovementToArrayList();
                            thereIsAValueForM = true;
                            valueM = componentDoubleValue(message, messageLength, i);

                            motionNeedsStoring = true;
                        }

                        break;
                    case 'I':

                        if ((processorGMode == G02) || (processorGMode == G03)) {
                            //arc modes only, I is not used in the YZ plane
                            if (processArcPlane != G19) {
                                if (thereIsAValueForI)
                                    addMovementToArrayList();
                                thereIsAValueForI = true;
                                valueI = componentDoubleValue(message, messageLength, i);

                                if (arcCenterValuesAreAbsolute) {
                                    //using Absolute I values
                                    if (valuesAreInInches) {
                                        absoluteInchesI = valueI;
                                        absoluteMMI = absoluteInchesI * MM_PER_INCH;
                                    } else { //using Millimeters
                                        absoluteMMI = valueI;
                                        absoluteInchesI = absoluteMMI / MM_PER_INCH;
                                    }
                                } else {//using Incremental I values, incremental from last value
                                    if (valuesAreInInches) {
                                        absoluteInchesI = valueI + lastAbsoluteInchesX;
                                        absoluteMMI = absoluteInchesI * MM_PER_INCH;
                                    } else {
                                        absoluteMMI = valueI + lastAbsoluteMMX;
                                        absoluteInchesI = absoluteMMI / MM_PER_INCH;
                                    }
                                }

                                motionNeedsStoring = true;
                            }
                        }
                        else motionNeedsStoring = true;

                        break;
                    case 'J':


                        if ((processorGMode == G02) || (processorGMode == G03)) {
                            //J is not used in the XZ plane
                            if (processArcPlane != G18) {
                                if (thereIsAValueForJ)
                                    addMovementToArrayList();
                                thereIsAValueForJ = true;
                                valueJ = componentDoubleValue(message, messageLength, i);

                                if (arcCenterValuesAreAbsolute) {
                                    //using Absolute J values
                                    if (valuesAreInInches) {
                                        absoluteInchesJ = valueJ;
                                        absoluteMMJ = absoluteInchesJ * MM_PER_INCH;
                                    } else {//using Millimeters
                                        absoluteMMJ = valueJ;
                                        absoluteInchesJ = absoluteMMJ / MM_PER_INCH;
                                    }
                                } else {//using Incremental J values, incremental from last value
                                    if (valuesAreInInches) {
                                        absoluteInchesJ = valueJ + lastAbsoluteInchesY;
                                        absoluteMMJ = absoluteInchesJ * MM_PER_INCH;
                                    } else {
                                        absoluteMMJ = valueJ + lastAbsoluteMMY;
                                        absoluteInchesJ = absoluteMMJ / MM_PER_INCH;
                                    }
                                }

                                motionNeedsStoring = true;
                            }
                        }
                        else motionNeedsStoring = true;
                        break;
                    case 'K':
                        if ((processorGMode == G02) || (processorGMode == G03)) {

                            //K is not used in the XY plane
                            if (processArcPlane != G17) {
                                if (thereIsAValueForK)
                                    addMovementToArrayList();
                                thereIsAValueForK = true;
                                valueK = componentDoubleValue(message, messageLength, i);

                                if (arcCenterValuesAreAbsolute) {
                                    if (valuesAreInInches) {
                                        absoluteInchesK = valueK;
                                        absoluteMMK = absoluteInchesK * MM_PER_INCH;

                                    } else { //using Millimeters
                                        absoluteMMK = valueK;
                                        absoluteInchesK = absoluteMMK / MM_PER_INCH;
                                    }
                                } else {
                                    //using Relative K values
                                    if (valuesAreInInches) {
                                        absoluteInchesK = valueK + absoluteInchesZ;
                                        absoluteMMK = absoluteInchesK * MM_PER_INCH;
                                    } else {
                                        absoluteMMK = valueK - absoluteMMZ;
                                        absoluteInchesK = absoluteMMK / MM_PER_INCH;
                                    }
                                }

                                motionNeedsStoring = true;
                            }
                        }
                        else motionNeedsStoring = true;

                        break;
                    case 'R':
                        if ((processorGMode == G02) || (processorGMode == G03)) {
                            //Radius mode is used
                            if (thereIsAValueForR)
                                addMovementToArrayList();
                            thereIsAValueForR = true;
                            valueR = componentDoubleValue(message, messageLength, i);

                            if (valuesAreInInches) {
                                inchesR = valueR;
                                mmR = valueR * MM_PER_INCH;
                            } else { //using Millimeters
                                mmR = valueR;
                                inchesR = valueR / MM_PER_INCH;
                            }

                            motionNeedsStoring = true;
                        }
                        else motionNeedsStoring = true;

                        break;

                    case 'P':
                    char nextCharacter;

                        nextCharacter = '0';//default when there is no next character

                        if ((i + 1) < (messageLength - 1)) {
                            nextCharacter = message.charAt(i + 1);
                        }

                        //Determine if the P-code is an Ignite, Plunge, or Cut-Code
                        if ((nextCharacter == 'I') || (nextCharacter == 'P') || (nextCharacter == 'C')) {
                            if (nextCharacter == 'I') {//Ignite Height
                                valuePI = componentDoubleValue(message, messageLength, i + 1);

                                if (valuesAreInInches) {
                                    valueInMillimetersPI = valuePI * MM_PER_INCH;
                                } else {
                                    valueInMillimetersPI = valuePI;
                                }
                                thereIsAValueForPI = true;

                            } else if (nextCharacter == 'P') {//Plunge Height
                                valuePP = componentDoubleValue(message, messageLength, i + 1);

                                if (valuesAreInInches) {
                                    valueInMillimetersPP = valuePP * MM_PER_INCH;
                                } else {
                                    valueInMillimetersPP = valuePP;
                                }
                                thereIsAValueForPP = true;

                            } else if (nextCharacter == 'C') {//Cut Height
                                valuePC = componentDoubleValue(message, messageLength, i + 1);

                                if (valuesAreInInches) {
                                    valueInMillimetersPC = valuePC * MM_PER_INCH;
                                } else {
                                    valueInMillimetersPC = valuePC;
                                }
                                thereIsAValueForPC = true;

                            }

                            motionNeedsStoring = true;

                        } else if (tempGMode == G04) {
                            //Dwell Code
                            thereIsAValueForP = true;
                            valueP = componentDoubleValue(message, messageLength, i);
                        }

                        break;


                case 'F':

                    thereIsAValueForF = true;
                    valueF = componentDoubleValue(message, messageLength, i);

                    if (valuesAreInInches)
                    { //Convert Inches to MM
                        valueF *= MM_PER_INCH;
                    }

                    motionNeedsStoring = true;

                    break;

                default:
                    break;
                }

                i++;
            } else {
                //stop reading the line at an invalid character
                break;
            }
        }
        if (motionNeedsStoring || saveTheZ) {
            addMovementToArrayList();
        }
    }

    boolean motionStoredInMotionBuffer;

    double componentDoubleValue(String message, int messageLength, int startFrom) {
        int endAt;

        for (endAt = startFrom + 1; endAt < messageLength; endAt++) {
            char working = message.charAt(endAt);
            //if not a number AND not a negative sign or decimal, the value ends here
            if (((working < '0') || (working > '9')) && (working != '-') && (working != '.')) {
                if (working != ' ' || endAt != startFrom + 1) {
                    break;
                }
                //a space directly after the letter is skipped
                startFrom++;
                Log.e("GP", "Space After Component");
            }
        }
        String componentValueAsString = message.substring(startFrom + 1, endAt);
        double value;
        try {
            value = Double.valueOf(componentValueAsString);
        } catch (NumberFormatException e) {
            errorReadingFile = true;
            Log.e("MA", "Failed to read Double from file");
            value = 0;
        }
        return value;
    }

    Object mSelectedObject;
    double lastAbsoluteMMX;
    double lastAbsoluteMMY;
    double lastAbsoluteMMI;
    double lastAbsoluteMMJ;
    double lastAbsoluteInchesX;
    double lastAbsoluteInchesY;
    double lastAbsoluteMMZ;

    double mmXOld;
    double mmYOld;
    double mmZOld;

    boolean CLOCKWISE = true;
    boolean COUNTER_CLOCKWISE = false;

    boolean addMovementToArrayList()
    {
        boolean addMotionToArrayList = true;

        if( !thereIsAValueForF && !thereIsAValueForX && !thereIsAValueForY && !thereIsAValueForZ &&
                !thereIsAValueForI && !thereIsAValueForJ && !thereIsAValueForK && !thereIsAValueForR  &&
                !thereIsAValueForM && !thereIsAValueForP && !thereIsAValueForPI && !thereIsAValueForPP && !thereIsAValueForPC ) {
            addMotionToArrayList = false;
            tempGMode = NO_G_MODE;
            //There is nothing to store, do nothing
        }
        else if(tempGMode == G92) {
            //Set the current workpiece position
            if(!thereIsAValueForX  &&  !thereIsAValueForY  && !thereIsAValueForZ)
            {
                //Reset the origin
                absoluteMMX = absoluteInchesX = 0.0;
                absoluteMMY = absoluteInchesY = 0.0;
                absoluteMMZ = absoluteInchesZ = 0.0;
                lastAbsoluteMMX = lastAbsoluteInchesX = 0.0;//For incremental moves to be correct initialization
                lastAbsoluteMMY = lastAbsoluteInchesY = 0.0;
            }
            else {
                if(thereIsAValueForX){
                    if(valuesAreInInches){ //using Inches
                        absoluteInchesX = valueX;
                        absoluteMMX = absoluteInchesX * MM_PER_INCH;
                    }
                    else { //using Millimeters
                        absoluteMMX = valueX;
                        absoluteInchesX = absoluteMMX / MM_PER_INCH;
                    }
                }
                if(thereIsAValueForY){
                    if(valuesAreInInches){ //using Inches
                        absoluteInchesY = valueY;
                        absoluteMMY = absoluteInchesY * MM_PER_INCH;
                    }
                    else { //using Millimeters
                        absoluteMMY = valueY;
                        absoluteInchesY = absoluteMMY / MM_PER_INCH;
                    }
                }
                if(thereIsAValueForZ) {
                    if (valuesAreInInches) { //using Inches
                        absoluteInchesZ = valueZ;
                        absoluteMMZ = absoluteInchesZ * MM_PER_INCH;
                    } else { //using Millimeters
                        absoluteMMZ = valueZ;
                        absoluteInchesZ = absoluteMMZ / MM_PER_INCH;
                    }
                }
            }
            tempGMode = NO_G_MODE;

            addMotionToArrayList = false; //Do not store
        }
        else if (tempGMode > G03) {
            tempGMode = NO_G_MODE;
            Log.e("GP","No GMode");
            addMotionToArrayList = false; //Do not store
        }
        else {

                motionStoredInMotionBuffer = true;
                Movement tmpMovement = new Movement();

                tmpMovement.ASCIIStringFromSerial = ASCIIStringFromSerial;

                if (thereIsAValueForF) {
                    tmpMovement.feedRate = currentFeedRate = valueF;
                } else {
                    tmpMovement.feedRate = currentFeedRate;
                }

                if (thereIsAValueForPI) {
                    tmpMovement.plasmaIgniteHeight = valueInMillimetersPI;
                } else {
                    tmpMovement.plasmaIgniteHeight = 0.0;
                }

                if (thereIsAValueForPP) {
                    tmpMovement.plasmaPlungeHeight = valueInMillimetersPP;
                } else {
                    tmpMovement.plasmaPlungeHeight = 0.0;
                }

                if (thereIsAValueForPC) {
                    tmpMovement.plasmaCutHeight = valueInMillimetersPC;
                } else {
                    tmpMovement.plasmaCutHeight = 0.0;
                }

                tmpMovement.gMode = (int)processorGMode;

                tmpMovement.setX(absoluteMMX);
                if(absoluteMMX < minX)minX = absoluteMMX;
                if(absoluteMMX > maxX)maxX = absoluteMMX;

                tmpMovement.setY(absoluteMMY);
                if(absoluteMMY < minY)minY = absoluteMMY;
                if(absoluteMMY > maxY)maxY = absoluteMMY;

                if (((thereIsAValueForZ) && (absoluteMMZ != lastAbsoluteMMZ)) || (valueM == 7) || (valueM == 8) || (valueM == 3) || (valueM == 5) || (valueM == 15) || (valueM == 16)) {
                    if (parsePiercePointsUsingZAxis) {
                        if (absoluteMMZ < 0) {
                            piercePointsFound = true;
                            plasmaOn = true;
                            tmpMovement.setZ(-1 * MM_PER_INCH);
                            tmpMovement.gMode = G01;
                        }
                        if (absoluteMMZ > 0) {
                            plasmaOn = false;
                            tmpMovement.setZ(1 * MM_PER_INCH);
                            tmpMovement.gMode = G01;
                        }
                    } else {
                        if ((valueM == 7) || (valueM == 3) || (valueM == 15)) {
                            piercePointsFound = true;
                            plasmaOn = true;
                            tmpMovement.setZ(-1 * MM_PER_INCH);
                            tmpMovement.gMode = G01;
                        }
                        if ((valueM == 8) || (valueM == 5) || (valueM == 16)) {
                            plasmaOn = false;
                            tmpMovement.setZ(1 * MM_PER_INCH);
                            tmpMovement.gMode = G01;
                        }
                    }
                    if(absoluteMMZ < minZ)minZ = absoluteMMZ;
                    if(absoluteMMZ > maxZ)maxZ = absoluteMMZ;

                    lastAbsoluteMMZ = absoluteMMZ;

                    //Start a new object when the plasma is turned on
                    if (plasmaOn && plasmaOn != plasmaPreviousState) {
                        mSelectedObject = MainActivity.addObject(0.0, 0.0);
                    }
                } else {
                    tmpMovement.setZ(absoluteMMZ);
                }

                if ((processorGMode == G02) || (processorGMode == G03)) {

                    if (thereIsAValueForR) {//G02 = Clockwise, G03 = Counter Clockwise
                        PointF startPoint = new PointF((float) mmXOld, (float) mmYOld);
                        PointF endPoint = new PointF((float) absoluteMMX, (float) absoluteMMY);
                        PointF tmpPoint;
                        if (processorGMode == G02) {
                            tmpPoint = ArcCenter(startPoint, endPoint, mmR, CLOCKWISE);
                        } else {
                            tmpPoint = ArcCenter(startPoint, endPoint, mmR, COUNTER_CLOCKWISE);
                        }

                        absoluteMMI = tmpPoint.x;
                        absoluteInchesI = absoluteMMI / MM_PER_INCH;
                        absoluteMMJ = tmpPoint.y;
                        absoluteInchesJ = absoluteMMJ / MM_PER_INCH;
                    }

                    //Add Absolute Values to Vector List
                    if ((thereIsAValueForI) || (thereIsAValueForR)) {
                        tmpMovement.setI(absoluteMMI);
                    } else {
                        tmpMovement.setI(lastAbsoluteMMX);
                    }
                    if ((thereIsAValueForJ) || (thereIsAValueForR)) {
                        tmpMovement.setJ(absoluteMMJ);
                    } else {
                        tmpMovement.setJ(lastAbsoluteMMY);
                    }

                    //full circle: insert the point opposite the start so the circle is split in two arcs
                    if (((thereIsAValueForI) || (thereIsAValueForJ) || (thereIsAValueForR)) && (absoluteMMX == lastAbsoluteMMX) && (absoluteMMY == lastAbsoluteMMY)) {
                        Movement tmpMovement2 = new Movement(tmpMovement);
                        tmpMovement2.setX(absoluteMMI + (absoluteMMI - absoluteMMX));
                        tmpMovement2.setY(absoluteMMJ + (absoluteMMJ - absoluteMMY));
                        if (mSelectedObject != null) mSelectedObject.addMovement(tmpMovement2);
                    }

                }

                if(mSelectedObject != null && plasmaOn)mSelectedObject.addMovement(tmpMovement);

                plasmaPreviousState = plasmaOn;

                lastAbsoluteInchesX = absoluteInchesX;
                lastAbsoluteInchesY = absoluteInchesY;

                lastAbsoluteMMX = absoluteMMX;
                lastAbsoluteMMY = absoluteMMY;

                mmXOld = absoluteMMX;
                mmYOld = absoluteMMY;
                mmZOld = absoluteMMZ;
        }

        return addMotionToArrayList;
    }

    void sendErrorMessageToHost(String errorMessage)
    {
        prepareProcessorForNewMotion();
    }

    public PointF ArcCenter(PointF P1, PointF P2, Double Radius, boolean Direction)
    {
        //Calculates the circle center from 2 points and a radius
        double AllowedError = 0.002;

        PointF Center = new PointF(0,0);
        PointF T1, T2;
        if (Direction == CLOCKWISE)
        {
            T1 = new PointF(P2.x,P2.y);
            T2 = new PointF(P1.x, P1.y);
        }
        else
        {
            T1 = new PointF(P1.x, P1.y);
            T2 = new PointF(P2.x, P2.y);
        }

        double Angle = CalculateAngle(T1,T2);
        double L1 = PointDistance(T1, T2) / 2;
        double Diff = L1 - Math.abs( Radius.doubleValue());
        if ((Math.abs(Radius.doubleValue()) < L1) && (Diff > AllowedError))
        {
            return Center;
        }

        double L2 = Math.sqrt(Math.abs((Math.pow(Radius.doubleValue(), 2) - Math.pow(L1, 2))));
        double AdditionalAngle;

        if (L1 == 0) AdditionalAngle = Math.PI / 2;
        else AdditionalAngle = Math.atan(L2 / L1);

        if (Radius < 0) Angle -= AdditionalAngle;
        else Angle += AdditionalAngle;

        Center = new PointF((float)(T1.x + Math.abs(Radius) * Math.cos(Angle)), (float)(T1.y + Math.abs(Radius) * Math.sin(Angle)));

        return Center;
    }

    public double CalculateAngle(PointF P1, PointF P2)
    {
        if (P1 == P2) return  0;

        double Angle;

        if (P1.x == P2.x)
        {
            Angle = Math.PI / 2;
            if (P1.y > P2.y) Angle += Math.PI;
        }
        else
        {
            if (P1.y == P2.y)
            {
                Angle = 0;
                if (P1.x > P2.x) Angle += Math.PI;
            }
            else
            {
                Angle = Math.atan(Math.abs((P2.y - P1.y) / (P2.x - P1.x)));

                if ((P1.x > P2.x) && (P1.y < P2.y)) Angle = Math.PI - Angle;
                else if ((P1.x > P2.x) && (P1.y > P2.y)) Angle += Math.PI;
                else if ((P1.x < P2.x) && (P1.y > P2.y)) Angle = Math.PI * 2 - Angle;
            }
        }
        return Angle;
     }

    public double PointDistance(PointF P1, PointF P2)
    {
                return (Math.sqrt((Math.pow((P2.x - P1.x), 2) + Math.pow((P2.y - P1.y), 2))));
    }

    private void prepareProcessorForNewMotion()
    {
        //Reset Values, begin new motion
        errorReadingFile = false;
        tempGMode = NO_G_MODE;

        absoluteMMZ = 0.0;

        valueX = 0.0;
        valueY = 0.0;
        valueZ = 0.0;
        valueI = 0.0;
        valueJ = 0.0;
        valueK = 0.0;
        valueR = 0.0;
        valueM = 0.0;

        thereIsAValueForF = false;
        thereIsAValueForX = false;
        thereIsAValueForY = false;
        thereIsAValueForZ = false;
        thereIsAValueForI = false;
        thereIsAValueForJ = false;
        thereIsAValueForK = false;
        thereIsAValueForR = false;
        thereIsAValueForM = false;
        thereIsAValueForP = false;
        thereIsAValueForPI = false;
        thereIsAValueForPP = false;
        thereIsAValueForPC = false;

        motionNeedsStoring = false;

        motionStoredInMotionBuffer = false;
    }
}
