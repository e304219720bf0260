/*
 * Robolectric tests for the B909 remote screen, run against a PcHost started under NAME with type
 * B909; its output lines start with GOT, SENT or STATE and are matched with regexes. Before each
 * action, mark() stores how many PC lines exist, so awaitPc and since() look only at lines printed
 * after that action. open() builds the screen as MainActivity would, with the PC name and LED flag
 * in Message statics and the address as the IP extra. connect() adds waiting for the PC's 48 and
 * the connect dialog closing. After each test, every built controller and the PC are torn down.
 */
package com.example.msiacb3.remotemysticlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.example.msiacb3.remotemysticlight.RemoteLED.Message;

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
import java.util.regex.Pattern;

/** The B909 remote screen, opened as MainActivity opens it, against a B909 PC stand-in on 10.77.3.x. */
@RunWith(RobolectricTestRunner.class)
public class B909LEDRemoteActivityTest {
    /**
     * PC is where PcHost listens. NO_PC is on the same segment but nothing answers there, which
     * drives the not-responding path.
     */
    private static final String PC = "10.77.3.11";
    private static final String NO_PC = "10.77.3.99";
    /**
     * NAME is both the PC's name and the key of LEDMode.txt lines, for example Den:16.
     */
    private static final String NAME = "Den";
    /** The fifteen mode buttons (ten on the dynamic page, five on the audio page) and the PC's names for them. */
    private static final int[] MODE_BUTTONS = {R.id.b909staticBtn, R.id.b909randomBtn, R.id.b909breathingBtn,
            R.id.b909meteorBtn, R.id.b909rainbowBtn, R.id.b909marqueeBtn, R.id.b909lightingBtn, R.id.b909flashingBtn,
            R.id.b909dflashingBtn, R.id.b909waterdropBtn, R.id.b909popBtn, R.id.b909rapBtn, R.id.b909jazzBtn,
            R.id.b909playBtn, R.id.b909movieBtn};
    /**
     * MODES[i] is the LEDMode name the PC reports for MODE_BUTTONS[i], so both arrays must keep
     * the same order and length. Index 10 is the first button on the audio page.
     */
    private static final String[] MODES = {"Color", "Random", "Breath", "RGB_Meteor_shower", "Rainbow", "RGB_Marquee",
            "RGB_light", "Flashing", "DoubleFlashing", "WaterDrop", "AudioPop", "AudioRap", "AudioJazz", "AudioPlay",
            "AudioMovie"};
    /**
     * BARS and SLOTS pair up by index: bar i and slot button i must show the same colour on the
     * colour page.
     */
    private static final int[] BARS = {R.id.b909colorbarImage1, R.id.b909colorbarImage2, R.id.b909colorbarImage3,
            R.id.b909colorbarImage4, R.id.b909colorbarImage5};
    private static final int[] SLOTS = {R.id.b909radiobtn1, R.id.b909radiobtn2, R.id.b909radiobtn3,
            R.id.b909radiobtn4, R.id.b909radiobtn5};

    /**
     * Every controller built is kept here so tearDown can destroy any screen a test leaves open;
     * close() removes the newest one.
     */
    private final List<ActivityController<B909LEDRemoteActivity>> screens = new ArrayList<>();
    private PcHost pc;
    private B909LEDRemoteActivity screen;
    private Dialog connectDialog;
    /**
     * The size of pc.lines() at the last action; since() returns the lines from this index on.
     */
    private int mark;

    @Before
    public void reset() {
        // open() takes the PC name and the LED flag from these statics, so they are set again
        // before every test.
        Message.currentServerName = NAME;
        Message.LEDbarEnable = true;
        Ui.freshRemoteScreenState();
    }

    @After
    public void tearDown() {
        try {
            // The PC is closed in finally so a failing destroy still frees the PcHost.
            for (ActivityController<B909LEDRemoteActivity> c : screens) c.pause().stop().destroy();
        } finally {
            if (pc != null) pc.close();
        }
    }

    // ---- one test per job ----

    @Test
    public void connectAdoptsThePcsModeOnItsTabAndSendsItBack() throws Exception {
        // The first session leaves the PC in AudioPop, so the second connect has to adopt a mode
        // the app is not holding.
        startPc();
        connect(); // an earlier session leaves the PC in Pop
        selectTab(1);
        tap(R.id.b909popBtn);
        awaitPc("^STATE on=true mode=AudioPop ");
        awaitFree();
        close();
        // Resetting the app-side mode to Color means Pop after the next connect can only come from
        // the PC.
        Message.CurrentLEDMode = Message.LEDMode.Color;

        // The mark comes before open() so both the 16 and the returned 32 of this connect fall
        // inside since().
        mark();
        open(PC);
        assertTrue(connectDialog.isShowing());
        assertEquals(screen.getString(R.string.PopMsgSwitchPageText), Ui.dialogText(connectDialog));
        awaitPc("^GOT 16 ");
        awaitPc("^GOT 32 \\S+\\|@FF\\|@FF\\|18\\|"); // Pop sent back
        // Adopting Pop checks its button, unchecks Static, selects tab 1 and shows only the audio
        // page.
        assertTrue(radio(R.id.b909popBtn).isChecked());
        assertFalse(radio(R.id.b909staticBtn).isChecked());
        assertEquals(1, tabs().getSelectedTabPosition());
        assertPage(R.id.audioPage);
        Ui.idleUntil("connect dialog closes", 5000, () -> !connectDialog.isShowing());
    }

    @Test
    public void noPcAtTheAddressSaysNotRespondingAndClosesWith513() throws Exception {
        startPc(); // the segment is there; nobody is at .99
        // Only the Den line may be used, since it matches this PC's name. Its 16 turns into
        // AudioMovie at open, even though no PC ever answers.
        Files.write(ledModeFile().toPath(), "Office:3\nDen:16\n".getBytes());
        open(NO_PC);
        assertEquals(Message.LEDMode.AudioMovie, Message.CurrentLEDMode); // LoadLEDMode, by this PC's name
        // The test name gives the expected outcome: the not-responding message, then a close with
        // 513, within 12 s.
        Ui.notRespondingThenClosed(screen, 12000);
    }

    @Test
    public void everyModeButtonSendsItsModeLocksUntilTheAckAndIsSaved() throws Exception {
        startPc();
        connect();
        pc.console("static true"); // Static then shows the PC's message and stays on this page
        // Each tap must show waitAckPanel and disable all fifteen buttons and the LED switch until
        // the PC's STATE shows the mode and the lock lifts. After that the button is checked, and
        // LEDMode.txt holds nothing but NAME:value for that mode.
        for (int i = 0; i < MODE_BUTTONS.length; i++) {
            // The buttons from index 10 on sit on the audio page, so tab 1 is selected just before
            // the first of them.
            if (i == 10) selectTab(1);
            tap(MODE_BUTTONS[i]);
            assertEquals(MODES[i], View.VISIBLE, screen.findViewById(R.id.waitAckPanel).getVisibility());
            for (int id : MODE_BUTTONS) assertFalse(MODES[i], screen.findViewById(id).isEnabled());
            assertFalse(screen.findViewById(R.id.b909enableBtn).isEnabled());
            awaitPc("^STATE on=true mode=" + MODES[i] + " ");
            awaitFree();
            assertTrue(MODES[i], radio(MODE_BUTTONS[i]).isChecked());
            // The saved number is the enum's getValue(), the same number the open test wrote as
            // Den:16 for AudioMovie.
            int value = Message.LEDMode.valueOf(MODES[i]).getValue();
            assertEquals(MODES[i], NAME + ":" + value + "\n", new String(Files.readAllBytes(ledModeFile().toPath())));
            // Static's message dialog must be closed before the next button can be tapped.
            if (i == 0) closeStaticMessage();
        }
        for (int id : MODE_BUTTONS) assertTrue(screen.findViewById(id).isEnabled());
    }

    @Test
    public void aPcThatStopsAnsweringGivesNotRespondingAndClosesWith513() throws Exception {
        startPc();
        connect();
        // Once the PC stops answering, the next mode tap gets no reply, and that reply is what the
        // not-responding path waits for.
        pc.dropOffWifi();
        tap(R.id.b909rainbowBtn);
        Ui.notRespondingThenClosed(screen, 12000);
    }

    @Test
    public void tabsSwitchPagesAndUserDefineIsSent() throws Exception {
        startPc();
        connect();
        // The mark comes before any tab change so the count below covers all three tabs.
        mark();
        tabs().getTabAt(1).select();
        assertPage(R.id.audioPage);
        tabs().getTabAt(0).select();
        assertPage(R.id.dynamicPage);
        tabs().getTabAt(2).select();
        assertPage(R.id.userdefinePage);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.waitAckPanel).getVisibility());
        awaitPc("^STATE on=true mode=UserDefine ");
        awaitFree();
        // Exactly one 32 may follow the mark: the UserDefine sent by tab 2.
        assertEquals(1, since().stream().filter(l -> l.startsWith("GOT 32 ")).count()); // tabs 0 and 1 send nothing
        // Once UserDefine is active, no dynamic or audio mode button stays checked.
        for (int id : MODE_BUTTONS) assertFalse(radio(id).isChecked());

        tap(R.id.b909userdefineBtn); // the page's own control
        // The page's own control sends the same type 25 as the tab, and afterwards LEDMode.txt
        // holds UserDefine under NAME.
        awaitPc("^GOT 32 \\S+\\|@FF\\|@FF\\|25\\|");
        awaitFree();
        assertEquals(NAME + ":" + Message.LEDMode.UserDefine.getValue() + "\n",
                new String(Files.readAllBytes(ledModeFile().toPath())));
    }

    @Test
    public void ledSwitchTurnsOffDimsAndTurnsOnWithTheSavedMode() throws Exception {
        startPc();
        connect();
        tap(R.id.b909meteorBtn);
        awaitPc("^STATE on=true mode=RGB_Meteor_shower ");
        awaitFree();

        ToggleButton led = screen.findViewById(R.id.b909enableBtn);
        // The switch starts checked because reset() sets LEDbarEnable.
        assertTrue(led.isChecked());
        tap(R.id.b909enableBtn);
        // Turning off sends a 32 of type 12, while the PC keeps Meteor as its mode. The mode
        // buttons stay disabled and dimmed to 0.3 even after the switch itself is free again.
        awaitPc("^GOT 32 \\S+\\|@FF\\|@FF\\|12\\|");
        awaitPc("^STATE on=false mode=RGB_Meteor_shower ");
        Ui.idleUntil("switch free", 5000, led::isEnabled);
        for (int id : MODE_BUTTONS) {
            assertFalse(screen.findViewById(id).isEnabled());
            assertEquals(0.3f, screen.findViewById(id).getAlpha(), 0.001f);
        }

        // Turning on resends the mode the PC kept, not a fixed one, and puts the buttons back to
        // full alpha.
        tap(R.id.b909enableBtn);
        awaitPc("^GOT 32 \\S+\\|@FF\\|@FF\\|8\\|"); // Meteor again
        awaitPc("^STATE on=true mode=RGB_Meteor_shower ");
        awaitFree();
        for (int id : MODE_BUTTONS) {
            assertTrue(screen.findViewById(id).isEnabled());
            assertEquals(1f, screen.findViewById(id).getAlpha(), 0.001f);
        }
    }

    @Test
    public void colourPagePaintsThePcsColoursSendsTheDragAndGoesBack() throws Exception {
        startPc();
        connect();
        tap(R.id.b909staticBtn);
        // When the PC does not hold static, a Static tap opens the colour page, which the PC logs
        // as colorPage=open.
        awaitPc("^STATE .*colorPage=open ");
        // The seek bar can only be found once the colour page layout is showing, so the test waits
        // until findViewById returns it.
        Ui.idleUntil("colour page", 5000, () -> screen.findViewById(R.id.seekBar) != null);
        SeekBar seek = screen.findViewById(R.id.seekBar);
        // keys 1..5 are the PC's colours; buttons 1..5 show keys 4,3,2,5,1. The PC's index 0 counts as
        // 1, and moving there repaints the PC's slot (key 1, button 5) from the slider.
        assertEquals(1, seek.getProgress());
        String[] shown = {"#FFFF00", "#0000FF", "#00FF00", "#00FFFF", slider(1)};
        for (int i = 0; i < 5; i++) {
            assertEquals("bar " + (i + 1), shown[i], colour(BARS[i]));
            assertEquals("slot " + (i + 1), shown[i], colour(SLOTS[i]));
        }
        // Button 5 starts checked because it holds the PC's current slot.
        assertTrue(radio(R.id.b909radiobtn5).isChecked());

        tap(R.id.b909radiobtn2); // key 3
        // Dragging slot 2 (key 3) to 30 repaints bar 2 only; bar 1 keeps yellow.
        drag(seek, 30);
        assertEquals(slider(30), colour(BARS[1]));
        assertEquals("#FFFF00", colour(BARS[0]));
        // kept lists keys 1..5 in key order, with key 1 at the slider colour for 1 and key 3 at
        // the colour for 30. The 8 then carries index 30, select-all false and slot 3.
        String kept = slider(1) + ",#00FF00," + slider(30) + ",#FFFF00,#00FFFF";
        awaitPc("^GOT 8 \\S+\\|@FF\\|@FF\\|1\\|" + kept + ",\\|30\\|false\\|3$");
        awaitPc("^STATE on=true mode=Color colors=" + kept + " index=30 selectAll=false slot=3 ");

        tap(R.id.b909radiobtn4);
        // Slot 4 gets its own value, 70, so going back to slot 2 shows whether each slot keeps its
        // own seek position.
        drag(seek, 70);
        tap(R.id.b909radiobtn2); // the seek bar goes back to slot 2's colour
        assertEquals(30, seek.getProgress());
        assertTrue(radio(R.id.b909radiobtn2).isChecked());
        assertFalse(radio(R.id.b909radiobtn4).isChecked());

        // Select-all disables and dims every slot button. A drag to 50 then paints all five bars,
        // and the PC keeps five equal colours with selectAll=true while its slot stays 3.
        tap(R.id.b909colorbarAllBtn);
        for (int id : SLOTS) {
            assertFalse(screen.findViewById(id).isEnabled());
            assertEquals(0.3f, screen.findViewById(id).getAlpha(), 0.001f);
        }
        drag(seek, 50);
        for (int id : BARS) assertEquals(slider(50), colour(id));
        String all = String.join(",", slider(50), slider(50), slider(50), slider(50), slider(50));
        awaitPc("^STATE on=true mode=Color colors=" + all + " index=50 selectAll=true slot=3 ");

        // Back closes the page on the PC and shows the dynamic page, and a Rainbow round trip runs
        // before the page is reopened.
        tap(R.id.b909colorbarBackBtn);
        awaitPc("^STATE .*colorPage=closed ");
        assertPage(R.id.dynamicPage);
        tap(R.id.b909rainbowBtn);
        awaitPc("^STATE on=true mode=Rainbow ");
        awaitFree();

        tap(R.id.b909staticBtn); // the page again, as the PC kept it
        Ui.idleUntil("colour page again", 5000, () -> screen.findViewById(R.id.seekBar) != null);
        // The reopened page takes index 50, select-all and five equal colours from the PC, and its
        // slots stay disabled.
        assertEquals(50, ((SeekBar) screen.findViewById(R.id.seekBar)).getProgress());
        assertTrue(((CheckBox) screen.findViewById(R.id.b909colorbarAllBtn)).isChecked());
        for (int i = 0; i < 5; i++) {
            assertEquals(slider(50), colour(BARS[i]));
            assertFalse(screen.findViewById(SLOTS[i]).isEnabled());
        }
    }

    @Test
    public void staticHeldByThePcShowsItsMessageWhichATapOutsideCloses() throws Exception {
        startPc();
        connect();
        pc.console("static true");
        // The STATE line confirms that the PC holds static before the tap is made.
        awaitPc("^STATE .*static=true ");
        tap(R.id.b909staticBtn);
        awaitPc("^STATE on=true mode=Color ");
        awaitFree();
        closeStaticMessage();
        // No colour page appears and the PC never gets a 5.
        assertNull(screen.findViewById(R.id.seekBar));
        assertFalse(pc.saw("^GOT 5 "));
    }

    @Test
    public void leavePromptFromBackKeysAndMenuNoKeepsYesClosesWith513() throws Exception {
        startPc();
        mark();
        open(PC);
        connectDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // while connecting
        // The prompt is a new dialog, so the test waits until the latest dialog is no longer the
        // connect dialog.
        Ui.idleUntil("leave prompt", 2000, () -> ShadowDialog.getLatestDialog() != connectDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(screen.getString(R.string.PopMsgWarningText), Ui.dialogText(prompt));
        // No closes only the prompt: the screen stays and the connection still completes with the
        // PC's 48.
        prompt.findViewById(R.id.popupNoBtn).performClick();
        assertFalse(prompt.isShowing());
        awaitPc("^SENT 48 ");

        Ui.leaveByPrompt(screen);
    }

    @Test
    public void pcAsksWith39AndEndsTheSessionWith49OrByQuitting() throws Exception {
        startPc();
        connect();
        mark();
        // The screen answers the PC's 39 with a 40, the PC counts one answer, and the screen stays
        // open.
        pc.console("39");
        awaitPc("^GOT 40 ");
        awaitPc("^STATE .*answers=1 ");
        assertFalse(screen.isFinishing());
        // A 49 ends the session, and the screen finishes with result 0x201, which is 513.
        pc.console("49");
        Ui.idleUntil("screen closes", 5000, screen::isFinishing);
        assertEquals(0x201, shadowOf(screen).getResultCode());

        // connect() replaces screen with a new one, which must close the same way when the PC
        // program quits.
        connect();
        pc.close(); // the PC program quits
        Ui.idleUntil("screen closes", 5000, screen::isFinishing);
        assertEquals(0x201, shadowOf(screen).getResultCode());
    }

    // ---- the rules the jobs rest on ----

    /** The PC's 25 and its own 39 arriving before the screen handles either are each handled once. */
    @Test
    public void twoRepliesAheadOfTheScreenAreEachHandled() throws Exception {
        startPc();
        connect();
        tap(R.id.b909rainbowBtn);
        // Each awaitHeld waits until the PC shows the reply as sent, so the 25 and the 39 are both
        // out before the screen's checks below.
        Ui.awaitHeld("the PC's 25", 5000, () -> since().stream().anyMatch(l -> l.startsWith("SENT 25 ")));
        pc.console("39");
        Ui.awaitHeld("the PC's 39", 5000, () -> since().stream().anyMatch(l -> l.startsWith("SENT 39 ")));
        // The controls must unlock on the 25 within 1 s, and the 39 must be answered once.
        Ui.idleUntil("controls free on the 25", 1000,
                () -> screen.findViewById(R.id.waitAckPanel).getVisibility() != View.VISIBLE);
        awaitPc("^STATE .*answers=1 ");
        // A further second of idling gives a second handling of the 39 time to show up as
        // answers=2.
        Ui.idleFor(1000);
        assertFalse(pc.saw("answers=2 "));
    }

    /** UserDefine goes out from its tab only while no command waits for its ack and the LEDs are on. */
    @Test
    public void userDefineTabWaitsForFreeControlsAndLedsOn() throws Exception {
        startPc();
        connect();
        tap(R.id.b909rainbowBtn);
        tabs().getTabAt(2).select(); // Rainbow's ack is not handled yet; no new mark: the tap's STATE counts
        awaitPc("^STATE on=true mode=Rainbow ");
        awaitFree();
        // Tab 2 was selected while Rainbow's ack was still pending, so no UserDefine 32 may
        // appear, even after the ack.
        assertFalse(pc.saw("^GOT 32 \\S+\\|@FF\\|@FF\\|25\\|"));

        // The LEDs are turned off and the screen closed, so the next connect starts with the PC's
        // LEDs off.
        tap(R.id.b909enableBtn);
        awaitPc("^STATE on=false ");
        Ui.idleUntil("switch free", 5000, () -> screen.findViewById(R.id.b909enableBtn).isEnabled());
        close();
        Message.LEDbarEnable = false; // MainActivity hands on the PC's "LEDs on" flag
        connect();
        awaitPc("^GOT 32 \\S+\\|@FF\\|@FF\\|12\\|"); // the PC's mode comes back as turn-off
        // The PC's Rainbow is adopted and checked, but the switch shows off and every mode button
        // is disabled.
        assertTrue(radio(R.id.b909rainbowBtn).isChecked());
        assertFalse(((ToggleButton) screen.findViewById(R.id.b909enableBtn)).isChecked());
        for (int id : MODE_BUTTONS) assertFalse(screen.findViewById(id).isEnabled());
        // Tab 2 with the LEDs off shows the user-define page without sending it, so turning on
        // sends Rainbow.
        selectTab(2);
        assertPage(R.id.userdefinePage);
        tap(R.id.b909enableBtn); // on: Rainbow, not UserDefine
        awaitPc("^STATE on=true mode=Rainbow ");
        awaitFree();
        assertFalse(pc.saw("^GOT 32 \\S+\\|@FF\\|@FF\\|25\\|"));
    }

    /** Every message goes out, also one given while the sender is still writing the one before. */
    @Test
    public void messagesGivenWhileTheSenderIsBusyAllGoOut() throws Exception {
        startPc();
        connect();
        // The test thread holds the screen's client monitor, so when the sender thread needs it
        // for the 40 it becomes BLOCKED. The LED tap is then made, and the test waits until the 7
        // is queued in TCPSendText before it lets go.
        Object client = field("client");
        Thread sender = (Thread) field("TCPSendMessageThread");
        // This matches a line that is just 7, either at the start of TCPSendText or after a
        // newline.
        Pattern aliveCheck = Pattern.compile("(^|\n)7\n");
        synchronized (client) { // the sender is stuck in a write, as on a slow link
            pc.console("39");
            Ui.idleUntil("sender writing the 40", 5000, () -> sender.getState() == Thread.State.BLOCKED);
            tap(R.id.b909enableBtn); // off: 32 with 12, then the alive check's 7
            Ui.idleUntil("alive check given", 5000, () -> aliveCheck.matcher(String.valueOf(field("TCPSendText"))).find());
        }
        // After the monitor is released, the 40, the 32 of type 12 and the off state all reach the
        // PC, so nothing given while the sender was stuck is lost.
        awaitPc("^GOT 40 ");
        awaitPc("^GOT 32 \\S+\\|@FF\\|@FF\\|12\\|");
        awaitPc("^STATE on=false ");
        Ui.idleUntil("switch free", 5000, () -> screen.findViewById(R.id.b909enableBtn).isEnabled());
    }

    // ---- helpers ----

    private void startPc() throws Exception {
        // pc is kept for console commands, output lines and closing in tearDown.
        pc = PcHost.start(PC, NAME, "B909");
    }

    /** Opens the screen as MainActivity does: PC name and LED flag in Message, the address as "IP". */
    private void open(String ip) {
        // The IP extra carries the address, and the action matches the one MainActivity uses.
        Intent intent = new Intent("android.intent.action.b909ledremote").putExtra("IP", ip);
        ActivityController<B909LEDRemoteActivity> c = Robolectric.buildActivity(B909LEDRemoteActivity.class, intent);
        screens.add(c);
        screen = c.setup().get();
        // Taken right after setup, this is the dialog shown while connecting. closeStaticMessage
        // expects the static message in the same dialog later.
        connectDialog = ShadowDialog.getLatestDialog();
    }

    /** Opens the screen at the PC and waits until the PC's 48 is handled and the connect dialog is gone. */
    private void connect() {
        // Marking before open() means the awaited 48 can only come from this connect, not from an
        // earlier screen.
        mark();
        open(PC);
        awaitPc("^SENT 48 ");
        Ui.idleUntil("connect dialog closes", 5000, () -> !connectDialog.isShowing());
    }

    private void close() {
        // Only the newest controller is removed and destroyed, so tearDown does not destroy it a
        // second time.
        screens.remove(screens.size() - 1).pause().stop().destroy();
    }

    private void mark() {
        mark = pc.lines().size();
    }

    private void tap(int id) {
        // tap, selectTab and drag each mark first, so awaitPc ignores output from before the
        // action.
        mark();
        screen.findViewById(id).performClick();
    }

    private void selectTab(int i) {
        mark();
        tabs().getTabAt(i).select();
    }

    private void drag(SeekBar seek, int progress) {
        mark();
        Ui.drag(seek, progress);
    }

    /** Waits for a PC output line matching regex since the last action. */
    private void awaitPc(String regex) {
        Pattern p = Pattern.compile(regex);
        try {
            // On timeout the error is rethrown with the lines printed since the mark, showing what
            // the PC did print.
            Ui.idleUntil("PC: " + regex, 5000, () -> since().stream().anyMatch(l -> p.matcher(l).find()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in " + since());
        }
    }

    private List<String> since() {
        List<String> lines = pc.lines();
        // Math.min keeps subList from throwing if mark is beyond the current size.
        return lines.subList(Math.min(mark, lines.size()), lines.size());
    }

    private void awaitFree() {
        // Both must hold: the wait panel not visible and the LED switch enabled again.
        Ui.idleUntil("controls free", 5000,
                () -> screen.findViewById(R.id.waitAckPanel).getVisibility() != View.VISIBLE
                        && screen.findViewById(R.id.b909enableBtn).isEnabled());
    }

    private void closeStaticMessage() {
        Ui.idleUntil("static message", 5000, () -> connectDialog.isShowing());
        assertEquals(screen.getString(R.string.ServerSettingStaticText), Ui.dialogText(connectDialog));
        // The touch lands outside the dialog at negative coordinates, and with ACTION_OUTSIDE the
        // dialog must close at once.
        connectDialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        assertFalse(connectDialog.isShowing());
    }

    private void assertPage(int visible) {
        // Exactly one of the three pages is VISIBLE and the other two are GONE, not INVISIBLE.
        for (int id : new int[]{R.id.dynamicPage, R.id.audioPage, R.id.userdefinePage})
            assertEquals(id == visible ? View.VISIBLE : View.GONE, screen.findViewById(id).getVisibility());
    }

    private TabLayout tabs() {
        return screen.findViewById(R.id.b909tab);
    }

    private RadioButton radio(int id) {
        return screen.findViewById(id);
    }

    private String colour(int id) {
        // Only a ColorDrawable background can be read this way; any other background fails with
        // ClassCastException.
        return Ui.hex(((ColorDrawable) screen.findViewById(id).getBackground()).getColor());
    }

    /** The slider bitmap's colour at a seek bar position, along its middle row. */
    private static String slider(int progress) {
        // Ui.hex formats both this value and colour(), so the two strings compare directly.
        return Ui.hex(Ui.sliderColour(R.drawable.slider, progress));
    }

    /** A private field of the screen, read by a test that stands in for a slow link. */
    private Object field(String name) {
        try {
            // A missing or renamed field fails the test as an AssertionError.
            java.lang.reflect.Field f = B909LEDRemoteActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static File ledModeFile() {
        // The file lives in the app's files directory, and the tests compare its whole contents.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "LEDMode.txt");
    }
}
