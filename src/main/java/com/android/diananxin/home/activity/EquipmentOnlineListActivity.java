/*
 * Lists the devices of the current user and enterprise, filtered by a device type chosen from a
 * dropdown under the title. Loading starts with request 4099 for the type list. Its success
 * appends an extra entry, selects the first type, fills the dropdown and starts a refresh. Refresh
 * (4097) and load-more (4098) then page through the device list for the chosen type id, sharing
 * the page field: a refresh resets it to 1, load-more advances it, and a failed load-more steps it
 * back. The title toggles the dropdown, and a touch on its backdrop or the back key closes it
 * before leaving the screen.
 */
package com.android.diananxin.home.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.circle.SampleApplicationLike;
import com.android.circle.util.CommonUtil;
import com.android.common.net.CommonUtils;
import com.android.common.net.LogUtil;
import com.android.common.ui.BaseFragmentActivity;
import com.android.common.ui.BaseListAdapter;
import com.android.common.ui.BaseRecyclerAdapter;
import com.android.common.ui.RecyclerHolder;
import com.android.common.ui.ViewHolder;
import com.android.common.view.RecyclerViewUpRefresh;
import com.android.common.view.RefreshLayout;
import com.android.diananxin.R;
import com.android.diananxin.home.launch.ZhangHaoMiMaActivity;
import com.android.diananxin.home.model.EquipmentModel;
import com.android.diananxin.home.model.EquipmentTypeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EquipmentOnlineListActivity extends BaseFragmentActivity implements RecyclerViewUpRefresh.LoadMoreListener, RefreshLayout.RefreshListener {
    private RecyclerViewUpRefresh listView;
    public RefreshLayout refreshLayout;
    private View noDataArea;
    private TextView noConnectText;
    private LinearLayoutManager layoutManager;
    BaseRecyclerAdapter<EquipmentModel> adapter;
    private int page = 1;

    /**
     * Type id sent as bqid with each device request. It is set from the type list when that list
     * loads and again on each dropdown choice.
     */
    private String typeId;
    private ListView typeListView;
    /**
     * Dropdown panel that holds typeListView. The title, the backdrop and the back key toggle its
     * visibility.
     */
    private View checkArea;
    private View checkBg;
    private TextView titleText;

    @Override
    public void initViews() {
        setContentView(R.layout.home_activit_online_check);
    }

    @Override
    public void initData() {
        findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);
        titleText = setTextView(R.id.tv_main_title, "在线检测装置");
        titleText.setOnClickListener(this);

        checkBg = findView(R.id.area_check_bg);
        // Returning false leaves the touch unconsumed, so the dropdown is hidden and the
        // backdrop's own touch handling still runs.
        checkBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                checkArea.setVisibility(View.GONE);
                return false;
            }
        });

        typeListView = findView(R.id.list_check);
        checkArea = findView(R.id.area_check);

        listView = findView(R.id.listView);
        listView.setDefaultCount(3);
        refreshLayout = findView(R.id.sl_refresh);
        refreshLayout.setRefreshListener(this);
        noDataArea = findView(R.id.area_nodata);
        noConnectText = findView(R.id.tv_no_connect);


        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        listView.setLoadMoreListener(this);


        adapter = new BaseRecyclerAdapter<EquipmentModel>(this, R.layout.home_item_equipment, new ArrayList<EquipmentModel>()) {
            @Override
            public void convertItem(RecyclerHolder holder, EquipmentModel item, int position) {
                holder.setText(R.id.content, item.getSerialid());

                // Only an availability of exactly AVAILABLE shows the online icon. Any other
                // value, including null, shows the offline icon.
                if (TextUtils.equals(item.getAvailability(), "AVAILABLE")) {
                    holder.setBackgroundRes(R.id.state_iv, R.mipmap.dax_zaixian);
                } else {
                    holder.setBackgroundRes(R.id.state_iv, R.mipmap.dax_lixian);
                }

                // The model is stored under the row layout id and read back with that same key in
                // onClick.
                holder.getItemView().setTag(R.layout.home_item_equipment, item);
                holder.getItemView().setOnClickListener(EquipmentOnlineListActivity.this);
            }
        };

        listView.setAdapter(adapter);


        // With no network the no-data area is shown, but the type request below is still sent. If
        // it succeeds, the refresh it starts repeats the network check in onRefresh.
        if (!CommonUtil.isNetworkAvailable(this)) {
            noDataArea.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }

        // No device request is made here. The device list loads only after the type list arrives
        // and sets typeId.
        httpGet(4099, "https://api.app-service.example/v1/device.ashx?action=gettype");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_go_back:
                finish();
                break;
            case R.id.tv_main_title:
                // The title works as the dropdown toggle, opening it when closed and closing it
                // when open.
                if (checkArea.getVisibility() == View.VISIBLE) {
                    checkArea.setVisibility(View.GONE);
                } else {
                    checkArea.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.item_layout:
                EquipmentModel model = (EquipmentModel) v.getTag(R.layout.home_item_equipment);
                // Opens a web details page whose address ends with the device serial id, and also
                // passes the serial id as the last argument.
                ZhangHaoMiMaActivity.start(this, "设备详情", "http://m.app-service.example/details.aspx?serialid=" + model.getSerialid(), "-1", model.getSerialid());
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
            // Resets to the first page for the currently chosen type.
            page = 1;
            if (listView != null && layoutManager != null) {
                listView.scrollToPosition(0);
            }
            // typeId is sent as bqid, so each refresh shows only devices of the selected type.
            httpGet(4097, "https://api.app-service.example/v1/device.ashx?action=list", "userid", SampleApplicationLike.currentUser.getUserid(),
                    "eid", SampleApplicationLike.currentUser.getEid(),
                    "bqid", typeId,
                    "page", String.valueOf(page));
        }
    }


    @Override
    public void onLoadMore() {
        // The page is advanced before the request. A failed 4098 steps it back so the same page is
        // requested again next time.
        page++;
        httpGet(4098, "https://api.app-service.example/v1/device.ashx?action=list", "userid", SampleApplicationLike.currentUser.getUserid(),
                "eid", SampleApplicationLike.currentUser.getEid(),
                "bqid", typeId,
                "page", String.valueOf(page));
    }


    @Override
    public void onSuccess(int actionId, JSONObject json) {
        switch (actionId) {
            case 4097: {
                // Load-more is turned on before parsing, and an empty first page turns it off
                // again.
                listView.setCanloadMore(true);
                List<EquipmentModel> items = JSON.parseArray(json.optString("data"), EquipmentModel.class);
                if (items != null && items.size() > 0) {
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    refreshLayout.setVisibility(View.VISIBLE);
                    noDataArea.setVisibility(View.GONE);
                    listView.scrollToPosition(0);
                    LogUtil.log("1");
                } else {
                    listView.setCanloadMore(false);
                    listView.loadComplete();
                    refreshLayout.setVisibility(View.GONE);
                    noDataArea.setVisibility(View.VISIBLE);
                    noConnectText.setText("没有最新的设备信息");
                    LogUtil.log("2");
                }
                break;
            }
            case 4098: {
                List<EquipmentModel> items = JSON.parseArray(json.optString("data"), EquipmentModel.class);
                if (items != null && items.size() > 0) {
                    adapter.addItems(items);
                    adapter.notifyDataSetChanged();

                    listView.loadComplete();
                    LogUtil.log("3");
                } else {
                    // An empty page marks the list as having no more data and blocks further
                    // load-more until the next successful refresh.
                    listView.loadComplete();
                    listView.noMoreData();
                    listView.setCanloadMore(false);
                    LogUtil.log("4");
                    if (adapter != null && adapter.getItemCount() <= 10) {
                        listView.loadComplete();
                        listView.setCanloadMore(false);
                        LogUtil.log("5");
                    }
                }
                break;
            }
            case 4099: {
                final List<EquipmentTypeModel> items = JSON.parseArray(json.optString("data"), EquipmentTypeModel.class);
                if (items != null && items.size() > 0) {
                    // An extra entry with only an alias is appended last. Its id is never set
                    // here, so choosing it sends whatever getId returns for an unset id.
                    EquipmentTypeModel model = new EquipmentTypeModel();
                    model.setAlias("所有装置");
                    items.add(model);
                    // The first type from the server is selected by default. For example, with
                    // types A and B plus the appended entry, typeId becomes A's id and the title
                    // shows A's alias before the refresh starts.
                    typeId = items.get(0).getId();
                    titleText.setText(items.get(0).getAlias());
                    refreshLayout.startRefresh();
                    // The dropdown adapter and the click handler below share the same items list,
                    // so a tapped position maps directly to its entry.
                    typeListView.setAdapter(new BaseListAdapter<EquipmentTypeModel>(this, items, R.layout.home_item_textview) {
                        @Override
                        public void convert(ViewHolder holder, EquipmentTypeModel item) {
                            holder.setTextView(R.id.tv, item.getAlias()).setGravity(Gravity.CENTER_HORIZONTAL);
                        }
                    });


                    typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Choosing a type closes the dropdown, updates typeId and the title,
                            // and reloads the devices from page one.
                            checkArea.setVisibility(View.GONE);
                            typeId = items.get(position).getId();
                            titleText.setText(items.get(position).getAlias());
                            refreshLayout.startRefresh();
                        }
                    });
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
                // A failed first-page load resets the page and shows the no-data area.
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
    public void onBackPressed() {
        // Back first closes an open dropdown, and only when the dropdown is already closed does it
        // leave the screen.
        if (checkArea.getVisibility() == View.VISIBLE) {
            checkArea.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFinish(int actionId) {
        // Called for every request id, including the type request, to stop any refresh spinner.
        refreshLayout.refreshComplete();
    }
}
