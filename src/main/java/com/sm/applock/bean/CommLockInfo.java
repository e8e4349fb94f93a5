/*
 * Value object for one app's lock row, built by CommLockInfoManager from its columns and passed
 * through a Parcel. writeToParcel and the Parcel constructor must keep the same order: two
 * strings, then four booleans written as one byte each, 1 or 0. Package name, app name and the
 * system flag cannot change after construction; the locked, unlock and widget flags have setters.
 */
package com.sm.applock.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个已安装应用的加锁信息：包名、应用名、是否加锁（用户的选择）、这一次是否已解锁、是否系统应用、是否加入小部件。
 */
public class CommLockInfo implements Parcelable {
    private String packageName;
    private String appName;
    private boolean isLocked;
    /**
     * The unlock flag for this visit; it can be set but has no getter here.
     */
    private boolean isSetUnLock;
    private boolean isSysApp;
    private boolean isAddWidget;

    public CommLockInfo(String packageName, String appName, boolean isLocked, boolean isSetUnLock,
                        boolean isSysApp, boolean isAddWidget) {
        this.packageName = packageName;
        this.appName = appName;
        this.isLocked = isLocked;
        this.isSetUnLock = isSetUnLock;
        this.isSysApp = isSysApp;
        this.isAddWidget = isAddWidget;
    }

    protected CommLockInfo(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        // Any non-zero byte reads as true, matching the 1 that writeToParcel writes.
        isLocked = in.readByte() != 0;
        isSetUnLock = in.readByte() != 0;
        isSysApp = in.readByte() != 0;
        isAddWidget = in.readByte() != 0;
    }

    /**
     * The Parcelable framework needs this CREATOR to rebuild single objects and arrays.
     */
    public static final Creator<CommLockInfo> CREATOR = new Creator<CommLockInfo>() {
        @Override
        public CommLockInfo createFromParcel(Parcel in) {
            return new CommLockInfo(in);
        }

        @Override
        public CommLockInfo[] newArray(int size) {
            return new CommLockInfo[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setSetUnLock(boolean setUnLock) {
        isSetUnLock = setUnLock;
    }

    public boolean isSysApp() {
        return isSysApp;
    }

    public boolean isAddWidget() {
        return isAddWidget;
    }

    public void setAddWidget(boolean addWidget) {
        isAddWidget = addWidget;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeByte((byte) (isLocked ? 1 : 0));
        dest.writeByte((byte) (isSetUnLock ? 1 : 0));
        dest.writeByte((byte) (isSysApp ? 1 : 0));
        dest.writeByte((byte) (isAddWidget ? 1 : 0));
    }
}
