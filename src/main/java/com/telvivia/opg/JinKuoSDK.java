/*
 * Wraps the YJ helper calls behind one shared instance that the user and pay adapters call into.
 * Each entry point posts its work to the UI thread of the U8SDK context. YJ callbacks are
 * translated back into U8SDK notifications for init, login success or failure, logout, pay result
 * and exit. initSDK only registers an activity callback: the YJ init itself runs when that
 * callback's onCreate fires, and the resume and pause hooks show and hide the floating view.
 */
package com.telvivia.opg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.sdk.helper.YJInfoListener;
import com.sdk.helper.YJPayInfo;
import com.sdk.helper.YJSDKHelper;
import com.sdk.pay.YJPayListener;
import com.sdk.usercenter.YJLoginListener;
import com.sdk.usercenter.YJRoleInfo;
import com.sdk.usercenter.YJSubmitRoleListener;
import com.sdk.usercenter.YJUserInfo;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.base.IActivityCallback;

import org.json.JSONObject;

class JinKuoSDK {

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static JinKuoSDK instance;

    private JinKuoSDK() {

    }

    static JinKuoSDK getInstance() {
        if (instance == null) {
            instance = new JinKuoSDK();
        }
        return instance;
    }

    void exit() {
        U8SDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder pBuilder = new AlertDialog.Builder(U8SDK.getInstance().getContext());
                pBuilder.setTitle("退出确认");
                pBuilder.setMessage("主公，现在还早，要不要再玩一会？");
                // Being cancelable, the dialog closes on back or an outside tap, just as it does
                // for the positive button, whose handler is empty; only the neutral button leads
                // to an exit.
                pBuilder.setCancelable(true);
                pBuilder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                pBuilder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The YJ exit runs first, and then U8SDK is told that the exit succeeded.
                        YJSDKHelper.exit(U8SDK.getInstance().getContext());
                        U8SDK.getInstance().onExitSuccess();
                    }
                });
                pBuilder.show();
            }
        });

    }

    void initSDK() {
        // This only registers the callback; nothing reaches YJ until this callback receives
        // onCreate, so YJ init depends on registration happening before that dispatch.
        U8SDK.getInstance().setActivityCallback(new IActivityCallback() {
            @Override
            public void onCreate() {
                U8SDK.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        YJSDKHelper.init(U8SDK.getInstance().getContext(), new YJInfoListener() {
                            @Override
                            public void onCallBack(int code, String s) {
                                // 10000 signals a successful SDK initialization
                                U8SDK.getInstance().onInitResult(code == 10000);
                            }
                        });
                    }
                });
            }

            // Restart, start and the other empty hooks below make no YJ call, so those events are
            // not passed on.
            @Override
            public void onRestart() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResume() {
                U8SDK.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        YJSDKHelper.onResume(U8SDK.getInstance().getContext());
                        // On resume, the float view appears only for a user who is already logged
                        // in; before login, loginSuccess is what first shows it.
                        boolean isLogin = YJSDKHelper.isLogin();
                        if (isLogin) {
                            YJSDKHelper.showFloatView(U8SDK.getInstance().getContext());
                        }
                    }
                });
            }

            @Override
            public void onPause() {
                U8SDK.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        YJSDKHelper.onPause(U8SDK.getInstance().getContext());
                        // Pausing hides the float view every time, and onResume shows it again
                        // only for a logged-in user.
                        YJSDKHelper.hideFloatView(U8SDK.getInstance().getContext());
                    }
                });

            }

            @Override
            public void onStop() {
                U8SDK.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        YJSDKHelper.onStop(U8SDK.getInstance().getContext());
                    }
                });
            }

            @Override
            public void onDestroy() {
                U8SDK.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        YJSDKHelper.onDestroy(U8SDK.getInstance().getContext());
                    }
                });
            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void attachBaseContext(Context newBase) {

            }
        });
    }

    void login() {
        U8SDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YJSDKHelper.login(U8SDK.getInstance().getContext(), new YJLoginListener() {
                    @Override
                    public void loginFail(String message) {
                        // The failure text is shown as a long toast, and then U8SDK is notified
                        // without the text.
                        Toast.makeText(U8SDK.getInstance().getContext(), message, Toast.LENGTH_LONG).show();
                        U8SDK.getInstance().onLoginFail();
                    }

                    @Override
                    public void loginSuccess(YJUserInfo yjUserInfo, boolean b, int i) {
                        try {

                            // The login result is passed on as a JSON string with keys token,
                            // userId and userName, filled from the YJ session id, user id and user
                            // name. The boolean and int callback arguments are not used.
                            JSONObject pUserJson = new JSONObject();
                            pUserJson.put("token", yjUserInfo.session_id);
                            pUserJson.put("userId", yjUserInfo.user_id);
                            pUserJson.put("userName", yjUserInfo.user_name);
                            U8SDK.getInstance().onSDKLoginResult(pUserJson.toString());
                            YJSDKHelper.showFloatView(U8SDK.getInstance().getContext());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void logoutSuccess() {
                        // logout() below only asks YJ to log out, so U8SDK hears of a logout only
                        // through this listener.
                        U8SDK.getInstance().onLogout();
                    }
                });
            }
        });
    }

    void logout() {
        U8SDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YJSDKHelper.logout(U8SDK.getInstance().getContext());
            }
        });
    }

    void pay(final PayParams data) {
        U8SDK.getInstance().getContext().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                YJPayInfo yjPayInfo = new YJPayInfo();//支付信息
                yjPayInfo.setProductName(data.getProductName());//设置支付的商品名
                // The price is multiplied by 100 before it is sent; for example, a price of 6
                // becomes 600.
                yjPayInfo.setMoney(data.getPrice() * 100);//设置支付的商品价格
                
                yjPayInfo.setServerName(data.getServerName());
                yjPayInfo.setRoleName(data.getRoleName());
                yjPayInfo.setOrderId(data.getOrderID());
                // The extension holds whatever the caller put there (MainActivity.pay puts its
                // cpOrderId), while the U8 order id becomes the YJ order id.
                yjPayInfo.setCallBackInfo(data.getExtension());
                yjPayInfo.setRoleName(data.getRoleName());
                yjPayInfo.setServerName(data.getServerName());

                YJSDKHelper.pay(U8SDK.getInstance().getContext(), yjPayInfo, new YJPayListener() {
                    @Override
                    public void payFail(int code, String message) {
                        // Only the message is forwarded, and the failure code is dropped; on
                        // success, the returned string is not passed on.
                        U8SDK.getInstance().onPayFail(message);
                    }

                    @Override
                    public void paySuccess(String s) {
                        U8SDK.getInstance().onPaySuccess();
                    }
                });
            }
        });
    }

    void submitGameData(final UserExtraData data) {
        U8SDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YJRoleInfo pRoleInfo = new YJRoleInfo();
                // Data types 3, 2 and 4 map to role types 1, 2 and 3; any other type leaves the
                // role type unset on the YJ info.
                if (data.getDataType() == 3) {
                    pRoleInfo.setRoleType(1);
                } else if (data.getDataType() == 2) {
                    pRoleInfo.setRoleType(2);
                } else if (data.getDataType() == 4) {
                    pRoleInfo.setRoleType(3);
                }
                pRoleInfo.setRoleId(data.getRoleID());
                pRoleInfo.setRoleName(data.getRoleName());
                pRoleInfo.setRoleLevel(data.getRoleLevel());
                pRoleInfo.setServerId(data.getServerID());
                pRoleInfo.setServerName(data.getServerName());

                YJSDKHelper.submitRoleInfo(U8SDK.getInstance().getContext(), pRoleInfo, new YJSubmitRoleListener() {
                    @Override
                    public void submitFail(String message) {
                        // The submission outcome is only logged at error level under the jinkuo
                        // tag, and nothing is reported back to U8SDK.
                        Log.e("jinkuo", "submitFail:" + message);
                    }

                    @Override
                    public void submitSuccess() {
                        Log.e("jinkuo", "submitSuccess");
                    }
                });
            }
        });

    }

}
