/*
 * Hosts four child pages in one container and switches between them with show and hide rather than
 * replace. The two album pages are added at once in init; the two app-list pages are added only
 * when the presenter calls loadAppInfoSuccess. showTab records the visible page in mCurrentTab,
 * which the new-album button reads to choose its event. onResume finishes a lock request that was
 * stored in SpUtil while the user was away granting permission.
 */
package com.syritec.secretphoto.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.sm.applock.activity.setting.LockSettingActivity;
import com.sm.applock.bean.CommLockInfo;
import com.sm.applock.db.CommLockInfoManager;
import com.sm.applock.fragment.SysAppFragment;
import com.sm.applock.fragment.UserAppFragment;
import com.sm.applock.mvp.contract.LockMainContract;
import com.sm.applock.mvp.p.LockMainPresenter;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.R;
import com.syritec.secretphoto.base.BaseFragment;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.LockUtil;
import com.syritec.secretphoto.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 首页：照片相册、视频相册、用户应用、系统应用四个子页；新建相册按钮发出当前相册页的 type0/type1；
 * 右上角进入应用锁设置。使用情况访问授权回来后，给等待的应用加锁并发出 has_access_permission。
 */
public class HomeFragment extends BaseFragment implements LockMainContract.View {
    private static final int TAB_PHOTO = 0;
    private static final int TAB_VIDEO = 1;
    private static final int TAB_USER_APP = 2;
    private static final int TAB_SYS_APP = 3;

    /**
     * Indexed by the TAB_ constants. Slots 2 and 3 stay null until the app list has loaded, and
     * showTab skips null slots.
     */
    private final Fragment[] mFragments = new Fragment[4];
    private int mCurrentTab = TAB_PHOTO;
    private Button btn_new_album;
    private LockMainPresenter mPresenter;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_secret_home;
    }

    @Override
    protected void init(View rootView) {
        btn_new_album = findViewById(R.id.btn_new_album);
        mFragments[TAB_PHOTO] = PhotoFragment.newInstance("0");
        mFragments[TAB_VIDEO] = VideoFragment.newInstance("1");
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fl_home_container, mFragments[TAB_PHOTO]);
        transaction.add(R.id.fl_home_container, mFragments[TAB_VIDEO]);
        transaction.commit();
        // btn_new_album must already be bound because showTab sets its visibility. Both album
        // pages were just added, so this call hides the video page and leaves the photo page
        // showing.
        showTab(TAB_PHOTO);

        RadioGroup rg_home_tab = findViewById(R.id.rg_home_tab);
        rg_home_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_home_photo) {
                    showTab(TAB_PHOTO);
                } else if (checkedId == R.id.rb_home_video) {
                    showTab(TAB_VIDEO);
                } else if (checkedId == R.id.rb_home_user_app) {
                    showTab(TAB_USER_APP);
                } else if (checkedId == R.id.rb_home_sys_app) {
                    showTab(TAB_SYS_APP);
                }
            }
        });
        btn_new_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two album tabs post an event. On the app tabs showTab has hidden the
                // button, and this handler would do nothing anyway.
                if (mCurrentTab == TAB_PHOTO) {
                    EventBus.getDefault().post("type0");
                    ApiUtils.report(getActivity(), Contants.report_event_button_new_file0);
                } else if (mCurrentTab == TAB_VIDEO) {
                    EventBus.getDefault().post("type1");
                    ApiUtils.report(getActivity(), Contants.report_event_button_new_file1);
                }
            }
        });
        findViewById(R.id.tv_home_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LockSettingActivity.class));
            }
        });

        // The presenter takes this fragment as its view and reports the loaded apps back through
        // loadAppInfoSuccess.
        mPresenter = new LockMainPresenter(this);
        mPresenter.loadAppInfo(getActivity());
    }

    @Override
    public void loadAppInfoSuccess(List<CommLockInfo> commLockInfos) {
        // Committing a transaction after state is saved throws IllegalStateException. In that
        // case, or when the fragment is detached, the app pages are simply not added.
        if (!isAdded() || getChildFragmentManager().isStateSaved()) {
            return;
        }
        // Both list pages are built from the same loaded list.
        mFragments[TAB_USER_APP] = UserAppFragment.newInstance(commLockInfos);
        mFragments[TAB_SYS_APP] = SysAppFragment.newInstance(commLockInfos);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fl_home_container, mFragments[TAB_USER_APP]);
        transaction.add(R.id.fl_home_container, mFragments[TAB_SYS_APP]);
        transaction.commit();
        // Reapplies the current tab so the new pages stay hidden unless the user already picked
        // one. For example, with mCurrentTab at TAB_SYS_APP, the system page is shown and the
        // other three are hidden.
        showTab(mCurrentTab);
    }

    /**
     * 只显示选中的子页；应用列表还没加载完时该页先空着。
     */
    private void showTab(int tab) {
        mCurrentTab = tab;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every non-null page gets an explicit show or hide in one transaction, so at most one
        // page is visible after commit.
        for (int i = 0; i < mFragments.length; i++) {
            if (mFragments[i] == null) {
                continue;
            }
            if (i == tab) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
        }
        transaction.commit();
        btn_new_album.setVisibility(tab == TAB_PHOTO || tab == TAB_VIDEO ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从使用情况访问设置回来：有了权限就给等待的应用加锁，通知两个应用列表重新读取
        String pkg = SpUtil.getInstance().getString("pkg_lock_after_has_permisson");
        // Both conditions must hold: a package must be waiting (an empty string means none), and
        // the permission must now be granted. Otherwise the key stays as it is and is checked
        // again on the next resume.
        if (!TextUtils.isEmpty(pkg) && LockUtil.isStatAccessPermissionSet(getActivity())) {
            new CommLockInfoManager(getActivity()).lockCommApplication(pkg);
            EventBus.getDefault().post("has_access_permission");
            // Resetting the key to an empty string makes later resumes skip this block.
            SpUtil.getInstance().putString("pkg_lock_after_has_permisson", "");
            ApiUtils.report(getActivity(), Contants.report_event_act_permission_success);
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is released before super, which also unregisters from EventBus in
        // BaseFragment.
        mPresenter.onDestroy();
        super.onDestroyView();
    }
}
