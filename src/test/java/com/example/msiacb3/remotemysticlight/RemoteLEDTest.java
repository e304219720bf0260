/*
 * Robolectric tests of the RemoteLED library calls: a TCP round trip through TCPUtil against a
 * local PcHost, QuestionAnswer's per-client answers, the paired-list and per-PC LED-mode files,
 * and the mapping between the LEDMode and command-type numberings. Because Message and TCPUtil
 * keep their state in static fields and files, reset puts both back before every test.
 */
package com.example.msiacb3.remotemysticlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.msiacb3.remotemysticlight.RemoteLED.Message;
import com.example.msiacb3.remotemysticlight.RemoteLED.QuestionAnswer;
import com.example.msiacb3.remotemysticlight.RemoteLED.TCP.TCPClient;
import com.example.msiacb3.remotemysticlight.RemoteLED.TCPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The library calls: TCPUtil against the PC stand-in, QuestionAnswer, Message storage and mode numberings. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLEDTest {
    private Context context;

    @Before
    public void reset() {
        // Deleting both files and resetting the statics means no test reads modes, pairings or a
        // client left by an earlier test.
        context = RuntimeEnvironment.getApplication();
        new File(context.getFilesDir(), "Setting.txt").delete();
        new File(context.getFilesDir(), "LEDMode.txt").delete();
        Message.LastCmdList.clear();
        Message.currentServerName = null;
        Message.CurrentLEDMode = Message.LEDMode.Color;
        TCPUtil.client = null;
    }

    @Test
    public void tcpUtilConnectsAndReportsThePcsDataAndTheLostConnection() throws Exception {
        AtomicReference<String> data = new AtomicReference<>();
        // One latch waits for the PC's reply, the other for the client to report the lost network.
        CountDownLatch gotData = new CountDownLatch(1), lost = new CountDownLatch(1);
        TCPUtil.SetReport(new TCPClient.ITCPClientReport() {
            @Override
            public void ReportDataReceived(byte[] buffer, int len) {
                data.set(new String(buffer, 0, len, StandardCharsets.UTF_8));
                gotData.countDown();
            }

            @Override
            public void ReportNetworkLost() {
                lost.countDown();
            }
        });
        try (PcHost pc = PcHost.start("10.77.6.11", "Desk", "MCU")) {
            TCPUtil.Start("10.77.6.11");
            // A nine-line message: command 16, the phone's name, then seven unused "@FF" fields.
            TCPUtil.client.Write("16\nphone\n@FF\n@FF\n@FF\n@FF\n@FF\n@FF\n@FF\n".getBytes());
            assertTrue("no data from the PC", gotData.await(10, TimeUnit.SECONDS));
            String[] reply = data.get().split("\n");
            assertEquals("48", reply[0]);
            assertEquals("Desk", reply[1]);
            assertEquals("MCU", reply[2]);
            // While the PC is still open, no loss may have been reported yet.
            assertEquals(1, lost.getCount());
        }
        // Leaving the try block closes the PC, and only then must the client report the network as
        // lost.
        assertTrue("the lost connection was not reported", lost.await(10, TimeUnit.SECONDS));
        TCPUtil.client.close();
    }

    @Test
    public void questionAnswerMapsAToEKeepsLatestAnswerPerClient() {
        QuestionAnswer qa = new QuestionAnswer();
        qa.init();
        // GetAnswer maps a to e onto "0" to "4" and stores the latest answer under the client's
        // name.
        assertEquals("0", qa.GetAnswer("a", "phone1"));
        assertEquals("4", qa.GetAnswer("e", "phone2"));
        assertEquals("4", qa.AnswerList.get("phone2"));
        assertEquals("2", qa.GetAnswer("c", "phone1"));
        // An unknown letter returns null and stores null for that client instead of removing it,
        // so both clients stay in the map.
        assertNull(qa.GetAnswer("z", "phone2"));
        assertEquals("2", qa.AnswerList.get("phone1"));
        assertTrue(qa.AnswerList.containsKey("phone2"));
        assertNull(qa.AnswerList.get("phone2"));
        assertEquals(2, qa.AnswerList.size());
    }

    @Test
    public void pairedListIsSavedAsIdPinLinesLoadedBackAndChecked() throws Exception {
        File setting = new File(context.getFilesDir(), "Setting.txt");
        Message saver = new Message();
        saver.PairedList.put("phoneA", "1234");
        saver.SavePairedServerList(context);
        // The file holds one "id:pin" line for each paired phone.
        assertEquals("phoneA:1234\n", new String(Files.readAllBytes(setting.toPath()), StandardCharsets.UTF_8));

        saver.PairedList.put("phoneB", "0042");
        saver.createText(context);
        Message loader = new Message();
        // A fresh Message reads both entries back, so the file written by createText holds the
        // whole PairedList.
        loader.LoadPairedServerList(context);
        assertEquals(Map.of("phoneA", "1234", "phoneB", "0042"), loader.PairedList);
        // A pin only passes when it belongs to that id.
        assertTrue(loader.CheckPairedPinCode("phoneB", "0042"));
        assertFalse(loader.CheckPairedPinCode("phoneA", "0042"));
    }

    @Test
    public void ledModeIsKeptPerPcNameAndReadBackForTheCurrentPc() throws Exception {
        Message.currentServerName = "PC-A";
        Message.CurrentLEDMode = Message.LEDMode.RGB_Marquee;
        Message.SaveLEDMode(context);
        Message.currentServerName = "PC-B";
        Message.CurrentLEDMode = Message.LEDMode.AudioPop;
        Message.SaveLEDMode(context);
        String text = new String(Files.readAllBytes(new File(context.getFilesDir(), "LEDMode.txt").toPath()),
                StandardCharsets.UTF_8);
        // Each PC's mode is kept as "name:LEDMode number"; for example, RGB_Marquee is 10 and
        // AudioPop is 12.
        assertTrue(text, text.contains("PC-A:10\n") && text.contains("PC-B:12\n"));

        Message.LastCmdList.clear();
        Message.CurrentLEDMode = Message.LEDMode.Color;
        Message.currentServerName = "PC-A";
        // Clearing the list and mode first shows that LoadLEDMode refills LastCmdList with every
        // PC's entry and takes CurrentLEDMode from the current PC's line.
        Message.LoadLEDMode(context);
        assertEquals(Message.LEDMode.RGB_Marquee, Message.CurrentLEDMode);
        assertEquals(Map.of("PC-A", "10", "PC-B", "12"), Message.LastCmdList);
    }

    @Test
    public void syncLedModeAndConvertTypeMapTheNumberingsByName() {
        for (Message.LEDMode mode : Message.LEDMode.values()) {
            Message.CurrentLEDMode = Message.LEDMode.Breath;
            Message.SyncLEDMode(String.valueOf(mode.getValue()));
            // A None number leaves the earlier mode (Breath) in place; ConvertType keeps the name
            // across the two numberings.
            assertEquals(mode == Message.LEDMode.None ? Message.LEDMode.Breath : mode, Message.CurrentLEDMode);
            assertEquals(mode.name(), Message.ConvertType(mode).name());
        }
        // The same name can have different numbers: RGB_Marquee is 10 as an LEDMode but 13 as a
        // command type.
        assertEquals(13, Message.ConvertType(Message.LEDMode.RGB_Marquee).getValue());
        // Text that is not a number gives UserDefine, while the number 20 gives None.
        Message.SyncLEDMode("x");
        assertEquals(Message.LEDMode.UserDefine, Message.CurrentLEDMode);
        Message.SyncLEDMode("20");
        assertEquals(Message.LEDMode.None, Message.CurrentLEDMode);
    }
}
