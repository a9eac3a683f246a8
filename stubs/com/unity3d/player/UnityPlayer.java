/*
 * Stand-in for the Unity engine's UnityPlayer (the host engine, not rebuilt here): it holds the
 * running game activity and, in place of the C# scripts, prints each message sent to a script
 * object as one line and keeps it to be read back.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent so far, as "Object.Method(argument)". */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        String message = gameObject + "." + method + "(\"" + argument + "\")";
        synchronized (messages) {
            messages.add(message);
        }
        System.out.println("UnitySendMessage " + message);
    }
}
