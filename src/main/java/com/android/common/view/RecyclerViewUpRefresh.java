/*
 * A RecyclerView that asks a LoadMoreListener for more data when scrolling stops near the end of
 * the list, and drives a LoadMoreFooter through its loading, complete, failed and no-more states.
 * setAdapter wraps the caller's adapter in a FooterAdapter and relays the inner adapter's change
 * notifications to that wrapper through an observer. onScrolled caches the visible positions and
 * item count from the LinearLayoutManager, and onScrollStateChanged uses them to decide whether to
 * trigger a load. isLoading and canLoadMore block repeated triggers until the caller reports back
 * through loadComplete, loadFailed, noMoreData or setCanloadMore.
 */
package com.android.common.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.android.common.net.LogUtil;

/**
 * Description : 自定义上拉控件
 */
public class RecyclerViewUpRefresh extends RecyclerView {

    /**
     * Refreshed by updateScrollInfo on each scroll and left at 0 until the first onScrolled call.
     */
    private int firstVisiblePosition, lastVisiblePosition, itemCount;
    private boolean canLoadMore = true;

    private LoadMoreFooter footer;
    private LoadMoreListener loadMoreListener;
    private Context context;
    private int scrollState;
    private FooterAdapter wrapperAdapter;
    /**
     * Set when a load is triggered and cleared by loadComplete, loadFailed, noMoreData or
     * setCanloadMore; while it is true no further load fires.
     */
    public boolean isLoading = false;
    private Adapter dataAdapter;
    /**
     * Sets how close to the end a load may fire: with 10, last visible position 35 and 45 items,
     * 35 + 10 >= 45 triggers a load.
     */
    private int defaultCount = 10;

    /**
     * Relays each change of the data adapter to the FooterAdapter so the displayed list, which is
     * the wrapper, updates; without this, data changes would not appear on screen.
     */
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapperAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapperAdapter.notifyItemMoved(fromPosition, toPosition);
        }
    };

    public void setDefaultCount(int defaultCount) {
        this.defaultCount = defaultCount;
    }

    public RecyclerViewUpRefresh(Context context) {
        this(context, null);
    }

    public RecyclerViewUpRefresh(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewUpRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 初始化VIew
     *
     * @param context 上下文
     */
    private void initView(Context context) {
        // The footer is created here, before any adapter exists, because setAdapter hands this
        // same footer to every FooterAdapter it builds.
        this.context = context;
        LoadMoreFooter footer = new LoadMoreFooter(this.context);
        setFooter(footer);
        footer.complete();
    }

    private void setFooter(LoadMoreFooter footer) {
        this.footer = footer;
    }


    public void loadComplete() {
        if (footer != null) {
            footer.complete();
        }
        isLoading = false;
        LogUtil.log("加载完成");
    }

    public void noMoreData() {
        isLoading = false;
        canLoadMore = false;
        if (footer != null) {
            footer.noMore();
        }
        LogUtil.log("到底了");
    }

    public void startLoading() {
        if (footer != null) {
            footer.loading();
        }
        LogUtil.log("正在加载数据");
    }

    public void loadFailed() {
        if (footer != null) {
            footer.failed();
        }
        isLoading = false;
        LogUtil.log("加载失败");
    }

    public void setCanloadMore(boolean can) {
        canLoadMore = can;
        isLoading = false; // 刷新成功后重新允许加载更多(出错未回调loadComplete/loadFailed时也不会一直卡住)
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    @Override
    public void setAdapter(Adapter adapter) {
        //不再转发旧适配器的变化
        if (dataAdapter != null) {
            dataAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        dataAdapter = adapter;
        // A null adapter leaves no wrapper and passes null to super; otherwise each call builds a
        // fresh FooterAdapter around the shared footer.
        wrapperAdapter = adapter == null ? null : new FooterAdapter(RecyclerViewUpRefresh.this, footer, adapter);
        super.setAdapter(wrapperAdapter);
        if (dataAdapter != null) {
            dataAdapter.registerAdapterDataObserver(dataObserver);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        scrollState = state;
        // Only a change to the idle state can start a load; the footer is set to loading here and
        // again inside startLoading.
        if (isLoadMoreTriggered(state)) {
            if (footer != null) {
                footer.loading();
            }
            isLoading = true;
            startLoading();
            // isLoadMoreTriggered returns true only when loadMoreListener is set, so this call
            // never runs with a null listener.
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * 是否加载更多
     */
    private boolean isLoadMoreTriggered(int state) {
        boolean triggers = false;
        if (loadMoreListener != null) {
            // All four must hold: within defaultCount of the end, scrolling stopped, loading
            // allowed, and no load already running.
            if (lastVisiblePosition + defaultCount >= itemCount && state == SCROLL_STATE_IDLE && canLoadMore && !isLoading) {
                LogUtil.log(lastVisiblePosition + "LoadMoreListView" + itemCount);
                triggers = true;
            } else {
                LogUtil.log(lastVisiblePosition + "没有刷新资格" + itemCount);
            }
        }
        return triggers;
    }

    private void updateScrollInfo() {
        // The cast assumes the layout manager is a LinearLayoutManager or a subclass of it; any
        // other layout manager makes this throw.
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        firstVisiblePosition = manager.findFirstVisibleItemPosition();
        lastVisiblePosition = manager.findLastVisibleItemPosition();
        itemCount = manager.getItemCount();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        updateScrollInfo();
    }

    /**
     * 上次滑动移动滚动条到目标位置
     */
    public static void scrollToItem(LinearLayoutManager mLayoutManager, RecyclerView recyclerView, int position) {
        // A visible target is brought to the top by scrolling by its child's top edge; for
        // example, with first visible item 5, last 12 and position 8, child index 3's top is the
        // scroll amount. A target outside that range only gets scrollToPosition, which makes it
        // visible.
        int firstItem = mLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mLayoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            recyclerView.scrollToPosition(position);
        } else if (position <= lastItem) {
            int movePosition = position - firstItem;
            int top = recyclerView.getChildAt(movePosition).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(position);
        }

    }


    /**
     * 加载更多接口
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }
}
