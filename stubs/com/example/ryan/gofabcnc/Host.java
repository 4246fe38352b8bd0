package com.example.ryan.gofabcnc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the Android host that launches MainActivity, under Robolectric: it gives the app
 * what a tablet would (Bluetooth switched on, sounds that play), starts the activity as the
 * launcher would, runs the main looper, and reads the screen back. It is not part of the app.
 */
public final class Host {

    private static final List<MainActivity> started = new ArrayList<>();

    private Host() {
    }

    /** Switches Bluetooth on and makes every sound playable, before the activity is built. */
    public static void prepare() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Builds MainActivity and runs onCreate, onStart and onResume, then the posted work. */
    public static MainActivity start() {
        prepare();
        return launch();
    }

    /** Builds MainActivity with the stand-in table at the other end of its Bluetooth socket. */
    public static MainActivity start(StandInTable table) {
        prepare();
        plugIn(table);
        return launch();
    }

    /**
     * An activity's listener thread outlives it; the one before is stopped, and what it last
     * posted is dropped, so that it neither spins on nor hands the old test's messages to the new
     * activity's shared views.
     */
    private static MainActivity launch() {
        for (MainActivity old : started) {
            old.stopWorker = true;
        }
        try {
            Thread.sleep(started.isEmpty() ? 0 : 100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        for (MainActivity old : started) {
            old.handler.removeCallbacksAndMessages(null);
        }
        started.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        started.add(activity);
        idle();
        return activity;
    }

    /**
     * Makes the socket that the app's next connect will get, and hands it to the table. The
     * shadow keeps one socket, so it is cleared first: a closed one can't connect again.
     */
    public static void plugIn(StandInTable table) {
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        try {
            BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:5E:00:53:01")
                    .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            table.attach(socket);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most the given real time. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Hands a file to the app as the chooser would, after the app asked for one. */
    public static void pick(Activity activity, File file) {
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Runs what the app has posted to the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the views that are shown, one per line, as "id: text". */
    public static String visibleTexts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            out.append(id).append(": ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
