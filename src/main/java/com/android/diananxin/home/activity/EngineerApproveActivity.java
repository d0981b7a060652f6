/*
 * Collects an electrical engineer's certification form, uploads three photos and submits it all in
 * one request. At start it fills the choice lists, builds one reusable choice dialog and requests
 * an upload token (code 4097). currentOptionView decides which text view the dialog writes a
 * choice into. pickTargetId decides which of the three photo slots a picked or taken image belongs
 * to. Each image goes through onActivityResult, is uploaded with the stored token, and gets its
 * URL once the upload completes. submitApply checks the fields in a fixed order and sends code
 * 4098 only when every check passes; on success it posts event 4099 and closes.
 */
package com.android.diananxin.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.circle.SampleApplicationLike;
import com.android.circle.util.CommonUtil;
import com.android.circle.util.FileNameGenerator;
import com.android.common.net.CommonUtils;
import com.android.common.net.ImageLoader;
import com.android.common.net.EventBus;
import com.android.common.net.LogUtil;
import com.android.common.net.ValidateUtil;
import com.android.common.ui.BaseFragmentActivity;
import com.android.common.ui.BaseListAdapter;
import com.android.common.ui.ViewHolder;
import com.android.common.view.DatePickerHelper;
import com.android.diananxin.R;
import com.android.diananxin.home.dialog.DialogUtils;
import com.android.diananxin.home.message.MessageUtils;
import com.android.photopicker.PhotoPickerActivity;
import com.android.photopicker.constant.PickerConstants;
import com.android.photopicker.model.ImageInfo;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 电气工程师认证
 */
public class EngineerApproveActivity extends BaseFragmentActivity {
    private EditText nameEdit, idCardEdit, operationNoEdit, gradeNoEdit;
    private RadioButton maleRadio;
    private TextView startTimeText, endTimeText, birthdayText, educationText, jobTypeText, gradeText, issueDateText, workTypeText;

    /**
     * Filled from the code 4097 response and passed to every image upload.
     */
    private String uploadToken;
    /**
     * Each list's order matches the rows of the choice dialog, so a row position indexes straight
     * into the list that was loaded.
     */
    private ArrayList<String> educationList = new ArrayList<String>();
    private ArrayList<String> jobTypeList = new ArrayList<String>();
    private ArrayList<String> gradeList = new ArrayList<String>();
    private ListView optionListView;
    private AdapterView.OnItemClickListener optionClickListener;
    BaseListAdapter<String> optionAdapter;
    private DatePickerHelper datePicker;

    /**
     * The text view that the next dialog choice is written to. It is set just before the dialog is
     * shown.
     */
    private TextView currentOptionView;
    private Dialog optionDialog;
    /**
     * Id of the image view last tapped. It must stay unchanged through the chooser,
     * onActivityResult and the asynchronous upload callback, because showImage uses it at each
     * step to pick the slot.
     */
    private int pickTargetId;

    private ImageView avatarImage, operationImage, gradeImage;
    /**
     * Set through showImage. submitApply accepts a slot only when its getUrl() is non-null, which
     * the upload callback provides.
     */
    private ImageInfo avatarInfo, operationInfo, gradeInfo;


    @Override
    public void initViews() {
        setContentView(R.layout.home_activity_enginer_approve);
    }

    @Override
    public void initData() {
        // Builds the lists, the shared adapter and the dialog before any click can open them.
        initOptions();
        findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);
        findViewByIdAndClick(R.id.tv_send).setVisibility(View.VISIBLE);
        setTextView(R.id.tv_main_title, "添加电气工程师认证");
        maleRadio = findView(R.id.rb_man);
        findViewByIdAndClick(R.id.area_select_birthday);
        findViewByIdAndClick(R.id.area_select_wenhua);
        findViewByIdAndClick(R.id.area_select_zupye);
        startTimeText = findViewByIdAndClick(R.id.tv_enginer_timeS);
        endTimeText = findViewByIdAndClick(R.id.tv_enginer_timeE);
        findViewByIdAndClick(R.id.area_select_zhiyezigedengji);
        findViewByIdAndClick(R.id.area_select_zhiyezigedengji_time);
        findViewByIdAndClick(R.id.area_select_gongzhong);

        avatarImage = findViewByIdAndClick(R.id.iv_enginer_avatar);
        operationImage = findViewByIdAndClick(R.id.iv_enginer_caozuo);
        gradeImage = findViewByIdAndClick(R.id.iv_enginer_dengji);

        nameEdit = findView(R.id.ev_enginer_xingming);
        idCardEdit = findView(R.id.ev_enginer_shenfenzhegn);
        operationNoEdit = findView(R.id.et_enginer_diangongchaozuobiaohao);
        gradeNoEdit = findView(R.id.et_enginer_dengjizhengshubianhao);

        birthdayText = findView(R.id.tv_enginer_birthday);
        educationText = findView(R.id.tv_enginer_wenhuachengdu);
        jobTypeText = findView(R.id.tv_enginer_zouyeleibie);
        issueDateText = findView(R.id.tv_enginer_fazhengriqi);
        gradeText = findView(R.id.tv_enginer_zhiyezhigedengji);
        workTypeText = findView(R.id.tv_enginer_zhiyeDianGong);

        // The token is requested as soon as the screen opens, so it can be stored before the user
        // picks a photo.
        requestUploadToken();

    }

    private void initOptions() {
        educationList.add("博士");
        educationList.add("研究生");
        educationList.add("本科");
        educationList.add("专科");
        educationList.add("高中");
        educationList.add("初中");
        educationList.add("小学");

        jobTypeList.add("高压电工作业");
        jobTypeList.add("低压电工作业");
        jobTypeList.add("防爆电气作业");

        gradeList.add("初级");
        gradeList.add("中级");
        gradeList.add("高级");
        gradeList.add("技师");
        gradeList.add("高级技师");


        // One adapter serves every selector. onClick swaps its items for the matching list before
        // showing the dialog.
        optionAdapter = new BaseListAdapter<String>(this, new ArrayList(), R.layout.home_item_textview) {
            @Override
            public void convert(ViewHolder viewHolder, String s) {
                MessageUtils.setRowStripe(viewHolder,getApplicationContext());
                viewHolder.setText(R.id.tv, s);
            }
        };

        optionClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target view's id selects which list the tapped position is read from.
                // Example: with educationText current, tapping position 2 writes "本科".
                switch (currentOptionView.getId()) {
                    case R.id.tv_enginer_wenhuachengdu:
                        currentOptionView.setText(educationList.get(position));
                        break;
                    case R.id.tv_enginer_zouyeleibie:
                        currentOptionView.setText(jobTypeList.get(position));
                        break;
                    case R.id.tv_enginer_zhiyezhigedengji:
                        currentOptionView.setText(gradeList.get(position));
                        break;
                    case R.id.tv_enginer_zhiyeDianGong:
                        currentOptionView.setText(gradeList.get(position));
                        break;
                }
                optionDialog.dismiss();
            }
        };

        // Touches on the padded area around the list are consumed and close the dialog. Taps on
        // list rows go to optionClickListener instead.
        View paddingView = getLayoutInflater().inflate(R.layout.home_listview_padding250, null);
        paddingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                optionDialog.dismiss();
                return true;
            }
        });
        optionListView = (ListView) paddingView.findViewById(R.id.listView);
        optionListView.setOnItemClickListener(optionClickListener);

        // Created once here and reused by every selector.
        optionDialog = DialogUtils.createViewDialog(this, paddingView);
    }

    /**
     * Reads every field, then checks them in a fixed order. It stops at the first failing check
     * with a toast and sends nothing. Example: if the name is filled but the birthday is empty,
     * only "请选择出生日期" is shown.
     */
    private void submitApply() {
        String name = nameEdit.getText().toString();
        // The sex value comes only from the male radio button: any state other than checked is
        // sent as "女".
        String sex = maleRadio.isChecked() ? "男" : "女";
        String idCard = idCardEdit.getText().toString();
        String birthday = birthdayText.getText().toString();
        String education = educationText.getText().toString();
        String operationNo = operationNoEdit.getText().toString();
        String jobType = jobTypeText.getText().toString();
        String startTime = startTimeText.getText().toString();
        String endTime = endTimeText.getText().toString();
        String grade = gradeText.getText().toString();
        String issueDate = issueDateText.getText().toString();
        String gradeNo = gradeNoEdit.getText().toString();
        String workType = workTypeText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            CommonUtils.showToast("请输入名字");
            return;
        } else if (TextUtils.isEmpty(birthday)) {
            CommonUtils.showToast("请选择出生日期");
            return;
        } else if (!ValidateUtil.isIdCard(idCard)) {
            CommonUtils.showToast("请输入正确的身份证号");
            return;
        } else if (TextUtils.isEmpty(education)) {
            CommonUtils.showToast("请选择文化程度");
            return;
        } else if (avatarInfo == null || avatarInfo.getUrl() == null) {
            CommonUtils.showToast("请上传头像");
            return;
        } else if (TextUtils.isEmpty(operationNo)) {
            CommonUtils.showToast("请输入电工操作证号");
            return;
        } else if (TextUtils.isEmpty(jobType)) {
            CommonUtils.showToast("请选择作业类别");
            return;
        } else if (TextUtils.isEmpty(startTime)) {
            CommonUtils.showToast("请选择起始时间");
            return;
        } else if (operationInfo == null || operationInfo.getUrl() == null) {
            CommonUtils.showToast("请上传电工操作证");
            return;
        } else if (TextUtils.isEmpty(endTime)) {
            CommonUtils.showToast("请选择截止时间");
            return;
        } else if (TextUtils.isEmpty(grade)) {
            CommonUtils.showToast("请选择职业资格证书等级");
            return;
        } else if (TextUtils.isEmpty(issueDate)) {
            CommonUtils.showToast("请选择发证日期");
            return;
        } else if (TextUtils.isEmpty(gradeNo)) {
            CommonUtils.showToast("请输入等级证书编号");
            return;
        } else if (TextUtils.isEmpty(workType)) {
            CommonUtils.showToast("请选择职业工种");
            return;
        } else if (gradeInfo == null || gradeInfo.getUrl() == null) {
            CommonUtils.showToast("请上传电工等级证书");
            return;
        }

        // Request code 4098 marks the submission in onSuccess. The three image parameters carry
        // the file names set by uploadImage.
        showLoadingDialog();
        httpGet(4098, "https://api.sampleapp.example/v1/engineercertification.ashx?action=add",
                "userid", SampleApplicationLike.currentUser.getUserid(),
                        "name", name, "sex", sex, "avatar", avatarInfo.getUrl(),
                        "birthday", birthday, "education", education, "Idcard", idCard,
                        "dgnumber",operationNo,
                        "type", jobType, "startvaliditytime", startTime, "endvaliditytime", endTime,
                        "dgimg", operationInfo.getUrl(), "levelnumber", gradeNo, "time", issueDate,
                        "worktype", workType, "level", grade,"levelimg",gradeInfo.getUrl());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_go_back:
                finish();
                break;
            case R.id.tv_send:
                // Hides the keyboard before validation so that any toast is not covered.
                CommonUtils.hideSoftInput(this);
                submitApply();
                break;
            case R.id.area_select_birthday:
                showDatePicker(birthdayText);
                break;
            case R.id.area_select_wenhua:
                CommonUtils.hideSoftInput(this);
                currentOptionView = educationText;
                optionAdapter.replaceItems(educationList);
                optionListView.setAdapter(optionAdapter);
                optionDialog.show();
                break;
            case R.id.iv_enginer_avatar:
                CommonUtils.hideSoftInput(this);
                // Records which slot the chosen image is for, before the chooser opens.
                pickTargetId = v.getId();
                showPhotoChooser();
                break;
            case R.id.area_select_zupye:
                CommonUtils.hideSoftInput(this);
                currentOptionView = jobTypeText;
                optionAdapter.replaceItems(jobTypeList);
                optionListView.setAdapter(optionAdapter);
                optionDialog.show();
                break;
            case R.id.tv_enginer_timeS:
                showDatePicker(startTimeText);
                break;
            case R.id.tv_enginer_timeE:
                showDatePicker(endTimeText);
                break;
            case R.id.iv_enginer_caozuo:
                CommonUtils.hideSoftInput(this);
                pickTargetId = v.getId();
                showPhotoChooser();
                break;
            case R.id.area_select_zhiyezigedengji:
                CommonUtils.hideSoftInput(this);
                currentOptionView = gradeText;
                optionAdapter.replaceItems(gradeList);
                optionListView.setAdapter(optionAdapter);
                optionDialog.show();
                break;
            case R.id.area_select_gongzhong:
                CommonUtils.hideSoftInput(this);
                currentOptionView = workTypeText;
                optionAdapter.replaceItems(gradeList);
                optionListView.setAdapter(optionAdapter);
                optionDialog.show();
                break;
            case R.id.area_select_zhiyezigedengji_time:
                showDatePicker(issueDateText);
                break;
            case R.id.iv_enginer_dengji:
                CommonUtils.hideSoftInput(this);
                pickTargetId = v.getId();
                showPhotoChooser();
                break;
        }
    }

    /**
     * Creates the date picker lazily and reuses it. setDateView points it at the view that should
     * receive the picked date.
     */
    private void showDatePicker(final TextView dateView) {
        CommonUtils.hideSoftInput(this);
        if (datePicker == null) {
            datePicker = new DatePickerHelper(this);
        }
        datePicker.setDateView(dateView);
        datePicker.showDatePicker();
    }


    /**
     * 请求七牛图片上传凭证
     */
    private void requestUploadToken() {
        // The reply is handled under code 4097 in onSuccess, which stores the token.
        httpGet(4097, "https://api.sampleapp.example/v1/upload.ashx?action=gettoken");
    }


    /**
     * 记录所选图片，需要时显示到对应的图片控件
     */
    private void showImage(ImageInfo info, boolean shouldLoad) {
        // Called twice per image. First it runs with shouldLoad false right after the pick, only
        // recording the info. Then it runs with true after the upload succeeds, loading the
        // preview from the local path. Both calls route by the current pickTargetId.
        switch (pickTargetId) {
            case R.id.iv_enginer_avatar:
                avatarInfo = info;
                if (shouldLoad) {
                    ImageLoader.loadImage(avatarImage, info.getPath());
                }
                break;
            case R.id.iv_enginer_caozuo:
                operationInfo = info;
                if(shouldLoad) {
                    ImageLoader.loadImage(operationImage,info.getPath());
                }
                break;
            case R.id.iv_enginer_dengji:
                gradeInfo = info ;
                if(shouldLoad) {
                    ImageLoader.loadImage(gradeImage,info.getPath());
                }
                break;
        }
    }

    /**
     * 选择是本地添加还是拍照上传
     */
    private void showPhotoChooser() {
        // Builds a full-width dialog anchored at the bottom with three actions: camera, gallery
        // and cancel. Touching outside the dialog closes it.
        View paizhaoView = getLayoutInflater().inflate(R.layout.dialog_touxiangxuanze, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle1);
        dialog.setContentView(paizhaoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 显示在底部
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 应用宽高设置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView paizhaoTextView = (TextView) paizhaoView
                .findViewById(R.id.paizhaoanniu);
        TextView fromPhoneTextView = (TextView) paizhaoView
                .findViewById(R.id.congxiangcexuanzeanniu);
        TextView quxiaoTextView = (TextView) paizhaoView
                .findViewById(R.id.quxiaoanniu);
        paizhaoTextView.setText("拍照");
        paizhaoTextView.setTextColor(this.getResources().getColor(
                R.color.coloer_666666));
        fromPhoneTextView.setText("从手机相册选择");

        paizhaoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拍照
                dialog.cancel();
                // 启动照相
                CommonUtil.takePhoto(EngineerApproveActivity.this);
            }
        });
        fromPhoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Only the first returned image is used in onActivityResult.
                PhotoPickerActivity.start(EngineerApproveActivity.this, 9, true, new ArrayList<ImageInfo>());
            }
        });
        quxiaoTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消
                dialog.cancel();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or picker returns early, leaving the current slot unchanged.
        if (resultCode != RESULT_OK)
            return;

        ImageInfo info;
        switch (requestCode) {
            // 相册选择结果
            case PickerConstants.REQUEST_CODE_PICK:
                if (data != null) {
                    // The picker returns its selection under "photoPickSelectedList", and the
                    // first entry is the one kept.
                    List<ImageInfo> selected = (List<ImageInfo>) data
                            .getSerializableExtra("photoPickSelectedList");
                    info = selected.get(0);
                    showImage(info, false);
                    uploadImage(info, uploadToken);
                }
                break;
            // 拍照结果
            case CommonUtil.REQUEST_TAKE_PHOTO:
                if (CommonUtil.photoFile != null && CommonUtil.photoFile.exists()) {
                    // Wraps the camera file's absolute path so it follows the same
                    // record-and-upload path as a gallery pick.
                    info = new ImageInfo(CommonUtil.photoFile.getAbsolutePath(), "", 0, false);
                    showImage(info, false);
                    uploadImage(info, uploadToken);
                } else {
                    Toast.makeText(this, "获取照片失败，请重试", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void onSuccess(int requestCode, JSONObject response) {
        switch (requestCode) {
            case 4097:
                // The token is kept for uploads. The log shows only whether a token was received,
                // never its value.
                uploadToken = response.optString("token");
                LogUtil.log("获取的token_:" + (TextUtils.isEmpty(uploadToken) ? "" : "***"));
                break;
            case 4098:
                // Shows the server's message, posts event 4099 for other screens, then closes this
                // form.
                CommonUtils.showToast(response.optString("msg"));
                EventBus.post(4099);
                finish();
                break;
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(final ImageInfo imageInfo, String token) {
        // Uploads under the key "sampleapp/<name>.jpg" but stores only "<name>.jpg" as the URL.
        // Example: if the generator returns abc, the key is sampleapp/abc.jpg and the submitted
        // URL is abc.jpg.
        showLoadingDialog();
        UploadManager uploadManager = new UploadManager();
        StringBuffer key = new StringBuffer();
        final String fileName = FileNameGenerator.generate();
        key.append("sampleapp").append("/").append(fileName).append(".jpg");
        uploadManager.put(imageInfo.getPath(), key.toString(), token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // The loading dialog is dismissed in both branches. A failed upload leaves
                        // the URL unset, so submitApply keeps asking for that photo.
                        if (info.isOK()) {
                            dismissLoadingDialog();
                            imageInfo.setUrl(fileName + ".jpg");
                            showImage(imageInfo, true);
                        } else {
                            dismissLoadingDialog();
                            CommonUtils.showToast("上传失败");
                        }
                    }
                }, null);
    }
}
