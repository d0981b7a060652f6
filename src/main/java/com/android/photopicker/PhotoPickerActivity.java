/*
 * Lists the device's images from MediaStore in a grid, lets the user pick up to a limit, and sends
 * the picks back to the calling activity. start() packs the limit, camera flag and earlier picks
 * into the intent. initData reads them, builds the adapter and runs a cursor loader whose rows
 * become ImageInfo items, after which earlier picks are restored by path. The finish button, or a
 * photo back from the camera, copies the adapter's selection into selectedList and returns it as
 * the result.
 */
package com.android.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.circle.util.AppLogger;
import com.android.circle.util.CommonUtil;
import com.android.common.ui.BaseFragmentActivity;
import com.android.diananxin.R;
import com.android.photopicker.adapter.PhotoPickerAdapter;
import com.android.photopicker.constant.PickerConstants;
import com.android.photopicker.model.ImageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends BaseFragmentActivity {

    /**
     * Loader ids: LOADER_ALL queries every external image, while LOADER_FOLDER narrows the query
     * to paths containing a "path" argument.
     */
    private static final int LOADER_ALL = 0;
    private static final int LOADER_FOLDER = 1;
    private int maxCount = 9;
    private boolean showCamera = true;
    /**
     * Selection handed in by the caller; it is reused as the result list and is cleared and
     * refilled on return.
     */
    private List<ImageInfo> selectedList;

    protected TextView cancelText;
    protected TextView finishText;
    protected GridView gridView;
    private PhotoPickerAdapter adapter;

    /**
     * The context is cast to Activity, so it must be one; the result comes back to its
     * onActivityResult with REQUEST_CODE_PICK. The extra keys here must match those read in
     * initIntentData.
     */
    public static void start(Context context, int maxCount, boolean showCamera, List<ImageInfo> selectedList) {
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("isShowCamera", showCamera);
        intent.putExtra("selectedList", (Serializable) selectedList);
        ((Activity)context).startActivityForResult(intent, PickerConstants.REQUEST_CODE_PICK);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_photo_picker);
    }

    @Override
    public void initData() {
        gridView = findView(R.id.photo_picker_gv);
        cancelText = findViewByIdAndClick(R.id.photo_picker_cancel_tv);
        finishText = findView(R.id.photo_picker_finish_tv);

        // Intent data must be read before the adapter is built, because the adapter takes maxCount
        // and showCamera in its constructor.
        initIntentData();
        initAdapter();
        setListeners();

        // restartLoader drops any earlier loader with this id and runs a fresh query, so the grid
        // fills later, in onCursorLoaded.
        getSupportLoaderManager().restartLoader(LOADER_ALL, null, loaderCallbacks);
    }

    private void setListeners() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling finishes without setResult, so the caller sees RESULT_CANCELED.
                finish();
            }
        });
        finishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(false, null);
            }
        });
    }

    private void returnResult(boolean isTakePhoto, String path) {
        // The adapter's list is the live selection in the order tapped, and it replaces the
        // incoming list wholesale.
        selectedList.clear();
        selectedList.addAll(adapter.getSelectedImages());
        // 如果是拍照返回，将该图片插入到已选中图片的末尾
        if (isTakePhoto) {
            // The new photo gets the next number after the existing picks: with two already
            // selected it is passed 3.
            ImageInfo imageInfo = new ImageInfo(path, "", selectedList.size() + 1, false);
            selectedList.add(imageInfo);
        }
        // With nothing selected no result is set, so the caller gets RESULT_CANCELED even though
        // finish was pressed.
        if (selectedList.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra(PickerConstants.RESULT_PICK_SELECTED_LIST, (Serializable)selectedList);
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * With three picks the label ends in the count in parentheses, "(3)"; at zero the count is
     * dropped.
     */
    public void updateFinishText(int count) {
        if (count > 0) {
            finishText.setText("完成(" + count + ")");
        } else {
            finishText.setText("完成");
        }
    }

    private void initAdapter() {
        adapter = new PhotoPickerAdapter(this, showCamera, maxCount);
        gridView.setAdapter(adapter);
        // The adapter calls this after a tap on an image, keeping the finish label's count in
        // step.
        adapter.setOnItemSelectedListener(new PhotoPickerAdapter.OnItemSelectedListener() {
            @Override
            public void onSelectionChanged(int count) {
                updateFinishText(count);
            }
        });
    }

    private void initIntentData() {
        maxCount = getIntent().getIntExtra("maxCount", 9);
        showCamera = getIntent().getBooleanExtra("isShowCamera", true);
        
        if (getIntent().hasExtra("selectedList")) {
            selectedList = (List<ImageInfo>) getIntent().getSerializableExtra("selectedList");
            updateFinishText(selectedList.size());
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks() {

        // Column order matters: index 0 is the file path, 1 the display name and 2 the date added,
        // and the queries below refer to them by index.
        private final String[] projection = {
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID
        };


        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ALL) {
                return new CursorLoader(PhotoPickerActivity.this,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, projection[2] + " DESC");
            } else if (id == LOADER_FOLDER) {
                // Only rows whose path contains the given string: a "path" of "Camera" becomes the
                // LIKE pattern "%Camera%", so args must carry that key.
                return new CursorLoader(PhotoPickerActivity.this,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        projection[0] + " like ?",
                        new String[]{"%" + args.getString("path") + "%"},
                        projection[2] + " DESC");
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onCursorLoaded(loader, (Cursor) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
            if (cursor != null) {
                List<ImageInfo> images = new ArrayList<>();
                // An empty cursor leaves the adapter's current images as they are.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                        // Loaded items start with index 0 and unselected; restoreSelection copies
                        // indexes over from the matching picks.
                        ImageInfo image = new ImageInfo(path, name, 0, false);
                        images.add(image);
                    } while (cursor.moveToNext());

                    // setImages clears the adapter's selection, so restoring has to follow it.
                    adapter.setImages(images);
                    if (selectedList != null && selectedList.size() > 0) {
                        adapter.restoreSelection(selectedList);
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // photo taken with the camera
                case CommonUtil.REQUEST_TAKE_PHOTO:
                    // The photo file must exist before it is used; otherwise the user is asked to
                    // retry and the picker stays open.
                    if (CommonUtil.photoFile != null && CommonUtil.photoFile.exists()) {
                        AppLogger.info("Tag", CommonUtil.photoFile.getParentFile() + "");
                        // Asks the media scanner to index the new file so it shows up in
                        // MediaStore image queries.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(CommonUtil.photoFile));
                        this.sendBroadcast(intent);
                        // The photo is appended to the current picks and the picker closes
                        // straight away.
                        returnResult(true, CommonUtil.photoFile.getAbsolutePath());
                    } else {
                        Toast.makeText(this, "获取照片失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
