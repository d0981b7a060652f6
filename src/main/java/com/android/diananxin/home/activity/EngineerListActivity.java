/*
 * Shows a paged list of engineer certifications for the current user, fetched with a page number
 * and the user id. Pull-to-refresh (onRefresh) resets the page to 1 and sends request 4097, whose
 * result replaces the adapter items. Scrolling to the end (onLoadMore) advances the page and sends
 * 4098, whose result is appended. The shared page field links the two paths: it is raised before a
 * load-more request and lowered again when that request fails. Row taps read the bound model from
 * the row's tag and open details only for approved entries, while the header button opens the
 * approval screen.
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
import com.android.common.net.ImageLoader;
import com.android.common.ui.BaseFragmentActivity;
import com.android.common.ui.BaseRecyclerAdapter;
import com.android.common.ui.RecyclerHolder;
import com.android.common.view.RecyclerViewUpRefresh;
import com.android.common.view.RefreshLayout;
import com.android.diananxin.R;
import com.android.diananxin.home.model.EngineerModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EngineerListActivity extends BaseFragmentActivity implements RecyclerViewUpRefresh.LoadMoreListener, RefreshLayout.RefreshListener {
    private RecyclerViewUpRefresh listView;
    public RefreshLayout refreshLayout;
    private View noDataArea;
    private TextView noConnectText;
    private LinearLayoutManager layoutManager;
    BaseRecyclerAdapter<EngineerModel> adapter;
    /**
     * Next page to request. It starts at 1, each refresh resets it to 1, and load-more and its
     * failure handler move it up or down.
     */
    private int page = 1;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_list_common);
    }

    @Override
    public void initData() {
        setTextView(R.id.tv_main_title, "电气工程师认证");
        findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);
        View v = setTextView(R.id.tv_send, "添加");
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(this);
        listView = findView(R.id.listView);
        refreshLayout = findView(R.id.sl_refresh);
        refreshLayout.setRefreshListener(this);
        noDataArea = findView(R.id.area_nodata);
        noConnectText = findView(R.id.tv_no_connect);


        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        listView.setLoadMoreListener(this);


        // The adapter starts empty, so rows appear only once request 4097 succeeds and calls
        // setItems.
        adapter = new BaseRecyclerAdapter<EngineerModel>(this, R.layout.home_item_enginer, new ArrayList<EngineerModel>()) {
            @Override
            public void convertItem(RecyclerHolder holder, EngineerModel item, int position) {
                holder.setText(R.id.name, item.getName());
                holder.setText(R.id.content, item.getLevel());
                ImageLoader.loadAvatar(item.getAvatar(), holder.findView(R.id.image));
                // The tag key is the row layout id, and onClick reads the model back with the same
                // key, so the two must stay in step.
                holder.getItemView().setTag(R.layout.home_item_enginer, item);
                holder.getItemView().setOnClickListener(EngineerListActivity.this);

                // An approval value of 1 shows the online marker and hides the review marker, and
                // any other value does the reverse. Both views are set on every bind because
                // recycled rows keep the visibility of the row they showed before.
                if (item.getApproval() == 1) {
                    holder.findView(R.id.state_shenhe).setVisibility(View.GONE);
                    holder.findView(R.id.state_online).setVisibility(View.VISIBLE);
                } else {
                    holder.findView(R.id.state_shenhe).setVisibility(View.VISIBLE);
                    holder.findView(R.id.state_online).setVisibility(View.GONE);
                }
            }
        };

        listView.setAdapter(adapter);


        // Without a network the list is hidden and the no-data area is shown. Otherwise
        // startRefresh drives the first load through onRefresh.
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
                startActivity(new Intent(this, EngineerApproveActivity.class));
                break;
            // Each row's click listener is this activity (set in convertItem), so taps arrive here
            // with the row view, and the model is the one stored under the layout-id tag.
            case R.id.item_content:
                EngineerModel model = (EngineerModel) v.getTag(R.layout.home_item_enginer);
                // Only approved entries (approval 1) open the details screen with their id. Other
                // entries show a toast and the list stays open.
                if (model.getApproval() == 1) {
                    Intent it = new Intent(this, EngineerDeatilsActivity.class);
                    it.putExtra("id", model.getId());
                    startActivity(it);
                } else {
                    CommonUtils.showToast("当前工程师正在审核中");
                }

                break;
        }
    }

    @Override
    public void onRefresh() {
        // The network check is repeated here because a refresh can also be started by the user or
        // by onEvent, not only from initData.
        if (!CommonUtil.isNetworkAvailable(this)) {
            refreshLayout.setVisibility(View.GONE);
            noDataArea.setVisibility(View.VISIBLE);
            refreshLayout.refreshComplete();
            CommonUtils.showToast(getResources().getString(R.string.network_err));
        } else {
            // Back to the first page, so later load-more calls continue from page 2.
            page = 1;
            if (listView != null && layoutManager != null) {
                listView.scrollToPosition(0);
            }
            httpGet(4097, "https://api.app-service.example/v1/engineercertification.ashx?action=list",
                    "page", String.valueOf(page), "userid", SampleApplicationLike.currentUser.getUserid());
        }
    }


    @Override
    public void onLoadMore() {
        // The page is advanced before the request. If 4098 fails, onRequestFailed steps it back:
        // for example, page 2 fails, page returns to 1, and the next load-more asks for page 2
        // again.
        page++;
        httpGet(4098, "https://api.app-service.example/v1/engineercertification.ashx?action=list",
                "page", String.valueOf(page), "userid", SampleApplicationLike.currentUser.getUserid());
    }

    @Override
    public void onEvent(int actionId, Object... objs) {
        super.onEvent(actionId, objs);
        switch (actionId) {
            // An event with id 4099 reloads the list from page one through onRefresh.
            case 4099:
                if (refreshLayout != null) {
                    refreshLayout.startRefresh();
                }
                break;

        }
    }

    @Override
    public void onSuccess(int actionId, JSONObject json) {
        switch (actionId) {
            case 4097: {
                // The data field is parsed as a JSON array. A null or empty result falls into the
                // else branch, which hides the list, shows the no-data message and turns load-more
                // off.
                List<EngineerModel> items = JSON.parseArray(json.optString("data"), EngineerModel.class);
                if (items != null && items.size() > 0) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    refreshLayout.setVisibility(View.VISIBLE);
                    noDataArea.setVisibility(View.GONE);
                    listView.scrollToPosition(0);
                    // Load-more is turned back on here because an earlier empty page switches it
                    // off.
                    listView.setCanloadMore(true);
                } else {
                    listView.setCanloadMore(false);
                    listView.loadComplete();
                    refreshLayout.setVisibility(View.GONE);
                    noDataArea.setVisibility(View.VISIBLE);
                    noConnectText.setText("没有工程师信息");
                }
                break;
            }
            case 4098: {
                List<EngineerModel> items = JSON.parseArray(json.optString("data"), EngineerModel.class);
                if (items != null && items.size() > 0) {
                    // New rows are appended after the existing ones, unlike 4097, which replaces
                    // them.
                    adapter.addItems(items);
                    adapter.notifyDataSetChanged();

                    listView.loadComplete();
                } else {
                    // An empty page marks the end of the list: the footer is set to no more data,
                    // and load-more stays off until the next successful refresh.
                    listView.loadComplete();
                    listView.noMoreData();
                    listView.setCanloadMore(false);
                    if (adapter != null && adapter.getItemCount() <= 10) {
                        listView.loadComplete();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onRequestFailed(int actionId) {
        super.onRequestFailed(actionId);
        switch (actionId) {
            case 4097:
                // A failed first-page load resets the page and swaps the list for the no-data
                // area.
                page = 1;
                noDataArea.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                break;
            case 4098:
                listView.loadFailed();
                // Undoes the increment made in onLoadMore so the same page is requested on the
                // next attempt.
                page--;
                break;
        }
    }

    @Override
    public void onFinish(int actionId) {
        // Runs after every request, whatever its id or outcome, so the refresh spinner also stops
        // after load-more.
        refreshLayout.refreshComplete();
    }
}
