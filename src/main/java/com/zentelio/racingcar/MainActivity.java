/*
 * Hosts the Unity game and exposes public methods that the game calls for ads, billing, rating,
 * sharing, reminders, daily bonus and device info. Most calls that touch views or other SDKs post
 * a code to MyHandler, which runs the work on the main thread; a few read state directly. onCreate
 * must run first. It loads the ads-free and notification flags, sets up the ad platform and server
 * time, adds the fake loading overlay, and creates the PurchaseHelper and Unity Ads. Lifecycle
 * callbacks forward to Platform and Flurry, and onPause schedules reminder alarms through
 * MyReceiver.
 */
package com.zentelio.racingcar;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.internal.view.ShowAdView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends UnityPlayerActivityNew implements IUnityAdsListener {
    /**
     * Public message code for billing requests. Its value lies far outside the 0–10 range of the
     * private codes below, so the two sets never collide in MyHandler.
     */
    public static final int MSG_CALL_BILLING = 100001;

    private PurchaseHelper purchaseHelper;
    private SharedPreferences prefs;
    /**
     * Loaded in onCreate from the "adsFree" preference. When true, the feature-view and small
     * full-screen show and readiness methods return early and post nothing.
     */
    private boolean adsFree;
    /**
     * Overlay found in R.layout.main. It is hidden only when the game calls
     * internalHideFakeLoading.
     */
    private RelativeLayout fakeLoading;
    /**
     * Wall-clock deadline set five seconds after onCreate, which internalGetTimeLeft counts down
     * to.
     */
    private long endLoadingTime;

    /**
     * Starts at 8 and is replaced with the real SDK level in onCreate. If that read fails it stays
     * below 9, which keeps Unity Ads uninitialised and IsUnityAdsReady false.
     */
    private int API_LEVEL = 8;

    /**
     * Private message codes for MyHandler: each internal* method posts one, and the matching case
     * does the work on the main thread.
     */
    private final int HANDLER_RATING = 0;
    private final int HANDLER_FEATURE_VIEW_SHOW = 1;
    private final int HANDLER_FEATURE_VIEW_HIDE = 2;
    private final int HANDLER_FAKE_LOADING_HIDE = 3;
    private final int HANDLER_MOREGAMES = 4;
    private final int HANDLER_FULL_SCREEN_SMALL_SHOW = 5;
    private final int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW = 6;
    private final int HANDLER_FULL_SCREEN_SMALL_HIDE = 7;
    private final int HANDLER_BILLING_CREATE = 8;
    private final int HANDLER_SHOW_TOAST_LONG = 9;
    private final int HANDLER_SHOW_TOAST_SHORT = 10;

    /**
     * Available memory in megabytes, captured once in onCreate. It stays 0 if the query fails.
     */
    private long phoneMemory = 0;

    @Override
    public void onUnityAdsReady(String placementId) {
        Log.w("tag", "UnityAds onUnityAdsReady: " + placementId);
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        Log.w("tag", "onUnityAdsStart: " + placementId);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        Log.w("tag", "UnityAds onUnityAdsFinish callback");
        try {
            if (finishState == UnityAds.FinishState.COMPLETED) {
                UnityPlayer.UnitySendMessage("Platform", "UnityAdsCallBack", placementId);
            } else if (finishState == UnityAds.FinishState.SKIPPED) {
                Toast.makeText(this, "Sorry, can't get reward if you skipped!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        Log.w("tag", "onUnityAdsError" + unityAdsError + s);
    }

    /**
     * Runs on the UI thread and tries the "rewardedVideo" placement first, falling back to
     * "video". When neither is ready nothing is shown, no finish callback follows, and the game
     * gets no reward message.
     */
    public void ShowRewardVideoUnityAds() {
        Log.w("tag", "show UnityAds video unity ads!");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (UnityAds.isReady("rewardedVideo")) {
                        UnityAds.show(MainActivity.this, "rewardedVideo");
                    } else if (UnityAds.isReady("video")) {
                        UnityAds.show(MainActivity.this, "video");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True when either placement used by ShowRewardVideoUnityAds is ready. Below API 9, where
     * Unity Ads is never initialised, it returns false without asking the SDK.
     */
    public boolean IsUnityAdsReady() {
        if (API_LEVEL < 9) {
            return false;
        }
        try {
            return UnityAds.isReady("rewardedVideo") || UnityAds.isReady("video");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!purchaseHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Memory and API level are read before super.onCreate, each in its own try, so one failing
        // does not skip the other.
        try {
            phoneMemory = _GetPhoneMemory(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            API_LEVEL = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        try {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();

        }

        Var.CheckIds(this);
        // One preferences file holds both the ads-free and notification flags; notifications
        // default to on and ads-free to off.
        prefs = getSharedPreferences("adsFree", MODE_PRIVATE);
        adsFree = prefs.getBoolean("adsFree", false);
        isNotificationOn = prefs.getBoolean("notification", true);

        Platform.setFull_Admob_ID("YOUR_ADMOB_FULLSCREEN_ID");
        Platform.onCreate(this, false, true);
        // With server time, the listener fills DGlobalPrefences.serverTime asynchronously, and
        // until it fires serverTime keeps its previous value. Otherwise serverTime is the device
        // clock in seconds.
        if (Var.isUsingServerTime) {
            Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {
                @Override
                public void onServerTimeRecived(long time) {
                    // Server seconds plus the local time-zone offset. The log shows whole days and
                    // seconds into the day; for example, 90000 prints 1 and 3600.
                    DGlobalPrefences.serverTime = time + DGlobalPrefences.GetTimeZoneOffsetSecond();
                    LogUtils.out("--servertime: " + (DGlobalPrefences.serverTime / (24 * 3600)) + "  " + (DGlobalPrefences.serverTime % (24 * 3600)));
                }
            });
        } else
            DGlobalPrefences.serverTime = System.currentTimeMillis() / 1000;

        // When the platform's full-screen ad closes by itself, Unity is told in the same way as
        // for a back-key dismissal in onKeyDown.
        Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() {
            @Override
            public void onFullSCreenClosed() {
                LogUtils.out("doodle platform full screen closed!");
                UnityPlayer.UnitySendMessage("Platform", "HideFullScreenSmallFromAndroid", "");
            }
        });
        // MATCH_PARENT in both directions, so the inflated layout covers the whole window on top of
        // the existing content.
        addContentView(getLayoutInflater().inflate(R.layout.main, null), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Looked up in the layout just added above; MyHandler hides it later.
        fakeLoading = findViewById(R.id.fake_loading);
        endLoadingTime = System.currentTimeMillis() + 5000;

        // create a billing handler
        purchaseHelper = new PurchaseHelper(this);

        // Clears any shown reminders and pending alarms when the game opens; onPause schedules
        // them again.
        MyReceiver.cancelAll(this);
        Log.w("tag", "==== UnityAds onCreate initialize111: " + API_LEVEL);
        // Unity Ads is set up only on API 9 and up. The activity is both the init listener and the
        // global listener, so finish callbacks reach onUnityAdsFinish.
        if (API_LEVEL >= 9) {
            try {
                UnityAds.initialize(this, "YOUR_UNITY_ADS_GAME_ID", this);
                UnityAds.setListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        new ShowAdView(this);
    }

    @Override
    protected void onStart() {
        // The Flurry session opened here is closed in onStop, matching the activity's visible
        // lifetime.
        super.onStart();
        Log.i("doodle", "onstart");
        Platform.onStart();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("doodle", "onpause");

        // Reminders are scheduled each time the game leaves the foreground. Because add reuses
        // request codes 0–5 with FLAG_UPDATE_CURRENT, repeated pauses replace the same six alarms
        // rather than stacking them.
        if (isNotificationOn) {
            MyReceiver.add(this);
        }

        Platform.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("doodle", "onresume");
        Platform.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("doodle", "onstop");

        FlurryAgent.onEndSession(this);
        Platform.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i("doodle", "ondestroy");
        Platform.onDestroy();

        purchaseHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first dismisses a showing small full-screen ad, tells Unity and consumes the key;
        // otherwise normal back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (internalIsFullScreenSmallShowing()) {
                internalHideFullScreenSmall();
                UnityPlayer.UnitySendMessage("Platform", "HideFullScreenSmallFromAndroid", "");
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Splits the '#'-separated list into PurchaseHelper.coinSkus before posting
     * HANDLER_BILLING_CREATE, so createBilling sees the SKUs. For example, "a#b" gives two SKUs,
     * and an empty string gives one empty SKU.
     */
    public void internalCreateBilling(String skus) {

        purchaseHelper.coinSkus = skus.split("#");

        Log.w("tag", "internalCreateBillingCalled, parameter=" + skus);
        for (int i = 0; i < purchaseHelper.coinSkus.length; i++) {
            Log.w("tag", "coin sku item:" + purchaseHelper.coinSkus[i]);
        }
        myHandler.sendEmptyMessage(HANDLER_BILLING_CREATE);
    }

    public void internalBilling(String item_id) {
        // The item id rides in msg.obj and reaches callBilling on the main thread.
        myHandler.sendMessage(myHandler.obtainMessage(MSG_CALL_BILLING, item_id));
    }

    public void internalShowFeatureView() {
        Log.i("tag", " adsFree=" + adsFree);
        if (adsFree)
            return;
        myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
    }

    public void internalHideFeatureView() {
        myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_HIDE);
    }

    /**
     * Ads-free users always get false, whatever the platform reports.
     */
    public boolean internalIsFulScreenSmallReady() {
        Log.i("tag", " adsFree=" + adsFree);
        if (adsFree)
            return false;
        return Platform.isFullScreenSmallIsReady();
    }

    public boolean internalIsFullScreenSmallShowing() {
        return Platform.isFullScreenSmallShowing();
    }

    public void internalShowFullScreenExitSmall() {
        Log.i("tag", " adsFree=" + adsFree);
        if (adsFree)
            return;
        myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW);
    }

    public void internalShowFullScreenSmall() {
        Log.i("tag", " adsFree=" + adsFree);
        if (adsFree)
            return;
        myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_SHOW);
    }

    public void internalHideFullScreenSmall() {
        myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
    }

    public boolean internalIsAdsFree() {
        return adsFree;
    }

    /**
     * Returns -1 once the small full-screen ad is ready. Otherwise it returns the milliseconds
     * left to the loading deadline: 1.2 s after onCreate it gives 3800, and after the deadline the
     * value turns negative.
     */
    public long internalGetTimeLeft() {
        if (Platform.isFullScreenSmallIsReady())
            return -1;
        else
            return endLoadingTime - System.currentTimeMillis();
    }

    public void internalHideFakeLoading() {
        Log.i("tag", "internalHideFakeLoading");
        myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);
    }

    /**
     * Seconds value kept by the server-time setup in onCreate; bonus methods below read the same
     * field.
     */
    public long internalGetServerTime() {
        Log.i("tag", " get server time:" + DGlobalPrefences.serverTime);
        return DGlobalPrefences.serverTime;
    }

    public void internalMoreGames() {
        myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
    }

    public void internalRating() {
        Log.i("tag", " rating game");
        myHandler.sendEmptyMessage(HANDLER_RATING);
    }

    public void flurryLogEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }

    public void flurryLogEventMap(String eventName, String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        FlurryAgent.logEvent(eventName, map);
    }

    /**
     * Bonus day count derived from serverTime; internalSetBonusCount records the current day
     * through the same helper.
     */
    public int internalGetBonusCount() {
        return DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime);
    }

    public int internalGetBonusAlreadyGet() {
        return DGlobalPrefences.GetBonusAlreadyGet();
    }

    public void internalSetBonusCount() {
        DGlobalPrefences.SetBonusDay(DGlobalPrefences.serverTime);
    }

    public String getModel() {
        return Build.MODEL;
    }

    public int getAPILevel() {
        return API_LEVEL;
    }

    public long getPhoneMemory() {
        return phoneMemory;
    }

    public boolean isNotificationOn() {
        return isNotificationOn;
    }

    private boolean isNotificationOn = true;

    /**
     * Changes only the flag and its preference; commit writes synchronously. Alarms already
     * scheduled stay until setNotificationAlarm runs.
     */
    public void setNotificationStatus(boolean isOpen) {
        Log.w("Notification", "setNotificationStatus: " + isOpen);

        isNotificationOn = isOpen;
        try {
            prefs.edit().putBoolean("notification", isNotificationOn).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels every reminder and notification, then reschedules only if notifications are on.
     * Calling it after setNotificationStatus(false) therefore removes the pending alarms.
     */
    public void setNotificationAlarm() {
        MyReceiver.cancelAll(this);
        if (isNotificationOn)
            MyReceiver.add(this);
    }

    /**
     * Reports currently available RAM, not total. Shifting by 20 turns bytes into megabytes, e.g.
     * 1610612736 >> 20 = 1536, and any failure returns 0.
     */
    public long _GetPhoneMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info.availMem >> 20;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Runs on the UI thread. A null, empty, missing or non-regular image path falls back to a text
     * share with the score and store link. Otherwise the PNG is exposed through a FileProvider
     * whose authority is the package name plus ".fileprovider", which must match the provider
     * declared in the manifest.
     */
    public void shareImage(final String imagePath, final String shareContent, final int score) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent share = new Intent(Intent.ACTION_SEND);

                boolean isTxtShare = false;
                if (imagePath == null || imagePath.equals("")) {
                    isTxtShare = true;
                } else {
                    File file = new File(imagePath);
                    if (!file.exists() || !file.isFile()) {
                        isTxtShare = true;
                    }
                }
                if (isTxtShare) {
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, shareContent + "\"" + MainActivity.this.getString(R.string.app_name) + "\" This game is so AWESOME！My best score is " + score +
                            ",come and beat me now！Download from Google Play! https://play.google.com/store/apps/details?id="
                            + MainActivity.this.getPackageName() + "&referrer=utm_source%3Dshare");
                } else {
                    share.setType("image/png");
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".fileprovider", new File(imagePath)));
                }

                share.putExtra(Intent.EXTRA_SUBJECT, MainActivity.this.getString(R.string.app_name));
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(share, "Share image using"));
            }
        });
    }

    /**
     * Posted through MyHandler so the toast is made on the main thread whatever thread calls it. A
     * null message is dropped there, and showToastShort works the same way.
     */
    public void showToastLong(String message) {
        try {
            myHandler.sendMessage(myHandler.obtainMessage(HANDLER_SHOW_TOAST_LONG, message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToastShort(String message) {
        try {
            myHandler.sendMessage(myHandler.obtainMessage(HANDLER_SHOW_TOAST_SHORT, message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False when there is no active network, when the network is not connected, or when the
     * service lookup throws.
     */
    public boolean CheckNetworkAccess() {
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Skips the preference write when the value is unchanged; commit writes synchronously.
     */
    public void setAdsFree(boolean value) {
        if (adsFree == value)
            return;
        adsFree = value;
        try {
            prefs.edit().putBoolean("adsFree", adsFree).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////
    private MyHandler myHandler = new MyHandler();

    /**
     * Created as a field while the framework builds the activity on the main thread, so it is
     * bound to the main looper and turns posted codes into UI and SDK work. One outer try wraps
     * the switch, so a failing message is logged and later messages still run.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_CALL_BILLING:
                        MainActivity.this.purchaseHelper.callBilling((String) msg.obj);
                        break;
                    case HANDLER_RATING:
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        // If no app handles the market: URI, a toast appears instead of a crash.
                        marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        try {
                            startActivity(marketIntent);
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Market Not Work", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case HANDLER_MOREGAMES:
                        // Platform requests go to the platform's own handler with its numeric
                        // codes, and only while the platform has an activity; otherwise the
                        // request is dropped.
                        if (Platform.getActivity() != null)
                            Platform.getHandler(MainActivity.this).sendEmptyMessage(2);
                        break;
                    case HANDLER_FEATURE_VIEW_SHOW:
                        LogUtils.out("show feature view!");
                        if (Platform.getActivity() != null)
                            Platform.getHandler(MainActivity.this).sendMessage(Message.obtain(Platform.getHandler(MainActivity.this), 5, Var.FEATURE_VIEW_RECT_BOTTOM_CENTER));

                        break;
                    case HANDLER_FEATURE_VIEW_HIDE:
                        if (Platform.getActivity() != null)
                            Platform.getHandler(MainActivity.this).sendEmptyMessage(6);
                        break;
                    case HANDLER_FAKE_LOADING_HIDE:
                        fakeLoading.setVisibility(View.GONE);
                        break;
                    case HANDLER_FULL_SCREEN_SMALL_SHOW:
                        if (Platform.getActivity() != null)
                            Platform.getHandler(MainActivity.this).sendEmptyMessage(9);
                        break;
                    case HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
                        LogUtils.out("show full screen small exit!");
                        if (Platform.getActivity() != null) {
                            Platform.getHandler(MainActivity.this).sendMessage(Platform.getHandler(MainActivity.this).obtainMessage(17, true));
                        }
                        break;
                    case HANDLER_FULL_SCREEN_SMALL_HIDE:
                        LogUtils.out("hide full screen small");
                        if (Platform.getActivity() != null)
                            Platform.getHandler(MainActivity.this).sendEmptyMessage(16);
                        break;
                    case HANDLER_BILLING_CREATE:
                        LogUtils.out("handler billing create");
                        purchaseHelper.createBilling();
                        break;
                    case HANDLER_SHOW_TOAST_LONG:
                        if (msg.obj != null)
                            Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    case HANDLER_SHOW_TOAST_SHORT:
                        if (msg.obj != null)
                            Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
