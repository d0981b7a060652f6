/*
 * Shows the selected images full screen in a swipeable pager and lets the user delete them one at
 * a time. start() passes the list and the page to open; initPager reads them, and a page change
 * listener keeps currentPosition and the "n/total" label in step. Deleting removes the item,
 * renumbers the rest from 1 and rebuilds the pages. Back, the back icon and a tap on a photo all
 * return the edited list with RESULT_OK.
 */
package com.android.photopicker;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.circle.SampleApplicationLike;
import com.android.circle.util.AppLogger;
import com.android.circle.view.HackyViewPager;
import com.android.common.ui.BaseFragmentActivity;
import com.android.diananxin.R;
import com.android.photopicker.constant.PickerConstants;
import com.android.photopicker.model.ImageInfo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class PhotoPreviewActivity extends BaseFragmentActivity {

    protected ImageView backView;
    protected TextView deleteText;
    protected TextView indexText;
    protected HackyViewPager viewPager;

    private List<ImageInfo> selectedList;
    private int currentPosition;
    private PreviewPagerAdapter pagerAdapter;

    /**
     * The context is cast to Activity; the edited list comes back under
     * RESULT_PREVIEW_SELECTED_LIST with REQUEST_CODE_PREVIEW.
     */
    public static void start(Context context, int position, List<ImageInfo> selectedList) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("selectedList", (Serializable)selectedList);
        ((Activity)context).startActivityForResult(intent, PickerConstants.REQUEST_CODE_PREVIEW);
    }

    @Override
    public void initViews() {
        // Window features must be requested before setContentView, which is why the full-screen
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_preview);
    }

    @Override
    public void initData() {
        viewPager = findView(R.id.photo_preview_vp);
        backView = findViewByIdAndClick(R.id.photo_preview_back_iv);
        indexText = findView(R.id.photo_preview_index_tv);
        deleteText = findViewByIdAndClick(R.id.photo_preview_delete_tv);

        initPager();
        setListeners();
    }

    private void setListeners() {
        backView.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateIndexText();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initPager() {
        selectedList = (List<ImageInfo>)getIntent().getSerializableExtra("selectedList");
        currentPosition = getIntent().getIntExtra("position", -1);
        updateIndexText();
        pagerAdapter = new PreviewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * The label is 1-based: position 0 in a list of four reads "1/4".
     */
    private void updateIndexText() {
        indexText.setText((currentPosition + 1) + "/" + selectedList.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_preview_back_iv:
                returnResult();
                break;
            case R.id.photo_preview_delete_tv:
                showDeleteDialog();
                break;
        }
    }

    private void showDeleteDialog() {
        // The dialog is shown before its window content is replaced with the custom layout, and it
        // ignores outside touches so only its two buttons close it.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_dialog).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // 设置布局
        window.setContentView(R.layout.dialog_tip_ios);
        TextView contentText = (TextView) window.findViewById(R.id.ios_tip_content_tv);
        TextView cancelText = (TextView) window.findViewById(R.id.ios_tip_cancel_tv);
        TextView yesText = (TextView) window.findViewById(R.id.ios_tip_yes_tv);
        contentText.setText("是否删除这张图片？");

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedList.remove(currentPosition);
                // Renumbering right after removal keeps the indexes contiguous: deleting the
                // second of three leaves indexes 1 and 2.
                updateSelectedIndexes();
                // getItemPosition returns POSITION_NONE, so this call makes the pager rebuild
                // every page instead of still showing the removed image.
                pagerAdapter.notifyDataSetChanged();
                // If the current position still exists, the next image has slid into it. When the
                // last image was deleted the position steps back: three images at position 2
                // become two, so it moves to 1 and reads "2/2". Deleting the only image returns
                // the empty list.
                if (currentPosition + 1 <= selectedList.size()) {
                    updateIndexText();
                } else {
                    if (currentPosition > 0) {
                        currentPosition --;
                        updateIndexText();
                    } else {
                        returnResult();
                    }
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns the list like the back icon does, so deletions reach the caller.
        returnResult();
    }

    private void updateSelectedIndexes() {
        for (int i = 0; i < selectedList.size(); i++) {
            // Indexes are 1-based positions in the list.
            selectedList.get(i).setSelectedIndex(i + 1);
        }
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(PickerConstants.RESULT_PREVIEW_SELECTED_LIST, (Serializable)selectedList);
        // returnResult always reports RESULT_OK, even with nothing deleted.
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * One PhotoView per page, sized to the list and removed when the pager discards the page.
     */
    class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return selectedList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Loads the file at the item's path through Glide with the application object rather
            // than the activity.
            Glide.with(SampleApplicationLike.application)
                    .load(new File(selectedList.get(position).getPath()))
                    .into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // A single tap on the photo closes the preview and returns the list, the same as the
            // back icon.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    AppLogger.info("Tag", "onPhotoTap");
                    returnResult();
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the PhotoView itself, since instantiateItem returns the view
            // it added.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
