/*
 * Builds a screen for filing a repair record against a message passed in the launching intent: it
 * lets the user pick an alarm type, a handling result, an on-site flag, a responsible electrician,
 * text and up to three photos, then posts them. Pickers share one list dialog, whose item listener
 * writes into whichever view targetTextView points at. Photos live in selectedImages with a
 * sentinel add-button entry kept last. Sending uploads each photo in turn through the Qiniu
 * UploadManager, collecting generated names, and re-triggers the send button once only the
 * sentinel is left, which then posts the form.
 */
package com.android.diananxin.home.activity;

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
import com.android.common.net.CommonUtils;
import com.android.common.net.ImageLoader;
import com.android.common.ui.BaseFragmentActivity;
import com.android.common.ui.BaseListAdapter;
import com.android.common.ui.ViewHolder;
import com.android.diananxin.R;
import com.android.diananxin.home.dialog.DialogUtils;
import com.android.diananxin.home.message.MessageUtils;
import com.android.diananxin.home.model.AlarmTypeModel;
import com.android.diananxin.home.model.MessageModel;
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

public class AddMessageRepairActivity extends BaseFragmentActivity {

	private GridView imageGridView;
	private BaseListAdapter<ImageInfo> imageAdapter;
	
	private EditText contentEditText;
	private TextView handleResultView, onsiteView, contentCountView, alarmTypeView, responsibleView;
	private View selectPictureArea, sendButton;
	private ListView popupListView;
	private TextView targetTextView;
	private BaseListAdapter<String> stringAdapter;
	private BaseListAdapter<UserModel> userAdapter;
	private BaseListAdapter<AlarmTypeModel> alarmTypeAdapter;
	private List<UserModel> users;
	private String uploadToken;
	private ImageView uploadImageView;
	/**
	 * Comma-separated names of photos already uploaded in this send, e.g. "a.jpg,b.jpg"; stays
	 * null when no photo was uploaded and is sent as the img field.
	 */
	private String uploadedImageNames;
	private MessageModel message;
	/**
	 * Id of the alarm type whose name equals the message content, set when the alarm type list
	 * arrives.
	 */
	private String alarmTypeId; 
	private UserModel selectedUser;

	/**
	 * Shared by every picker; it chooses what to write from the id of targetTextView, so
	 * targetTextView must be assigned before popupDialog is shown.
	 */
	private AdapterView.OnItemClickListener popupItemClickListener;
	private Dialog popupDialog;
	
	private ArrayList<String> resultOptions = new ArrayList<String>();
	private ArrayList<String> onsiteOptions = new ArrayList<String>();
	private ArrayList<AlarmTypeModel> alarmTypes;
	/**
	 * Real images followed by addButtonImage as the last entry whenever any image is present, so
	 * its size is one more than the photo count; a size below 4 means fewer than three photos.
	 */
	private ArrayList<ImageInfo> selectedImages = new ArrayList<ImageInfo>();
	
	/**
	 * 添加按钮
	 */
	ImageInfo addButtonImage = new ImageInfo(null, "", 0, true);

	@Override
	public void initViews() {
		setContentView(R.layout.home_activity_message_add_repair);
	}

	@Override
	public void initData() {
		imageGridView=findView(R.id.girdView);
		// The extra is keyed by this class's simple name, and its serial id becomes the title.
		message = (MessageModel) getIntent().getSerializableExtra(AddMessageRepairActivity.class.getSimpleName());
		setTextView(R.id.tv_main_title, message.getSerialid());
		resultOptions.add("隐患已排除");
		resultOptions.add("隐患待排除");

		onsiteOptions.add("是");
		onsiteOptions.add("否");
		selectPictureArea = findView(R.id.area_select_picture);
		handleResultView = findView(R.id.task_tv_yinhuan);
		onsiteView = findView(R.id.task_tv_xianchang);
		contentEditText = findView(R.id.task_et_input);
		findViewByIdAndClick(R.id.task_area_yinhuan);
		findViewByIdAndClick(R.id.task_area_xianchang);
		findViewByIdAndClick(R.id.set_area_liuliang);
		findViewByIdAndClick(R.id.task_area_fuzeren);
		contentCountView = findView(R.id.task_numCount);
		sendButton = findViewByIdAndClick(R.id.tv_send);
		sendButton.setVisibility(View.VISIBLE);
		findViewByIdAndClick(R.id.iv_go_back).setVisibility(View.VISIBLE);
		alarmTypeView = findView(R.id.name);
		setTextView(R.id.task_tv_shenpiren, SampleApplicationLike.currentUser.getName());
		responsibleView = findView(R.id.task_tv_fuzeren);
		uploadImageView = findViewByIdAndClick(R.id.task_img_shangchuantu);

		initPopupWindow();
		contentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against 140, e.g. 12 characters gives "12/140".
				contentCountView.setText(s.toString().length() + "/140");
			}
		});

		imageAdapter = new BaseListAdapter<ImageInfo>(this, selectedImages, R.layout.home_item_img_upload) {
			@Override
			public void convert(ViewHolder helper, ImageInfo item) {

				if (item.isAddButton()) {
					helper.findView(R.id.img_del).setVisibility(View.GONE);
					// 启用资源文件
					ImageLoader.loadResource(null, helper.findView(R.id.img), R.mipmap.dax_up);
				} else {
					View delButton = helper.findView(R.id.img_del);
					delButton.setVisibility(View.VISIBLE);
					delButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Removes by the holder's current position; when only the sentinel
							// remains (size 1) the grid is swapped back for the empty picture area
							// instead of being refreshed.
							selectedImages.remove(selectedImages.get(helper.getPosition()));
							if (selectedImages.size() == 1) {
								imageGridView.setVisibility(View.GONE);
								selectPictureArea.setVisibility(View.VISIBLE);
							} else {
								imageAdapter.notifyDataSetChanged();
							}
						}
					});
					ImageLoader.loadImage(helper.findView(R.id.img), item.getPath());
				}
			}
		};
		imageGridView.setAdapter(imageAdapter);
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {

				if (selectedImages.get(position).isAddButton()) {
					// Size 4 means three photos plus the sentinel, so a fourth photo is refused.
					if (selectedImages.size() < 4) {
						showPhotoChooser();
					} else {
						CommonUtils.showToast("最多只能上传三张图片");
					}
				} else {
					// The sentinel is taken out so the preview screen pages only real images; the
					// preview result in onActivityResult appends it again.
					if (selectedImages.contains(addButtonImage)) {
						selectedImages.remove(addButtonImage);
					}
					PhotoPreviewActivity.start(AddMessageRepairActivity.this, position, selectedImages);
				}
			}
		});

		//获取文件上传token
		httpGet(4097, "https://api.repair-platform.example/v1/upload.ashx?action=gettoken");
		//获取报警类型
		httpGet(4100, "https://api.repair-platform.example/v1/alarm.ashx?action=gettype");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picker, camera or preview results leave the list untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PickerConstants.REQUEST_CODE_PICK:
			if (data != null) {
				ArrayList<ImageInfo> dataList = (ArrayList<ImageInfo>) data
						.getSerializableExtra("photoPickSelectedList");
				// A non-empty pick replaces the whole list and appends the sentinel; an empty pick
				// clears it fully, leaving no sentinel.
				if (dataList.size() > 0) {
					selectPictureArea.setVisibility(View.GONE);
					selectedImages.clear();
					selectedImages.addAll(dataList);
					selectedImages.add(addButtonImage);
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
		case CommonUtil.REQUEST_TAKE_PHOTO:
			// CommonUtil.takePhoto stores the target file in CommonUtil.photoFile, which is read
			// back here.
			if (CommonUtil.photoFile != null && CommonUtil.photoFile.exists()) {
				ImageInfo imageInfo = new ImageInfo(CommonUtil.photoFile.getAbsolutePath(), "", 0, false);
				// Inserts before the sentinel: with [A, add] the new photo gets selected index 2
				// and lands at position 1, giving [A, new, add]. An empty list gets the photo then
				// the sentinel.
				if (selectedImages.size() > 0) {
					imageInfo.setSelectedIndex(selectedImages.size());
					selectedImages.add(selectedImages.size() - 1, imageInfo);
				} else {
					selectedImages.add(imageInfo);
					selectedImages.add(addButtonImage);
				}
				CommonUtils.notifyMediaScanner(getApplicationContext());
				imageAdapter.notifyDataSetChanged();
				imageGridView.setVisibility(View.VISIBLE);
				imageGridView.setAdapter(imageAdapter);
				selectPictureArea.setVisibility(View.GONE);
			} else {
				Toast.makeText(this, "获取照片失败，请重试", Toast.LENGTH_SHORT).show();
			}
			break;
		case PickerConstants.REQUEST_CODE_PREVIEW:
			if (data != null) {
				selectedImages.clear();
				List<ImageInfo> result = (List<ImageInfo>) data
						.getSerializableExtra("photoPreviewSelectedList");

				// An empty preview result leaves selectedImages cleared with no sentinel and shows
				// the empty picture area.
				if(result.size() == 0){
					imageGridView.setVisibility(View.GONE);
					selectPictureArea.setVisibility(View.VISIBLE);
				}else{
					selectedImages.addAll(result);
					selectedImages.add(addButtonImage);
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

	/**
	 * 弹出窗口
	 */
	private void initPopupWindow() {

		// All three adapters use the same row layout and alternate row striping and differ only in
		// the text they show.
		stringAdapter = new BaseListAdapter<String>(this, new ArrayList<String>(), R.layout.home_item_textview) {
			@Override
			public void convert(ViewHolder helper, String item) {
				MessageUtils.setRowStripe(helper, AddMessageRepairActivity.this.getApplicationContext());
				helper.setText(R.id.tv, item);
			}
		};

		userAdapter = new BaseListAdapter<UserModel>(this, new ArrayList<UserModel>(), R.layout.home_item_textview) {
			@Override
			public void convert(ViewHolder helper, UserModel item) {
				MessageUtils.setRowStripe(helper, AddMessageRepairActivity.this.getApplicationContext());
				helper.setText(R.id.tv, item.getName());
			}
		};
		
		alarmTypeAdapter = new BaseListAdapter<AlarmTypeModel>(this, new ArrayList<AlarmTypeModel>(), R.layout.home_item_textview) {
			@Override
			public void convert(ViewHolder helper, AlarmTypeModel item) {
				MessageUtils.setRowStripe(helper, AddMessageRepairActivity.this.getApplicationContext());
				helper.setText(R.id.tv, item.getName());
			}
		};

		popupItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				switch (targetTextView.getId()) {
				case R.id.name:
					// Position indexes alarmTypes because this list was handed to the adapter when
					// the alarm type picker opened; the same holds for the other cases and their
					// lists.
					alarmTypeView.setText(alarmTypes.get(position).getName());
					break;
				case R.id.task_tv_yinhuan:
					targetTextView.setText(resultOptions.get(position));
					break;
				case R.id.task_tv_xianchang:
					targetTextView.setText(onsiteOptions.get(position));
					break;
				case R.id.task_tv_fuzeren:
					// The chosen user is kept so submitRepair can send its user id, not just the
					// displayed name.
					selectedUser = users.get(position);
					targetTextView.setText(selectedUser.getName());
					break;
				}
				popupDialog.dismiss();
			}
		};

		View view = getLayoutInflater().inflate(R.layout.home_listview_padding250,null);
		// Any touch on the padded container closes the dialog, and returning true consumes it.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupDialog.dismiss();
				return true;
			}
		});
		popupListView = (ListView) view.findViewById(R.id.listView);
		popupListView.setOnItemClickListener(popupItemClickListener);
		popupDialog = DialogUtils.createViewDialog(this, view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_go_back:
			finish();
			break;
		case R.id.tv_send:
			String handleResult = handleResultView.getText().toString();
			String alarmType = alarmTypeView.getText().toString(); 
			String isOnsite = onsiteView.getText().toString();
			String content = contentEditText.getText().toString();
			String approveMan = responsibleView.getText().toString();
			// Checks run in this order and stop at the first empty field, showing one toast each.
			if(TextUtils.isEmpty(alarmType)){
				CommonUtils.showToast("请选择处理类型");
				return;
			}
			if(TextUtils.isEmpty(handleResult)){
				CommonUtils.showToast("请选择处理结果");
				return;
			}
			if(TextUtils.isEmpty(isOnsite)){
				CommonUtils.showToast("请选择是否到现场");
				return;
			}
			if(TextUtils.isEmpty(approveMan) ){
				CommonUtils.showToast("请选择负责人");
				return;
			}
			// With no photos, or only the sentinel left at index 0, the form is posted directly;
			// otherwise the first photo is uploaded and the upload chain calls this handler again
			// when done.
			if(selectedImages.size() == 0 || selectedImages.get(0).isAddButton()){
				submitRepair(handleResult, isOnsite, content, alarmType);
			}else{
				uploadImage(selectedImages.get(0), uploadToken);
			}
			break;
		case R.id.set_area_liuliang:
			//报警类型
			targetTextView = alarmTypeView;
			// The picker opens only after the alarm type list has loaded with entries; otherwise
			// the tap does nothing.
			if(alarmTypes != null && alarmTypes.size() > 0){
				alarmTypeAdapter.replaceItems(alarmTypes);
				popupListView.setAdapter(alarmTypeAdapter);
				popupDialog.show();
			}
			break;
		case R.id.task_area_yinhuan:
			targetTextView = handleResultView;
			stringAdapter.replaceItems(resultOptions);
			popupListView.setAdapter(stringAdapter);
			popupDialog.show();
			break;
		case R.id.task_area_xianchang:
			targetTextView = onsiteView;
			stringAdapter.replaceItems(onsiteOptions);
			popupListView.setAdapter(stringAdapter);
			popupDialog.show();
			break;
		case R.id.task_area_fuzeren:
			// The electrician list is fetched once on first tap; onSuccess then opens the picker,
			// and later taps reuse the cached list already in userAdapter.
			if(users == null){
				showLoadingDialog();
				httpGet(4099, "https://api.repair-platform.example/v1/user.ashx?action=getelectrician",
						"userid", SampleApplicationLike.currentUser.getUserid(),"eid",SampleApplicationLike.currentUser.getEid());
			}else{
				targetTextView = responsibleView;
				popupListView.setAdapter(userAdapter);
				popupDialog.show();
			}
			break;
		case R.id.task_img_shangchuantu:
			// Same limit as the grid's add button: three photos plus the sentinel is size 4.
			if (selectedImages.size() < 4) {
				showPhotoChooser();
			} else {
				CommonUtils.showToast("最多上传三张图片");
			}
			break;
		}
	}

	/**
	 * 提交数据
	 */
	private void submitRepair(String result, String isOnsite, String content, String alarmType) {

		showLoadingDialog();
		// Sends the displayed alarm type name as type, a null touserid when no electrician was
		// picked from the list, and a null img when nothing was uploaded.
		httpPost(4098, "https://api.repair-platform.example/v1/repair.ashx?action=add", 
				"userid", SampleApplicationLike.currentUser.getUserid(),
				"token", SampleApplicationLike.currentUser.getToken(),
				"serialid", message.getSerialid(),
				"aid", message.getIid(),
				"type",alarmType,
				"results", result,
				"touserid", selectedUser == null ? null : selectedUser.getUserid(),
				"scene", isOnsite,
				"content", content,
				"img",uploadedImageNames
				);
	}

	/**
	 * Shows a bottom-anchored, full-width chooser offering camera, album or cancel; each button
	 * closes the dialog first.
	 */
	private void showPhotoChooser(){
		
		View contentView = getLayoutInflater().inflate(R.layout.dialog_touxiangxuanze, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle1);
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		TextView photographBtn = (TextView) contentView.findViewById(R.id.paizhaoanniu);
		TextView pickButton = (TextView) contentView.findViewById(R.id.congxiangcexuanzeanniu);
		TextView cencelBtn = (TextView) contentView.findViewById(R.id.quxiaoanniu);

		photographBtn.setText("拍照");
		photographBtn.setTextColor(getResources().getColor(R.color.coloer_666666));
		pickButton.setText("从手机相册选择");
		photographBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				CommonUtil.takePhoto(AddMessageRepairActivity.this);
			}
		});

		pickButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				// The picker receives a copy without the sentinel and a limit of 3, so its result
				// holds only real images.
				ArrayList<ImageInfo> pickList = new ArrayList<ImageInfo>(selectedImages);
				pickList.remove(addButtonImage);
				PhotoPickerActivity.start(AddMessageRepairActivity.this, 3, true, pickList);
			}
		});

		cencelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * 上传图片
	 */
	private void uploadImage(final ImageInfo image, String token) {

		showLoadingDialog();
		UploadManager uploadManager = new UploadManager();
		StringBuffer buffer = new StringBuffer();
		// Each photo gets a freshly generated name stored under the "diananxin/" key prefix with a
		// ".jpg" suffix, and only name plus suffix is recorded for the form.
		final String name = FileNameGenerator.generate();
		buffer.append("diananxin").append("/").append(name).append(".jpg");
		// The token comes from the upload token request made in initData and stored in
		// uploadToken.
		uploadManager.put(image.getPath(), buffer.toString(), token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject res) {
				if (info.isOK()) {
					ImageLoader.loadImage(uploadImageView, image.getPath());
					if(uploadedImageNames != null){
						uploadedImageNames = uploadedImageNames + "," + name +".jpg";
					}else{
						uploadedImageNames = name + ".jpg";
					}
					// Removing the uploaded photo moves the next one to index 0. For [A, B, add]:
					// A uploads leaving [B, add], B uploads leaving [add], then the send button is
					// clicked again and, seeing the sentinel first, posts with "a.jpg,b.jpg".
					selectedImages.remove(image);
					if(selectedImages.size() >0){
						if(selectedImages.get(0).isAddButton()){
							dismissLoadingDialog();
							sendButton.performClick();
						}else{
							uploadImage(selectedImages.get(0), uploadToken);
						}
					}
				} else {
					// A failed upload stops the chain; photos already uploaded are gone from the
					// list and their names stay in uploadedImageNames.
					dismissLoadingDialog();
					CommonUtils.showToast("上传失败");
				}
			}
		}, null);
	}
	
	@Override
	public void onSuccess(int requestCode, JSONObject result) {
		switch (requestCode) {
		case 4097:
			// The upload token is only stored; uploads made later read it from this field.
			uploadToken = result.optString("token");
			break;
		case 4098:
            CommonUtils.showToast(result.optString("msg"));
			finish();
			break;
		case 4099:
			// The parsed list is cached in users even when empty, and the picker opens only when
			// it has entries.
			users = JSON.parseArray(result.optString("data"), UserModel.class);
			if (userAdapter == null || users == null || users.size() == 0) {
				CommonUtils.showToast("您名下没有可选择的电工");
				return;
			}
			targetTextView = responsibleView;
			userAdapter.replaceItems(users);
			popupListView.setAdapter(userAdapter);
			popupDialog.show();
			break;
		case 4100:
			alarmTypes = (ArrayList<AlarmTypeModel>) JSON.parseArray(result.optString("data"), AlarmTypeModel.class);
			if(alarmTypes == null || alarmTypes.size() == 0){
				CommonUtils.showToast("报警类型为空，请联系管理员");
				return;
			}
			// Every entry is checked, so when several names equal the message content the last one
			// wins, and the alarm type view is pre-filled with it.
			for(AlarmTypeModel model : alarmTypes){
				if(model.getName().equals(message.getContent())){
					alarmTypeId = model.getId();
					alarmTypeView.setText(model.getName());
				}
			}
			break;
		}
	}
}
