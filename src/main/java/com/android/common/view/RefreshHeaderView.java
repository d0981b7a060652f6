/*
 * Default pull-to-refresh header built in code, driven through HeaderStateListener callbacks. It
 * stacks a hidden-by-default title, a row with a small indeterminate spinner and status text, and
 * a hidden-by-default no-more line. All content sits at the bottom of a fixed-height box, so its
 * lower part appears first as the header is pulled in. Every state callback and onScroll goes
 * through showStatus, which toggles the spinner and swaps the status text. onScroll only switches
 * between the pull and release prompts while the state is PULL.
 */
package com.android.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Description : 默认下拉刷新头部(代码构建)
 * 高度固定 70dp，内容贴底；刷新时顶部 25dp 被隐藏
 */
public class RefreshHeaderView extends LinearLayout implements HeaderStateListener {

    private static final int HEADER_HEIGHT_DP = 70;

    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "释放刷新";
    private static final String TEXT_LOADING = "正在刷新…";
    private static final String TEXT_COMPLETE = "刷新完成";
    private static final String TEXT_NO_MORE = "没有更多";

    private TextView tvTitle;
    private TextView tvStatus;
    private TextView tvNoMore;
    private ProgressBar progressBar;
    /**
     * Pixel height computed once in initView and imposed by onMeasure.
     */
    private int headerHeight;

    public RefreshHeaderView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // 70dp converts through dp(); at density 3 that is 210px.
        headerHeight = dp(HEADER_HEIGHT_DP);
        setOrientation(VERTICAL);
        //内容贴底居中
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 8dp of bottom padding keeps the bottom-aligned content off the lower edge.
        setPadding(0, 0, 0, dp(8));

        //标题(默认隐藏)
        tvTitle = newText(context, 12);
        tvTitle.setVisibility(GONE);
        addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        //进度条 + 状态文字
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // The small style attribute gives the compact spinner shown beside the status text.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        // An 18dp square spinner with a 6dp gap before the status text.
        LayoutParams pbParams = new LayoutParams(dp(18), dp(18));
        pbParams.rightMargin = dp(6);
        row.addView(progressBar, pbParams);
        tvStatus = newText(context, 14);
        tvStatus.setText(TEXT_PULL);
        row.addView(tvStatus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        //没有更多(默认隐藏)
        tvNoMore = newText(context, 12);
        tvNoMore.setText(TEXT_NO_MORE);
        tvNoMore.setVisibility(GONE);
        addView(tvNoMore, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView newText(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        // All three text lines share this gray and are centered.
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private int dp(int value) {
        // applyDimension returns a float and the cast truncates instead of rounding: 70dp at
        // density 1.33 gives 93.1, so 93.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * The height spec is always replaced with an EXACTLY spec of headerHeight, so the header never
     * grows or shrinks with the parent's spec. The width spec passes through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度固定，不受父控件传入的高度影响
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
    }

    /**
     * 是否显示"没有更多"
     */
    public void setNoMoreVisible(boolean noMoreData) {
        tvNoMore.setVisibility(noMoreData ? VISIBLE : GONE);
    }

    /**
     * 设置标题，如"加载更多消息"
     */
    public void setTvTitle(String title) {
        tvTitle.setText(title);
        // A null or empty title hides the title line; any other text shows it.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    private void showStatus(String text, boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        // Text is set only when it differs, so onScroll, which arrives on every move, does not
        // reset an unchanged TextView each time.
        if (!text.contentEquals(tvStatus.getText())) {
            tvStatus.setText(text);
        }
    }

    @Override
    public void onReset() {
        // Reset and pull show the same prompt with the spinner hidden.
        showStatus(TEXT_PULL, false);
    }

    @Override
    public void onPull() {
        showStatus(TEXT_PULL, false);
    }

    @Override
    public void onLoading() {
        // Only the loading state shows the spinner.
        showStatus(TEXT_LOADING, true);
    }

    @Override
    public void onComplete() {
        showStatus(TEXT_COMPLETE, false);
    }

    @Override
    public void onScroll(int currentOffset, int previousOffset, int targetOffset, boolean pulling, State state) {
        //只在下拉阶段切换 下拉刷新/释放刷新
        if (state == State.PULL) {
            // The release prompt requires the finger still down and the offset at or past the
            // target. With target 200, offset 200 shows release, while offset 199 or a lifted
            // finger shows the pull prompt. In other states the loading or complete text is left
            // alone.
            if (pulling && currentOffset >= targetOffset) {
                showStatus(TEXT_RELEASE, false);
            } else {
                showStatus(TEXT_PULL, false);
            }
        }
    }
}
