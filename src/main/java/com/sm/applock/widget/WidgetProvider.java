/*
 * Drives the app widget. onUpdate points the widget's list at MyRemoteViewsService for its rows
 * and sets a broadcast template back to this provider. As a result, a tap on a row's image reaches
 * onReceive as clickAction with that row's package name. The tap opens SplashActivity with
 * KEY_FROM_WIDGET and the package only when the vip preference is set and LockUtil reports the
 * access permission; otherwise a toast explains why. onEnabled and onDisabled set KEY_ADD_WIDGET,
 * and onDisabled also clears every app's add-widget flag.
 */
package com.sm.applock.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.sm.applock.SplashActivity;
import com.syritec.filetransform.api.ApiUtils;
import com.sm.applock.bean.CommLockInfo;
import com.sm.applock.db.CommLockInfoManager;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.LockUtil;
import com.syritec.secretphoto.utils.SpUtil;
import com.syritec.secretphoto.utils.ToastUtil;
import com.syritec.secretphoto.R;

import java.util.List;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * The system creates a new provider instance for each broadcast, so this literal is both what
     * the template sets and what onReceive compares against.
     */
    private String clickAction = "itemClick";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        // updateAppWidget with the ComponentName applies these views to every instance of this
        // provider, while the adapter intent carries only appWidgetIds[0], so the array must not
        // be empty.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_action_tombstone);

        //step 1：设置ListView的适配器
        //通过RemoteViewsService来实现的，所以这里的Intent是启动RemoteViewsService的Intent
        Intent intent = new Intent(context, MyRemoteViewsService.class);
        //将AppWidgetId绑定到intent上,如果后面会启动多个Actvity，可以根据AppWidgetId提供的唯一标示来判断是哪个Actvity来启动的
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[0]);
        //为ListView设置适配器
        remoteViews.setRemoteAdapter(com.syritec.filetransform.R.id.useLogo, intent);
        // The second id is shown in place of the list when the factory's getCount returns 0.
        remoteViews.setEmptyView(com.syritec.filetransform.R.id.useLogo, com.syritec.filetransform.R.layout.view_wheel_time_h_m);

        //step 2：模拟ListView的OnItemClick
        //由于通过RemoteViews加载的都是已经渲染好的View，所以不能直接为里面子view设置点击事件，可以采用广播的形式监听点击事件

        //单项点击的Intent
        Intent clickIntent = new Intent(context, WidgetProvider.class);
        //设置Action
        clickIntent.setAction(clickAction);
        clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates and
        // refreshes its contents rather than adding new ones.
        PendingIntent pendingIntentTemplate = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //为ListView设置PendingIntent模版
        remoteViews.setPendingIntentTemplate(com.syritec.filetransform.R.id.useLogo, pendingIntentTemplate);
        //请求更新本窗口小部件
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive still routes the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action.equals(clickAction)) {
            if (SpUtil.getInstance().getBoolean("vip")) {
                if (LockUtil.isHasAccessPermissionSet(context)) {
                    //自定义跳转事件
                    Intent splashIntent = new Intent(context, SplashActivity.class);
                    splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    splashIntent.putExtra(Contants.KEY_FROM_WIDGET, true);
                    splashIntent.putExtra(Contants.KEY_PACKAGE_NAME, intent.getStringExtra(Contants.KEY_PACKAGE_NAME));
                    context.startActivity(splashIntent);
                } else {
                    ToastUtil.showToast("请开启获取应用信息权限！");
                }
            } else {
                ToastUtil.showToast("开通VIP才能使用本功能！");
            }
            // Reported for every click broadcast, whether or not the app opened.
            ApiUtils.report(context, Contants.report_event_click_widget);
        }

    }

    /**
     * 将所有的widget视为同一个进行管理的所有最后一个widget结束后执行
     *
     * @param context
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        CommLockInfoManager commLockInfoManager = new CommLockInfoManager(context);
        List<CommLockInfo> commLockInfos = commLockInfoManager.getAddWidgetAppInfo();
        //将所有的widget视为同一个进行管理的所有最后一个widget结束后执行
        if (commLockInfos != null && commLockInfos.size() > 0) {
            // Each flagged package is written back as false, so none stays marked after the last
            // widget is gone; a null or empty list skips the loop.
            for (int i = 0; i < commLockInfos.size(); i++) {
                commLockInfoManager.updateisAddWidgetStatus(commLockInfos.get(i).getPackageName(), false);
            }
        }
        SpUtil.getInstance().putBoolean(Contants.KEY_ADD_WIDGET, false);
    }

    /**
     * 将所有的widget视为同一个进行管理 的生成第一个widget时执行
     *
     * @param context
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs once, when the first instance is added, so the add event is reported per first
        // widget rather than per widget.
        SpUtil.getInstance().putBoolean(Contants.KEY_ADD_WIDGET, true);
        ApiUtils.report(context, Contants.report_event_add_widget);

    }
}
