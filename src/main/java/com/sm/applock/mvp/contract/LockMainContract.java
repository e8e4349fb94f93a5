/*
 * Declares the view and presenter pair for the lock list screen: the presenter loads CommLockInfo
 * entries for a Context and searches them by name, and the view receives the loaded list through
 * loadAppInfoSuccess.
 */
package com.sm.applock.mvp.contract;

import android.content.Context;

import com.syritec.secretphoto.base.BasePresenter;
import com.syritec.secretphoto.base.BaseView;
import com.sm.applock.bean.CommLockInfo;
import com.sm.applock.mvp.p.LockMainPresenter;

import java.util.List;

public interface LockMainContract {
    interface View extends BaseView<LockMainContract.Presenter> {
        /**
         * 加载数据完成
         *
         * @param commLockInfos
         */
        void loadAppInfoSuccess(List<CommLockInfo> commLockInfos);
    }

    interface Presenter extends BasePresenter {

        void loadAppInfo(Context context);

        /**
         * Search results go back through the listener rather than through the view's
         * loadAppInfoSuccess.
         */
        void searchAppInfo(String name, LockMainPresenter.ISearchResultListener listener);


        void onDestroy();
    }
}
