package com.example.ryan.gofabcnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartLoadsDefaultsShowsTheSelectionAndSavesMaterials() throws Exception {
        MainActivity activity = Host.start();

        assertEquals("Corrupt Materials", activity.messageTitle.getText().toString());
        activity.textYes.performClick();
        assertEquals(View.INVISIBLE, activity.relativeBlackout.getVisibility());

        assertEquals(4, activity.tableList.size());
        assertEquals("4' x 8'", activity.tableList.get(1).name);
        assertEquals("Mild Steel", activity.materialList.get(0).name);
        assertEquals("16ga (0.0598 in)", activity.textViewMetalSelected.getText().toString());

        File metals = new File(Environment.getExternalStorageDirectory(), "GoFabCNC/metals.sta");
        String saved = new String(Files.readAllBytes(metals.toPath()));
        assertTrue(saved.contains("<-<!MM>"));
        assertTrue(saved.contains("<-<M>Mild Steel"));
    }
}
