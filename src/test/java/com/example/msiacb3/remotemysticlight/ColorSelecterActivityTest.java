/*
 * Drives ColorSelecterActivity under Robolectric. Each test starts the screen from an intent whose
 * Color extra holds six colours as one comma-separated string. It then reads back each bar's and
 * slot button's ColorDrawable and the shared Message.ColorBarList. ColorBarList is static, so it
 * is cleared before each test, and the screen's controller is torn down after each test. Drags go
 * through the Ui helper, and the expected colour is read from the slider image at the same
 * progress.
 */
package com.example.msiacb3.remotemysticlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.example.msiacb3.remotemysticlight.RemoteLED.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The six-bar colour editor: painted from its Color extra, slot buttons, seek bar, select-all, back. */
@RunWith(RobolectricTestRunner.class)
public class ColorSelecterActivityTest {
    /**
     * Colours in slot order: entry i must appear on bar i+1, on slot i+1 and under key
     * String.valueOf(i+1), so the first entry is key "1".
     */
    private static final String SIX = "#112233,#445566,#778899,#AABBCC,#DDEEFF,#010203";
    /**
     * BARS and SLOTS are index-aligned with SIX, so index 2 means bar 3 and slot 3 in every loop
     * below.
     */
    private static final int[] BARS = {R.id.colorbarImage1, R.id.colorbarImage2, R.id.colorbarImage3,
            R.id.colorbarImage4, R.id.colorbarImage5, R.id.colorbarImage6};
    private static final int[] SLOTS = {R.id.radiobtn1, R.id.radiobtn2, R.id.radiobtn3, R.id.radiobtn4,
            R.id.radiobtn5, R.id.radiobtn6};

    private ActivityController<ColorSelecterActivity> controller;
    private ColorSelecterActivity screen;

    @Before
    public void reset() {
        // Without this, entries written by an earlier test would still be in the static map and
        // could pass or spoil this test's lookups.
        Message.ColorBarList.clear();
    }

    @After
    public void close() {
        // Tests that close their own screen set controller to null, so the screen is not destroyed
        // a second time.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void open(String colors) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorSelecterActivity.class);
        // A null argument leaves the extra out entirely, which is how the missing-extra case is
        // built.
        if (colors != null) intent.putExtra("Color", colors);
        // setup runs the lifecycle up to visible, so views are laid out and any startup toast is
        // recorded by the time open returns.
        controller = Robolectric.buildActivity(ColorSelecterActivity.class, intent).setup();
        screen = controller.get();
    }

    private int color(int id) {
        // Casts the background to ColorDrawable; a view painted any other way fails with a
        // ClassCastException rather than an assertion.
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    /** Drags the seek bar as a user would and returns the slider's colour under the thumb. */
    private int drag(int progress) {
        Ui.drag(screen.findViewById(R.id.seekBar), progress);
        // The bar and the slider must map progress to colour the same way, or the two values
        // differ.
        return Ui.sliderColour(R.mipmap.slider, progress);
    }

    @Test
    public void colorExtraPaintsBarsAndSlotsAndFillsColorBarList() {
        open(SIX);
        String[] colors = SIX.split(",");
        for (int i = 0; i < 6; i++) {
            // The hex string is the failure message, so a mismatch names which of the six colours
            // is wrong.
            assertEquals(colors[i], Color.parseColor(colors[i]), color(BARS[i]));
            assertEquals(colors[i], Color.parseColor(colors[i]), color(SLOTS[i]));
            assertEquals(colors[i], Message.ColorBarList.get(String.valueOf(i + 1)));
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void missingOrShortExtraShowsToastAndScreenStillWorks() {
        for (String extra : new String[] {null, "#112233,#445566"}) {
            // ShadowToast keeps its last toast across screens, so without this reset the first
            // case's toast would satisfy the second check.
            ShadowToast.reset();
            open(extra);
            assertNotNull(extra, ShadowToast.getLatestToast());
            // Even with no usable colours, slot one is the target, so dragging must repaint bar
            // one.
            int picked = drag(40);
            assertEquals(extra, picked, color(R.id.colorbarImage1));
            // Each case opens its own screen, so it is closed here, and the null keeps close()
            // from destroying it again.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    @Test
    public void slotThreeThenDragRepaintsBarThreeAloneUpToTheEndOfTheBar() {
        open(SIX);
        screen.findViewById(R.id.radiobtn3).performClick();
        int picked = drag(100);
        assertEquals(picked, color(R.id.colorbarImage3));
        assertEquals(picked, color(R.id.radiobtn3));
        // The map stores #RRGGBB: the mask drops alpha, so 0xFF12AB34 must be stored as #12AB34.
        assertEquals(String.format("#%06X", picked & 0xFFFFFF), Message.ColorBarList.get("3"));
        String[] colors = SIX.split(",");
        // Index 2 (bar 3) is left out, so this checks that the other five bars and entries are
        // untouched.
        for (int i : new int[] {0, 1, 3, 4, 5}) {
            assertEquals(colors[i], Color.parseColor(colors[i]), color(BARS[i]));
            assertEquals(colors[i], Message.ColorBarList.get(String.valueOf(i + 1)));
        }
    }

    @Test
    public void selectAllGreysSlotsOutAndPaintsAllSixUncheckingBringsThemBackWithSlotOne() {
        open(SIX);
        // Slot three is picked first so that, after select-all is unchecked, the drag can be shown
        // to go to slot one rather than back to three.
        screen.findViewById(R.id.radiobtn3).performClick();
        screen.findViewById(R.id.colorbarAllBtn).performClick();
        for (int slot : SLOTS) {
            assertFalse(screen.findViewById(slot).isEnabled());
            assertEquals(0.3f, screen.findViewById(slot).getAlpha(), 0.001f);
        }
        int picked = drag(60);
        for (int i = 0; i < 6; i++) {
            assertEquals(picked, color(BARS[i]));
            assertEquals(picked, color(SLOTS[i]));
            assertEquals(String.format("#%06X", picked & 0xFFFFFF), Message.ColorBarList.get(String.valueOf(i + 1)));
        }
        // A second click on the same control unchecks select-all.
        screen.findViewById(R.id.colorbarAllBtn).performClick();
        for (int slot : SLOTS) {
            assertTrue(screen.findViewById(slot).isEnabled());
            assertEquals(1f, screen.findViewById(slot).getAlpha(), 0.001f);
        }
        int again = drag(20);
        assertEquals(again, color(R.id.colorbarImage1));
        // Bar three still shows the select-all colour, which proves the last drag changed slot one
        // only.
        assertEquals(picked, color(R.id.colorbarImage3));
    }

    @Test
    public void backControlClosesTheScreen() {
        open(SIX);
        View back = screen.findViewById(R.id.colorbarBackBtn);
        assertFalse(screen.isFinishing());
        back.performClick();
        assertTrue(screen.isFinishing());
    }
}
