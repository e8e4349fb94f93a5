/*
 * Shows a web page in a WebView, taking its address from the launching intent's "url" extra, with
 * a back button that closes the screen. Two exact addresses get fixed titles. The page is always
 * requested at creation. The network check only chooses whether the WebView or a tap-to-retry
 * message is visible, and a tap on that message reloads the same address once the network is
 * available.
 */
package com.syritec.filetransform.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syritec.filetransform.R;
import com.syritec.filetransform.utils.UtilHelper;

public class CommonWebViewActivity extends Activity {

    private ImageView iv_back;
    private TextView title_tv;
    private TextView tv_net_error;
    private WebView webview_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_web_view);
        title_tv = findViewById(R.id.title_tv);
        iv_back = findViewById(R.id.iv_back);
        webview_main = findViewById(R.id.webview_main);

        //返回
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //获取从其他Activity中传递过来的数据
        final String url = getIntent().getExtras().getString("url");


        // Matching is exact, so any other address, even one differing only by a trailing slash,
        // keeps the title from the layout.
        if (url.equals("http://campaign.example/yys/")) {
            title_tv.setText("帮助中心");
        } else if (url.equals("http://campaign.example/yys/qx/")) {
            title_tv.setText("权限引导");
        }

        // The load starts before the settings below are applied and before the network check runs.
        webview_main.loadUrl(url);

        // 启用支持ja vascript
        WebSettings settings = webview_main.getSettings();
        // Cached content is used whenever a copy exists, even an old one, and the network is used
        // only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptEnabled(true);
        tv_net_error = findViewById(R.id.tv_net_error);

        tv_net_error.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While still offline a tap does nothing, and the message stays until a later tap
                // finds a connection.
                if (UtilHelper.isNetWorkAvailable(CommonWebViewActivity.this)) {
                    webview_main.setVisibility(View.VISIBLE);
                    tv_net_error.setVisibility(View.GONE);
                    webview_main.loadUrl(url);
                }
            }
        });
        //判断网络如何，有网络则让webview显示网页，没网络则显示提示文字

        if (!UtilHelper.isNetWorkAvailable(this)) {
            // Hiding the WebView does not cancel the load started above; it only shows the retry
            // message instead.
            webview_main.setVisibility(View.GONE);
            tv_net_error.setVisibility(View.VISIBLE);
        } else {

            webview_main.setVisibility(View.VISIBLE);
            tv_net_error.setVisibility(View.GONE);
        }
    }

}
