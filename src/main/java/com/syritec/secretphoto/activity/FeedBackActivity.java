/*
 * initViews binds the title, back button, two inputs and submit button, and initAction wires the
 * clicks; initData does nothing. Submitting builds a FeedBackRequest from the trimmed inputs plus
 * the app name and version name, and sends it with ApiUtils.feedback.
 */
package com.syritec.secretphoto.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syritec.secretphoto.R;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.filetransform.api.FeedBackRequest;
import com.syritec.secretphoto.base.BaseActivity;
import com.syritec.secretphoto.utils.AppUtils;
import com.syritec.secretphoto.utils.ToastUtil;

/**
 * 意见反馈：反馈内容和联系方式提交到后台，内容为空时不提交。
 */
public class FeedBackActivity extends BaseActivity {

    private TextView tv_center;
    private RelativeLayout rl_back;
    private EditText et_content;
    private EditText et_contact;
    private TextView tv_submit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tv_center = findViewById(R.id.tv_center);
        tv_center.setText("意见反馈");
        rl_back = findViewById(R.id.rl_back);
        et_content = findViewById(R.id.et_content);
        et_contact = findViewById(R.id.et_contact);
        tv_submit = findViewById(R.id.tv_submit);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input of only spaces counts as empty and is not sent.
                String content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("请输入反馈内容");
                    return;
                }
                // The contact field is optional and may be sent as an empty string.
                FeedBackRequest feedBackRequest = new FeedBackRequest(content, et_contact.getText().toString().trim(),
                        getString(R.string.app_name), AppUtils.getVersionName(FeedBackActivity.this));
                ApiUtils.feedback(feedBackRequest, new ApiUtils.OnApiResult() {
                    @Override
                    public void onSuccess(Object object) {
                        ToastUtil.showToast("提交成功，感谢您的反馈");
                        // The screen closes only on success. On failure it stays open with the
                        // text kept, so the user can submit again.
                        finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtil.showToast("提交失败，请稍后重试");
                    }
                });
            }
        });
    }
}
