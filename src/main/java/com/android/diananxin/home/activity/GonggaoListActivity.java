/*
 * Shows a paged list of announcements from the server, each row with a title, time and image, and
 * opens a detail page when a row is tapped. Pull-to-refresh runs onRefresh, which resets the page
 * counter to 1 and asks for the first page. Reaching the end of the list runs onLoadMore, which
 * advances the counter and asks for the next page. onSuccess replaces or appends adapter rows
 * depending on the request code, and onRequestFailed rolls the counter back so a failed page is
 * requested again. These callbacks share the page counter, the adapter and the choice of showing
 * the list or the empty area.
 */
package com.android.diananxin.home.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.circle.util.CommonUtil;
import com.android.common.net.CommonUtils;
import com.android.common.net.ImageLoader;
import com.android.common.ui.BaseFragmentActivity;
import com.android.common.ui.BaseRecyclerAdapter;
import com.android.common.ui.RecyclerHolder;
import com.android.common.view.RecyclerViewUpRefresh;
import com.android.common.view.RefreshLayout;
import com.android.diananxin.R;
import com.android.diananxin.home.launch.ZhangHaoMiMaActivity;
import com.android.diananxin.home.model.GuangGaoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GonggaoListActivity extends BaseFragmentActivity implements RecyclerViewUpRefresh.LoadMoreListener, RefreshLayout.RefreshListener {
    /**
     * Number of the last page requested, counted from 1. onRefresh resets it and onLoadMore
     * advances it before each request.
     */
    private int page = 1;
    private LinearLayoutManager layoutManager;
    public RefreshLayout refreshLayout;
    BaseRecyclerAdapter<GuangGaoModel> adapter;
    private View noDataArea;
    private TextView noConnectText;
    private RecyclerViewUpRefresh recyclerView;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_list_common);
    }

    @Override
    public void initData() {
        findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);
        setTextView(R.id.tv_main_title, "公告");
        recyclerView = findView(R.id.listView);
        refreshLayout = findView(R.id.sl_refresh);
        refreshLayout.setRefreshListener(this);
        noDataArea = findView(R.id.area_nodata);
        noConnectText = findView(R.id.tv_no_connect);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadMoreListener(this);
        // The adapter starts with no rows; only onSuccess fills it.
        adapter = new BaseRecyclerAdapter<GuangGaoModel>(this, R.layout.home_item_gonggao, new ArrayList<>()) {

            @Override
            public void convertItem(RecyclerHolder holder, GuangGaoModel item, int position) {
                holder.setText(R.id.title, item.getTitle());
                holder.setText(R.id.time, item.getTime());
                ImageLoader.displayImage(item.getF_img(), holder.<ImageView>findView(R.id.image));
                // The row's model is stored under the layout id as tag key, so onClick can read it
                // back without knowing the adapter position.
                holder.getItemView().setTag(R.layout.home_item_gonggao, item);
                holder.getItemView().setOnClickListener(GonggaoListActivity.this);
            }
        };
        recyclerView.setAdapter(adapter);


        // When offline at start, nothing is requested and the empty area is shown. Otherwise the
        // refresh is started, and this activity, registered above as the refresh listener, loads
        // page 1.
        if (!CommonUtil.isNetworkAvailable(this)) {
            noDataArea.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.startRefresh();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_go_back:
                finish();
                break;
            case R.id.item_content:
                // Reads the model stored by convertItem. Rows reach this case when their root view
                // carries the item_content id.
                GuangGaoModel guangGaoModel = (GuangGaoModel) v.getTag(R.layout.home_item_gonggao);
                ZhangHaoMiMaActivity.start(this, "公告详情", "http://m.devicecloud.example/notice.aspx?id=" + guangGaoModel.getId(), "0", null);
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (!CommonUtil.isNetworkAvailable(this)) {
            refreshLayout.setVisibility(View.GONE);
            noDataArea.setVisibility(View.VISIBLE);
            refreshLayout.refreshComplete();
            CommonUtils.showToast(getResources().getString(R.string.network_err));
        } else {
            // Going back to page 1 means the next onLoadMore asks for page 2 again.
            page = 1;
            if (recyclerView != null && layoutManager != null) {
                recyclerView.scrollToPosition(0);
            }
            // 4097: first page, 4098: following pages
            httpGet(4097, "https://api.devicecloud.example/v1/announcement.ashx?action=list",
                    "page", String.valueOf(page)
            );
        }
    }

    @Override
    public void onLoadMore() {
        // Advances to the next page before requesting it. A failure undoes this in
        // onRequestFailed.
        page++;
        httpGet(4098, "https://api.devicecloud.example/v1/announcement.ashx?action=list",
                "page", String.valueOf(page));

    }

    @Override
    public void onSuccess(int requestCode, JSONObject response) {
        switch (requestCode) {
            case 4097:
                // Load-more is switched on again for every first-page reply, and turned off below
                // when that page is empty.
                recyclerView.setCanloadMore(true);
                List<GuangGaoModel> guangGaoModels = JSON.parseArray(response.optString("data"), GuangGaoModel.class);
                if (null != guangGaoModels && guangGaoModels.size() > 0) {
                    // setItems replaces all rows, which drops any pages appended earlier.
                    adapter.setItems(guangGaoModels);
                    adapter.notifyDataSetChanged();
                    refreshLayout.setVisibility(View.VISIBLE);
                    noDataArea.setVisibility(View.GONE);
                    recyclerView.scrollToPosition(0);
                } else {
                    recyclerView.setCanloadMore(false);
                    recyclerView.loadComplete();
                    refreshLayout.setVisibility(View.GONE);
                    noDataArea.setVisibility(View.VISIBLE);
                    // The empty area's text is changed to say that there are no announcements.
                    noConnectText.setText("没有公告信息");
                }
                break;
            case 4098:
                List<GuangGaoModel> moreModels = JSON.parseArray(response.optString("data"), GuangGaoModel.class);
                if (null != moreModels && moreModels.size() > 0) {


                    // New rows go after the ones already shown.
                    adapter.addItems(moreModels);
                    adapter.notifyDataSetChanged();
                    recyclerView.loadComplete();
                } else {
                    recyclerView.loadComplete();
                    // An empty later page marks the end of the list and stops load-more until the
                    // next successful refresh switches it on again.
                    recyclerView.noMoreData();
                    recyclerView.setCanloadMore(false);
                    if (adapter != null && adapter.getItemCount() <= 10) {
                        recyclerView.loadComplete();
                        recyclerView.setCanloadMore(false);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);
        switch (requestCode) {
            case 4097:
                page = 1;
                recyclerView.setCanloadMore(false); // 页码已回到第一页，刷新成功后再加载更多
                if (adapter.getItemCount() == 0) { // 已有数据时刷新失败不隐藏列表
                    noDataArea.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                break;
            case 4098:
                recyclerView.loadFailed();
                // Undoes the increment from onLoadMore. Example: if page 3 fails, the counter
                // returns to 2, so the next load-more asks for page 3 again.
                page--;
                break;
        }
    }


    @Override
    public void onFinish(int requestCode) {

        // Runs for both request codes, so it also clears the refresh indicator after a load-more.
        // The load-more footer is ended separately, through loadComplete or loadFailed.
        refreshLayout.refreshComplete();

    }

}
