/*
 * Shows a paged list of alarm-handling records for the current user. A pull-to-refresh (request
 * 4097) loads page 1 and replaces the list, and load-more (request 4098) raises pageNumber and
 * appends the next page. The failure handlers roll the page counter back. An empty view takes the
 * list's place when the device is offline or a refresh returns no records. onFinish ends the
 * refresh indicator after each request.
 */
package com.android.diananxin.home.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.diananxin.home.model.ChuLiJiLuModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 报警处理纪录
 */

public class BaojingChuLiHistoryActivity extends BaseFragmentActivity implements RecyclerViewUpRefresh.LoadMoreListener, RefreshLayout.RefreshListener {

    /**
     * Starts empty; refresh replaces its items and load-more appends to them.
     */
    BaseRecyclerAdapter<ChuLiJiLuModel> historyAdapter;
    private RecyclerViewUpRefresh historyListView;
    public RefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private View emptyView;
    private TextView emptyTextView;
    /**
     * The last page requested. A refresh resets it to 1, load-more raises it before sending, and a
     * failed load-more lowers it again.
     */
    private int pageNumber = 1;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_list_common);
    }

    @Override
    public void initData() {

        findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);
        // The message icon opens the unhandled-alarm screen.
        findViewByIdAndClick(R.id.iv_message).setVisibility(View.VISIBLE);
        setTextView(R.id.tv_main_title, "报警处理记录");

        historyListView = findView(R.id.listView);
        refreshLayout = findView(R.id.sl_refresh);
        // The activity itself handles both pull-to-refresh and load-more.
        refreshLayout.setRefreshListener(this);

        emptyView = findView(R.id.area_nodata);
        emptyTextView = findView(R.id.tv_no_connect);

        layoutManager = new LinearLayoutManager(this);
        historyListView.setLayoutManager(layoutManager);
        historyListView.setLoadMoreListener(this);
        historyAdapter = new BaseRecyclerAdapter<ChuLiJiLuModel>(this, R.layout.home_item_chulijiu, new ArrayList<ChuLiJiLuModel>()) {
            @Override
            public void convertItem(RecyclerHolder holder, final ChuLiJiLuModel item, int position) {

                ImageLoader.displayAvatar(item.getAvatar(), holder.findView(R.id.iv_header));
                holder.setText(R.id.tv_name, item.getName());

                holder.setText(R.id.tv_time, item.getTime());
                holder.setText(R.id.tv_reason, item.getType());
                // Shows the serial id and the result joined with " / ".
                holder.setText(R.id.tv_result, item.getSerialid() + " / " + item.getResults());

                // Empty content hides the view explicitly, so a recycled row does not keep the
                // previous row's text.
                if (TextUtils.isEmpty(item.getContent())) {
                    holder.findView(R.id.tv_content).setVisibility(View.GONE);
                } else {
                    holder.setText(R.id.tv_content, item.getContent()).setVisibility(View.VISIBLE);
                }

                // Only the last row hides its separator line.
                if (position == getItemCount() - 1) {
                    holder.findView(R.id.line).setVisibility(View.GONE);
                } else {
                    holder.findView(R.id.line).setVisibility(View.VISIBLE);
                }

                if (item.getImg() != null && item.getImg().size() > 0) {

                    holder.findView(R.id.lay_list_image_three).setVisibility(View.VISIBLE);
                    ImageView image1 = holder.findView(R.id.image_1);
                    ImageView image2 = holder.findView(R.id.image_2);
                    ImageView image3 = holder.findView(R.id.image_3);

                    LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) image1.getLayoutParams();
                    //宽度
                    imageParams.width = (screenWidth - CommonUtil.dpToPx(BaojingChuLiHistoryActivity.this, 20)) / 3;
                    //高度
                    imageParams.height = imageParams.width;

                    image1.setLayoutParams(imageParams);
                    image2.setLayoutParams(imageParams);
                    image3.setLayoutParams(imageParams);

                    // All three are hidden first, then one is shown per image; the switch has no
                    // case past index 2, so images after the third are ignored. With two images,
                    // image3 stays hidden.
                    image1.setVisibility(View.GONE);
                    image2.setVisibility(View.GONE);
                    image3.setVisibility(View.GONE);

                    for (int i = 0; i < item.getImg().size(); i++) {
                        switch (i) {
                            case 0:
                                image1.setVisibility(View.VISIBLE);
                                ImageLoader.displayImage(item.getImg().get(0), image1);
                                break;
                            case 1:
                                image2.setVisibility(View.VISIBLE);
                                ImageLoader.displayImage(item.getImg().get(1), image2);
                                break;
                            case 2:
                                image3.setVisibility(View.VISIBLE);
                                ImageLoader.displayImage(item.getImg().get(2), image3);
                                break;
                        }
                    }
                } else {
                    holder.findView(R.id.lay_list_image_three).setVisibility(View.GONE);
                }
            }
        };
        historyListView.setAdapter(historyAdapter);

        // When offline at start, the empty view is shown instead of starting a refresh.
        if (!CommonUtil.isNetworkAvailable(this)) {
            emptyView.setVisibility(View.VISIBLE);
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
            case R.id.iv_message:
                startActivity(new Intent(this, BaojingWeiChuLiActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh() {

        // An offline refresh hides the list, shows the empty view, stops the spinner and shows a
        // network error toast.
        if (!CommonUtil.isNetworkAvailable(this)) {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.refreshComplete();
            CommonUtils.showToast(getResources().getString(R.string.network_err));

        } else {
            // Resets to page 1 and scrolls to the top before asking for the first page.
            pageNumber = 1;
            if (historyListView != null && layoutManager != null) {
                historyListView.scrollToPosition(0);
            }
            httpGet(4097, "https://api.app.example/v1/alarm.ashx?action=getrepair",
                    new String[]{"userid", SampleApplicationLike.currentUser
                    .getUserid(), "eid", SampleApplicationLike
                    .currentUser.getEid(), "page", String.valueOf(pageNumber)});
        }
    }

    @Override
    public void onLoadMore() {

        // Raised before the request; onRequestFailed undoes this if the request fails.
        pageNumber += 1;
        httpGet(4098, "https://api.app.example/v1/alarm.ashx?action=getrepair",
                new String[]{"userid", SampleApplicationLike.currentUser
                .getUserid(), "eid", SampleApplicationLike
                .currentUser.getEid(), "page", String.valueOf(pageNumber)});
    }

    @Override
    public void onSuccess(int requestID, final JSONObject data) {

        switch (requestID) {
            case 4097:

                // Turns load-more back on, since a failed refresh turns it off.
                historyListView.setCanloadMore(true);
                List<ChuLiJiLuModel> tmp = JSON.parseArray(data.optString("data"), ChuLiJiLuModel.class);

                // Null or empty data turns off load-more and shows the empty view with a
                // no-records message.
                if (tmp != null && tmp.size() > 0) {
                    historyAdapter.setItems(tmp);
                    historyAdapter.notifyDataSetChanged();
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    historyListView.scrollToPosition(0);
                } else {
                    historyListView.setCanloadMore(false);
                    historyListView.loadComplete();
                    refreshLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyTextView.setText("没有报警处理纪录");
                }
                break;
            case 4098:

                List<ChuLiJiLuModel> moreModels = JSON.parseArray(data.optString("data"), ChuLiJiLuModel.class);
                // A non-empty page is appended; an empty page ends paging by marking no more data
                // and turning off load-more.
                if (moreModels != null && moreModels.size() > 0) {
                    historyAdapter.addItems(moreModels);
                    historyAdapter.notifyDataSetChanged();
                    historyListView.loadComplete();
                } else {
                    historyListView.loadComplete();
                    historyListView.noMoreData();
                    historyListView.setCanloadMore(false);

                    if (historyAdapter != null && historyAdapter.getItemCount() <= 10) {
                        historyListView.loadComplete();
                        historyListView.setCanloadMore(false);
                    }
                }
                break;
        }
    }


    @Override
    public void onRequestFailed(int requestID) {
        // The base handling runs first, before this screen's own recovery.
        super.onRequestFailed(requestID);
        switch (requestID) {
            case 4097:
                // Paging restarts from page 1, and load-more stays off until a refresh succeeds.
                pageNumber = 1;
                historyListView.setCanloadMore(false); // 页码已回到第一页，刷新成功后再加载更多
                if (historyAdapter.getItemCount() == 0) { // 已有数据时刷新失败不隐藏列表
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                break;
            case 4098:
                historyListView.loadFailed();
                // Undoes the increment from onLoadMore, so the next try asks for the same page;
                // e.g. if page 2 fails, the counter goes back to 1 and the retry asks for 2 again.
                pageNumber--;
                break;
        }
    }

    @Override
    public void onFinish(int requestID) {
        // Runs after each request of either type, so the refresh indicator stops whether the
        // request succeeded or failed.
        refreshLayout.refreshComplete();
    }


}
