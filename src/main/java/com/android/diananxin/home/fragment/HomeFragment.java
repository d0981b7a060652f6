/*
 * Runs the home screen: a row of shortcut buttons that open other screens, an auto-advancing
 * banner pager and a scrolling notice line. initViews sends request 4097, and its successful
 * response builds one page per banner item and starts a Timer. The Timer fires on its own thread,
 * so it only posts a message to bannerHandler, which advances the pager. A response with code 4098
 * fills the notice views and starts two slide animations. Each of these animations, when it
 * starts, schedules the other one 6 seconds later, so the two notice views take turns. The Timer
 * is cancelled when the fragment is hidden or its view is destroyed, and recreated when it is
 * shown again.
 */
package com.android.diananxin.home.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.common.ui.BaseFragment;
import com.android.diananxin.R;
import com.android.diananxin.home.adapter.AdPagerAdapter;
import com.android.diananxin.home.activity.BaojingChuLiHistoryActivity;
import com.android.diananxin.home.activity.EngineerListActivity;
import com.android.diananxin.home.activity.EquipmentOnlineListActivity;
import com.android.diananxin.home.activity.GonggaoListActivity;
import com.android.diananxin.home.activity.JiuyunaActivity;
import com.android.diananxin.home.activity.YinHuanPaoGuangTaiActivity;
import com.android.diananxin.home.launch.ZhangHaoMiMaActivity;
import com.android.diananxin.home.model.GuangGaoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment {


    /**
     * Banner pager. Its adapter is only set after a non-empty response to request 4097.
     */
    private ViewPager bannerPager;
    private TextView scrollTextOne;
    private TextView scrollTextTwo;
    private TextView floatScrollText;
    private Animation scrollAnimationOne;
    private Animation scrollAnimationTwo;
    /**
     * Drives banner paging. It stays null until the first banner response, which onHiddenChanged
     * relies on to decide whether to restart paging.
     */
    private Timer bannerTimer;

    // 轮播图自动翻到下一页
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int currentItem = bannerPager.getCurrentItem();
            // Moves to the next page and wraps to the first after the last. For example, with 3
            // pages, page 2 becomes (2 + 1) % 3 = 0.
            bannerPager.setCurrentItem((currentItem + 1) % bannerPager.getAdapter().getCount());
        }
    };


    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.home_frarment, null);
    }

    @Override
    public void initViews(View view) {
        findViewByIdAndClick(R.id.home_img_gonggao);
        findViewByIdAndClick(R.id.home_img_baojing);
        findViewByIdAndClick(R.id.home_img_jiuyuan);
        findViewByIdAndClick(R.id.home_img_renzheng);
        findViewByIdAndClick(R.id.home_img_shebei);
        findViewByIdAndClick(R.id.home_img_yinhuan);
        findViewByIdAndClick(R.id.area_tvScroll);
        scrollTextOne = findViewByIdAndClick(R.id.tv_top_scroll);
        scrollTextTwo = findViewByIdAndClick(R.id.tv_top_scroll_two);
        floatScrollText = findView(R.id.tv_top_scroll_float);
        bannerPager = findView(R.id.view_pager);

        // Requests the banner list. The response arrives in onSuccess with code 4097.
        httpGet(4097, "https://api.firealarm.example/v1/announcement.ashx?action=list", new String[]{});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_tvScroll:
                startActivity(new Intent(getActivity(), YinHuanPaoGuangTaiActivity.class));
                break;
            case R.id.home_img_gonggao://公告
                startActivity(new Intent(getActivity(), GonggaoListActivity.class));
                break;
            case R.id.home_img_shebei://设备
                startActivity(new Intent(getActivity(), EquipmentOnlineListActivity.class));
                break;
            case R.id.home_img_renzheng://认证
                startActivity(new Intent(getActivity(), EngineerListActivity.class));
                break;
            case R.id.home_img_jiuyuan://救援
                startActivity(new Intent(getActivity(), JiuyunaActivity.class));
                break;
            case R.id.home_img_baojing:
                startActivity(new Intent(getActivity(), BaojingChuLiHistoryActivity.class));
                break;
            case R.id.home_img_yinhuan:
                startActivity(new Intent(getActivity(), YinHuanPaoGuangTaiActivity.class));
                break;
            case R.id.item_pager://轮播图
                // The banner item was stored in onSuccess under the view's own id, so it is read
                // back with the same key.
                GuangGaoModel gonggao = (GuangGaoModel) v.getTag(v.getId());
                ZhangHaoMiMaActivity.start(getHostActivity(), "公告详情",
                        "http://m.firealarm.example/notice.aspx?id=" + gonggao.getId(), "0", null);

                break;
        }
    }

    @Override
    public void onSuccess(int what, JSONObject response) {
        switch (what) {
            case 4097:
                List<GuangGaoModel> list = JSON.parseArray(response.optString("data"), GuangGaoModel.class);
                if (list != null && list.size() > 0) {
                    List<View> viewList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // One page view is inflated per banner item. Each page gets this fragment
                        // as its click listener and carries its model as a tag for onClick.
                        View view = inflater.inflate(R.layout.home_item_img_top, null);
                        view.setOnClickListener(this);
                        view.setTag(view.getId(), list.get(i));
                        viewList.add(view);
                    }
                    AdPagerAdapter adapter = new AdPagerAdapter(list, viewList);
                    bannerPager.setAdapter(adapter);
                    // A previous Timer is cancelled before a new one is made, so a second banner
                    // response does not leave two timers advancing the pager.
                    if (bannerTimer != null) {
                        bannerTimer.cancel();
                    }
                    bannerTimer = new Timer();
                    // First advance after 2 seconds, then one every 5 seconds. The TimerTask only
                    // sends a message, so the pager itself is changed through bannerHandler.
                    bannerTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            bannerHandler.sendEmptyMessage(0);
                        }
                    }, 2000, 5000);
                }
                break;
            case 4098:
                String notice = response.optString("msg");
                // A non-empty notice goes into both scrolling views and the floating view. An
                // empty notice hides both scrolling views.
                if(! TextUtils.isEmpty(notice)){
                    scrollTextOne.setText(notice);
                    scrollTextTwo.setText(notice);

                    floatScrollText.setVisibility(View.VISIBLE);
                    floatScrollText.setText(notice);
                    final Animation animFloat = AnimationUtils.loadAnimation(getHostActivity(), R.anim.slide_out_to_left);
                    // The floating copy slides out over 7 seconds. When the animation ends, the
                    // listener hides the view and clears its animation.
                    animFloat.setDuration(7000L);
                    floatScrollText.startAnimation(animFloat);
                    animFloat.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            floatScrollText.setVisibility(View.GONE);
                            floatScrollText.clearAnimation();
                            animFloat.cancel();
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });

                    // Starts the alternating notice animations. They are built only once, so later
                    // notices change the text but do not restart the loop.
                    initScrollAnimations();
                }else {
                    scrollTextTwo.setVisibility(View.GONE);
                    scrollTextOne.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void initScrollAnimations() {
        // The null check makes this run only once. Both animations hold references to each other's
        // views, so building them again would start a second loop.
        if (scrollAnimationOne == null) {
            scrollAnimationOne = AnimationUtils.loadAnimation(getHostActivity(), R.anim.slide_right_in);
            scrollAnimationOne.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Six seconds after the first view starts sliding in, the second view is shown
                    // and starts its own animation. That animation in turn schedules the first
                    // again, keeping the loop going.
                    Runnable delayRun = new Runnable() {

                        @Override
                        public void run() {
                            scrollTextTwo.setVisibility(View.VISIBLE);
                            scrollTextTwo.startAnimation(scrollAnimationTwo);
                        }
                    };
                    scrollTextOne.postDelayed(delayRun, 6000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When its slide ends, each view hides itself, so only the view currently
                    // animating is visible.
                    animation.cancel();
                    scrollTextOne.clearAnimation();
                    scrollTextOne.setVisibility(View.GONE);
                }

            });
            scrollTextOne.startAnimation(scrollAnimationOne);
            scrollAnimationTwo = AnimationUtils.loadAnimation(getHostActivity(), R.anim.slide_right_in);
            scrollAnimationTwo.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Mirrors the first listener. It is posted on scrollTextOne, so removing that
                    // view's callbacks would stop both halves of the loop.
                    Runnable delayRun = new Runnable() {

                        @Override
                        public void run() {
                            scrollTextOne.setVisibility(View.VISIBLE);
                            scrollTextOne.startAnimation(scrollAnimationOne);
                        }
                    };
                    scrollTextOne.postDelayed(delayRun, 6000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation.cancel();
                    scrollTextTwo.clearAnimation();
                    scrollTextTwo.setVisibility(View.GONE);
                }

            });
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A cancelled Timer cannot be scheduled again, so showing the fragment creates a new one.
        // That only happens if the banner was already set up, which means bannerTimer is not null.
        if (hidden) {
            if (bannerTimer != null) {
                bannerTimer.cancel();
            }
        } else {
            if (bannerTimer != null) {
                bannerTimer = new Timer();
                bannerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        bannerHandler.sendEmptyMessage(0);
                    }
                }, 2000, 5000);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 视图销毁时停止轮播计时，重建视图时公告请求成功后重新开始
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
        // Removes messages already queued by the Timer, so a pending page change is not applied
        // after the view is destroyed.
        bannerHandler.removeCallbacksAndMessages(null);
    }
}
