/*
 * Shows one device's repair records as a paged list with pull-to-refresh and load-more. The serial
 * id arrives as an intent extra and is used in two places: it is sent as the serialid parameter of
 * every list request, and it is handed to AddEquipmentRepairActivity from the add button.
 * onRefresh resets page to 1 and issues request 4097, whose result replaces the adapter's items.
 * onLoadMore increments page and issues request 4098, whose result is appended. The shared page
 * counter is kept in step by the success and failure handlers, so a page that fails to load is
 * requested again.
 */
package com.android.diananxin.home.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.circle.SampleApplicationLike;
import com.android.circle.util.CommonUtil;
import com.android.common.net.CommonUtils;
import com.android.common.ui.BaseFragmentActivity;
import com.android.common.ui.BaseRecyclerAdapter;
import com.android.common.ui.RecyclerHolder;
import com.android.common.view.RecyclerViewUpRefresh;
import com.android.common.view.RefreshLayout;
import com.android.diananxin.R;
import com.android.diananxin.home.model.RepairModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RepairListActivity extends BaseFragmentActivity implements RecyclerViewUpRefresh.LoadMoreListener, RefreshLayout.RefreshListener {

    private RecyclerViewUpRefresh recyclerView;
    BaseRecyclerAdapter<RepairModel> adapter;
    /**
     * Next page number to request. It starts at 1 and rises by one per load-more, so the list
     * walks through the server's pages in order.
     */
    private int page = 1;
    private View noDataArea;
    private TextView noConnectView;
    private String serialId;
    private TextView addButton;

    private LinearLayoutManager layoutManager;

    public RefreshLayout refreshLayout;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_list_common);
    }

    @Override
    public void initData() {

        // Read under this class's simple name, the same key style used when starting
        // AddEquipmentRepairActivity in onClick.
        serialId = getIntent().getStringExtra(RepairListActivity.class.getSimpleName());
        findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);
        setTextView(R.id.tv_main_title, "设备维护纪录");
        // The title bar's send view is reused as an add button and handled under R.id.tv_send in
        // onClick.
        addButton = findViewByIdAndClick(R.id.tv_send);
        addButton.setVisibility(View.VISIBLE);
        addButton.setText("新增");

        recyclerView = findView(R.id.listView);
        recyclerView.setBackground(getResources().getDrawable(R.drawable.shadow_car));
        refreshLayout = findView(R.id.sl_refresh);
        refreshLayout.setRefreshListener(this);
        noDataArea = findView(R.id.area_nodata);
        noConnectView = findView(R.id.tv_no_connect);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadMoreListener(this);

        // Starts empty; rows are filled only by setItems on a first page and by addItems on later
        // pages.
        adapter = new BaseRecyclerAdapter<RepairModel>(this, R.layout.home_item_repair, new ArrayList<RepairModel>()) {
            @Override
            public void convertItem(RecyclerHolder holder, RepairModel item, int position) {
                holder.setText(R.id.tv_name, "设备" + item.getSerialid());
                holder.setText(R.id.tv_time, item.getTime());
                // Type, results and content are joined with semicolons into a single status line.
                holder.setText(R.id.tv_state, item.getType() + ";" + item.getResults() + ";" + item.getContent());
                holder.getItemView().setOnClickListener(RepairListActivity.this);
                // Stores the row's model on its view, using the layout id as the tag key, so a
                // click handler can read it back.
                holder.getItemView().setTag(R.layout.home_item_repair, item);
            }
        };
        recyclerView.setAdapter(adapter);

        // Without a network the empty view is shown and no request is sent. Otherwise the refresh
        // is started through the refresh layout rather than by calling httpGet directly.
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
            case R.id.tv_send:
                // Passes the same serial id to the add screen, keyed by that screen's simple name.
                Intent intent = new Intent(this, AddEquipmentRepairActivity.class);
                intent.putExtra(AddEquipmentRepairActivity.class.getSimpleName(), serialId);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onRefresh() {
        // No request is sent in this branch, so the refresh indicator has to be stopped here.
        if (!CommonUtil.isNetworkAvailable(this)) {
            refreshLayout.setVisibility(View.GONE);
            noDataArea.setVisibility(View.VISIBLE);
            refreshLayout.refreshComplete();
            CommonUtils.showToast(getResources().getString(R.string.network_err));
        } else {
            // A refresh always restarts from page 1, discarding any load-more progress.
            page = 1;
            if (recyclerView != null && layoutManager != null) {
                recyclerView.scrollToPosition(0);
            }
            httpGet(4097, "https://api.service.example/v1/repair.ashx?action=list", new String[]{"userid", SampleApplicationLike.currentUser.getUserid(),
                    "eid", SampleApplicationLike.currentUser.getEid(), "serialid", serialId, "page", String.valueOf(page)});
        }

    }

    @Override
    public void onLoadMore() {
        // Incremented before the request is sent. onRequestFailed decrements it for code 4098, so
        // if page 2 fails, page returns to 1 and the next load-more asks for 2 again.
        page++;
        httpGet(4098, "https://api.service.example/v1/repair.ashx?action=list", new String[]{"userid", SampleApplicationLike.currentUser.getUserid(),
                "serialid", serialId,
                "eid", SampleApplicationLike.currentUser.getEid(), "page", String.valueOf(page)});
    }

    @Override
    public void onSuccess(int reqCode, JSONObject responseJson) {
        switch (reqCode) {
            case 4097:
                // Load-more is re-enabled on every first-page response and turned off again below
                // if the page is empty.
                recyclerView.setCanloadMore(true);
                // A null or empty parsed list is treated as having no records.
                List<RepairModel> firstPageModels = JSON.parseArray(responseJson.optString("data"), RepairModel.class);
                if (firstPageModels != null && firstPageModels.size() > 0) {
                    // setItems replaces the whole list, so rows from an earlier refresh are
                    // dropped.
                    adapter.setItems(firstPageModels);
                    adapter.notifyDataSetChanged();
                    refreshLayout.setVisibility(View.VISIBLE);
                    noDataArea.setVisibility(View.GONE);
                    recyclerView.scrollToPosition(0);
                } else {
                    recyclerView.setCanloadMore(false);
                    recyclerView.loadComplete();
                    refreshLayout.setVisibility(View.GONE);
                    noDataArea.setVisibility(View.VISIBLE);
                    noConnectView.setText("没有最新的设备信息");

                }
                break;
            case 4098:
                List<RepairModel> models = JSON.parseArray(responseJson.optString("data"), RepairModel.class);
                if (models != null && models.size() > 0) {
                    // addItems appends after the rows already shown, keeping the earlier pages.
                    adapter.addItems(models);
                    adapter.notifyDataSetChanged();
                    recyclerView.loadComplete();
                } else {
                    recyclerView.loadComplete();
                    // An empty later page marks the end of the list and stops further load-more
                    // calls until the next successful refresh turns it back on.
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
    public void onFinish(int reqCode) {
        // Handles both request codes the same way, closing the loading dialog and stopping the
        // pull-to-refresh indicator.
        dismissLoadingDialog();
        refreshLayout.refreshComplete();
    }

    @Override
    public void onRequestFailed(int reqCode) {
        super.onRequestFailed(reqCode);
        switch (reqCode) {
            case 4097:
                page = 1;
                recyclerView.setCanloadMore(false); // 页码已回到第一页，刷新成功后再加载更多
                if (adapter.getItemCount() == 0) { // 已有数据时刷新失败不隐藏列表
                    noDataArea.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                break;
            case 4098:
                // Shows the failure in the footer; the page-- below lets the same page be
                // requested on the next load-more.
                recyclerView.loadFailed();
                page--;
                break;
        }
    }
}
