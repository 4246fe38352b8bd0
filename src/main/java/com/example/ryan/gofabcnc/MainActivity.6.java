package com.example.ryan.gofabcnc;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainActivity extends Activity {

    static RelativeLayout relativeEdit, relativeEditOptions, relativeEditProperties, relativeAction, relativeAddObject;
    RelativeLayout relativeZMover, relativeXYMover, relativeGrid, relativeProgram, relativeCutterControl, relativeMoveBlockOut, relativeMoveMenu, relativeCoordinates, relativeCutting, relativeProgramControl, relativeRenderBlockout;
    ImageView buttonOpenFile, controllerButton, playButton, gradientFull, stopButton, connectButton, programZeroSet;
    TextView distanceXYText;
    static ImageView sendButton;
    ImageView stepThruConnectedButton;
    ImageView gCodeLineForwardButton, gCodeLineBackButton, gCodeLineForwardSkipButton, gCodeLineBackSkipButton;

    TextView textX, textY, textZ;

    TextView textCurrentFeedrate, textMaxFeedrate, textIgniteHeight, textPlungeHeight, textCutHeight, textCurrentIgniteHeight, textCurrentPlungeHeight, textCurrentCutHeight;


    String actionTitle;

    float mmX, mmY, mmZ, mmXTable, mmYTable, mmZTable, feedRate, feedRateMaximum;

    /**
     * The program origin on the table defaults to 0, 0 until it is set. updateLocation applies it
     * to the render.
     */
    float mmXProgramZero = 0, mmYProgramZero = 0;

    boolean fileOpened = false, lookingForGoFab = false, programXY = true, moveMenuShowing = false;

    /**
     * These are static, so their values are shared across MainActivity instances.
     */
    static boolean fileSent = false, measurementsAreInMM = true;

    /**
     * playStatus holds one of PLAY_RUN, PLAY_PAUSE or PLAY_MOVE. It is set in showButtons.
     */
    int playStatus, PLAY_RUN = 1, PLAY_PAUSE = 2, PLAY_MOVE = 3;

    static int BUTTON_NONE = 0, BUTTON_RUN = 1, BUTTON_PAUSE = 2, BUTTON_MOVE = 3;
    static boolean actionShowing = false, hardPause = false;

    static RenderView renderView;

    static TextView textAction;
    double cutHeight, plungeHeight, igniteHeight;

    void updateLocation() {
        float deltaX, deltaY, deltaZ;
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
            deltaX = mmX / 25.4f;
            deltaY = mmY / 25.4f;
            deltaZ = mmZ / 25.4f;
            // The distance is taken here, before deltaX/deltaY may be replaced by table values.
            // This keeps it on program coordinates, as in the mm branch.
            distanceXYText.setText(String.format("%.5f", Math.sqrt(deltaX * deltaX + deltaY * deltaY)));
            if (!programXY) {
                deltaX = mmXTable / 25.4f;
                deltaY = mmYTable / 25.4f;
                deltaZ = mmZTable / 25.4f;
            }
            textX.setText(String.format("%.5f", deltaX));
            textY.setText(String.format("%.5f", deltaY));
            textZ.setText(String.format("%.5f", deltaZ));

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

    static boolean connected = false;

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
    void showButtons(int visibility) {

        if (visibility == BUTTON_NONE) {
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
        } else if (visibility == BUTTON_RUN || visibility == BUTTON_PAUSE || visibility == BUTTON_MOVE) {
            relativeCutterControl.setVisibility(View.INVISIBLE);
            relativeGrid.setVisibility(View.INVISIBLE);

            if (visibility == PLAY_RUN) {
                playStatus = PLAY_RUN;
                playButton.setImageResource(R.drawable.pausebutton);
                playButton.setVisibility(View.VISIBLE);
                stepThruConnectedButton.setVisibility(View.INVISIBLE);

                gCodeLineBackSkipButton.setVisibility(View.INVISIBLE);
                gCodeLineBackButton.setVisibility(View.INVISIBLE);
                gCodeLineForwardSkipButton.setVisibility(View.INVISIBLE);
                gCodeLineForwardButton.setVisibility(View.INVISIBLE);
            } else if (visibility == PLAY_PAUSE) {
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
            } else if (visibility == PLAY_MOVE) {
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
            if (visibility == PLAY_RUN || visibility == PLAY_PAUSE) {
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

        // The title is refreshed for every visibility value, including unrecognised ones.
        textAction.setText(actionTitle);

    }



    private MediaPlayer mp;

    /**
     * Only sounds 1 to 4 select a clip. The previous player is released first, so only one
     * MediaPlayer holds resources at a time.
     */
    void playSound(int sound) {
        if (mp != null) {
            mp.release();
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
        mp.start();
    }


}
