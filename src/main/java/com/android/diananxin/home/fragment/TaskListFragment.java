/*
 * Shows the current user's tasks as a paged list with pull-to-refresh and load-more. onRefresh
 * sends request 4097 for page 1 and onLoadMore sends request 4098 for the next page. onSuccess and
 * onRequestFailed use the request code to replace or append items, switch load-more on or off, and
 * move the page counter back after a failure. Tapping a row passes its TaskModel to the repair
 * screen. An event with code 4097 triggers a fresh reload.
 */
package com.android.diananxin.home.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.circle.SampleApplicationLike;
import com.android.circle.util.CommonUtil;
import com.android.common.net.CommonUtils;
import com.android.common.ui.BaseFragment;
import com.android.common.ui.BaseRecyclerAdapter;
import com.android.common.ui.RecyclerHolder;
import com.android.common.view.RecyclerViewUpRefresh;
import com.android.common.view.RefreshLayout;
import com.android.diananxin.R;
import com.android.diananxin.home.activity.AddTaskRepairActivity;
import com.android.diananxin.home.model.TaskModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @decription 任务管理列表
 */
public class TaskListFragment extends BaseFragment implements RecyclerViewUpRefresh.LoadMoreListener, RefreshLayout.RefreshListener {
    /**
     * Pull-to-refresh container. It is hidden whenever the no-data area is shown, and onFinish
     * stops its spinner.
     */
    public RefreshLayout refreshLayout;
    //任务列表适配器
    BaseRecyclerAdapter<TaskModel> taskAdapter;
    /**
     * List with a load-more footer. Whether it may load more is switched by onSuccess.
     */
    private RecyclerViewUpRefresh recyclerView;
    private LinearLayoutManager layoutManager;
    private View noDataArea;
    private TextView noConnectView;

    /**
     * Page number of the last list request, counted from 1. It is shared by onRefresh, onLoadMore
     * and onRequestFailed.
     */
    private int page = 1;


    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_list_common, null);
    }

    @Override
    public void initViews(View view) {

        setTextView(R.id.tv_main_title, "任务");

        recyclerView = findView(R.id.listView);
        refreshLayout = findView(R.id.sl_refresh);
        refreshLayout.setRefreshListener(this);
        noDataArea = findView(R.id.area_nodata);
        noConnectView = findView(R.id.tv_no_connect);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadMoreListener(this);
        taskAdapter = new BaseRecyclerAdapter<TaskModel>(getHostActivity(), R.layout.home_item_task, new ArrayList<>()) {
            @Override
            public void convertItem(RecyclerHolder holder, TaskModel item, int position) {
                holder.setText(R.id.tv_time, item.getTime());
                holder.setText(R.id.tv_equiment_name, item.getSerialid());
                // The task's type value is shown as the reason text.
                holder.setText(R.id.tv_reason, item.getType());

                // Stores the task under the row layout id so onClick can read it back. A row click
                // reaches onClick's case only if the row's root view has the id item_content.
                holder.getItemView().setTag(R.layout.home_item_task, item);
                holder.getItemView().setOnClickListener(TaskListFragment.this);
            }
        };

        recyclerView.setAdapter(taskAdapter);

        // Offline at start: the no-data area is shown and no request is made. Otherwise the
        // refresh layout starts, with this fragment as its refresh listener.
        if (!CommonUtil.isNetworkAvailable(getActivity())) {
            noDataArea.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.startRefresh();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_content:
                TaskModel task = (TaskModel) v.getTag(R.layout.home_item_task);
                Intent intent = new Intent(getHostActivity(), AddTaskRepairActivity.class);
                // The task travels as an intent extra keyed by the target activity's simple class
                // name.
                intent.putExtra(AddTaskRepairActivity.class.getSimpleName(), task);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onEvent(int what, Object... parms) {
        switch (what) {
            case 4097:
                // An event with code 4097 reloads from page 1, so outside changes to the task list
                // appear.
                onRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Offline refresh stops the spinner here itself, because no request is sent that would
        // reach onFinish.
        if (!CommonUtil.isNetworkAvailable(getActivity())) {
            refreshLayout.setVisibility(View.GONE);
            noDataArea.setVisibility(View.VISIBLE);
            refreshLayout.refreshComplete();
            CommonUtils.showToast(getActivity().getResources().getString(R.string.network_err));
        } else {
            // Resetting the page here means the next onLoadMore asks for page 2.
            page = 1; //复位page
            if (recyclerView != null && layoutManager != null) {
                recyclerView.scrollToPosition(0);
            }
            httpGet(4097,

                    "https://api.firealarm.example/v1/user.ashx?action=gettask", new String[]{
                            "userid", SampleApplicationLike.currentUser.getUserid(),
                            "eid", SampleApplicationLike.currentUser.getEid(),
                            "page", String.valueOf(page),
                    });


        }
    }

    /**
     * 自动onloadmore方法
     **/
    @Override
    public void onLoadMore() {
        // The page is incremented before the request. If request 4098 fails, onRequestFailed
        // decrements it, so a retry asks for the same page. For example, page 2 fails, the page
        // returns to 1, and the next load-more requests 2 again.
        page++;
        httpGet(4098,
                "https://api.firealarm.example/v1/user.ashx?action=gettask", new String[]{
                        "userid", SampleApplicationLike.currentUser.getUserid(),
                        "eid", SampleApplicationLike.currentUser.getEid(),
                        "page", String.valueOf(page),
                });
    }

    @Override
    public void onSuccess(int what, JSONObject response) {
        switch (what) {
            case 4097:
                // Re-enables load-more for a fresh page 1. The empty branch turns it off again.
                recyclerView.setCanloadMore(true);
                List<TaskModel> list = JSON.parseArray(response.optString("data"), TaskModel.class);
                // A null or empty parse result is treated as no tasks: the no-data area is shown
                // with a "no new tasks" text.
                if (list != null && list.size() > 0) {
                    taskAdapter.setItems(list);
                    taskAdapter.notifyDataSetChanged();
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
            case 4098://加载更多成功
                List<TaskModel> models = JSON.parseArray(response.optString("data"), TaskModel.class);
                // An empty next page marks the end of the list and disables load-more until a
                // successful refresh enables it again.
                if (models != null && models.size() > 0) {
                    taskAdapter.addItems(models);
                    taskAdapter.notifyDataSetChanged();
                    recyclerView.loadComplete();
                } else {
                    recyclerView.loadComplete();
                    recyclerView.noMoreData();
                    recyclerView.setCanloadMore(false);
                    if (taskAdapter != null && taskAdapter.getItemCount() <= 10) {
                        recyclerView.loadComplete();
                        recyclerView.setCanloadMore(false);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestFailed(int what) {
        super.onRequestFailed(what);
        switch (what) {
            case 4097:
                // Unlike a load-more failure, a failed refresh resets the page and shows the
                // no-data area even when items are already loaded.
                page = 1;
                noDataArea.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                break;
            case 4098:
                // Ends the footer's loading state and steps back to the page that last succeeded.
                recyclerView.loadFailed();
                page--;
                break;
        }
    }

    @Override
    public void onFinish(int what) {
        // Called for both request codes, so the spinner stops after load-more requests as well as
        // refreshes.
        refreshLayout.refreshComplete();
    }
}
