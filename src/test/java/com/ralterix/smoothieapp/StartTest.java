package com.ralterix.smoothieapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.ralterix.smoothieapp.ui.recipes.RecipesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsRecipesScreenInTheDrawerLayout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Recipes", toolbar.getTitle().toString());
        assertTrue(activity.getForegroundFragment() instanceof RecipesFragment);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        assertNotNull(navigationView.getMenu().findItem(R.id.nav_pro));
        assertTrue(activity.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        SharedPreferences prefs = activity.getSharedPreferences("smoothie_app", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("pro_purchased", true));
        assertNotEquals(-1, prefs.getLong("last_video_time", -1));
    }
}
