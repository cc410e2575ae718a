package com.zentelio.racingcar;

import android.app.Activity;
import android.view.Gravity;

public class Var {
    /**
     * True: the day and the daily bonus follow the platform's server time, not the device clock.
     */
    public static boolean isUsingServerTime = true;

    /**
     * Where the platform places the feature view: the bottom centre of the screen.
     */
    public static final int FEATURE_VIEW_RECT_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    /**
     * Logs the application id that the ad, analytics and store services see for this build.
     */
    public static void CheckIds(Activity activity) {
        LogUtils.out("CheckIds: package " + activity.getPackageName());
    }
}
