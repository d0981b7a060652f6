/*
 * Dialog that shows one message string in its own layout; the text is applied in onCreate, when
 * the dialog is first created.
 */
package com.android.circle.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.android.diananxin.R;

/**
 * 描述：提示消息自定义dialog
 */
public class MessageDialog extends Dialog {
    Context context;
    private String message;
    private TextView messageView;

    public MessageDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MessageDialog(Context context, int theme, String message) {
        super(context, theme);
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_wite_custom);

        messageView = (TextView) findViewById(R.id.tv_message);
        // Uses the message from the three-argument constructor; the one-argument constructor never
        // sets it.
        messageView.setText(message);
    }

}
