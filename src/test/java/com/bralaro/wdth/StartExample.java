package com.bralaro.wdth;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.bralaro.net.ApiConfig;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.game.MVMainActivity;
import com.bralaro.server.GameServer;
import com.bralaro.util.ResUtil;
import com.galrodex.xgame.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the app in its host, with Robolectric standing for Android and the
 * game-server stand-in on this machine. The launcher starts the SDK through com.galrodex.platform,
 * then the game's script opens the login view.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Runs the launcher as the app would start, against a local game server, then follows the
     * login view the SDK opens.
     */
    @Test
    public void start() throws Exception {
        GameServer server = new GameServer();
        // The server must exist and its URL must be set before the launcher starts, because the
        // SDK contacts it during start-up.
        ApiConfig.setBaseUrl(server.getBaseUrl());
        UnityPlayerNativeActivity launcher = Robolectric.buildActivity(UnityPlayerNativeActivity.class)
                .create().start().resume().get();
        // The sleep gives background work time to finish, and idle then runs the callbacks it
        // posted to the main looper.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Launcher shown: " + launcher.getClass().getName()
                + ", SDK started: " + (BralaRoSDK.getInstance().getActivity() == launcher));

        BralaRoSDK.getInstance().popLoginView();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MVMainActivity sdkPage = Robolectric.buildActivity(MVMainActivity.class, next).setup().get();
        Fragment page = sdkPage.getSupportFragmentManager().findFragmentById(ResUtil.getViewId("content"));
        System.out.println("Then shown: " + sdkPage.getClass().getName() + " with page "
                + page.getClass().getName());
        server.stop();
    }
}
