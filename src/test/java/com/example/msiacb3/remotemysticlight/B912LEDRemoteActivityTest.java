/*
 * Robolectric tests for the B912 remote screen, run against a PcHost started fresh under PC_NAME
 * with type B912 before each test and closed after it. sawSince walks the PC's lines after a mark
 * and looks for a series of regexes in order. That lets one awaitPc require, say, the mode 32, the
 * PC's STATE and its 25 in that order, with other lines allowed between them. build() puts the PC
 * name and LED flag into Message before the screen is built, and connect() waits for the 48 and
 * the 32 that follows it. tapMode gathers the checks every mode tap must pass: lock, round trip,
 * unlock and the LEDMode.txt line.
 */
package com.example.msiacb3.remotemysticlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** B912LEDRemoteActivity's jobs against a B912 PC stand-in on segment 10.77.4.x. */
@RunWith(RobolectricTestRunner.class)
public class B912LEDRemoteActivityTest {
    private static final String PC_IP = "10.77.4.11";
    private static final String DEAD_IP = "10.77.4.99";
    private static final String PC_NAME = "PC-B912";
    /**
     * The single timeout for waits here, in milliseconds.
     */
    private static final long WAIT = 15000;

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<B912LEDRemoteActivity>> screens = new ArrayList<>();
    private PcHost pc;

    @Before
    public void resetState() throws Exception {
        // Ui state is reset before the PC starts, so each test opens its screens on a clean slate.
        Ui.freshRemoteScreenState();
        pc = PcHost.start(PC_IP, PC_NAME, "B912");
    }

    @After
    public void tearDown() {
        try {
            for (ActivityController<B912LEDRemoteActivity> c : screens) c.pause().stop().destroy();
        } finally {
            if (pc != null) pc.close();
        }
    }

    // ---- helpers ----

    /** Starts the screen as MainActivity does: the PC's name and LED flag in statics, its address as "IP". */
    private ActivityController<B912LEDRemoteActivity> build(String ip, boolean ledsOn) {
        // The statics are set at build time so each screen gets the LED flag its test asks for.
        Message.currentServerName = PC_NAME;
        Message.LEDbarEnable = ledsOn;
        Intent intent = new Intent("android.intent.action.b912ledremote")
                .setClass(app, B912LEDRemoteActivity.class).putExtra("IP", ip);
        ActivityController<B912LEDRemoteActivity> c = Robolectric.buildActivity(B912LEDRemoteActivity.class, intent);
        screens.add(c);
        return c;
    }

    /** Opens the screen at the PC and waits until it has synced the PC's mode (the 32 after the 48). */
    private B912LEDRemoteActivity connect(boolean ledsOn) {
        // The mark is taken before setup so the 48 matched is this screen's, not one from a screen
        // destroyed earlier.
        int mark = mark();
        B912LEDRemoteActivity a = build(PC_IP, ledsOn).setup().get();
        awaitPc("the mode sync after 48", mark, "^SENT 48 ", "^GOT 32 ");
        return a;
    }

    private int mark() {
        return pc.lines().size();
    }

    /** Whether the PC printed lines matching the regexes in this order since mark. */
    private boolean sawSince(int mark, String... regexes) {
        List<String> lines = pc.lines();
        // r counts the regexes matched so far, and each line is tested only against the next one
        // needed. For lines A, x, B, the regexes A then B give r=2 and true; for lines B, A they
        // give r=1 and false.
        int r = 0;
        for (int i = mark; i < lines.size() && r < regexes.length; i++)
            if (Pattern.compile(regexes[r]).matcher(lines.get(i)).find()) r++;
        return r == regexes.length;
    }

    private void awaitPc(String what, int mark, String... regexes) {
        try {
            // The check is retried until it holds or WAIT runs out, and on failure every PC line
            // is appended.
            Ui.idleUntil(what, WAIT, () -> sawSince(mark, regexes));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " " + pc.lines());
        }
    }

    private static String gotMode(int cmd, int cmdType) {
        // Build.DEVICE is quoted so any regex characters in the device name match literally. For
        // example, gotMode(32, 12) matches a line starting GOT 32 <device>|@FF|@FF|12|.
        return "^GOT " + cmd + " " + Pattern.quote(Build.DEVICE) + "\\|@FF\\|@FF\\|" + cmdType + "\\|";
    }

    /** Taps a mode button and checks the lock until the PC's 25, the mode the PC keeps, and LEDMode.txt. */
    private void tapMode(B912LEDRemoteActivity a, int id, Message.LEDMode mode) throws Exception {
        int mark = mark();
        View panel = a.findViewById(R.id.waitAckPanel);
        View ledSwitch = a.findViewById(R.id.b912enableBtn);
        a.findViewById(id).performClick();
        // The lock is checked right after the click, before the looper runs: the panel is visible
        // and the switch is disabled.
        assertEquals(mode + " locks", View.VISIBLE, panel.getVisibility());
        assertFalse(mode + " locks the switch", ledSwitch.isEnabled());
        // The 32 must carry ConvertType(mode).getValue() and be followed by the PC's STATE with
        // the mode name and then its 25.
        awaitPc(mode.name(), mark, gotMode(32, Message.ConvertType(mode).getValue()),
                "^STATE on=true mode=" + mode.name() + " ", "^SENT 25 ");
        // Unlocked means the panel is INVISIBLE, not GONE, and the switch is enabled again.
        Ui.idleUntil(mode + " unlocked", WAIT, () -> panel.getVisibility() == View.INVISIBLE && ledSwitch.isEnabled());
        assertTrue(mode + " checked", ((RadioButton) a.findViewById(id)).isChecked());
        // contains, not equals, so lines for other PC names may also be in the file.
        assertTrue(ledModeFile(), ledModeFile().contains(PC_NAME + ":" + mode.getValue() + "\n"));
    }

    private String ledModeFile() throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "LEDMode.txt").toPath()), StandardCharsets.UTF_8);
    }

    private static int bg(B912LEDRemoteActivity a, int id) {
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    private B912LEDRemoteActivity openColourPage(B912LEDRemoteActivity a) {
        int mark = mark();
        a.findViewById(R.id.b912staticBtn).performClick();
        // A Static tap must be seen as a 37 with type 1, the PC's Color state, its 25 and then a
        // 5, after which the page's seek bar appears.
        awaitPc("static", mark, gotMode(37, 1), "^STATE on=true mode=Color ", "^SENT 25 ", "^GOT 5 ");
        Ui.idleUntil("colour page", WAIT, () -> a.findViewById(R.id.b912seekBar) != null);
        return a;
    }

    // ---- job 1: connect ----

    @Test
    public void connectShowsDialogAdoptsPcModeAndClosesDialog() {
        int mark = mark();
        B912LEDRemoteActivity a = build(PC_IP, true).setup().get();
        // Right after setup, the latest dialog is the connect dialog, showing
        // PopMsgSwitchPageText.
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        assertEquals(app.getString(R.string.PopMsgSwitchPageText), Ui.dialogText(connecting));
        // The PC answers the check with its state (mode Color): the screen sends it back as 32, not 37.
        awaitPc("connect", mark, "^GOT 16 " + Pattern.quote(Build.DEVICE) + "\\|", "^SENT 48 ", gotMode(32, 1));
        Ui.idleUntil("connect dialog closes", WAIT, () -> !connecting.isShowing());
        // Color is adopted on tab 0 with Static checked, and the screen stays open.
        assertTrue(((RadioButton) a.findViewById(R.id.b912staticBtn)).isChecked());
        assertEquals(0, ((TabLayout) a.findViewById(R.id.b912tab)).getSelectedTabPosition());
        assertFalse(a.isFinishing());
    }

    @Test
    public void noPcAtTheAddressShowsNotRespondingAndCloses513() {
        B912LEDRemoteActivity a = build(DEAD_IP, true).setup().get();
        // Nothing answers at DEAD_IP, so the not-responding close must come within 15 s.
        Ui.notRespondingThenClosed(a, 15000);
    }

    // ---- job 2: modes ----

    @Test
    public void everyModeButtonSendsLocksUnlocksAndIsSavedAndLoaded() throws Exception {
        B912LEDRemoteActivity a = connect(true);
        TabLayout tabs = a.findViewById(R.id.b912tab);
        // Static is left out here because its tap opens the colour page. The audio buttons follow
        // once tab 1 is selected.
        tapMode(a, R.id.b912randomBtn, Message.LEDMode.Random);
        tapMode(a, R.id.b912breathingBtn, Message.LEDMode.Breath);
        tapMode(a, R.id.b912meteorBtn, Message.LEDMode.RGB_Meteor_shower);
        tapMode(a, R.id.b912rainbowBtn, Message.LEDMode.Rainbow);
        tapMode(a, R.id.b912marqueeBtn, Message.LEDMode.RGB_Marquee);
        tapMode(a, R.id.b912lightingBtn, Message.LEDMode.RGB_light);
        tapMode(a, R.id.b912flashingBtn, Message.LEDMode.Flashing);
        tapMode(a, R.id.b912dflashingBtn, Message.LEDMode.DoubleFlashing);
        tapMode(a, R.id.b912waterdropBtn, Message.LEDMode.WaterDrop);
        tabs.getTabAt(1).select();
        tapMode(a, R.id.b912popBtn, Message.LEDMode.AudioPop);
        tapMode(a, R.id.b912rapBtn, Message.LEDMode.AudioRap);
        tapMode(a, R.id.b912jazzBtn, Message.LEDMode.AudioJazz);
        tapMode(a, R.id.b912playBtn, Message.LEDMode.AudioPlay);
        tapMode(a, R.id.b912movieBtn, Message.LEDMode.AudioMovie);
        // Destroying the screen and clearing CurrentLEDMode and LastCmdList leave LEDMode.txt as
        // the only place the mode can come from.
        screens.remove(0).pause().stop().destroy();

        // The next screen reads the saved mode back from LEDMode.txt when it opens ...
        Message.CurrentLEDMode = Message.LEDMode.None;
        Message.LastCmdList.clear();
        int mark = mark();
        ActivityController<B912LEDRemoteActivity> again = build(PC_IP, true).create();
        // create() alone has already set CurrentLEDMode to AudioMovie, before any PC reply.
        assertEquals(Message.LEDMode.AudioMovie, Message.CurrentLEDMode);
        B912LEDRemoteActivity b = again.start().resume().visible().get();
        // ... and on the PC's 48 (mode AudioMovie kept) selects the audio tab and the movie button.
        awaitPc("reconnect", mark, "^SENT 48 .*\\|16\\|(true|false)\\|", gotMode(32, 22));
        assertEquals(1, ((TabLayout) b.findViewById(R.id.b912tab)).getSelectedTabPosition());
        assertTrue(((RadioButton) b.findViewById(R.id.b912movieBtn)).isChecked());
        assertFalse(((RadioButton) b.findViewById(R.id.b912staticBtn)).isChecked());
    }

    @Test
    public void pcThatStopsAnsweringGivesNotRespondingAndCloses513() throws Exception {
        B912LEDRemoteActivity a = connect(true);
        pc.dropOffWifi();
        a.findViewById(R.id.b912randomBtn).performClick();
        Ui.notRespondingThenClosed(a, 15000);
    }

    // ---- job 3: tabs ----

    @Test
    public void tabsSwitchPagesAndUserDefineIsSentOnlyWhenFreeAndOn() {
        B912LEDRemoteActivity a = connect(true);
        TabLayout tabs = a.findViewById(R.id.b912tab);
        View dynamic = a.findViewById(R.id.dynamicPage), audio = a.findViewById(R.id.audioPage),
                user = a.findViewById(R.id.userdefinePage);
        // Tabs 0 and 1 only swap which page is VISIBLE, and the others go GONE.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, audio.getVisibility());
        assertEquals(View.GONE, dynamic.getVisibility());
        assertEquals(View.GONE, user.getVisibility());

        int mark = mark();
        tabs.getTabAt(2).select();
        assertEquals(View.VISIBLE, user.getVisibility());
        assertEquals(View.GONE, audio.getVisibility());
        // Tab 2, while free and with the LEDs on, locks the controls and sends type 25.
        assertEquals(View.VISIBLE, a.findViewById(R.id.waitAckPanel).getVisibility());
        awaitPc("user define tab", mark, gotMode(32, 25), "^STATE on=true mode=UserDefine ", "^SENT 25 ");
        Ui.idleUntil("unlocked", WAIT, () -> a.findViewById(R.id.waitAckPanel).getVisibility() == View.INVISIBLE);

        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, dynamic.getVisibility());
        assertEquals(View.GONE, user.getVisibility());

        // Locked behind a mode tap: the tab sends nothing.
        mark = mark();
        a.findViewById(R.id.b912randomBtn).performClick();
        // Random's lock is still on when tab 2 is selected, so even after Random's ack no type 25
        // may appear since the mark.
        tabs.getTabAt(2).select();
        awaitPc("random", mark, "^STATE on=true mode=Random ", "^SENT 25 ");
        Ui.idleUntil("unlocked", WAIT, () -> a.findViewById(R.id.waitAckPanel).getVisibility() == View.INVISIBLE);
        assertFalse(pc.lines().toString(), sawSince(mark, gotMode(32, 25)));

        // The page's own control sends UserDefine.
        mark = mark();
        a.findViewById(R.id.b912userdefineBtn).performClick();
        awaitPc("user define control", mark, gotMode(32, 25), "^STATE on=true mode=UserDefine ", "^SENT 25 ");
        Ui.idleUntil("unlocked", WAIT, () -> a.findViewById(R.id.waitAckPanel).getVisibility() == View.INVISIBLE);

        // With the LEDs off the tab sends nothing.
        a.findViewById(R.id.b912enableBtn).performClick();
        Ui.idleUntil("switch unlocked", WAIT, () -> a.findViewById(R.id.b912enableBtn).isEnabled());
        tabs.getTabAt(0).select();
        int markOff = mark();
        tabs.getTabAt(2).select();
        Ui.idleFor(300);
        assertFalse(pc.lines().toString(), sawSince(markOff, "^GOT 32 "));

        // A PC in UserDefine is adopted on the user-define tab at the next connect.
        screens.remove(0).pause().stop().destroy();
        mark = mark();
        B912LEDRemoteActivity b = build(PC_IP, false).setup().get();
        // Reconnecting with the LEDs off, the PC's 48 reports B912, false and 19 for UserDefine,
        // and the mode comes back as type 12. The screen must still select tab 2.
        awaitPc("reconnect", mark, "^SENT 48 " + PC_NAME + "\\|B912\\|false\\|@FF\\|[^|]*\\|[^|]*\\|19\\|", gotMode(32, 12));
        Ui.idleUntil("user define tab", WAIT, () ->
                ((TabLayout) b.findViewById(R.id.b912tab)).getSelectedTabPosition() == 2);
    }

    // ---- job 4: LED switch ----

    @Test
    public void ledSwitchOffDimsAndIgnoresModesOnSendsSavedModeAgain() throws Exception {
        B912LEDRemoteActivity a = connect(true);
        // Random comes first so the mode kept across off and on is not Color.
        tapMode(a, R.id.b912randomBtn, Message.LEDMode.Random);
        View ledSwitch = a.findViewById(R.id.b912enableBtn);
        RadioButton breathing = a.findViewById(R.id.b912breathingBtn);
        int mark = mark();
        ledSwitch.performClick();
        // Disabling and dimming happen at the click, before the PC answers.
        assertFalse(breathing.isEnabled());
        assertEquals(0.3f, breathing.getAlpha(), 0.001);
        awaitPc("off", mark, gotMode(32, 12), "^STATE on=false mode=Random ", "^SENT 25 ");
        Ui.idleUntil("switch free", WAIT, ledSwitch::isEnabled);
        // The mode buttons stay disabled after the switch itself unlocks.
        assertFalse(breathing.isEnabled());

        mark = mark();
        breathing.performClick();
        Ui.idleFor(300);
        // A click on a disabled mode button must produce no GOT line. The same mark also serves
        // the on step, which works only because nothing went out in between.
        assertFalse(pc.lines().toString(), sawSince(mark, "^GOT "));

        ledSwitch.performClick();
        // Turning on resends Random as type 6, not a fixed mode.
        awaitPc("on", mark, gotMode(32, 6), "^STATE on=true mode=Random ", "^SENT 25 ");
        Ui.idleUntil("buttons back", WAIT, breathing::isEnabled);
        assertEquals(1f, breathing.getAlpha(), 0.001);
    }

    // ---- job 5: colour page ----

    @Test
    public void colourPagePaintsSlotsDragsSendsAndComesBack() throws Exception {
        B912LEDRemoteActivity a = connect(true);
        tapMode(a, R.id.b912randomBtn, Message.LEDMode.Random);
        openColourPage(a);
        // The Static tap saves Color, so the file now holds PC_NAME:1.
        assertTrue(ledModeFile().contains(PC_NAME + ":1\n"));
        // Painted from the PC's colours #FF0000,#00FF00,#0000FF,#FFFF00,#00FFFF,#FF00FF,#FFFFFF (keys 1..7).
        assertEquals(0xFFFF00FF, bg(a, R.id.b912radiobtn1));
        // Each slot button and its bar segments show one PC key. For example, button 3 and
        // segments 6 and 9 show key 4 (#FFFF00), and button 2 with segments 2 to 5 shows key 5.
        assertEquals(0xFFFF00FF, bg(a, R.id.b912colorbarImage1));
        for (int id : new int[]{R.id.b912radiobtn2, R.id.b912colorbarImage2, R.id.b912colorbarImage5})
            assertEquals(0xFF00FFFF, bg(a, id));
        for (int id : new int[]{R.id.b912radiobtn3, R.id.b912colorbarImage6, R.id.b912colorbarImage9})
            assertEquals(0xFFFFFF00, bg(a, id));
        for (int id : new int[]{R.id.b912radiobtn4, R.id.b912colorbarImage10, R.id.b912colorbarImage13})
            assertEquals(0xFF0000FF, bg(a, id));
        for (int id : new int[]{R.id.b912radiobtn5, R.id.b912colorbarImage14, R.id.b912colorbarImage15})
            assertEquals(0xFF00FF00, bg(a, id));
        assertEquals(0xFFFFFFFF, bg(a, R.id.b912radiobtn7));
        assertEquals(0xFFFFFFFF, bg(a, R.id.b912colorbarImage19));
        // The PC's slot "1" is button 6; its bar index 0 becomes 1, which the seek bar paints into that slot.
        SeekBar seekBar = a.findViewById(R.id.b912seekBar);
        CheckBox all = a.findViewById(R.id.b912colorbarAllBtn);
        // The seek bar starts at 1, and button 6 and segment 16 both take the slider colour at 1.
        assertEquals(1, seekBar.getProgress());
        assertTrue(((RadioButton) a.findViewById(R.id.b912radiobtn6)).isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.b912radiobtn6selected).getVisibility());
        assertEquals(Ui.sliderColour(R.drawable.slider, 1), bg(a, R.id.b912radiobtn6));
        assertEquals(Ui.sliderColour(R.drawable.slider, 1), bg(a, R.id.b912colorbarImage16));
        assertFalse(all.isChecked());

        // Slot 2 (key "5"): a drag repaints its four segments and sends all seven colours.
        a.findViewById(R.id.b912radiobtn2).performClick();
        assertTrue(((RadioButton) a.findViewById(R.id.b912radiobtn2)).isChecked());
        assertFalse(((RadioButton) a.findViewById(R.id.b912radiobtn6)).isChecked());
        int mark = mark();
        // A drag to 60 on slot 2 repaints button 2 and segments 2 to 5 only, so button 3 keeps key
        // 4's yellow.
        Ui.drag(seekBar, 60);
        int c60 = Ui.sliderColour(R.drawable.slider, 60);
        for (int id : new int[]{R.id.b912radiobtn2, R.id.b912colorbarImage2, R.id.b912colorbarImage3,
                R.id.b912colorbarImage4, R.id.b912colorbarImage5})
            assertEquals(c60, bg(a, id));
        assertEquals(0xFFFFFF00, bg(a, R.id.b912radiobtn3));
        // colours lists keys 1..7, with key 1 at the slider colour for 1 and key 5 at the new
        // colour. The 8 ends with index 60, select-all false and slot 5.
        String colours = Ui.hex(Ui.sliderColour(R.drawable.slider, 1)) + ",#00FF00,#0000FF,#FFFF00," + Ui.hex(c60) + ",#FF00FF,#FFFFFF";
        awaitPc("colour drag", mark, "^GOT 8 [^|]*\\|@FF\\|@FF\\|1\\|" + Pattern.quote(colours + ",") + "\\|60\\|false\\|5$",
                "^STATE .* colors=" + Pattern.quote(colours) + " index=60 selectAll=false slot=5 ");

        // Slot buttons move the seek bar to their colour.
        a.findViewById(R.id.b912radiobtn6).performClick();
        assertEquals(1, seekBar.getProgress());
        a.findViewById(R.id.b912radiobtn2).performClick();
        assertEquals(60, seekBar.getProgress());

        // Select-all greys the slots out and a drag paints and sends all seven alike.
        all.performClick();
        for (int id : new int[]{R.id.b912radiobtn1, R.id.b912radiobtn4, R.id.b912radiobtn7}) {
            assertFalse(a.findViewById(id).isEnabled());
            assertEquals(0.3f, a.findViewById(id).getAlpha(), 0.001);
        }
        mark = mark();
        // With select-all on, a drag to 30 paints every button and segment, and the 8 carries
        // seven equal colours with selectAll true.
        Ui.drag(seekBar, 30);
        int c30 = Ui.sliderColour(R.drawable.slider, 30);
        for (int id : new int[]{R.id.b912radiobtn1, R.id.b912colorbarImage1, R.id.b912colorbarImage8,
                R.id.b912colorbarImage12, R.id.b912colorbarImage15, R.id.b912colorbarImage18, R.id.b912radiobtn7})
            assertEquals(c30, bg(a, id));
        String same = String.join(",", java.util.Collections.nCopies(7, Ui.hex(c30)));
        awaitPc("select-all drag", mark, "^GOT 8 .*" + Pattern.quote(same + ",") + "\\|30\\|true\\|",
                "^STATE .* colors=" + Pattern.quote(same) + " index=30 selectAll=true ");

        // Back sends 6 and brings the working main page back.
        mark = mark();
        a.findViewById(R.id.b912colorbarBackBtn).performClick();
        // The seek bar is gone at once, before the PC's 6 and its closed state are seen, and a
        // Breath tap then shows the main page works.
        assertNull(a.findViewById(R.id.b912seekBar));
        awaitPc("back", mark, "^GOT 6 ", "^STATE .* colorPage=closed ");
        tapMode(a, R.id.b912breathingBtn, Message.LEDMode.Breath);

        // The PC reports the kept colours, index and select-all the next time the page opens.
        openColourPage(a);
        SeekBar seekBar2 = a.findViewById(R.id.b912seekBar);
        // The reopened page restores 30 and select-all from the PC; slot 3 stays disabled, and
        // both slot 3 and segment 19 hold the colour at 30.
        assertEquals(30, seekBar2.getProgress());
        assertTrue(((CheckBox) a.findViewById(R.id.b912colorbarAllBtn)).isChecked());
        assertFalse(a.findViewById(R.id.b912radiobtn3).isEnabled());
        assertEquals(c30, bg(a, R.id.b912radiobtn3));
        assertEquals(c30, bg(a, R.id.b912colorbarImage19));
    }

    @Test
    public void staticHeldByPcShowsNoticeThatATapOutsideCloses() throws Exception {
        B912LEDRemoteActivity a = connect(true);
        pc.console("static true");
        Ui.idleUntil("static true", WAIT, () -> pc.saw("^STATE .* static=true "));
        int mark = mark();
        a.findViewById(R.id.b912staticBtn).performClick();
        // Once the PC holds static, the Static tap's 25 carries true and a number, and the notice
        // appears instead of the colour page.
        awaitPc("static", mark, "^SENT 25 .*\\|true\\|[0-9]+ to ");
        Ui.idleUntil("notice", WAIT, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d.isShowing() && app.getString(R.string.ServerSettingStaticText).equals(Ui.dialogText(d));
        });
        assertNull(a.findViewById(R.id.b912seekBar));
        Dialog notice = ShadowDialog.getLatestDialog();
        long now = SystemClock.uptimeMillis();
        // ACTION_OUTSIDE at negative coordinates must close the notice within 50 ms of idling,
        // leaving the main page with its Static button.
        notice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, -50, -50, 0));
        Ui.idleFor(50);
        assertFalse(notice.isShowing());
        assertNotNull(a.findViewById(R.id.b912staticBtn));
    }

    // ---- job 6: leave ----

    /** The PC's 25 and its own 39 arriving before the screen handles either are each handled once. */
    @Test
    public void twoRepliesAheadOfTheScreenAreEachHandled() throws Exception {
        B912LEDRemoteActivity a = connect(true);
        int mark = mark();
        a.findViewById(R.id.b912rainbowBtn).performClick();
        Ui.awaitHeld("the PC's 25", WAIT, () -> sawSince(mark, "^SENT 25 "));
        pc.console("39");
        // The 39 must be sent after the 25, so both replies are out before the unlock check that
        // follows.
        Ui.awaitHeld("the PC's 39", WAIT, () -> sawSince(mark, "^SENT 25 ", "^SENT 39 "));
        Ui.idleUntil("unlocked on the 25", 1000, () -> a.findViewById(R.id.waitAckPanel).getVisibility() == View.INVISIBLE);
        awaitPc("answer 40", mark, "^GOT 40 ", "^STATE .* answers=1 ");
        Ui.idleFor(1000);
        // After a second of idling, a second handling of the 39 would show as answers=2.
        assertFalse(pc.saw(" answers=2 "));
    }

    @Test
    public void backKeyAndCloseItemAskNoKeepsYesCloses513() {
        Ui.leaveByPrompt(connect(true));
        // After leaving, the app's working status is back at OnStartUp.
        assertEquals(Message.AppWorkingType.OnStartUp, Message.currentWorkingStatus);
    }

    @Test
    public void pcAsksWith39EndsWith49AndALostLinkCloses513() throws Exception {
        B912LEDRemoteActivity a = connect(true);
        int mark = mark();
        pc.console("39");
        // The PC's 39, the screen's 40 and answers=1 must appear in that order.
        awaitPc("answer 40", mark, "^SENT 39 ", "^GOT 40 ", "^STATE .* answers=1 ");
        assertFalse(a.isFinishing());
        pc.console("49");
        Ui.idleUntil("closed by 49", WAIT, a::isFinishing);
        // A 49 closes the screen with result 513.
        assertEquals(513, shadowOf(a).getResultCode());

        B912LEDRemoteActivity b = connect(true);
        pc.close();
        // pc is set to null so tearDown does not close it a second time.
        pc = null;
        Ui.idleUntil("closed on lost link", WAIT, b::isFinishing);
        assertEquals(513, shadowOf(b).getResultCode());
    }
}
