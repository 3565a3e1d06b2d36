/*
 * Keeps the app's own settings in the private "smoothie_app" preferences file: the pro purchase
 * flag, the time of the last video, the wait between videos, and one unlock flag per id. Every
 * setter uses apply(), which saves to disk in the background while reads in this process see the
 * new value at once.
 */
package com.ralterix.smoothieapp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    private static final String PREFS_NAME = "smoothie_app";
    private static final String PRO_PURCHASED = "pro_purchased";
    private static final String LAST_VIDEO_TIME = "last_video_time";
    private static final String VIDEO_WAIT_TIME = "video_wait_time";
    private static final String UNLOCK = "unlock_";
    /**
     * 30 * 60 * 60 * 1000 = 108,000,000 ms, which getVideoWaitTime returns until a wait is stored.
     */
    private static final long DEFAULT_VIDEO_WAIT_TIME = 30L * 60 * 60 * 1000; //30 h

    private final SharedPreferences preferences;

    public SharedPreferencesUtil(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setProPurshased(boolean purchased) {
        preferences.edit().putBoolean(PRO_PURCHASED, purchased).apply();
    }

    /**
     * -1 when no time has been stored yet.
     */
    public long getLastVideoTime() {
        return preferences.getLong(LAST_VIDEO_TIME, -1);
    }

    public void setLastVideoTIme(long time) {
        preferences.edit().putLong(LAST_VIDEO_TIME, time).apply();
    }

    public long getVideoWaitTime() {
        return preferences.getLong(VIDEO_WAIT_TIME, DEFAULT_VIDEO_WAIT_TIME);
    }

    public void setVideoWaitTime(long waitTime) {
        preferences.edit().putLong(VIDEO_WAIT_TIME, waitTime).apply();
    }

    /**
     * Each id gets its own key: id "some-id" is stored as "unlock_some-id".
     */
    public void setUnlock(String id, boolean unlocked) {
        preferences.edit().putBoolean(UNLOCK + id, unlocked).apply();
    }
}
