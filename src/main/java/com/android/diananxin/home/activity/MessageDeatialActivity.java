/*
 * Shows the message history of one device as a list with the newest entries at the bottom. Three
 * control tabs send a command to that device, and a filter dialog narrows the messages by alarm
 * type. The device comes from the MessageModel in the launch intent, and its serial id drives both
 * the title and the message request. Pulling down runs onRefresh, which raises the page counter
 * and fetches older messages; onSuccess inserts these above the current rows, while page 1
 * replaces the whole list. onSuccess dispatches on request code: 4097 for messages, 4098 for the
 * alarm types that fill the filter, and 4099 for the reply to a control command.
 */
package com.android.diananxin.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.circle.SampleApplicationLike;
import com.android.circle.util.CommonUtil;
import com.android.common.net.CommonUtils;
import com.android.common.ui.BaseFragmentActivity;
import com.android.common.ui.BaseListAdapter;
import com.android.common.ui.BaseRecyclerAdapter;
import com.android.common.ui.RecyclerHolder;
import com.android.common.ui.ViewHolder;
import com.android.common.view.RecyclerViewUpRefresh;
import com.android.common.view.RefreshLayout;
import com.android.diananxin.R;
import com.android.diananxin.home.dialog.DialogUtils;
import com.android.diananxin.home.message.MessageUtils;
import com.android.diananxin.home.model.AlarmTypeModel;
import com.android.diananxin.home.model.MessageModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageDeatialActivity extends BaseFragmentActivity implements RefreshLayout.RefreshListener {

    /**
     * Device message handed over by the launching screen. Its serial id and device id are used by
     * every list and control request, so the intent must carry it.
     */
    MessageModel message;
    /**
     * Alarm type name chosen in the filter. It is null until the user picks one and is sent as the
     * type parameter of the message request.
     */
    private String alarmType;

    private LinearLayoutManager layoutManager;
    /**
     * selectedTab tracks which of the three control tabs is highlighted. It starts as tabFuwei.
     */
    private TextView selectedTab, tabDuandian, tabXiaosheng, tabFuwei;
    public RefreshLayout refreshLayout;
    BaseRecyclerAdapter<MessageModel> adapter;
    private TextView noConnectText, filterButton;
    private View contentArea, noDataArea;
    private Dialog filterDialog;
    private ListView filterList;
    /**
     * Filter entries: the server's alarm types with three fixed entries placed in front. This
     * stays null until the type request succeeds.
     */
    private List<AlarmTypeModel> alarmTypes;
    private BaseListAdapter<AlarmTypeModel> alarmTypeAdapter;
    /**
     * Time in milliseconds of the last accepted control command, shared by all three tabs. It is 0
     * at start, so the first press always passes the 10-second check.
     */
    private long lastControlTime;
    /**
     * The tab that sent the pending control command; it is highlighted once the reply succeeds.
     */
    private View clickedView;
    private RecyclerViewUpRefresh recyclerView;

    @Override
    public void initViews() {
        setContentView(R.layout.home_activity_message_detail);
    }

    @Override
    public void initData() {

        View filterLayout = getLayoutInflater().inflate(R.layout.home_listview_padding250, null);
        // Any touch on the dialog's layout closes the dialog and consumes the event. The dialog is
        // created a few lines below, before any touch can arrive.
        filterLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                filterDialog.hide();
                return true;
            }
        });
        filterList = (ListView) filterLayout.findViewById(R.id.listView);
        filterDialog = DialogUtils.createViewDialog(this, filterLayout);

        // The message is read from the intent extra keyed by this class's simple name.
        message = (MessageModel) getIntent().getSerializableExtra(MessageDeatialActivity.class.getSimpleName());

        findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);

        filterButton = setTextView(R.id.tv_send, "筛选");
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setOnClickListener(this);
        setTextView(R.id.tv_main_title, message.getSerialid());
        tabDuandian = findViewByIdAndClick(R.id.tv_duandian);
        tabXiaosheng = findViewByIdAndClick(R.id.tv_xiaosheng);
        tabFuwei = findViewByIdAndClick(R.id.tv_fuwei);
        selectedTab = tabFuwei;
        recyclerView = findView(R.id.listView);
        refreshLayout = findView(R.id.sl_refresh);
        refreshLayout.setRefreshListener(this);
        noDataArea = findView(R.id.area_nodata);
        contentArea = findView(R.id.area_content);
        noConnectText = findView(R.id.tv_no_connect);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BaseRecyclerAdapter<MessageModel>(this, R.layout.home_item_messgae_deatil, new ArrayList<>()) {

            @Override
            public void convertItem(RecyclerHolder holder, MessageModel item, int position) {

                TextView statText = holder.findView(R.id.tv_state);
                TextView nameText = holder.findView(R.id.tv_name);
                // Rows of type 1 are device entries labelled with the serial id. Other rows show
                // the sender's name, or the signed-in user's name when that is empty.
                if (item.getType() == 1) {
                    nameText.setText("设备" + item.getSerialid());
                } else {
                    if (TextUtils.isEmpty(item.getName())) {

                        nameText.setText(SampleApplicationLike.currentUser.getName());
                    } else {
                        nameText.setText(item.getName());
                    }
                }

                holder.setText(R.id.tv_time, item.getTime());
                // Only power messages (cat 400/401) open the repair screen
                if (item.getCat() == 400 || item.getCat() == 401) {
                    CommonUtils.setLeftDrawable(statText, R.mipmap.dax_dianyuan);
                    holder.getItemView().setTag(R.layout.home_item_messgae_deatil, item);
                    holder.getItemView().setOnClickListener(MessageDeatialActivity.this);
                } else {
                    // The icon and click listener are cleared explicitly because rows are
                    // recycled. Without this, a reused row would keep the power icon and stay
                    // clickable.
                    CommonUtils.clearDrawables(statText);
                    holder.getItemView().setOnClickListener(null);
                }

                statText.setText(item.getContent());
            }
        };
        recyclerView.setAdapter(adapter);


        // When offline, nothing is requested. When online, page goes from 0 to 1 and the first
        // page is fetched directly, without showing the refresh indicator.
        if (!CommonUtil.isNetworkAvailable(this)) {
            noDataArea.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            page++;
            httpGet(4097, "https://api.devicecloud.example/v1/message.ashx?action=msglist",
                    "userid", SampleApplicationLike.currentUser.getUserid(),
                    "eid", SampleApplicationLike.currentUser.getEid(),
                    "serialid", message.getSerialid(),
                    "type", alarmType,
                    "page", String.valueOf(page)
            );

        }

        // The pull-down header is labelled for loading more messages, because pulling here fetches
        // older entries instead of reloading the list.
        refreshLayout.setTitle("加载更多消息");
        // Alarm types are requested whether or not the network check above passed. The filter
        // button builds its adapter only after they arrive.
        httpGet(4098, "https://api.devicecloud.example/v1/alarm.ashx?action=gettype");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_go_back:
                finish();
                break;
            case R.id.tv_send:
                // The adapter is built once, on the first press after the types have loaded.
                // Before that, the dialog opens with no entries.
                if (alarmTypeAdapter == null && alarmTypes != null) {
                    alarmTypeAdapter = new BaseListAdapter<AlarmTypeModel>(this, alarmTypes, R.layout.home_item_textview) {

                        @Override
                        public void convert(ViewHolder holder, AlarmTypeModel item) {
                            MessageUtils.setRowStripe(holder, getApplicationContext());
                            holder.setTextView(R.id.tv, item.getName());
                        }
                    };
                    filterList.setAdapter(alarmTypeAdapter);
                }
                filterDialog.show();
                // A new item listener is set each time the dialog opens and is removed after a
                // pick, so each opening handles at most one pick.
                filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        filterDialog.hide();
                        filterList.setOnItemClickListener(null);
                        // The chosen name becomes the type filter; this includes the three fixed
                        // entries added in onSuccess.
                        alarmType = alarmTypeAdapter.getItem(position).getName();
                        // Page 0 makes the next onRefresh ask for page 1, so the filtered result
                        // replaces the list instead of being inserted above it.
                        page = 0;
                        refreshLayout.startRefresh();
                    }
                });
                break;
            case R.id.tv_duandian:
                // Only users whose control flag is 1 may send commands. The early return also
                // skips the throttle, so a refused press does not start the 10-second wait.
                if (SampleApplicationLike.currentUser.getControl() != 1) {
                    CommonUtils.showToast("您没有操作权限");
                    return;
                }
                // Device commands are throttled to one every 10 seconds
                if (System.currentTimeMillis() - lastControlTime > 10 * 1000) {
                    // The time is stored before the request is sent, so the wait applies even if
                    // the command then fails. Example: a press at 0 s is accepted, a press at 8 s
                    // is refused, and a press at 11 s passes.
                    lastControlTime = System.currentTimeMillis();
                    clickedView = v;
                    // Each tab sends its own type code: this tab sends 3, tv_xiaosheng sends 2 and
                    // tv_fuwei sends 1.
                    controlDevice("3");
                } else {
                    CommonUtils.showToast("10秒之后再操作");
                }
                break;
            case R.id.tv_xiaosheng:
                if (SampleApplicationLike.currentUser.getControl() != 1) {
                    CommonUtils.showToast("您没有操作权限");
                    return;
                }
                if (System.currentTimeMillis() - lastControlTime > 10 * 1000) {
                    lastControlTime = System.currentTimeMillis();
                    clickedView = v;
                    controlDevice("2");
                } else {
                    CommonUtils.showToast("10秒之后再操作");
                }
                break;
            case R.id.tv_fuwei:
                if (SampleApplicationLike.currentUser.getControl() != 1) {
                    CommonUtils.showToast("您没有操作权限");
                    return;
                }
                if (System.currentTimeMillis() - lastControlTime > 10 * 1000) {
                    lastControlTime = System.currentTimeMillis();
                    clickedView = v;
                    controlDevice("1");
                } else {
                    CommonUtils.showToast("10秒之后再操作");
                }
                break;
            case R.id.item_content:
                // Only users whose repair-task flag is 1 can open the repair form. The tapped
                // row's model is passed to that form under its class's simple name.
                if (SampleApplicationLike.currentUser.getRepairtask() == 1) {
                    MessageModel model = (MessageModel) v.getTag(R.layout.home_item_messgae_deatil);
                    Intent intent = new Intent(this, AddMessageRepairActivity.class);
                    intent.putExtra(AddMessageRepairActivity.class.getSimpleName(), model);
                    startActivity(intent);
                } else {
                    CommonUtils.showToast("您没有权限");
                }


                break;
        }
    }

    /**
     * Shows the loading dialog and sends the command for this screen's device, along with the
     * user's id and token. A successful reply is handled in onSuccess under code 4099.
     */
    private void controlDevice(String type) {
        showLoadingDialog();
        httpGet(4099, "https://api.devicecloud.example/v1/device.ashx?action=devicecontrol", "userid", SampleApplicationLike.currentUser.getUserid(),
                "token", SampleApplicationLike.currentUser.getToken(),
                "deviceid", message.getDeviceId(),
                "type", type);

    }

    /**
     * Colors the given tab blue and the other two grey, and moves the highlighted background from
     * the previous tab to the new one. It does nothing when the tab is already selected, so a
     * first success on tabFuwei leaves its styling unchanged.
     */
    private void selectTab(TextView tab) {

        if (selectedTab != tab) {

            // Context.getColor exists from API 23 onward; older versions use Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tabDuandian.setTextColor(getColor(R.color.color_A1A9B3));
                tabXiaosheng.setTextColor(getColor(R.color.color_A1A9B3));
                tabFuwei.setTextColor(getColor(R.color.color_A1A9B3));
                tab.setTextColor(getColor(R.color.btn_blue_pressed));
            } else {
                tabDuandian.setTextColor(getResources().getColor(R.color.color_A1A9B3));
                tabXiaosheng.setTextColor(getResources().getColor(R.color.color_A1A9B3));
                tabFuwei.setTextColor(getResources().getColor(R.color.color_A1A9B3));
                tab.setTextColor(getResources().getColor(R.color.btn_blue_pressed));
            }
            if (selectedTab != null) {
                selectedTab.setBackground(null);
                selectedTab.setBackground(getResources().getDrawable(R.drawable.dax_dbl1_huidi));
            }
            tab.setBackground(null);
            tab.setBackground(getResources().getDrawable(R.drawable.shadow_car));
            selectedTab = tab;
        }
    }

    /**
     * Highest message page fetched so far; 0 means none. Each fetch raises it by one before the
     * request, and empty or failed replies lower it again.
     */
    private int page = 0;

    @Override
    public void onRefresh() {
        if (!CommonUtil.isNetworkAvailable(this)) {
            refreshLayout.setVisibility(View.GONE);
            noDataArea.setVisibility(View.VISIBLE);
            refreshLayout.refreshComplete();
            CommonUtils.showToast(getResources().getString(R.string.network_err));
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            noDataArea.setVisibility(View.GONE);
            // Example: with page 1 shown, a pull requests page 2, and onSuccess inserts those rows
            // above the current ones.
            page++;
            httpGet(4097, "https://api.devicecloud.example/v1/message.ashx?action=msglist",
                    "userid", SampleApplicationLike.currentUser.getUserid(),
                    "eid", SampleApplicationLike.currentUser.getEid(),
                    "serialid", message.getSerialid(),
                    "type", alarmType,
                    "page", String.valueOf(page)
            );
        }
    }

    @Override
    public void onSuccess(int requestCode, JSONObject response) {
        switch (requestCode) {
            case 4097:
                // Load-more is enabled here, but this screen never registers a load-more listener,
                // so only pulling down fetches pages.
                recyclerView.setCanloadMore(true);

                List<MessageModel> messageModels = JSON.parseArray(response.optString("data"), MessageModel.class);
                if (null != messageModels && messageModels.size() > 0) {

                    // Page 1 replaces the list and scrolls to its last row, because newer messages
                    // sit below older ones.
                    if (page == 1) {

                        adapter.setItems(messageModels);
                        adapter.notifyDataSetChanged();
                        contentArea.setVisibility(View.VISIBLE);
                        recyclerView.scrollToPosition(messageModels.size() - 1);
                    } else {
                        // Older messages are inserted at the top of the list
                        adapter.getItems().addAll(0, messageModels);
                        adapter.notifyDataSetChanged();
                        // visibleCount is the number of rows on screen minus one. Example: 20
                        // older rows arrive while rows 0 to 5 were visible, so visibleCount is 5
                        // and the list scrolls to 25. The rows that were on screen now sit at 20
                        // to 25, so the view stays near where it was instead of jumping to the new
                        // top.
                        int visibleCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition();
                        recyclerView.scrollToPosition((visibleCount + messageModels.size()));
                        if (contentArea.getVisibility() != View.VISIBLE) {
                            contentArea.setVisibility(View.VISIBLE);
                        }
                    }

                    noDataArea.setVisibility(View.GONE);
                } else {
                    // An empty first page resets page to 0, so the next pull asks for page 1
                    // again.
                    if (page == 1) {
                        page = 0;
                        contentArea.setVisibility(View.GONE);
                        noDataArea.setVisibility(View.VISIBLE);
                        noConnectText.setText("没有最新的设备信息");
                    } else {
                        // An empty older page undoes the increment, so the next pull asks for the
                        // same page again.
                        page--;
                        CommonUtils.showToast("没有更多的消息了");
                        refreshLayout.refreshComplete();
                    }
                }
                break;
            case 4098:
                // Replaces the filter entries with the server's types. If parsing gives null, the
                // fixed entries are not added and the filter stays without entries.
                alarmTypes = JSON.parseArray(response.optString("data"), AlarmTypeModel.class);

                if (null != alarmTypes) {
                    // Each insert goes to index 0, so the last one added ends up first: 全部消息, then
                    // 全部报警, then 未处理报警, then the server types.
                    alarmTypes.add(0, new AlarmTypeModel("未处理报警"));
                    alarmTypes.add(0, new AlarmTypeModel("全部报警"));
                    alarmTypes.add(0, new AlarmTypeModel("全部消息"));
                }
                break;
            case 4099:
                CommonUtils.showToast("操作成功");
                // The tab is highlighted only after the command succeeds.
                selectTab((TextView) clickedView);
                // The whole response body is parsed as one message, which is appended at the
                // bottom and scrolled into view.
                MessageModel model = JSON.parseObject(response.toString(), MessageModel.class);
                if (model != null && adapter != null) {
                    adapter.addItem(model);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }
                break;
        }
    }

    @Override
    public void onErrorMessage(int requestCode, String response) {
        super.onErrorMessage(requestCode, response);
    }

    @Override
    public void onRequestFailed(int requestCode) {
        super.onRequestFailed(requestCode);
        switch (requestCode) {
            case 4097:
                // Undoes the increment from onRefresh or initData, so the same page is requested
                // next time.
                page--;
                if (adapter.getItemCount() == 0) { // 已有数据时刷新失败不隐藏列表
                    noDataArea.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                break;
        }
    }


    @Override
    public void onFinish(int requestCode) {
        super.onFinish(requestCode);
        // Ends the pull indicator after every request code, including the control and alarm-type
        // requests.
        refreshLayout.refreshComplete();

    }

}
