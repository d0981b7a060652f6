/*
 * Lets the user pick one enterprise from a list fetched by request 4097 and switch the current
 * user to it with request 4099. Rows are marked as chosen while they are bound: a row that matches
 * the current user's enterprise id or carries the check flag gets the chosen icon and becomes
 * selectedModel. Tapping another row clears the old model's flag, stores the new row in
 * selectedModel and sends the switch request. On success, the model's flag and the user's
 * enterprise id and name are updated, the list is redrawn, and event 4097 is posted with the
 * model. selectedModel is shared between binding, the click handler and the success handler.
 */
package com.android.diananxin.home.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.circle.SampleApplicationLike;
import com.android.circle.util.CommonUtil;
import com.android.common.net.CommonUtils;
import com.android.common.net.EventBus;
import com.android.common.ui.BaseFragmentActivity;
import com.android.common.ui.BaseRecyclerAdapter;
import com.android.common.ui.RecyclerHolder;
import com.android.common.view.RecyclerViewUpRefresh;
import com.android.common.view.RefreshLayout;
import com.android.diananxin.R;
import com.android.diananxin.home.model.EnterpriseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EnterpriseListActivity extends BaseFragmentActivity implements RefreshLayout.RefreshListener {
    private RecyclerViewUpRefresh listView;
    public RefreshLayout refreshLayout;
    private View noDataArea;
    private TextView noConnectText;
    private LinearLayoutManager layoutManager;
    BaseRecyclerAdapter<EnterpriseModel> adapter;
    private int page = 1;
    /**
     * When true, binding also marks the row whose eid equals the current user's eid, in addition
     * to rows whose check flag is set.
     */
    private boolean matchCurrentEnterprise = true;
    /**
     * Icon view of the row most recently marked as chosen during binding.
     */
    private ImageView selectedIcon;
    /**
     * The enterprise treated as chosen. Binding and taps set it, onClick reads it to ignore repeat
     * taps, and the 4099 success handler reads it.
     */
    private EnterpriseModel selectedModel;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_list_common);
    }

    @Override
    public void initData() {
        findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);
        setTextView(R.id.tv_main_title, "选择企业");
        listView = findView(R.id.listView);
        refreshLayout = findView(R.id.sl_refresh);
        refreshLayout.setRefreshListener(this);
        noDataArea = findView(R.id.area_nodata);
        noConnectText = findView(R.id.tv_no_connect);


        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);


        adapter = new BaseRecyclerAdapter<EnterpriseModel>(this, R.layout.home_item_enterprise, new ArrayList<EnterpriseModel>()) {
            @Override
            public void convertItem(RecyclerHolder holder, EnterpriseModel item, int position) {
                holder.setText(R.id.name, item.getName());
                ImageView iv = holder.findView(R.id.state_iv);
                // Binding runs as rows appear, so selectedModel ends up as the last qualifying row
                // bound, not necessarily the first.
                if (matchCurrentEnterprise && TextUtils.equals(SampleApplicationLike.currentUser.getEid(), item.getEid())) {
                    selectedIcon = iv;
                    setViewBackground(selectedIcon, R.mipmap.bbs_tribune_choose);
                    selectedModel = item;
                } else if (item.getCheck()) {
                    selectedIcon = iv;
                    setViewBackground(selectedIcon, R.mipmap.bbs_tribune_choose);
                    selectedModel = item;
                } else {
                    // Every row that is not chosen is reset to the unchosen icon, so a recycled
                    // row does not keep the chosen one.
                    setViewBackground(iv, R.mipmap.bbs_tribune_unchoose);
                }

                holder.getItemView().setOnClickListener(EnterpriseListActivity.this);
                holder.getItemView().setTag(R.layout.home_item_enterprise, item);

            }
        };

        listView.setAdapter(adapter);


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
            case R.id.item_layout:
                EnterpriseModel model = (EnterpriseModel) v.getTag(R.layout.home_item_enterprise);
                // Tapping the row that is already selected does nothing and sends no request.
                if (selectedModel != null && TextUtils.equals(model.getEid(), selectedModel.getEid())) {
                    return;
                }

                if (selectedModel != null) {
                    // The old choice's flag is cleared now so that, after the success redraw, only
                    // the new row is marked. The eid match also points at the new row then,
                    // because the user's eid is updated before the redraw.
                    selectedModel.setCheck(false);
                }

                selectedModel = model;

                // The loading dialog stays up until onFinish dismisses it when the switch request
                // ends.
                showLoadingDialog();
                httpGet(4099, "https://api.app-service.example/v1/enterprise.ashx?action=uplogin",
                        "userid", SampleApplicationLike.currentUser.getUserid(), "eid", selectedModel.getEid());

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
            if (listView != null && layoutManager != null) {
                listView.scrollToPosition(0);
            }
            // The list request sends the user id, the current enterprise id and the page, which a
            // refresh always resets to 1.
            httpGet(4097, "https://api.app-service.example/v1/enterprise.ashx?action=list", "userid", SampleApplicationLike.currentUser.getUserid(),
                    "eid", SampleApplicationLike.currentUser.getEid(),
                    "page", String.valueOf(page));
        }
    }


    @Override
    public void onSuccess(int actionId, JSONObject json) {
        switch (actionId) {
            case 4097: {
                // Load-more is enabled before parsing, and the empty branch below turns it off
                // again.
                listView.setCanloadMore(true);
                List<EnterpriseModel> items = JSON.parseArray(json.optString("data"), EnterpriseModel.class);
                if (items != null && items.size() > 0) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    refreshLayout.setVisibility(View.VISIBLE);
                    noDataArea.setVisibility(View.GONE);
                } else {
                    listView.setCanloadMore(false);
                    listView.loadComplete();
                    refreshLayout.setVisibility(View.GONE);
                    noDataArea.setVisibility(View.VISIBLE);
                    noConnectText.setText("没有最新的设备信息");
                }
                break;
            }

            case 4099: {
                // Order matters here: the flag and the user's eid must be set before
                // notifyDataSetChanged so that binding marks the new row. The event then passes
                // the chosen model to its listeners.
                selectedModel.setCheck(true);
                SampleApplicationLike.currentUser.setEid(selectedModel.getEid());
                SampleApplicationLike.currentUser.setEname(selectedModel.getName());
                adapter.notifyDataSetChanged();
                EventBus.post(4097, selectedModel);

                break;
            }
        }
    }

    @Override
    public void onRequestFailed(int actionId) {
        super.onRequestFailed(actionId);
        switch (actionId) {
            case 4097:
                // A failed list load resets the page and shows the no-data area in place of the
                // list.
                page = 1;
                noDataArea.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                break;
            case 4098:
                listView.loadFailed();
                page--;
                break;
        }
    }

    @Override
    public void onFinish(int actionId) {
        // Runs for every request id, closing the dialog shown for a switch and ending any refresh
        // spinner.
        dismissLoadingDialog();
        refreshLayout.refreshComplete();
    }
}
