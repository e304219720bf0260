/*
 * Robolectric tests that start the app's screens on a simulated Android runtime and check what
 * each one shows first. The main-screen test writes Setting.txt into the app's files directory
 * before building MainActivity. It then expects three things from MainActivity: it starts
 * LauncherActivity with the launcherbg action, it shows the tip dialog, and it puts the file's
 * text into its status view. The splash test covers the two ways LauncherActivity finishes. The
 * last test only checks that each remote and colour screen gets through setup and has a window.
 */
package com.example.msiacb3.remotemysticlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The app builds, starts from its launcher and opens every screen of its manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainScreenStartsWithTipSplashAndSavedPairings() throws Exception {
        // The file is written before setup() so it is in place when MainActivity starts, and its
        // exact text, trailing newline included, is what the status view must show.
        File setting = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Setting.txt");
        try (FileOutputStream out = new FileOutputStream(setting)) {
            out.write("Office:4711\n".getBytes());
        }
        // setup() takes the activity through create, start, resume and visible, so the splash
        // intent and the tip dialog checked below must already have been issued.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            Activity activity = main.get();
            // Robolectric records started activities instead of running them, and
            // getNextStartedActivity returns the first one MainActivity asked for, which must be
            // the splash.
            Intent splash = shadowOf(activity).getNextStartedActivity();
            assertEquals(LauncherActivity.class.getName(), splash.getComponent().getClassName());
            assertEquals("android.intent.action.launcherbg", splash.getAction());

            // getLatestDialog returns the most recently shown dialog, so this relies on the tip
            // being the last dialog MainActivity opened during setup.
            Dialog tip = ShadowDialog.getLatestDialog();
            assertTrue(tip.isShowing());
            TextView title = tip.findViewById(R.id.popupTitle);
            assertEquals(activity.getString(R.string.PopMsgTipTitle), title.getText().toString());

            TextView status = activity.findViewById(R.id.textView);
            assertEquals("Office:4711\n", status.getText().toString());
        } finally {
            // Teardown sits in finally so it runs even when an assertion above fails.
            main.pause().stop().destroy();
        }
    }

    @Test
    public void splashClosesOnTapAndAfterItsFade() {
        // A tap on the background must finish the splash at once, without any looper time passing.
        LauncherActivity tapped = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertFalse(tapped.isFinishing());
        tapped.findViewById(R.id.introBg).performClick();
        assertTrue(tapped.isFinishing());

        LauncherActivity waited = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // idleFor advances the paused main looper's clock. At 2 s the splash must still be open,
        // and after a further 5 s (7 s in all) its fade must have finished it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(waited.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(waited.isFinishing());
    }

    @Test
    public void everyScreenOpens() {
        // Each screen is built without extras, so this checks only that setup completes and a
        // decor view exists.
        Class<?>[] screens = {LEDRemoteActivity.class, MCULEDRemoteActivity.class, B909LEDRemoteActivity.class,
                B912LEDRemoteActivity.class, ColorSelecterActivity.class, ColorSelecterSingleActivity.class};
        for (Class<?> screen : screens) {
            // The cast is needed because buildActivity takes a Class<? extends Activity> while the
            // array holds Class<?>.
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) screen).setup();
            assertNotNull(screen.getSimpleName(), controller.get().getWindow().getDecorView());
            controller.pause().stop().destroy();
        }
    }
}
