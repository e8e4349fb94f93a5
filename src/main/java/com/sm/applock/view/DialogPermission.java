/*
 * Shows a fixed dialog that explains the usage-access permission. Its single button closes the
 * dialog and then hands control to the listener set through setOnClickListener, so the caller
 * decides what happens next.
 */
package com.sm.applock.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syritec.secretphoto.R;

/**
 * 说明为什么需要“使用情况访问权限”，点按钮后由 onClickListener 打开系统设置。
 */
public class DialogPermission extends Dialog {

    public interface onClickListener {
        void onClick();
    }

    private onClickListener mOnClickListener;

    public DialogPermission(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        // Back presses and outside taps cannot close the dialog, so the user leaves it through the
        // button.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_permission_title)).setText("开启权限");
        ((TextView) findViewById(R.id.tv_permission_content)).setText(
                "应用锁需要“使用情况访问权限”才能知道正在打开的应用。请在接下来的设置中找到本应用并允许访问。");
        findViewById(R.id.btn_permission_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so a listener that starts
                // another screen leaves no dialog behind. With no listener set, the button only
                // closes the dialog.
                dismiss();
                if (mOnClickListener != null) {
                    mOnClickListener.onClick();
                }
            }
        });
    }

    public void setOnClickListener(onClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
