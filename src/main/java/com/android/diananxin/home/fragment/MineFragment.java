/*
 * Shows the current user's name and selected company, and handles three actions: adding a device,
 * choosing a company and logging out. Adding a device is allowed only when the user's adddevice
 * flag is 1. Logging out clears the in-memory user and its stored copy before opening the login
 * screen. An event with code 4097 carries the newly chosen company; it updates both company labels
 * and re-registers push tags using the current user's eid.
 */
package com.android.diananxin.home.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.circle.SampleApplicationLike;
import com.android.common.net.ObjectStore;
import com.android.common.net.CommonUtils;
import com.android.common.ui.BaseFragment;
import com.android.diananxin.R;
import com.android.diananxin.home.activity.AddEqualmentActivity;
import com.android.diananxin.home.activity.EnterpriseListActivity;
import com.android.diananxin.home.launch.LoginActivity;
import com.android.diananxin.home.model.EnterpriseModel;
import com.android.diananxin.home.model.UserModel;
import com.android.diananxin.push.PushHelper;

/**
 * @decription 个人中心
 */
public class MineFragment extends BaseFragment {

    private EnterpriseModel enterprise;
    private TextView selectEnameView, enameView;

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.home_fragment_mine, null);
    }

    @Override
    public void initViews(View view) {
        // Reads the global current user directly, so it must already be set when this view is
        // built.
        UserModel user = SampleApplicationLike.currentUser;

        setTextView(R.id.tv_main_title, "我");
        setTextView(R.id.name, user.getName());

        // The same company name fills both labels. onEvent keeps the two in step.
        selectEnameView = setTextView(R.id.select_ename, user.getEname());
        enameView = setTextView(R.id.ename, user.getEname());

        findViewByIdAndClick(R.id.area_select_company);
        findViewByIdAndClick(R.id.area_select_equipment);
        findViewByIdAndClick(R.id.area_tuichu_login);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.area_select_equipment:
                if (SampleApplicationLike.currentUser.getAdddevice() == 1) {
                    startActivity(new Intent(getHostActivity(), AddEqualmentActivity.class));
                } else {
                    CommonUtils.showToast("您没有权限添加设备");
                }
                break;
            case R.id.area_select_company:
                startActivity(new Intent(getHostActivity(), EnterpriseListActivity.class));
                break;
            case R.id.area_tuichu_login:
                // Clears the in-memory user, removes the stored copy, then opens login and
                // finishes the host activity so the user cannot go back to this screen.
                SampleApplicationLike.currentUser = null;
                ObjectStore.remove(UserModel.class.getName());
                startActivity(new Intent(getHostActivity(), LoginActivity.class));
                getHostActivity().finish();
                break;
        }
    }


    @Override
    public void onEvent(int what, Object... arg) {
        switch (what) {
            case 4097:
                // Expects the first argument to be an EnterpriseModel. Any other type fails at
                // this cast.
                enterprise = (EnterpriseModel) arg[0];
                selectEnameView.setText(enterprise.getName());
                enameView.setText(enterprise.getName());

                // The tag update is posted to run after the current UI work. It uses the current
                // user's eid, not the chosen company's.
                enameView.post(new Runnable() {
                    @Override
                    public void run() {
                        PushHelper.setTags(SampleApplicationLike.currentUser.getEid());
                    }
                });
                break;
        }
    }


}
