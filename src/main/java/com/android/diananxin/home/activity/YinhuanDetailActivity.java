/*
 * Shows hazard detail values for one device in a grid. The device's model arrives as a
 * serializable extra set by YinHuanPaoGuangTaiActivity. Its serial id and select time drive a
 * single request, code 4097. The response list is displayed behind an extra leading cell built
 * from the model's alias, so a grid of exactly one cell means the server returned no details.
 */
package com.android.diananxin.home.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.circle.SampleApplicationLike;
import com.android.common.ui.BaseFragmentActivity;
import com.android.common.ui.BaseListAdapter;
import com.android.common.ui.ViewHolder;
import com.android.diananxin.R;
import com.android.diananxin.home.model.YinHuanModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YinhuanDetailActivity extends BaseFragmentActivity {

    private View noDataArea;
    private TextView noConnectView;
    private String time;
    BaseListAdapter<YinHuanModel> detailAdapter;
    YinHuanModel item;


    GridView gridView;

    @Override
    public void initViews() {
        setContentView(R.layout.home_activity_yinhuan_deatials);
    }

    @Override
    public void initData() {

        // Must be present, because its serial id, alias and select time are read without null
        // checks.
        item = (YinHuanModel) getIntent().getSerializableExtra(YinhuanDetailActivity.class.getSimpleName());

        findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);
        setTextView(R.id.tv_main_title, item.getSerialid());
        gridView = findView(R.id.GridView);
        detailAdapter = new BaseListAdapter<YinHuanModel>(this, new ArrayList<YinHuanModel>(), R.layout.home_item_yinhuan_detial) {
            @Override
            public void convert(ViewHolder holder, YinHuanModel item) {
                // Values longer than five characters are cut to five and followed by two dots, so
                // 1234.567 shows as 1234...; shorter values are shown whole.
                holder.setText(R.id.tv_value, item.getNum().length() > 5 ? item.getNum().substring(0, 5) + ".." : item.getNum());
                holder.setText(R.id.tv_name, item.getName());
            }
        };

        // Cut to six characters, as the list screen does with its query time, so the same month is
        // requested.
        time= item.getSelectTime();
        if (time.length()>6){
            time=time.substring(0,6);
        }

        httpGet(4097, "https://api.service.example/v1/alarm.ashx?action=gettroubledetails", new String[]{"userid", SampleApplicationLike.currentUser.getUserid(),"serialid",item.getSerialid(),
                "time",time});

        noDataArea = findView(R.id.area_nodata);
        noConnectView = findView(R.id.tv_no_connect);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_go_back:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(int reqCode, JSONObject responseJson) {
        switch (reqCode) {
            case 4097:
                List<YinHuanModel> alarmModels = JSON.parseArray(responseJson.optString("data"), YinHuanModel.class);
                // A null parse becomes an empty list so the category cell can still be inserted.
                if (alarmModels==null){
                    alarmModels=new ArrayList<>();
                }

                // first cell shows the device category
                YinHuanModel yinHuanModel=new YinHuanModel();
                yinHuanModel.setName("设备类别");
                yinHuanModel.setNum(item.getAlias());
                alarmModels.add(0,yinHuanModel);
                // The adapter is attached only when a response arrives, so the grid stays blank
                // until then.
                detailAdapter.replaceItems(alarmModels);
                gridView.setAdapter(detailAdapter);

                if (alarmModels == null || alarmModels.size() == 1) { // 只有设备类别一格
                    noDataArea.setVisibility(View.VISIBLE);
                    noConnectView.setText("暂时没有新的隐患记录信息");
                }
                break;

        }
    }
}
