/*
 * Launches MainActivity and calls its public methods by reflection in the order a game session
 * would, printing each call and any answer next to the log output.
 */
package com.zentelio.racingcar;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/**
 * The start: launches MainActivity by the manifest and plays the Unity scripts' part, calling the
 * activity's public methods by name as the engine does. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        // Sends every Log line to standard output, so the Unity, Store, Platform and Flurry lines
        // print between the calls.
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // UnityPlayer's constructor stored the launched activity here.
        Activity game = UnityPlayer.currentActivity;
        call(game, "internalCreateBilling", "coins_small#coins_big");
        call(game, "internalBilling", "coins_big");
        call(game, "ShowRewardVideoUnityAds");
        call(game, "internalGetServerTime");
        call(game, "internalGetBonusCount");
        call(game, "internalHideFakeLoading");
        controller.pause().stop().destroy();
    }

    /**
     * Matches a public method whose parameter types equal the arguments' runtime classes exactly,
     * so an int parameter is never matched by a boxed value and a null argument throws; it then
     * idles the main looper so posted work runs before the next call.
     */
    private static void call(Activity game, String name, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        Method method = game.getClass().getMethod(name, types);
        System.out.println("Unity calls " + name);
        Object answer = method.invoke(game, args);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Void methods print nothing further.
        if (method.getReturnType() != void.class) {
            System.out.println(name + " answers " + answer);
        }
    }
}
