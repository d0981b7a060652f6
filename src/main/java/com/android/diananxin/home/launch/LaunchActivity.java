/*
 * Start screen that either shows a three-page image guide or routes straight on. When
 * PreferenceStore's flag is not yet set, it sets the flag, fills the pager with three inflated
 * pages and reveals the enter button once the last page is selected. Otherwise it loads the stored
 * UserModel and opens the main screen if one exists, or the login screen if not. A click goes to
 * login, and the back key is ignored.
 */
package com.android.diananxin.home.launch;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.circle.MainActivity;
import com.android.circle.SampleApplicationLike;
import com.android.circle.util.PreferenceStore;
import com.android.common.net.ObjectStore;
import com.android.common.ui.BaseFragmentActivity;
import com.android.diananxin.R;
import com.android.diananxin.home.adapter.ImagePagerAdapter;
import com.android.diananxin.home.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LaunchActivity extends BaseFragmentActivity {

    private ViewPager pager;

    private View      enterButton;

    /**
     * 初始化View
     */
    @Override
    public void initViews() {
        setContentView(R.layout.activity_launch);
    }

    /**
     * 初始化Data
     */
    @Override
    public void initData() {
        enterButton = findViewByIdAndClick(R.id.bt_app);
        // 首次启动时显示引导页
        if (!PreferenceStore.isDetailAnxinOpen()) {
            // The flag is recorded before the guide is built, not when the user finishes it.
            PreferenceStore.setDetailAnxinOpen();

            pager = findView(R.id.viewPager);

            List<View> pagers = new ArrayList<>();
            View view = getLayoutInflater().inflate(R.layout.home_item_pager_image, null);
            View view2 = getLayoutInflater().inflate(R.layout.home_item_pager_image, null);
            View view3 = getLayoutInflater().inflate(R.layout.home_item_pager_image, null);

            pagers.add(view);
            pagers.add(view2);
            pagers.add(view3);

            ImagePagerAdapter adapter = new ImagePagerAdapter(new int[] { R.drawable.img_1, R.drawable.img_2,
                    R.drawable.img_3 }, pagers);
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Index 2 is the third and last page. The button is only ever made visible
                    // here, so it stays shown if the user swipes back.
                    if (position == 2) {
                        enterButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

        } else {
            // Restores the user saved under the UserModel class name. Finish removes this screen
            // so back cannot return to it.
            SampleApplicationLike.currentUser = (UserModel) ObjectStore.load(UserModel.class
                    .getName());
            if (SampleApplicationLike.currentUser == null) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 请求成功
     */
    @Override
    public void onSuccess(int requestCode, JSONObject response) {
    }

    @Override
    public void onClick(View v) {
        // Any click handled here leads to login, the same target as a missing saved user.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

}
