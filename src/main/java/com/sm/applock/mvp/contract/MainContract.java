/*
 * Declares the view and presenter pair for the main app list: the presenter loads entries, either
 * with a flag for the search layout or through loadLockAppInfo, and passes them to
 * loadAppInfoSuccess.
 */
package com.sm.applock.mvp.contract;

import android.content.Context;

import com.syritec.secretphoto.base.BasePresenter;
import com.syritec.secretphoto.base.BaseView;
import com.sm.applock.bean.CommLockInfo;

import java.util.List;

public interface MainContract {
    interface View extends BaseView<Presenter> {
        /**
         * 加载数据完成
         *
         * @param commLockInfos
         */
        void loadAppInfoSuccess(List<CommLockInfo> commLockInfos);
    }

    interface Presenter extends BasePresenter {
        void loadAppInfo(Context context,boolean isShowSearchLayout);

        void loadLockAppInfo(Context context);


        void onDestroy();
    }
}
