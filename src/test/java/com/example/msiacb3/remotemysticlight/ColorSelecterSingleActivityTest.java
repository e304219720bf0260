/*
 * Tests ColorSelecterSingleActivity under Robolectric. Started with an IP extra, the screen must
 * open a connection that a PcHost on that address logs, and it must end that connection when
 * destroyed. Started without the extra, it must still repaint its four bars on seek-bar drags and
 * finish from its back control. Tests that destroy the screen themselves null the controller so
 * the @After hook skips it.
 */
package com.example.msiacb3.remotemysticlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The single-colour editor: connects to the PC of its IP extra, paints four bars, closes by its back control. */
@RunWith(RobolectricTestRunner.class)
public class ColorSelecterSingleActivityTest {
    /**
     * PcHost listens on this address, and the screen receives the same value through its IP extra.
     */
    private static final String PC = "10.77.6.11";

    private ActivityController<ColorSelecterSingleActivity> controller;
    private ColorSelecterSingleActivity screen;

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private void open(String ip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorSelecterSingleActivity.class);
        if (ip != null) intent.putExtra("IP", ip);
        controller = Robolectric.buildActivity(ColorSelecterSingleActivity.class, intent).setup();
        screen = controller.get();
    }

    @Test
    public void connectsToThePcAtItsIpExtraAndLeavesWhenClosed() throws Exception {
        try (PcHost pc = PcHost.start(PC, "Desk", "Normal")) {
            open(PC);
            // Waits up to 10000 ms for an anchored CONNECTED line naming the phone's address, so a
            // line naming any other address does not count.
            Ui.idleUntil("the PC to see the phone connect", 10000, () -> pc.saw("^CONNECTED 10\\.77\\.6\\.1$"));
            // Destroying the screen must produce the CLOSED line, so the lifecycle is ended here
            // instead of in close().
            controller.pause().stop().destroy();
            controller = null;
            Ui.idleUntil("the PC to see the phone leave", 5000, () -> pc.saw("^CLOSED 10\\.77\\.6\\.1$"));
        }
    }

    @Test
    public void dragPaintsAllFourBarsWithTheColourUnderTheSliderUpToTheEnd() {
        open(null);
        SeekBar bar = screen.findViewById(R.id.singleseekBar);
        // 100 is the far end of the bar, so a middle pixel and the last pixel of the slider are
        // both checked.
        for (int progress : new int[] {30, 100}) {
            Ui.drag(bar, progress);
            int picked = Ui.sliderColour(R.mipmap.slider, progress);
            // Each background is cast to ColorDrawable; a bar painted another way fails with a
            // cast error.
            for (int id : new int[] {R.id.singleImage1, R.id.singleImage2, R.id.singleImage3, R.id.singleImage4})
                assertEquals("progress " + progress, picked, ((ColorDrawable) screen.findViewById(id).getBackground()).getColor());
        }
    }

    @Test
    public void backControlClosesTheScreen() {
        open(null);
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.colorbarSingleBackBtn).performClick();
        assertTrue(screen.isFinishing());
    }
}
