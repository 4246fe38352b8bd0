package com.example.ryan.gofabcnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableSettingsTest {

    private StandInTable table;
    private MainActivity activity;

    @After
    public void unplug() {
        table.close();
    }

    private void start(StandInTable t) {
        table = t;
        activity = Host.start(table);
        assertEquals("Corrupt Materials", activity.messageTitle.getText().toString());
        activity.textYes.performClick();
        Host.waitFor(() -> activity.brainVersion > 0, 60000);
        activity.settingsButton.performClick();
    }

    private void waitShown(View view) {
        Host.waitFor(view::isShown, 60000);
    }

    /**
     * Opens the TABLE editor of a homed table whose gantry X and mm/rev X differ from every
     * tablelist line; the table's values show as current and as new.
     */
    private void openEditor() {
        StandInTable t = StandInTable.configured();
        t.homed = true;
        t.gantryStepsX = 20000;
        t.mmPerRevX = 42.5;
        start(t);
        activity.linearAdvancedSettings.performClick();
        activity.buttonTABLE.performClick();
        activity.buttonUpdateAdvancedSetup.performClick();
        Host.waitFor(() -> table.received.contains("<EER>"), 60000);
        assertTrue(activity.textStepsPerRevolutionXNew.isShown());
        assertEquals("400.0", activity.textStepsPerRevolutionXCurrent.getText().toString());
        Host.waitFor(() -> "20000".equals(activity.textGantryLengthInStepsXNew.getText().toString()), 60000);
        assertEquals("42.5", activity.textMMPerRevolutionXNew.getText().toString());
    }

    /** Edits one new-value row through the input box. */
    private void edit(View row, String value) {
        row.performClick();
        assertTrue(activity.relativeInput.isShown());
        activity.textNewValue.setText(value);
        activity.textSetNewValue.performClick();
        assertEquals(View.INVISIBLE, activity.relativeBlackout.getVisibility());
    }

    @Test
    public void blankTableIsSetUpAsA4x8() {
        start(StandInTable.blank());
        activity.linearTableSettings.performClick();
        // <S?> shows the sizes and asks again; the table's blank settings come back.
        Host.waitFor(() -> table.received.stream().filter("<EER>"::equals).count() == 2
                && activity.tableSize == 0 && activity.relativeUpdateSelect.isShown(), 60000);
        activity.textUpdateSelect4x8.performClick();
        waitShown(activity.buttonUpdateSelectSend);
        assertEquals("4' x 8'", activity.textUpdateSelect4x8.getText().toString());

        activity.buttonUpdateSelectSend.performClick();
        waitShown(activity.relativeUpdateHome);
        activity.buttonUpdateHome.performClick();
        waitShown(activity.relativeUpdatePlate);
        activity.buttonUpdatePlateController.performClick();
        activity.buttonUpdateMoverZ.performClick();
        activity.buttonUpdateCalibrateConfirmCalibrateZ.performClick();
        activity.buttonUpdateCalibrateFindSurface.performClick();
        Host.waitFor(() -> table.sent.stream().anyMatch(m -> m.startsWith("<ZS")), 60000);
        activity.buttonUpdateCalibrateNext.performClick();
        activity.buttonUpdateCalibrateNext.performClick();
        activity.buttonUpdateCalibrateNext.performClick();
        Host.waitFor(() -> MainActivity.textBlackoutMessage.getText().toString().startsWith("Congratulations"), 60000);

        assertTrue(table.received.contains("<SSF>"));
        MainActivity.Table t = activity.tableList.get(1);
        assertEquals("4' x 8'", t.name);
        assertEquals(2, table.tableSize);
        assertEquals(t.pulse, table.stepPulse);
        assertEquals(t.STEPS_PER_REVOLUTION_X, table.stepsPerRevX, 0);
        assertEquals(t.MM_PER_REVOLUTION_Y, table.mmPerRevY, 0);
        assertEquals(t.gantryLengthInStepsForX, table.gantryStepsX);
        assertEquals(t.gantryLengthInStepsForZ, table.gantryStepsZ);
        assertEquals(t.surfaceHeightBackOffMM, table.surfaceBackOffMM, 0);
        assertEquals(t.zMultiplier, table.zMultiplier, 0);
    }

    @Test
    public void editorSendsEditedSettingsResetsRestartsAndWalksTheTables() {
        openEditor();
        edit(activity.textStepsPerRevolutionXNew, "800");
        assertEquals("800", activity.textStepsPerRevolutionXNew.getText().toString());
        activity.buttonMachineSettingsSend.performClick();
        Host.waitFor(() -> "800.0".equals(activity.textStepsPerRevolutionXCurrent.getText().toString()), 60000);
        assertEquals(800, table.stepsPerRevX, 0);
        assertEquals(20000, table.gantryStepsX);

        edit(activity.textStepsPerRevolutionXNew, "900");
        activity.buttonMachineSettingsReset.performClick();
        Host.waitFor(() -> "800".equals(activity.textStepsPerRevolutionXNew.getText().toString()), 60000);
        activity.buttonSettingsRestart.performClick();
        Host.waitFor(() -> table.received.contains("<EEP>") && table.received.contains("<RR>"), 60000);

        activity.buttonMachineSettingsNext.performClick();
        assertEquals("4' x 10'", activity.textMachineSettingsName.getText().toString());
        activity.buttonMachineSettingsPrevious.performClick();
        activity.buttonMachineSettingsPrevious.performClick();
        assertEquals("4' x 4'", activity.textMachineSettingsName.getText().toString());
    }

    @Test
    public void editedStepPulseReachesTheTable() {
        openEditor();
        edit(activity.textStepPulseNew, "7");
        assertEquals("7", activity.textStepPulseNew.getText().toString());
        activity.buttonMachineSettingsSend.performClick();
        Host.waitFor(() -> "7".equals(activity.textStepPulseCurrent.getText().toString()), 60000);
        assertEquals(7, table.stepPulse);
    }
}
