/*
 * Shows a task's details and collects a repair report for it. The report has two required choice
 * fields filled from a shared popup list, optional free text with a character counter, and up to
 * three photos taken with the camera or picked from the gallery. Photos live in selectedImages,
 * with the shared addButtonInfo tile kept last while the grid is visible. On send, photos are
 * uploaded one at a time with the upload token fetched in initData (request 4097), and each stored
 * file name is appended to imageNames. Once only the add tile is left, send is clicked again, and
 * that posts the repair (request 4098) and closes the screen when the server answers.
 */
package com.android.diananxin.home.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.circle.SampleApplicationLike;
import com.android.circle.util.CommonUtil;
import com.android.circle.util.FileNameGenerator;
import com.android.common.net.CommonUtils;
import com.android.common.net.ImageLoader;
import com.android.common.ui.BaseFragmentActivity;
import com.android.common.ui.BaseListAdapter;
import com.android.common.ui.ViewHolder;
import com.android.diananxin.R;
import com.android.diananxin.home.dialog.DialogUtils;
import com.android.diananxin.home.message.MessageUtils;
import com.android.diananxin.home.model.TaskModel;
import com.android.photopicker.PhotoPickerActivity;
import com.android.photopicker.PhotoPreviewActivity;
import com.android.photopicker.constant.PickerConstants;
import com.android.photopicker.model.ImageInfo;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 添加维修
 */

public class AddTaskRepairActivity extends BaseFragmentActivity {


    /**
     * Options for the hidden-danger field; the popup row position clicked maps straight to an
     * index in this list, and sceneOptions works the same way.
     */
    private ArrayList<String> hiddenDangerOptions = new ArrayList<String>();
    private ArrayList<String> sceneOptions = new ArrayList<String>();
    /**
     * Read from the intent in initViews under the class's simple name; initData dereferences it
     * without a null check, so callers must put it in the intent.
     */
    private TaskModel task;
    private TextView hiddenDangerView, sceneView;
    private BaseListAdapter<String> popupAdapter;
    /**
     * The field the popup is currently filling; onClick sets it before showing the dialog, and
     * popupItemClickListener uses its id to choose which option list to read.
     */
    private TextView selectedTextView;
    private ListView popupListView;
    private Dialog popupDialog;
    private EditText contentEdit;
    private View sendView;

    private TextView countView;
    /**
     * Comma-separated names of the uploaded files, built by uploadImage and sent as "img"; it
     * stays null until an upload succeeds. For example, two successful uploads give "x.jpg,y.jpg".
     */
    private String imageNames;
    private ImageView uploadImageView;
    /**
     * 七牛上传必须的Token
     */
    private String uploadToken;
    /**
     * Real photos, followed by addButtonInfo as the last entry whenever the grid is shown; so a
     * size of 4 means three photos plus the add tile.
     */
    private ArrayList<ImageInfo> selectedImages = new ArrayList<ImageInfo>();
    private BaseListAdapter<ImageInfo> imageAdapter;
    private GridView imageGrid;
    private View selectPictureArea;
    /**
     * A single shared "add photo" tile; the code inserts and removes this same object, and
     * isAddButton() is how adapters and handlers tell it from a real photo.
     */
    ImageInfo addButtonInfo = new ImageInfo(null,"",0,true);

    @Override
    public void initViews() {
        setContentView(R.layout.home_activity_task_deatials);
        // Loaded here so that it is available before initData fills the header fields from it.
        task = (TaskModel) getIntent().getSerializableExtra(AddTaskRepairActivity.class.getSimpleName());
    }

    @Override
    public void initData() {

        setTextView(R.id.tv_main_title, "任务－维修详情");

        hiddenDangerOptions.add("隐患已排除");
        hiddenDangerOptions.add("隐患待排除");
        sceneOptions.add("是");
        sceneOptions.add("否");

        hiddenDangerView = findView(R.id.task_tv_yinhuan);
        sceneView = findView(R.id.task_tv_xianchang);
        contentEdit = findView(R.id.task_et_input);


        // The whole row areas are clickable, and onClick opens the popup for each of them.
        findViewByIdAndClick(R.id.task_area_yinhuan);
        findViewByIdAndClick(R.id.task_area_xianchang);
        countView = findView(R.id.task_numCount);

        findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);

        setTextView(R.id.name, task.getType());
        setTextView(R.id.task_tv_shenpiren, task.getName());
        setTextView(R.id.task_tv_fuzeren, task.getToname());


        // Clicking it opens the photo chooser; uploadImage also shows each uploaded photo in it.
        uploadImageView = findViewByIdAndClick(R.id.task_img_shangchuantu);

        initPopup();


        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The counter only shows the current length against 140, e.g. "12/140" after 12
                // characters; it does not cut the text.
                AddTaskRepairActivity.this.countView.setText(s.toString().length() + "/140");
            }
        });

        /**
         * 获取七牛上传需要的Token
         */
        httpGet(4097, "https://api.app.example/v1/upload.ashx?action=gettoken");

        /**
         * 提交申请
         */
        sendView = findViewByIdAndClick(R.id.tv_send);
        sendView.setVisibility(View.VISIBLE);


        selectPictureArea = findView(R.id.area_select_picture);

        imageGrid = findView(R.id.girdView);

        // The add tile is drawn with the default upload icon and no delete button; a real photo is
        // drawn from its file path with a working delete button.
        imageAdapter = new BaseListAdapter<ImageInfo>(this, selectedImages, R.layout.home_item_img_upload) {

            @Override
            public void convert(final ViewHolder holder, final ImageInfo info) {
                if (info.isAddButton()) {
                    holder.findView(R.id.img_del).setVisibility(View.GONE);
                    ImageLoader.displayImageWithDefault(null, holder.findView(R.id.img), R.mipmap.dax_up);
                } else {

                    View delImage = holder.findView(R.id.img_del);
                    delImage.setVisibility(View.VISIBLE);
                    delImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Removes the photo at the holder's current position, so the grid must
                            // be refreshed or hidden afterwards.
                            selectedImages.remove(selectedImages.get(holder.getPosition()));

                            // A size of 1 means only the add tile is left, so the empty picking
                            // area comes back. The tile stays in the list.
                            if (selectedImages.size() == 1) {
                                imageGrid.setVisibility(View.GONE);
                                selectPictureArea.setVisibility(View.VISIBLE);
                            } else {
                                imageAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    ImageLoader.displayFile(holder.findView(R.id.img), info.getPath());
                }
            }
        };
        imageGrid.setAdapter(imageAdapter);

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the add tile with three photos already chosen (3 + tile = size 4) shows
                // the limit toast instead of the chooser.
                if (selectedImages.get(position).isAddButton()) {
                    if (selectedImages.size() < 4) {
                        showPhotoChooser();
                    } else {
                        CommonUtils.showToast("最多只能上传三张图片");
                    }
                } else {
                    // The add tile is taken out before the preview opens, so the preview gets only
                    // real photos; the preview's result rebuilds the list and adds the tile again.
                    if (selectedImages.contains(addButtonInfo)) {
                        selectedImages.remove(addButtonInfo);
                    }
                    PhotoPreviewActivity.start(AddTaskRepairActivity.this, position, selectedImages);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the current selection stays unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PickerConstants.REQUEST_CODE_PICK:
                    if (data != null) {
                        // The picker was started with the current photos, and its result replaces
                        // the whole list rather than being appended.
                        ArrayList<ImageInfo> photoPickSelectedList = (ArrayList<ImageInfo>) data.getSerializableExtra("photoPickSelectedList");
                        //返回空列表表示没有选择图片
                        if (photoPickSelectedList.size() > 0) {
                            selectPictureArea.setVisibility(View.GONE);
                            selectedImages.clear();
                            selectedImages.addAll(photoPickSelectedList);
                            // The add tile always goes back at the end after a non-empty pick.
                            selectedImages.add(addButtonInfo);
                            imageAdapter.notifyDataSetChanged();
                            imageGrid.setVisibility(View.VISIBLE);
                            imageGrid.setAdapter(imageAdapter);
                        } else {
                            // An empty pick clears everything, including the add tile, and shows
                            // the picking area again.
                            selectedImages.clear();
                            imageAdapter.notifyDataSetChanged();
                            selectPictureArea.setVisibility(View.VISIBLE);
                            imageGrid.setVisibility(View.GONE);
                        }
                    }
                    break;
                case CommonUtil.REQUEST_TAKE_PHOTO:
                    // The camera writes into CommonUtil.photoFile; the photo is used only if that
                    // file exists.
                    if (CommonUtil.photoFile != null && CommonUtil.photoFile.exists()) {
                        ImageInfo photoInfo = new ImageInfo(CommonUtil.photoFile.getAbsolutePath(), "", 0, false);

                        // When the list is non-empty its last entry is the add tile, so the new
                        // photo goes just before it. For example, [a, b, +] becomes [a, b, c, +],
                        // with selectedIndex set to 3. An empty list gets the photo followed by a
                        // new add tile.
                        if (selectedImages.size() > 0) {
                            photoInfo.setSelectedIndex(selectedImages.size());
                            selectedImages.add(selectedImages.size() - 1, photoInfo);
                        } else {
                            selectedImages.add(photoInfo);
                            selectedImages.add(addButtonInfo);
                        }
                        // 刷新相册
                        CommonUtils.notifyMediaScanner(getApplicationContext());
                        imageAdapter.notifyDataSetChanged();
                        imageGrid.setVisibility(View.VISIBLE);
                        imageGrid.setAdapter(imageAdapter);
                        selectPictureArea.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(AddTaskRepairActivity.this, "获取照片失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PickerConstants.REQUEST_CODE_PREVIEW:
                    if (data != null) {
                        //预览页面返回删除后剩下的图片列表
                        selectedImages.clear();
                        // The preview returns the photos left after any deletions in it.
                        List<ImageInfo> photoPreviewSelectedList = (List<ImageInfo>) data.getSerializableExtra("photoPreviewSelectedList");

                        // An empty result leaves the list empty without the add tile; the break
                        // leaves the switch before the tile would be added.
                        if (photoPreviewSelectedList.size() == 0) {
                            imageGrid.setVisibility(View.GONE);
                            selectPictureArea.setVisibility(View.VISIBLE);
                            break;
                        }

                        selectedImages.addAll(photoPreviewSelectedList);
                        selectedImages.add(addButtonInfo);
                        imageAdapter.notifyDataSetChanged();
                        imageGrid.setVisibility(View.VISIBLE);
                        imageGrid.setAdapter(imageAdapter);

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds one reusable dialog; onClick swaps the list's items for each field instead of
     * building a new dialog.
     */
    private void initPopup() {

        popupAdapter = new BaseListAdapter<String>(this, new ArrayList<String>(), R.layout.home_item_textview) {
            @Override
            public void convert(ViewHolder holder, String s) {
                holder.setText(R.id.tv, s);
                MessageUtils.setRowStripe(holder, getApplicationContext());
            }
        };

        // Maps the clicked row back into the option list of whichever field selectedTextView
        // points to, writes that option into the field and closes the dialog.
        popupItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (selectedTextView.getId()) {
                    case R.id.task_tv_yinhuan:
                        selectedTextView.setText(hiddenDangerOptions.get(position));
                        break;
                    case R.id.task_tv_xianchang:
                        selectedTextView.setText(sceneOptions.get(position));
                        break;
                }
                popupDialog.dismiss();
            }
        };


        // The list sits inside a padding layout; touches on that wrapper close the dialog, and
        // returning true consumes them.
        View listPaddingView = getLayoutInflater().inflate(R.layout.home_listview_padding250, null);

        listPaddingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupDialog.dismiss();
                return true;
            }
        });


        popupListView = (ListView) listPaddingView.findViewById(R.id.listView);
        popupListView.setOnItemClickListener(popupItemClickListener);


        // Created once here and shown again on each field tap.
        popupDialog = DialogUtils.createViewDialog(this, listPaddingView);


    }

    /**
     * Assigned in initPopup before the list view is given it.
     */
    private AdapterView.OnItemClickListener popupItemClickListener;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_go_back:
                finish();
                break;
            case R.id.tv_send:
                String hiddenResult = hiddenDangerView.getText().toString();
                String scene = sceneView.getText().toString();
                String content = contentEdit.getText().toString();

                // Both choice fields are required; the free text and the photos are optional.
                if (TextUtils.isEmpty(hiddenResult)) {
                    CommonUtils.showToast("请选择隐患处理结果");
                    return;
                }
                if (TextUtils.isEmpty(scene)) {
                    CommonUtils.showToast("请选择是否到现场");
                    return;
                }

                // If the first entry is a real photo, the upload chain starts and the submission
                // happens later, from uploadImage. With no photos, or only the add tile, the
                // repair is posted straight away with the current imageNames.
                if(selectedImages.size()!=0&&!selectedImages.get(0).isAddButton()){
                    uploadImage(selectedImages.get(0), uploadToken);
                }else{
                    submitRepair(hiddenResult,scene,content);
                }
                break;
            case R.id.task_area_yinhuan:

                // Sets the target field first, then loads that field's options and re-sets the
                // adapter so the list shows them.
                selectedTextView = hiddenDangerView;
                popupAdapter.replaceItems(hiddenDangerOptions);
                popupListView.setAdapter(popupAdapter);

                popupDialog.show();
                break;
            case R.id.task_area_xianchang:

                selectedTextView = sceneView;
                popupAdapter.replaceItems(sceneOptions);
                popupListView.setAdapter(popupAdapter);
                popupDialog.show();
                break;
            case R.id.task_img_shangchuantu:
                showPhotoChooser();
                break;
        }
    }


    /**
     * Posts the task's identifiers, the current user's id and token, the three form values and
     * imageNames, which is null when no photo was uploaded.
     */
    private void submitRepair(String hiddenResult,String scene,String content) {
        showLoadingDialog();
        httpPost(4098, "https://api.app.example/v1/repair.ashx?action=add",
                "id", task.getId(),
                "userid", SampleApplicationLike.currentUser.getUserid(),
                "touserid", task.getTouserid(),
                "token",SampleApplicationLike.currentUser.getToken(),
                "serialid", task.getSerialid(),
                "type", task.getType(),
                "aid", task.getAid(),
                "results", hiddenResult, "scene", scene, "content", content, "img", imageNames);

    }


    /**
     * Full-width dialog docked at the bottom with take-photo, choose-from-gallery and cancel
     * buttons; touching outside it cancels it.
     */
    private void showPhotoChooser() {

        View photoChooser = getLayoutInflater().inflate(R.layout.dialog_touxiangxuanze, null);
        final Dialog dialog = new Dialog(this,
                R.style.transparentFrameWindowStyle1);
        dialog.setContentView(photoChooser, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消
        dialog.show();

        TextView takePhotoButton = (TextView) photoChooser
                .findViewById(R.id.paizhaoanniu);
        TextView choosePhotoButton = (TextView) photoChooser
                .findViewById(R.id.congxiangcexuanzeanniu);
        TextView cancelButton = (TextView) photoChooser
                .findViewById(R.id.quxiaoanniu);

        takePhotoButton.setText("拍照");
        takePhotoButton.setTextColor(getResources().getColor(
                R.color.coloer_666666));
        choosePhotoButton.setText("从手机相册选择");

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The camera result comes back to onActivityResult as REQUEST_TAKE_PHOTO.
                CommonUtil.takePhoto(AddTaskRepairActivity.this);
            }
        });
        choosePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                // Works on a copy with the add tile removed, so the picker gets only real photos;
                // its result returns as REQUEST_CODE_PICK.
                ArrayList<ImageInfo> pickList = new ArrayList<ImageInfo>(selectedImages);
                pickList.remove(addButtonInfo);

                PhotoPickerActivity.start(AddTaskRepairActivity.this, 3, true, pickList);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }


    /**
     * Uploads one photo and, on success, calls itself for the next one; the loading dialog stays
     * up across the chain until it ends or fails.
     */
    private void uploadImage(final ImageInfo imageInfo, String uploadToken) {
        showLoadingDialog();
        UploadManager uploadManager = new UploadManager();
        StringBuffer sb = new StringBuffer();
        // The storage key is a fixed folder prefix plus a generated name and ".jpg"; only the name
        // with ".jpg" is added to imageNames.
        final String fileName = FileNameGenerator.generate();
        sb.append("diananxin").append("/").append(fileName).append(".jpg");
        uploadManager.put(imageInfo.getPath(), sb.toString(), uploadToken, new
                UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {

                        if (info.isOK()) {

                            ImageLoader.displayFile(uploadImageView, imageInfo.getPath());

                            if (imageNames != null) {
                                imageNames = imageNames + "," + fileName + ".jpg";
                            } else {
                                imageNames = fileName + ".jpg";
                            }

                            // The uploaded photo is removed, so the head of the list is now either
                            // the next photo or the add tile.
                            selectedImages.remove(imageInfo);
                            if (selectedImages.size() > 0) {
                                if (selectedImages.get(0).isAddButton()) {
                                    dismissLoadingDialog();
                                    // Clicking send again re-enters onClick, which re-checks the
                                    // two fields, sees the add tile first and calls submitRepair
                                    // with the collected names. If the list is empty after the
                                    // removal, neither branch runs.
                                    sendView.performClick();
                                } else {
                                    uploadImage(selectedImages.get(0), AddTaskRepairActivity.this.uploadToken);
                                }

                            }

                        } else {
                            // A failed upload stops the chain. Photos uploaded before it stay
                            // removed and their names stay in imageNames, so pressing send again
                            // uploads only the remaining ones.
                            dismissLoadingDialog();
                            CommonUtils.showToast("上传失败");
                        }
                    }
                }, null);
    }

    @Override
    public void onSuccess(int requestID, final JSONObject data) {
        switch (requestID) {
            case 4097:
                // The token is kept for every later upload call.
                uploadToken = data.optString("token");
                break;
            case 4098:
                // Shows the server's message and closes the screen after a successful submission.
                CommonUtils.showToast(data.optString("msg"));
                finish();
                break;
        }
    }

}
