/*
 * Gates the game behind a privacy consent dialog. On creation it reads a boolean from the
 * PlayerPrefs shared preferences. If consent is stored, it launches the game activity at once.
 * Otherwise it builds an AlertDialog around a WebView holding inline HTML with policy links, and
 * shows it only once the page has loaded. Agreeing stores the flag and launches the game. Refusing
 * just finishes the activity, so the dialog appears again on the next launch.
 */
package com.unity3d.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class PrivacyActivity extends Activity implements DialogInterface.OnClickListener {
    /**
     * This is the inline HTML shown in the dialog's WebView. shouldOverrideUrlLoading opens its
     * links outside the app rather than inside the WebView.
     */
    final String privacyContent = "<html>" +
            "<head>" +
            "<style>" +
            "body { font-size: 14px; font-family: 'Arial'; color: #555555; }" +
            "a { color: #0066cc; text-decoration: none; }" +
            "</style>" +
            "</head>" +
            "<body>" +
            "<p>我们非常重视您的个人信息和隐私保护。" +
            "为了更好地保障您的个人权益，在您使用前，请务必审慎阅读<a href=\"https://api.publisher.example/payserver/option/privacy.html?appId=YOUR_APP_ID\">《隐私政策》</a>" +
            " <a href=\"https://www.publisher.example/web/wap/userAgreement.html?appId=YOUR_APP_ID\">《用户协议》</a>" +
            " <a href=\"https://api.publisher.example/payserver/q_d_2.html\">《儿童隐私政策》</a>" +
            " <a href=\"https://api.publisher.example/payserver/q_d_1.html\">《已收集个人信息清单》</a>" +
            " <a href=\"https://api.publisher.example/payserver/q_d_3.html\">《第三方服务信息共享清单》</a>" +
            " 内的所有条款。在您同意App隐私政策后，我们将进行集成SDK的初始化工作。会收集您的IP地址、获取传感器信息、Android ID、Mac地址、IMEI、IMSI、设备序列号，以保障您正常使用我们的游戏服务，维护游戏基础功能的正常运行。</p>" +
            "[MobSDK]将收集您相关的个人信息为您提供第三方登录功能；<br>" +
            "[Tap SDK]获取Android ID、传感器信息、应用安装列表；<br>" +
            "[Unity引擎]获取Android ID、传感器信息、应用安装列表；<br>" +
            "<br>存储权限：实现账号、图片的缓存使用，图片保存与分享。<br>" +
            "设备信息：读取设备唯一标识用于保护账号安全。" +
            "</body>" +
            "</html>";

    /**
     * Starts the game activity by its class name string. That name must match the declared
     * activity. This screen then finishes, so Back in the game does not return to it.
     */
    private void EnterUnityActivity() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.ralvanor.ancientstars.jinkuo.MainActivity");
        startActivity(intent);
        finish();
    }

    // Get the saved privacy agreement status
    private boolean GetPrivacyAccept() {
        // Uses the same file and key as SetPrivacyAccept. A missing key gives false, so the first
        // launch shows the dialog.
        SharedPreferences playerPrefs = getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE);
        return playerPrefs.getBoolean("PrivacyAcceptedKey", false);
    }

    // Set the privacy agreement status
    private void SetPrivacyAccept(boolean accepted) {
        SharedPreferences playerPrefs = getSharedPreferences("PlayerPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = playerPrefs.edit();
        editor.putBoolean("PrivacyAcceptedKey", accepted);
        // apply writes to disk in the background, but the in-memory value updates at once. Later
        // reads in this process therefore see true even though EnterUnityActivity follows
        // immediately.
        editor.apply();
    }

    private void ShowPrivacyDialog() {
        //set backgroud
        getWindow().setBackgroundDrawableResource(R.drawable.background);

        // The WebView is created before the dialog so it can be the dialog's content view. The
        // dialog is not shown here; onPageFinished shows it.
        WebView webView = new WebView(PrivacyActivity.this);

        //load html content
        webView.loadDataWithBaseURL(null, privacyContent, "text/html", "utf-8", null);

        //hide scroll indicator
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        //create Alert Dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(PrivacyActivity.this);

        //set custom title
        TextView titleView = new TextView(PrivacyActivity.this);
        titleView.setText("隐私保护提示");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); // 设置文本大小
        titleView.setTypeface(null, Typeface.BOLD); // 设置为粗体
        titleView.setPadding(30, 30, 30, 30); // 设置边距
        titleView.setGravity(Gravity.CENTER);
        builder.setCustomTitle(titleView);


        //set canceleabel
        builder.setCancelable(false);

        //set webview
        builder.setView(webView);

        //set button
        builder.setNegativeButton("拒绝", this);
        // Both buttons route to this activity's onClick, which tells them apart by its which
        // argument.
        builder.setPositiveButton("同意", this);

        //create dialog
        AlertDialog dialog = builder.create();

        //html load finish start dialog
        webView.setWebViewClient(new WebViewClient() {
            // Shows the dialog only after the HTML has loaded. The buttons and the window are
            // adjusted after show, because the dialog's buttons are created when it is shown and
            // getButton would return null before that.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 显示对话框
                dialog.show();

                // 获取分隔线视图
                int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                // Looks up the platform title divider by name. If the theme has none, the lookup
                // finds no view and the null check skips the hiding.
                View divider = dialog.findViewById(dividerId);
                if (divider != null) {
                    divider.setVisibility(View.GONE); // 更改为不可见
                }

                // 自定义按钮样式
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                // 设置按钮文字大小
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                // 取得当前对话框的窗口对象
                Window window = dialog.getWindow();

                // 更改窗口的大小
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    // The size is a fraction of the display. For example, a 2400 by 1080 display
                    // gives a width of 1440 and a height of 864, and the int cast truncates any
                    // fraction.
                    layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6); // 设置宽度为屏幕宽度的60%
                    layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8); // 设置高度为屏幕高度的80%
                    window.setAttributes(layoutParams);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link click leaves the WebView as an ACTION_VIEW intent. Returning true
                // stops the WebView from loading the URL itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the two button ids are handled. setCancelable(false) stops the dialog from being
        // dismissed by Back or an outside touch.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                finish();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // The flag is stored before launching, so the next onCreate skips the dialog.
                SetPrivacyAccept(true);
                EnterUnityActivity();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When consent is stored, no dialog is built, and EnterUnityActivity finishes this
        // activity right away.
        if (GetPrivacyAccept()) {
            EnterUnityActivity();
        }else{
            ShowPrivacyDialog();
        }
    }
}
