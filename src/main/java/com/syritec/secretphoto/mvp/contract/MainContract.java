/*
 * Pairs a view that is handed the loaded list of CommLockInfo apps with a presenter that loads app
 * info with an isShowLoad flag, loads locked-app info, and is released through onDestroy.
 */
package com.syritec.secretphoto.mvp.contract;

import android.content.Context;

import com.syritec.secretphoto.base.BasePresenter;
import com.syritec.secretphoto.base.BaseView;
import com.sm.applock.bean.CommLockInfo;

import java.util.List;

public interface MainContract {

    interface View extends BaseView<Presenter> {
        void loadAppInfoSuccess(List<CommLockInfo> listApp);
    }

    interface Presenter extends BasePresenter {

        void loadAppInfo(Context context, boolean isShowLoad);

        void onDestroy();

        void loadLockAppInfo(Context context);

    }

}
