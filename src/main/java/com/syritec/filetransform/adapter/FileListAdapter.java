/*
 * Binds a list of FileBean records to rows that show a type icon, the file name, a size in KB and
 * a time string. Row, share, scan and delete taps go to an OnClick callback by list position.
 * These actions come either from buttons inside the row or from one PopupWindow that iv_more
 * opens, which is built once and reused for every row. Because the popup's listeners are created
 * only once, they read the mPopupPosition field, which showPopupWindow writes before showing it.
 * setOnClick must be called before any tap, because mOnClick starts null and every listener calls
 * it without a check.
 */
package com.syritec.filetransform.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syritec.filetransform.R;
import com.syritec.filetransform.bean.FileBean;
import com.syritec.filetransform.utils.FileUtils;
import com.syritec.secretphoto.utils.ImageUtils;

import java.io.File;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.MainViewHolder> {

    private Context mContext;
    private List<FileBean> fileBeans;
    private OnClick mOnClick = null;
    /**
     * When true, each bind hides ll_opt. When false, bind leaves ll_opt alone, so a row keeps
     * whatever visibility its view already had.
     */
    private boolean mIsOff = false;

    /**
     * Created on the first showPopupWindow call and shared by all rows after that.
     */
    PopupWindow mPopupWindow = null;
    // Item the shared popup currently acts on
    private int mPopupPosition;

    public FileListAdapter(Context context, List<FileBean> pathList){
        mContext = context;
        this.fileBeans = pathList;
    }

    public void setOptOff(boolean isOff){
        mIsOff = isOff;
    }

    public void setOnClick(OnClick onClick){
        this.mOnClick = onClick;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, final int position) {

        // The first matching check wins. A path that matches none of them clears iv_img.
        if (ImageUtils.isImage(fileBeans.get(position).getFilePath())){
            Glide.with(mContext).load(fileBeans.get(position).getFilePath()).into(holder.iv_img);
        } else if (ImageUtils.isWord(fileBeans.get(position).getFilePath())){
            Glide.with(mContext).load(R.drawable.word).into(holder.iv_img);
        } else if (ImageUtils.isExcel(fileBeans.get(position).getFilePath())){
            Glide.with(mContext).load(R.drawable.excel).into(holder.iv_img);
        } else if (ImageUtils.isPPt(fileBeans.get(position).getFilePath())){
            Glide.with(mContext).load(R.drawable.ppt).into(holder.iv_img);
        } else if (ImageUtils.isPDF(fileBeans.get(position).getFilePath())){
            Glide.with(mContext).load(R.drawable.icon_pdf).into(holder.iv_img);
        } else {
            Glide.clear(holder.iv_img);
        }

        // Only the last path segment is shown, so "/sdcard/docs/plan.pdf" shows "plan.pdf".
        holder.tv_name.setText(new File(fileBeans.get(position).getFilePath()).getName());
        // FileUtils returns the number in KB units and a literal "KB" suffix is added here. The
        // figure's formatting is done inside FileUtils.
        holder.tv_size.setText(FileUtils.getFileOrFilesSize(fileBeans.get(position).getFilePath(), FileUtils.SIZETYPE_KB) + "KB");
        holder.tv_time.setText(fileBeans.get(position).getTime());
        // Each listener keeps the position passed to this bind. It does not look the position up
        // again at tap time.
        holder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(mContext, v, position);
            }
        });

        holder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClick.onClickShare(position);
            }
        });

        holder.tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup's scan action passes the file path, but this one passes the button's
                // current label text as the second argument.
                mOnClick.onClickScan(position, holder.tv_play.getText().toString());
            }
        });

        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClick.onClickDelete(position);
            }
        });

        holder.rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClick.onClick(position);
            }
        });

        if (mIsOff){
            holder.ll_opt.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return fileBeans.size();
    }

    /**
     * The position is recorded first, then the popup is built if needed and shown beside thisView.
     * The mContext parameter shadows the field, and the popup view is inflated with the context of
     * the first call only.
     */
    public void showPopupWindow(Context mContext, View thisView, int position){

        mPopupPosition = position;

        int popupWindowWidth;
        int popupWindowHeight;
        float pxFromDpi = mContext.getResources().getDisplayMetrics().density;

        // After the first call this block is skipped and the same view and listeners are reused.
        // That is why the listeners read mPopupPosition and not a captured position.
        if (mPopupWindow == null){
            popupWindowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            popupWindowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            View popupView = LayoutInflater.from(mContext).inflate(R.layout.item_opt_pop, null);
            popupView.findViewById(R.id.tv_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the file path stored for the recorded position, then dismisses the
                    // shared popup.
                    mOnClick.onClickScan(mPopupPosition, fileBeans.get(mPopupPosition).getFilePath());
                    mPopupWindow.dismiss();
                }
            });

            popupView.findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClick.onClickShare(mPopupPosition);
                    mPopupWindow.dismiss();
                }
            });

            popupView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClick.onClickDelete(mPopupPosition);
                    mPopupWindow.dismiss();
                }
            });

            // WRAP_CONTENT lets the popup take the size of the item_opt_pop content.
            mPopupWindow = new PopupWindow(popupView, popupWindowWidth, popupWindowHeight);
            //设置点击外部可以被关闭；
            mPopupWindow.setOutsideTouchable(true);
            //设置窗口的关闭动画；
            mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            //设置可以响应touch事件
            mPopupWindow.setTouchable(true);
            mPopupWindow.update();
            //设置可以获得焦点；
            mPopupWindow.setFocusable(true);
        }

        // Below KitKat nothing is shown, because this showAsDropDown overload with a gravity
        // argument needs API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With Gravity.RIGHT the popup lines up with the anchor's right edge and then shifts
            // 100dp left. The y offset lifts it from below the anchor to the anchor's top, then
            // 20dp down. At density 2.0 with a 96px anchor, x = -200 and y = -96 + 40 = -56.
            mPopupWindow.showAsDropDown(thisView, -dip2px(mContext, 100), -thisView.getHeight() + dip2px(mContext, 20), Gravity.RIGHT);
        }
    }

    /**
     * Implemented by the host. Each method gets the adapter position of the row that was tapped.
     */
    public interface OnClick{
        void onClickScan(int position, String path);

        void onClickShare(int position);

        void onClickDelete(int position);

        void onClick(int position);
    }

    /**
     * Holds the row's views, looked up once from item_file_list so that binding does not search
     * the view tree again.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder{

        private ImageView iv_img;
        private ImageView iv_more;
        private TextView tv_name;
        private TextView tv_size;
        private TextView tv_time;
        private RelativeLayout rl_root;
        private LinearLayout ll_opt;
        private TextView tv_share;
        private TextView tv_delete;
        private TextView tv_play;
        private TextView tv_edit;

        public MainViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            iv_more = itemView.findViewById(R.id.iv_more);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_size = itemView.findViewById(R.id.tv_size);
            tv_time = itemView.findViewById(R.id.tv_time);
            rl_root = itemView.findViewById(R.id.rl_root);
            ll_opt = itemView.findViewById(R.id.ll_opt);
            tv_share = itemView.findViewById(R.id.tv_share);
            tv_delete = itemView.findViewById(R.id.tv_delete);
            tv_play = itemView.findViewById(R.id.tv_play);
        }
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and adding 0.5f before the int
     * cast, which rounds half up. For example, 100dp at density 1.5 gives 150.5, stored as 150,
     * and 20dp at 2.625 gives 52.5 + 0.5 = 53.0, stored as 53.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
