/*
 * Robolectric tests drive the Mine tab (user details, switching enterprise, adding a device,
 * logging out) and the photo flow of the task repair form (gallery picker, camera and preview).
 * Each test logs in through AppTestBase helpers, clicks real views, and checks views, toasts, the
 * test backend's stored state and its request log. Screens the form starts for a result are
 * rebuilt from a parcel copy of their Intent by child, and their result is handed back by
 * returnTo, so the form only receives what survives parceling. gallery(n) registers Gallery under
 * the MediaStore authority and fills it, and @Config applies MimeBitmapFactory to every test in
 * the class.
 */
package com.android.diananxin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.circle.MainActivity;
import com.android.circle.SampleApplicationLike;
import com.android.circle.util.BitmapUtils;
import com.android.circle.util.CommonUtil;
import com.android.common.net.ObjectStore;
import com.android.diananxin.home.activity.AddEqualmentActivity;
import com.android.diananxin.home.activity.AddTaskRepairActivity;
import com.android.diananxin.home.activity.EnterpriseListActivity;
import com.android.diananxin.home.activity.EquipmentOnlineListActivity;
import com.android.diananxin.home.launch.LaunchActivity;
import com.android.diananxin.home.launch.LoginActivity;
import com.android.diananxin.home.model.UserModel;
import com.android.photopicker.PhotoPickerActivity;
import com.android.photopicker.PhotoPreviewActivity;
import com.android.photopicker.model.ImageInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 我的页面、切换企业、添加设备、退出登录；选图、拍照、预览（以任务维修表单为例）
 */
@Config(shadows = MinePhotoTest.MimeBitmapFactory.class)
public class MinePhotoTest extends AppTestBase {

    @Test
    public void mineTabShowsUserAndRefusesAddDeviceWithoutRight() {
        // The viewer account still sees its name and enterprise on the Mine tab, but tapping add
        // device only shows a refusal toast; a null next activity shows that nothing was started.
        MainActivity main = login("viewer", "123456");
        click(main, R.id.main_area_mine);
        assertEquals("李明", text(main, R.id.name));
        assertEquals("安心电气示范园区", text(main, R.id.ename));
        assertEquals("安心电气示范园区", text(main, R.id.select_ename));
        click(main, R.id.area_select_equipment);
        assertEquals("您没有权限添加设备", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void switchingEnterpriseTicksItAndMineMessagesTasksFollow() {
        MainActivity main = login("admin", "123456");
        click(main, R.id.main_area_renwu);
        // The E01 task list has to load before the switch, so the later check that DAX1001 has
        // gone proves the list was reloaded for the new enterprise.
        waitFor("任务", () -> texts(main).contains("DAX1001"));
        click(main, R.id.main_area_mine);
        click(main, R.id.area_select_company);
        EnterpriseListActivity list = next(main, EnterpriseListActivity.class);
        RecyclerView rows = list.findViewById(R.id.listView);
        waitFor("企业列表", () -> texts(rows).contains("安心电气示范园区|滨江商业中心|"));
        // Before the switch, row 0 (the current enterprise) has the chosen icon and row 1 the
        // unchosen one.
        assertTicks(rows, R.mipmap.bbs_tribune_choose, R.mipmap.bbs_tribune_unchoose);

        // Clicks the row that contains the label rather than the label itself.
        click((View) find(list, "滨江商业中心").getParent());
        waitFor("切换", () -> "E02".equals(SampleApplicationLike.currentUser.getEid()));
        // The tick icons are checked only after pumping, so the adapter has redrawn its rows once
        // the user's eid changes.
        pump();
        assertTicks(rows, R.mipmap.bbs_tribune_unchoose, R.mipmap.bbs_tribune_choose);
        // Exactly one uplogin request carrying eid=E02 is allowed, so a repeated switch request
        // fails the test.
        assertEquals(1, sent("uplogin", "eid=E02"));
        assertEquals("滨江商业中心", SampleApplicationLike.currentUser.getEname());
        assertEquals("滨江商业中心", text(main, R.id.ename));
        assertEquals("滨江商业中心", text(main, R.id.select_ename));
        // After the switch the push tags must be exactly the new enterprise id, not the new one
        // added to E01.
        waitFor("推送标签", () -> JPushInterface.getCurrentTags().equals(Collections.singleton("E02")));
        waitFor("消息与任务重载", () -> sent("devicelist", "eid=E02") > 0 && sent("gettask", "eid=E02") > 0);
        click(main, R.id.main_area_renwu);
        waitFor("新企业的任务", () -> texts(main).contains("DAX2001") && !texts(main).contains("DAX1001"));
        click(main, R.id.main_area_message);
        waitFor("新企业的消息", () -> texts(main).contains("DAX2002") && !texts(main).contains("DAX1002"));
    }

    @Test
    public void addDevicePicksTypeAndAreaPostsItAndListShowsIt() {
        MainActivity main = login("admin", "123456");
        AddEqualmentActivity add = openAddDevice(main);
        ((EditText) add.findViewById(R.id.name)).setText("DAX1009");
        // pickType taps the short alias in the dialog, but the form shows the full type name.
        pickType(add, "智能空开");
        assertEquals("智能空气开关", text(add, R.id.tv_type_equalment));
        click(add, R.id.area_select_address);
        tap(add, "浙江省");
        // After a province is chosen the city tab appears; after a city, the pager moves to page
        // 2, the county page (pages count from zero).
        assertTrue(add.findViewById(R.id.tv_bottom_city).isShown());
        tap(add, "杭州市");
        assertEquals("浙江省 杭州市", text(add, R.id.tv_type_address));
        assertTrue(add.findViewById(R.id.tv_bottom_local).isShown());
        assertEquals(2, ((ViewPager) add.findViewById(R.id.viewPager)).getCurrentItem());
        tap(add, "西湖区");
        // Choosing the county closes the floating picker and completes the three-part address.
        assertFalse(add.findViewById(R.id.area_float).isShown());
        assertEquals("浙江省 杭州市 西湖区", text(add, R.id.tv_type_address));
        ((EditText) add.findViewById(R.id.ed_deatil_address)).setText("文三路1号");
        click(add, R.id.tv_send);
        waitFor("添加", () -> "添加成功".equals(toast()));
        JSONObject device = server.row("devices", "serialid", "DAX1009");
        // The stored row holds the current enterprise, the type id, the three region codes, the
        // county name and the address. They are compared as one |-joined string, so a failure
        // shows every field at once.
        assertEquals("E01|1|330000|330100|330106|西湖区|文三路1号", String.join("|", device.getString("eid"), device.getString("bqid"),
                device.getString("provincesn"), device.getString("citysn"), device.getString("countysn"),
                device.getString("countyname"), device.getString("address")));

        click(main, R.id.main_area_zhuye);
        click(main, R.id.home_img_shebei);
        // The new device must also appear in the device list opened from the home tab, not only in
        // the backend table.
        EquipmentOnlineListActivity devices = next(main, EquipmentOnlineListActivity.class);
        waitFor("设备列表", () -> texts(devices).contains("DAX1009"));
    }

    @Test
    public void addDeviceChecksFieldsInOrderAndShowsServerRefusal() {
        AddEqualmentActivity add = openAddDevice(login("admin", "123456"));
        // Each send shows only the first missing field, so the checks run in the order number,
        // type, address, detail address.
        send(add, "请输入设备编号");
        ((EditText) add.findViewById(R.id.name)).setText("DAX1001");
        send(add, "请选择设备种类");
        pickType(add, "漏电保护");
        send(add, "请选择省市区");
        click(add, R.id.area_select_address);
        // Confirming the picker before any choice is refused at the current level: first province,
        // then city, then county.
        sure(add, "请选择省份");
        tap(add, "江苏省");
        sure(add, "请选择城市");
        // Backing out of the picker keeps the partial choice, so sending reports the first level
        // still missing.
        add.onBackPressed();
        send(add, "请选择城市");
        click(add, R.id.area_select_address);
        tap(add, "南京市");
        sure(add, "请在当前城市里选择区／县");
        add.onBackPressed();
        send(add, "请在当前城市里选择区／县");
        click(add, R.id.area_select_address);
        tap(add, "玄武区");
        // 回到城市页换一个城市，原来的区／县不再算数
        click(add, R.id.area_select_address);
        ((ViewPager) add.findViewById(R.id.viewPager)).setCurrentItem(1);
        tap(add, "无锡市");
        // Backing out here leaves the new city without a county, and sending must complain about
        // the county again.
        add.onBackPressed();
        send(add, "请在当前城市里选择区／县");
        click(add, R.id.area_select_address);
        tap(add, "滨湖区");
        send(add, "请输入详细地址");
        ((EditText) add.findViewById(R.id.ed_deatil_address)).setText("中山路1号");
        click(add, R.id.tv_send);
        waitFor("服务器拒绝", () -> "设备编号已存在".equals(toast()));
        // The backend refused the duplicate serial, so its device table still has the six rows it
        // had before.
        assertEquals(6, server.state().getJSONArray("devices").size());
    }

    @Test
    public void logoutClearsSavedUserOpensLoginAndNextStartAsksForLogin() {
        // Opening LaunchActivity once first uses up the first-launch guide, so the launch at the
        // end goes straight to the login decision.
        open(LaunchActivity.class);
        MainActivity main = login("admin", "123456");
        // A second MainActivity with the same Intent is set up and destroyed before checking that
        // a UserModel is stored.
        Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().destroy();
        assertTrue(ObjectStore.load(UserModel.class.getName()) != null);
        click(main, R.id.main_area_mine);
        click(main, R.id.area_tuichu_login);
        // Logging out clears both the in-memory user and the stored UserModel, opens login and
        // finishes the main screen.
        assertNull(SampleApplicationLike.currentUser);
        assertNull(ObjectStore.load(UserModel.class.getName()));
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // With nothing stored, a fresh launch opens LoginActivity rather than MainActivity.
        next(open(LaunchActivity.class), LoginActivity.class);
    }

    @Test
    public void pickerNumbersSelectionStopsAtMaxAndReturnsListToForm() throws IOException {
        List<String> photos = gallery(4);
        AddTaskRepairActivity form = openTaskForm();
        click(form, R.id.task_img_shangchuantu);
        PhotoPickerActivity picker = picker(form);
        GridView cells = picker.findViewById(R.id.photo_picker_gv);
        // Four photos give five cells, because cell 0 is the camera cell, which has no index
        // badge.
        assertEquals(5, cells.getChildCount());
        assertNull(cells.getChildAt(0).findViewById(R.id.photo_picker_index_tv));
        click(cells.getChildAt(2));
        click(cells.getChildAt(1));
        click(cells.getChildAt(2));
        click(cells.getChildAt(4));
        // Trace: selecting 2 then 1 gives orders 1 and 2; deselecting 2 renumbers 1 as first;
        // selecting 4 and then 2 again gives orders 2 and 3.
        click(cells.getChildAt(2));
        assertEquals(R.mipmap.bbs_tribune_photo_one, badge(cells, 1));
        assertEquals(R.mipmap.bbs_tribune_photo_two, badge(cells, 4));
        assertEquals(R.mipmap.bbs_tribune_photo_three, badge(cells, 2));
        assertEquals("完成(3)", text(picker, R.id.photo_picker_finish_tv));
        click(cells.getChildAt(3));
        // A fourth pick is refused at the limit of three. The cell keeps its unselected badge and
        // shows the mask.
        assertEquals("已达到可选图片数量上限", toast());
        assertEquals(R.mipmap.bbs_tribune_photo_sec, badge(cells, 3));
        assertTrue(cells.getChildAt(3).findViewById(R.id.photo_picker_mask_view).isShown());
        click(cells.getChildAt(0));
        // Tapping the camera cell at the limit queues no capture intent: the next started intent
        // names PhotoPickerActivity, whereas a capture intent has only an action.
        assertEquals(PhotoPickerActivity.class.getName(), shadowOf(picker).peekNextStartedActivity().getComponent().getClassName());
        click(picker, R.id.photo_picker_finish_tv);
        returnTo(form, picker);
        // Cells 1 to 4 hold photos 0 to 3, so the selection order (cells 1, 4, 2) returns photos
        // 0, 3 and 1, followed by the add cell.
        assertEquals(Arrays.asList(photos.get(0), photos.get(3), photos.get(1), "+"), grid(form));
    }

    @Test
    public void cancellingPickerLeavesFormGridAsItWas() throws IOException {
        List<String> photos = gallery(2);
        AddTaskRepairActivity form = openTaskForm();
        click(form, R.id.task_img_shangchuantu);
        PhotoPickerActivity picker = picker(form);
        click(((GridView) picker.findViewById(R.id.photo_picker_gv)).getChildAt(1));
        click(picker, R.id.photo_picker_finish_tv);
        returnTo(form, picker);
        assertEquals(Arrays.asList(photos.get(0), "+"), grid(form));

        // Cell 1 is now the add cell. Tapping it opens the chooser, and the picker reopens with
        // the earlier choice already marked as first.
        tapGrid(form, 1);
        picker = picker(form);
        assertEquals(R.mipmap.bbs_tribune_photo_one, badge(picker.findViewById(R.id.photo_picker_gv), 1));
        assertEquals("完成(1)", text(picker, R.id.photo_picker_finish_tv));
        click(picker, R.id.photo_picker_cancel_tv);
        returnTo(form, picker);
        // Cancelling returns without a result, so the form keeps its grid unchanged.
        assertEquals(Arrays.asList(photos.get(0), "+"), grid(form));
        tapGrid(form, 1);
        // The add cell still opens the chooser and picker after a cancel.
        picker(form);
    }

    @Test
    public void thumbnailOfUndecodableFileReportsFailure() throws IOException {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // 和真机一样：解不出的文件得 null
        File bad = new File(SampleApplicationLike.appContext.getCacheDir(), "bad.jpg");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("不是图片".getBytes("UTF-8"));
        }
        // The file decodes to null, so making the thumbnail must return false instead of writing a
        // file.
        assertFalse(BitmapUtils.saveScaledJpegTo(bad.getPath(), bad.getPath() + ".small.jpg", 100, 100, 80));
    }

    @Test
    public void cameraFromPickerOrFormAddsPhotoToList() throws IOException {
        // With one photo, cell 0 is the camera and cell 1 the photo.
        List<String> photos = gallery(1);
        AddTaskRepairActivity form = openTaskForm();
        click(form, R.id.task_img_shangchuantu);
        PhotoPickerActivity picker = picker(form);
        GridView cells = picker.findViewById(R.id.photo_picker_gv);
        click(cells.getChildAt(1));
        click(cells.getChildAt(0));
        // The shot is taken from inside the picker, so it is added after the already selected
        // photo and the picker closes with both.
        String first = camera(picker, true);
        returnTo(form, picker);
        assertEquals(Arrays.asList(photos.get(0), first, "+"), grid(form));

        // Cell 2 is the add cell. Its chooser offers the camera directly from the form.
        tapGrid(form, 2);
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
        camera(form, false);
        // The camera returns RESULT_OK without writing the file; the form shows a failure toast
        // and adds nothing.
        assertEquals("获取照片失败，请重试", toast());
        assertEquals(Arrays.asList(photos.get(0), first, "+"), grid(form));
        tapGrid(form, 2);
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
        String second = camera(form, true);
        assertEquals(Arrays.asList(photos.get(0), first, second, "+"), grid(form));
        Dialog chooser = ShadowDialog.getLatestDialog();
        tapGrid(form, 3);
        // With three photos the add cell only shows a toast: the latest dialog is still the
        // earlier chooser, so no new chooser opened.
        assertEquals("最多只能上传三张图片", toast());
        assertTrue(chooser == ShadowDialog.getLatestDialog());
    }

    @Test
    public void previewOpensAtTappedPhotoDeletesAndReturnsTheRest() throws IOException {
        List<String> photos = gallery(3);
        AddTaskRepairActivity form = openTaskForm();
        click(form, R.id.task_img_shangchuantu);
        PhotoPickerActivity picker = picker(form);
        GridView cells = picker.findViewById(R.id.photo_picker_gv);
        for (int i = 1; i <= 3; i++) {
            click(cells.getChildAt(i));
        }
        click(picker, R.id.photo_picker_finish_tv);
        returnTo(form, picker);

        // Three selected photos fill cells 0 to 2, so opening cell 1 starts the preview on page 1,
        // shown as 2/3.
        PhotoPreviewActivity preview = preview(form, 1);
        assertEquals("2/3", text(preview, R.id.photo_preview_index_tv));
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.photo_preview_vp)).getCurrentItem());
        click(preview, R.id.photo_preview_delete_tv);
        assertEquals("是否删除这张图片？", text(ShadowDialog.getLatestDialog(), R.id.ios_tip_content_tv));
        // Cancelling the confirmation deletes nothing.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ios_tip_cancel_tv));
        assertEquals("2/3", text(preview, R.id.photo_preview_index_tv));
        delete(preview);
        // Deleting the middle photo moves the last one into page 1, so the index reads 2/2.
        assertEquals("2/2", text(preview, R.id.photo_preview_index_tv));
        preview.onBackPressed();
        returnTo(form, preview);
        // Backing out returns the remaining photos 0 and 2 to the form.
        assertEquals(Arrays.asList(photos.get(0), photos.get(2), "+"), grid(form));

        preview = preview(form, 1);
        delete(preview);
        assertEquals("1/1", text(preview, R.id.photo_preview_index_tv));
        // Deleting the only photo left finishes the preview, which returns an empty list.
        delete(preview);
        returnTo(form, preview);
        assertEquals(Arrays.asList(), grid(form));
        // With no photos the form hides its grid, so grid() returns an empty list, and it shows
        // the upload image again.
        assertTrue(form.findViewById(R.id.task_img_shangchuantu).isShown());
    }

    // ---------------------------------------------------------------- 添加设备

    private AddEqualmentActivity openAddDevice(MainActivity main) {
        click(main, R.id.main_area_mine);
        click(main, R.id.area_select_equipment);
        return next(main, AddEqualmentActivity.class);
    }

    private void pickType(AddEqualmentActivity add, String alias) {
        click(add, R.id.area_select_type);
        waitFor("设备种类", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(alias));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), alias);
    }

    private void send(Activity add, String expected) {
        click(add, R.id.tv_send);
        assertEquals(expected, toast());
    }

    private void sure(Activity add, String expected) {
        click(add, R.id.tv_bottom_sure);
        assertEquals(expected, toast());
    }

    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** 点列表里文字为 text 的一行 */
    private static void tap(View root, String text) {
        // Climbs from the matching text view to the direct child of an AdapterView, so the click
        // uses that row's adapter position and id.
        View row = find(root, text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick returns true only when an item click listener handled the click.
        assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
        pump();
    }

    // ---------------------------------------------------------------- 选图、拍照、预览

    private AddTaskRepairActivity openTaskForm() {
        MainActivity main = login("admin", "123456");
        click(main, R.id.main_area_renwu);
        waitFor("任务", () -> texts(main).contains("DAX1001"));
        // Opens the task form by clicking the row that contains the DAX1001 label.
        click((View) find(main, "DAX1001").getParent());
        return next(main, AddTaskRepairActivity.class);
    }

    /** 相册里有 n 张图（登记到媒体库，新的在前），按网格顺序返回路径 */
    private static List<String> gallery(int n) throws IOException {
        // Each call sets up a new Gallery with no rows under MediaStore.AUTHORITY, so the
        // resolver's media inserts and queries reach it.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        List<String> paths = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, image(new File(SampleApplicationLike.appContext.getCacheDir(), "g" + i + ".png")));
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "g" + i + ".png");
            // DATE_ADDED falls as i rises (999, 998, ...), so newest-first order is also insertion
            // order, the order Gallery.query returns rows in whatever sort is requested.
            values.put(MediaStore.Images.Media.DATE_ADDED, 1000 - i);
            values.put(MediaStore.Images.Media._ID, i);
            SampleApplicationLike.appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        }
        return paths;
    }

    private static String image(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 8x8 PNG, so the app's decoding and MimeBitmapFactory's format detection both
            // succeed.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** 表单刚打开的子页面：检查请求码，像系统一样复制 Intent 后打开 */
    private static <T extends Activity> T child(Activity form, int requestCode, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        // The request code tells the form which result it is receiving, so a wrong code would send
        // the result to the wrong handler.
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The child is built from a parcel copy, as on a device, so it cannot share objects with
        // the form's Intent.
        return Robolectric.buildActivity(type, parcel(started.intent)).setup().get();
    }

    /** 从选图对话框进相册，等图片载入 */
    private static PhotoPickerActivity picker(Activity form) {
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择"));
        PhotoPickerActivity picker = child(form, 101, PhotoPickerActivity.class);
        GridView cells = picker.findViewById(R.id.photo_picker_gv);
        // More than one cell means that at least one photo has loaded next to the camera cell.
        waitFor("相册", () -> cells.getChildCount() > 1);
        return picker;
    }

    private static PhotoPreviewActivity preview(Activity form, int position) {
        tapGrid(form, position);
        // Request code 103 marks preview results, and 101 marks picker results.
        return child(form, 103, PhotoPreviewActivity.class);
    }

    private static void delete(PhotoPreviewActivity preview) {
        click(preview, R.id.photo_preview_delete_tv);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ios_tip_yes_tv));
    }

    /** 相机：检查拍照请求（10002，写到 CommonUtil.photoFile），拍到了就写出照片，然后带 RESULT_OK 返回 */
    private static String camera(Activity from, boolean shot) throws IOException {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(10002, started.requestCode);
        // The capture intent must point at CommonUtil.photoFile, because the form reads the shot
        // from that file after RESULT_OK.
        assertEquals(Uri.fromFile(CommonUtil.photoFile), started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // When shot is false nothing is written, so the form gets RESULT_OK with no photo file,
        // which is the failure case.
        String path = shot ? image(CommonUtil.photoFile) : null;
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, null);
        pump();
        return path;
    }

    /** 子页面已结束：把它的结果（复制后）交回表单 */
    private static void returnTo(Activity form, Activity child) {
        // The child must have finished itself; its result code and (copied) data are then passed
        // to the form with the child's own Intent as the request.
        assertTrue(child.isFinishing());
        Intent result = shadowOf(child).getResultIntent();
        // A null result Intent, as after a cancel, is passed on as null instead of being parceled.
        shadowOf(form).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result == null ? null : parcel(result));
        pump();
    }

    private static Intent parcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or createFromParcel would start
        // reading at the end of what was written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without this class loader, reading app Parcelable extras from the copy could fail to
        // find their classes.
        copy.setExtrasClassLoader(MinePhotoTest.class.getClassLoader());
        return copy;
    }

    private static void tapGrid(Activity form, int position) {
        GridView grid = form.findViewById(R.id.girdView);
        // Only a visible cell can be tapped. The item id passed is the position itself.
        assertTrue(grid.getChildAt(position).isShown());
        grid.performItemClick(grid.getChildAt(position), position, position);
        pump();
    }

    /** 表单网格里的图片路径，"+" 格记为 + */
    private static List<String> grid(Activity form) {
        GridView grid = form.findViewById(R.id.girdView);
        List<String> out = new ArrayList<>();
        // A hidden grid yields an empty list. Each cell's delete icon must be shown exactly when
        // the cell is a photo and not the add cell.
        for (int i = 0; grid.isShown() && i < grid.getChildCount(); i++) {
            ImageInfo info = (ImageInfo) grid.getItemAtPosition(i);
            assertEquals(info.isAddButton(), !grid.getChildAt(i).findViewById(R.id.img_del).isShown());
            out.add(info.isAddButton() ? "+" : info.getPath());
        }
        return out;
    }

    private static int badge(GridView cells, int position) {
        // Reads which drawable resource the index badge's background was created from, for example
        // bbs_tribune_photo_one for the first pick.
        return shadowOf(cells.getChildAt(position).findViewById(R.id.photo_picker_index_tv).getBackground()).getCreatedFromResId();
    }

    // ---------------------------------------------------------------- 其它

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertTicks(RecyclerView rows, int... icons) {
        for (int i = 0; i < icons.length; i++) {
            // Compares each row's state icon in row order. Only as many rows as icons are given
            // are checked.
            assertEquals(icons[i], shadowOf(rows.getChildAt(i).findViewById(R.id.state_iv).getBackground()).getCreatedFromResId());
        }
    }

    /** 后端替身收到的、同时含 a 和 b 的请求数 */
    private int sent(String a, String b) {
        // Counts log lines containing both substrings while holding the log's own lock, so the
        // stream does not run alongside code that appends under that lock.
        synchronized (server.log) {
            return (int) server.log.stream().filter(line -> line.contains(a) && line.contains(b)).count();
        }
    }

    /** 设备上的媒体库（图片表），按登记顺序返回 */
    public static class Gallery extends ContentProvider {
        /**
         * Rows in insertion order, one ContentValues per insert, kept for the life of this
         * provider instance.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds a cursor with exactly the requested columns. Each cell is the row's value for
            // that column, or null if the row lacks it. Selection, arguments and sort order are
            // ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned Uri appends the row's _ID, for example .../images/media/3 for the third
            // photo.
            return Uri.withAppendedPath(uri, values.getAsString(MediaStore.Images.Media._ID));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Robolectric 旧式图形（本机没有原生图形库）的 BitmapFactory 不填 outMimeType，真机对能解码的图片会填：这里照样补上 */
    @Implements(BitmapFactory.class)
    public static class MimeBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
            // The base shadow still decodes. ImageIO is only used to detect the format, and the
            // first reader's name fills outMimeType; for example, a reader named PNG gives
            // image/png.
            Bitmap bitmap = ShadowBitmapFactory.decodeFile(path, options);
            try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
                Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
                // With no reader, as for a text file named .jpg, outMimeType is left as it was.
                if (options != null && readers != null && readers.hasNext()) {
                    options.outMimeType = "image/" + readers.next().getFormatName().toLowerCase();
                }
            } catch (IOException e) {
                // 读不了就和真机一样不填
            }
            return bitmap;
        }
    }
}
