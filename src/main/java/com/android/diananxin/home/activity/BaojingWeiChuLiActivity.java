/*
 * Shows a paged list of unhandled alarm records and opens a record's detail when its row is
 * tapped. A refresh sends request code 4097 for page 1. Scrolling to the end sends code 4098 for
 * the next page. onSuccess replaces the adapter's items for 4097 and appends them for 4098.
 * onRequestFailed puts the shared page counter back so it matches what has actually loaded, and
 * onFinish stops the pull-to-refresh animation once a request ends. Without a network connection,
 * no request is made and the empty-data area is shown instead of the list.
 */
package com.android.diananxin.home.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.circle.SampleApplicationLike;
import com.android.circle.util.CommonUtil;
import com.android.circle.util.DateUtil;
import com.android.common.net.CommonUtils;
import com.android.common.ui.BaseFragmentActivity;
import com.android.common.ui.BaseRecyclerAdapter;
import com.android.common.ui.RecyclerHolder;
import com.android.common.view.RecyclerViewUpRefresh;
import com.android.common.view.RefreshLayout;
import com.android.diananxin.R;
import com.android.diananxin.home.message.MessageUtils;
import com.android.diananxin.home.model.YinHuanModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 报警未处理列表
 */
public class BaojingWeiChuLiActivity extends BaseFragmentActivity implements RecyclerViewUpRefresh.LoadMoreListener,RefreshLayout.RefreshListener{
    public RefreshLayout refreshLayout  ;
    private RecyclerViewUpRefresh recyclerView;
    private LinearLayoutManager layoutManager;
    BaseRecyclerAdapter<YinHuanModel> adapter;
    /**
     * Number of the page last requested. Refresh resets it to 1, load-more increments it before
     * sending, and a failed load-more decrements it. Example: page 2 has loaded, load-more asks
     * for 3 and fails, page returns to 2, and the next load-more asks for 3 again.
     */
    private int page = 1;
    private View noDataArea;
    private TextView noConnectText;
    @Override
    public void initViews() {
        setContentView(R.layout.activity_list_common);
    }

    @Override
    public void initData() {
        findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);
        setTextView(R.id.tv_main_title, "报警未处理");
        recyclerView = findView(R.id.listView);
        refreshLayout = findView(R.id.sl_refresh);
        refreshLayout.setRefreshListener(this);
        noDataArea = findView(R.id.area_nodata);
        noConnectText = findView(R.id.tv_no_connect);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadMoreListener(this);
        // The adapter starts empty. Each row shows the serial id and the count, and stores its
        // bean as a tag keyed by the row layout id so onClick can get the record back.
        adapter = new BaseRecyclerAdapter<YinHuanModel>(this, R.layout.home_item_baojing_weichuli, new ArrayList<YinHuanModel>()) {
            @Override
            public void convertItem(RecyclerHolder holder, YinHuanModel bean, int position) {
                holder.setText(R.id.tv_name, bean.getSerialid());
                holder.setText(R.id.tv_num, "" + bean.getNum());
                // The activity is the row click listener, and onClick dispatches on the view id,
                // so a row opens a detail only when its item view's id is item_content.
                holder.getItemView().setOnClickListener(BaojingWeiChuLiActivity.this);
                holder.getItemView().setTag(R.layout.home_item_baojing_weichuli, bean);
            }
        };
        recyclerView.setAdapter(adapter);
        // When offline, no request is sent and only the empty area is visible. Otherwise starting
        // the refresh layout loads the first page.
        if (!CommonUtil.isNetworkAvailable(this)){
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
                YinHuanModel model = (YinHuanModel) v.getTag(R.layout.home_item_baojing_weichuli);
                MessageUtils.openMessageDetailById(this, model.getSerialid(),model.getDeviceId());
            break;
        }
    }

    @Override
    public void onRefresh() {
        // No request is sent in this branch, so the refresh animation has to be ended here.
        if (!CommonUtil.isNetworkAvailable(this)) {
            refreshLayout.setVisibility(View.GONE);
            noDataArea.setVisibility(View.VISIBLE);
            refreshLayout.refreshComplete();
            CommonUtils.showToast(getResources().getString(R.string.network_err));
        } else {
            // Refresh always asks for page 1 and scrolls to the top, so the replaced list is seen
            // from its start.
            page = 1;
            if (recyclerView != null && layoutManager != null){
                recyclerView.scrollToPosition(0);
            }
            // Request code 4097 marks a refresh in onSuccess and onRequestFailed. The time
            // parameter is today's date in FORMAT_YEAR_MONTH_NUM.
            httpGet(4097, "https://api.sampleapp.example/v1/alarm.ashx?action=getnorepair",
                    new String[]{"userid", SampleApplicationLike.currentUser.getUserid(),
                            "eid", SampleApplicationLike.currentUser.getEid(),
                            "page", String.valueOf(page),
                            "time", DateUtil.formatCurrentDate(DateUtil.FORMAT_YEAR_MONTH_NUM)});
        }

    }

    @Override
    public void onLoadMore() {
        page++;
        httpGet(4098, "https://api.sampleapp.example/v1/alarm.ashx?action=getnorepair",
                new String[]{"userid", SampleApplicationLike.currentUser.getUserid(),
                        "eid", SampleApplicationLike.currentUser.getEid(),
                        "page", String.valueOf(page),
                        "time", DateUtil.formatCurrentDate(DateUtil.FORMAT_YEAR_MONTH_NUM)});
    }

    @Override
    public void onSuccess(int requestCode, JSONObject object) {
        switch (requestCode) {
            case 4097:
                // Re-enables load-more, which an earlier empty result or failed refresh may have
                // switched off.
                recyclerView.setCanloadMore(true);
                List<YinHuanModel> values = JSON.parseArray(object.optString("data"), YinHuanModel.class);
                if (values != null && values.size() > 0) {
                    adapter.setItems(values);
                    adapter.notifyDataSetChanged();
                    refreshLayout.setVisibility(View.VISIBLE);
                    noDataArea.setVisibility(View.GONE);
                    recyclerView.scrollToPosition(0);
                } else {
                    recyclerView.setCanloadMore(false);
                    recyclerView.loadComplete();
                    refreshLayout.setVisibility(View.GONE);
                    noDataArea.setVisibility(View.VISIBLE);
                    noConnectText.setText("没有最新的任务信息");
                }
                break;
            case 4098:
                List<YinHuanModel> moreValues = JSON.parseArray(object.optString("data"), YinHuanModel.class);
                if (moreValues != null && moreValues.size() > 0) {
                    // Load-more results are appended, not replaced, so rows from earlier pages
                    // stay in the list.
                    adapter.addItems(moreValues);
                    adapter.notifyDataSetChanged();
                    recyclerView.loadComplete();
                } else {
                    recyclerView.loadComplete();
                    recyclerView.noMoreData();
                    recyclerView.setCanloadMore(false);
                    if (adapter != null && adapter.getItemCount() <= 10) {
                        recyclerView.loadComplete();
                        recyclerView.setCanloadMore(false);
                    }
                }
                break;
            default:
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
            // The footer shows the failure, and the page number is rolled back so a retry requests
            // the same page.
            case 4098:
                recyclerView.loadFailed();
                page--;
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(int requestCode) {
        // Runs after a request of any code finishes and ends the pull-to-refresh animation.
        refreshLayout.refreshComplete();
    }

}
