/*
 * Acts as its own text editor. It builds four square boxes, takes focus and opens the soft
 * keyboard on tap, and receives digits either as committed input-method text or as hardware key
 * events. Both paths go through addPwd and deletePwd, which edit mPwd, redraw the boxes and notify
 * the pwdChangeListener. mPwd alone decides what is shown and is capped at PWD_LENGTH;
 * removeAllPwd clears it without any callback.
 */
package com.sm.applock.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syritec.secretphoto.R;

/**
 * 数字密码框：一排格子，点一下弹出数字键盘，每输入一位显示一个圆点，输满后回调 onFinished。
 */
public class PassWordLayout extends LinearLayout {

    private static final int PWD_LENGTH = 4;

    public interface pwdChangeListener {
        void onChange(String pwd);

        void onNull();

        void onFinished(String pwd);
    }

    private final StringBuilder mPwd = new StringBuilder();
    private pwdChangeListener mPwdChangeListener;

    public PassWordLayout(Context context) {
        this(context, null);
    }

    public PassWordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Boxes are 48 dp square, with a sixth of that as side margins; at a density of 3 that is
        // 144 px and 24 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int margin = size / 6;
        for (int i = 0; i < PWD_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(getResources().getColor(R.color.color_text_black));
            box.setBackgroundResource(R.drawable.bg_pwd_box);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            addView(box, params);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is taken first so that the keyboard attaches to this view.
                requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(PassWordLayout.this, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public void setPwdChangeListener(pwdChangeListener pwdChangeListener) {
        mPwdChangeListener = pwdChangeListener;
    }

    public String getPassString() {
        return mPwd.toString();
    }

    public void removeAllPwd() {
        mPwd.setLength(0);
        updateBoxes();
    }

    private void addPwd(char digit) {
        // Digits past the fourth are ignored, so onFinished fires once per fill until deletePwd or
        // removeAllPwd frees room.
        if (mPwd.length() >= PWD_LENGTH) {
            return;
        }
        mPwd.append(digit);
        updateBoxes();
        if (mPwdChangeListener != null) {
            mPwdChangeListener.onChange(mPwd.toString());
            // onChange always comes first. On the fourth digit, onFinished follows with the same
            // string, such as "1234".
            if (mPwd.length() == PWD_LENGTH) {
                mPwdChangeListener.onFinished(mPwd.toString());
            }
        }
    }

    private void deletePwd() {
        if (mPwd.length() == 0) {
            return;
        }
        mPwd.deleteCharAt(mPwd.length() - 1);
        updateBoxes();
        if (mPwdChangeListener != null) {
            // Removing the last digit reports onNull instead of onChange with an empty string.
            if (mPwd.length() == 0) {
                mPwdChangeListener.onNull();
            } else {
                mPwdChangeListener.onChange(mPwd.toString());
            }
        }
    }

    private void updateBoxes() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView box = (TextView) getChildAt(i);
            // Box i is filled and selected when fewer than i + 1 digits are missing; with two
            // digits entered, boxes 0 and 1 show dots.
            box.setText(i < mPwd.length() ? "●" : "");
            box.setSelected(i < mPwd.length());
        }
    }

    /**
     * Returning true lets the input method connect to this layout through onCreateInputConnection.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks for a numeric password keyboard without the full-screen extract mode.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // The connection is not a full editor; commitText is overridden, so typed text goes
        // straight into mPwd.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Non-digit characters are skipped and longer runs are taken one digit at a time,
                // so committing "12a3" adds 1, 2 and 3.
                for (int i = 0; i < text.length(); i++) {
                    if (Character.isDigit(text.charAt(i))) {
                        addPwd(text.charAt(i));
                    }
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Any backward delete removes exactly one digit, whatever length the input method
                // asks for.
                if (beforeLength > 0) {
                    deletePwd();
                }
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // The key codes 0 to 9 are consecutive, so KEYCODE_7 minus KEYCODE_0 is 7, which gives
            // the char '7'.
            addPwd((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deletePwd();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
