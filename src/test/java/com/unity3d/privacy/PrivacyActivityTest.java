/*
 * Drives PrivacyActivity under Robolectric, with LoadingWebViewShadow in place of the WebView
 * shadow, through its privacy prompt. Each test starts the activity with launch and then acts on
 * the latest AlertDialog. It reads acceptance back from the PlayerPrefs shared preferences, and
 * reads where the activity went from the shadow's next started intent.
 */
package com.unity3d.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvanor.ancientstars.jinkuo.LoadingWebViewShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebViewShadow.class)
public class PrivacyActivityTest {

    /**
     * The accepting path is expected to start the activity with this class name; tests compare it
     * with the started intent's component.
     */
    private static final String GAME = "com.ralvanor.ancientstars.jinkuo.MainActivity";

    private PrivacyActivity launch() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // Runs the tasks queued on the main looper, so work the activity posted during setup has
        // happened before a test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private boolean accepted() {
        // The default is false, so a run that never stored the key reads as not accepted.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE)
                .getBoolean("PrivacyAcceptedKey", false);
    }

    @Test
    public void firstLaunchAsksAndAgreeStartsTheGame() {
        PrivacyActivity activity = launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The title is a custom view rather than a plain title, so it is read through the shadow
        // and cast to TextView.
        assertEquals("隐私保护提示", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertEquals("拒绝", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(R.drawable.background, shadowOf(shadowOf(activity.getWindow()).getBackgroundDrawable()).getCreatedFromResId());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(accepted());
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a later launch starts the game without asking
        ShadowAlertDialog.reset();
        PrivacyActivity later = launch();
        // reset cleared the first dialog, so null here means the second launch showed none,
        // because the preference saved by the first launch is still in this test's application.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(GAME, shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectClosesAndSavesNothing() {
        PrivacyActivity activity = launch();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertFalse(accepted());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linkOpensOutside() {
        PrivacyActivity activity = launch();
        WebView webView = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        String url = "https://api.publisher.example/payserver/q_d_2.html";

        // A true result means the WebView does not load the link itself; the activity starts an
        // ACTION_VIEW intent for the same URL instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
