/*
 * Footer view with four display states switched by complete, loading, noMore and failed. Each
 * state sets the container's visibility, the progress bar and the text. complete hides the whole
 * container and runs in the constructor, so the footer starts out hidden.
 */
package com.android.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.diananxin.R;

/**
 * Description : 列表底部加载更多视图
 */
public class LoadMoreFooter extends LinearLayout {

    private static final String TEXT_FAILED = "加载失败";

    private View loadMoreLayout;
    private ProgressBar loadProgressBar;
    private TextView loadTextView;

    public LoadMoreFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // attachToRoot true places the inflated layout inside this LinearLayout, so the
        // findViewById calls below find its children.
        LayoutInflater.from(context).inflate(R.layout.layout_load_more, this, true);
        loadMoreLayout = findViewById(R.id.loading_more_layout);
        loadProgressBar = (ProgressBar) findViewById(R.id.loading_more_progressbar);
        loadTextView = (TextView) findViewById(R.id.loading_more_content_tv);
        complete();
    }

    /**
     * 空闲：隐藏内容
     */
    public void complete() {
        loadTextView.setText(R.string.loading);
        loadProgressBar.setVisibility(VISIBLE);
        // GONE rather than INVISIBLE, so the idle footer takes no space at the end of the list.
        loadMoreLayout.setVisibility(GONE);
    }

    /**
     * 正在加载
     */
    public void loading() {
        loadMoreLayout.setVisibility(VISIBLE);
        loadProgressBar.setVisibility(VISIBLE);
        loadTextView.setText(R.string.loading);
    }

    /**
     * 没有更多数据
     */
    public void noMore() {
        loadMoreLayout.setVisibility(VISIBLE);
        loadProgressBar.setVisibility(GONE);
        loadTextView.setText(R.string.loading_no_more);
    }

    /**
     * 加载失败
     */
    public void failed() {
        loadMoreLayout.setVisibility(VISIBLE);
        loadProgressBar.setVisibility(GONE);
        // The failure text is a fixed string, unlike the string resources the other states use.
        loadTextView.setText(TEXT_FAILED);
    }
}
