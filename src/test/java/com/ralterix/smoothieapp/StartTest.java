/*
 * Holds start and idle, which the other test classes import statically, and a test of the first
 * screen after start. Robolectric keeps the main looper paused, so posted and delayed work runs
 * only when idle moves its clock.
 */
package com.ralterix.smoothieapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.ralterix.smoothieapp.ui.recipes.RecipesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts MainActivity as Android does: the manifest's Application, then the activity. */
    static MainActivity start() {
        // setup() takes the activity through create, start, resume and visible, so the first
        // screen is attached when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the main looper's clock run on, running what falls due. */
    static void idle(long millis) {
        // Runs every task due within the span. For example, idle(1000) runs a task posted with a 1
        // s delay but not one with a 1.5 s delay, and idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startShowsRecipesScreenInTheDrawerLayout() {
        MainActivity activity = start();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Recipes", toolbar.getTitle().toString());
        assertTrue(activity.getForegroundFragment() instanceof RecipesFragment);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        assertNotNull(navigationView.getMenu().findItem(R.id.nav_pro));
        assertTrue(activity.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        SharedPreferences prefs = activity.getSharedPreferences("smoothie_app", Context.MODE_PRIVATE);
        // With a default of true, the assert proves the key was written as false, not merely left
        // absent.
        assertFalse(prefs.getBoolean("pro_purchased", true));
        // -1 is what getLastVideoTime returns when nothing is stored, so start must have saved a
        // time.
        assertNotEquals(-1, prefs.getLong("last_video_time", -1));
    }
}
