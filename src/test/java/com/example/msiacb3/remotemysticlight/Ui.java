package com.example.msiacb3.remotemysticlight;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.msiacb3.remotemysticlight.RemoteLED.Message;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helpers: run the main looper the way a phone does, and point the phone's Wi-Fi at a segment. */
final class Ui {
    private static boolean warm;
    private static final Map<Integer, Bitmap> sliders = new HashMap<>();

    private Ui() {}

    /**
     * The first support-library screen in a fresh JVM takes seconds to load on the main thread,
     * longer than a remote screen's 2.5 s connection check waits for its 48 to be handled there (a
     * phone never takes that long). Loads those classes once, with no app code, before a remote
     * screen opens.
     */
    static void warmUp() {
        if (warm) return;
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup();
        for (int layout : new int[] {R.layout.activity_ledremote, R.layout.activity_mculedremote,
                R.layout.activity_b909_ledremote, R.layout.activity_b912_ledremote, R.layout.activity_color_selecter})
            c.get().setContentView(layout);
        AlertDialog dialog = new AlertDialog.Builder(c.get()).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.pincodepopup);
        dialog.dismiss();
        c.pause().stop().destroy();
        warm = true;
    }

    /** Idles the main looper every 20 ms until the condition holds; fails after the deadline. */
    static void idleUntil(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            idleFor(20);
        }
    }

    /**
     * Waits until the condition holds, and 300 ms more for the app to read what the PC sent,
     * without running the main looper, so what the app posts meanwhile queues up.
     */
    static void awaitHeld(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
        Thread.sleep(300);
    }

    /** Lets real time pass while the main looper keeps running. */
    static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(Math.min(20, Math.max(1, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone joins the Wi-Fi segment a.b.c.0/24 as a.b.c.1, as a DHCP server would set it. */
    static void joinWifi(int a, int b, int c) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = a | b << 8 | c << 16 | 1 << 24;
        dhcp.netmask = 0x00FFFFFF;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /**
     * Before a remote screen opens: the app's shared statics back at their start values, no saved
     * LED modes, and the support library's classes loaded.
     */
    static void freshRemoteScreenState() {
        Message.CurrentLEDMode = Message.LEDMode.Color;
        Message.currentWorkingStatus = Message.AppWorkingType.OnStartUp;
        Message.currentButtonStatus = Message.ButtonStatus.Enable;
        Message.LastCmdList.clear();
        Message.ColorBarList.clear();
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "LEDMode.txt").delete();
        warmUp();
    }

    /** Drags a seek bar as a finger does: touch, move to progress, release. */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
    }

    /**
     * The opaque colour of a slider bitmap (R.drawable.slider or R.mipmap.slider, the one the screen
     * reads) at a seek bar position: that percentage of its width, last column at most, middle row.
     */
    static int sliderColour(int bitmap, int progress) {
        Bitmap b = sliders.computeIfAbsent(bitmap,
                id -> BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id));
        return b.getPixel(Math.min(b.getWidth() * progress / 100, b.getWidth() - 1), b.getHeight() / 2) | 0xFF000000;
    }

    static String hex(int colour) {
        return String.format("#%06X", 0xFFFFFF & colour);
    }

    /** The message a popup dialog shows. */
    static String dialogText(Dialog d) {
        return ((TextView) d.findViewById(R.id.contentView)).getText().toString();
    }

    /**
     * A remote screen whose PC does not answer: within millis its latest dialog shows "not
     * responding" while the screen stays open, then the screen closes with result 513.
     */
    static void notRespondingThenClosed(Activity screen, long millis) {
        idleUntil("not responding", millis, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d.isShowing() && screen.getString(R.string.PopMsgTextNotRespone).equals(dialogText(d));
        });
        assertFalse(screen.isFinishing());
        idleUntil("screen closes", 6000, screen::isFinishing);
        assertEquals(513, shadowOf(screen).getResultCode());
    }

    /**
     * A remote screen's leave prompt: the back key (down and up) opens it and leaves the screen open,
     * and No keeps the screen; the close menu
     * item opens it again and Yes closes the screen with result 513.
     */
    static void leaveByPrompt(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.PopMsgWarningText), dialogText(prompt));
        prompt.findViewById(R.id.popupNoBtn).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(screen.isFinishing());

        shadowOf(screen).clickMenuItem(R.id.closeBtn);
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.popupYesBtn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(513, shadowOf(screen).getResultCode());
    }
}
