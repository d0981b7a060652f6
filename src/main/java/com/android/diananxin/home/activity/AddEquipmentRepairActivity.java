/*
 * Runs the form for filing a repair or hazard report against one equipment inspection number. The
 * user picks the handling type, the handling result, whether they went on site and a responsible
 * electrician, all through one shared popup list; they may also attach up to three photos. Three
 * HTTP requests share onSuccess by request code: 4097 fetches the upload token on start, 4099
 * loads electricians on demand, and 4098 posts the report. On send, required fields are checked
 * first; attached photos are then uploaded one at a time, and only after that is the report
 * posted.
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

import com.alibaba.fastjson.JSON;
import com.android.circle.SampleApplicationLike;
import com.android.circle.util.FileNameGenerator;
import com.android.circle.util.CommonUtil;
import com.android.common.net.ImageLoader;
import com.android.common.ui.BaseListAdapter;
import com.android.common.ui.BaseFragmentActivity;
import com.android.common.ui.ViewHolder;
import com.android.common.net.CommonUtils;
import com.android.diananxin.R;
import com.android.diananxin.home.message.MessageUtils;
import com.android.diananxin.home.dialog.DialogUtils;
import com.android.diananxin.home.model.UserModel;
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
 * 隐患填写
 */
public class AddEquipmentRepairActivity extends BaseFragmentActivity {

    /**
     * Inspection number read from the intent extra keyed by this class's simple name; shown as the
     * title and sent as "serialid".
     */
    private String serialId;
    private TextView navTitleView;
    private TextView inspectResultView;
    private TextView sceneView;
    private TextView wordCountView;
    private View sendButton;
    private View selectPictureArea;
    private GridView imageGridView;
    private TextView handlerTypeView;
    /**
     * Backs the photo grid: real photos followed by addButtonItem as the last entry whenever it is
     * non-empty. The upload chain consumes it from the front.
     */
    private ArrayList<ImageInfo> selectedImages = new ArrayList<>();
    private BaseListAdapter<ImageInfo> imageAdapter;

    private ArrayList<String> resultOptions = new ArrayList<>();
    private ArrayList<String> sceneOptions = new ArrayList<>();
    private ArrayList<String> handlerTypeOptions = new ArrayList<>();
    /**
     * Label the shared popup is currently filling; its id picks the branch in
     * popupItemClickListener, so it must be set before the popup is shown.
     */
    private TextView activeTargetView;
    private AdapterView.OnItemClickListener popupItemClickListener;
    private Dialog popupDialog;

    /**
     * Set only when the 4097 token request succeeds; passed to every upload.
     */
    private String uploadToken;
    /**
     * Comma-joined names of uploaded files, e.g. "a.jpg,b.jpg"; null until the first upload
     * succeeds, sent as "img".
     */
    private String uploadedImageNames;
    private BaseListAdapter<String> stringListAdapter;
    private TextView responsibleView;

    /**
     * Null until the 4099 request answers; the null check in onClick decides between fetching and
     * showing the popup.
     */
    private List<UserModel> electricians;
    private BaseListAdapter<UserModel> userListAdapter;
    /**
     * Its userid is sent as "touserid".
     */
    private UserModel selectedUser;
    private ListView popupListView;
    private ImageView uploadImageView;
    private EditText inputEditText;

    //填充主页加号item
    ImageInfo addButtonItem = new ImageInfo(null, "", 0, true);

    @Override
    public void initViews() {
        setContentView(R.layout.home_activity_equipment_add_repair);
    }

    @Override
    public void initData() {
        //设备点检编号
        serialId = getIntent().getStringExtra(AddEquipmentRepairActivity.class.getSimpleName());
        // Title shows the inspection number passed in.
        setTextView(R.id.tv_main_title, serialId);
        //填充下拉数据
        resultOptions.add("故障已排除");
        resultOptions.add("故障待排除");

        sceneOptions.add("是");
        sceneOptions.add("否");

        handlerTypeOptions.add("常规检查");
        handlerTypeOptions.add("产品故障");
        handlerTypeOptions.add("通讯故障");
        handlerTypeOptions.add("其他");
        // "取消" acts as a cancel entry: the popup handler does nothing for it except close.
        handlerTypeOptions.add("取消");

        //初始化控件
        navTitleView = findView(R.id.tv_nav_yinhuan);
        inspectResultView = findView(R.id.task_tv_yinhuan);
        sceneView = findView(R.id.task_tv_xianchang);
        inputEditText = findView(R.id.task_et_input);
        findViewByIdAndClick(R.id.task_area_yinhuan);
        findViewByIdAndClick(R.id.task_area_xianchang);
        findViewByIdAndClick(R.id.set_area_liuliang);
        findViewByIdAndClick(R.id.task_area_fuzeren);
        wordCountView = findView(R.id.task_numCount);
        findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);
        handlerTypeView = findView(R.id.name);
        setTextView(R.id.task_tv_shenpiren, SampleApplicationLike.currentUser.getName());
        responsibleView = findView(R.id.task_tv_fuzeren);
        uploadImageView = findViewByIdAndClick(R.id.task_img_shangchuantu);

        //下拉选择视图
        initPopup();

        //计算用户输入字数
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current character count against 140, e.g. 12 characters gives
                // "12/140"; the counter itself does not limit input.
                wordCountView.setText((s.toString().length() + "/140"));
            }
        });
        //获取图片上传token
        httpGet(4097, "https://api.service.example/v1/upload.ashx?action=gettoken");
        sendButton = findViewByIdAndClick(R.id.tv_send);
        sendButton.setVisibility(View.VISIBLE);
        selectPictureArea = findView(R.id.area_select_picture);
        imageGridView = findView(R.id.girdView);
        //主页图片列表
        imageAdapter = new BaseListAdapter<ImageInfo>(this, selectedImages, R.layout.home_item_img_upload) {
            @Override
            public void convert(final ViewHolder holder, final ImageInfo info) {
                // The add cell hides the delete badge and shows the upload icon instead of a
                // photo.
                if (info.isAddButton()) {
                    holder.findView(R.id.img_del).setVisibility(View.GONE);
                    ImageLoader.loadImage(null, holder.findView(R.id.img), R.mipmap.dax_up);
                } else {
                    View view = holder.findView(R.id.img_del);
                    view.setVisibility(View.VISIBLE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the tapped photo. When only the add cell remains (size 1)
                            // the grid is hidden and the empty picker area returns; e.g. [p1, p2,
                            // add] becomes [p1, add] and just refreshes, then [add] hides the
                            // grid.
                            selectedImages.remove(selectedImages.get(holder.getPosition()));
                            if (selectedImages.size() == 1) {
                                imageGridView.setVisibility(View.GONE);
                                selectPictureArea.setVisibility(View.VISIBLE);
                            } else {
                                imageAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    ImageLoader.loadImage(holder.findView(R.id.img), info.getPath());
                }
            }
        };
        imageGridView.setAdapter(imageAdapter);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedImages.get(position).isAddButton()) {
                    // Size below 4 means at most three photos plus the add cell; with [p1, p2, p3,
                    // add] the size is 4 and a toast is shown.
                    if (selectedImages.size() < 4) {
                        showImagePicker();
                    } else {
                        CommonUtils.showToast("最多只能上传三张图片");
                    }
                } else {
                    // The add cell is taken out so the preview receives only photos; the preview
                    // result branch appends it again.
                    if (selectedImages.contains(addButtonItem)) {
                        selectedImages.remove(addButtonItem);
                    }
                    PhotoPreviewActivity.start(AddEquipmentRepairActivity.this, position, selectedImages);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving the list unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CommonUtil.REQUEST_TAKE_PHOTO:
                    // 响应每次选择的结果
                    if (CommonUtil.photoFile != null && CommonUtil.photoFile.exists()) {
                        //上传可以多张照片
                        ImageInfo photoInfo = new ImageInfo(CommonUtil.photoFile.getAbsolutePath(), "", 0, false);
                        // Inserts the new photo just before the trailing add cell: [p1, add] gets
                        // index 2 and insertion at 1, giving [p1, p2, add]. An empty list becomes
                        // [photo, add].
                        if (selectedImages.size() > 0) {
                            photoInfo.setSelectedIndex(selectedImages.size());
                            selectedImages.add(selectedImages.size() - 1, photoInfo);
                        } else {
                            selectedImages.add(photoInfo);
                            selectedImages.add(addButtonItem);
                        }
                        // Lets the gallery see the newly taken photo file.
                        CommonUtils.notifyMediaScanner(getApplicationContext());
                        imageAdapter.notifyDataSetChanged();
                        imageGridView.setVisibility(View.VISIBLE);
                        imageGridView.setAdapter(imageAdapter);
                        selectPictureArea.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(this, "获取照片失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The picker returns the full selection, so it replaces the list and the add cell
                // is appended after it; an empty selection clears the list and shows the empty
                // area.
                case PickerConstants.REQUEST_CODE_PICK:
                    if (data != null) {
                        ArrayList<ImageInfo> photos =
                                (ArrayList<ImageInfo>) data.getSerializableExtra("photoPickSelectedList");
                        if (photos.size() > 0) {
                            selectPictureArea.setVisibility(View.GONE);
                            selectedImages.clear();
                            selectedImages.addAll(photos);
                            selectedImages.add(addButtonItem);
                            imageAdapter.notifyDataSetChanged();
                            imageGridView.setVisibility(View.VISIBLE);
                            imageGridView.setAdapter(imageAdapter);
                        } else {
                            selectedImages.clear();
                            imageAdapter.notifyDataSetChanged();
                            selectPictureArea.setVisibility(View.VISIBLE);
                            imageGridView.setVisibility(View.GONE);
                        }
                    }
                    break;
                // The preview returns the photos left after the user removed some; empty means all
                // were removed.
                case PickerConstants.REQUEST_CODE_PREVIEW:
                    if (data != null) {
                        selectedImages.clear();
                        List<ImageInfo> photos =
                                (List<ImageInfo>) data.getSerializableExtra("photoPreviewSelectedList");
                        if (photos.size() == 0) {
                            imageGridView.setVisibility(View.GONE);
                            selectPictureArea.setVisibility(View.VISIBLE);
                        } else {
                            selectedImages.addAll(photos);
                            selectedImages.add(addButtonItem);
                            imageAdapter.notifyDataSetChanged();
                            imageGridView.setVisibility(View.VISIBLE);
                            imageGridView.setAdapter(imageAdapter);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 处理类别、处理结果、是否到现场、负责人 下拉选择
     */
    private void initPopup() {
        // One string adapter serves the type, result and on-site popups; onClick swaps its items
        // before each show.
        stringListAdapter = new BaseListAdapter<String>(this, new ArrayList<String>(), R.layout.home_item_textview) {
            @Override
            public void convert(ViewHolder holder, String text) {
                //重新设置条纹
                MessageUtils.setRowStripe(holder, getApplicationContext());
                holder.setText(R.id.tv, text);
            }
        };
        // Lists electricians by name for the responsible-person popup.
        userListAdapter = new BaseListAdapter<UserModel>(this, new ArrayList<UserModel>(), R.layout.home_item_textview) {
            @Override
            public void convert(ViewHolder holder, UserModel model) {
                //重新设置条纹
                MessageUtils.setRowStripe(holder, getApplicationContext());
                holder.setText(R.id.tv, model.getName());
            }
        };
        //下拉选择列表点击
        popupItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target label's id says which option list the clicked position belongs to.
                switch (activeTargetView.getId()) {
                    case R.id.name:
                        // Picking a type rebuilds resultOptions and clears the result label, since
                        // an earlier choice may not exist in the new list: "常规检查" gives 正常/异常
                        // under title 巡查结果, any other type gives 故障已排除/故障待排除.
                        if (!TextUtils.equals("取消", handlerTypeOptions.get(position))) {
                            if (TextUtils.equals(handlerTypeOptions.get(position), "常规检查")) {
                                navTitleView.setText("巡查结果");
                                inspectResultView.setText(null);
                                resultOptions.clear();
                                resultOptions.add("正常");
                                resultOptions.add("异常");
                            } else {
                                navTitleView.setText("隐患是否排除");
                                resultOptions.clear();
                                inspectResultView.setText(null);
                                resultOptions.add("故障已排除");
                                resultOptions.add("故障待排除");
                            }
                            handlerTypeView.setText(handlerTypeOptions.get(position));
                        }
                        break;
                    case R.id.task_tv_yinhuan:
                        // Position indexes resultOptions, the list loaded into the adapter when
                        // this popup opened.
                        activeTargetView.setText(resultOptions.get(position));
                        break;
                    case R.id.task_tv_xianchang:
                        activeTargetView.setText(sceneOptions.get(position));
                        break;
                    case R.id.task_tv_fuzeren:
                        // Kept so its userid can be sent; the label only shows the name.
                        selectedUser = electricians.get(position);
                        activeTargetView.setText(selectedUser.getName());
                        break;
                    default:
                        break;
                }
                // Closes after every pick, including cancel.
                popupDialog.dismiss();
            }
        };

        View view = getLayoutInflater().inflate(R.layout.home_listview_padding250, null);
        // Touching the padded area around the list closes the popup; returning true consumes the
        // touch.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupDialog.dismiss();
                return true;
            }
        });
        popupListView = (ListView) view.findViewById(R.id.listView);
        popupListView.setOnItemClickListener(popupItemClickListener);
        //创建视图dialog
        popupDialog = DialogUtils.createViewDialog(this, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_go_back:
                finish();
                break;
            case R.id.tv_send:
                // Form values are read back from the labels the popup filled.
                String result = inspectResultView.getText().toString();
                String type = handlerTypeView.getText().toString();
                String scene = sceneView.getText().toString();
                String content = inputEditText.getText().toString();
                String person = responsibleView.getText().toString();
                //必填项
                if (TextUtils.isEmpty(type)) {
                    CommonUtils.showToast("请选择处理类型");
                } else if (TextUtils.isEmpty(result)) {
                    CommonUtils.showToast("请选择处理结果");
                } else if (TextUtils.isEmpty(scene)) {
                    CommonUtils.showToast("请选择是否到现场");
                } else if (TextUtils.isEmpty(person)) {
                    CommonUtils.showToast("请选择负责人");
                } else {
                    //如果有图片先上传图片
                    if (selectedImages.size() != 0 && !selectedImages.get(0).isAddButton()) {
                        uploadImage(selectedImages.get(0), uploadToken);
                    } else {
                        submitRepair(result, scene, content, type);
                    }
                }
                break;
            case R.id.set_area_liuliang://处理类别
                activeTargetView = handlerTypeView;
                stringListAdapter.replaceItems(handlerTypeOptions);
                popupListView.setAdapter(stringListAdapter);
                popupDialog.show();
                break;
            case R.id.task_area_yinhuan://处理结果
                activeTargetView = inspectResultView;
                stringListAdapter.replaceItems(resultOptions);
                popupListView.setAdapter(stringListAdapter);
                popupDialog.show();
                break;
            case R.id.task_area_xianchang://是否到现场
                activeTargetView = sceneView;
                stringListAdapter.replaceItems(sceneOptions);
                popupListView.setAdapter(stringListAdapter);
                popupDialog.show();
                break;
            case R.id.task_area_fuzeren:
                // The first tap fetches electricians and onSuccess opens the popup; later taps
                // reuse the cached list.
                if (electricians == null) {
                    showLoadingDialog();
                    httpGet(4099, "https://api.service.example/v1/user.ashx?action=getelectrician",
                            "userid", SampleApplicationLike.currentUser.getUserid(),
                            "eid", SampleApplicationLike.currentUser.getEid());
                } else {
                    activeTargetView = responsibleView;
                    popupListView.setAdapter(userListAdapter);
                    popupDialog.show();
                }
                break;
            case R.id.task_img_shangchuantu://上传图片
                showImagePicker();
                break;
            default:
                break;
        }
    }

    /**
     * 提交报备
     *
     * @param results 处理结果
     * @param scene   scene
     * @param content content
     * @param type    类别
     */
    private void submitRepair(String results, String scene, String content, String type) {
        showLoadingDialog();
        // Answer arrives in onSuccess under 4098. "touserid" is null when no electrician was
        // picked.
        httpPost(4098, "https://api.service.example/v1/repair.ashx?action=add",
                "userid", SampleApplicationLike.currentUser.getUserid(),
                "token", SampleApplicationLike.currentUser.getToken(),
                "serialid", serialId,
                "type", type,
                "results", results,
                "touserid", selectedUser == null ? null : selectedUser.getUserid(),
                "scene", scene,
                "content", content,
                "img", uploadedImageNames);
    }

    /**
     * 选择图片
     */
    private void showImagePicker() {
        // Bottom-anchored, full-width sheet offering camera, gallery and cancel.
        View popWindowView = getLayoutInflater().inflate(R.layout.dialog_touxiangxuanze, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle1);
        dialog.setContentView(popWindowView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams windowLp = window.getAttributes();
        windowLp.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(windowLp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView takePhotoTextView = (TextView) popWindowView.findViewById(R.id.paizhaoanniu);
        TextView fromPhoneTextView = (TextView) popWindowView.findViewById(R.id.congxiangcexuanzeanniu);
        TextView cancelTextView = (TextView) popWindowView.findViewById(R.id.quxiaoanniu);
        takePhotoTextView.setText("拍照");
        takePhotoTextView.setTextColor(getResources().getColor(R.color.coloer_666666));
        fromPhoneTextView.setText("从手机相册选择");
        takePhotoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The photo comes back through onActivityResult as REQUEST_TAKE_PHOTO, read from
                // CommonUtil.photoFile.
                CommonUtil.takePhoto(AddEquipmentRepairActivity.this);
            }
        });
        fromPhoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Copy without the add cell, passed as the preselected photos with a limit of 3.
                ArrayList<ImageInfo> pickList = new ArrayList<ImageInfo>(selectedImages);
                pickList.remove(addButtonItem);
                PhotoPickerActivity.start(AddEquipmentRepairActivity.this, 3, true, pickList);
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * 上传图片
     *
     * @param imageInfo 待上传图片
     * @param token     token
     */
    private void uploadImage(final ImageInfo imageInfo, String token) {
        // Uploads one image under the key "uploads/<generated name>.jpg". Each success appends the
        // name, removes the image from selectedImages and then either uploads the new front entry
        // or, when the add cell is at the front, clicks send to post the report. A failure stops
        // the chain with a toast; photos already uploaded stay removed and their names kept, so a
        // retry uploads only the rest.
        showLoadingDialog();
        UploadManager uploadManager = new UploadManager();
        StringBuffer filePath = new StringBuffer();
        final String fileName = FileNameGenerator.generate();
        filePath.append("uploads").append("/").append(fileName)
                .append(".jpg");
        uploadManager.put(imageInfo.getPath(), filePath.toString(), token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    // Shows the just-uploaded image in the upload thumbnail.
                    ImageLoader.loadImage(uploadImageView, imageInfo.getPath());
                    if (uploadedImageNames != null) {
                        uploadedImageNames = uploadedImageNames + "," + fileName + ".jpg";
                    } else {
                        uploadedImageNames = fileName + ".jpg";
                    }
                    selectedImages.remove(imageInfo);
                    if (selectedImages.size() > 0) {
                        if (selectedImages.get(0).isAddButton()) {
                            //图片已全部上传，提交报备
                            dismissLoadingDialog();
                            // Re-enters onClick for send; validation runs again and, with no
                            // photos left, submitRepair is called.
                            sendButton.performClick();
                        } else {
                            uploadImage(selectedImages.get(0), uploadToken);
                        }
                    }
                } else {
                    dismissLoadingDialog();
                    CommonUtils.showToast("上传失败");
                }
            }
        }, null);
    }

    @Override
    public void onSuccess(int requestCode,  JSONObject response) {
        // Request codes match those passed to httpGet and httpPost in this class.
        switch (requestCode) {
            case 4097:
                uploadToken = response.optString("token");
                break;
            case 4098:
                CommonUtils.showToast(response.optString("msg"));
                // Shows the server's message and closes the form after a successful post.
                finish();
                break;
            case 4099:
                String data = response.optString("data");
                // Parses the "data" field as a JSON array of UserModel and caches it for later
                // taps.
                electricians = JSON.parseArray(data, UserModel.class);
                if (userListAdapter == null || electricians.size() == 0) {
                    CommonUtils.showToast("您名下没有可选择的电工");
                } else {
                    activeTargetView = responsibleView;
                    userListAdapter.replaceItems(electricians);
                    popupListView.setAdapter(userListAdapter);
                    popupDialog.show();
                }
                break;
            default:
                break;
        }
    }
}
