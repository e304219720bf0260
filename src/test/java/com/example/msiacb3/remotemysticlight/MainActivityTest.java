/*
 * Drives MainActivity under Robolectric against one or two PcHost processes on a joined Wi-Fi,
 * checking the broadcast search and its list, pairing by pin, reconnecting a paired phone without
 * a pin, a pin nobody types, and returning from the remote screen. open() gets past the splash and
 * tip, so each test starts at the list; searchAndFind, tap and pair then step through search, row
 * click and pin, with the pin typed at the PC console, and remoteStarted collects the intent of
 * the remote screen. Static Message fields are cleared before each test, and every opened screen
 * is destroyed after it once its search has ended.
 */
package com.example.msiacb3.remotemysticlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.msiacb3.remotemysticlight.RemoteLED.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The main screen's jobs against PC stand-ins on 10.77.0.x: search, pair, connect, no answer, coming back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ONE = "10.77.0.11";
    private static final String TWO = "10.77.0.12";
    /**
     * Screens from open() and from hand-built controllers; destroyScreens drains this list.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @Before
    public void resetStatics() {
        // These statics outlive a screen, so one test's pairing would otherwise show up in the
        // next.
        Message.LEDbarEnable = false;
        Message.currentServerName = null;
    }

    /** Lets a running search end (its thread outlives the screen) and destroys every screen opened. */
    @After
    public void destroyScreens() {
        try {
            for (ActivityController<MainActivity> main : opened)
                Ui.idleUntil("the search to end", 11000, main.get().findViewById(R.id.searchBtn)::isEnabled);
        } finally {
            // The finally block destroys and clears even when a wait fails; clearing also lets a
            // test call destroyScreens partway through and then open more screens.
            for (ActivityController<MainActivity> main : opened) main.pause().stop().destroy();
            opened.clear();
        }
    }

    @Test
    public void searchListsEachAnsweringPcOnceInItsTypesRowAndDimsTheButtonMeanwhile() throws Exception {
        try (PcHost office = PcHost.start(ONE, "Office", "Normal"); PcHost den = PcHost.start(TWO, "Den", "B909")) {
            MainActivity main = open();
            Button search = main.findViewById(R.id.searchBtn);
            ListView list = main.findViewById(R.id.listView);
            // Both PCs come from the search that open() starts; the second wait lets it end, so
            // the click below starts a fresh search.
            Ui.idleUntil("the search at start to list both PCs", 5000, () -> list.getCount() == 2);
            Ui.idleUntil("the search at start to end", 15000, search::isEnabled);
            // Broadcasts already received form the baseline, so the check below counts only those
            // from the new search.
            int broadcasts = count(office, "^UDP GOT 1 ");
            search.performClick();
            assertFalse(search.isEnabled());
            assertEquals(0.3f, search.getAlpha(), 0.01f);
            // A new search empties the list before any answers arrive.
            assertEquals(0, list.getCount());
            Ui.idleUntil("both PCs listed", 5000, () -> list.getCount() == 2);
            Ui.idleUntil("the broadcasts end", 15000, search::isEnabled);
            assertEquals(1f, search.getAlpha(), 0.01f);
            // Counts use >= because broadcasts repeat: at least two more reach one PC, and the
            // other sends at least four 17 replies across both searches.
            assertTrue(count(office, "^UDP GOT 1 ") >= broadcasts + 2 && count(den, "^UDP SENT 17 ") >= 4);
            assertEquals(2, list.getCount());
            assertEquals("Normal", rowType(list, "Office"));
            assertEquals("B909", rowType(list, "Den"));
        }
    }

    @Test
    public void pairingANewPhoneSavesThePinAndStartsTheRemoteScreenOfThePcsType() throws Exception {
        try (PcHost pc = PcHost.start(ONE, "Office", "MCU")) {
            MainActivity main = open();
            String pin = pair(main, pc, "Office");
            Intent remote = remoteStarted(main);
            // An MCU PC gets MCULEDRemoteActivity with the mculedremote action and the address
            // extra, and the statics carry its name and the LED flag.
            assertEquals(MCULEDRemoteActivity.class.getName(), remote.getComponent().getClassName());
            assertEquals("android.intent.action.mculedremote", remote.getAction());
            assertEquals(ONE, remote.getStringExtra("IP"));
            assertEquals("Office", Message.currentServerName);
            assertTrue(Message.LEDbarEnable);

            // The first screen ends here, after its search has finished, before the next one is
            // built.
            destroyScreens();
            // Off the Wi-Fi, the search at start sends nothing, so no answer overwrites the status.
            shadowOf((WifiManager) main.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(null);
            ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
            opened.add(next);
            TextView status = next.get().findViewById(R.id.textView);
            // The status text shows the saved pairing as a "name:pin" line.
            assertEquals("Office:" + pin + "\n", status.getText().toString());
        }
    }

    @Test
    public void aPairedPhoneGetsTheRemoteScreenWithoutPin() throws Exception {
        try (PcHost pc = PcHost.start(ONE, "Den", "B912")) {
            MainActivity first = open();
            pair(first, pc, "Den");
            remoteStarted(first);
            destroyScreens();

            MainActivity main = open();
            // No pin this time: tapping the row goes straight to the B912 remote screen.
            tap(main, searchAndFind(main, "Den"));
            Intent remote = remoteStarted(main);
            assertEquals(B912LEDRemoteActivity.class.getName(), remote.getComponent().getClassName());
            assertEquals("android.intent.action.b912ledremote", remote.getAction());
            assertEquals(ONE, remote.getStringExtra("IP"));
            assertTrue(pc.saw("^SENT 21 "));
            // A single PIN line across both connects shows that the second connect skipped
            // pairing.
            assertEquals(1, count(pc, "^PIN "));
        }
    }

    @Test
    public void aPinNobodyTypesEndsInNotRespondingAClosedConnectionAndANewSearch() throws Exception {
        try (PcHost pc = PcHost.start(ONE, "Office", "Normal")) {
            MainActivity main = open();
            Button search = main.findViewById(R.id.searchBtn);
            int row = searchAndFind(main, "Office");
            // Tap a second into the search, so that it ends before the ten-second connection check.
            Ui.idleUntil("a second broadcast", 3000, () -> count(pc, "^UDP GOT 1 ") >= 2);
            tap(main, row);
            Ui.idleUntil("the PC's pin", 5000, () -> pc.saw("^PIN "));
            Ui.idleUntil("the search to end", 10000, search::isEnabled);
            Ui.idleUntil("not responding", 8000, () -> popupText().equals(main.getString(R.string.PopMsgTextNotRespone)));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The not-responding popup stays up with Search still disabled, while the list is
            // enabled again.
            assertFalse(search.isEnabled());
            assertTrue(((ListView) main.findViewById(R.id.listView)).isEnabled());
            Ui.idleUntil("the connection closed", 3000, () -> pc.saw("^CLOSED "));
            // The PC saw the connection closed, and no remote screen was started for a result.
            assertNull(shadowOf(main).getNextStartedActivityForResult());
        }
    }

    @Test
    public void comingBackFromTheRemoteScreenSearchesAgainAndCanConnectAgain() throws Exception {
        try (PcHost pc = PcHost.start(ONE, "Office", "B909"); PcHost two = PcHost.start(TWO, "Attic", "Normal")) {
            MainActivity main = open();
            pair(main, pc, "Office");
            Intent remote = remoteStarted(main);
            Button search = main.findViewById(R.id.searchBtn);
            ListView list = main.findViewById(R.id.listView);
            Ui.idleUntil("the search to end", 3000, search::isEnabled);
            // Broadcasts so far, so the wait below can spot the search started by the return.
            int broadcasts = count(pc, "^UDP GOT 1 ");

            // Result 513 stands for the remote screen closing; the screen must enable the list and
            // start a search with Search disabled.
            shadowOf(main).receiveResult(remote, 513, null);
            assertTrue(list.isEnabled());
            assertFalse(search.isEnabled());
            Ui.idleUntil("a new broadcast", 3000, () -> count(pc, "^UDP GOT 1 ") > broadcasts);
            tap(main, searchAndFind(main, "Office"));
            remote = remoteStarted(main);
            assertEquals(B909LEDRemoteActivity.class.getName(), remote.getComponent().getClassName());
            // Two 4 messages at the PC, one for each connect.
            assertEquals(2, count(pc, "^GOT 4 "));

            // Back again after a while, a new PC is paired: the connection checks (16) go out while its pin waits.
            Ui.idleFor(2000);
            shadowOf(main).receiveResult(remote, 513, null);
            tap(main, searchAndFind(main, "Attic"));
            Ui.idleUntil("the PC's pin", 5000, () -> two.saw("^PIN \\d+ for "));
            Ui.idleUntil("a 16 at the PC", 3000, () -> two.saw("^SKIP 16 "));
            // The pin is the second space-separated field of the PC's PIN line.
            two.console(two.last("^PIN ").split(" ")[1]);
            // Attic is of type Normal and opens LEDRemoteActivity.
            assertEquals(LEDRemoteActivity.class.getName(), remoteStarted(main).getComponent().getClassName());
            assertEquals("Attic", Message.currentServerName);
        }
    }

    /** Starts the main screen on the 10.77.0.x Wi-Fi, past its splash and tip; its search at start runs. */
    private MainActivity open() {
        Ui.joinWifi(10, 77, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        MainActivity main = controller.get();
        // Removes the first plain start from Robolectric's queue; the next line checks that the
        // for-result start is LauncherActivity.
        shadowOf(main).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Cancelling the latest dialog dismisses the tip, so taps reach the list.
        ShadowDialog.getLatestDialog().cancel();
        return main;
    }

    /** Taps Search unless it is already dimmed, and waits until the PC is listed; returns its row. */
    private int searchAndFind(MainActivity main, String name) {
        Button search = main.findViewById(R.id.searchBtn);
        // A disabled Search means a search is already running, so it is left to finish rather than
        // clicked.
        if (search.isEnabled()) search.performClick();
        ListView list = main.findViewById(R.id.listView);
        // row() returns -1 until the PC is listed, so the wait ends as soon as its row appears.
        Ui.idleUntil(name + " listed", 5000, () -> row(list, name) >= 0);
        return row(list, name);
    }

    private void tap(MainActivity main, int row) {
        ListView list = main.findViewById(R.id.listView);
        // Rows may only be tapped while the list is enabled; pairing disables it.
        assertTrue(list.isEnabled());
        shadowOf(list).performItemClick(row);
    }

    /** Search, tap the PC, see the connecting and pin dialogs, type the pin at the PC; returns the pin. */
    private String pair(MainActivity main, PcHost pc, String name) throws Exception {
        tap(main, searchAndFind(main, name));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The connecting popup appears first, and the list is disabled at once so that no second
        // row can be tapped.
        assertEquals(main.getString(R.string.PopMsgTextConnect), popupText());
        assertFalse(((ListView) main.findViewById(R.id.listView)).isEnabled());
        Ui.idleUntil("the PC's pin", 5000, () -> pc.saw("^PIN \\d+ for "));
        // The pin is the second space-separated field of the PC's PIN line, so the dialog can be
        // matched against it.
        String pin = pc.last("^PIN ").split(" ")[1];
        Ui.idleUntil("the pin dialog", 3000, () -> popupText().equals(pin));
        assertEquals(main.getString(R.string.PinCodeTitle), popupTitle());
        pc.console(pin);
        return pin;
    }

    /** Waits for the remote screen started for request 512 and returns its intent. */
    private static Intent remoteStarted(MainActivity main) {
        // A one-element array lets the lambda store the start it polls.
        IntentForResult[] started = new IntentForResult[1];
        Ui.idleUntil("the remote screen", 5000,
                () -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        // Also drains the plain started-activity queue, so later checks begin empty.
        shadowOf(main).getNextStartedActivity();
        assertEquals(512, started[0].requestCode);
        return started[0].intent;
    }

    private static String popupText() {
        return Ui.dialogText(ShadowDialog.getLatestDialog());
    }

    private static String popupTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.popupTitle)).getText().toString();
    }

    private static int row(ListView list, String name) {
        // Rows are matched by equality of the adapter item with the name, so the items are the PC
        // names.
        for (int i = 0; i < list.getCount(); i++) if (name.equals(list.getItemAtPosition(i))) return i;
        return -1;
    }

    /** The LED type the row of this PC shows. */
    private static String rowType(ListView list, String name) {
        // A new row view is requested from the adapter, with no recycled view, to read its type
        // label.
        TextView type = list.getAdapter().getView(row(list, name), null, list).findViewById(R.id.itemType);
        return type.getText().toString();
    }

    private static int count(PcHost pc, String regex) {
        int n = 0;
        // The ".*" suffix makes String.matches accept lines that merely start with the pattern.
        for (String line : pc.lines()) if (line.matches(regex + ".*")) n++;
        return n;
    }
}
