// Replacement for the ad platform's global preferences: the server time and the daily bonus,
// kept in SharedPreferences by day number (serverTime / 86400).
package com.doodlemobile.gamecenter.cache;

import android.content.SharedPreferences;

import com.doodlemobile.gamecenter.Platform;

import java.util.TimeZone;

public class DGlobalPrefences {
    public static long serverTime;

    public static int GetTimeZoneOffsetSecond() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    private static SharedPreferences prefs() {
        return Platform.getActivity().getSharedPreferences("DGlobalPrefences", 0);
    }

    /** Records the bonus of time's day: one more in a run of consecutive days, else a new run. */
    public static void SetBonusDay(long time) {
        long day = time / 86400;
        long lastDay = prefs().getLong("bonusDay", -1);
        if (day == lastDay) {
            return;
        }
        int count = day == lastDay + 1 ? prefs().getInt("bonusCount", 0) + 1 : 1;
        prefs().edit().putLong("bonusDay", day).putInt("bonusCount", count).commit();
    }

    /** The length of the run still alive on time's day: 0 once a day has been missed. */
    public static int GetBonusDayCount(long time) {
        long day = time / 86400;
        long lastDay = prefs().getLong("bonusDay", -1);
        return day == lastDay || day == lastDay + 1 ? prefs().getInt("bonusCount", 0) : 0;
    }

    /** 1 when the bonus of serverTime's day is recorded, else 0. */
    public static int GetBonusAlreadyGet() {
        return prefs().getLong("bonusDay", -1) == serverTime / 86400 ? 1 : 0;
    }
}
