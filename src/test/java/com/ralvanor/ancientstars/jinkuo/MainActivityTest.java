/*
 * Each test starts a local U8Server on the configured port, launches MainActivity and waits for
 * Unity's init-success message. The game is then driven as Unity would drive it, and the test
 * checks what results: messages sent to Unity, the devices, orders and roles the server recorded,
 * toasts, dialogs and YJSDK log lines. The channel's behaviour is set through the system
 * properties yj.account and u8.tipMsg and through YJSDKHelper.setPaid, and @After resets all
 * three. settle idles the main looper while the SDK's requests run on other threads.
 */
package com.ralvanor.ancientstars.jinkuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.sdk.helper.YJSDKHelper;
import com.u8.sdk.analytics.UDevice;
import com.u8.sdk.base.api.ApiRequest;
import com.u8.sdk.base.api.IApiListener;
import com.u8.sdk.base.api.impl.DeviceApi;
import com.u8.sdk.base.api.impl.OrderApi;
import com.u8.server.U8Server;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The prefix of the login-success message. The user JSON follows it, and the message ends with
     * a closing quote and parenthesis.
     */
    private static final String LOGIN_SUCCESS = "LoginManager.LoginJinKuoSuccess(\"";

    private U8Server server;

    private ActivityController<MainActivity> controller;

    private MainActivity activity;

    @Before
    public void startTheServerAndTheGame() throws Exception {
        // The message list is static and written from SDK threads, so it is cleared under its
        // lock. Without clearing, an earlier test's messages would satisfy this test's awaits.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        server = startServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // setup returns only after init has reached Unity.
        await("LoginManager.InitJinKuoSuccess(\"\")");
    }

    @After
    public void stop() {
        // Waits until the channel reports that it is logged out, so the next test starts logged
        // out.
        activity.logout();
        settle(() -> !YJSDKHelper.isLogin());
        server.stop();
        System.clearProperty("yj.account");
        System.clearProperty("u8.tipMsg");
        YJSDKHelper.setPaid(false);
    }

    static U8Server startServer() throws Exception {
        Properties config = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("u8_developer_config.properties")) {
            config.load(in);
        }
        return new U8Server(new URL(config.getProperty("U8_SERVER_URL")).getPort());
    }

    /** Runs the main looper until the condition holds, while the SDK's requests go on. */
    static void settle(BooleanSupplier condition) {
        // Gives up after 5 seconds, polling about every 10 ms. The failure message lists every
        // Unity message received so far.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; Unity got " + messages());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static List<String> messages() {
        synchronized (UnityPlayer.messages) {
            // Returns a copy taken under the lock, so callers can stream it while SDK threads keep
            // adding messages.
            return new ArrayList<>(UnityPlayer.messages);
        }
    }

    static void await(String message) {
        settle(() -> messages().contains(message));
    }

    private JSONObject login(String account) throws Exception {
        // Selects the channel account to sign in with. Without this property the channel login
        // fails, as loginFailsWhenTheChannelOrTheServerFails shows.
        System.setProperty("yj.account", account);
        activity.login();
        settle(() -> messages().stream().anyMatch(m -> m.startsWith(LOGIN_SUCCESS)));
        String message = messages().stream().filter(m -> m.startsWith(LOGIN_SUCCESS)).findFirst().get();
        // For example, a message made of the prefix, {"suc":true,...} and the closing characters
        // yields just the JSON. The substring drops the prefix and the last two characters, and
        // the first matching message is the one used.
        return new JSONObject(message.substring(LOGIN_SUCCESS.length(), message.length() - 2));
    }

    private void pay() {
        // The server later records "cp-7" as the order's extra and the price 6 as "600".
        activity.pay("cp-7", 6, "gem60", "60 gems", "a pouch of gems", "r1", "Hero", 5, "s1", "Server One");
    }

    @Test
    public void initReportsSuccessAndRegistersTheDevice() {
        // The device is registered after init returns, so the test waits for the server to hold
        // exactly one.
        settle(() -> server.devices.size() == 1);

        Map<String, String> device = server.devices.values().iterator().next();
        assertEquals("1", device.get("osType"));
        assertFalse(device.get("screenWidth").isEmpty());
    }

    @Test
    public void loginSignsInWithTheChannelThenTheServer() throws Exception {
        JSONObject user = login("hero");

        assertTrue(user.getBoolean("suc"));
        assertEquals("hero", user.getString("sdkUserID"));
        assertEquals("hero", user.getString("sdkUsername"));
        assertTrue(user.getLong("userID") > 0);
        assertFalse(user.getString("token").isEmpty());
        assertTrue(YJSDKHelper.isFloatViewShown());
    }

    /**
     * Two failures are checked. With no yj.account set, the channel fails and shows a toast. With
     * an account set but the server stopped, the server side fails.
     */
    @Test
    public void loginFailsWhenTheChannelOrTheServerFails() {
        activity.login();
        await("LoginManager.LoginJinKuoFail(\"\")");
        assertEquals("没有可登录的账号", ShadowToast.getTextOfLatestToast());

        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        // The messages are cleared first so that the second await cannot match the first failure's
        // message.
        server.stop();
        System.setProperty("yj.account", "hero");
        activity.login();
        await("LoginManager.LoginJinKuoFail(\"\")");
    }

    @Test
    public void loginShowsTheServersTip() throws Exception {
        // The server sends this tip with the login answer, and the game shows it as a dialog.
        System.setProperty("u8.tipMsg", "维护公告");

        login("hero");

        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("维护公告", shadowOf(tip).getMessage().toString());
        assertTrue(tip.isShowing());
    }

    @Test
    public void logoutReachesLoginManagerAndPlayer() throws Exception {
        login("hero");

        activity.logout();

        await("LoginManager.OnLogoutJinKuo(\"\")");
        await("Player.OnLogoutJinKuo(\"\")");
    }

    @Test
    public void payCreatesTheOrderThenTheChannelPays() throws Exception {
        login("hero");

        pay();
        // The channel has not been marked paid, so the first pay fails. The order is still
        // created, and "1" is the first order id on a fresh server.
        await("JinKuoIapObject.OnPayFailJinKuo(\"支付未完成\")");
        Map<String, String> order = server.orders.get("1");
        assertEquals("600", order.get("price"));
        assertEquals("cp-7", order.get("extra"));
        assertTrue(ShadowLog.getLogsForTag("YJSDK").stream().anyMatch(log -> log.msg.equals("pay 600 for 60 gems, order 1")));

        // Marking the channel as paid makes the next pay report success.
        YJSDKHelper.setPaid(true);
        pay();
        await("JinKuoIapObject.OnPaySuccessJinKuo(\"\")");
    }

    @Test
    public void payFailsWhenTheServerRefusesTheOrder() {
        // Without a login the server refuses the order for uid null and stores nothing.
        pay();

        await("JinKuoIapObject.OnPayFailJinKuo(\"unknown uid null\")");
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void submitRoleReachesTheChannelAndTheServer() throws Exception {
        // The uid stored with the role must equal the userID that login returned.
        long uid = login("hero").getLong("userID");

        activity.submitRoleJinKuo(2, 100, "r1", "Hero", "5", "s1", "Server One");

        settle(() -> server.roles.containsKey("r1"));
        Map<String, String> role = server.roles.get("r1");
        assertEquals(String.valueOf(uid), role.get("uid"));
        assertEquals("2", role.get("type"));
        assertEquals("5", role.get("roleLevel"));
        assertNotEquals("0", role.get("createTime"));
        assertTrue(ShadowLog.getLogsForTag("YJSDK").stream().anyMatch(
                log -> log.msg.equals("submitRoleInfo role r1 Hero level 5 type 2 on server s1 Server One")));
    }

    @Test
    public void backOpensTheExitDialogAndLaterExits() {
        // The first back press shows the exit dialog, and its positive button does not exit. The
        // second back press shows it again, and the neutral button sends the exit message to both
        // LoginManager and Player.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出确认", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(messages().contains("LoginManager.OnExitJinKuo(\"\")"));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await("LoginManager.OnExitJinKuo(\"\")");
        await("Player.OnExitJinKuo(\"\")");
    }

    @Test
    public void floatViewShowsOnResumeOnlyWhenLoggedIn() throws Exception {
        // Before login, a resume shows no float view. After login, pause hides it and resume shows
        // it again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(YJSDKHelper.isFloatViewShown());

        login("hero");
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(YJSDKHelper.isFloatViewShown());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(YJSDKHelper.isFloatViewShown());
    }

    @Test
    public void orderQueryAndDeviceUpdate() throws Exception {
        login("hero");
        pay();
        await("JinKuoIapObject.OnPayFailJinKuo(\"支付未完成\")");
        List<String> results = new ArrayList<>();

        // Order 1 exists after the failed pay, so its query succeeds with the created status.
        // Order 99 fails with CODE_SERVER_ERROR and the server's message. The device update
        // returns the server's raw JSON.
        OrderApi.queryOrder("1", listener(results));
        OrderApi.queryOrder("99", listener(results));
        DeviceApi.update(new UDevice(activity), listener(results));
        settle(() -> results.size() == 3);

        assertTrue(results.contains("success " + U8Server.ORDER_STATUS_CREATED));
        assertTrue(results.contains("failed " + ApiRequest.CODE_SERVER_ERROR + " unknown order 99"));
        assertTrue(results.contains("success {\"state\":1,\"data\":{}}"));
    }

    /**
     * Records each result as text, such as "success 1" or "failed code message", for the
     * assertions.
     */
    private static <T> IApiListener<T> listener(List<String> results) {
        return new IApiListener<T>() {
            @Override
            public void onSuccess(T data) {
                results.add("success " + data);
            }

            @Override
            public void onFailed(int code, String message) {
                results.add("failed " + code + " " + message);
            }
        };
    }
}
