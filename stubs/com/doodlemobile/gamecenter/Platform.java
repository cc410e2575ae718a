// Stand-in for the ad platform: there is no ad or game server here. It remembers its activity
// until onDestroy and answers the message codes that MainActivity sends with log lines; its small
// full screen becomes ready some seconds after onCreate, as a loaded ad would; server time is this
// device's clock.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Platform {
    static final long FULL_SCREEN_LOAD_MILLIS = 3000;
    private static Activity activity;
    private static Handler handler;
    private static boolean fullScreenReady;
    private static boolean fullScreenShowing;
    private static Resources.FullScreenCloseListener closeListener;

    public static void setFull_Admob_ID(String admobId) {
    }

    public static void onCreate(Activity gameActivity, boolean unused1, boolean unused2) {
        activity = gameActivity;
        fullScreenReady = false;
        fullScreenShowing = false;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handle(msg);
            }
        };
        handler.postDelayed(() -> fullScreenReady = true, FULL_SCREEN_LOAD_MILLIS);
    }

    private static void handle(Message msg) {
        switch (msg.what) {
            case 2:
                Log.i("Platform", "more games");
                break;
            case 5:
                Log.i("Platform", "feature view shown, gravity " + msg.obj);
                break;
            case 6:
                Log.i("Platform", "feature view hidden");
                break;
            case 9:
            case 17:
                if (fullScreenReady) {
                    fullScreenShowing = true;
                    Log.i("Platform", "full screen small shown" + (msg.what == 17 ? " on exit" : ""));
                }
                break;
            case 16:
                if (fullScreenShowing) {
                    fullScreenShowing = false;
                    Log.i("Platform", "full screen small hidden");
                    if (closeListener != null) {
                        closeListener.onFullSCreenClosed();
                    }
                }
                break;
            default:
                break;
        }
    }

    public static void setGetServerTimeListener(Resources.GetServerTimeListener listener) {
        listener.onServerTimeRecived(System.currentTimeMillis() / 1000);
    }

    public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener) {
        closeListener = listener;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Handler getHandler(Activity caller) {
        return handler;
    }

    public static boolean isFullScreenSmallIsReady() {
        return fullScreenReady;
    }

    public static boolean isFullScreenSmallShowing() {
        return fullScreenShowing;
    }

    public static void onStart() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        activity = null;
    }
}
