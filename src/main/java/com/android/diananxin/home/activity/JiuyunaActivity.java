/*
 * Lists engineers page by page for the signed-in user, marks each one as online or under review,
 * and offers a dial button plus a detail screen for approved engineers. Pull-to-refresh runs
 * onRefresh, which resets the page counter to 1 and asks for the first page. Reaching the end of
 * the list runs onLoadMore, which asks for the next page. Both requests carry the current user's
 * id. onSuccess replaces or appends rows depending on the request code, and onRequestFailed rolls
 * the counter back so a failed page is requested again. These callbacks share the page counter,
 * the adapter and the choice of showing the list or the empty area.
 */
package com.android.diananxin.home.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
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

public class JiuyunaActivity extends BaseFragmentActivity implements RecyclerViewUpRefresh.LoadMoreListener, RefreshLayout.RefreshListener {
    private LinearLayoutManager layoutManager;
    private TextView noConnectText;
    public RefreshLayout refreshLayout;
    BaseRecyclerAdapter<EngineerModel> adapter;
    /**
     * Number of the last page requested, counted from 1. onRefresh resets it and onLoadMore
     * advances it before each request.
     */
    private int page = 1;
    private View noDataArea;
    private RecyclerViewUpRefresh recyclerView;

    @Override
    public void initViews() {
        setContentView(R.layout.home_activity_jiuyuan);
    }

    @Override
    public void initData() {
        findViewByIdAndClick(R.id.iv_go_back);
        findViewByIdAndClick(R.id.tv_sos);
        recyclerView = findView(R.id.listView);
        refreshLayout = findView(R.id.sl_refresh);
        refreshLayout.setRefreshListener(this);
        noDataArea = findView(R.id.area_nodata);
        noConnectText = findView(R.id.tv_no_connect);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadMoreListener(this);
        // The adapter starts with no rows; only onSuccess fills it.
        adapter = new BaseRecyclerAdapter<EngineerModel>(this, R.layout.home_item_enginer, new ArrayList<>()) {

            @Override
            public void convertItem(RecyclerHolder holder, EngineerModel item, int position) {
                // The level text goes into the row's content field.
                holder.setText(R.id.name, item.getName());
                holder.setText(R.id.content, item.getLevel());
                ImageLoader.displayAvatar(item.getAvatar(), holder.<ImageView>findView(R.id.image));
                // The engineer is stored under the layout id as tag key, so onClick can read it
                // back from the tapped row.
                holder.getItemView().setTag(R.layout.home_item_enginer, item);
                holder.getItemView().setOnClickListener(JiuyunaActivity.this);
                // Approved engineers show as online, others as pending review
                if (item.getApproval() == 1) {
                    // Both state views are set on every bind because rows are recycled. Setting
                    // only one of them would leave a reused row showing the previous engineer's
                    // state.
                    holder.findView(R.id.state_shenhe).setVisibility(View.GONE);
                    holder.findView(R.id.state_online).setVisibility(View.VISIBLE);
                } else {
                    holder.findView(R.id.state_shenhe).setVisibility(View.VISIBLE);
                    holder.findView(R.id.state_online).setVisibility(View.GONE);
                }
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
            case R.id.tv_sos:
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri uri = Uri.parse("tel:13800000000");
                intent.setData(uri);
                startActivity(intent);
                break;
            case R.id.item_content:
                // Reads the engineer stored by convertItem. Rows reach this case when their root
                // view carries the item_content id.
                EngineerModel model = (EngineerModel) v.getTag(R.layout.home_item_enginer);
                // Only engineers with approval 1 open the detail screen, which receives the
                // engineer id under the "id" extra. Any other value only shows a toast.
                if (model.getApproval() == 1) {
                    Intent detailIntent = new Intent(this, EngineerDeatilsActivity.class);
                    detailIntent.putExtra("id", model.getId());
                    startActivity(detailIntent);
                } else {
                    CommonUtils.showToast("当前工程师正在审核中");
                }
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
            httpGet(4097, "https://api.devicecloud.example/v1/engineercertification.ashx?action=list",
                    "page", String.valueOf(page),
                    "userid", SampleApplicationLike.currentUser.getUserid()
            );
        }
    }

    @Override
    public void onLoadMore() {
        // Advances to the next page before requesting it. A failure undoes this in
        // onRequestFailed.
        page++;
        httpGet(4098, "https://api.devicecloud.example/v1/engineercertification.ashx?action=list",
                "page", String.valueOf(page),
                "userid", SampleApplicationLike.currentUser.getUserid());
    }

    @Override
    public void onSuccess(int requestCode, JSONObject response) {
        switch (requestCode) {
            case 4097:
                // Load-more is switched on again for every first-page reply, and turned off below
                // when that page is empty.
                recyclerView.setCanloadMore(true);
                List<EngineerModel> engineerModels = JSON.parseArray(response.optString("data"), EngineerModel.class);
                if (null != engineerModels && engineerModels.size() > 0) {
                    // setItems replaces all rows, which drops any pages appended earlier.
                    adapter.setItems(engineerModels);
                    adapter.notifyDataSetChanged();
                    refreshLayout.setVisibility(View.VISIBLE);
                    noDataArea.setVisibility(View.GONE);
                    recyclerView.scrollToPosition(0);
                } else {
                    recyclerView.setCanloadMore(false);
                    recyclerView.loadComplete();
                    refreshLayout.setVisibility(View.GONE);
                    noDataArea.setVisibility(View.VISIBLE);
                    // The empty area's text is changed to say that there are no engineers.
                    noConnectText.setText("没有工程师信息");
                }
                break;
            case 4098:
                List<EngineerModel> moreModels = JSON.parseArray(response.optString("data"), EngineerModel.class);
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
