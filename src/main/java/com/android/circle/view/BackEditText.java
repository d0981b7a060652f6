/*
 * Text field that reports the back key to a listener set through setBackListener, at the point
 * before the input method handles the key.
 */
package com.android.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 描述：自定义的EditText支持监听返回键事件
 */
public class BackEditText extends EditText {
    //返回键事件监听
    public interface OnBackPressListener {
        public void onBackPressed(TextView view);
    }

    private OnBackPressListener backListener;

    public BackEditText(Context context) {
        super(context);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackListener(OnBackPressListener listener) {
        this.backListener = listener;
    }

    //返回键事件触发
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Acts only on ACTION_UP, so one press calls the listener once. Returning false lets the
        // key go on to the input method and normal handling.
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP && backListener!=null) {
            backListener.onBackPressed(this);
        }
        return false;
    }
}
