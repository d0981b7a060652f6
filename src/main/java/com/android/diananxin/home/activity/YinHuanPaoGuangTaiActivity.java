/*
 * Lists devices with hidden hazards for a chosen month, with pull-to-refresh, load-more and a
 * month picker in the title bar. queryTime holds the month as a digit string. It starts as today's
 * date with dashes removed, is replaced whenever a month is picked, and is cut to six characters
 * before each refresh. onRefresh sends request 4097 for page 1, and its result replaces the list;
 * onLoadMore sends 4098 for the next page, and its result is appended. Tapping a row copies
 * queryTime into that row's model and opens YinhuanDetailActivity with it, so the detail screen
 * queries the same month.
 */
package com.android.diananxin.home.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.circle.SampleApplicationLike;
import com.android.circle.util.CommonUtil;
import com.android.circle.util.DateUtil;
import com.android.common.callback.ResultCallback;
import com.android.common.net.CommonUtils;
import com.android.common.net.LogUtil;
import com.android.common.ui.BaseFragmentActivity;
import com.android.common.ui.BaseRecyclerAdapter;
import com.android.common.ui.RecyclerHolder;
import com.android.common.view.DatePickerHelper;
import com.android.common.view.RecyclerViewUpRefresh;
import com.android.common.view.RefreshLayout;
import com.android.diananxin.R;
import com.android.diananxin.home.model.YinHuanModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YinHuanPaoGuangTaiActivity extends BaseFragmentActivity implements RecyclerViewUpRefresh.LoadMoreListener, RefreshLayout.RefreshListener {

    private RecyclerViewUpRefresh recyclerView;
    BaseRecyclerAdapter<YinHuanModel> adapter;
    private int page = 1;
    private View noDataArea;
    private TextView noConnectView;
    /**
     * Month filter shared by both list requests. It reaches the detail screen through the model's
     * select time.
     */
    private String queryTime;

    /**
     * Created on the first date-icon tap and reused afterwards, so its date listener is registered
     * only once.
     */
    DatePickerHelper datePicker;

    private LinearLayoutManager layoutManager;

    public RefreshLayout refreshLayout;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_list_common);
    }

    @Override
    public void initData() {

        // Starts from today's date with dashes stripped; onRefresh later shortens it to its first
        // six characters.
        queryTime = DateUtil.formatCurrentDate(DateUtil.FORMAT_DATE);
        queryTime = queryTime.replace("-", "");
        findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);
        findViewByIdAndClick(R.id.iv_date).setVisibility(View.VISIBLE);
        setTextView(R.id.tv_main_title, "隐患曝光台");

        recyclerView = findView(R.id.listView);
        refreshLayout = findView(R.id.sl_refresh);
        refreshLayout.setRefreshListener(this);
        noDataArea = findView(R.id.area_nodata);
        noConnectView = findView(R.id.tv_no_connect);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadMoreListener(this);

        adapter = new BaseRecyclerAdapter<YinHuanModel>(this, R.layout.home_item_yinhuan, new ArrayList<YinHuanModel>()) {
            @Override
            public void convertItem(RecyclerHolder holder, YinHuanModel item, int position) {
                holder.setText(R.id.tv_name, "设备" + item.getSerialid());
                holder.setText(R.id.tv_equiment_type, item.getAlias());
                holder.setText(R.id.tv_wendu, item.getC());
                holder.setText(R.id.tv_dianliu, item.getA());

                // hide the divider under the last row
                if (position == adapter.getItemCount() - 1) {
                    holder.findView(R.id.line).setVisibility(View.GONE);
                } else {
                    // The else branch is needed because row views are recycled. Without it, a row
                    // that was once last would keep its divider hidden after more rows are
                    // appended.
                    holder.findView(R.id.line).setVisibility(View.VISIBLE);
                }
                // Stores the model on the row under the layout id so that onClick can fetch it for
                // R.id.item_content.
                holder.getItemView().setTag(R.layout.home_item_yinhuan, item);
                holder.getItemView().setOnClickListener(YinHuanPaoGuangTaiActivity.this);
            }
        };
        recyclerView.setAdapter(adapter);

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
            case R.id.iv_date:
                if (datePicker == null) {
                    datePicker = new DatePickerHelper(this);
                    datePicker.setOnDateSelectedListener(new ResultCallback() {
                        @Override
                        public void onResult(Object date) {
                            LogUtil.log(date.toString());
                            // Keeps the first seven characters of the picked value and removes
                            // dashes, so a yyyy-MM prefix becomes the six-character yyyyMM form.
                            // The refresh then reloads from page 1 for that month.
                            queryTime = date.toString().substring(0, 7).replace("-", "");
                            refreshLayout.startRefresh();
                        }
                    });
                }
                // Hides the day column before every show, since only the year and month are used.
                datePicker.hideDay();
                datePicker.showDatePicker();
                break;
            case R.id.item_content:
                Intent intent = new Intent(this, YinhuanDetailActivity.class);
                // Reads back the model tagged in convertItem. Setting its select time here changes
                // that tagged model itself.
                YinHuanModel item = (YinHuanModel) v.getTag(R.layout.home_item_yinhuan);
                item.setSelectTime(queryTime);
                // Passed as a serializable extra keyed by the detail class's simple name, which is
                // the key the detail screen reads.
                intent.putExtra(YinhuanDetailActivity.class.getSimpleName(), item);

                startActivity(intent);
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
            page = 1;
            if (recyclerView != null && layoutManager != null) {
                recyclerView.scrollToPosition(0);
            }
            // For example, an eight-character value from initData is cut to its first six, while a
            // six-character value from the picker passes unchanged.
            if (queryTime.length() > 6) {
                queryTime = queryTime.substring(0, 6);
            }
            httpGet(4097, "https://api.service.example/v1/alarm.ashx?action=gettrouble", new String[]{"userid", SampleApplicationLike.currentUser.getUserid(),
                    "eid", SampleApplicationLike.currentUser.getEid(), "page", String.valueOf(page), "time", queryTime});
        }

    }

    @Override
    public void onLoadMore() {
        // Load-more keeps the same time filter as the refresh. The page-- in onRequestFailed
        // undoes this increment, so a failed page is retried.
        page++;
        httpGet(4098, "https://api.service.example/v1/alarm.ashx?action=gettrouble", new String[]{"userid", SampleApplicationLike.currentUser.getUserid(),
                "eid",
                SampleApplicationLike.currentUser.getEid(), "page", String.valueOf(page), "time", queryTime});
    }

    @Override
    public void onSuccess(int reqCode, JSONObject responseJson) {
        switch (reqCode) {
            case 4097:
                // Load-more is re-enabled on each first-page response and switched off again below
                // when that page is empty.
                recyclerView.setCanloadMore(true);
                List<YinHuanModel> firstPageModels = JSON.parseArray(responseJson.optString("data"), YinHuanModel.class);
                if (firstPageModels != null && firstPageModels.size() > 0) {
                    // Replaces all rows, so results from a previously chosen month never mix with
                    // the new ones.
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
                    noConnectView.setText("没有最新的任务信息");

                }
                break;
            case 4098:
                List<YinHuanModel> models = JSON.parseArray(responseJson.optString("data"), YinHuanModel.class);
                if (models != null && models.size() > 0) {
                    // Appends the next page after the rows already shown.
                    adapter.addItems(models);
                    adapter.notifyDataSetChanged();
                    recyclerView.loadComplete();
                } else {
                    recyclerView.loadComplete();
                    // An empty later page ends paging until the next successful refresh re-enables
                    // load-more.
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
        // Unlike the repair list, no loading dialog is dismissed here; this only stops the refresh
        // indicator, for either request code.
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
                // Reports the error in the list footer; the page-- below makes the next load-more
                // ask for the same page.
                recyclerView.loadFailed();
                page--;
                break;
        }
    }
}
