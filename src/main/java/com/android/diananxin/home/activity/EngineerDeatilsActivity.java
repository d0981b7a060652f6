/*
 * Loads one electrical engineer's certification record, identified by the "id" intent extra, and
 * shows its fields. initData sends the single request (code 4097) with the current user's id, and
 * onSuccess parses the whole response into an EngineerModel and writes each field into its text
 * view.
 */
package com.android.diananxin.home.activity;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.circle.SampleApplicationLike;
import com.android.common.ui.BaseFragmentActivity;
import com.android.diananxin.R;
import com.android.diananxin.home.model.EngineerModel;

import org.json.JSONObject;

/**
 * 电气工程师详情
 */
public class EngineerDeatilsActivity  extends BaseFragmentActivity{
    private String engineerId;
    private EngineerModel engineerModel;
    @Override
    public void initViews() {
        setContentView(R.layout.home_activity_enginer_deatils);

    }

    @Override
    public void initData() {
        findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);
        setTextView(R.id.tv_main_title, "电气工程师详细信息");
        // The id comes from the launching intent and is sent together with the current user id.
        engineerId = getIntent().getStringExtra("id");
        showLoadingDialog();
        httpGet(4097, "https://api.sampleapp.example/v1/engineercertification.ashx?action=details",
                new String[]{"id", engineerId,"userid",SampleApplicationLike.currentUser.getUserid()});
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
    public void onSuccess(int requestCode, JSONObject object) {
        // Only one request is ever sent, so the request code is not checked. The whole response
        // object is parsed as the model.
        engineerModel = JSON.parseObject(object.toString(),EngineerModel.class);
        setTextView(R.id.tv_enginer_birthday,engineerModel.getBirthday());
        setTextView(R.id.tv_enginer_dgczzh,engineerModel.getDgnumber());
        setTextView(R.id.tv_enginer_wenhua,engineerModel.getEducation());
        // Name and sex each fill two views, the header and the detail rows.
        setTextView(R.id.tv_enginer_name1,engineerModel.getName());
        setTextView(R.id.tv_enginer_xingming,engineerModel.getName());
        setTextView(R.id.tv_enginer_sex,engineerModel.getSex());
        setTextView(R.id.tv_enginer_sex1,engineerModel.getSex());
        setTextView(R.id.tv_enginer_zyzgdj,engineerModel.getLevel());
        setTextView(R.id.tv_enginer_zylx,engineerModel.getZytype());
        setTextView(R.id.tv_enginer_zhiyegognzhong,engineerModel.getWorktype());
        setTextView(R.id.tv_enginer_youxiaoqi,engineerModel.getValiditytime());
        setTextView(R.id.tv_enginer_shenfenzhenghao,engineerModel.getIdcard());
        setTextView(R.id.tv_enginer_zhengshubianhao,engineerModel.getLevelnumber());
        setTextView(R.id.tv_enginer_fazhengriqi,engineerModel.getIssuetime());
    }

}
