/*
 * Dialog that shows an animated loading image with a message, or a layout chosen by the caller.
 * The (Context, int, int) constructor sets the caller's layout at once, and onCreate then skips
 * the built-in layout; the other constructors leave layout at 0 and get the built-in layout,
 * animation and message.
 */
package com.android.circle.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.diananxin.R;

/**
 * 描述：加载等待自定义dialog
 */
public class LoadingDialog extends Dialog {

    private Context context;
    private ImageView loadingImage;
    private TextView messageText;
    private String message;
    private int layout;

    public LoadingDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    public LoadingDialog(Context context, int theme, String message) {
        super(context, theme);
        this.context = context;
        this.message = message;
    }

    /**
     * 使用自定义布局的加载框，布局在构造时就设置好，可直接findViewById
     */
    public LoadingDialog(Context context, int layout, int theme) {
        // Differs from the (Context, int, String) constructor only by the type of the third
        // argument; here the int is the layout resource.
        super(context, theme);
        this.context = context;
        this.layout = layout;
        // Setting the content here, not in onCreate, lets the caller find and fill views before
        // the dialog is shown.
        setContentView(layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //自定义布局已在构造时设置好，保留调用方的设置
        if (layout != 0) {
            return;
        }
        // The default path builds the built-in layout, starts the spinning image and shows the
        // message given to the constructor.
        setContentView(R.layout.dialog_loading);

        loadingImage = (ImageView) findViewById(R.id.dialog_loading_iv);
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_loding);
        loadingImage.startAnimation(operatingAnim);

        messageText = (TextView) findViewById(R.id.dialog_loading_tv);
        messageText.setText(message);

        // Touches outside the dialog do not close it.
        this.setCanceledOnTouchOutside(false);
    }
}
