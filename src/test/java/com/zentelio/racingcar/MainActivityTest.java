/*
 * Drives MainActivity under Robolectric, launched afresh before each test, and checks its work by
 * what reaches the log, the toasts, the alarm manager, the notification manager and the started
 * intents. Messages to the game's scripts show up under the Unity tag as
 * "GameObject.Method(argument)" because UnityPlayer.UnitySendMessage logs them that way, while
 * Platform, Store and FlurryAgent write their own tags. Work posted to the main looper, including
 * messages to Platform's handler, runs only when a test calls idle or idleFor. Platform's small
 * full screen turns ready only 3000 ms after its onCreate, which is why several tests advance the
 * looper 3 s. restart replaces the activity with a new instance, so a test can check what is kept
 * across launches.
 */
package com.zentelio.racingcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dm.doodlestorelibrary.Store;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application context whose AlarmManager, ActivityManager, ConnectivityManager and
     * NotificationManager shadows the tests read and set.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both fields are set by launch and are replaced on every restart, so a test must use the
     * instance restart returns.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so each test begins with a
        // resumed activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Runs only the tasks already due on the main looper; delayed ones, such as Platform's 3000 ms
     * readiness, still wait for idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the messages logged under tag, oldest first; the log is not cleared within a test,
     * so contains and frequency see every earlier line.
     */
    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Pauses, stops and destroys the current instance before building a new one, so
     * Platform.onDestroy drops its pending callbacks first; anything a test expects to survive
     * must be kept outside the old object.
     */
    private MainActivity restart() {
        controller.pause().stop().destroy();
        launch();
        return activity;
    }

    /**
     * The alarms currently set in the application's AlarmManager shadow.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    @Test
    public void launchShowsGameAndLoadingAndStartsServices() {
        // UnityPlayer's constructor records the activity that built it, so identity shows the
        // activity created its own player.
        assertTrue(UnityPlayer.currentActivity == activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fake_loading).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // UnityAds.initialize marks rewardedVideo and video ready at once, so readiness needs no
        // idling.
        assertTrue(activity.IsUnityAdsReady());
        // The session must be the first Flurry line after launch; the analytics test shows it ends
        // on stop.
        assertEquals("session start", log("Flurry").get(0));
        // Platform.onCreate stores its activity, so this shows the activity handed itself to the
        // ad platform.
        assertTrue(Platform.getActivity() == activity);
    }

    @Test
    public void launchClearsReminders() {
        // Six alarms are set on one instance; the next launch is expected to cancel every one of
        // them.
        restart().setNotificationAlarm();
        assertEquals(6, alarms().size());
        restart();
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void fakeLoadingCountsDownUntilFullScreenReadyThenHides() throws InterruptedException {
        // Just after launch the countdown must be under 5000 ms; the 4000 lower bound leaves room
        // for the time setup took.
        long left = activity.internalGetTimeLeft();
        assertTrue(left > 4000 && left <= 5000);
        // A real 20 ms sleep, with the looper not advanced, must still lower the value, so the
        // countdown follows real elapsed time.
        Thread.sleep(20);
        assertTrue(activity.internalGetTimeLeft() < left);
        // Three seconds of looper time pass Platform's 3000 ms load delay; from then on the
        // countdown is expected to read -1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-1, activity.internalGetTimeLeft());
        activity.internalHideFakeLoading();
        // Hiding is expected to be posted to the UI thread, so the view only turns GONE after
        // idling.
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.fake_loading).getVisibility());
    }

    @Test
    public void rewardedVideoRewardsOnlyACompletedView() {
        // UnityAds.show reports rewardedVideo as started and then completed, and that completion
        // is expected to be passed on to the scripts.
        activity.ShowRewardVideoUnityAds();
        idle();
        assertTrue(log("Unity").contains("Platform.UnityAdsCallBack(rewardedVideo)"));
        // A skipped finish must only toast; nothing about the video placement may reach the
        // scripts.
        activity.onUnityAdsFinish("video", UnityAds.FinishState.SKIPPED);
        assertEquals("Sorry, can't get reward if you skipped!", ShadowToast.getTextOfLatestToast());
        assertFalse(log("Unity").contains("Platform.UnityAdsCallBack(video)"));
    }

    @Test
    public void purchaseIsUnpaidWithoutStoreAndPaidPurchaseReachesGoodsAndVerify() throws Exception {
        // A result that arrives before any store exists must not throw;
        // PurchaseHelper.handleActivityResult answers false while store is null.
        activity.onActivityResult(1, 0, null);
        // SKUs arrive as one '#'-separated string, here the two coins_a and coins_b.
        activity.internalCreateBilling("coins_a#coins_b");
        // Store.purchase always answers BILLING_UNAVAILABLE with the debug message "no billing
        // service", so the purchase is logged unpaid and no success reaches Unity.
        activity.internalBilling("coins_b");
        idle();
        assertTrue(log("Store").contains("unpaid: no billing service"));
        assertFalse(log("Unity").toString().contains("OnPurchaseSuccess"));

        // Reads the activity's purchaseHelper field by reflection to reach the Store that
        // createBilling built.
        PurchaseHelper helper = ReflectionHelpers.getField(activity, "purchaseHelper");
        // purchaseState 0 is PURCHASED; the token, payload and both account ids are what the
        // certify message below must carry.
        Purchase paid = new Purchase("{\"productId\":\"coins_b\",\"packageName\":\"com.zentelio.racingcar\","
                + "\"purchaseToken\":\"tok\",\"developerPayload\":\"pay\",\"purchaseState\":0,"
                + "\"obfuscatedAccountId\":\"acc\",\"obfuscatedProfileId\":\"pro\"}", "sig");
        // Calls the listener as the billing library would with an OK result; Store then passes the
        // purchase to each goods whose SKU it lists and afterwards to the verify listener.
        helper.store.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                Collections.singletonList(paid));
        // Only the goods for coins_b succeeds; verification sends product, package, token,
        // payload, account id and profile id, joined by '#'.
        assertTrue(log("Unity").contains("Platform.OnPurchaseSuccess(coins_b)"));
        assertFalse(log("Unity").contains("Platform.OnPurchaseSuccess(coins_a)"));
        assertTrue(log("Unity").contains("Platform.Callback_CertifyPurchase(coins_b#com.zentelio.racingcar#tok#pay#acc#pro)"));

        // Store claims only its REQUEST_CODE, 10001; any other code is left to the activity.
        assertTrue(helper.handleActivityResult(Store.REQUEST_CODE, 0, null));
        assertFalse(helper.handleActivityResult(1, 0, null));
    }

    @Test
    public void adPlatformShowsAndHidesItsScreens() {
        activity.internalShowFeatureView();
        activity.internalHideFeatureView();
        activity.internalMoreGames();
        activity.internalShowFullScreenSmall();
        idle();
        // 81 is Gravity.BOTTOM (80) | CENTER_HORIZONTAL (1), the value of
        // Var.FEATURE_VIEW_RECT_BOTTOM_CENTER; no full screen line appears because the 3000 ms
        // load delay has not passed yet.
        assertEquals(List.of("feature view shown, gravity 81", "feature view hidden", "more games"), log("Platform"));
        assertFalse(activity.internalIsFulScreenSmallReady());
        assertFalse(activity.internalIsFullScreenSmallShowing());

        // Past the load delay the small full screen is ready, and the exit variant (message 17)
        // shows it as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.internalIsFulScreenSmallReady());
        activity.internalShowFullScreenExitSmall();
        idle();
        assertTrue(activity.internalIsFullScreenSmallShowing());
        // Hiding closes it, and the activity is expected to tell the scripts through
        // HideFullScreenSmallFromAndroid.
        activity.internalHideFullScreenSmall();
        idle();
        assertFalse(activity.internalIsFullScreenSmallShowing());
        assertTrue(log("Unity").contains("Platform.HideFullScreenSmallFromAndroid()"));

        activity.internalShowFullScreenSmall();
        idle();
        // Back while the small full screen shows must be consumed (true) and must close it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertFalse(activity.internalIsFullScreenSmallShowing());
        assertEquals(3, Collections.frequency(log("Unity"), "Platform.HideFullScreenSmallFromAndroid()"));
    }

    @Test
    public void adsFreeIsKeptAcrossRestartAndShowsNoAds() {
        // The ads-free flag must outlive the instance, so a new launch reads it back.
        activity.setAdsFree(true);
        MainActivity restarted = restart();
        assertTrue(restarted.internalIsAdsFree());
        // Even past the 3000 ms load delay no full screen may be ready, and no feature view or
        // full screen show may reach Platform's log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(restarted.internalIsFulScreenSmallReady());
        restarted.internalShowFeatureView();
        restarted.internalShowFullScreenSmall();
        restarted.internalShowFullScreenExitSmall();
        idle();
        assertFalse(restarted.internalIsFullScreenSmallShowing());
        assertFalse(log("Platform").toString().contains("shown"));
    }

    @Test
    public void serverTimeAndDailyBonusRun() {
        // Expected server time is epoch seconds plus the zone offset in seconds; 1 s of slack
        // covers a second boundary between the two readings.
        long expected = System.currentTimeMillis() / 1000 + TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        assertTrue(Math.abs(activity.internalGetServerTime() - expected) <= 1);

        // Days are serverTime / 86400, so 20000 * 86400 + 100 falls on day 20000; the second set
        // on that day changes nothing, leaving count 1 and already-got 1.
        long day = 20000;
        DGlobalPrefences.serverTime = day * 86400 + 100;
        assertEquals(0, activity.internalGetBonusCount());
        activity.internalSetBonusCount();
        activity.internalSetBonusCount();
        assertEquals(1, activity.internalGetBonusCount());
        assertEquals(1, activity.internalGetBonusAlreadyGet());

        // On day 20001 the bonus is not yet taken and the run of 1 is still alive; setting it
        // extends the run to 2.
        DGlobalPrefences.serverTime = (day + 1) * 86400 + 5;
        assertEquals(0, activity.internalGetBonusAlreadyGet());
        assertEquals(1, activity.internalGetBonusCount());
        activity.internalSetBonusCount();
        assertEquals(2, activity.internalGetBonusCount());

        // Day 20003 skips day 20002, so the count reads 0 and a set starts a new run at 1.
        DGlobalPrefences.serverTime = (day + 3) * 86400;
        assertEquals(0, activity.internalGetBonusCount());
        activity.internalSetBonusCount();
        assertEquals(1, activity.internalGetBonusCount());
    }

    @Test
    public void ratingOpensStorePageOrToasts() {
        activity.internalRating();
        idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The store page is opened by a market URI carrying the application id.
        assertEquals("market://details?id=com.zentelio.racingcar", market.getDataString());

        // checkActivities(true) makes starting an intent that nothing resolves throw, so the
        // market intent fails and the activity is expected to answer with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.internalRating();
        idle();
        assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void analyticsLogsSessionPerVisiblePeriodAndEvents() {
        activity.flurryLogEvent("race_start");
        activity.flurryLogEventMap("race_end", "car", "red");
        // Events go out with the session open; pause and stop are expected to end it last.
        controller.pause().stop();
        assertEquals(List.of("session start", "event race_start", "event race_end {car=red}", "session end"), log("Flurry"));
    }

    @Test
    public void deviceReportsModelApiMemoryAndNetwork() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 1536 << 20 bytes is 1536 MiB, so getPhoneMemory is expected in MiB; the restart comes
        // after setting it, so a value read at launch also sees it.
        info.availMem = 1536L << 20;
        shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        MainActivity restarted = restart();
        assertEquals(Build.MODEL, restarted.getModel());
        // 35 is the SDK level that Robolectric emulates in this run.
        assertEquals(35, restarted.getAPILevel());
        assertEquals(1536, restarted.getPhoneMemory());
        assertTrue(restarted.CheckNetworkAccess());
        // With no active network, access must be reported false.
        shadowOf(context.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(restarted.CheckNetworkAccess());
    }

    @Test
    public void remindersFollowTheSwitch() {
        // The switch must survive a restart; while off, neither setNotificationAlarm nor pausing
        // may leave any alarm set.
        activity.setNotificationStatus(false);
        MainActivity restarted = restart();
        assertFalse(restarted.isNotificationOn());
        restarted.setNotificationAlarm();
        controller.pause();
        assertTrue(alarms().isEmpty());

        restarted.setNotificationStatus(true);
        restarted.setNotificationAlarm();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(6, alarms.size());
        // Reminders are expected 0, 1, 2, 3, 4 and 7 days after today's midnight at 19:00; for
        // example the sixth is due at todayZero + 7 * 86400000 + 19 * 3600000 ms.
        int[] days = {0, 1, 2, 3, 4, 7};
        for (int i = 0; i < 6; i++) {
            long offset = alarms.get(i).getTriggerAtMs() - (MyReceiver.todayZero() + days[i] * 86400000L + 19 * 3600000L);
            // The first fires exactly at 19:00; each later one may fall up to 54 minutes after it.
            assertTrue(offset >= 0 && offset <= 54 * 60000 && (i > 0 || offset == 0));
        }
    }

    @Test
    public void receiverPostsTheReminderTextOfItsId() {
        MyReceiver receiver = new MyReceiver();
        // Each notification is posted under its id; id 1 is expected to show text[1] and id 4 to
        // show text[0].
        receiver.onReceive(context, new Intent().putExtra("id", 1));
        receiver.onReceive(context, new Intent().putExtra("id", 4));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification second = shadowOf(manager).getNotification(1);
        assertEquals(MyReceiver.text[1], second.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Racing Car", second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyReceiver.text[0], shadowOf(manager).getNotification(4).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void shareSendsTextWithoutAFileAndImageWithOne() throws Exception {
        // An empty path shares plain text: the message, the quoted game name, the score and the
        // store link, wrapped in a chooser whose EXTRA_INTENT holds the real intent.
        activity.shareImage("", "Look! ", 4200);
        idle();
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        String body = text.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith("Look! \"Racing Car\"") && body.contains("4200") && body.contains("id=com.zentelio.racingcar"));

        // A real file is shared as image/png through a content URI that must read back its three
        // bytes.
        File image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        activity.shareImage(image.getPath(), "", 1);
        idle();
        Intent picture = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", picture.getType());
        Uri stream = picture.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(3, activity.getContentResolver().openInputStream(stream).readAllBytes().length);
    }

    @Test
    public void toastsShowAndDropNull() {
        activity.showToastLong("long one");
        idle();
        assertEquals("long one", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        activity.showToastShort("short one");
        // A null message is dropped, so only two toasts are shown in all and the short one is the
        // latest.
        activity.showToastShort(null);
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
