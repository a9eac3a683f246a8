/*
 * Tests JinKuoUser against a plain Activity after U8Platform.init has been given a listener. That
 * listener stores each real-name result in results. The system property yj.antiAddictionStatus
 * selects the channel's status for each query and is cleared after each test.
 */
package com.telvivia.opg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.u8.sdk.base.DefaultU8SDKListener;
import com.u8.sdk.platform.U8Platform;
import com.u8.sdk.verify.URealNameInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JinKuoUserTest {

    /**
     * Holds the results in the order the listener received them.
     */
    private final List<URealNameInfo> results = new ArrayList<>();

    private JinKuoUser user() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        U8Platform.getInstance().init(activity, new DefaultU8SDKListener() {
            @Override
            public void onRealNameResult(URealNameInfo realNameInfo) {
                results.add(realNameInfo);
            }
        });
        // Idles the main looper so that the work init posts there has finished before the user is
        // created.
        shadowOf(Looper.getMainLooper()).idle();
        return new JinKuoUser(activity);
    }

    @After
    public void clearSetting() {
        System.clearProperty("yj.antiAddictionStatus");
    }

    @Test
    public void antiAddictionQueryReportsTheChannelsStatus() {
        JinKuoUser user = user();

        // Statuses 1, 2 and 0 yield, in order: real name with age 10, age 20, and not real name
        // with age 0.
        for (String status : new String[]{"1", "2", "0"}) {
            System.setProperty("yj.antiAddictionStatus", status);
            user.queryAntiAddiction();
        }

        assertEquals(3, results.size());
        assertTrue(results.get(0).isRealName());
        assertEquals(10, results.get(0).getAge());
        assertEquals(20, results.get(1).getAge());
        assertFalse(results.get(2).isRealName());
        assertEquals(0, results.get(2).getAge());
    }

    @Test
    public void realNameRegisterOpensTheChannelsForm() {
        user().realNameRegister();

        // realNameRegister shows an alert dialog carrying the channel's title.
        assertEquals("实名认证", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
