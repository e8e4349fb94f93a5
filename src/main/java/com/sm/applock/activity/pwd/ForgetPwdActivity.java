/*
 * Shows a numeric password pad whose behaviour depends on the page extra passed in the launching
 * intent. In set mode the user types a password twice, and the value is saved to SpUtil under
 * KEY_PWD only when both entries match. In check mode the entry is compared with the saved value,
 * and a match opens CreatePwdActivity. All logic runs inside the pad's onFinished callback, with
 * set_pwd_1 carrying the first entry between two callbacks.
 */
package com.sm.applock.activity.pwd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.utils.Contants;
import com.syritec.secretphoto.utils.SpUtil;
import com.syritec.secretphoto.utils.ToastUtil;
import com.sm.applock.view.PassWordLayout;
import com.syritec.secretphoto.R;

public class ForgetPwdActivity extends AppCompatActivity {

    private PassWordLayout pass;

    private TextView tv_tip;
    private TextView tv_info;
    private TextView tv_error;
    private TextView tv_title;
    private RelativeLayout rl_back;

    /**
     * Holds the first entry in set mode. Null or empty means the next finished entry counts as the
     * first one.
     */
    private String set_pwd_1;
    private String set_pwd_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_pwd);
        pass = findViewById(R.id.rl_vip_1);
        tv_title = findViewById(R.id.tv_vip_3_des);
        tv_tip = findViewById(R.id.tv_vip_3);
        tv_info = findViewById(R.id.tv_right);
        tv_error = findViewById(R.id.tv_phone);
        rl_back = findViewById(R.id.scrollView);
        // Leaving through this view ends the screen without saving anything.
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A null or empty page leaves the layout's default texts, and onFinished then ignores
        // every entry.
        final String page = getIntent().getStringExtra(Contants.KEY_PAGE);
        if(!TextUtils.isEmpty(page)){
            if(page.equals(Contants.KEY_SET)){
                tv_title.setText("设置密码");
                tv_tip.setText("请设置密码");
                tv_info.setText("请设置数字密码，便于重置解锁密码");
            }else if(!TextUtils.isEmpty(page) && page.equals(Contants.KEY_CHECK)){
                tv_title.setText("重置密码");
                tv_info.setText("请输入数字密码，并重置解锁密码");
            }
        }
        pass.setPwdChangeListener(new PassWordLayout.pwdChangeListener() {
            @Override
            public void onChange(String pwd) {
                Log.e("密码改变", "changed");
                // Any edit clears the previous error text, so a mismatch message disappears once
                // the user types again.
                tv_error.setText("");
            }

            @Override
            public void onNull() {
                Log.e("密码改变",  "null");
            }

            @Override
            public void onFinished(String pwd) {
                Log.e("密码改变", "结束");
                // The pad must hold a value and a mode must be known before the entry is acted on.
                if(!TextUtils.isEmpty(pass.getPassString()) && !TextUtils.isEmpty(page)){
                    if(page.equals(Contants.KEY_SET)){
                        // For example, entering 1234 stores it here and clears the pad. Entering
                        // 1234 again then reaches the equality check below and is saved.
                        if(TextUtils.isEmpty(set_pwd_1)){
                            set_pwd_1 = pass.getPassString();
                            pass.removeAllPwd();
                            tv_tip.setText("请再次输入密码");
                        }else{
                            if(pass.getPassString().equals(set_pwd_1)){
                                // The value is written before finish, so the password is stored
                                // even though the toast shows after the activity starts closing.
                                SpUtil.getInstance().putString(Contants.KEY_PWD,pass.getPassString());
                                ForgetPwdActivity.this.finish();
                                ToastUtil.showToast("密码设置成功！");
                            }else{
                                tv_error.setText("两次密码输入不一致！");
                                Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pickerview_slide_in_bottom);
                                tv_error.startAnimation(shakeAnimation);
                                pass.removeAllPwd();
                                tv_tip.setText("请设置密码");
                                // Dropping the first entry restarts the two-step sequence, so the
                                // user must type both entries again.
                                set_pwd_1 = "";
                            }
                        }
                    }else if(page.endsWith(Contants.KEY_CHECK)){
                        if(pass.getPassString().equals(SpUtil.getInstance().getString(Contants.KEY_PWD))){
                            //忘记密码界面
                            ApiUtils.report(ForgetPwdActivity.this, Contants.report_event_forget_pwd_set);
                            // Finishing after the launch keeps this screen off the back stack, so
                            // pressing back from the next screen skips it.
                            Intent intent = new Intent(ForgetPwdActivity.this,CreatePwdActivity.class);
                            startActivity(intent);
                            ForgetPwdActivity.this.finish();
                        }else{
                            tv_error.setText("密码输入错误！");
                            Animation shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pickerview_slide_in_bottom);
                            tv_error.startAnimation(shakeAnimation);
                            // A wrong entry only clears the pad, and nothing here counts the
                            // failed attempts.
                            pass.removeAllPwd();
                        }
                    }
                }
            }
        });
    }
}
