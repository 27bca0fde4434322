/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which is the host
 * engine and cannot be had here. It is a plain FrameLayout; the constructor sets currentActivity,
 * and UnitySendMessage keeps and logs each message sent to the game's scripts so tests can read it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Each message sent to Unity, as {gameObject, method, argument}, oldest first. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    private final Bundle settings = new Bundle();

    public UnityPlayer(ContextWrapper context) {
        super(context);
        currentActivity = (Activity) context;
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        messages.add(new String[] {gameObject, method, arg});
        Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + method + "(" + arg + ")");
    }

    public Bundle getSettings() {
        return settings;
    }

    /**
     * Only logs here; Unity's quit shuts the player down.
     */
    public void quit() {
        Log.i("UnityPlayer", "quit");
    }

    /**
     * Only logs here; Unity's pause halts the game.
     */
    public void pause() {
        Log.i("UnityPlayer", "pause");
    }

    public void resume() {
        Log.i("UnityPlayer", "resume");
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** The engine takes every input event. */
    public boolean injectEvent(InputEvent event) {
        return true;
    }
}
