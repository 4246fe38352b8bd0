/*
 * Checks how MainActivity connects to the table over Bluetooth under Robolectric and talks with
 * it, using a table object that records each message the app sends in received and can send
 * replies. Tests cover the connect on start, reconnecting from the tower button and after the
 * table goes silent, the classic emulator, picking a bonded device after a failed connect, the
 * terminal, and the diagnostics toggles and indicators.
 */
package com.example.ryan.gofabcnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private final StandInTable table = StandInTable.configured();

    @After
    public void unplug() {
        table.close();
    }

    /**
     * Starts the app against a table marked homed and waits until the table's version, 2.0 unless
     * changed, has been read.
     */
    private MainActivity connected() {
        table.homed = true;
        MainActivity activity = Host.start(table);
        Host.waitFor(() -> activity.brainVersion == 2.0, 10000);
        return activity;
    }

    private int hellos() {
        // Counts "<h>", the first message the app sends on a connection, so a reconnect shows as a
        // second one.
        return Collections.frequency(table.received, "<h>");
    }

    private static int image(ImageView view) {
        // The resource id the ImageView's drawable was loaded from, through Robolectric's shadow,
        // so an icon can be compared with an R.drawable value.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectsOnStartAndShowsTheTable() {
        MainActivity activity = Host.start(table);
        // Waits for both the version and a positive Z step size before the readings are checked.
        Host.waitFor(() -> activity.brainVersion == 2.0 && activity.mmPerStepZ > 0, 10000);

        assertEquals("<h>", table.received.get(0));
        assertTrue(MainActivity.connected);
        assertEquals("2.0", activity.tableVersion.getText().toString());
        assertEquals("View Table", MainActivity.textViewTable.getText().toString());
        assertEquals(R.drawable.towernewon, image(activity.connectButton));
        assertEquals(0.1, activity.mmPerStepX, 1e-6);
        assertEquals("Table needs to be homed. Would you like to HOME now?",
                MainActivity.textBlackoutMessage.getText().toString());
    }

    @Test
    public void towerButtonConnectsAgainOnANewSocket() {
        MainActivity activity = connected();
        // The new version tells the second connection from the first, and plugIn makes the table
        // reachable again for a new socket.
        table.version = "2.8";
        Host.plugIn(table);
        activity.connectButton.performClick();
        Host.waitFor(() -> hellos() == 2 && activity.brainVersion == 2.8, 10000);
        assertTrue(MainActivity.connected);
        assertEquals("2.8", activity.tableVersion.getText().toString());
    }

    @Test
    public void silentTableShowsLostConnectionAndConnectReconnects() {
        MainActivity activity = connected();
        // With the heartbeat stopped the app treats the connection as lost and shows the blackout
        // with MESSAGE_DISCONNECTED.
        table.heartbeat = false;
        Host.waitFor(() -> MainActivity.messageType == activity.MESSAGE_DISCONNECTED, 20000);
        assertEquals(View.VISIBLE, activity.relativeBlackout.getVisibility());

        table.heartbeat = true;
        table.version = "3.1";
        Host.plugIn(table);
        // Yes on that message reconnects; a second hello and version 3.1 show a new connection was
        // made.
        activity.textYes.performClick();
        Host.waitFor(() -> hellos() == 2 && activity.brainVersion == 3.1, 10000);
    }

    @Test
    public void theClassicEmulatorSeeksNoTable() throws InterruptedException {
        // goldfish is the classic emulator's hardware name; with it the app must send the table
        // nothing.
        ShadowBuild.setHardware("goldfish");
        Host.start(table);
        // Half a second gives any connect thread time to send before received is checked.
        Thread.sleep(500);
        Host.idle();
        assertTrue(table.received.isEmpty());
    }

    @Test
    public void failedConnectListsBondedDevicesAndPickingOneConnectsToIt() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("98:D3:31:00:00:02");
        shadowOf(paired).setName("GoFab Table");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        Host.prepare();
        Host.plugIn(table);
        // Opening and closing a socket here uses the table plugged in just above, so the app
        // starts with no table to reach and shows its list of bonded devices.
        paired.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();
        MainActivity activity = Host.start();
        Host.waitFor(() -> activity.relativeBluetooth.getVisibility() == View.VISIBLE, 10000);

        ListView list = activity.bluetoothListView;
        // Each list item is the device's name and address on two lines.
        assertEquals("GoFab Table\n98:D3:31:00:00:02", list.getAdapter().getItem(0));
        // The table is plugged in again for the connection that picking the item makes.
        Host.plugIn(table);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.waitFor(() -> hellos() == 1, 10000);
        String saved = new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "GoFabCNC/metals.sta").toPath()));
        // The picked device's address is saved after the <-<MA> marker in the app's file under
        // external storage.
        assertTrue(saved.contains("<-<MA>98:D3:31:00:00:02"));
    }

    @Test
    public void terminalSendsTheLineAndShowsWhatTheTableSends() {
        MainActivity activity = connected();
        // Settings, then the advanced settings row, then the terminal button open the terminal.
        activity.settingsButton.performClick();
        activity.linearAdvancedSettings.performClick();
        activity.buttonTerminalShow.performClick();
        assertEquals(View.VISIBLE, activity.relativeTerminal.getVisibility());

        activity.textTerminalSend.setText("<zz>");
        activity.buttonTerminalSend.performClick();
        // The typed text reaches the table unchanged and the reply appears in textMessages, where
        // the version line from connecting is still shown.
        Host.waitFor(() -> MainActivity.textMessages.getText().toString().contains("<T:[zz]>"), 10000);
        assertTrue(table.received.contains("<zz>"));
        assertTrue(MainActivity.textMessages.getText().toString().contains("<VM=2.0>"));
    }

    @Test
    public void diagnosticsTogglesReachTheTableAndIndicatorsShow() {
        MainActivity activity = connected();
        activity.buttonADCOn.performClick();
        activity.buttonLimit.performClick();
        activity.buttonPlasmaOn.performClick();
        activity.relativePlasma.performClick();
        Host.waitFor(() -> activity.voltageDividerActive
                && activity.imagePlasmaActive.getVisibility() == View.VISIBLE, 10000);
        activity.linearPlasmaIgnite.performClick();
        Host.waitFor(() -> activity.imagePlasmaActive.getVisibility() != View.VISIBLE, 10000);
        // The toggles and clicks are checked by the messages the table received; the list is the
        // failure message.
        assertTrue(table.received.toString(),
                table.received.containsAll(java.util.Arrays.asList("<btu>", "<adco>", "<lf>", "<po>", "<va>", "<pf>")));

        // The table sends each reading in turn; the wait is on the duty cycle, from the last of
        // them, <DC0.25> shown as 25%.
        for (String m : new String[] {"<X0O>", "<SDF>", "<THCO>", "<VON>", "<PAO95.5>", "<PAC120.0>", "<PAF3.0>", "<DC0.25>"}) {
            table.send(m);
        }
        Host.waitFor(() -> activity.textDutyCycle.getText().toString().equals("25%"), 10000);
        assertEquals(R.drawable.ledon, image(activity.ledX0));
        assertEquals(View.VISIBLE, activity.relativeRedAlarm.getVisibility());
        assertEquals(R.drawable.ledblueon, image(activity.imageVoltageDividerActive));
        assertEquals(R.drawable.ledon, image(activity.imageArcOK));
        assertEquals("95.5", activity.plasmaSparkValue.getText().toString());
        assertEquals("120.0", activity.plasmaCutValue.getText().toString());
        assertEquals("3.0", activity.plasmaOffValue.getText().toString());
    }
}
