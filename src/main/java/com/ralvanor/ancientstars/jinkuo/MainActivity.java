/*
 * Hosts the Unity player and connects it to the U8 platform layer. onCreate registers one
 * listener, and its callbacks turn SDK results into UnitySendMessage calls on fixed game objects.
 * Each lifecycle override notifies U8SDK before calling the superclass. The public login, pay and
 * role-submission methods post their SDK calls to the UI thread of the current Unity activity.
 */
package com.ralvanor.ancientstars.jinkuo;

import android.content.Intent;
import android.os.Bundle;

import com.u8.sdk.PayParams;
import com.u8.sdk.ProductQueryResult;
import com.u8.sdk.U8Order;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.base.IU8SDKListener;
import com.u8.sdk.platform.U8Platform;
import com.u8.sdk.verify.URealNameInfo;
import com.u8.sdk.verify.UserInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init runs after super.onCreate, so the Unity player is already set up before any
        // callback sends it a message.
        U8Platform.getInstance().init(this, new IU8SDKListener() {
            @Override
            public void onInitResult(boolean success) {
                if (success) {
                    // Success and failure go to separate LoginManager methods with an empty
                    // payload, so the game tells them apart by method name alone.
                    UnityPlayer.UnitySendMessage("LoginManager", "InitJinKuoSuccess", "");
                } else {
                    UnityPlayer.UnitySendMessage("LoginManager", "InitJinKuoFail", "");
                }

            }

            @Override
            public void onLoginResult(UserInfo userInfo, boolean success) {
                // The branch follows userInfo.isSuc(). On success, userInfo.toString() is the
                // message payload for the game to read.
                if (userInfo.isSuc()) {
                    UnityPlayer.UnitySendMessage("LoginManager", "LoginJinKuoSuccess", userInfo.toString());
                } else {
                    UnityPlayer.UnitySendMessage("LoginManager", "LoginJinKuoFail", "");
                }

            }

            @Override
            public void onRealNameResult(URealNameInfo uRealNameInfo) {

            }

            @Override
            public void onSinglePayResult(int state, U8Order order) {

            }

            @Override
            public void onExitSuccess() {
                // Exit and logout are each sent to two objects, LoginManager and Player, so both
                // receive the same notice.
                UnityPlayer.UnitySendMessage("LoginManager", "OnExitJinKuo", "");
                UnityPlayer.UnitySendMessage("Player", "OnExitJinKuo", "");
            }

            @Override
            public void onLogout() {
                UnityPlayer.UnitySendMessage("LoginManager", "OnLogoutJinKuo", "");
                UnityPlayer.UnitySendMessage("Player", "OnLogoutJinKuo", "");
            }

            @Override
            public void onProductQueryResult(List<ProductQueryResult> results) {

            }

            @Override
            public void onPaySuccess() {
                // Pay results go to JinKuoIapObject; a failure carries the SDK's message text and
                // a success carries an empty string.
                UnityPlayer.UnitySendMessage("JinKuoIapObject", "OnPaySuccessJinKuo", "");
            }

            @Override
            public void onPayFail(String message) {
                UnityPlayer.UnitySendMessage("JinKuoIapObject", "OnPayFailJinKuo", message);
            }
        });

    }

    @Override
    protected void onStart() {
        // Like every lifecycle hook below, this tells U8SDK about the event before delegating to
        // the superclass.
        U8SDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onResume() {
        U8SDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        U8SDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity; the SDK's exit flow decides
        // what happens instead.
        U8Platform.getInstance().exitSDK(this);
    }

    @Override
    protected void onPause() {
        U8SDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        U8SDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        U8SDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        U8SDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void login() {
        // The activity is captured in a variable because inside the Runnable, this refers to the
        // Runnable.
        final MainActivity mainThis=this;
        // Posting to the UI thread makes the SDK login run there, whichever thread calls login.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                U8Platform.getInstance().login(mainThis);
            }
        });
    }

    public void logout() {
        // Unlike login and pay, this calls the platform directly on the calling thread.
        U8Platform.getInstance().logout();
    }


    public void pay(final String cpOrderId, final int price, final String productId, final String productName, final String productDesc, final String userId, final String userName, final int level, final String serverID, final String serverName) {
        final MainActivity mainThis=this;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each purchase is one unit with a coin count of 0. The caller's cpOrderId travels
                // in the extension field, which JinKuoSDK.pay passes on as callback info. Price
                // goes through unchanged here.
                PayParams pPayParams = new PayParams();
                pPayParams.setBuyNum(1);
                pPayParams.setCoinNum(0);
                pPayParams.setExtension(cpOrderId);
                pPayParams.setPrice(price);

                pPayParams.setProductId(productId);
                pPayParams.setProductName(productName);
                pPayParams.setProductDesc(productDesc);

                pPayParams.setRoleId(userId);
                pPayParams.setRoleLevel(level);
                pPayParams.setRoleName(userName);

                pPayParams.setServerId(serverID);
                pPayParams.setServerName(serverName);

                // The VIP level and the notify endpoint are fixed for every order and are not
                // taken from the caller.
                pPayParams.setVip("vip0");
                pPayParams.setPayNotifyUrl("https://cloud.example/1.1/functions/jinKuoPayNotify");
                U8Platform.getInstance().pay(mainThis, pPayParams);
            }
        });

    }

    public void submitRoleJinKuo(final int type, final int moneyNum,  final String userId, final String userName, final String level,  final String serverID, final String serverName){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserExtraData data = new UserExtraData();
                data.setDataType(type);
                data.setMoneyNum(moneyNum);

                // Only type 2 records a creation time, in Unix seconds (milliseconds divided by
                // 1000). The level-up time below is set to now for every type.
                // JinKuoSDK.submitGameData maps data type 2 to role type 2.
                if(type ==2){
                    data.setRoleCreateTime( System.currentTimeMillis()/1000);
                }

                data.setRoleID(userId);

                data.setRoleName(userName);
                data.setRoleLevel(level);
                data.setRoleLevelUpTime( System.currentTimeMillis()/1000);

                data.setServerID(serverID);
                data.setServerName(serverName);
                U8Platform.getInstance().submitExtraData(data);
            }
        });
    }

}
