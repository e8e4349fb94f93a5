/*
 * Home screen with two tabs that swap between the ll_pdfto and ll_topdf button panels, plus eight
 * conversion buttons. Four buttons (ip, ep, tp, wp) open SelectFileActivity with their code as the
 * "type" extra and "home" as "page"; the other four (pi, pt, pw, pe) only show a toast. Every
 * click on a tab or a button also sends its own ApiUtils report event.
 */
package com.syritec.filetransform.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syritec.filetransform.R;
import com.syritec.filetransform.activity.SelectFileActivity;
import com.syritec.filetransform.api.ApiUtils;
import com.syritec.secretphoto.base.BaseFragment;
import com.syritec.filetransform.utils.Contants;
import com.syritec.secretphoto.utils.ToastUtil;

/**
 * 首页
 */

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * ll_pdfto and ll_topdf are the two panels toggled by selectTab; only one is visible at a
     * time.
     */
    private LinearLayout ll_pdfto;
    private LinearLayout ll_topdf;
    private LinearLayout ll_tab_pdf_to;
    private LinearLayout ll_tab_to_pdf;
    private TextView tv_pdf_to;
    private TextView tv_to_pdf;
    private View v_pdf_to;
    private View v_to_pdf;
    /**
     * Conversion buttons; each id maps to one case in onClick.
     */
    private LinearLayout ll_ip;
    private LinearLayout ll_tp;
    private LinearLayout ll_ep;
    private LinearLayout ll_wp;
    private LinearLayout ll_pe;
    private LinearLayout ll_pw;
    private LinearLayout ll_pt;
    private LinearLayout ll_pi;


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_home;
    }

    /**
     * Starts on the to-pdf panel through selectTab(1).
     */
    @Override
    protected void init(View v) {
        ll_pdfto = v.findViewById(R.id.ll_pdfto);
        ll_topdf = v.findViewById(R.id.ll_topdf);
        ll_tab_pdf_to = v.findViewById(R.id.ll_tab_pdf_to);
        ll_tab_pdf_to.setOnClickListener(this);
        ll_tab_to_pdf = v.findViewById(R.id.ll_tab_to_pdf);
        ll_tab_to_pdf.setOnClickListener(this);

        tv_pdf_to = v.findViewById(R.id.tv_pdf_to);
        tv_to_pdf = v.findViewById(R.id.tv_to_pdf);
        v_pdf_to = v.findViewById(R.id.v_pdf_to);
        v_to_pdf = v.findViewById(R.id.v_to_pdf);
        ll_ip = v.findViewById(R.id.ll_ip);
        ll_tp = v.findViewById(R.id.ll_tp);
        ll_ep = v.findViewById(R.id.ll_ep);
        ll_wp = v.findViewById(R.id.ll_wp);
        ll_pe = v.findViewById(R.id.ll_pe);
        ll_pw = v.findViewById(R.id.ll_pw);
        ll_pt = v.findViewById(R.id.ll_pt);
        ll_pi = v.findViewById(R.id.ll_pi);
        ll_ip.setOnClickListener(this);
        ll_ep.setOnClickListener(this);
        ll_wp.setOnClickListener(this);
        ll_tp.setOnClickListener(this);
        ll_pw.setOnClickListener(this);
        ll_pe.setOnClickListener(this);
        ll_pt.setOnClickListener(this);
        ll_pi.setOnClickListener(this);


        selectTab(1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tab indexes differ from HistoryFragment: here the pdf_to tab is 0 and the to_pdf tab
            // is 1.
            case R.id.ll_tab_pdf_to:
                selectTab(0);
                ApiUtils.report(getActivity(), Contants.report_event_tab_pdf_to);

                break;
            case R.id.ll_tab_to_pdf:
                selectTab(1);
                ApiUtils.report(getActivity(), Contants.report_event_tab_to_pdf);
                break;
            // The codes passed to goTransformPage are two-letter strings ending in "p", the suffix
            // that HistoryFragment's tab 2 filter tests on transform types.
            case R.id.ll_ip:
                goTransformPage("ip");
                ApiUtils.report(getActivity(), Contants.report_event_button_ip);
                break;
            case R.id.ll_ep:
                goTransformPage("ep");
                ApiUtils.report(getActivity(), Contants.report_event_button_ep);
                break;
            case R.id.ll_tp:
                goTransformPage("tp");
                ApiUtils.report(getActivity(), Contants.report_event_button_tp);
                break;
            case R.id.ll_wp:
                goTransformPage("wp");
                ApiUtils.report(getActivity(), Contants.report_event_button_wp);
                break;
            // These four show a toast and open nothing, but still report their own event.
            case R.id.ll_pi:
                ToastUtil.showToast("敬请期待");
                ApiUtils.report(getActivity(), Contants.report_event_button_pi);
                break;
            case R.id.ll_pt:
                ToastUtil.showToast("敬请期待");
                ApiUtils.report(getActivity(), Contants.report_event_button_pt);
                break;
            case R.id.ll_pw:
                ToastUtil.showToast("敬请期待");
                ApiUtils.report(getActivity(), Contants.report_event_button_pw);
                break;
            case R.id.ll_pe:
                ToastUtil.showToast("敬请期待");
                ApiUtils.report(getActivity(), Contants.report_event_button_pe);
                break;

        }
    }

    /**
     * Builds an explicit intent; the "type" and "page" extras are the only data SelectFileActivity
     * gets from here.
     */
    private void goTransformPage(String type) {
        Intent intent = new Intent(getActivity(), SelectFileActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("page", "home");
        startActivity(intent);
    }


    /**
     * Any pos other than 0 takes the else branch, so selectTab(1) or any other value shows the
     * to-pdf panel; the selected tab's label turns gold with its underline shown, while the other
     * turns black with its underline hidden.
     */
    private void selectTab(int pos) {
        if (pos == 0) {
            tv_pdf_to.setTextColor(getResources().getColor(R.color.color_gold));
            v_pdf_to.setVisibility(View.VISIBLE);
            tv_to_pdf.setTextColor(getResources().getColor(R.color.color_text_black));
            v_to_pdf.setVisibility(View.INVISIBLE);
            // GONE rather than INVISIBLE removes the hidden panel from layout, so the shown one
            // takes its space.
            ll_pdfto.setVisibility(View.VISIBLE);
            ll_topdf.setVisibility(View.GONE);
        } else {
            tv_to_pdf.setTextColor(getResources().getColor(R.color.color_gold));
            v_to_pdf.setVisibility(View.VISIBLE);
            tv_pdf_to.setTextColor(getResources().getColor(R.color.color_text_black));
            v_pdf_to.setVisibility(View.INVISIBLE);
            ll_pdfto.setVisibility(View.GONE);
            ll_topdf.setVisibility(View.VISIBLE);
        }
    }
}
