/*
 * Exercises LEDRemoteActivity against a PcHost that plays the PC. Each test opens the screen with
 * the IP extra, name and LED flag that MainActivity would set, then waits for the connect dialog
 * to close. It then taps controls and matches the PC's printed lines (GOT with a number and body,
 * STATE snapshots, colour-page events) by regex. Static Message state and the LEDMode.txt file
 * carry over between screens, which the tests use to show that a mode or colour returns on the
 * next screen. Opened controllers and hosts are kept in lists and closed after each test, screens
 * first.
 */
package com.example.msiacb3.remotemysticlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.example.msiacb3.remotemysticlight.RemoteLED.Message;
import com.example.msiacb3.remotemysticlight.RemoteLED.Message.LEDMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** LEDRemoteActivity (Normal LEDs) against the PC stand-in on segment 10.77.1.x. */
@RunWith(RobolectricTestRunner.class)
public class LEDRemoteActivityTest {
    /**
     * DEAD_ADDR has no PcHost behind it, so connecting there gets no answer.
     */
    private static final String PC_ADDR = "10.77.1.11";
    private static final String DEAD_ADDR = "10.77.1.99";
    private static final String PC_NAME = "Desk";

    /**
     * Every controller is added here so tearDown can destroy screens a test leaves open;
     * closeScreens empties the list so a test can reopen.
     */
    private final List<ActivityController<LEDRemoteActivity>> opened = new ArrayList<>();
    private final List<PcHost> pcs = new ArrayList<>();
    /**
     * App-storage file holding one name:value line per PC, for example Desk:2, which the screen
     * reads and writes.
     */
    private File modeFile;

    /** Message.CurrentLEDMode right after onCreate, before any answer of the PC is handled. */
    private LEDMode modeAfterCreate;

    @Before
    public void resetState() {
        // Called first so each test starts from the same shared screen state rather than the
        // previous test's.
        Ui.freshRemoteScreenState();
        modeFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "LEDMode.txt");
    }

    @After
    public void tearDown() {
        // The finally closes every PcHost even when destroying a screen throws, so no host is left
        // running into the next test.
        try {
            closeScreens();
        } finally {
            for (PcHost pc : pcs) pc.close();
        }
    }

    private void closeScreens() {
        for (ActivityController<LEDRemoteActivity> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    private PcHost pc() throws Exception {
        PcHost pc = PcHost.start(PC_ADDR, PC_NAME, "Normal");
        pcs.add(pc);
        return pc;
    }

    /** Opens the screen as MainActivity does for a Normal PC (name, "LEDs on" flag, IP extra). */
    private LEDRemoteActivity open(String ip, boolean ledsOn) {
        // Set before create so they are already in place when onCreate runs.
        Message.currentServerName = PC_NAME;
        Message.LEDbarEnable = ledsOn;
        Intent intent = new Intent("android.intent.action.ledremote").putExtra("IP", ip);
        // Only create runs at first, so CurrentLEDMode can be sampled before start and resume and
        // ahead of any PC answer.
        ActivityController<LEDRemoteActivity> c = Robolectric.buildActivity(LEDRemoteActivity.class, intent).create();
        opened.add(c);
        modeAfterCreate = Message.CurrentLEDMode;
        c.start().postCreate(null).resume().visible();
        return c.get();
    }

    /** Opens the screen on the PC and waits until its connect dialog has closed. */
    private LEDRemoteActivity connect(boolean ledsOn) {
        LEDRemoteActivity a = open(PC_ADDR, ledsOn);
        // Captured right after opening, while the latest dialog is still the connect dialog.
        Dialog connecting = ShadowDialog.getLatestDialog();
        Ui.idleUntil("connect dialog closed", 8000, () -> !connecting.isShowing());
        return a;
    }

    private static void waitPc(PcHost pc, String regex) {
        try {
            Ui.idleUntil("PC: " + regex, 8000, () -> pc.saw(regex));
        } catch (AssertionError e) {
            // Adds the PC's printed lines to the message, so a timeout shows what the PC actually
            // received.
            throw new AssertionError(e.getMessage() + "; the PC printed " + pc.lines());
        }
    }

    /** Taps a control that locks the screen, and waits for the PC's 25 to unlock it. */
    private static void tapAndWaitForAck(LEDRemoteActivity a, int id) {
        // The LED toggle shows whether the screen is locked: the tap must disable it at once,
        // before any idling, and only the PC's 25 enables it again.
        View toggle = a.findViewById(R.id.ledEnaableBtn);
        a.findViewById(id).performClick();
        assertFalse("locked", toggle.isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.waitAckPanel).getVisibility());
        Ui.idleUntil("unlocked by the PC's 25", 8000, toggle::isEnabled);
    }

    private static void assertBars(LEDRemoteActivity a, int color) {
        int[] ids = {R.id.singleImage1, R.id.singleImage2, R.id.singleImage3, R.id.singleImage4};
        for (int id : ids) {
            int shown = ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
            // Colours are compared as hex strings so a failure reads as two colours.
            assertEquals(Ui.hex(color), Ui.hex(shown));
        }
    }

    private static RadioButton radio(LEDRemoteActivity a, int id) {
        return a.findViewById(id);
    }

    private String savedModes() throws Exception {
        return new String(Files.readAllBytes(modeFile.toPath()));
    }

    // ---- job 1: connect ----

    @Test
    public void connectAdoptsThePcModeSendsItBackAndClosesTheDialog() throws Exception {
        PcHost pc = pc();
        // The file names a different mode from the PC's, and the checks below expect staticBtn, so
        // the PC's mode wins over the saved one.
        Files.write(modeFile.toPath(), (PC_NAME + ":2\n").getBytes());   // saved here: Audio; the PC: Color
        LEDRemoteActivity a = open(PC_ADDR, true);
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        assertEquals(a.getString(R.string.PopMsgSwitchPageText), Ui.dialogText(connecting));
        // GOT 16 must come first, then GOT 32 whose body carries 1, the number the modes table
        // gives Color, so the adopted mode is echoed to the PC.
        waitPc(pc, "^GOT 16 ");
        waitPc(pc, "^GOT 32 robolectric\\|@FF\\|@FF\\|1\\|");
        assertTrue(radio(a, R.id.staticBtn).isChecked());
        assertFalse(radio(a, R.id.audioBtn).isChecked());
        Ui.idleUntil("connect dialog closed", 4000, () -> !connecting.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void withNoPcTheScreenSaysNotRespondingAndClosesWith513() throws Exception {
        pc();   // the segment exists, but nobody is at .99
        LEDRemoteActivity a = open(DEAD_ADDR, true);
        Ui.notRespondingThenClosed(a, 12000);
    }

    // ---- job 2: modes ----

    @Test
    public void eachModeIsSentLocksUntilTheAckAndIsKeptAndSaved() throws Exception {
        PcHost pc = pc();
        // waitPc on static=true makes sure the PC has applied the command before the screen
        // connects.
        pc.console("static true");   // Static is then a plain mode here; the colour page has its own test
        waitPc(pc, "static=true");
        LEDRemoteActivity a = connect(true);
        // Each row holds a button id, the mode name the PC puts in STATE, and that mode's number.
        Object[][] modes = {{R.id.audioBtn, "Audio", 2}, {R.id.breathingBtn, "Breath", 3},
                {R.id.staticBtn, "Color", 1}, {R.id.gradientBtn, "GradientColor", 4}};
        for (Object[] m : modes) {
            tapAndWaitForAck(a, (Integer) m[0]);
            assertTrue(pc.last("^STATE ").contains(" mode=" + m[1] + " "));
            assertTrue(radio(a, (Integer) m[0]).isChecked());
            // The file contents are the failure message, so a mismatch prints what was saved.
            assertTrue(savedModes(), savedModes().contains(PC_NAME + ":" + LEDMode.valueOf((String) m[1]).getValue()));
        }
        assertEquals(View.INVISIBLE, a.findViewById(R.id.waitAckPanel).getVisibility());
        assertTrue(a.findViewById(R.id.staticBtn).isEnabled());
        // With static true set on the PC, tapping Static inflated no colour page.
        assertEquals(null, a.findViewById(R.id.singleseekBar));

        closeScreens();
        // CurrentLEDMode and LastCmdList are reset so that the mode onCreate reads can only have
        // come from the file: the last one tapped, GradientColor.
        Message.CurrentLEDMode = LEDMode.Color;
        Message.LastCmdList.clear();
        connect(true);
        assertEquals(LEDMode.GradientColor, modeAfterCreate);
    }

    // ---- job 3: LED switch ----

    @Test
    public void ledSwitchTurnsTheLedsOffAndOnWithTheSavedMode() throws Exception {
        PcHost pc = pc();
        LEDRemoteActivity a = connect(true);
        // Breath is set first so turning the LEDs back on can be shown to restore it rather than
        // the starting Color.
        tapAndWaitForAck(a, R.id.breathingBtn);
        View[] modes = {a.findViewById(R.id.staticBtn), a.findViewById(R.id.audioBtn),
                a.findViewById(R.id.breathingBtn), a.findViewById(R.id.gradientBtn)};

        tapAndWaitForAck(a, R.id.ledEnaableBtn);
        // Turning off sends 12 in the field that carried 1 on connect, while STATE keeps
        // mode=Breath with on=false.
        assertTrue(pc.saw("^GOT 32 robolectric\\|@FF\\|@FF\\|12\\|"));
        assertTrue(pc.last("^STATE ").startsWith("STATE on=false mode=Breath "));
        for (View m : modes) {
            assertFalse(m.isEnabled());
            assertEquals(0.3f, m.getAlpha(), 0.001f);
        }
        // The line count must stay the same after 300 ms, and the toggle must stay enabled, so the
        // dimmed button sent nothing and locked nothing.
        int lines = pc.lines().size();
        modes[1].performClick();   // ignored while the LEDs are off
        assertTrue(a.findViewById(R.id.ledEnaableBtn).isEnabled());
        Ui.idleFor(300);
        assertEquals(lines, pc.lines().size());

        tapAndWaitForAck(a, R.id.ledEnaableBtn);
        // Turning the LEDs back on sends 3, Breath's number, in that field.
        assertTrue(pc.last("^GOT 32 ").contains("|3|"));
        assertTrue(pc.last("^STATE ").startsWith("STATE on=true mode=Breath "));
        for (View m : modes) {
            assertTrue(m.isEnabled());
            assertEquals(1f, m.getAlpha(), 0.001f);
        }
    }

    // ---- job 4: colour page ----

    @Test
    public void staticOpensTheColourPageWhoseDragIsSentKeptAndReportedBack() throws Exception {
        PcHost pc = pc();
        LEDRemoteActivity a = connect(true);
        a.findViewById(R.id.staticBtn).performClick();
        Ui.idleUntil("colour page", 8000, () -> a.findViewById(R.id.singleseekBar) != null);
        waitPc(pc, "colorPage=open");
        assertBars(a, Color.parseColor("#FF0000"));   // the stand-in's first colour
        SeekBar seek = a.findViewById(R.id.singleseekBar);
        assertEquals(0, seek.getProgress());

        Ui.drag(seek, 35);
        // On this screen the expected pixel is taken from R.drawable.slider at the same progress.
        int pixel = Ui.sliderColour(R.drawable.slider, 35);
        String hex = Ui.hex(pixel);
        assertBars(a, pixel);
        // The drag must reach the PC as GOT 9 carrying the hex colour and progress 35, and both
        // must show up in STATE.
        waitPc(pc, "^STATE .* colors=" + hex + " index=35 ");
        assertTrue(pc.saw("^GOT 9 robolectric\\|@FF\\|@FF\\|1\\|" + hex + "\\|35\\|"));

        a.findViewById(R.id.colorbarSingleBackBtn).performClick();
        waitPc(pc, "colorPage=closed");
        tapAndWaitForAck(a, R.id.audioBtn);
        assertTrue(pc.last("^STATE ").contains(" mode=Audio "));

        closeScreens();
        // A new screen's colour page must come back with the dragged colour and progress 35, so
        // both survive across screens.
        LEDRemoteActivity again = connect(true);
        again.findViewById(R.id.staticBtn).performClick();
        Ui.idleUntil("colour page", 8000, () -> again.findViewById(R.id.singleseekBar) != null);
        assertBars(again, pixel);
        assertEquals(35, ((SeekBar) again.findViewById(R.id.singleseekBar)).getProgress());
    }

    // ---- job 5: leave ----

    @Test
    public void backKeyAndCloseItemAskBeforeLeavingWith513() throws Exception {
        pc();
        Ui.leaveByPrompt(connect(true));
    }

    @Test
    public void thePcsThirtyNineIsAnsweredAndItsFortyNineClosesWith513() throws Exception {
        PcHost pc = pc();
        LEDRemoteActivity a = connect(true);
        // The PC's 39 must be answered, which shows as answers=1 and a GOT 40 line; its 49 must
        // then finish the screen with result 513.
        pc.console("39");
        waitPc(pc, "^STATE .* answers=1 ");
        assertTrue(pc.saw("^GOT 40 robolectric\\|"));
        pc.console("49");
        Ui.idleUntil("screen closed", 8000, a::isFinishing);
        assertEquals(513, shadowOf(a).getResultCode());
    }

    // ---- the rules and error paths the jobs rest on ----

    @Test
    public void aScreenOpenedWithTheLedsOffKeepsThemOffAndItsModesDimmed() throws Exception {
        PcHost pc = pc();
        LEDRemoteActivity a = connect(false);
        // With LEDbarEnable false, the screen sends the body with 12 and never the one with 1, and
        // the PC reports on=false while keeping mode Color.
        assertFalse(((ToggleButton) a.findViewById(R.id.ledEnaableBtn)).isChecked());
        for (int id : new int[] {R.id.staticBtn, R.id.audioBtn, R.id.breathingBtn, R.id.gradientBtn}) {
            assertFalse(a.findViewById(id).isEnabled());
            assertEquals(0.3f, a.findViewById(id).getAlpha(), 0.001f);
        }
        assertTrue(pc.saw("^GOT 32 robolectric\\|@FF\\|@FF\\|12\\|"));
        assertFalse(pc.saw("^GOT 32 robolectric\\|@FF\\|@FF\\|1\\|"));
        assertTrue(pc.last("^STATE ").startsWith("STATE on=false mode=Color "));
    }

    @Test
    public void aPcThatGoesAwayClosesTheScreenWith513() throws Exception {
        PcHost pc = pc();
        LEDRemoteActivity gone = connect(true);
        pc.close();   // the PC's service ends: the connection drops
        // Removed because it is already closed, so tearDown does not close it twice.
        pcs.remove(pc);
        Ui.idleUntil("screen closed", 8000, gone::isFinishing);
        assertEquals(513, shadowOf(gone).getResultCode());
        // The finished screen is destroyed before the second half so it cannot be confused with
        // the next one.
        closeScreens();

        PcHost silentPc = pc();
        LEDRemoteActivity silent = connect(true);
        // Unlike the first half, the PC is not closed; the screen must notice on its own after the
        // tap and close within 14000 ms.
        silentPc.dropOffWifi();
        silent.findViewById(R.id.audioBtn).performClick();
        Ui.notRespondingThenClosed(silent, 14000);
    }
}
