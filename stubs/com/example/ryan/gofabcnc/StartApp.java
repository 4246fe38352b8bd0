package com.example.ryan.gofabcnc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command: launches the app as its host would on a landscape tablet, with the stand-in
 * table at the other end of its Bluetooth link, waits until the table has answered, writes the screen
 * to target/screen.png and prints the texts it shows. Run with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInTable table = StandInTable.configured();
        MainActivity activity = Host.start(table);
        Host.waitFor(() -> activity.brainVersion != 0, 10000);
        Host.screenshot(activity, new File("target/screen.png"));
        System.out.println("Screen written to target/screen.png. It shows:");
        System.out.print(Host.visibleTexts(activity));
        System.out.println("Table: version " + activity.tableVersion.getText() + ", X " + activity.textX.getText()
                + ", Y " + activity.textY.getText() + ", Z " + activity.textZ.getText());
    }
}
