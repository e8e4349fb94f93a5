/*
 * Receives WeChat responses in onResp, through handleIntent from onCreate or onNewIntent, and
 * finishes after handling each one. For an album login it builds a LoginRequest and calls
 * ApiUtils.wxlogin. On success it stores the user in the database, saves the token and login flag
 * in SpUtil, then posts "loginSuccess" on EventBus.
 */
package com.syritec.filetransform.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syritec.filetransform.api.ApiUtils;
import com.syritec.filetransform.bean.LoginRequest;
import com.syritec.secretphoto.bean.UserInfo;
import com.syritec.secretphoto.db.DbManager;
import com.syritec.secretphoto.utils.AppUtils;
import com.syritec.secretphoto.utils.SpUtil;
import com.syritec.secretphoto.utils.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调：登录授权和支付结果。转换器的登录（state sym）留给 UserLoginActivity，
 * 相册的登录在这里向后台登录并保存用户，支付结果发出 PAY_SUCCESS / PAY_FAIL。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static so it can still be read after this activity finishes. Only sym-state auth responses
     * set it, each replacing the last, and nothing here clears it.
     */
    public static BaseResp resp;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent delivered to this running
        // instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            if ("sym".equals(authResp.state)) {
                resp = baseResp;
            } else if (authResp.errCode == BaseResp.ErrCode.ERR_OK) {
                login(getApplicationContext(), authResp.code);
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(baseResp.errCode == BaseResp.ErrCode.ERR_OK ? "PAY_SUCCESS" : "PAY_FAIL");
        }
        // Runs for every response type, including ones neither branch handles.
        finish();
    }

    /**
     * The database and settings calls use the passed application context, which stays valid after
     * this activity finishes.
     */
    private void login(final Context context, String code) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setAppChannel(AnalyticsConfig.getChannel(context));
        loginRequest.setAppVersion(AppUtils.getVersionName(context));
        loginRequest.setCode(code);
        loginRequest.setDeviceId(AppUtils.getDevicedId(context));
        loginRequest.setPkgName(AppUtils.getPackageName(context));
        ApiUtils.wxlogin(loginRequest, new ApiUtils.OnApiResult() {
            @Override
            public void onSuccess(Object object) {
                // The user is stored before the event is posted, so subscribers to "loginSuccess"
                // can already read the stored user, token and login flag.
                UserInfo userInfo = (UserInfo) object;
                new DbManager(context).insertUserInfo(userInfo);
                SpUtil.getInstance().putString("SP_WX_TOKEN", userInfo.getToken());
                SpUtil.getInstance().putBoolean("SP_IS_LOGIN", true);
                EventBus.getDefault().post("loginSuccess");
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast("登录失败");
            }
        });
    }
}
