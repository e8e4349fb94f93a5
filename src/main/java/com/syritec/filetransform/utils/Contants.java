/*
 * Holds string keys and Chinese action labels as public static fields; there are no methods.
 */
package com.syritec.filetransform.utils;

public class Contants {
    /**
     * Only this field and the next are final compile-time constants; every other field here is
     * non-final, so any code can reassign it and later readers see the new value.
     */
    public static final String ISOPENAD="is_open_ad";
    public static final String ISADORDER="is_ad_order";


    /**
     * 密码
     */
    public static String KEY_PWD = "KEY_PWD";

    /**
     * 入口
     */
    public static String KEY_PAGE = "KEY_PAGE";

    /**
     * 密码设置
     */
    public static String KEY_SET = "KEY_SET";

    /**
     * 校验
     */
    public static String KEY_CHECK = "KEY_CHECK";

    /**
     * 解锁后的包名
     */
    public static String KEY_PACKAGE_NAME = "pkg";

    /**
     * 是否来自小部件
     */
    public static String KEY_FROM_WIDGET = "iswidget";

    /**
     * Each report_event field pairs a name with a Chinese description of a tap or screen event;
     * these three cover forgetting the password on the identity screen and finishing its reset.
     */
    public static String report_event_forget_pwd_self_unlock_bottom= "点击身份确认界面底部忘记密码";
    public static String report_event_forget_pwd_self_unlock= "点击身份确认界面右上角忘记密码";
    public static String report_event_forget_pwd_set= "忘记密码设置成功";
    /**
     * Icon disguise button, version update tap, successful unlock on the identity screen, granted
     * app-info permission, and entering the overlay permission screen.
     */
    public static String report_event_button_img_pretent= "图标伪装button";
    public static String report_event_update= "点击版本更新";
    public static String report_event_unlock_success_act_self= "身份确认界面解锁成功";
    public static String report_event_act_permission_success= "获取应用信息授权成功";
    public static String report_event_act_overlay_permission= "进入在其他应用上层显示授权界面";
    /**
     * Change-password, privacy-policy and share buttons, then member trial, opening membership and
     * the disguise tip.
     */
    public static String report_event_button_changepwd= "修改密码button";
    public static String report_event_button_private= "隐私政策button";
    public static String report_event_button_share= "分享button";
    public static String report_event_viptry= "会员试用";
    public static String report_event_open_vip= "开通会员";
    public static String report_event_tip_pretent= "提示伪装";
    /**
     * Taps on the home, converted, VIP member and mine buttons; the page_ fields below label the
     * loading of the same four screens.
     */
    public static String report_event_button_home = "首页button";
    public static String report_event_button_history = "已转换button";
    public static String report_event_button_vip = "VIP会员button";
    public static String report_event_button_my = "我的button";
    /**
     * Loading the album with or without photos, and with or without videos.
     */
    public static String report_event_button_has_img = "相册有照片loading";
    public static String report_event_button_no_img = "相册无照片loading";
    public static String report_event_button_has_video = "相册有视频loading";
    public static String report_event_button_no_video = "相册无视频loading";
    /**
     * Buttons for the private album, the address book, two third-party services named in the
     * values, and customer service.
     */
    public static String report_event_button_yys_img = "隐私相册button";
    public static String report_event_button_weibo_img = "微博button";
    public static String report_event_button_contact_img = "通讯录button";
    public static String report_event_button_qq_img = "qqbutton";
    public static String report_event_button_feedback = "咨询客服button";
    /**
     * Payment flow: opening it, success, interruption and failure.
     */
    public static String report_event_button_pay_open = "支付开通button";
    public static String report_event_button_pay_success = "支付成功";
    public static String report_event_button_pay_quit = "支付中断";
    public static String report_event_button_pay_fail = "支付失败";
    /**
     * Logging out, then the login button and its four outcomes: success, failure, cancel and
     * denied authorization.
     */
    public static String report_event_button_quit_login = "退出登录button";
    public static String report_event_button_wx_login = "微信登录button";
    public static String report_event_button_wx_login_sucess = "微信登录成功";
    public static String report_event_button_wx_login_fail = "微信登录失败";
    public static String report_event_button_wx_login_cancel = "微信登录取消";
    public static String report_event_button_wx_login_auth_denied = "微信登录拒绝授权";
    /**
     * Four plan choices, numbered one to four in the values.
     */
    public static String report_event_button_vip_1 = "套餐一";
    public static String report_event_button_vip_2 = "套餐二";
    public static String report_event_button_vip_3 = "套餐三";
    public static String report_event_button_vip_4 = "套餐四";
    public static String report_event_page_home = "首页loading";
    public static String report_event_page_history = "已转换loading";
    public static String report_event_page_vip = "VIP会员loading";
    public static String report_event_page_my = "我的loading";
    /**
     * Whether a photo album exists, the more-photo and more-video album buttons, and tapping a
     * photo.
     */
    public static String report_event_has_photoalbum = "有照片相册";
    public static String report_event_no_has_photoalbum = "无照片相册";
    public static String report_event_button_more_photoalbum = "更多照片相册button";
    public static String report_event_button_more_videoalbum = "更多视频相册button";
    public static String report_event_button_click_photo = "点击照片button";
    /**
     * History list actions: more, delete, rename, share and view.
     */
    public static String report_event_button_more_file = "历史更多button";
    public static String report_event_button_delete_file = "历史删除button";
    public static String report_event_button_edit_file = "重命名button";
    public static String report_event_button_share_file = "历史分享button";
    public static String report_event_button_play_file = "历史查看button";
    /**
     * Two direction tabs, then one button each for pdf to word, excel, ppt and image, and the
     * reverse four.
     */
    public static String report_event_tab_pdf_to = "pdf转其它";
    public static String report_event_tab_to_pdf = "其它转pdf";
    public static String report_event_button_pw = "pdf转word";
    public static String report_event_button_pe = "pdf转excel";
    public static String report_event_button_pt = "pdf转ppt";
    public static String report_event_button_pi = "pdf转图片";
    public static String report_event_button_wp = "word转pdf";
    public static String report_event_button_ep = "excel转pdf";
    public static String report_event_button_tp = "ppt转pdf";
    public static String report_event_button_ip = "图片转pdf";
    /**
     * Confirming a conversion, then its success or failure.
     */
    public static String report_event_button_start = "确认转换button";
    public static String report_event_button_tansform_success = "转换成功";
    public static String report_event_button_tansform_fail = "转换失败";
    /**
     * File selection: a chosen file, more files, files from two messaging apps named in the
     * values, and all files.
     */
    public static String report_event_select_file = "选中文件";
    public static String report_event_select_more = "更多文件";
    public static String report_event_select_qq = "qq文件";
    public static String report_event_select_wx = "微信文件";
    public static String report_event_select_all = "全部文件";
    /**
     * Share-with-friends and view-file buttons.
     */
    public static String report_event_share = "分享好友button";
    public static String report_event_scan = "查看文件button";

}
