/*
 * Shows the current user's device messages as a paged list with pull-to-refresh, load-more and an
 * "ignore" action that clears unread counts. Every network call goes through httpGet with a
 * request code: 4097 reloads page 1, 4098 fetches the next page, and 4099 sends the ignore
 * request. onSuccess, onRequestFailed and onFinish use that code to update the adapter, the
 * load-more state and the no-data area. The page field is shared by onRefresh, onLoadMore and the
 * failure handler, so it always holds the last page requested. A successful ignore restarts the
 * refresh so the list shows the new unread counts.
 */
package com.android.diananxin.home.fragment;

import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.circle.SampleApplicationLike;
import com.android.circle.util.CommonUtil;
import com.android.common.net.CommonUtils;
import com.android.common.net.EventBus;
import com.android.common.ui.BaseFragment;
import com.android.common.ui.BaseListAdapter;
import com.android.common.ui.BaseRecyclerAdapter;
import com.android.common.ui.RecyclerHolder;
import com.android.common.ui.ViewHolder;
import com.android.common.view.RecyclerViewUpRefresh;
import com.android.common.view.RefreshLayout;
import com.android.diananxin.R;
import com.android.diananxin.home.message.MessageUtils;
import com.android.diananxin.home.dialog.DialogUtils;
import com.android.diananxin.home.model.MessageModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设备信息
 */

public class DeviceMessageFragment extends BaseFragment implements RecyclerViewUpRefresh.LoadMoreListener, RefreshLayout.RefreshListener{


    /**
     * Pull-to-refresh container around the list. It is hidden whenever the no-data area is shown,
     * and onFinish stops its spinner after each request.
     */
    public RefreshLayout refreshLayout;

    /**
     * Holds the loaded messages. onSuccess replaces its items for request 4097 and appends to them
     * for request 4098.
     */
    BaseRecyclerAdapter<MessageModel> messageAdapter;
    AdapterView.OnItemClickListener itemClickListener;
    private RecyclerViewUpRefresh recyclerView;
    private LinearLayoutManager layoutManager;
    private View noDataArea;
    private TextView noConnectView;
    /**
     * List dialog with three ignore choices. Its item position is sent as the request's type
     * parameter.
     */
    private Dialog ignoreDialog;

    private BaseListAdapter<String> ignoreAdapter;

    private TextView ignoreButton;

    /**
     * Page number of the most recent list request, counted from 1. onRefresh resets it, onLoadMore
     * increments it, and a failed load-more decrements it.
     */
    private int page = 1;


    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_list_common, null);
    }

    @Override
    public void initViews(View view) {

        ignoreButton = findViewByIdAndClick(R.id.tv_send);
        ignoreButton.setText("忽略");
        ignoreButton.setVisibility(View.VISIBLE);

        setTextView(R.id.tv_main_title, "设备消息");

        recyclerView = findView(R.id.listView);
        refreshLayout = findView(R.id.sl_refresh);
        refreshLayout.setRefreshListener(this);
        noDataArea = findView(R.id.area_nodata);
        noConnectView = findView(R.id.tv_no_connect);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadMoreListener(this);
        messageAdapter = new BaseRecyclerAdapter<MessageModel>(getHostActivity(), R.layout.home_item_shebei_msg_circle, new ArrayList<MessageModel>()) {
            @Override
            public void convertItem(RecyclerHolder holder, MessageModel item, int position) {

                // Shows at most the first 10 characters of the time. For example, a 19-character
                // timestamp shows only its first 10 characters, while a shorter value is shown
                // whole.
                holder.setText(R.id.time, item.getTime().length() > 10 ? item.getTime().substring(0,10) : item.getTime());
                holder.setText(R.id.name, item.getSerialid());
                holder.setText(R.id.content, item.getContent());
                // Unread badge: a count above 99 shows "+99", a count from 1 to 99 shows the
                // number, and zero or a negative count hides the badge.
                if(item.getNoread() > 0){
                    if(item.getNoread() > 99){
                        holder.setText(R.id.tv_num, "+99").setVisibility(View.VISIBLE);
                    }else {
                        holder.setText(R.id.tv_num, item.getNoread()+"").setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.findView(R.id.tv_num).setVisibility(View.GONE);
                }
                // Type 1 gets one icon; every other type gets the second icon.
                if(item.getType() == 1){
                    setViewBackground(holder.findView(R.id.interest_circle_iv), R.mipmap.dax_guzhang);
                }else {
                    setViewBackground(holder.findView(R.id.interest_circle_iv), R.mipmap.dax_jingbao);
                }
                // Stores the model on the row, keyed by the row layout id, so onClick can read it
                // back under the same key.
                holder.getItemView().setTag(R.layout.home_item_shebei_msg_circle, item);
                // Routes row clicks to this fragment's onClick. There they reach the detail case
                // only if the row's root view has the id item_content.
                holder.getItemView().setOnClickListener(DeviceMessageFragment.this);
            }
        };

        recyclerView.setAdapter(messageAdapter);

        // The position of the chosen dialog row becomes the "type" parameter: 0, 1 or 2, in the
        // order the labels are added below. The dialog is hidden before the loading dialog appears
        // so the two do not overlap.
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ignoreDialog.hide();
                showLoadingDialog();
                httpGet(4099,
                        "https://api.firealarm.example/v1/message.ashx?action=removenoread", new String[]{
                                "userid", SampleApplicationLike.currentUser.getUserid(),
                                "eid", SampleApplicationLike.currentUser.getEid(),
                                "type", String.valueOf(position),
                        });
            }
        };
        // The order of these labels fixes the type values sent by itemClickListener. Reordering or
        // inserting labels changes what the server receives.
        final List<String> list = new ArrayList<>();
        list.add("全部忽略");
        list.add("忽略报警");
        list.add("忽略故障");
        ignoreAdapter = new BaseListAdapter<String>(getHostActivity(), list, R.layout.home_item_textview) {
            @Override
            public void convert(ViewHolder holder, String item) {
                MessageUtils.setRowStripe(holder, DeviceMessageFragment.this.getContext());
                holder.setTextView(R.id.tv, item);
            }
        };
        ignoreDialog = DialogUtils.createListDialog(getHostActivity(), ignoreAdapter, itemClickListener);
        // Without a network, the no-data area is shown and no request is made. Otherwise a refresh
        // starts, and this fragment is the refresh listener.
        if(! CommonUtil.isNetworkAvailable(getActivity())){
            noDataArea.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }else {
            refreshLayout.startRefresh();
        }
    }


    @Override
    public void onPostCreate() {
        // Skipped when the views have not been built, because refreshLayout is only assigned in
        // initViews.
        if (refreshLayout != null) {
            refreshLayout.startRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_send://忽略提示
                // Opens the ignore choices. The choice made there is handled by itemClickListener.
                ignoreDialog.show();
                break;
            case R.id.item_content:
                // Reads the model stored by convertItem under the row layout id.
                MessageModel message = (MessageModel) v.getTag(R.layout.home_item_shebei_msg_circle);
                MessageUtils.openMessageDetail(getHostActivity(), message);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Offline refresh: swaps the list for the no-data area and stops the spinner itself,
        // because no request is made that would reach onFinish.
        if(! CommonUtil.isNetworkAvailable(getActivity())){
            refreshLayout.setVisibility(View.GONE);
            noDataArea.setVisibility(View.VISIBLE);
            refreshLayout.refreshComplete();
            CommonUtils.showToast(getActivity().getResources().getString(R.string.network_err));
        }else {
            // Resetting to 1 here means the next onLoadMore requests page 2.
            page = 1; //复位page
            if (recyclerView != null && layoutManager != null) {
                recyclerView.scrollToPosition(0);
            }
            httpGet(4097,
                    "https://api.firealarm.example/v1/message.ashx?action=devicelist", new String[]{
                            "userid", SampleApplicationLike.currentUser.getUserid(),
                            "eid", SampleApplicationLike.currentUser.getEid(),
                            "page", String.valueOf(page),
                    });
        }
    }

    /** 自动onloadmore方法 **/
    @Override
    public void onLoadMore() {
        // The page is advanced before the request. If request 4098 fails, onRequestFailed steps it
        // back, so the next load-more asks for the same page again. For example, page 3 fails, the
        // page returns to 2, and the retry requests 3.
        page ++;
        httpGet(4098,
                "https://api.firealarm.example/v1/message.ashx?action=devicelist", new String[]{
                        "userid", SampleApplicationLike.currentUser.getUserid(),
                        "eid", SampleApplicationLike.currentUser.getEid(),
                        "page", String.valueOf(page),
                });
    }

    @Override
    public void onSuccess(int what, JSONObject response) {
        switch (what){
            case 4097://第一页
                // Re-enables load-more after an earlier empty page or failure had disabled it. The
                // empty branch below turns it off again.
                recyclerView.setCanloadMore(true);
                // The "data" string is parsed as a JSON array of MessageModel with fastjson. A
                // null or empty result is treated as no messages.
                List<MessageModel> list = JSON.parseArray(response.optString("data"), MessageModel.class);
                EventBus.post(4098);
                // Replaces, rather than appends to, the items, because this response is for page
                // 1.
                if(list != null && list.size() > 0) {
                    messageAdapter.setItems(list);
                    messageAdapter.notifyDataSetChanged();
                    refreshLayout.setVisibility(View.VISIBLE);
                    noDataArea.setVisibility(View.GONE);

                    recyclerView.scrollToPosition(0);
                }else {
                    // An empty first page turns load-more off and shows the no-data area with a
                    // "no new device messages" text.
                    recyclerView.setCanloadMore(false);
                    recyclerView.loadComplete();

                    refreshLayout.setVisibility(View.GONE);
                    noDataArea.setVisibility(View.VISIBLE);
                    noConnectView.setText("没有最新的设备信息");
                }
                break;
            case 4098://加载更多成功
                List<MessageModel> models = JSON.parseArray(response.optString("data"), MessageModel.class);

                // A non-empty page is appended to the list. An empty page marks the end of the
                // list and stops further load-more calls until the next successful refresh.
                if(models != null && models.size() > 0){
                    messageAdapter.addItems(models);
                    messageAdapter.notifyDataSetChanged();
                    recyclerView.loadComplete();
                }else {
                    recyclerView.loadComplete();
                    recyclerView.noMoreData();
                    recyclerView.setCanloadMore(false);
                    if(messageAdapter != null && messageAdapter.getItemCount() <= 10){
                        recyclerView.loadComplete();
                        recyclerView.setCanloadMore(false);
                    }
                }
                break;
            case 4099://忽略成功
                // Shows the server's "msg" text, then reloads from page 1 so the cleared unread
                // counts appear.
                CommonUtils.showToast(response.optString("msg"));
                refreshLayout.startRefresh();
                break;
        }
    }

    @Override
    public void onRequestFailed(int what) {
        super.onRequestFailed(what);
        switch (what){
            case 4097:
                // Puts page back to 1, matching what onRefresh requested, so a later load-more
                // starts from page 2.
                page = 1;
                recyclerView.setCanloadMore(false); // 页码已回到第一页，刷新成功后再加载更多
                if (messageAdapter.getItemCount() == 0) { // 已有数据时刷新失败不隐藏列表
                    noDataArea.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                break;
            case 4098:
                // Ends the load-more footer's loading state and steps page back, so the same page
                // is requested on the next load-more.
                recyclerView.loadFailed();
                page --;
                break;
        }
    }

    @Override
    public void onFinish(int what) {
        super.onFinish(what);
        // Runs after every request code, including load-more and ignore, so the pull-to-refresh
        // spinner is always stopped.
        refreshLayout.refreshComplete();
    }


    @Override
    public void onEvent(int what, Object... parms) {
        switch (what) {
            // An event with code 4097 reloads the list from page 1.
            case 4097:
                onRefresh();
                break;
        }
    }

}
