/*
 * Drives MCULEDRemoteActivity under Robolectric against a PcHost of type MCU, checking connecting,
 * the mode buttons, the LED switch, the colour page, messages typed at the PC console, and losing
 * the PC. Each test starts a PcHost in try-with-resources, builds the screen through build(), and
 * waits with Ui.idleUntil while polling the PcHost's output lines for the messages and STATE lines
 * it prints. Static Message fields and the remote screen state are reset before each test, and
 * every controller still in opened is torn down after it, so no test sees another's screens or
 * globals.
 */
package com.example.msiacb3.remotemysticlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** MCULEDRemoteActivity's jobs against a PC stand-in of type MCU on 10.77.2.0/24. */
@RunWith(RobolectricTestRunner.class)
public class MCULEDRemoteActivityTest {
    private static final String PC_IP = "10.77.2.11";
    /**
     * Nothing listens at this address; it only has to sit on the PC's subnet, which the running
     * PcHost provides.
     */
    private static final String DEAD_IP = "10.77.2.99";
    private static final String PC = "Desk-MCU";

    /**
     * Every controller built by build(); a test that closes a screen early removes it from here
     * first, so destroyScreens does not destroy it twice.
     */
    private final List<ActivityController<MCULEDRemoteActivity>> opened = new ArrayList<>();
    /**
     * The file where the screen keeps the last mode per PC, as one "name:number" line, which the
     * tests write and read back.
     */
    private File ledModeFile;

    @Before
    public void resetState() {
        // Message fields are static, so without this reset one test's PC name, LED flag or mode
        // would carry into the next test.
        Message.currentServerName = null;
        Message.LEDbarEnable = false;
        Ui.freshRemoteScreenState();
        // Only the path is fixed here; a test writes the file when it needs a saved mode to start
        // from.
        ledModeFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "LEDMode.txt");
    }

    @After
    public void destroyScreens() {
        // Pause, stop and destroy in lifecycle order, then a short idle so main-looper work queued
        // by the teardown runs here rather than in the next test.
        for (ActivityController<MCULEDRemoteActivity> c : opened) c.pause().stop().destroy();
        Ui.idleFor(50);
    }

    /** As MainActivity does it: the PC's name and "LEDs on" flag, then the Intent with its address. */
    private ActivityController<MCULEDRemoteActivity> build(String ip, boolean ledsOn) {
        // The statics are set first, as MainActivity leaves them before it starts the screen; only
        // the address travels in the Intent.
        Message.currentServerName = PC;
        Message.LEDbarEnable = ledsOn;
        Intent intent = new Intent("android.intent.action.mculedremote").putExtra("IP", ip);
        // buildActivity only makes the controller; callers choose whether to run setup() at once
        // or to step through create() and the later callbacks by hand.
        ActivityController<MCULEDRemoteActivity> c = Robolectric.buildActivity(MCULEDRemoteActivity.class, intent);
        opened.add(c);
        return c;
    }

    /** Opens the screen at the PC (LEDs on) and waits until the PC's 48 is taken and the dialog closed. */
    private MCULEDRemoteActivity connect() {
        return connected(build(PC_IP, true).setup());
    }

    private MCULEDRemoteActivity connected(ActivityController<MCULEDRemoteActivity> c) {
        // The dialog is captured before idling, because getLatestDialog would return any dialog
        // opened later instead.
        Dialog connecting = ShadowDialog.getLatestDialog();
        Ui.idleUntil("the connect dialog to close", 8000, () -> !connecting.isShowing());
        // A screen that fails to connect finishes itself, so this tells a closed dialog apart from
        // a closed screen.
        assertFalse(c.get().isFinishing());
        return c.get();
    }

    private static String state(PcHost pc) {
        // last() returns the newest STATE line, so each call sees the PC's current state, or null
        // if it has printed none yet.
        return pc.last("^STATE ");
    }

    private static long count(PcHost pc, String regex) {
        // The ".*" suffix is needed because String.matches must cover the whole line; for example
        // "^GOT " becomes "^GOT .*" and counts every GOT line.
        return pc.lines().stream().filter(l -> l.matches(regex + ".*")).count();
    }

    /** Taps a control that locks the screen and waits for the PC's 25 to unlock it. */
    private static void tapAndAwaitAnswer(MCULEDRemoteActivity a, int id) {
        View panel = a.findViewById(R.id.waitAckPanel);
        View sw = a.findViewById(R.id.mcuEnaableBtn);
        a.findViewById(id).performClick();
        // Panel and switch are checked straight after the click, before any idling; the switch
        // enabling again is taken as the sign that the PC has answered.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(sw.isEnabled());
        Ui.idleUntil("the PC's 25", 5000, sw::isEnabled);
    }

    private static void write(File f, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes());
        }
    }

    private static int bar(MCULEDRemoteActivity a, int id) {
        // The colour bars carry plain ColorDrawable backgrounds; any other background makes this
        // cast throw ClassCastException.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    /** Where setSeekBarIndex puts the seek bar for a colour: its first exact match, else 100. */
    private static int sliderIndexOf(int color) {
        // Indices 0 to 99 are scanned in order, so a colour the slider samples twice maps to the
        // lower index, and 100 means no sample matched exactly.
        for (int i = 0; i < 100; i++) if (Ui.sliderColour(R.drawable.slider, i) == color) return i;
        return 100;
    }

    @Test
    public void connectAdoptsThePcsModeAndClosesTheDialog() throws Exception {
        write(ledModeFile, PC + ":7\n");   // the phone last chose Rainbow here; the PC now runs Color
        try (PcHost pc = PcHost.start(PC_IP, PC, "MCU")) {
            // setup() runs create, start, resume and visible in one go, so the connect dialog is
            // already showing when it returns.
            MCULEDRemoteActivity a = build(PC_IP, true).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(a.getString(R.string.PopMsgSwitchPageText), Ui.dialogText(dialog));

            // The waits follow the screen's order: the connection check first, then the PC's 32
            // with 1 in the mode field, the value the colour-page test also matches, then the
            // dialog closing.
            Ui.idleUntil("the connection check", 5000, () -> pc.saw("^SENT 48 "));
            Ui.idleUntil("the PC's mode sent back", 5000, () -> pc.saw("^GOT 32 [^|]*\\|@FF\\|@FF\\|1\\|"));
            Ui.idleUntil("the connect dialog to close", 5000, () -> !dialog.isShowing());
            // The Rainbow saved in the file loses to what the PC reports: the mode, the checked
            // button and the unchecked Rainbow button all follow the PC.
            assertEquals(Message.LEDMode.Color, Message.CurrentLEDMode);
            assertTrue(((RadioButton) a.findViewById(R.id.mcustatucBtn)).isChecked());
            assertFalse(((RadioButton) a.findViewById(R.id.mcurainbowBtn)).isChecked());
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void noPcAtTheAddressSaysNotRespondingAndCloses513() throws Exception {
        try (PcHost pc = PcHost.start(PC_IP, PC, "MCU")) {   // makes the bridge; nobody is at .99
            MCULEDRemoteActivity a = build(DEAD_IP, true).setup().get();
            Ui.notRespondingThenClosed(a, 15000);
            // With no CONNECTED line at the only running PC, the screen cannot have reached it by
            // mistake.
            assertFalse(pc.saw("^CONNECTED "));
        }
    }

    @Test
    public void modeButtonsSendTheirModeLockUntilThePcAnswersAndTheModeIsSavedForNextTime() throws Exception {
        // buttons and modes are parallel arrays: index i pairs a button with the mode name the PC
        // prints in its STATE line.
        int[] buttons = {R.id.mcuaudioBtn, R.id.mcubreathingBtn, R.id.mculightingBtn, R.id.mcumeteorBtn,
                R.id.mcumarqueeBtn, R.id.mcurandomBtn, R.id.mcurainbowBtn};
        String[] modes = {"Audio", "Breath", "RGB_light", "RGB_Meteor_shower", "RGB_Marquee", "Random", "Rainbow"};
        try (PcHost pc = PcHost.start(PC_IP, PC, "MCU")) {
            MCULEDRemoteActivity a = connect();
            for (int i = 0; i < buttons.length; i++) {
                tapAndAwaitAnswer(a, buttons[i]);
                assertEquals(View.INVISIBLE, a.findViewById(R.id.waitAckPanel).getVisibility());
                // The mode name is the assertion message, so a failure names the mode that broke.
                assertTrue(modes[i], a.findViewById(buttons[i]).isEnabled());
                assertTrue(modes[i], ((RadioButton) a.findViewById(buttons[i])).isChecked());
                assertTrue(state(pc), state(pc).contains(" mode=" + modes[i] + " "));
            }
            // Rainbow, tapped last, is what ends up saved, and the file holds a single line for
            // this PC rather than one line per tap.
            assertEquals(PC + ":7\n", new String(Files.readAllBytes(ledModeFile.toPath())));

            // Removed from opened so destroyScreens does not destroy it a second time.
            opened.remove(0).pause().stop().destroy();
            // Resetting the carried-over mode and the command list means the Rainbow seen after
            // create() can only come from the saved file.
            Message.CurrentLEDMode = Message.LEDMode.Color;
            Message.LastCmdList.clear();
            // Only create() runs here, so the mode is checked before any connection; the remaining
            // callbacks are driven by hand for connected().
            ActivityController<MCULEDRemoteActivity> again = build(PC_IP, true).create();
            assertEquals(Message.LEDMode.Rainbow, Message.CurrentLEDMode);
            // The PC reports the Rainbow it kept: its button is checked, not the default Static.
            MCULEDRemoteActivity b = connected(again.start().postCreate(null).resume().visible());
            assertTrue(((RadioButton) b.findViewById(R.id.mcurainbowBtn)).isChecked());
            assertFalse(((RadioButton) b.findViewById(R.id.mcustatucBtn)).isChecked());
        }
    }

    @Test
    public void ledSwitchOffSendsTurnOffAndIgnoresModesOnSendsTheSavedModeAgain() throws Exception {
        try (PcHost pc = PcHost.start(PC_IP, PC, "MCU")) {
            MCULEDRemoteActivity a = connect();
            RadioButton audio = a.findViewById(R.id.mcuaudioBtn);
            ToggleButton sw = a.findViewById(R.id.mcuEnaableBtn);
            // Rainbow is chosen first, so there is a mode other than the default to send again
            // once the LEDs are switched back on.
            tapAndAwaitAnswer(a, R.id.mcurainbowBtn);
            assertTrue(sw.isChecked());

            tapAndAwaitAnswer(a, R.id.mcuEnaableBtn);
            // Switching off sends a 32 with 12 in the mode field, while the PC keeps its mode as
            // Rainbow with on=false.
            assertTrue(pc.saw("^GOT 32 [^|]*\\|@FF\\|@FF\\|12\\|"));
            assertTrue(state(pc), state(pc).startsWith("STATE on=false mode=Rainbow "));
            assertFalse(audio.isEnabled());
            assertEquals(0.3f, audio.getAlpha(), 0.01f);
            // Counting GOT lines before and after a tap on the disabled button, with half a second
            // of idling, shows that the tap sends nothing.
            long got = count(pc, "^GOT ");
            audio.performClick();
            Ui.idleFor(500);
            assertEquals(got, count(pc, "^GOT "));

            tapAndAwaitAnswer(a, R.id.mcuEnaableBtn);
            // Switching on sends the saved Rainbow again as 7, after this device's Build.DEVICE
            // name.
            assertTrue(pc.last("^GOT 32 ").startsWith("GOT 32 " + Build.DEVICE + "|@FF|@FF|7|"));
            assertTrue(state(pc), state(pc).startsWith("STATE on=true mode=Rainbow "));
            assertTrue(audio.isEnabled());
            assertEquals(1f, audio.getAlpha(), 0.01f);
        }
    }

    @Test
    public void colourPageShowsThePcsColoursSlotsAndSelectAllAndSendsWhatIsDragged() throws Exception {
        try (PcHost pc = PcHost.start(PC_IP, PC, "MCU")) {
            MCULEDRemoteActivity a = connect();
            // The count is taken before the tap, so the check below demands exactly one more
            // colour-mode 32, not merely any.
            long colourModes = count(pc, "^GOT 32 [^|]*\\|@FF\\|@FF\\|1\\|");
            a.findViewById(R.id.mcustatucBtn).performClick();
            // The seek bar exists only once the colour page is shown, so its lookup turning
            // non-null marks the change of page.
            Ui.idleUntil("the colour page", 5000, () -> a.findViewById(R.id.seekBar) != null);
            Ui.idleUntil("5 at the PC", 3000, () -> state(pc).contains(" colorPage=open "));
            // Static sends its mode (32) and 37 back to back: neither may replace the other.
            assertEquals(colourModes + 1, count(pc, "^GOT 32 [^|]*\\|@FF\\|@FF\\|1\\|"));
            assertTrue(pc.saw("^GOT 37 "));
            SeekBar seek = a.findViewById(R.id.seekBar);
            CheckBox all = a.findViewById(R.id.colorbarAllBtn);
            RadioButton slot1 = a.findViewById(R.id.radiobtn1), slot3 = a.findViewById(R.id.radiobtn3);
            int[] bars = {R.id.colorbarImage1, R.id.colorbarImage2, R.id.colorbarImage3, R.id.colorbarImage4,
                    R.id.colorbarImage5, R.id.colorbarImage6};
            // The PC reports bar index 0, which the screen takes as 1; its slot 1 takes that colour.
            assertEquals(1, seek.getProgress());
            assertTrue(slot1.isChecked());
            assertFalse(all.isChecked());
            // Slot 1's bar matches the slider colour at index 1, while slots 2 to 6 keep the PC's
            // own colours unchanged.
            assertEquals(Ui.hex(Ui.sliderColour(R.drawable.slider, 1)), Ui.hex(bar(a, bars[0])));
            String[] pcColours = {"#00FF00", "#0000FF", "#FFFF00", "#00FFFF", "#FF00FF"};
            for (int i = 1; i < 6; i++) assertEquals(pcColours[i - 1], Ui.hex(bar(a, bars[i])));

            slot3.performClick();
            assertTrue(slot3.isChecked());
            assertFalse(slot1.isChecked());
            // Choosing slot 3 moves the seek bar to where its blue is sampled, or to 100 if the
            // slider has no exact match.
            assertEquals(sliderIndexOf(0xFF0000FF), seek.getProgress());
            assertEquals("#0000FF", Ui.hex(bar(a, bars[2]))); // off the slider's samples: the slot keeps it
            // Dragging to 30 recolours only the checked slot 3; slot 1 keeps the colour of index
            // 1.
            Ui.drag(seek, 30);
            assertEquals(Ui.hex(Ui.sliderColour(R.drawable.slider, 30)), Ui.hex(bar(a, bars[2])));
            assertEquals(Ui.hex(Ui.sliderColour(R.drawable.slider, 1)), Ui.hex(bar(a, bars[0])));
            // The expected 8 lists all six colours with a trailing comma, then index 30,
            // select-all false and slot 3, with $ anchoring the end of the line.
            String sent = Ui.hex(Ui.sliderColour(R.drawable.slider, 1)) + ",#00FF00," + Ui.hex(Ui.sliderColour(R.drawable.slider, 30)) + ",#FFFF00,#00FFFF,#FF00FF";
            Ui.idleUntil("8 at the PC", 3000, () -> pc.saw("^GOT 8 [^|]*\\|@FF\\|@FF\\|1\\|" + sent + ",\\|30\\|false\\|3$"));
            Ui.idleUntil("the PC keeping the 8", 3000, () -> state(pc).contains(" colors=" + sent + " index=30 selectAll=false slot=3 "));

            all.performClick();
            // Select-all disables the slot buttons and dims them to 0.3.
            assertFalse(slot1.isEnabled());
            assertEquals(0.3f, slot3.getAlpha(), 0.01f);
            Ui.drag(seek, 70);
            // With select-all on, one drag to 70 paints all six bars alike, so the expected list
            // is six copies of index 70's colour.
            String allSent = String.join(",", Collections.nCopies(6, Ui.hex(Ui.sliderColour(R.drawable.slider, 70))));
            for (int id : bars) assertEquals(Ui.hex(Ui.sliderColour(R.drawable.slider, 70)), Ui.hex(bar(a, id)));
            Ui.idleUntil("8 for all at the PC", 3000,
                    () -> state(pc).contains(" colors=" + allSent + " index=70 selectAll=true slot=3 "));

            a.findViewById(R.id.colorbarBackBtn).performClick();
            Ui.idleUntil("6 at the PC", 3000, () -> state(pc).contains(" colorPage=closed "));
            // The mode buttons being found again shows that Back restored the main layout.
            assertNotNull(a.findViewById(R.id.mcuaudioBtn));
            tapAndAwaitAnswer(a, R.id.mcuaudioBtn);
            assertTrue(state(pc), state(pc).contains(" mode=Audio "));

            // The next connect shows what the PC kept.
            opened.remove(0).pause().stop().destroy();
            // The second screen must get select-all, index 70 and the six colours back from the
            // state the PC kept.
            MCULEDRemoteActivity b = connect();
            b.findViewById(R.id.mcustatucBtn).performClick();
            Ui.idleUntil("the colour page again", 5000, () -> b.findViewById(R.id.seekBar) != null);
            CheckBox allAgain = b.findViewById(R.id.colorbarAllBtn);
            assertTrue(allAgain.isChecked());
            assertFalse(b.findViewById(R.id.radiobtn3).isEnabled());
            assertEquals(70, ((SeekBar) b.findViewById(R.id.seekBar)).getProgress());
            for (int id : bars) assertEquals(Ui.hex(Ui.sliderColour(R.drawable.slider, 70)), Ui.hex(bar(b, id)));
            // Unchecking select-all gives the slot buttons back, with the PC's slot chosen.
            allAgain.performClick();
            assertTrue(b.findViewById(R.id.radiobtn1).isEnabled());
            assertTrue(((RadioButton) b.findViewById(R.id.radiobtn3)).isChecked());
        }
    }

    @Test
    public void leavePromptAnd39And49FromThePc() throws Exception {
        try (PcHost pc = PcHost.start(PC_IP, PC, "MCU")) {
            MCULEDRemoteActivity a = connect();
            // The PC counting answers=1 and printing GOT 40 shows that the screen replied to the
            // typed 39 with 40.
            pc.console("39");
            Ui.idleUntil("40 at the PC", 3000, () -> state(pc).contains(" answers=1 "));
            assertTrue(pc.saw("^GOT 40 "));

            Ui.leaveByPrompt(a);

            // A new screen is connected after leaving, so the 49 reaches a live connection.
            MCULEDRemoteActivity b = connect();
            pc.console("49");
            Ui.idleUntil("the screen to close on 49", 3000, b::isFinishing);
            // 513 is the result code with which every lost-PC path in these tests closes the
            // screen.
            assertEquals(513, shadowOf(b).getResultCode());
        }
    }

    @Test
    public void pcThatStopsAnsweringAfterAnActionSaysNotRespondingAndCloses513() throws Exception {
        try (PcHost pc = PcHost.start(PC_IP, PC, "MCU")) {
            MCULEDRemoteActivity a = connect();
            // The connection stays open while nothing reaches the PC, so only the missing answer
            // to the audio tap can bring up not responding, within 13 s.
            pc.dropOffWifi();
            a.findViewById(R.id.mcuaudioBtn).performClick();
            Ui.notRespondingThenClosed(a, 13000);
        }
    }

    @Test
    public void pcThatGoesAwayClosesTheScreen513() throws Exception {
        MCULEDRemoteActivity a;
        // Leaving the try block closes the PcHost while the screen stays open; the screen has to
        // notice this and finish on its own.
        try (PcHost pc = PcHost.start(PC_IP, PC, "MCU")) {
            a = connect();
        }
        Ui.idleUntil("the screen to close", 3000, a::isFinishing);
        assertEquals(513, shadowOf(a).getResultCode());
    }
}
