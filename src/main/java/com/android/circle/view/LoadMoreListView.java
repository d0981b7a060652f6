/*
 * ListView that asks a listener for more data as the user nears the end, showing a footer with a
 * progress bar while loading. The list acts as its own scroll listener: onScroll records the
 * visible range and total count, and onScrollStateChanged uses them when scrolling stops to decide
 * on a load. The loading flag blocks repeat requests until the caller ends the load with
 * hideFooter, hideLoadingFooter or showNoMoreData. noMoreData and loadMoreEnabled stop further
 * requests independently.
 */
package com.android.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.circle.util.CommonUtil;
import com.android.common.net.EventBus;
import com.android.common.net.LogUtil;
import com.android.diananxin.R;

/**
 * 描述：提供加载更多功能的列表控件
 */
public class LoadMoreListView extends ListView implements
        AbsListView.OnScrollListener {

    private View footerView;

    //底部加载视图
    private LinearLayout loadMoreLayout;
    private ProgressBar loadProgressBar;
    private TextView loadTextView;

    /**
     * Last total item count from onScroll; it includes the footer row.
     */
    private int totalItemCount;
    /**
     * One past the last visible position (first visible plus visible count), updated in onScroll.
     */
    private int lastVisibleIndex;
    //是否正在加载
    private boolean loading;
    //能否加载更多
    private boolean loadMoreEnabled = true;
    //是否没有更多数据
    private boolean noMoreData;
    private OnLoadMoreListener loadMoreListener;
    private OnLoadStateListener scrollStateListener;
    //是否全屏
    private boolean fullHeightEnabled;
    private int unusedScrollValue;
    private int firstVisibleItem;
    private int scrollState;
    private Context context;

    public LoadMoreListView(Context context) {
        super(context);
        // Kept for the dp-to-pixel conversion of the footer padding.
        this.context = context;
        initFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initFooter(context);
    }

    public void enableFullHeight() {
        this.fullHeightEnabled = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When enabled, measures every row so the list takes its full content height.
        if (fullHeightEnabled) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void initFooter(Context context) {
        footerView = LayoutInflater.from(context).inflate(R.layout.layout_load_more, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loading_more_layout);
        loadProgressBar = (ProgressBar) footerView.findViewById(R.id.loading_more_progressbar);
        loadTextView = (TextView) footerView.findViewById(R.id.loading_more_content_tv);

        loadTextView.setText(R.string.loading);
        loadProgressBar.setVisibility(VISIBLE);
        // The footer row stays in the list but its inner layout starts hidden until a load begins.
        loadMoreLayout.setVisibility(GONE);
        addFooterView(footerView);
        // The list registers itself; ListView keeps one scroll listener, so a later
        // setOnScrollListener call would replace this one and stop the load checks.
        setOnScrollListener(this);
    }

    /**
     * 滚动状态改变事件
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Every gate must pass: loading enabled, near the end and idle, no load in progress, a
        // listener set, and more data possible. Setting loading first blocks another request until
        // the caller clears it.
        if (loadMoreEnabled && shouldLoadMore(scrollState) && !loading && loadMoreListener != null && !noMoreData) {
            loading = true;

            loadMoreLayout.setVisibility(VISIBLE);
            // Restores the 15 dp padding on all sides, since hideFooter leaves a negative top
            // padding.
            loadMoreLayout.setPadding(CommonUtil.dpToPx(context, 15.0F), CommonUtil.dpToPx(context, 15.0F), CommonUtil.dpToPx(context, 15.0F), CommonUtil.dpToPx(context, 15.0F));
            //加载更多的操作
            loadMoreListener.onLoadMore();
        }
        // Reports reaching the top only when scrolling has stopped with position 0 as the first
        // visible row.
        if (scrollStateListener != null && firstVisibleItem == 0 && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            //滚动到顶部并停止时通知
            scrollStateListener.onLoadStateChanged(false, 0);
        }
    }

    //禁用加载更多
    public void disableLoadMore() {
        loadMoreEnabled = false;
    }

    /**
     * 判断滚动时是否加载更多
     */
    private boolean shouldLoadMore(int scrollState) {
        boolean shouldLoadMore = false;
        // Loads when the end is within 10 rows while idle: first visible 30 and 8 visible give 38;
        // with a total of 45, 38 + 10 >= 45 triggers a load.
        if (lastVisibleIndex + 10 >= totalItemCount && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            LogUtil.log(lastVisibleIndex + "LoadMoreListView" + totalItemCount);
            shouldLoadMore = true;
        }
        return shouldLoadMore;
    }

    /**
     * 重置底部视图
     */
    public void resetFooter() {
        // Restores the footer's loading text and progress bar and hides it; the loading flag is
        // left as it is.
        loadTextView.setText(R.string.loading);
        loadProgressBar.setVisibility(VISIBLE);
        loadMoreLayout.setVisibility(GONE);
    }

    /**
     * 设置加载结果
     *
     * @param hasMore
     */
    public void onLoadResult(boolean hasMore) {
        // Only a false result changes anything; a true result leaves the footer and loading flag
        // for the caller to reset.
        if (!hasMore) {
            showNoMoreData();
        }
    }

    public void showNoMoreData() {
        //隐藏进度条
        loading = false;
        // The footer stays visible and shows the no-more text; noMoreData is not set here, so only
        // setNoMoreData blocks later requests.
        loadProgressBar.setVisibility(GONE);
        //改变文字提示
        loadTextView.setText(R.string.loading_no_more);
    }

    public void setNoMoreData() {
        noMoreData = true;
    }

    public void clearNoMoreData() {
        noMoreData = false;
    }

    /**
     * 隐藏底部视图
     */
    public void hideFooter() {
        // Clears loading so the next idle scroll near the end can load again.
        loading = false;
        loadMoreLayout.setVisibility(GONE);
        // Collapses the layout with a negative top padding equal to its last laid-out height.
        loadMoreLayout.setPadding(0, -loadMoreLayout.getHeight(), 0, 0);
    }

    public void hideLoadingFooter() {
        loading = false;
        loadMoreLayout.setVisibility(GONE);
    }

    /**
     * 滚动事件
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Posts event code 4103 once the first visible position is past 1.
        if (firstVisibleItem > 1) {
            EventBus.post(4103);
        }
        // Also posts 4103 when the visible range extends further down than on the previous
        // callback; the zero check skips the first callback.
        if (lastVisibleIndex != 0 && lastVisibleIndex < firstVisibleItem + visibleItemCount) {
            EventBus.post(4103);
        }
        // Stored for onScrollStateChanged, which does not receive these values itself.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
        this.firstVisibleItem = firstVisibleItem;
    }

    /**
     * 加载更多事件监听器
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * 滚动状态变化时触发
     */
    public interface OnLoadStateListener {
        public void onLoadStateChanged(boolean scrollEnable, int scrollY);
    }

    public void setLoadListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setScrollStateListener(OnLoadStateListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }
}
