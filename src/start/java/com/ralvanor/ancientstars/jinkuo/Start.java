/*
 * Runs one scripted session of the whole app. run reads the U8 server port from the packaged U8
 * configuration, starts a local U8Server on it, launches PrivacyActivity, and calls settle after
 * the launch and after each script line. settle keeps idling the main looper, and report prints
 * whatever has newly appeared. When report sees an intent that is not a view intent, it builds
 * MainActivity from it and makes that the current activity. From then on, the script's game calls
 * go to that activity, while back and tap work on any activity or dialog. main runs this class
 * through JUnitCore once and exits with 0 only if the run passed.
 */
package com.ralvanor.ancientstars.jinkuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.u8.server.U8Server;
import com.unity3d.privacy.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * The start: launches the app under Robolectric, the host, through its launcher PrivacyActivity
 * as Android would, with the U8 server stand-in on this machine. Then it plays the game's Unity
 * scripts and the player's taps from the file named by the system property start.file, one call a
 * line, and prints every Unity message, toast and dialog that results:
 *   login | logout | pay ten, comma, separated, arguments | submitRoleJinKuo seven, arguments
 *   back | tap TEXT (the button of the dialog that is showing)
 * It is not a test: main runs it once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebViewShadow.class)
public class Start {

    /**
     * The order in which buttons are searched by tap and listed by describe: positive, then
     * negative, then neutral; tap clicks the first one whose text matches.
     */
    private static final int[] BUTTONS = {
            DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};

    /**
     * Receives the back key. It starts as the PrivacyActivity and is replaced by the game once
     * report builds it.
     */
    private Activity current;

    /**
     * Stays null until report builds MainActivity from a started intent. Until then, every script
     * call other than tap and back prints "the game is not running".
     */
    private MainActivity game;

    /**
     * How many of Robolectric's shown dialogs have been printed already. The shown list only
     * grows, so report prints the entries from this index on.
     */
    private int dialogsSeen;

    /**
     * How many toasts have been printed, compared with the growing shown-toast count.
     */
    private int toastsSeen;

    public static void main(String[] args) {
        // Running through JUnitCore lets RobolectricTestRunner set up the Android environment
        // before run executes. Each failure's stack trace goes to stderr.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Properties config = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("u8_developer_config.properties")) {
            config.load(in);
        }
        U8Server server = new U8Server(new URL(config.getProperty("U8_SERVER_URL")).getPort());
        try {
            System.out.println("Launch PrivacyActivity");
            // setup drives the create, start and resume steps. The settle after it prints the
            // privacy activity's first dialogs and toasts before any script line runs.
            current = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
            settle();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("start.file")))) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    call(line);
                    settle();
                }
            }
        } finally {
            // Stops the server even when a script line throws.
            server.stop();
        }
    }

    private void call(String line) {
        // Splits only at the first space. For example, "pay a, 6, ..." gives the name "pay" and
        // the rest, which is split on commas and each part trimmed. tap takes the whole rest as
        // the button text, so that text may contain commas.
        String[] words = line.split(" ", 2);
        String[] args = words.length > 1 ? words[1].split(",") : new String[0];
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i].trim();
        }
        if (words[0].equals("tap")) {
            tap(words.length > 1 ? words[1].trim() : "");
        } else if (words[0].equals("back")) {
            // A full press is sent as a down event followed by an up event.
            current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (game == null) {
            System.out.println("  the game is not running");
        } else if (words[0].equals("login")) {
            game.login();
        } else if (words[0].equals("logout")) {
            game.logout();
        } else if (words[0].equals("pay") && args.length == 10) {
            game.pay(args[0], Integer.parseInt(args[1]), args[2], args[3], args[4], args[5], args[6],
                    Integer.parseInt(args[7]), args[8], args[9]);
        } else if (words[0].equals("submitRoleJinKuo") && args.length == 7) {
            game.submitRoleJinKuo(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3], args[4],
                    args[5], args[6]);
        } else {
            System.out.println("  unknown call");
        }
    }

    private void tap(String text) {
        // Only the most recent dialog is searched, and only while it is still showing. The button
        // text must match exactly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            for (int which : BUTTONS) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getText().toString().equals(text)) {
                    button.performClick();
                    return;
                }
            }
        }
        System.out.println("  no button " + text + " is showing");
    }

    /** Runs the main looper, while the SDK's threads go on, until nothing happens for a while. */
    private void settle() throws InterruptedException {
        // quiet counts rounds in which nothing new was reported. A report resets it to 0, and the
        // loop's increment makes it 1, so settle returns after nine more quiet rounds of about 50
        // ms each. The sleep gives the SDK's background threads time to post their results to the
        // main looper.
        for (int quiet = 0; quiet < 10; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (report()) {
                quiet = 0;
            }
            Thread.sleep(50);
        }
    }

    private boolean report() {
        boolean happened = false;
        while (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen++;
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            happened = true;
        }
        // Prints each newly shown dialog in the order it was shown, advancing dialogsSeen as it
        // goes.
        while (ShadowDialog.getShownDialogs().size() > dialogsSeen) {
            describe(ShadowDialog.getShownDialogs().get(dialogsSeen++));
            happened = true;
        }
        // getNextStartedActivity removes the intent it returns, so each start is reported only
        // once.
        Intent started = shadowOf(current).getNextStartedActivity();
        if (started != null) {
            happened = true;
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                System.out.println("Opens " + started.getDataString());
            } else {
                // Any intent that is not a view intent is built as MainActivity, whatever its
                // component names, and becomes both game and current.
                System.out.println("Starts " + started.getComponent().getClassName());
                game = Robolectric.buildActivity(MainActivity.class, started).setup().get();
                current = game;
            }
        }
        return happened;
    }

    private static void describe(Dialog dialog) {
        if (!(dialog instanceof AlertDialog)) {
            System.out.println("Dialog");
            return;
        }
        ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
        // A custom title TextView takes precedence over the plain title.
        CharSequence title = shadow.getCustomTitleView() instanceof TextView
                ? ((TextView) shadow.getCustomTitleView()).getText() : shadow.getTitle();
        StringBuilder text = new StringBuilder("Dialog: ").append(title);
        // The line reads like "Dialog: title / message [A] [B]". The message appears only when it
        // is non-empty, and a button is listed only when it is visible.
        if (shadow.getMessage() != null && shadow.getMessage().length() > 0) {
            text.append(" / ").append(shadow.getMessage());
        }
        for (int which : BUTTONS) {
            Button button = ((AlertDialog) dialog).getButton(which);
            if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                text.append(" [").append(button.getText()).append("]");
            }
        }
        System.out.println(text);
    }
}
