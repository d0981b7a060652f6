/*
 * Drives the electrical-engineer screens end to end under Robolectric: each test logs in, opens a
 * screen from a home shortcut through openFromHome, then acts through clicks, dialogs and faked
 * activity results. It checks the rendered texts, toasts and started intents, plus the requests
 * and rows recorded by the test server. The certification test walks the form's validation one
 * field at a time, so its expect calls must stay in the order the form checks them. Photos picked
 * through pickPhoto are later compared byte for byte with their uploaded copies by assertUploaded.
 * The ID-card rule is also tested directly on ValidateUtil.
 */
package com.android.diananxin;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.circle.MainActivity;
import com.android.common.net.ValidateUtil;
import com.android.diananxin.home.activity.EngineerApproveActivity;
import com.android.diananxin.home.activity.EngineerDeatilsActivity;
import com.android.diananxin.home.activity.EngineerListActivity;
import com.android.diananxin.home.activity.JiuyunaActivity;
import com.android.photopicker.PhotoPickerActivity;
import com.android.photopicker.model.ImageInfo;
import com.qiniu.android.storage.UploadManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 电气工程师：列表、认证申请、详情、救援
 */
public class EngineerTest extends AppTestBase {

    @Test
    public void engineerListShowsStatesToastsPendingAndAddOpensForm() {
        EngineerListActivity list = openFromHome(R.id.home_img_renzheng, EngineerListActivity.class);
        // The three fixture engineers render in list order as name, level and state, with one row
        // under review and two online.
        assertEquals("周雨|初级|审核中|孙立|中级|在线|赵建国|高级技师|在线|", texts(list.findViewById(R.id.listView)));
        assertEquals("电气工程师认证", text(list, R.id.tv_main_title));
        // Exactly one page-1 list request proves that opening the screen fetches the list once.
        assertEquals(1, requests("engineercertification.ashx list {page=1, userid=1001}"));

        click(row(list, "周雨"));
        assertEquals("当前工程师正在审核中", toast());
        // A row under review only shows a toast, so no activity may be queued; that keeps the
        // following next() bound to the form opened by the add button.
        assertNull(shadowOf(list).getNextStartedActivity());
        click(find(list, "添加"));
        next(list, EngineerApproveActivity.class);
    }

    @Test
    public void engineerListPagesToTheEnd() {
        // Nine extra engineers (ids 4 to 12) plus the three fixtures make twelve rows: page one
        // holds 10, page two holds 2, and page three comes back empty.
        for (int i = 4; i <= 12; i++) {
            server.state().getJSONArray("engineers").add(JSONObject.parseObject("{id:'" + i + "',name:'工程师" + i + "',level:'初级',approval:1}"));
        }
        RecyclerView rows = openFromHome(R.id.home_img_renzheng, EngineerListActivity.class).findViewById(R.id.listView);
        // The adapter count is data rows plus one footer, so a first page of 10 gives 11.
        assertEquals("第一页 10 行和页脚", 10 + 1, rows.getAdapter().getItemCount());
        rows.smoothScrollToPosition(10);
        // Scrolling to position 10 reaches the footer and loads page two: 12 rows + footer = 13.
        waitFor("第二页", () -> rows.getAdapter().getItemCount() == 12 + 1);
        assertEquals(1, requests("engineercertification.ashx list {page=2, userid=1001}"));
        rows.smoothScrollToPosition(12);
        waitForRequest("engineercertification.ashx list {page=3, userid=1001}");
        // Once page three returns nothing, scrolling away and back to the end must not ask for it
        // again; the request count stays 1 and the item count stays 13.
        settle();
        rows.smoothScrollToPosition(0);
        settle();
        rows.smoothScrollToPosition(12);
        settle();
        assertEquals(1, requests("engineercertification.ashx list {page=3, userid=1001}"));
        assertEquals(12 + 1, rows.getAdapter().getItemCount());
    }

    @Test
    public void engineerDetailsShowTheDetailsAnswer() {
        EngineerListActivity list = openFromHome(R.id.home_img_renzheng, EngineerListActivity.class);
        click(row(list, "孙立"));
        EngineerDeatilsActivity details = next(list, EngineerDeatilsActivity.class);
        // Details load asynchronously, so the test polls until the ID-card number is rendered
        // before it counts requests.
        waitFor("详情", () -> texts(details).contains("310101198809020025"));
        // The clicked row's id (2 here) is what the details request carries.
        assertEquals(1, requests("engineercertification.ashx details {id=2, userid=1001}"));
        assertEquals("电气工程师详细信息|孙立|女|姓名|孙立|性别|女|出生日期|1988-09-02|身份证号|310101198809020025|"
                + "文化程度|专科|电工操作证号|T310101198809020025|作业类别|低压电工作业|有效期|2021-03-01至2027-03-01|"
                + "职业资格等级|中级|证书编号|ZJ2020117|发证日期|2020-11-15|职业工种|电工|", texts(details));
    }

    @Test
    public void rescueDialsSosAndOpensAnEngineer() {
        JiuyunaActivity rescue = openFromHome(R.id.home_img_jiuyuan, JiuyunaActivity.class);
        assertEquals("周雨|初级|审核中|孙立|中级|在线|赵建国|高级技师|在线|", texts(rescue.findViewById(R.id.listView)));
        // failedRefresh is given the engineers table and the page-1 request prefix; the unchanged
        // list asserted next shows that a failed refresh leaves the rows already on screen.
        failedRefresh(rescue, "engineers", "engineercertification.ashx list {page=1");
        assertEquals("周雨|初级|审核中|孙立|中级|在线|赵建国|高级技师|在线|", texts(rescue.findViewById(R.id.listView)));
        click(rescue, R.id.tv_sos);
        // SOS starts an ACTION_DIAL intent with a tel: URI, which opens the dialer instead of
        // placing a call.
        Intent dial = shadowOf(rescue).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());

        click(row(rescue, "周雨"));
        assertEquals("当前工程师正在审核中", toast());
        click(row(rescue, "赵建国"));
        // peek leaves the intent queued, so next() can still take it; the online engineer's id "1"
        // travels in the "id" extra.
        assertEquals("1", shadowOf(rescue).peekNextStartedActivity().getStringExtra("id"));
        next(rescue, EngineerDeatilsActivity.class);
    }

    /** 每一项按代码的顺序检查并提示；三张照片经七牛替身上传；提交后页面关闭，列表刷新 */
    @Test
    public void certificationFormChecksEveryFieldUploadsPhotosAndSends() throws IOException {
        EngineerListActivity list = openFromHome(R.id.home_img_renzheng, EngineerListActivity.class);
        click(find(list, "添加"));
        EngineerApproveActivity form = next(list, EngineerApproveActivity.class);
        // Before any input, the test waits until the form has issued its upload-token request and
        // then settles.
        waitForRequest("upload.ashx gettoken");
        settle();
        TextView birthday = form.findViewById(R.id.tv_enginer_birthday);

        // Each expect presses send and reads the toast, so every step below both fills one field
        // and proves the next message; swapping steps would fail on the toast text.
        expect(form, "请输入名字");
        ((EditText) form.findViewById(R.id.ev_enginer_xingming)).setText("钱多多");
        expect(form, "请选择出生日期");
        // pickDate takes a 1-based month, so 3 is passed to the dialog as 2 and the field reads
        // 1990-03-07.
        pickDate(form, R.id.area_select_birthday, 1990, 3, 7);
        assertEquals("1990-03-07", birthday.getText().toString());
        // An 18-digit number with a wrong check digit (ending 0) gets the same message as an empty
        // field; changing only the last digit to 9 passes.
        expect(form, "请输入正确的身份证号");
        EditText idCard = form.findViewById(R.id.ev_enginer_shenfenzhegn);
        idCard.setText("110105199003071230");
        expect(form, "请输入正确的身份证号");
        idCard.setText("110105199003071239");
        expect(form, "请选择文化程度");
        choose(form, R.id.area_select_wenhua, "本科");
        expect(form, "请上传头像");
        // 上传失败：提示并关掉等待框，头像仍算没传
        click(form, R.id.iv_enginer_avatar);
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择"));
        ArrayList<ImageInfo> lost = new ArrayList<>();
        // The picked image names a file the test never creates, so the upload fails; afterwards
        // the toast must report the failure and the waiting dialog must be gone.
        lost.add(new ImageInfo(new File(UploadManager.getUploadDir(), "gone.jpg").getPath(), "gone.jpg", 1, false));
        // The result is delivered against the intent the form started for result, carrying the
        // list under "photoPickSelectedList" as the picker would.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("photoPickSelectedList", lost));
        settle();
        assertEquals("上传失败", toast());
        assertFalse("上传失败后等待框还开着", ShadowDialog.getLatestDialog().isShowing());
        expect(form, "请上传头像");
        File avatar = pickPhoto(form, R.id.iv_enginer_avatar, "avatar");
        expect(form, "请输入电工操作证号");
        ((EditText) form.findViewById(R.id.et_enginer_diangongchaozuobiaohao)).setText("T110105199003071239");
        expect(form, "请选择作业类别");
        choose(form, R.id.area_select_zupye, "低压电工作业");
        // The form checks the start date before the operation-certificate photo and the end date
        // only after it, so this order follows the checks rather than the screen layout.
        expect(form, "请选择起始时间");
        pickDate(form, R.id.tv_enginer_timeS, 2020, 1, 1);
        expect(form, "请上传电工操作证");
        File operation = pickPhoto(form, R.id.iv_enginer_caozuo, "caozuo");
        expect(form, "请选择截止时间");
        pickDate(form, R.id.tv_enginer_timeE, 2026, 1, 1);
        expect(form, "请选择职业资格证书等级");
        choose(form, R.id.area_select_zhiyezigedengji, "中级");
        expect(form, "请选择发证日期");
        pickDate(form, R.id.area_select_zhiyezigedengji_time, 2021, 6, 30);
        expect(form, "请输入等级证书编号");
        ((EditText) form.findViewById(R.id.et_enginer_dengjizhengshubianhao)).setText("ZJ2021001");
        expect(form, "请选择职业工种");
        choose(form, R.id.area_select_gongzhong, "技师");
        expect(form, "请上传电工等级证书");
        File grade = pickPhoto(form, R.id.iv_enginer_dengji, "dengji");
        // 后选的日期各自写进自己的栏，生日不变
        assertEquals("1990-03-07|2020-01-01|2026-01-01|2021-06-30", birthday.getText() + "|" + text(form, R.id.tv_enginer_timeS)
                + "|" + text(form, R.id.tv_enginer_timeE) + "|" + text(form, R.id.tv_enginer_fazhengriqi));
        // No add request may leave while any check still fails.
        assertEquals(0, requests("engineercertification.ashx add"));

        // The list-request count before submitting lets the refresh after submit be detected as an
        // increase.
        int listed = requests("engineercertification.ashx list");
        click(form, R.id.tv_send);
        waitFor("提交", form::isFinishing);
        assertEquals("提交成功，请等待审核", toast());
        // The saved row is looked up by its ID-card column; sex is never entered here, so its
        // stored value comes from the form, and validitytime joins start and end with 至.
        JSONObject saved = server.row("engineers", "idcard", "110105199003071239");
        assertEquals("钱多多|男|1990-03-07|本科|T110105199003071239|低压电工作业|2020-01-01至2026-01-01|中级|2021-06-30|ZJ2021001|技师|0",
                String.join("|", saved.getString("name"), saved.getString("sex"), saved.getString("birthday"),
                        saved.getString("education"), saved.getString("dgnumber"), saved.getString("zytype"),
                        saved.getString("validitytime"), saved.getString("level"), saved.getString("issuetime"),
                        saved.getString("levelnumber"), saved.getString("worktype"), saved.getString("approval")));
        // Each of the three stored image names must resolve to an uploaded .jpg whose bytes equal
        // the picked file.
        assertUploaded(avatar, saved.getString("avatar"));
        assertUploaded(operation, saved.getString("dgimg"));
        assertUploaded(grade, saved.getString("levelimg"));

        waitFor("列表刷新", () -> requests("engineercertification.ashx list") > listed);
        RecyclerView rows = list.findViewById(R.id.listView);
        // The new application is listed first, with the level chosen in the form and the
        // under-review state.
        waitFor("新申请在前", () -> texts(rows).startsWith("钱多多|中级|审核中|"));
    }

    @Test
    public void idCardCheckFollowsTheRealRules() {
        // Accepted: an 18-digit number with a valid check digit, a lowercase x as the check digit,
        // and the older 15-digit form. Rejected: a wrong check digit, an impossible or future
        // birth date, a bad 15-digit date, a letter in the 15-digit form, 17 digits, empty and
        // null.
        assertTrue(ValidateUtil.isIdCard("110105199003071239"));
        assertTrue(ValidateUtil.isIdCard("11010519491231002x"));
        assertTrue(ValidateUtil.isIdCard("110105900307123"));
        assertFalse("校验码不对", ValidateUtil.isIdCard("110105199003071230"));
        assertFalse("校验码不对", ValidateUtil.isIdCard("110105194912310021"));
        assertFalse("2月30日", ValidateUtil.isIdCard("110105199002301238"));
        assertFalse("13月", ValidateUtil.isIdCard("110105199013071234"));
        assertFalse("未来的生日", ValidateUtil.isIdCard("110105209901011234"));
        assertFalse("15位的坏日期", ValidateUtil.isIdCard("110105900230123"));
        assertFalse("15位含字母", ValidateUtil.isIdCard("11010590030712X"));
        assertFalse("17位", ValidateUtil.isIdCard("11010519900307123"));
        assertFalse(ValidateUtil.isIdCard(""));
        assertFalse(ValidateUtil.isIdCard(null));
    }

    /** 登录后从首页的快捷入口打开页面，等列表出来（数据一次到齐，页脚也算一个子控件） */
    private <T extends Activity> T openFromHome(int shortcut, Class<T> type) {
        MainActivity main = login("admin", "123456");
        click(main, R.id.main_area_zhuye);
        click(main, shortcut);
        T screen = next(main, type);
        RecyclerView rows = screen.findViewById(R.id.listView);
        // With only the footer laid out the child count is 1, so the wait ends once at least one
        // data row exists.
        waitFor("工程师列表", () -> rows.getChildCount() > 1);
        return screen;
    }

    /** 列表里名字为 name 的那一行 */
    private static View row(Activity screen, String name) {
        // Climbs from the text view showing the name up to the item_content ancestor, so the click
        // reaches the row's own listener and not the inner label.
        View view = find(screen, name);
        while (view.getId() != R.id.item_content) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void expect(EngineerApproveActivity form, String message) {
        click(form, R.id.tv_send);
        assertEquals(message, toast());
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's current text by view id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pickDate(Activity form, int id, int year, int month, int day) {
        // Opens the field's date dialog, converts the 1-based month to the 0-based month
        // updateDate expects, confirms with the positive button, and requires the dialog to close.
        click(form, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.updateDate(year, month - 1, day);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
    }

    private static void choose(Activity form, int id, String option) {
        click(form, id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = dialog.findViewById(R.id.listView);
        View row = find(options, option);
        // The click goes through performItemClick with the row's real position, so the dialog's
        // item listener runs as on a tap.
        options.performItemClick(row, options.getPositionForView(row), 0);
        // Pumping runs the queued work before the dismissal is checked.
        pump();
        assertFalse(dialog.isShowing());
        // The chosen option must then appear as a whole field in the form's text, bounded by the
        // separators on both sides.
        assertTrue(texts(form).contains("|" + option + "|"));
    }

    /** 点图片栏，选“从手机相册选择”，把一张真实文件作为选图页的结果交给表单，等它上传完 */
    private File pickPhoto(EngineerApproveActivity form, int id, String name) throws IOException {
        File photo = File.createTempFile(name, ".jpg");
        // Writing "photo " plus the field name gives each picture distinct bytes, so
        // assertUploaded can tell which field received which file.
        Files.write(photo.toPath(), ("photo " + name).getBytes());
        click(form, id);
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择"));
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        // Request code 101 and an empty "selectedList" extra mean the picker opens with nothing
        // preselected.
        assertEquals(101, request.requestCode);
        assertEquals(PhotoPickerActivity.class.getName(), request.intent.getComponent().getClassName());
        assertTrue(((List<?>) request.intent.getSerializableExtra("selectedList")).isEmpty());
        ArrayList<ImageInfo> picked = new ArrayList<>();
        picked.add(new ImageInfo(photo.getPath(), photo.getName(), 1, false));
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("photoPickSelectedList", picked));
        settle();
        return photo;
    }

    private static void assertUploaded(File photo, String url) throws IOException {
        // The stored name is resolved under the "sampleapp/" folder of the upload directory; a
        // name not ending in .jpg, or a missing file, fails with the name in the message.
        File uploaded = new File(UploadManager.getUploadDir(), "sampleapp/" + url);
        assertTrue("没有上传: " + url, url.endsWith(".jpg") && uploaded.isFile());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploaded.toPath()));
    }
}
