/*
 * Shows a VIP purchase screen with four membership plans. It handles WeChat login and payment, and
 * records the purchased membership when a payment succeeds. init wires the views and listeners,
 * selects plan 0, registers on EventBus and starts the price request. iniData later fills
 * priceDetails asynchronously. mPos is the selected plan index; setBg, the pay button, the price
 * callback and loadData all read it, and it indexes both the row list and priceDetails. onResume
 * and the "loginSuccess" event rebuild the header from the local user table and SpUtil flags.
 */
package com.syritec.secretphoto.fragment;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syritec.secretphoto.R;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.api.WXPayRequest;
import com.syritec.secretphoto.base.BaseFragment;
import com.syritec.filetransform.bean.PriceDetail;
import com.syritec.secretphoto.bean.PriceRequest;
import com.syritec.secretphoto.bean.UserInfo;
import com.syritec.secretphoto.bean.WxPayBean;
import com.syritec.secretphoto.db.DbManager;
import com.syritec.secretphoto.utils.AppUtils;
import com.syritec.secretphoto.utils.CircleTransform;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.filetransform.utils.DateUtils;
import com.syritec.secretphoto.utils.LockUtil;
import com.syritec.secretphoto.utils.SpUtil;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VIPFragment extends BaseFragment {
    private TextView tv_center;
    private TextView tv_vip_info;
    private RelativeLayout rl_vip_1;
    private RelativeLayout rl_vip_2;
    private RelativeLayout rl_vip_3;
    private RelativeLayout rl_vip_4;
    private TextView tv_vip_1;
    private TextView tv_vip_1_des;
    private TextView tv_vip_2;
    private TextView tv_vip_2_des;
    private TextView tv_vip_3;
    private TextView tv_vip_3_des;
    private TextView tv_vip_4;
    private TextView tv_vip_4_des;
    private TextView tv_vip_1_price;
    private TextView tv_vip_2_price;
    private TextView tv_vip_3_price;
    private TextView tv_vip_4_price;
    private TextView tv_price;
    private TextView tv_vip_1_price_now;
    private TextView tv_vip_2_price_now;
    private TextView tv_vip_3_price_now;
    private TextView tv_vip_4_price_now;
    private ImageView iv_header;
    private TextView tv_open_vip;
    private TextView tv_name;
    private LinearLayout ll_login;
    /**
     * The four plan rows in display order. Position i here must match entry i of priceDetails,
     * because setBg highlights list.get(i) and the rest of the class reads priceDetails.get(mPos).
     */
    private List<RelativeLayout> list = new ArrayList<>();
    private IWXAPI api;
    /**
     * Stays null until getprices succeeds. Until then setBg shows fixed fallback prices.
     */
    private List<PriceDetail> priceDetails;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_vip;
    }

    @Override
    protected void init(View rootView) {
        // Shared WeChat handle, used to check that the client is installed and to send login
        // requests from both the header and the pay button.
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);
        tv_center = rootView.findViewById(R.id.tv_center);
        tv_center.setText("VIP会员");
        tv_price = rootView.findViewById(R.id.tv_price);
        tv_vip_info = rootView.findViewById(R.id.tv_vip_info);
        ll_login = rootView.findViewById(R.id.ll_login);
        iv_header = rootView.findViewById(R.id.iv_header);
        tv_name = rootView.findViewById(R.id.tv_name);
        tv_vip_1_price = rootView.findViewById(R.id.tv_vip_1_price);
        tv_vip_2_price = rootView.findViewById(R.id.tv_vip_2_price);
        tv_vip_3_price = rootView.findViewById(R.id.tv_vip_3_price);
        tv_vip_4_price = rootView.findViewById(R.id.tv_vip_4_price);
        rl_vip_1 = rootView.findViewById(R.id.rl_vip_1);
        rl_vip_2 = rootView.findViewById(R.id.rl_vip_2);
        rl_vip_3 = rootView.findViewById(R.id.rl_vip_3);
        rl_vip_4 = rootView.findViewById(R.id.rl_vip_4);
        tv_vip_1 = rootView.findViewById(R.id.tv_vip_1);
        tv_vip_2 = rootView.findViewById(R.id.tv_vip_2);
        tv_vip_3 = rootView.findViewById(R.id.tv_vip_3);
        tv_vip_4 = rootView.findViewById(R.id.tv_vip_4);
        tv_vip_1_des = rootView.findViewById(R.id.tv_vip_1_des);
        tv_vip_2_des = rootView.findViewById(R.id.tv_vip_2_des);
        tv_vip_3_des = rootView.findViewById(R.id.tv_vip_3_des);
        tv_vip_4_des = rootView.findViewById(R.id.tv_vip_4_des);
        tv_vip_1_price_now = rootView.findViewById(R.id.tv_vip_1_price_now);
        tv_vip_2_price_now = rootView.findViewById(R.id.tv_vip_2_price_now);
        tv_vip_3_price_now = rootView.findViewById(R.id.tv_vip_3_price_now);
        tv_vip_4_price_now = rootView.findViewById(R.id.tv_vip_4_price_now);
        // The add order fixes the index mapping: rl_vip_1 is 0 and rl_vip_4 is 3, matching the
        // indices passed to setBg below.
        list.add(rl_vip_1);
        list.add(rl_vip_2);
        list.add(rl_vip_3);
        list.add(rl_vip_4);
        // The original price is drawn struck through next to the current price. setFlags replaces
        // the paint's whole flag set rather than adding one flag.
        tv_vip_1_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_vip_2_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_vip_3_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_vip_4_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Each row click selects its plan index, which recolours the rows and updates the total,
        // then sends its own analytics event.
        rl_vip_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBg(0);
                ApiUtils.report(getActivity(),Contants.report_event_button_vip_1);
            }
        });
        rl_vip_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBg(1);
                ApiUtils.report(getActivity(),Contants.report_event_button_vip_2);
            }
        });
        rl_vip_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBg(2);
                ApiUtils.report(getActivity(),Contants.report_event_button_vip_3);
            }
        });
        rl_vip_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBg(3);
                ApiUtils.report(getActivity(),Contants.report_event_button_vip_4);
            }
        });
        ll_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login starts only while the header shows the placeholder name that initHeader
                // sets when no user is logged in. The analytics report below runs on every click.
                if (tv_name.getText().toString().equals("请登录")) {
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(getActivity(), "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
                    } else {
                        // Requests user-info scope authorization. The header is rebuilt when a
                        // "loginSuccess" string arrives in loadData.
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo_test";
                        api.sendReq(req);
                    }
                }
                ApiUtils.report(getActivity(),Contants.report_event_button_wx_login);
            }
        });
        tv_open_vip = rootView.findViewById(R.id.tv_open_vip);
        tv_open_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts as logged in only when the SP_IS_LOGIN flag is set and a WeChat token is
                // stored; otherwise the click falls through to the login request instead of
                // paying.
                if (SpUtil.getInstance().getBoolean("SP_IS_LOGIN") && !TextUtils.isEmpty(SpUtil.getInstance().getString("SP_WX_TOKEN"))) { // 已经登录
                    WXPayRequest wxPayRequest = new WXPayRequest();
                    // Goods id, name and price all come from the priceDetails entry at mPos, so
                    // the order matches the highlighted row.
                    wxPayRequest.setGoodsId(priceDetails.get(mPos).getGoodsId());
                    wxPayRequest.setGoodsName(priceDetails.get(mPos).getGoodsName());
                    // Debug builds send the fixed amount "1" instead of the plan's current price.
                    if (LockUtil.isDebugVersion(getActivity())){// 调试版
                        wxPayRequest.setMoney("1");
                    }else{
                        wxPayRequest.setMoney(""+priceDetails.get(mPos).getPriceNow());
                    }
                    wxPayRequest.setPkgname(getActivity().getPackageName());
                    wxPayRequest.setToken(SpUtil.getInstance().getString("SP_WX_TOKEN"));
                    // The server creates the order and returns the signing fields that WeChat
                    // needs to open its payment screen.
                    ApiUtils.wxvippay(wxPayRequest, new ApiUtils.OnApiResult() {
                        @Override
                        public void onSuccess(Object object) {
                            // 返回支付参数，拉起微信进行支付
                            WxPayBean wxPayBean = (WxPayBean) object;
                            if (wxPayBean != null) {
                                // Copies the server's partner id, prepay id, nonce, timestamp and
                                // signature into the SDK request. packageValue is the constant the
                                // WeChat app-payment API expects.
                                PayReq request = new PayReq();
                                request.appId = "YOUR_WX_APP_ID";
                                request.partnerId = wxPayBean.getPartnerid();
                                request.prepayId = wxPayBean.getPrepayid();
                                request.packageValue = "Sign=WXPay";
                                request.nonceStr = wxPayBean.getNoncestr();
                                request.timeStamp = wxPayBean.getTimestamp();
                                request.sign = wxPayBean.getSign();

                                // A separate handle is created and registered with the app id
                                // before sending the payment request.
                                IWXAPI wxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
                                wxapi.registerApp("YOUR_WX_APP_ID");
                                wxapi.sendReq(request);
                            }
                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
                } else {
                    if (!api.isWXAppInstalled()) {
                        Toast.makeText(getActivity(), "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
                    } else {
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo_test";
                        api.sendReq(req);
                    }
                }
                // Reported on every pay-button click, whether it led to payment or to login.
                ApiUtils.report(getActivity(),Contants.report_event_button_pay_open);
            }
        });
        // Runs before prices arrive, so the initial total uses the fallback price for plan 0.
        setBg(0);
        // Registration is what lets the @Subscribe method loadData receive login and payment
        // result strings.
        EventBus.getDefault().register(this);
        iniData();
    }

    /**
     * Asks the server for plan prices, keyed by this app's package name and version name. On
     * success it fills the four rows from list entries 0 to 3, so a non-empty list needs at least
     * four entries.
     */
    private void iniData() {
        ApiUtils.getprices(new PriceRequest(AppUtils.getPackageName(getActivity()), AppUtils.getVersionName(getActivity())), new ApiUtils.OnApiResult() {
            @Override
            public void onSuccess(Object object) {
                priceDetails = (List<PriceDetail>) object;
                if (priceDetails != null && priceDetails.size() > 0) {
                    tv_vip_1.setText(priceDetails.get(0).getGoodsName());
                    tv_vip_1_des.setText(priceDetails.get(0).getDiscountDescription());
                    // The strike-through text gets the list price and the price_now text the
                    // current price; for example, a price of 68 is shown as "68元".
                    tv_vip_1_price.setText(priceDetails.get(0).getPrice() + "元");
                    tv_vip_1_price_now.setText(priceDetails.get(0).getPriceNow() + "元");
                    tv_vip_2.setText(priceDetails.get(1).getGoodsName());
                    tv_vip_2_des.setText(priceDetails.get(1).getDiscountDescription());
                    tv_vip_2_price.setText(priceDetails.get(1).getPrice() + "元");
                    tv_vip_2_price_now.setText(priceDetails.get(1).getPriceNow() + "元");
                    tv_vip_3.setText(priceDetails.get(2).getGoodsName());
                    tv_vip_3_des.setText(priceDetails.get(2).getDiscountDescription());
                    tv_vip_3_price.setText(priceDetails.get(2).getPrice() + "元");
                    tv_vip_3_price_now.setText(priceDetails.get(2).getPriceNow() + "元");
                    tv_vip_4.setText(priceDetails.get(3).getGoodsName());
                    tv_vip_4_des.setText(priceDetails.get(3).getDiscountDescription());
                    tv_vip_4_price.setText(priceDetails.get(3).getPrice() + "元");
                    tv_vip_4_price_now.setText(priceDetails.get(3).getPriceNow() + "元");
                    // Refreshes the total for whichever row is selected now, since the user may
                    // have tapped a plan before the response arrived.
                    tv_price.setText(priceDetails.get(mPos).getPriceNow() + "元");
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Selected plan index from 0 to 3. It starts at plan 0, matching the setBg(0) call in init.
     */
    int mPos = 0;

    /**
     * Marks row pos with the VIP background and all others with the white one, then shows that
     * plan's price in the total.
     */
    private void setBg(int pos) {
        mPos = pos;
        for (int i = 0; i < list.size(); i++) {
            if (pos == i) {
                list.get(i).setBackgroundResource(R.drawable.rect_bg_vip);
            } else {
                list.get(i).setBackgroundResource(R.drawable.rect_bg_white);
            }
        }

        // Server prices win once loaded. Otherwise fixed texts are used; for example, mPos 2 shows
        // "49元". Since mPos holds one value, the mixed if and else-if chain sets exactly one text
        // for 0 to 3.
        if (priceDetails != null && priceDetails.size() > 0) {
            tv_price.setText(priceDetails.get(mPos).getPriceNow() + "元");
        } else {
            if (mPos == 0) {
                tv_price.setText("9元");
            } else if (mPos == 1) {
                tv_price.setText("39元");
            }
            if (mPos == 2) {
                tv_price.setText("49元");
            }
            if (mPos == 3) {
                tv_price.setText("59元");
            }
        }
    }

    /**
     * Created on each initHeader call and used to read the locally stored WeChat user rows.
     */
    DbManager dbManager;
    List<UserInfo> wxUserInfos;

    /**
     * With the login flag set and at least one stored user, shows the first user's nickname and a
     * circle-cropped avatar. Otherwise it shows the placeholder name that the ll_login click
     * checks for. VIP text is shown only when the "vip" flag is set; it is never hidden here.
     */
    private void initHeader() {
        dbManager = new DbManager(getActivity());
        wxUserInfos = dbManager.getUserInfos();
        if (SpUtil.getInstance().getBoolean("SP_IS_LOGIN") && wxUserInfos != null && wxUserInfos.size() > 0) {
            tv_name.setText(wxUserInfos.get(0).getNickname());
            Picasso.get().load(wxUserInfos.get(0).getHeadimgurl()).transform(new CircleTransform()).into(iv_header);
        } else {
            tv_name.setText("请登录");
            Picasso.get().load(R.drawable.head).into(iv_header);
        }
        if (SpUtil.getInstance().getBoolean("vip")) {
            // Both branches show the same saved VIP_INFO text written by loadData after a payment.
            if (SpUtil.getInstance().getBoolean("SP_IS_VIP_TRYING")) {// 是否是vip体验会员
                tv_vip_info.setText(SpUtil.getInstance().getString("VIP_INFO"));
            } else {
                tv_vip_info.setText(SpUtil.getInstance().getString("VIP_INFO"));
            }
            tv_vip_info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread because it updates views. Events are plain strings compared by
     * value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadData(String event) {
        if (event.equals("loginSuccess")) {
            initHeader();
        }
        if (event.equals("PAY_SUCCESS")) {
            // The current time is formatted as a string and parsed back with the "yyyy/MM/dd
            // hh:mm" pattern. substring(0, 10) therefore keeps only the "yyyy/MM/dd" date part.
            String dateStr = DateUtils.formatDate(getActivity(), System.currentTimeMillis());
            if (mPos == 0) {
                try {
                    // Adds the plan's VIP days to the purchase time. The result is cut and parsed
                    // with the same pattern, so it is expected in that format, and its millisecond
                    // value is stored as the VIP end time.
                    String day = DateUtils.getDay(DateUtils.stringToDate(dateStr, "yyyy/MM/dd hh:mm"), priceDetails.get(0).getVipDays());
                    tv_vip_info.setText("会员期：" + dateStr.substring(0, 10) + "-" + day.substring(0, 10));
                    SpUtil.getInstance().putLong("SP_VIP_END_TIME", DateUtils.stringToLong(day, "yyyy/MM/dd hh:mm"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else if (mPos == 1) {
                try {
                    String day = DateUtils.getDay(DateUtils.stringToDate(dateStr, "yyyy/MM/dd hh:mm"), priceDetails.get(1).getVipDays());
                    tv_vip_info.setText("会员期：" + dateStr.substring(0, 10) + "-" + day.substring(0, 10));
                    SpUtil.getInstance().putLong("SP_VIP_END_TIME", DateUtils.stringToLong(day, "yyyy/MM/dd hh:mm"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else if (mPos == 2) {
                try {
                    String day = DateUtils.getDay(DateUtils.stringToDate(dateStr, "yyyy/MM/dd hh:mm"), priceDetails.get(2).getVipDays());
                    tv_vip_info.setText("会员期：" + dateStr.substring(0, 10) + "-" + day.substring(0, 10));
                    SpUtil.getInstance().putLong("SP_VIP_END_TIME", DateUtils.stringToLong(day, "yyyy/MM/dd hh:mm"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else if (mPos == 3) {
                // The fourth plan shows a permanent label, yet an end time is still computed and
                // stored from its VIP days.
                tv_vip_info.setText("会员期：永久");
                try {
                    String day = DateUtils.getDay(DateUtils.stringToDate(dateStr, "yyyy/MM/dd hh:mm"), priceDetails.get(3).getVipDays());
                    SpUtil.getInstance().putLong("SP_VIP_END_TIME", DateUtils.stringToLong(day, "yyyy/MM/dd hh:mm"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Saves whatever text is now shown so that initHeader can restore it on later resumes.
            // It also sets the "vip" flag and stores the purchased plan index as price_type.
            SpUtil.getInstance().putString("VIP_INFO", tv_vip_info.getText().toString());
            tv_vip_info.setVisibility(View.VISIBLE);
            SpUtil.getInstance().putBoolean("vip", true);
            SpUtil.getInstance().putInt("price_type", mPos);
        }
        if (event.equals("PAY_FAIL")) {
            // A failed payment sets price_type to -1, so no plan index is recorded for it.
            SpUtil.getInstance().putInt("price_type", -1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initHeader();
    }
}
