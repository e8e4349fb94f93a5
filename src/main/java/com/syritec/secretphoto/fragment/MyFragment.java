/*
 * Personal-centre screen showing the logged-in WeChat user and a VIP label, with entries for
 * password change, ImagePretentActivity, upgrade check, sharing, feedback, the privacy page, login
 * and logout. init wires the views and registers with EventBus. initData rereads the stored users
 * and preference flags on every resume and whenever a loginSuccess or PAY_SUCCESS string is
 * posted. Each click case performs its action and then reports a matching event through ApiUtils.
 */
package com.syritec.secretphoto.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syritec.secretphoto.R;
import com.syritec.filetransform.activity.CommonWebViewActivity;
import com.syritec.secretphoto.activity.FeedBackActivity;
import com.sm.applock.activity.lock.GestureSelfUnlockActivity;
import com.syritec.secretphoto.activity.ImagePretentActivity;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.base.BaseFragment;
import com.syritec.secretphoto.bean.UserInfo;
import com.syritec.secretphoto.db.DbManager;
import com.syritec.secretphoto.utils.CircleTransform;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.LockUtil;
import com.syritec.secretphoto.utils.SpUtil;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.beta.Beta;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends BaseFragment implements View.OnClickListener{
    private TextView tv_center;
    private TextView tv_vip_info;
    private TextView tv_change_pwd;

    private TextView tv_update;
    private TextView tv_share;
    private TextView tv_img_pretent;
    private TextView tv_name;
    private TextView tv_quit;
    private ImageView iv_header;
    private ImageView iv_vip;
    private TextView tv_feedback;
    /**
     * WeChat API handle created in init. It is used to check that the WeChat app is installed and
     * to send the login request.
     */
    private IWXAPI api;
    private LinearLayout ll_login;
    private DbManager dbManager;
    /**
     * Users read by the most recent initData call; logout deletes exactly these rows.
     */
    private List<UserInfo> wxUserInfos;
    private TextView tv_private;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void init(View rootView) {
        // The third argument, false, turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID",false);

        tv_center = rootView.findViewById(R.id.tv_center);
        tv_center.setText("个人中心");
        iv_vip = rootView.findViewById(R.id.iv_vip);
        tv_vip_info = rootView.findViewById(R.id.tv_vip_info);
        tv_change_pwd = rootView.findViewById(R.id.tv_change_pwd);
        tv_change_pwd.setOnClickListener(this);
        tv_img_pretent = rootView.findViewById(R.id.tv_img_pretent);
        tv_img_pretent.setOnClickListener(this);

        tv_share = rootView.findViewById(R.id.tv_share);
        tv_share.setOnClickListener(this);
        tv_private = rootView.findViewById(R.id.tv_private);
        tv_private.setOnClickListener(this);
        tv_name = rootView.findViewById(R.id.tv_name);
        tv_quit = rootView.findViewById(R.id.tv_quit);
        tv_update = rootView.findViewById(R.id.tv_update);
        tv_update.setOnClickListener(this);
        tv_feedback = rootView.findViewById(R.id.tv_feedback);
        tv_feedback.setOnClickListener(this);
        iv_header = rootView.findViewById(R.id.iv_header);
        ll_login = rootView.findViewById(R.id.ll_login);
        ll_login.setOnClickListener(this);

        tv_quit = rootView.findViewById(R.id.tv_quit);
        tv_quit.setOnClickListener(this);
        EventBus.getDefault().register(this);

    }

    private void initData() {
        // A new DbManager is built on each refresh, and its user list replaces the one held for
        // logout.
        dbManager=new DbManager(getActivity());
        wxUserInfos = dbManager.getUserInfos();

        // Showing a profile needs both the SP_IS_LOGIN flag and at least one stored user. Only the
        // first user is shown, and its avatar goes through CircleTransform.
        if(SpUtil.getInstance().getBoolean("SP_IS_LOGIN")&&wxUserInfos!=null&&wxUserInfos.size()>0){
            tv_name.setText(wxUserInfos.get(0).getNickname());
            Picasso.get().load(wxUserInfos.get(0).getHeadimgurl()).transform(new CircleTransform()).into(iv_header);
            tv_quit.setVisibility(View.VISIBLE);
        } else{
            // Sets the login prompt text, which the ll_login click later compares against to
            // detect the logged-out state.
            tv_quit.setVisibility(View.GONE);
            tv_name.setText("请登录");
            Picasso.get().load(R.drawable.head).into(iv_header);
        }

        // These labels are set only when the vip flag is true. A trial flag shows the trial text
        // without the VIP badge icon.
        if(SpUtil.getInstance().getBoolean("vip")){
            if(SpUtil.getInstance().getBoolean("SP_IS_VIP_TRYING")){
                tv_vip_info.setText("试用用户");
                tv_vip_info.setVisibility(View.VISIBLE);
            }else{
                tv_vip_info.setText("VIP用户");
                tv_vip_info.setVisibility(View.VISIBLE);
                iv_vip.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up stored-state changes made while the fragment was not
        // visible.
        initData();
    }

    /**
     * Receives every String posted on the default bus while registered, and runs on the main
     * thread because of ThreadMode.MAIN.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccess(String info) {
        // Both event strings trigger the same refresh; any other posted String is ignored.
        if(info.equals("loginSuccess")){
            initData();
        }
        if(info.equals("PAY_SUCCESS")){
            initData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_change_pwd:
                Intent intent = new Intent(getActivity(), GestureSelfUnlockActivity.class);
                intent.putExtra("lock_from","myfragment");
                startActivity(intent);
                ApiUtils.report(getActivity(), Contants.report_event_button_changepwd);
                break;
            case R.id.tv_img_pretent:
                // The activity opens only when LockUtil.isVIP returns true; the callback passed
                // here does nothing.
                if(LockUtil.isVIP(getActivity(), true, new LockUtil.OnClick() {
                    @Override
                    public void onClick() {

                    }
                })){
                    Intent pretentIntent= new Intent(getActivity(),ImagePretentActivity.class);
                    startActivity(pretentIntent);
                }
                // The click is reported whether or not the VIP check passed.
                ApiUtils.report(getActivity(), Contants.report_event_button_img_pretent);
                break;
            case R.id.tv_update:
                Beta.checkUpgrade();
                ApiUtils.report(getActivity(), Contants.report_event_update);
                break;
            case R.id.tv_share:


                LockUtil.share(getActivity(), "http://app.example/content/apk/secretphoto.apk");
                ApiUtils.report(getActivity(), Contants.report_event_button_share);
                break;
            case R.id.ll_login:
                // The logged-out state is detected from the displayed text, so this must match the
                // prompt set in initData and on logout. When the user is logged in, the click only
                // reports.
                if (tv_name.getText().toString().equals("请登录")){
                    //手机未安装微信客户端
                    if (!api.isWXAppInstalled()){
                        Toast.makeText(getActivity(), "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
                    }else {
                        //否则发送请求
                        //发送请求，获取code
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state= "wechat_sdk_demo_test";
                        api.sendReq(req);
                    }

                }
                ApiUtils.report(getActivity(), Contants.report_event_button_wx_login);
                break;
            case R.id.tv_quit:
                //退出当前登录
                if (wxUserInfos!=null&&wxUserInfos.size()>0) {
                    dbManager.deleteUserInfos(wxUserInfos);
                }
                tv_quit.setVisibility(View.GONE);
                tv_name.setText("请登录");
                Picasso.get().load(R.drawable.personal).into(iv_header);
                SpUtil.getInstance().putBoolean("SP_IS_LOGIN", false);
                SpUtil.getInstance().putString("SP_WX_TOKEN", "");
                // Posting loginSuccess makes every String subscriber refresh, including this
                // fragment, whose initData then sees the cleared flag and shows the logged-out
                // state.
                EventBus.getDefault().post("loginSuccess");
                ApiUtils.report(getActivity(), Contants.report_event_button_quit_login);
                break;
            case R.id.tv_feedback:
                Intent feedbackIntent= new Intent(getActivity(),FeedBackActivity.class);
                startActivity(feedbackIntent);
                ApiUtils.report(getActivity(), Contants.report_event_button_feedback);
                break;
            case R.id.tv_private:
                Intent intent_private = new Intent();
                intent_private.setClass(getActivity(), CommonWebViewActivity.class);
                intent_private.putExtra("url","http://app.example/content/agreement/privacy_agreement.html");
                // Opens the privacy page in CommonWebViewActivity, passing its address in the url
                // extra.
                getActivity().startActivity(intent_private);
                ApiUtils.report(getActivity(), Contants.report_event_button_private);
        }
    }
}
