/*
 * A login screen that offers either skipping or WeChat login. initWXLogin creates the WeChat API,
 * registers the app, listens for the refresh broadcast to register again, and records whether
 * WeChat is installed. Tapping login sends an authorization request. The reply reaches onResume
 * through the static WXEntryActivity.resp, and its code is passed to Wx_Login. On success,
 * Wx_Login stores the user, token and login flag, posts an event and closes the screen.
 */
package com.syritec.filetransform.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syritec.filetransform.R;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.base.BaseActivity;
import com.syritec.filetransform.bean.LoginRequest;
import com.syritec.secretphoto.bean.UserInfo;
import com.syritec.filetransform.db.DbManager;
import com.syritec.secretphoto.utils.AppUtils;
import com.syritec.filetransform.utils.Contants;
import com.syritec.secretphoto.utils.SpUtil;
import com.syritec.secretphoto.utils.ToastUtil;
import com.syritec.filetransform.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录的界面
 */

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView save_btn;
    private RelativeLayout rl_back;
    private TextView toolbar_title;
    private RelativeLayout wechat_login;
    private String isLoaderActivity;
    private IWXAPI wxApi;
    private BroadcastReceiver wxRefreshReceiver;
    /**
     * Set once in initWXLogin from isWXAppInstalled.
     */
    private boolean sIsWXAppInstalledAndSupported;

    @Override
    public int getLayoutId() {
        return R.layout.activity_userlogin;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar_title = findViewById(R.id.tv_center);
        wechat_login = findViewById(R.id.wechat_login);
        save_btn = findViewById(R.id.tv_right);
    }


    @Override
    protected void initData() {
        toolbar_title.setText("登录");
        save_btn.setText("跳过");
        save_btn.setVisibility(View.VISIBLE);

        initWXLogin();
        isLoaderActivity = this.getIntent().getStringExtra("isLoaderActivity");

    }


    @Override
    protected void initAction() {
        save_btn.setOnClickListener(this);
        wechat_login.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // tv_right is the skip button set up in initData; wechat_login starts authorization.
        switch (v.getId()) {
            case R.id.tv_right: //跳过
                MobclickAgent.onEvent(UserLoginActivity.this, "Login_Skip_btn");
                ApiUtils.report(UserLoginActivity.this, "登录页面跳过");
                finish();
                break;

            case R.id.wechat_login: //微信登录
                WXLogin();
                MobclickAgent.onEvent(UserLoginActivity.this, "Login_Wechat_btn");
                ApiUtils.report(UserLoginActivity.this, "微信登录");
                break;
        }
    }

    //微信登录
    private void initWXLogin() {

        // 通过WXAPIFactory工厂，获取IWXAPI的实例（微信接口Api文档）
        wxApi = WXAPIFactory.createWXAPI(UserLoginActivity.this, "YOUR_WX_APP_ID", true);
        // 将应用的appid注册到微信
        wxApi.registerApp("YOUR_WX_APP_ID");
        // The receiver is kept in a field so onDestroy can unregister it.
        registerReceiver(wxRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                wxApi.registerApp("YOUR_WX_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

        sIsWXAppInstalledAndSupported = wxApi.isWXAppInstalled(); //判断微信是否安装
    }

    //微信登录
    private void WXLogin() {
        // Without WeChat installed, only a toast is shown and no request is sent.
        if (sIsWXAppInstalledAndSupported) {
            final SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for user-info authorization; state is sent along with the
            // request.
            req.scope = "snsapi_userinfo";
            req.state = "sym";
            wxApi.sendReq(req);

        } else {
            ToastUtil.showToast("未安装微信,是否马上下载");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WXEntryActivity leaves the response in a static field, and returning from WeChat resumes
        // this screen, so it is read here. Clearing it first stops a later resume from sending the
        // same code again.
        final BaseResp resp = WXEntryActivity.resp;
        if (resp != null) {

            WXEntryActivity.resp = null;

            // 登录授权的回调
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                String weixinCode = ((SendAuth.Resp) resp).code;
                // An empty code leaves the screen as it is without a server call.
                if (!TextUtils.isEmpty(weixinCode)) {
                    Log.d("mrs", "============返回Code==========");
                    //网络请求接口，传递code到服务器端
                    Wx_Login(weixinCode);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initWXLogin.
        unregisterReceiver(wxRefreshReceiver);
        wxApi.detach();

        if (wxApi != null) {
            wxApi = null;
        }
    }

    /**
     * Sends the authorization code together with the channel, version name, device id and package
     * name to the server.
     */
    public void Wx_Login(String wx_userCode) { //微信登录
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setAppChannel(AnalyticsConfig.getChannel(this));
        loginRequest.setAppVersion(AppUtils.getVersionName(this));
        loginRequest.setCode(wx_userCode);
        loginRequest.setDeviceId(AppUtils.getDevicedId(this));
        loginRequest.setPkgName(AppUtils.getPackageName(this));

        ApiUtils.wxlogin(loginRequest, new ApiUtils.OnApiResult() {
            @Override
            public void onSuccess(Object object) {
                UserInfo userInfo = (UserInfo) object;
                DbManager dbManager = new DbManager(UserLoginActivity.this);
                dbManager.insertUserInfo(userInfo);
                // Other screens can read the token and login flag from SpUtil, and subscribers to
                // the string event learn that login finished.
                SpUtil.getInstance().putString("SP_WX_TOKEN", userInfo.getToken());
                SpUtil.getInstance().putBoolean("SP_IS_LOGIN", true);
                EventBus.getDefault().post("LOGIN_SUCCESS_TRANSFORM");
                ApiUtils.report(UserLoginActivity.this, Contants.report_event_button_wx_login_sucess);
                UserLoginActivity.this.finish();
            }


            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast("登录失败");
                ApiUtils.report(UserLoginActivity.this, Contants.report_event_button_wx_login_fail);

            }
        });
    }
}
